/*
 * Runs once the sender's profile video is ready: hides the progress overlay, gives the VideoView
 * focus and starts it directly, without posting to the UI thread as the message-video listeners
 * do.
 */
package adapter;

import android.media.MediaPlayer;
import android.view.View;

class LeftProfileVideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final LeftProfileVideoToggleListener listener;

    LeftProfileVideoPreparedListener(LeftProfileVideoToggleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        listener.holder.leftProfileVideoProgress.setVisibility(View.GONE);
        listener.holder.leftProfileVideoView.requestFocus();
        listener.holder.leftProfileVideoView.start();
    }
}
