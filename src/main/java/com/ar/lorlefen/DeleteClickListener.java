/*
 * Asks for confirmation when the delete icon of an info window is tapped, in a light-themed dialog
 * with a bold custom title. Cancel only closes the dialog. Delete passes this listener to
 * DeleteConfirmListener, which reads activity and post from it and calls deleteLoop.
 */
package com.ar.lorlefen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

class DeleteClickListener implements View.OnClickListener {

    /**
     * Package-private so that DeleteConfirmListener can read activity and post.
     */
    final AugmentedMapActivity activity;
    final NearbyPost post;

    DeleteClickListener(AugmentedMapActivity augmentedMapActivity, NearbyPost post) {
        this.activity = augmentedMapActivity;
        this.post = post;
    }

    @Override
    public void onClick(View view) {
        // ContextThemeWrapper applies the device-default light theme to this dialog only.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, android
                .R.style.Theme_DeviceDefault_Light));

        TextView txtTitleForDialog = new TextView(activity);
        txtTitleForDialog.setPadding(20, 20, 20, 20);
        txtTitleForDialog.setTypeface(null, Typeface.BOLD);
        txtTitleForDialog.setText("Are you sure you wish to delete your TimeLoop? It cannot be restored later.");

        alertDialog.setCustomTitle(txtTitleForDialog);

        alertDialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        alertDialog.setPositiveButton("Delete", new DeleteConfirmListener(this));
        alertDialog.show();

    }
}
