/*
 * Collects the current, new and confirmation passwords in three fields that start out empty.
 * Cancel and submit taps go to a DialogClickListener. The caller reads the fields with the
 * getters, and after a failed check it can clear a single field and move focus to it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.torletor.firstfate.R;

public class ChangePasswordDialog extends Dialog implements android.view.View.OnClickListener {

    EditText currentPwdEditText;
    EditText newPwdEditText;
    EditText confirmPwdEditText;
    RelativeLayout cancelLayout,submitLayout;
    DialogClickListener listener;

    public ChangePasswordDialog(Context context) {
        super(context);
        initView();
    }

    private void initView()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.customchangepassword);
        currentPwdEditText = (EditText) findViewById(R.id.edittext_current_pwd);
        newPwdEditText = (EditText) findViewById(R.id.edittext_change_pwd);
        confirmPwdEditText = (EditText) findViewById(R.id.edittext_confirm_pwd);
        cancelLayout = (RelativeLayout)findViewById(R.id.lay_cancel);
        submitLayout = (RelativeLayout)findViewById(R.id.lay_submit);

        submitLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        listener = null;
    }

    /**
     * Each getter returns the field's raw text, so an empty field gives "".
     */
    public String getConfirmPassword()
    {
        return confirmPwdEditText.getText().toString();
    }
    public String getCurrentPassword()
    {
        return currentPwdEditText.getText().toString();
    }
    public String getNewPassword()
    {
        return newPwdEditText.getText().toString();
    }
    public void setListener(DialogClickListener listener)
    {
        this.listener = listener;
    }
    /**
     * Clears the field and moves focus to it, so the user can retype one value without the others
     * being reset.
     */
    public void clearConfirmPassword()
    {
        confirmPwdEditText.setText("");
        confirmPwdEditText.requestFocus();
    }
    public void clearCurrentPassword()
    {
        currentPwdEditText.setText("");
        currentPwdEditText.requestFocus();
    }
    public void clearNewPassword()
    {
        newPwdEditText.setText("");
        newPwdEditText.requestFocus();
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The listener branches on the view id to tell submit from cancel.
        listener.onViewClick(view);
    }
}
