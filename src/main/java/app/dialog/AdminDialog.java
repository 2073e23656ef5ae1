/*
 * Shows a title-less dialog with a text given at construction, and passes taps on its cancel area
 * to a DialogClickListener. The layout is built once in the constructor, and setListener must be
 * called before the dialog can be tapped, because onClick hands the view straight to the listener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletor.firstfate.R;

public class AdminDialog extends Dialog implements android.view.View.OnClickListener {


    TextView adminTextView;
    RelativeLayout cancelLayout;
    DialogClickListener listener;

    public AdminDialog(Context context,String admin) {
        super(context);
        initView(admin);
    }

    private void initView(String admin)
    {
        // Requesting the no-title feature is only allowed before setContentView, so it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.customadmin);
        adminTextView = (TextView) findViewById(R.id.admin_text);
        cancelLayout = (RelativeLayout)findViewById(R.id.lay_cancel);

        adminTextView.setText(admin);
        cancelLayout.setOnClickListener(this);
        listener = null;
    }
    public void setListener(DialogClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        listener.onViewClick(view);
    }
}
