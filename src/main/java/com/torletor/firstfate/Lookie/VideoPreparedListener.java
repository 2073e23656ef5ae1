package com.torletor.firstfate.Lookie;

import android.media.MediaPlayer;
import android.view.View;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final VideoToggleListener toggleListener;
    VideoPreparedListener(VideoToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }
    /**
     * Playback starts only here, once the media is ready. The wheel shown while loading is hidden
     * first.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {

        toggleListener.holder.progressWheel.setVisibility(View.GONE);
        toggleListener.holder.videoView.requestFocus();
        toggleListener.holder.videoView.start();
    }
}
