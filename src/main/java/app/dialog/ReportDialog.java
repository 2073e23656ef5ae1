/*
 * Shows a cancelable, title-less dialog with four report rows and forwards a click on any of them
 * to a DialogClickListener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.torletor.firstfate.R;

public class ReportDialog extends Dialog
        implements View.OnClickListener{

    RelativeLayout reportOne , reportTwo , reportThree , reportFour;

    public ReportDialog(Context context) {

        super(context);
        initViews();
    }

    public void initViews() {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setContentView(R.layout.customreport);

        reportOne = (RelativeLayout) findViewById(R.id.lay_report_one);
        reportTwo = (RelativeLayout) findViewById(R.id.lay_report_two);
        reportThree = (RelativeLayout) findViewById(R.id.lay_report_three);
        reportFour = (RelativeLayout) findViewById(R.id.lay_report_four);


        reportOne.setOnClickListener(this);
        reportTwo.setOnClickListener(this);
        reportThree.setOnClickListener(this);
        reportFour.setOnClickListener(this);

        // The listener starts as null, so setListener must be called after construction and before
        // any row is clicked, or onClick throws.
        listener = null;
    }

    DialogClickListener listener;

    public void onClick(View v) {

        // The clicked row view itself is passed on, so the receiver can tell the four rows apart
        // by its id.
        listener.onViewClick(v);
    }

    public void setListener(DialogClickListener listener) {
        this.listener = listener;
    }
}
