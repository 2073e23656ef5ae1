/*
 * Starts a right-side video message when its play layout is tapped. The layout is hidden, the
 * VideoView and progress overlay are shown, and the VideoView is pointed at the message content.
 * Prepared and completion listeners are attached, which start the video and later reset the row.
 */
package adapter;

import android.view.View;

class RightMessageVideoClickListener implements View.OnClickListener {
    final ChatAdapter adapter;
    final ChatAdapter.ChatViewHolder holder;
    final int position;

    RightMessageVideoClickListener(ChatAdapter chatAdapter, ChatAdapter.ChatViewHolder holder, int position) {
        this.adapter = chatAdapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        holder.rightVideoButtonLayout.setVisibility(View.GONE);
        holder.rightMessageVideoView.setVisibility(View.VISIBLE);
        holder.rightProgress.setVisibility(View.VISIBLE);
        // Reads the content from the static list when tapped, using the position captured at bind.
        holder.rightMessageVideoView.setVideoPath(ChatAdapter.messages.get(position).getContent());
        holder.rightMessageVideoView.setOnPreparedListener(new RightMessageVideoPreparedListener(this));
        holder.rightMessageVideoView.setOnCompletionListener(new RightMessageVideoCompletionListener(this));
    }
}
