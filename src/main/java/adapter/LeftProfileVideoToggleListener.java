/*
 * Plays or stops the sender's profile video in a left-side row on each tap of its button.
 */
package adapter;

import android.net.Uri;
import android.view.View;

class LeftProfileVideoToggleListener implements View.OnClickListener {
    final ChatAdapter.ChatViewHolder holder;
    final int position;

    LeftProfileVideoToggleListener(final ChatAdapter chatAdapter, ChatAdapter.ChatViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    /**
     * The button is hidden first. If the video is playing, it is stopped and the button and
     * overlay restored. Otherwise setting the URI starts loading, and the progress overlay stays
     * up until LeftProfileVideoPreparedListener hides it. The address is getSubject() of the
     * message at this position, read from the static list at tap time.
     */
    @Override
    public void onClick(View v) {
        holder.leftProfileVideoButton.setVisibility(View.GONE);
        if (holder.leftProfileVideoView.isPlaying()) {

            holder.leftProfileVideoView.stopPlayback();
            holder.leftProfileVideoButton.setVisibility(View.VISIBLE);
            holder.leftProfileVideoProgress.setVisibility(View.GONE);
        } else {
            holder.leftProfileVideoView.setVideoURI(Uri
                    .parse(ChatAdapter.messages.get(position).getSubject()));
            holder.leftProfileVideoProgress.setVisibility(View.VISIBLE);
            holder.leftProfileVideoView
                    .setOnPreparedListener(new LeftProfileVideoPreparedListener(this));
            holder.leftProfileVideoView.setOnCompletionListener(new LeftProfileVideoCompletionListener(this));
        }
    }
}
