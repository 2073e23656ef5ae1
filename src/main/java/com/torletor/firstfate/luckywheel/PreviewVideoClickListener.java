/*
 * Toggles a card's profile video when its video container is tapped. A playing video is stopped
 * and the play button is shown again; otherwise the URL is loaded, the progress view is shown and
 * playback is left to the prepared listener.
 */
package com.torletor.firstfate.luckywheel;

import android.net.Uri;
import android.view.View;

class PreviewVideoClickListener implements View.OnClickListener {

    final LuckyWheelAdapter.WheelCardHolder holder;
    final String url;

    PreviewVideoClickListener(LuckyWheelAdapter luckyWheelAdapter, LuckyWheelAdapter.WheelCardHolder holder, String url) {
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
            holder.videoView.setOnPreparedListener(new PreviewVideoPreparedListener(this));
            holder.videoView.setOnCompletionListener(new PreviewVideoCompletionListener(this));
        }

    }
}
