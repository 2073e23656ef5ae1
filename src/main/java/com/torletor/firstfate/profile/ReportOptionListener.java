/*
 * Reaches the fragment and adapter through the chain of listeners, ReportMenuListener to
 * PostMenuListener to the PostAdapter and its home fragment, and dismisses its own dialog after
 * any click.
 */
package com.torletor.firstfate.profile;

import android.view.View;

import app.dialog.DialogClickListener;
import app.dialog.ReportDialog;

import com.torletor.firstfate.R;

/**
 * Second-level report dialog. Each option stores its category number, 1 to 4, on home and then
 * starts a ReportTask for the post id chosen earlier.
 */
class ReportOptionListener implements DialogClickListener {
    final ReportDialog dialog;
    final ReportMenuListener reportMenu;

    ReportOptionListener(ReportMenuListener reportMenu, ReportDialog dialog) {
        this.reportMenu = reportMenu;
        this.dialog = dialog;
    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.lay_report_four:
                // ReportTask is started with no arguments, so the category and the post id stored
                // earlier are passed through fields on home.
                reportMenu.postMenu.adapter.home.reportCategory = 4;
                reportMenu.postMenu.adapter.new ReportTask().execute();
                break;
            case R.id.lay_report_one:
                // The case order differs from the number order, but each id maps directly: one to
                // 1, two to 2, three to 3 and four to 4.
                reportMenu.postMenu.adapter.home.reportCategory = 1;
                reportMenu.postMenu.adapter.new ReportTask().execute();
                break;
            case R.id.lay_report_three:
                reportMenu.postMenu.adapter.home.reportCategory = 3;
                reportMenu.postMenu.adapter.new ReportTask().execute();
                break;
            case R.id.lay_report_two:
                reportMenu.postMenu.adapter.home.reportCategory = 2;
                reportMenu.postMenu.adapter.new ReportTask().execute();
                break;
        }
        // The dialog closes even when the clicked id matches no case, and then no report is
        // started.
        dialog.dismiss();
    }
}
