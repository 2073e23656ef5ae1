/*
 * Handles the profile card of the gallery share dialog and then finishes the camera activity. A
 * video opens ShareToActivity with its FilePathResolver path and type "video". A photo opens
 * PhotoActivity directly, with no "next" extra.
 */
package com.torletor.magiccamera.activity;

import android.content.Intent;
import android.view.View;

import com.torletor.firstfate.PhotoActivity;
import com.torletor.firstfate.ShareToActivity;

import untils.FilePathResolver;

class GalleryShareShareToClickListener implements View.OnClickListener {
    final GalleryShareOptionsDialogListener listener;

    GalleryShareShareToClickListener(GalleryShareOptionsDialogListener galleryShareOptionsDialogListener) {
        this.listener = galleryShareOptionsDialogListener;
    }

    @Override
    public void onClick(View v) {
        this.listener.dialog.dismiss();
        Intent profile;
        if(this.listener.activity.isVideo) {
            profile = new Intent(this.listener.activity, ShareToActivity.class);
            profile.putExtra("filePath", FilePathResolver.getFilePath(this.listener.activity, this.listener.uri));
            profile.putExtra("type", "video");
            profile.putExtra("post_type", "common");
        } else {
            // The photo branch reads the activity's imageUri, not the dialog's uri. After a crop,
            // onActivityResult sets both to the same cropped URI before this dialog opens.
            profile = new Intent(this.listener.activity, PhotoActivity.class);
            profile.putExtra("e1", 2);
            profile.putExtra("post_type", "common");
            profile.setData(this.listener.activity.imageUri);
        }
        this.listener.activity.startActivity(profile);
        this.listener.activity.finish();
    }
}
