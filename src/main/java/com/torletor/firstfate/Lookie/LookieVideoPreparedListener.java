/*
 * Runs once the row's video is ready: hides the progress wheel, moves focus to the VideoView and
 * starts playback, reaching the views through the click listener that loaded the video.
 */
package com.torletor.firstfate.Lookie;

import android.media.MediaPlayer;
import android.view.View;

class LookieVideoPreparedListener implements MediaPlayer.OnPreparedListener {

    final LookieVideoClickListener clickListener;

    LookieVideoPreparedListener(LookieVideoClickListener lookieVideoClickListener) {
        this.clickListener = lookieVideoClickListener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        this.clickListener.holder.progressWheel.setVisibility(View.GONE);
        this.clickListener.holder.lookieVideoView.requestFocus();
        this.clickListener.holder.lookieVideoView.start();
    }
}
