/*
 * Runs once the VideoView has loaded the URL set by the play-button listener. It hides the
 * progress view, gives the video focus and starts playback.
 */
package com.torletor.firstfate.luckywheel;

import android.media.MediaPlayer;
import android.view.View;

class ToggleVideoPreparedListener implements MediaPlayer.OnPreparedListener {

    final ToggleVideoClickListener outer;

    ToggleVideoPreparedListener(ToggleVideoClickListener toggleVideoClickListener) {
        outer = toggleVideoClickListener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        outer.holder.videoProgress.setVisibility(View.GONE);
        outer.holder.videoView.requestFocus();
        outer.holder.videoView.start();
    }
}
