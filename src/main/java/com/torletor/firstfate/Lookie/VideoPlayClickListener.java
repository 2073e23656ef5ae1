/*
 * Toggles inline video playback for one row of the completed list. If the row's VideoView is
 * playing, the tap stops it and brings back the play button. Otherwise the tap loads the post's
 * filename as the video URI, shows the progress wheel, and installs prepared, completion and error
 * listeners. The prepared and completion listeners receive this object, which exposes the holder
 * and the post.
 */
package com.torletor.firstfate.Lookie;

import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;

class VideoPlayClickListener implements View.OnClickListener{

    final LookieCompletedAdapter.ViewHolder holder;
    final Post post;
    VideoPlayClickListener(LookieCompletedAdapter adapter, LookieCompletedAdapter.ViewHolder holder, Post post){
        this.holder = holder;
        this.post = post;
    }
    @Override
    public void onClick(View v) {
        // Hidden before the branch, so the stop branch must show it again and the start branch
        // leaves it hidden while loading.
        holder.playButton.setVisibility(View.GONE);
        if(holder.lookieVideo.isPlaying()){
            holder.lookieVideo.stopPlayback();
            holder.playButton.setVisibility(View.VISIBLE);
            holder.progressWheel.setVisibility(View.GONE);
        }else {
            holder.lookieVideo.setVideoURI(Uri.parse(post.getFilename()));
            holder.progressWheel.setVisibility(View.VISIBLE);
            holder.lookieVideo.setOnPreparedListener(new VideoPreparedListener(VideoPlayClickListener.this));
            holder.lookieVideo.setOnCompletionListener(new VideoCompletionListener(VideoPlayClickListener.this));
            // Returning true marks the error as handled, so VideoView shows no error dialog and
            // does not call the completion listener. This handler restores the play button itself.
            holder.lookieVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.d("video", "setOnErrorListener ");
                    holder.progressWheel.setVisibility(View.GONE);
                    holder.playButton.setVisibility(View.VISIBLE);
                    return true;
                }
            });
        }
    }
}
