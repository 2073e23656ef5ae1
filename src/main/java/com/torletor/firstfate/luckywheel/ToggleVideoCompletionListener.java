/*
 * Restarts the holder's video as soon as it finishes, so playback loops until the play button
 * stops it, and hides the progress view.
 */
package com.torletor.firstfate.luckywheel;

import android.media.MediaPlayer;
import android.view.View;

class ToggleVideoCompletionListener implements MediaPlayer.OnCompletionListener {

    final ToggleVideoClickListener outer;

    ToggleVideoCompletionListener(ToggleVideoClickListener toggleVideoClickListener) {
        outer = toggleVideoClickListener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        outer.holder.videoView.start();
        outer.holder.videoProgress.setVisibility(View.GONE);
    }
}
