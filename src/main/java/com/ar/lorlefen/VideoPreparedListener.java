/*
 * Hides the progress wheel once the video is prepared, then gives the video view focus and starts
 * playback, using the views held by the PlayVideoClickListener that created it.
 */
package com.ar.lorlefen;

import android.media.MediaPlayer;
import android.view.View;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    final PlayVideoClickListener listener;

    VideoPreparedListener(PlayVideoClickListener playVideoClickListener) {
        this.listener = playVideoClickListener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        listener.progressWheel.setVisibility(View.GONE);
        listener.videoView.requestFocus();
        listener.videoView.start();
    }
}
