/*
 * Edits four yes/no privacy settings, each shown as a switch inside a clickable row. The
 * constructor sets the switches from the Boolean values it is given. Taps on the rows, cancel and
 * submit all go to one DialogClickListener, which can flip a switch with the matching setter. The
 * caller reads the results as "yes"/"no" strings through the getters.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.torletor.firstfate.R;

public class PrivacyDialog extends Dialog implements android.view.View.OnClickListener {

    Switch privacySwitch,messageSwitch,arSwitch,lastSeenSwitch;
    RelativeLayout cancelLayout,submitLayout;
    LinearLayout messageSwitchLayout,privacySwitchLayout,arSwitchLayout,lastSeenSwitchLayout;
    DialogClickListener listener;

    /**
     * The Boolean arguments are unboxed by setChecked, so none of them may be null.
     */
    public PrivacyDialog(Context context,Boolean privacy,Boolean message, Boolean isReadyAr, Boolean lastSeen) {
        super(context);
        initView(privacy,message,isReadyAr,lastSeen);
    }

    private void initView(Boolean privacy,Boolean message,Boolean isReadyAr, Boolean lastSeen) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_privacy);
        privacySwitch = (Switch) findViewById(R.id.privacySwitch);
        messageSwitch = (Switch) findViewById(R.id.messageSwitch);
        arSwitch = (Switch) findViewById(R.id.arSwitch);

        cancelLayout = (RelativeLayout)findViewById(R.id.lay_cancel);
        submitLayout = (RelativeLayout)findViewById(R.id.lay_submit);

        messageSwitchLayout = (LinearLayout)findViewById(R.id.messageSwitchLayout);
        arSwitchLayout = (LinearLayout)findViewById(R.id.arSwitchLayout);
        privacySwitchLayout = (LinearLayout)findViewById(R.id.privacySwitchLayout);

        lastSeenSwitchLayout = (LinearLayout)findViewById(R.id.lastseenSwitchLayout);
        lastSeenSwitch = (Switch) findViewById(R.id.lastseenSwitch);

        // The rows, not the switches, get the click listener. Tapping a row does not flip its
        // switch by itself; the listener decides that through the setters.
        messageSwitchLayout.setOnClickListener(this);
        privacySwitchLayout.setOnClickListener(this);
        arSwitchLayout.setOnClickListener(this);
        submitLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);

        privacySwitch.setChecked(privacy);
        messageSwitch.setChecked(message);
        lastSeenSwitch.setChecked(lastSeen);
        lastSeenSwitchLayout.setOnClickListener(this);
        arSwitch.setChecked(isReadyAr);
        listener = null;
    }
    /**
     * Each getter turns its switch into a string: checked gives "yes" and unchecked gives "no".
     */
    public String getArValue()
    {
        String strVal = "no";
        if(arSwitch.isChecked())
            strVal = "yes";

        return strVal;
    }

    public String getLastSeenValue()
    {
        String strVal = "no";
        if(lastSeenSwitch.isChecked())
            strVal = "yes";
        return strVal;
    }

    public String getMessageValue()
    {
        String strVal = "no";
        if(messageSwitch.isChecked())
            strVal = "yes";
        return strVal;
    }

    public String getPrivacyValue()
    {
        String strVal = "no";
        if(privacySwitch.isChecked())
            strVal = "yes";
        return strVal;
    }
    /**
     * The setters let the listener update a switch after a row tap without rebuilding the dialog.
     */
    public void setArChecked(Boolean val)
    {
        arSwitch.setChecked(val);
    }
    public void setListener(DialogClickListener listener)
    {
        this.listener = listener;
    }
    public void setLastSeenChecked(Boolean val)
    {
        lastSeenSwitch.setChecked(val);
    }
    public void setMessageChecked(Boolean val)
    {
        messageSwitch.setChecked(val);
    }
    public void setPrivacyChecked(Boolean val)
    {
        privacySwitch.setChecked(val);
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Row taps, cancel and submit all arrive here, and the listener tells them apart by view
        // id.
        listener.onViewClick(view);
    }
}
