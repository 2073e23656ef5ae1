/*
 * Handles the Lookie card of the camera share dialog by closing it and opening a posting screen
 * for the dialog's URI, without finishing the camera activity. A video goes straight to
 * LookiePostActivity with its FilePathResolver path. A photo goes through PhotoActivity with
 * LookiePostActivity named under "next".
 */
package com.torletor.magiccamera.activity;

import android.content.Intent;
import android.view.View;

import com.torletor.firstfate.PhotoActivity;
import com.torletor.firstfate.Lookie.LookiePostActivity;

import untils.FilePathResolver;

class ShareOptionsLookieClickListener implements View.OnClickListener {
    final ShareOptionsDialogListener listener;

    ShareOptionsLookieClickListener(ShareOptionsDialogListener shareOptionsDialogListener) {
        this.listener = shareOptionsDialogListener;
    }

    @Override
    public void onClick(View v) {
        this.listener.dialog.dismiss();
        Intent intent;
        if(this.listener.activity.isVideo) {
            intent = new Intent(this.listener.activity, LookiePostActivity.class);
            intent.putExtra("filePath", FilePathResolver.getFilePath(this.listener.activity, this.listener.uri));
            intent.putExtra("post_type", "common");
            // Both branches send is_live "1", where the gallery share dialog's Lookie listener
            // sends "0".
            intent.putExtra("is_live", "1");
            intent.putExtra("type", "video");
            intent.putExtra("request_id", "");
        } else {
            intent = new Intent(this.listener.activity, PhotoActivity.class).putExtra("next", "com.torletor.firstfate.Lookie.LookiePostActivity");
            intent.putExtra("e1", 2);
            intent.putExtra("post_type", "common");
            intent.putExtra("is_live", "1");
            // The photo branch passes the dialog's uri, not the activity's imageUri.
            intent.setData(this.listener.uri);
        }
        this.listener.activity.startActivity(intent);
    }
}
