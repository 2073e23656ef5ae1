/*
 * Starts a left-side video message when its play layout is tapped. The layout is hidden, the
 * VideoView and progress overlay are shown, and the VideoView is pointed at the message content.
 * Prepared and completion listeners are attached, which start the video and later reset the row.
 */
package adapter;

import android.view.View;

class LeftMessageVideoClickListener implements View.OnClickListener {
    final ChatAdapter adapter;
    final ChatAdapter.ChatViewHolder holder;
    final int position;

    LeftMessageVideoClickListener(ChatAdapter chatAdapter, ChatAdapter.ChatViewHolder holder, int position) {
        this.adapter = chatAdapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        holder.leftVideoButtonLayout.setVisibility(View.GONE);
        holder.leftMessageVideoView.setVisibility(View.VISIBLE);
        holder.leftProgress.setVisibility(View.VISIBLE);
        // The path is read from the static list at tap time, by the position captured at bind.
        holder.leftMessageVideoView.setVideoPath(ChatAdapter.messages.get(position).getContent());
        holder.leftMessageVideoView.setOnPreparedListener(new LeftMessageVideoPreparedListener(this));
        holder.leftMessageVideoView.setOnCompletionListener(new LeftMessageVideoCompletionListener(this));

    }
}
