/*
 * Shows a title-less dialog with a caller-supplied text and a title the caller can change later.
 * Taps on its cancel area go to a DialogClickListener, which has to be set before the dialog can
 * be tapped.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletor.firstfate.R;

public class AboutAppDialog extends Dialog implements android.view.View.OnClickListener {

    TextView titleView;
    TextView adminTextView;
    RelativeLayout cancelLayout;
    DialogClickListener listener;

    public AboutAppDialog(Context context,String admin) {
        super(context);
        initView(admin);
    }

    private void initView(String admin)
    {
        // The no-title feature must be requested before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.customaboutapp);
        titleView = (TextView)findViewById(R.id.txtTitle);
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

    /**
     * The views are looked up in the constructor, so this works any time after construction, even
     * while the dialog is showing.
     */
    public void setTitleText(String title)
    {
        titleView.setText(title);
    }

    /**
     * The tapped view is passed on as is, so the listener tells taps apart by view id.
     */
    @Override
    public void onClick(View view) {
        listener.onViewClick(view);
    }
}
