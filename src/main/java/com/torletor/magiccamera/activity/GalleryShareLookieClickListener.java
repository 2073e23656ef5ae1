package com.torletor.magiccamera.activity;

import android.content.Intent;
import android.view.View;

import com.torletor.firstfate.PhotoActivity;
import com.torletor.firstfate.Lookie.LookiePostActivity;

import untils.FilePathResolver;

/**
 * Lookie destination for gallery media. The camera is not finished, so back returns to it.
 */
class GalleryShareLookieClickListener implements View.OnClickListener {
    final GalleryShareOptionsDialogListener listener;

    GalleryShareLookieClickListener(GalleryShareOptionsDialogListener galleryShareOptionsDialogListener) {
        this.listener = galleryShareOptionsDialogListener;
    }

    @Override
    public void onClick(View v) {
        this.listener.dialog.dismiss();
        Intent profile;
        if(this.listener.activity.isVideo) {
            profile = new Intent(this.listener.activity, LookiePostActivity.class);
            profile.putExtra("filePath", FilePathResolver.getFilePath(this.listener.activity, this.listener.uri));
            profile.putExtra("post_type", "common");
            // "0" marks gallery media. The camera variant sends "1".
            profile.putExtra("is_live", "0");
            profile.putExtra("type", "video");
            profile.putExtra("request_id", "");
        } else {
            profile = new Intent(this.listener.activity, PhotoActivity.class).putExtra("next", "com.torletor.firstfate.Lookie.LookiePostActivity");
            profile.putExtra("e1", 2);
            profile.putExtra("post_type", "common");
            profile.putExtra("is_live", "0");
            // Photos use this dialog's uri rather than the activity's imageUri.
            profile.setData(this.listener.uri);
        }
        this.listener.activity.startActivity(profile);
    }
}
