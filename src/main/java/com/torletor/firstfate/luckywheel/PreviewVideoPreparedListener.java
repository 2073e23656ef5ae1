/*
 * Runs once the VideoView has loaded the URL set by the click listener. It hides the loading
 * progress view, gives the video focus and starts playback.
 */
package com.torletor.firstfate.luckywheel;

import android.media.MediaPlayer;
import android.view.View;

class PreviewVideoPreparedListener implements MediaPlayer.OnPreparedListener {

    final PreviewVideoClickListener outer;

    PreviewVideoPreparedListener(PreviewVideoClickListener previewVideoClickListener) {
        outer = previewVideoClickListener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        outer.holder.videoProgress.setVisibility(View.GONE);
        outer.holder.videoView.requestFocus();
        outer.holder.videoView.start();
    }
}
