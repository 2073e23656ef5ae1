/*
 * Starts or stops the video of one info window when its play button is tapped. A stop ends
 * playback and restores the play button. A start sets the post's URL, shows the progress wheel and
 * attaches three callbacks: VideoPreparedListener hides the wheel and starts playback, while
 * VideoCompletionListener and the error callback restore the button and hide the wheel. The fields
 * are package-private so those listener classes can read them.
 */
package com.ar.lorlefen;

import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.VideoView;

import view.ProgressWheel;

class PlayVideoClickListener implements View.OnClickListener {

    final ImageButton button;
    final VideoView videoView;
    final ProgressWheel progressWheel;
    final NearbyPost post;

    PlayVideoClickListener(AugmentedMapActivity augmentedMapActivity, ImageButton playImageButton, VideoView lookieVideoView, ProgressWheel progressWheel, NearbyPost post) {
        this.button = playImageButton;
        this.videoView = lookieVideoView;
        this.progressWheel = progressWheel;
        this.post = post;
    }

    @Override
    public void onClick(View view) {
        // Hidden on every tap. The stop branch shows it again, while the start branch leaves it
        // hidden until the video completes or fails.
        button.setVisibility(View.GONE);
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
            button.setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.GONE);
        } else {
            videoView.setVideoURI(Uri.parse(post.getPostImage()));
            progressWheel.setVisibility(View.VISIBLE);

            videoView.setOnPreparedListener(new VideoPreparedListener(this));

            videoView.setOnCompletionListener(new VideoCompletionListener(this));

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    Log.d("video", "setOnErrorListener ");
                    progressWheel.setVisibility(View.GONE);
                    button.setVisibility(View.VISIBLE);
                    // Returning true marks the error as handled, so VideoView shows no error
                    // dialog of its own.
                    return true;
                }
            });
        }
    }
}
