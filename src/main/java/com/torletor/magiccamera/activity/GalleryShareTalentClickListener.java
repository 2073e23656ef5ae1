/*
 * Handles the talent card of the gallery share dialog and then finishes the camera activity. A
 * video opens TalentAddActivityMain with its resolved file path and type "video". A photo opens
 * PhotoActivity with TalentAddItemActivity's class name under "next" and the activity's imageUri
 * as data.
 */
package com.torletor.magiccamera.activity;

import android.content.Intent;
import android.view.View;

import com.torletor.firstfate.talent.TalentAddActivityMain;
import com.torletor.firstfate.PhotoActivity;

import untils.FilePathResolver;

class GalleryShareTalentClickListener implements View.OnClickListener {
    final GalleryShareOptionsDialogListener listener;

    GalleryShareTalentClickListener(GalleryShareOptionsDialogListener galleryShareOptionsDialogListener) {
        this.listener = galleryShareOptionsDialogListener;
    }

    @Override
    public void onClick(View v) {
        this.listener.dialog.dismiss();
        Intent talent;
        if(this.listener.activity.isVideo) {
            talent = new Intent(this.listener.activity, TalentAddActivityMain.class);
            // Only the video branch reads the dialog's uri; the result of
            // FilePathResolver.getFilePath for it is sent under "filePath".
            talent.putExtra("filePath", FilePathResolver.getFilePath(this.listener.activity, this.listener.uri));
            talent.putExtra("type", "video");
        } else {
            talent = new Intent(this.listener.activity, PhotoActivity.class).putExtra("next", "com.torletor.firstfate.talent.TalentAddItemActivity");
            talent.setData(this.listener.activity.imageUri);
        }
        this.listener.activity.startActivity(talent);
        this.listener.activity.finish();
    }
}
