/*
 * Binds a list of comment records to list rows, each showing the commenter's avatar, the unescaped
 * comment text, a relative time and a delete button. setComments replaces the backing list by
 * reference, and getCount and getView read that list directly. The delete button is shown only
 * when the user id stored in shared preferences matches either the commenter or the post owner.
 * Tapping the avatar opens OtherProfile for the commenter. Tapping delete forwards to
 * deleteComment on the host activity, but only when the context is a LookieDetailActivity or a
 * TalentItemDetailActivity.
 */
package com.torletor.firstfate.Lookie;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.R;
import com.torletor.firstfate.talent.TalentItemDetailActivity;
import com.vanniktech.emoji.EmojiTextView;

import java.util.ArrayList;

import org.apache.commons.text.StringEscapeUtils;

import untils.PrefKeys;
import view.CircleImageView;

public class LookieCommentAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    ImageLoader imageLoader;
    ArrayList<LookieCommentData> comments = new ArrayList<LookieCommentData>();

    public LookieCommentAdapter(Context context) {
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Image options shared by every row: results are cached on disk and in memory and decoded at
     * the exact view size. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. A resource
     * id of 0 for empty and failed URIs supplies no placeholder, and a fade duration of 0 gives no
     * fade.
     */
    public DisplayImageOptions createDisplayOptions() {

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(0);
        builder.showImageOnFail(0);
        // Resetting the view before loading stops a recycled row from briefly showing the previous
        // commenter's avatar.
        builder.resetViewBeforeLoading(true);
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.considerExifParams(true);
        builder.displayer(new FadeInBitmapDisplayer(0));
        return builder.build();

    }

    /**
     * Built once per adapter during field initialization and reused for every row, because
     * createDisplayOptions reads no instance state.
     */
    public DisplayImageOptions displayOptions = createDisplayOptions();

    public void setComments(ArrayList<LookieCommentData> comments) {
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final CommentViewHolder holder;
        // View-holder reuse: findViewById runs only when a row is first inflated, and recycled
        // rows get their cached views back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lookie_comment_list_item, null);
            holder = new CommentViewHolder();
            holder.userImage = (CircleImageView) convertView
                    .findViewById(R.id.userImageView);
            holder.commentText = (EmojiTextView) convertView.findViewById(R.id.commentTextView);
            holder.dateText = (TextView) convertView.findViewById(R.id.dateTextView);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete_comment);
            convertView.setTag(holder);
        }else {
            holder = (CommentViewHolder)convertView.getTag();
        }

        final LookieCommentData comment = comments.get(position);

        // isEmptyValue on the comment decides whether a URL is loaded or the default drawable is
        // set directly, with no network request.
        if(!comment.isEmptyValue(comment.getUserImage())){
            imageLoader.displayImage(comment.getUserImage(), holder.userImage, displayOptions);
        }else {
            holder.userImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.default_image));
        }

        // The avatar listener reads holder.userId at click time, so it opens the profile of
        // whichever comment the recycled row is currently bound to.
        holder.userId = comment.getCommentorUserId();

        holder.userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OtherProfile.class);
                intent.putExtra("user_id", holder.userId);
                context.startActivity(intent);
            }
        });

        holder.commentText.setText(StringEscapeUtils.unescapeJava(comment.getComment()).replaceAll("<br>", "\n"));

        holder.dateText.setText(comment.getTimeAgo());

        // Reset to GONE on every bind because a recycled row may still be VISIBLE from a comment
        // the user was allowed to delete.
        holder.deleteButton.setVisibility(View.GONE);

        // Raises the button above its siblings in the item layout so it is drawn on top and
        // receives the tap.
        holder.deleteButton.bringToFront();
        SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        // Both the commenter and the owner of the post may delete, and the stored id is read from
        // preferences again for each comparison.
        if(preferences.getString(PrefKeys.USER_ID, "").equals(comment.getCommentorUserId()) ||
                preferences.getString(PrefKeys.USER_ID, "").equals(comment.getPostUserId())){
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        // deleteComment receives the comment id, then the post id.
        holder.commentId = comment.getId();
        holder.postId = comment.getPostId();

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is dispatched by the concrete type of the host context, and with any
                // other context the tap does nothing. The comment object is looked up by the
                // captured position when the click happens.
                if(context instanceof LookieDetailActivity){
                    ((LookieDetailActivity)context).deleteComment(holder.commentId, holder.postId, comments.get(position));
                }else if(context instanceof TalentItemDetailActivity){
                    ((TalentItemDetailActivity)context).deleteComment(holder.commentId, holder.postId, comments.get(position));
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the row's views plus the ids of the bound comment, which the click listeners read
     * when they fire.
     */
    public class CommentViewHolder{
        CircleImageView userImage;
        EmojiTextView commentText;
        TextView dateText;
        ImageView deleteButton;
        String userId;
        String postId;
        String commentId;
    }

}
