package com.torletor.firstfate.Lookie;

import android.media.MediaPlayer;
import android.view.View;

/**
 * Runs once the source is ready: hides the spinner, focuses the video and then starts playback.
 */
class VideoPreparedListener implements MediaPlayer.OnPreparedListener{

    final VideoPlayClickListener clickListener;
    VideoPreparedListener(VideoPlayClickListener clickListener){
        this.clickListener = clickListener;
    }
    @Override
    public void onPrepared(MediaPlayer mp) {
        clickListener.holder.progressWheel.setVisibility(View.GONE);
        clickListener.holder.lookieVideo.requestFocus();
        clickListener.holder.lookieVideo.start();
    }
}
