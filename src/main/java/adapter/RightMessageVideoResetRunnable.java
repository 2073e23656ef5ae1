/*
 * Returns a finished right-side video message to its idle state: playback is stopped and the
 * VideoView hidden. The play layout is shown again on the black background getView uses, so the
 * next tap runs RightMessageVideoClickListener from the start.
 */
package adapter;

import android.view.View;

import com.torletor.firstfate.R;

class RightMessageVideoResetRunnable implements Runnable {
    final RightMessageVideoCompletionListener completionListener;

    RightMessageVideoResetRunnable(RightMessageVideoCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void run() {
        completionListener.clickListener.holder.rightMessageVideoView.stopPlayback();
        completionListener.clickListener.holder.rightMessageVideoView.setVisibility(View.GONE);
        completionListener.clickListener.holder.rightVideoButtonLayout
                .setVisibility(View.VISIBLE);
        completionListener.clickListener.holder.rightVideoButtonLayout
                .setBackgroundColor(completionListener.clickListener.adapter.context.getResources().getColor(
                        R.color.black));
    }
}
