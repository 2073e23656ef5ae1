/*
 * Shows a cancelable dialog with no title and three report rows from the postmore layout, and
 * forwards a tap on any row to a DialogClickListener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.torletor.firstfate.R;

public class ReportDialog2 extends Dialog implements View.OnClickListener {

    RelativeLayout layoutReportOne,layoutReportTwo,layoutReportThree;
    DialogClickListener listener;

    public ReportDialog2(Context context) {
        super(context);
        setupViews();
    }

    public void setupViews(){
        // Window features must be requested before setContentView, because Android rejects them
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setContentView(R.layout.postmore);

        layoutReportOne = findViewById(R.id.lay_report_one);
        layoutReportTwo = findViewById(R.id.lay_report_two);
        layoutReportThree = findViewById(R.id.lay_report_three);

        layoutReportOne.setOnClickListener(this);
        layoutReportTwo.setOnClickListener(this);
        layoutReportThree.setOnClickListener(this);

        // The listener is null after setup, so setListener must be called before a row is tapped.
        listener = null;
    }

    public void setListener(DialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Passes the tapped row itself, so the receiver tells the three rows apart by view id.
        listener.onViewClick(view);
    }
}
