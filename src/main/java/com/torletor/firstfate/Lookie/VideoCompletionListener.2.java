package com.torletor.firstfate.Lookie;

import android.media.MediaPlayer;
import android.view.View;

/**
 * When playback ends, the play button returns and the spinner is hidden so the row can be
 * replayed.
 */
class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    final VideoPlayClickListener clickListener;

    VideoCompletionListener(VideoPlayClickListener clickListener){
        this.clickListener = clickListener;
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        clickListener.holder.playButton.setVisibility(View.VISIBLE);
        clickListener.holder.progressWheel.setVisibility(View.GONE);
    }
}
