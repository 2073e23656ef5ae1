package com.torletor.firstfate.Lookie;

import android.media.MediaPlayer;
import android.view.View;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final VideoToggleListener toggleListener;
    VideoCompletionListener(VideoToggleListener toggleListener){
        this.toggleListener = toggleListener;
    }

    /**
     * Restores the row to its idle look when playback reaches the end.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        toggleListener.holder.playButton.setVisibility(View.VISIBLE);
        toggleListener.holder.progressWheel.setVisibility(View.GONE);
    }
}
