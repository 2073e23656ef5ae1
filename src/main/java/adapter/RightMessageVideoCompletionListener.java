/*
 * When a right-side video message finishes, posts RightMessageVideoResetRunnable to the UI thread.
 * The cast requires the adapter's context to be an Activity.
 */
package adapter;

import android.app.Activity;
import android.media.MediaPlayer;

class RightMessageVideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final RightMessageVideoClickListener clickListener;

    RightMessageVideoCompletionListener(RightMessageVideoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        ((Activity) clickListener.adapter.context).runOnUiThread(new RightMessageVideoResetRunnable(this));
    }
}
