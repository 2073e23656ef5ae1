/*
 * When playback reaches the end, restores the play button and hides the progress wheel of the row
 * whose click listener started the video.
 */
package com.torletor.firstfate.Lookie;

import android.media.MediaPlayer;
import android.view.View;

class FriendVideoCompletionListener implements MediaPlayer.OnCompletionListener {

    final FriendVideoClickListener clickListener;

    FriendVideoCompletionListener(FriendVideoClickListener friendVideoClickListener) {
        this.clickListener = friendVideoClickListener;
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        this.clickListener.holder.playImageButton.setVisibility(View.VISIBLE);
        this.clickListener.holder.progressWheel.setVisibility(View.GONE);
    }
}
