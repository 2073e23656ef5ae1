/*
 * Handles the first-level post menu. Share runs SharePostTask for the stored post id, copy puts a
 * share link ending in that id on the clipboard, and report opens the second-level ReportDialog
 * wired to a ReportOptionListener.
 */
package com.torletor.firstfate.profile;

import android.content.ClipData;
import android.view.View;

import app.dialog.DialogClickListener;
import app.dialog.ReportDialog;
import app.dialog.ReportDialog2;

import com.torletor.firstfate.R;

import untils.SnackbarHelper;

class ReportMenuListener implements DialogClickListener {
    final ReportDialog2 dialog;
    final PostMenuListener postMenu;

    ReportMenuListener(PostMenuListener postMenu, ReportDialog2 dialog) {
        this.postMenu = postMenu;
        this.dialog = dialog;
    }
    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.lay_report_one:
                // reportPostId was set by PostMenuListener just before this dialog opened.
                postMenu.adapter.home.new SharePostTask().execute(postMenu.adapter.home.reportPostId);
                break;
            case R.id.lay_report_three:
                // The post id is appended to the link; for example, id 57 gives a link ending in
                // /p/57.
                ClipData clip = ClipData.newPlainText("link",
                        "Saw this post on Brightloop Social App. Check this out:  https://www.brightloop.example/p/"+
                                postMenu.adapter.home.reportPostId);
                postMenu.adapter.home.clipboard.setPrimaryClip(clip);
                SnackbarHelper.showMessage(postMenu.adapter.home.getActivity(), "Copied");
                break;
            case R.id.lay_report_two:
                ReportDialog dialog = new ReportDialog(postMenu.adapter.home.getActivity());
                // The id is set again from the post at the menu's position, which gives the same
                // value that PostMenuListener stored.
                postMenu.adapter.home.reportPostId = Integer.toString(postMenu.adapter.posts.get(postMenu.position).getPostId());
                dialog.setListener(new ReportOptionListener(this, dialog));
                dialog.show();
                break;
        }
        // The first dialog is dismissed after any click, including ids not in the switch and the
        // case that has just opened the second dialog.
        this.dialog.dismiss();
    }
}
