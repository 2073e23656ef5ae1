/*
 * Once the right-side video is prepared, hides the progress overlay and posts
 * RightMessageVideoStartRunnable to the UI thread. Unlike the left-side listener, it leaves the
 * image view's visibility as it is.
 */
package adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;

class RightMessageVideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final RightMessageVideoClickListener clickListener;

    RightMessageVideoPreparedListener(RightMessageVideoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        clickListener.holder.rightProgress.setVisibility(View.GONE);
        ((Activity) clickListener.adapter.context).runOnUiThread(new RightMessageVideoStartRunnable(this));
    }
}
