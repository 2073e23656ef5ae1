/*
 * Restarts the holder's video as soon as it finishes, so a preview loops until a tap stops it, and
 * hides the progress view.
 */
package com.torletor.firstfate.luckywheel;

import android.media.MediaPlayer;
import android.view.View;

class PreviewVideoCompletionListener implements MediaPlayer.OnCompletionListener {

    final PreviewVideoClickListener outer;

    PreviewVideoCompletionListener(PreviewVideoClickListener previewVideoClickListener) {
        outer = previewVideoClickListener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        outer.holder.videoView.start();
        outer.holder.videoProgress.setVisibility(View.GONE);
    }
}
