/*
 * Returns a finished left-side video message to its idle state: playback is stopped and the
 * VideoView hidden. The play layout is shown again on the black background getView uses, so the
 * next tap runs LeftMessageVideoClickListener from the start.
 */
package adapter;

import android.view.View;

import com.torletor.firstfate.R;

class LeftMessageVideoResetRunnable implements Runnable {
    final LeftMessageVideoCompletionListener completionListener;

    LeftMessageVideoResetRunnable(LeftMessageVideoCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void run() {
        completionListener.clickListener.holder.leftMessageVideoView.stopPlayback();
        completionListener.clickListener.holder.leftMessageVideoView.setVisibility(View.GONE);
        completionListener.clickListener.holder.leftVideoButtonLayout
                .setVisibility(View.VISIBLE);
        completionListener.clickListener.holder.leftVideoButtonLayout
                .setBackgroundColor(completionListener.clickListener.adapter.context.getResources().getColor(
                        R.color.black));
    }
}
