/*
 * Handles the menu button of the post at a fixed position: it stores the post id as a string in
 * the fragment's reportPostId and opens a ReportDialog2 whose clicks go to a ReportMenuListener.
 */
package com.torletor.firstfate.profile;

import android.view.View;

import app.dialog.ReportDialog2;

class PostMenuListener implements View.OnClickListener {
    final int position;
    final HomeFragment.PostAdapter adapter;

    PostMenuListener(HomeFragment.PostAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The id is stored before the dialog opens, because the share and copy actions in
        // ReportMenuListener read it from the fragment.
        adapter.home.reportPostId = Integer.toString(adapter.posts.get(position).getPostId());
        ReportDialog2 dialog = new ReportDialog2(adapter.home.getActivity());
        dialog.setListener(new ReportMenuListener(this, dialog));
        dialog.show();
    }
}
