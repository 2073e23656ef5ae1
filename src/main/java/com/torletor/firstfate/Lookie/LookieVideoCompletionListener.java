/*
 * When a row's video finishes, hides its progress wheel and brings back the play button, so the
 * row can be played again, using the holder of the click listener that started playback.
 */
package com.torletor.firstfate.Lookie;

import android.media.MediaPlayer;
import android.view.View;

class LookieVideoCompletionListener implements MediaPlayer.OnCompletionListener {

    final LookieVideoClickListener clickListener;

    LookieVideoCompletionListener(LookieVideoClickListener lookieVideoClickListener) {
        this.clickListener = lookieVideoClickListener;
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        this.clickListener.holder.progressWheel.setVisibility(View.GONE);
        this.clickListener.holder.playImageButton.setVisibility(View.VISIBLE);
    }
}
