package com.torletor.magiccamera.activity;

import android.content.Intent;
import android.view.View;

import com.torletor.firstfate.PhotoActivity;
import com.ar.lorlefen.ShareLoopActivity;

import untils.FilePathResolver;

/**
 * Photo loop destination for gallery media. Both branches tag the post "gal", while the camera
 * variant uses "cam".
 */
class GallerySharePhotoLoopClickListener implements View.OnClickListener {
    final GalleryShareOptionsDialogListener listener;

    GallerySharePhotoLoopClickListener(GalleryShareOptionsDialogListener galleryShareOptionsDialogListener) {
        this.listener = galleryShareOptionsDialogListener;
    }

    @Override
    public void onClick(View v) {
        this.listener.dialog.dismiss();
        Intent profile;
        if(this.listener.activity.isVideo) {
            profile = new Intent(this.listener.activity, ShareLoopActivity.class);
            profile.putExtra("filePath", FilePathResolver.getFilePath(this.listener.activity, this.listener.uri));
            profile.putExtra("type", "video");
            profile.putExtra("post_type", "gal");
        } else {
            profile = new Intent(this.listener.activity, PhotoActivity.class).putExtra("next", "com.ar.lorlefen.ShareLoopActivity");
            profile.putExtra("e1", 2);
            profile.putExtra("post_type", "gal");
            // Photos use this dialog's uri rather than the activity's imageUri.
            profile.setData(this.listener.uri);
        }
        this.listener.activity.startActivity(profile);
        this.listener.activity.finish();
    }
}
