/*
 * When a left-side video message finishes, posts LeftMessageVideoResetRunnable to the UI thread.
 * The cast requires the adapter's context to be an Activity.
 */
package adapter;

import android.app.Activity;
import android.media.MediaPlayer;

class LeftMessageVideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final LeftMessageVideoClickListener clickListener;

    LeftMessageVideoCompletionListener(LeftMessageVideoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        ((Activity) clickListener.adapter.context).runOnUiThread(new LeftMessageVideoResetRunnable(this));
    }
}
