/*
 * Runs once this user's profile video is ready: hides the progress overlay, gives the VideoView
 * focus and starts it at once on the calling thread.
 */
package adapter;

import android.media.MediaPlayer;
import android.view.View;

class RightProfileVideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final RightProfileVideoToggleListener listener;

    RightProfileVideoPreparedListener(RightProfileVideoToggleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        listener.holder.rightProfileVideoProgress.setVisibility(View.GONE);
        listener.holder.rightProfileVideoView.requestFocus();
        listener.holder.rightProfileVideoView.start();
    }
}
