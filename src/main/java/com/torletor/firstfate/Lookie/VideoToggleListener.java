/*
 * Handles the play button of a video row in LookieResultAdapter. If the row's video is playing, it
 * stops it; otherwise it points the VideoView at the post's file and shows the spinner until
 * VideoPreparedListener starts playback. VideoCompletionListener and the error handler below
 * restore the play button when playback ends or fails.
 */
package com.torletor.firstfate.Lookie;

import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;

class VideoToggleListener implements View.OnClickListener
{
    final LookieResultAdapter.ResultViewHolder holder;
    final Post post;

    VideoToggleListener(LookieResultAdapter adapter, LookieResultAdapter.ResultViewHolder holder, Post post) {

        this.holder = holder;
        this.post = post;
    }

    @Override
    public void onClick(View v) {

        // The button is hidden first and shown again only by the stop branch, the completion
        // listener or the error handler.
        holder.playButton.setVisibility(View.GONE);
        if(holder.videoView.isPlaying()) {

            holder.videoView.stopPlayback();

            holder.playButton.setVisibility(View.VISIBLE);
            holder.progressWheel.setVisibility(View.GONE);
        } else {

            // Setting the URI starts preparation; the listeners set right after are applied by the
            // VideoView when that finishes, and each click replaces them.
            holder.videoView.setVideoURI(Uri.parse(post.getFilename()));

            holder.progressWheel.setVisibility(View.VISIBLE);
            holder.videoView.setOnPreparedListener(new com.torletor.firstfate.Lookie.VideoPreparedListener(this));
            holder.videoView.setOnCompletionListener(new com.torletor.firstfate.Lookie.VideoCompletionListener(this));
            holder.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {

                    Log.d("video","setOnErrorListener ");
                    holder.progressWheel.setVisibility(View.GONE);
                    holder.playButton.setVisibility(View.VISIBLE);
                    // Returning true marks the error as handled, so the VideoView shows no error
                    // dialog of its own and does not call the completion listener.
                    return true;
                }
            });
        }
    }
}
