/*
 * Handles the time-loop card of the gallery share dialog and then finishes the camera activity. A
 * video goes to ShareLoopActivity with its FilePathResolver path under "filePath". A photo goes
 * through PhotoActivity, with ShareLoopActivity's class name under "next" and the dialog's uri as
 * data.
 */
package com.torletor.magiccamera.activity;

import android.content.Intent;
import android.view.View;

import com.torletor.firstfate.PhotoActivity;
import com.ar.lorlefen.ShareLoopActivity;

import untils.FilePathResolver;

class GallerySharePhotoLoopClickListener implements View.OnClickListener {
    final GalleryShareOptionsDialogListener listener;

    GallerySharePhotoLoopClickListener(GalleryShareOptionsDialogListener galleryShareOptionsDialogListener) {
        this.listener = galleryShareOptionsDialogListener;
    }

    @Override
    public void onClick(View v) {
        this.listener.dialog.dismiss();
        Intent intent;
        if(this.listener.activity.isVideo) {
            intent = new Intent(this.listener.activity, ShareLoopActivity.class);
            intent.putExtra("filePath", FilePathResolver.getFilePath(this.listener.activity, this.listener.uri));
            intent.putExtra("type", "video");
            // Both branches send post_type "gal", where ShareOptionsPhotoLoopClickListener, used
            // for camera captures, sends "cam".
            intent.putExtra("post_type", "gal");
        } else {
            // The "next" target is a plain string, so renaming ShareLoopActivity will not update
            // it.
            intent = new Intent(this.listener.activity, PhotoActivity.class).putExtra("next", "com.ar.lorlefen.ShareLoopActivity");
            intent.putExtra("e1", 2);
            intent.putExtra("post_type", "gal");
            intent.setData(this.listener.uri);
        }
        this.listener.activity.startActivity(intent);
        this.listener.activity.finish();
    }
}
