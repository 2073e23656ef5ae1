/*
 * Shows the play button again and hides the progress wheel when playback ends, using the views
 * held by the PlayVideoClickListener that created it, so another tap can replay the video.
 */
package com.ar.lorlefen;

import android.media.MediaPlayer;
import android.view.View;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    final PlayVideoClickListener listener;

    VideoCompletionListener(PlayVideoClickListener playVideoClickListener) {
        this.listener = playVideoClickListener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        listener.button.setVisibility(View.VISIBLE);
        listener.progressWheel.setVisibility(View.GONE);
    }
}
