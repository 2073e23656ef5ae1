/*
 * Plays or stops this user's profile video in a right-side row on each tap of its button. The
 * video address comes from preferences rather than from a message.
 */
package adapter;

import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import untils.PrefKeys;

class RightProfileVideoToggleListener implements View.OnClickListener {
    final ChatAdapter.ChatViewHolder holder;
    final SharedPreferences preferences;

    RightProfileVideoToggleListener(final ChatAdapter chatAdapter, ChatAdapter.ChatViewHolder holder, SharedPreferences preferences) {
        this.holder = holder;
        this.preferences = preferences;
    }

    /**
     * The button is hidden first. If the video is playing, it is stopped and the button and
     * overlay restored. Otherwise the PROFILE_VIDEO preference is read at tap time, so a changed
     * value takes effect on the next tap without rebinding. The progress overlay stays up until
     * RightProfileVideoPreparedListener hides it.
     */
    @Override
    public void onClick(View v) {
        holder.rightProfileVideoButton.setVisibility(View.GONE);
        if (holder.rightProfileVideoView.isPlaying()) {
            holder.rightProfileVideoView.stopPlayback();
            holder.rightProfileVideoButton.setVisibility(View.VISIBLE);
            holder.rightProfileVideoProgress.setVisibility(View.GONE);
        } else {
            holder.rightProfileVideoView.setVideoURI(Uri
                    .parse(preferences.getString(PrefKeys.PROFILE_VIDEO,"")));
            holder.rightProfileVideoProgress.setVisibility(View.VISIBLE);
            holder.rightProfileVideoView
                    .setOnPreparedListener(new RightProfileVideoPreparedListener(this));
            holder.rightProfileVideoView.setOnCompletionListener(new RightProfileVideoCompletionListener(this));
        }
    }
}
