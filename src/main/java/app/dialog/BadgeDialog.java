/*
 * Shows a badge's name and description in a title-less dialog, and passes taps on its submit area
 * to a DialogClickListener. The caller has to set the listener before the submit area is tapped.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletor.firstfate.R;

public class BadgeDialog extends Dialog implements android.view.View.OnClickListener {

    TextView badgeNameView,badgeDescriptionView;
    RelativeLayout submitLayout;
    DialogClickListener listener;

    public BadgeDialog(Context context, String badgeName, String badgeDescription) {
        super(context);
        initView(badgeName,badgeDescription);
    }

    private void initView(String badgeName, String badgeDescription)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.customer_badge_dialog);
        badgeNameView = (TextView)findViewById(R.id.txtBadgeName);
        badgeDescriptionView = (TextView)findViewById(R.id.txtBadgeDescription);
        submitLayout = (RelativeLayout)findViewById(R.id.lay_submit);

        // A marquee-ellipsized TextView only scrolls while it is selected. Whether that applies
        // here depends on how the layout sets these views up.
        badgeNameView.setSelected(true);
        badgeDescriptionView.setSelected(true);

        badgeNameView.setText(badgeName);
        badgeDescriptionView.setText(badgeDescription);
        submitLayout.setOnClickListener(this);

        listener = null;
    }
    public void setListener(DialogClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Only the submit area is wired to this dialog, so the only view that reaches the listener
        // is the submit layout.
        listener.onViewClick(view);
    }
}
