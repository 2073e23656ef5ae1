/*
 * Once the video is prepared, hides the row's progress wheel, gives the VideoView focus and starts
 * playback, reaching the views through the click listener that set up the video.
 */
package com.torletor.firstfate.Lookie;

import android.media.MediaPlayer;
import android.view.View;

class FriendVideoPreparedListener implements MediaPlayer.OnPreparedListener {

    final FriendVideoClickListener clickListener;

    FriendVideoPreparedListener(FriendVideoClickListener friendVideoClickListener) {
        this.clickListener = friendVideoClickListener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        this.clickListener.holder.progressWheel.setVisibility(View.GONE);
        this.clickListener.holder.lookieVideoView.requestFocus();
        this.clickListener.holder.lookieVideoView.start();
    }
}
