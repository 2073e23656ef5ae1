/*
 * Lets the user edit a name that starts out filled with the current value. The caller reads it
 * with getName when its DialogClickListener gets the submit or cancel tap.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.torletor.firstfate.R;

public class ChangeNameDialog extends Dialog implements android.view.View.OnClickListener {

    EditText nameEditText;
    RelativeLayout cancelLayout,submitLayout;
    DialogClickListener listener;

    public ChangeNameDialog(Context context,String name) {
        super(context);
        initView(name);
    }

    private void initView(String name)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.customchangename);
        nameEditText= (EditText) findViewById(R.id.change_name);
        cancelLayout = (RelativeLayout)findViewById(R.id.lay_cancel);
        submitLayout = (RelativeLayout)findViewById(R.id.lay_submit);

        // The field starts with the current name, so submitting without any edits returns it
        // unchanged.
        nameEditText.setText(name);
        cancelLayout.setOnClickListener(this);
        submitLayout.setOnClickListener(this);
        listener = null;
    }

    /**
     * Returns the text as typed, with no trimming, so whitespace-only or empty input comes back as
     * it is.
     */
    public String getName()
    {
        return nameEditText.getText().toString();
    }
    public void setListener(DialogClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Both cancel and submit come through here, and the listener tells them apart by view id.
        listener.onViewClick(view);
    }
}
