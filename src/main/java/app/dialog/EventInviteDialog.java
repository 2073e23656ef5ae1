/*
 * Asks for a yes, no or maybe answer to an event invitation. The three option texts act as a
 * single choice, shown by background colour, and cancel and submit go to a DialogClickListener.
 * The caller reads the answer with getSelectedOption, usually after the submit tap.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletor.firstfate.R;

public class EventInviteDialog extends Dialog implements android.view.View.OnClickListener {

    TextView yesView,noView,maybeView;
    RelativeLayout cancelLayout,submitLayout;
    DialogClickListener listener;

    /**
     * Always holds one of "yes", "no" or "maybe" once the view is built.
     */
    String selectedOption = "";

    public EventInviteDialog(Context context,String yesNoMaybe) {
        super(context);
        initView(yesNoMaybe);
    }

    private void initView(String yesNoMaybe) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.customevent_invite_process);
        yesView = (TextView)findViewById(R.id.txtYes);
        noView = (TextView)findViewById(R.id.txtNo);
        maybeView = (TextView)findViewById(R.id.txtMaybe);
        cancelLayout = (RelativeLayout) findViewById(R.id.lay_cancel);
        submitLayout = (RelativeLayout) findViewById(R.id.lay_submit);

        // The dialog opens with "yes" selected and highlighted, so submitting straight away
        // answers yes.
        selectedOption = "yes";
        yesView.setBackgroundResource(R.color.event_add_backgroud_stock);
        noView.setBackgroundResource(R.color.event_add_private);
        maybeView.setBackgroundResource(R.color.event_add_private);

        // Each option handler sets all three backgrounds: the chosen option gets the highlight
        // colour and the other two get the plain colour. So only one option is highlighted after
        // any tap, and it always matches selectedOption.
        yesView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedOption = "yes";
                yesView.setBackgroundResource(R.color.event_add_backgroud_stock);
                noView.setBackgroundResource(R.color.event_add_private);
                maybeView.setBackgroundResource(R.color.event_add_private);
            }
        });
        noView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedOption = "no";
                yesView.setBackgroundResource(R.color.event_add_private);
                noView.setBackgroundResource(R.color.event_add_backgroud_stock);
                maybeView.setBackgroundResource(R.color.event_add_private);
            }
        });
        maybeView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedOption = "maybe";
                yesView.setBackgroundResource(R.color.event_add_private);
                noView.setBackgroundResource(R.color.event_add_private);
                maybeView.setBackgroundResource(R.color.event_add_backgroud_stock);
            }
        });
        cancelLayout.setOnClickListener(this);
        submitLayout.setOnClickListener(this);
        listener = null;
    }
    /**
     * Returns the last option tapped, or "yes" if none has been tapped.
     */
    public String getSelectedOption()
    {
        return selectedOption;
    }
    public void setListener(DialogClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Option taps are handled inside the dialog. Only cancel and submit reach the listener.
        listener.onViewClick(view);
    }
}
