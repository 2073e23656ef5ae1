/*
 * When the sender's profile video ends, hides its progress overlay, stops playback and shows the
 * play button again. The next tap in LeftProfileVideoToggleListener then loads the video anew.
 */
package adapter;

import android.media.MediaPlayer;
import android.view.View;

class LeftProfileVideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final LeftProfileVideoToggleListener listener;

    LeftProfileVideoCompletionListener(LeftProfileVideoToggleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        listener.holder.leftProfileVideoProgress.setVisibility(View.GONE);
        listener.holder.leftProfileVideoView.stopPlayback();
        listener.holder.leftProfileVideoButton.setVisibility(View.VISIBLE);

    }
}
