/*
 * Once the left-side video is prepared, hides the image view and progress overlay, then posts
 * LeftMessageVideoStartRunnable to the UI thread to begin playback. The cast needs the adapter's
 * context to be an Activity.
 */
package adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;

class LeftMessageVideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final LeftMessageVideoClickListener clickListener;

    LeftMessageVideoPreparedListener(LeftMessageVideoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        clickListener.holder.leftImageMessage.setVisibility(View.GONE);
        clickListener.holder.leftProgress.setVisibility(View.GONE);
        ((Activity) clickListener.adapter.context).runOnUiThread(new LeftMessageVideoStartRunnable(this));
    }
}
