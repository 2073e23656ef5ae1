/*
 * Toggles video playback in a LookieAdapter row when its play button is tapped. A playing video is
 * stopped and the button restored; otherwise the post's filename is parsed as a URI, loaded into
 * the VideoView, and a progress wheel is shown. LookieVideoPreparedListener starts playback when
 * ready, and LookieVideoCompletionListener restores the button at the end. An inline error
 * listener restores it on failure, all through the holder field.
 */
package com.torletor.firstfate.Lookie;

import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;

class LookieVideoClickListener implements View.OnClickListener {

    final LookieAdapter.LookieViewHolder holder;
    final Post post;

    LookieVideoClickListener(LookieAdapter adapter, LookieAdapter.LookieViewHolder viewHolder, Post post) {
        this.holder = viewHolder;
        this.post = post;
    }

    @Override
    public void onClick(View v) {
        // The button is hidden first and shown again only on stop, completion or error.
        this.holder.playImageButton.setVisibility(View.GONE);
        if(this.holder.lookieVideoView.isPlaying()) {
            this.holder.lookieVideoView.stopPlayback();
            this.holder.playImageButton.setVisibility(View.VISIBLE);
            this.holder.progressWheel.setVisibility(View.GONE);
        } else {
            Uri videoUri = Uri.parse(post.getFilename());
            this.holder.lookieVideoView.setVideoURI(videoUri);
            this.holder.progressWheel.setVisibility(View.VISIBLE);
            this.holder.lookieVideoView.setOnPreparedListener(new LookieVideoPreparedListener(this));
            this.holder.lookieVideoView.setOnCompletionListener(new LookieVideoCompletionListener(this));
            this.holder.lookieVideoView.setOnErrorListener( new MediaPlayer.OnErrorListener() {
                // Returning true tells VideoView the failure is handled, so it shows no dialog of
                // its own and no completion callback follows.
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
