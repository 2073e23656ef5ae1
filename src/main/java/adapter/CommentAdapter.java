/*
 * Binds each Comment in a list to a comment_item row showing the commenter's photo or a
 * tap-to-play looping video, their name, the time and linkified text. getView reuses rows through
 * CommentViewHolder and rebinds every listener on each call, because the listeners capture the
 * row's position. Replies go to the OnReplyListener given at construction, deletes go to the
 * hosting CommentActivity, and a row tap opens either the signed-in user's own profile screen or
 * another user's profile. Whether the delete icon shows depends on the user id stored in the app's
 * shared preferences and on the admin flag.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torletor.firstfate.CommentActivity;
import com.torletor.firstfate.FragmentChangeActivity;
import com.torletor.firstfate.LinkifyTransformation;
import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.R;
import com.vanniktech.emoji.EmojiTextView;

import java.util.ArrayList;

import untils.EscapedText;

import model.Comment;
import untils.PrefKeys;

public class CommentAdapter extends BaseAdapter {
    Context context;
    ImageLoader imageLoader;
    /**
     * Both constructors replace this with the caller's list itself, so changes the caller makes to
     * that list appear once the adapter is told its data changed.
     */
    ArrayList<Comment> comments = new ArrayList<Comment>();
    LayoutInflater inflater;
    /**
     * Only the exact value "yes" lets the delete icon show on every row; the default "no" limits
     * it to the signed-in user's own comments.
     */
    String adminFlag = "no";
    OnReplyListener replyListener;

    /**
     * Caches the row's child views in the inflated row's tag, so recycled rows skip the
     * findViewById lookups.
     */
    public class CommentViewHolder {
        ImageView userImage;
        EmojiTextView contentText;
        TextView usernameText;
        TextView timeText;
        ImageView deleteButton;

        RelativeLayout imageLayout, videoLayout;
        RelativeLayout progressLayout;
        ImageButton playButton;
        VideoView videoView;
        TextView replyButton;
    }

    public CommentAdapter(Context context, ArrayList<Comment> comments,
                          OnReplyListener replyListener) {
        this.context = context;
        this.comments = comments;
        this.replyListener = replyListener;
        imageLoader = ImageLoader.getInstance();
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Same as the other constructor but also sets the admin flag, which the other leaves at "no".
     */
    public CommentAdapter(Context context, ArrayList<Comment> comments, String adminFlag,
                          OnReplyListener replyListener) {
        this.context = context;
        this.replyListener = replyListener;
        this.comments = comments;
        imageLoader = ImageLoader.getInstance();
        this.adminFlag = adminFlag;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return comments.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Every visibility, text and listener is set again on each call, so nothing from a recycled
     * row's previous comment survives into the new one.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CommentViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.comment_item, null);
            holder = new CommentViewHolder();
            holder.userImage = (ImageView) convertView.findViewById(R.id.userimg);
            holder.usernameText = (TextView) convertView.findViewById(R.id.comment_username);
            holder.timeText = (TextView) convertView.findViewById(R.id.comment_time);
            holder.contentText = (EmojiTextView) convertView.findViewById(R.id.content);

            holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.lay_body_imageview);
            holder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.lay_body_videoview);

            holder.progressLayout = (RelativeLayout) convertView.findViewById(R.id.lay_progress_video);
            holder.videoView = (VideoView) convertView.findViewById(R.id.videoview_profile);

            holder.playButton = (ImageButton) convertView.findViewById(R.id.lay_user_video_btn);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete_comment);
            holder.replyButton = (TextView) convertView.findViewById(R.id.reply);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        holder.usernameText.setText(comments.get(position).getUserName());

        // The transformation turns web addresses, email addresses and phone numbers in the text
        // into links, and the LinkMovementMethod set next makes those links respond to taps.
        holder.contentText.setTransformationMethod(new LinkifyTransformation(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS, context));
        holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
        // Stored comments mark line breaks as "<br>"; these become newlines before the text is
        // unescaped, so "hi<br>there" shows on two lines.
        String commentText = comments.get(position).getComment().replaceAll("<br>", "\n");
        holder.contentText.setText(EscapedText.unescapeOrRaw(commentText));

        // A recycled view's video is stopped before the row is bound again.
        holder.videoView.stopPlayback();
        // For a video commenter the getUserImage value is used as the video's URI; the image
        // layout is made INVISIBLE rather than GONE, so it still keeps its space in the row.
        if (comments.get(position).getUserIsVideo()) {
            holder.videoLayout.setVisibility(View.VISIBLE);
            holder.imageLayout.setVisibility(View.INVISIBLE);
            holder.playButton.setVisibility(View.VISIBLE);
            holder.progressLayout.setVisibility(View.GONE);

            // Tapping toggles playback: a playing video is stopped and the play button returns;
            // otherwise the URI is set, the progress layout shows until the player is prepared,
            // and playback then starts.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.playButton.setVisibility(View.GONE);
                    if (holder.videoView.isPlaying() == true) {
                        holder.videoView.stopPlayback();
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.progressLayout.setVisibility(View.GONE);
                    } else {
                        holder.videoView.setVideoURI(Uri.parse(comments.get(position).getUserImage()));
                        holder.progressLayout.setVisibility(View.VISIBLE);
                        holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                holder.progressLayout.setVisibility(View.GONE);
                                holder.videoView.requestFocus();
                                holder.videoView.start();
                            }
                        });

                        // Restarting on completion makes the video loop until a tap or a rebind of
                        // the row stops it.
                        holder.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                holder.videoView.start();
                                holder.progressLayout.setVisibility(View.GONE);
                            }
                        });
                    }


                }
            });

            // Tapping anywhere on the video area behaves exactly like the play button.
            holder.videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.playButton.setVisibility(View.GONE);

                    if (holder.videoView.isPlaying() == true) {
                        holder.videoView.stopPlayback();
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.progressLayout.setVisibility(View.GONE);
                    } else {
                        holder.videoView.setVideoURI(Uri.parse(comments.get(position).getUserImage()));
                        holder.progressLayout.setVisibility(View.VISIBLE);
                        holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                holder.progressLayout.setVisibility(View.GONE);
                                holder.videoView.requestFocus();
                                holder.videoView.start();
                            }
                        });

                        holder.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                holder.videoView.start();
                                holder.progressLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });

        } else {
            // Without a video the photo is shown, or the default profile photo when the URL is
            // null or empty, since TextUtils.isEmpty treats both as empty.
            holder.progressLayout.setVisibility(View.GONE);
            holder.videoLayout.setVisibility(View.INVISIBLE);
            holder.imageLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(comments.get(position).getUserImage())) {
                holder.userImage.setImageResource(R.drawable.profile_default_photo);
            } else {
                imageLoader.displayImage(comments.get(position).getUserImage(), holder.userImage);
            }
        }


        // Hidden first so a recycled row that showed the icon for another comment does not keep
        // it.
        holder.deleteButton.setVisibility(View.GONE);
        holder.timeText.setText(comments.get(position).getTimeAgo());

        // The comment's author or an admin may delete it
        SharedPreferences pref = context.getSharedPreferences(context.getResources().getString(ss.com.bannerslider.R.string.app_name), Context.MODE_PRIVATE);
        // With no stored user id the default "" is compared against the commenter id, so in that
        // case only the admin flag can show the icon.
        if (pref.getString(PrefKeys.USER_ID, "").equals(comments.get(position)
                .getCommentorUserId()) || adminFlag.equals("yes")) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        // Keeps the delete icon drawn above any overlapping siblings in the row.
        holder.deleteButton.bringToFront();

        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the commenter's user name, not the comment text.
                replyListener.onReply(comments.get(position).getUserName());
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletion is delegated only when the row lives in a CommentActivity; in any other
                // context the tap does nothing.
                if (context instanceof CommentActivity) {
                    ((CommentActivity) context).deleteComment(comments.get(position).getCommentorUserId(),
                            comments.get(position).getId(),
                            comments.get(position));
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Own comment: opens FragmentChangeActivity with CLEAR_TOP and "from" set to
                // "detail", then finishes the current screen, which needs the context to be an
                // Activity. Anyone else's comment opens OtherProfile with their user id.
                if (context.getSharedPreferences(context.getResources().getString(ss.com.bannerslider.R.string.app_name), Context.MODE_PRIVATE)
                        .getString(PrefKeys.USER_ID, "").equals(comments.get(position)
                                .getCommentorUserId())) {
                    Intent profile = new Intent(context,
                            FragmentChangeActivity.class);
                    profile.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    profile.putExtra("from", "detail");
                    context.startActivity(profile);
                    ((Activity) context).finish();
                } else {
                    Intent profile = new Intent(context,
                            OtherProfile.class);
                    profile.putExtra("user_id", comments.get(position)
                            .getCommentorUserId());
                    context.startActivity(profile);
                }
            }
        });

        return convertView;
    }

    /**
     * Callback through which the adapter hands the tapped row's user name to the host.
     */
    public interface OnReplyListener {
        void onReply(String comment);
    }

}
