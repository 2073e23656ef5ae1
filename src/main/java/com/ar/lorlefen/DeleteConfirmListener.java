/*
 * Runs when Delete is chosen in DeleteClickListener's dialog and calls the activity's deleteLoop
 * with the id of that listener's post and the post itself.
 */
package com.ar.lorlefen;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final DeleteClickListener clickListener;

    DeleteConfirmListener(DeleteClickListener deleteClickListener) {
        this.clickListener = deleteClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.clickListener.activity.deleteLoop(this.clickListener.post.getId(), this.clickListener.post);
    }
}
