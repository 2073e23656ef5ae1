package com.torletor.firstfate.Lookie;

import android.media.MediaPlayer;
import android.view.View;

/**
 * For a row of either list (built from its VideoToggleListener or its VideoPlayClickListener):
 * when playback ends, the play button returns and the spinner is hidden so the row can be
 * replayed.
 */
class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final VideoToggleListener toggleListener;
    final VideoPlayClickListener clickListener;

    VideoCompletionListener(VideoToggleListener toggleListener){
        this.toggleListener = toggleListener;
        this.clickListener = null;
    }

    VideoCompletionListener(VideoPlayClickListener clickListener){
        this.toggleListener = null;
        this.clickListener = clickListener;
    }

    /**
     * Restores the row to its idle look when playback reaches the end.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (toggleListener != null) {
            toggleListener.holder.playButton.setVisibility(View.VISIBLE);
            toggleListener.holder.progressWheel.setVisibility(View.GONE);
        } else {
            clickListener.holder.playButton.setVisibility(View.VISIBLE);
            clickListener.holder.progressWheel.setVisibility(View.GONE);
        }
    }
}
