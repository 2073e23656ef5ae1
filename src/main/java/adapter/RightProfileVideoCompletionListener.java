/*
 * When this user's profile video ends, hides its progress overlay, stops playback and shows the
 * play button again. The next tap in RightProfileVideoToggleListener then sets the video address
 * anew and reloads it.
 */
package adapter;

import android.media.MediaPlayer;
import android.view.View;

class RightProfileVideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final RightProfileVideoToggleListener listener;

    RightProfileVideoCompletionListener(RightProfileVideoToggleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        listener.holder.rightProfileVideoProgress.setVisibility(View.GONE);
        listener.holder.rightProfileVideoView.stopPlayback();
        listener.holder.rightProfileVideoButton.setVisibility(View.VISIBLE);
    }
}
