/*
 * Handles a tap on a video row's play button by toggling playback in that row's VideoView. A
 * playing video is stopped; otherwise the post's file is loaded and a progress wheel is shown.
 * FriendVideoPreparedListener starts playback once the media is ready, and
 * FriendVideoCompletionListener restores the play button when it ends. An inline error listener
 * restores the button on failure. All three reach the row's views through the holder field.
 */
package com.torletor.firstfate.Lookie;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

class FriendVideoClickListener implements View.OnClickListener {

    /**
     * Package-visible so the prepared and completion listeners can reach this row's views through
     * this listener.
     */
    final FriendLookieAdapter.FriendLookieViewHolder holder;
    final Post post;

    FriendVideoClickListener(FriendLookieAdapter adapter, FriendLookieAdapter.FriendLookieViewHolder viewHolder, Post post) {
        this.holder = viewHolder;
        this.post = post;
    }

    @Override
    public void onClick(View v) {
        this.holder.lookieVideoView.setVisibility(View.VISIBLE);
        this.holder.lookieImageView.setVisibility(View.GONE);
        this.holder.playImageButton.setVisibility(View.GONE);
        if(this.holder.lookieVideoView.isPlaying()) {
            this.holder.lookieVideoView.stopPlayback();
            this.holder.playImageButton.setVisibility(View.VISIBLE);
            this.holder.progressWheel.setVisibility(View.GONE);
        } else {
            // setVideoPath starts preparing asynchronously, so the wheel stays visible until
            // onPrepared or onError hides it.
            this.holder.lookieVideoView.setVideoPath(post.getFilename());
            this.holder.progressWheel.setVisibility(View.VISIBLE);
            this.holder.lookieVideoView.setOnPreparedListener(new FriendVideoPreparedListener(this));
            this.holder.lookieVideoView.setOnCompletionListener(new FriendVideoCompletionListener(this));
            this.holder.lookieVideoView.setOnErrorListener( new MediaPlayer.OnErrorListener() {
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and does not call the completion listener.
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.d ("video", "setOnErrorListener ");
                    holder.progressWheel.setVisibility(View.GONE);
                    holder.playImageButton.setVisibility(View.VISIBLE);
                    return true;
                }
            });
        }
    }
}
