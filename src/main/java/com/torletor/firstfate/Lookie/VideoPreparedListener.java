package com.torletor.firstfate.Lookie;

import android.media.MediaPlayer;
import android.view.View;

/**
 * For a row of either list (built from its VideoToggleListener or its VideoPlayClickListener):
 * runs once the source is ready, hides the spinner, focuses the video and then starts playback.
 */
class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final VideoToggleListener toggleListener;
    final VideoPlayClickListener clickListener;

    VideoPreparedListener(VideoToggleListener toggleListener) {
        this.toggleListener = toggleListener;
        this.clickListener = null;
    }

    VideoPreparedListener(VideoPlayClickListener clickListener){
        this.toggleListener = null;
        this.clickListener = clickListener;
    }

    /**
     * Playback starts only here, once the media is ready. The wheel shown while loading is hidden
     * first.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (toggleListener != null) {
            toggleListener.holder.progressWheel.setVisibility(View.GONE);
            toggleListener.holder.videoView.requestFocus();
            toggleListener.holder.videoView.start();
        } else {
            clickListener.holder.progressWheel.setVisibility(View.GONE);
            clickListener.holder.lookieVideo.requestFocus();
            clickListener.holder.lookieVideo.start();
        }
    }
}
