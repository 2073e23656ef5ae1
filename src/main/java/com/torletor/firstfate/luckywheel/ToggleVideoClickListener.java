/*
 * Toggles a card's profile video when its play button is tapped, in the same way as the
 * container's listener. Stopping a playing video brings the play button back; otherwise the URL is
 * loaded, with the progress view shown until the prepared listener starts playback.
 */
package com.torletor.firstfate.luckywheel;

import android.net.Uri;
import android.view.View;

class ToggleVideoClickListener implements View.OnClickListener {

    final LuckyWheelAdapter.WheelCardHolder holder;
    final String url;

    ToggleVideoClickListener(LuckyWheelAdapter luckyWheelAdapter, LuckyWheelAdapter.WheelCardHolder holder, String url) {
        this.holder = holder;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        // Hidden on every tap; only the stop branch shows it again.
        holder.playButton.setVisibility(View.GONE);

        if (holder.videoView.isPlaying()) {
            holder.videoView.stopPlayback();
            holder.playButton.setVisibility(View.VISIBLE);
            holder.videoProgress.setVisibility(View.GONE);
        } else {
            holder.videoView.setVideoURI(Uri.parse(url));
            holder.videoProgress.setVisibility(View.VISIBLE);
            holder.videoView.setOnPreparedListener(new ToggleVideoPreparedListener(this));
            holder.videoView.setOnCompletionListener(new ToggleVideoCompletionListener(this));
        }

    }
}
