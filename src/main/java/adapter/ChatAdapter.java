/*
 * Binds a list of Message2 objects to chat rows. Each row holds both a left and a right layout,
 * and only one of them is shown. getView picks the side from getIsRead(), then chooses a text,
 * image or video body from getType() and the content string, and finally sets the read icon from
 * getReadOn(). The message list is a static field, and the click and playback listener classes in
 * this package look messages up by position in it when they fire. Profile photos and image
 * messages load through the shared ImageLoader with the options built in the constructor.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.pkmmte.view.CircularImageView;
import com.torletor.firstfate.LinkifyTransformation;
import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.PhotoViewActivity;
import com.torletor.firstfate.R;
import com.vanniktech.emoji.EmojiTextView;

import java.util.ArrayList;

import model.Message2;
import untils.EscapedText;
import untils.PrefKeys;

public class ChatAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;

    /**
     * Static, so the listener classes can reach it as ChatAdapter.messages without holding the
     * adapter. Each constructor call replaces it, so creating a second adapter points every
     * existing adapter and listener at the new list.
     */
    public static ArrayList<Message2> messages = new ArrayList<Message2>();
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;

    /**
     * Keeps the caller's list by reference, so later changes to that list, including those made
     * through addMessage, show up in getCount and getView. The display options cache in memory and
     * on disk and fade each bitmap in over 500 ms. They are reused for every profile and
     * image-message load in getView.
     */
    public ChatAdapter(Context context, final ArrayList<Message2> messages) {
        ChatAdapter.messages = messages;
        this.context = context;
        this.imageLoader = ImageLoader.getInstance();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayImageOptions.Builder displayOptionsbuilder = new DisplayImageOptions.Builder();
        displayOptionsbuilder.cacheInMemory(true);
        displayOptionsbuilder.cacheOnDisk(true);
        displayOptionsbuilder.displayer(new FadeInBitmapDisplayer(500));
        displayOptions = displayOptionsbuilder.build();
    }

    /**
     * Appends to the same list object the last constructor received. A ListView shows the new row
     * only after the adapter is told its data changed.
     */
    public static void addMessage(Message2 message) {
        messages.add(message);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers read messages from the static list rather
        // than through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row index is used as the id, so an id moves with its row when messages are inserted
        // before it.
        return position;
    }

    @SuppressWarnings("  resource")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        final ChatViewHolder holder;

        // No recycled view is offered, so the combined layout, which holds both the left and right
        // variants, is inflated. Every child lookup is cached in a holder stored as the view's
        // tag, so later bindings skip findViewById.
        if (view == null) {

            view = inflater.inflate(R.layout.chat_item_left, null);
            holder = new ChatViewHolder();

            holder.leftProfileImage = (CircularImageView) view.findViewById(R.id.target_userimg);
            RelativeLayout leftMessageLayout = (RelativeLayout) view.findViewById(R.id.message_layout);
            holder.leftMessageText = (EmojiTextView) view.findViewById(R.id.message_text);
            holder.leftLayout = (RelativeLayout) view.findViewById(R.id.layout);
            holder.leftVideoBody = (RelativeLayout) view.findViewById(R.id.lay_body_videoview);
            holder.leftProfileVideoView=(VideoView)view.findViewById(R.id.videoview_profile);
            holder.leftProfileVideoButton=(ImageButton)view.findViewById(R.id.lay_user_video_btn);
            holder.leftProfileVideoProgress=(RelativeLayout)view.findViewById(R.id.lay_progress_video);
            holder.leftImageMessage = (ImageView) view.findViewById(R.id.image_message);
            holder.leftProgress = (RelativeLayout) view.findViewById(R.id.lay_progress);
            holder.leftMessageVideoView = (VideoView) view.findViewById(R.id.video_message);
            holder.leftVideoButtonLayout = (RelativeLayout) view.findViewById(R.id.lay_videobtn);
            holder.leftUnreadIcon = (ImageView) view.findViewById(R.id.image_unread);

            holder.rightProfileImage = (CircularImageView) view.findViewById(R.id.target_userimg_me);
            RelativeLayout rightMessageLayout = (RelativeLayout) view.findViewById(R.id.message_layout_me);
            holder.rightMessageText = (EmojiTextView) view.findViewById(R.id.message_text_me);
            holder.rightLayout = (RelativeLayout) view.findViewById(R.id.layout_me);
            holder.rightVideoBody = (RelativeLayout) view.findViewById(R.id.lay_body_videoview_me);
            holder.rightProfileVideoView=(VideoView)view.findViewById(R.id.videoview_profile_me);
            holder.rightProfileVideoButton=(ImageButton)view.findViewById(R.id.lay_user_video_btn_me);
            holder.rightProfileVideoProgress=(RelativeLayout)view.findViewById(R.id.lay_progress_video_me);
            holder.rightImageMessage = (ImageView) view.findViewById(R.id.image_message_me);
            holder.rightProgress = (RelativeLayout) view.findViewById(R.id.lay_progress_me);
            holder.rightMessageVideoView = (VideoView) view.findViewById(R.id.video_message_me);
            holder.rightVideoButtonLayout = (RelativeLayout) view.findViewById(R.id.lay_videobtn_me);
            holder.rightUnreadIcon = (ImageView) view.findViewById(R.id.image_unread_me);

            view.setTag(holder);
        } else {

            // Recycled view: reuse the holder cached when it was inflated.
            holder = (ChatViewHolder) view.getTag();
        }

        // Set on every bind for both text views. LinkMovementMethod lets taps on the linked web
        // addresses, e-mail addresses and phone numbers inside the message be handled.
        holder.leftMessageText.setTransformationMethod(new LinkifyTransformation(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES |
                Linkify.PHONE_NUMBERS, this.context));
        holder.leftMessageText.setMovementMethod(LinkMovementMethod.getInstance());
        holder.rightMessageText.setTransformationMethod(new LinkifyTransformation(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES |
                Linkify.PHONE_NUMBERS, this.context));
        holder.rightMessageText.setMovementMethod(LinkMovementMethod.getInstance());

        // true shows only the right layout, whose avatar comes from this user's stored
        // preferences. false shows only the left layout, whose avatar comes from the message
        // itself.
        if (messages.get(position).getIsRead()) {
            holder.leftLayout.setVisibility(View.GONE);
            holder.rightLayout.setVisibility(View.VISIBLE);


            // Preferences file named by the app_name string resource. Its IS_PROFILE_VIDEO,
            // PROFILE_IMAGE and PROFILE_VIDEO entries drive the right-side avatar.
            final SharedPreferences settings=context.getSharedPreferences(context.getResources().getString(ss.com.bannerslider.R.string.app_name), Context.MODE_PRIVATE);

            //################RIGHT USER PROFILE VIDEO##############
            if(settings.getString(PrefKeys.IS_PROFILE_VIDEO,"").equals("1")){
                // show video view and hide profile image

                holder.rightVideoBody.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the avatar's space reserved, so the row's
                // layout does not shift while the video body is shown.
                holder.rightProfileImage.setVisibility(View.INVISIBLE);
                holder.rightProfileVideoButton.setVisibility(View.VISIBLE);
                holder.rightProfileVideoProgress.setVisibility(View.GONE);
                // A new toggle listener is attached on each bind, so it refers to this row's
                // current holder. It reads the video address from preferences only when tapped.
                holder.rightProfileVideoButton.setOnClickListener(new RightProfileVideoToggleListener(this, holder, settings));
            }
            else {
                // show profile image
                holder.rightLayout.setVisibility(View.VISIBLE);
                holder.rightVideoBody.setVisibility(View.GONE);
                holder.rightProfileImage.setVisibility(View.VISIBLE);

                // A missing or empty PROFILE_IMAGE falls back to the bundled default photo.
                // Otherwise the stored address is loaded with the cached, fading options.
                if(!TextUtils.isEmpty(settings.getString(PrefKeys.PROFILE_IMAGE,""))){
                    ImageLoader.getInstance().displayImage(settings.getString(PrefKeys.PROFILE_IMAGE,""), holder.rightProfileImage, displayOptions);
                }
                else {
                    holder.rightProfileImage.setImageResource(R.drawable.profile_default_photo);
                }
            }

            // Hidden up front. The image branch turns it back on only while a load is running.
            holder.rightProgress.setVisibility(View.GONE);

            //this is your currently LOGGED IN user's message. SHOW IT ON RIGHT!!!
            if (messages.get(position).getType().equals("1")) {
                // Type "1" marks a media message, so the text view is hidden. Content containing
                // "mp4" anywhere, e.g. "media/clip.mp4", takes the video path, and any other
                // content is loaded as an image address.
                holder.rightMessageText.setVisibility(View.GONE);

                //This is the case of the VIDEO post from this user in a chat.
                if (messages.get(position).getContent().contains("mp4")) {
                    // A fresh controller is made on each media bind and stored in the holder's
                    // single mediaController field, which both sides share.
                    holder.mediaController = new MediaController(context);
                    holder.mediaController.setAnchorView(holder.rightMessageVideoView);
                    holder.rightMessageVideoView.setMediaController(holder.mediaController);
                    holder.rightImageMessage.setVisibility(View.GONE);
                    // Shows the play layout on a black background in place of a preview.
                    holder.rightVideoButtonLayout.setVisibility(View.VISIBLE);
                    holder.rightVideoButtonLayout.setBackgroundColor(context.getResources().getColor(
                            R.color.black));

                    // Nothing is loaded here. Tapping the layout makes
                    // RightMessageVideoClickListener set the path and attach the listeners that
                    // start playback.
                    holder.rightVideoButtonLayout.setOnClickListener(new RightMessageVideoClickListener(this, holder, position));
                } else { //This is the case of posting of an IMAGE. Display it accordingly.
                    holder.rightVideoButtonLayout.setVisibility(View.GONE);
                    holder.rightImageMessage.setVisibility(View.VISIBLE);
                    holder.rightMessageVideoView.setVisibility(View.GONE);
                    // Opens PhotoViewActivity with the content string as the imgUrl extra. The
                    // message is looked up by position in the static list when tapped.
                    holder.rightImageMessage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PhotoViewActivity.class);
                            intent.putExtra("imgUrl", messages.get(position).getContent());
                            context.startActivity(intent);
                        }
                    });

                    final ChatViewHolder capturedHolder = holder;

                    // The callbacks drive this row's progress overlay: shown when loading starts,
                    // hidden on failure, completion or cancellation. The overlay therefore comes
                    // down however the load ends.
                    imageLoader.displayImage(messages.get(position).getContent(), holder.rightImageMessage, displayOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            capturedHolder.rightProgress.setVisibility(View.VISIBLE);
                            // Clearing the drawable keeps a recycled row from showing the previous
                            // message's image while the new one loads.
                            capturedHolder.rightImageMessage.setImageDrawable(null);
                        }
                        @Override
                        public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
                            capturedHolder.rightProgress.setVisibility(View.GONE);
                        }
                        @Override
                        public void onLoadingComplete(String imageUri, View view,Bitmap bitmap){
                            capturedHolder.rightProgress.setVisibility(View.GONE);
                        }
                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            capturedHolder.rightProgress.setVisibility(View.GONE);
                        }
                    });


                }
            } else {
                //Thinks are different here, the message is a text like NORMAl! SHOW IT ONLY NORMALLY :)
                holder.leftProgress.setVisibility(View.GONE);
                // Text path: every right-side media view is hidden so a recycled media row does
                // not keep showing its video or image.
                holder.rightVideoButtonLayout.setVisibility(View.GONE);
                holder.rightMessageVideoView.setVisibility(View.GONE);
                holder.rightImageMessage.setVisibility(View.GONE);
                holder.rightMessageText.setVisibility(View.VISIBLE);
                // Each "<br>" becomes a newline before the content goes through
                // EscapedText.unescapeOrRaw, e.g. "hi<br>there" is shown on two lines.
                holder.rightMessageText.setText(EscapedText.unescapeOrRaw(messages.get(position).getContent().replaceAll("<br>", "\n")));
            }

            // Read icon: a null getReadOn() hides it, an empty string shows it with the first
            // color filter, and any non-empty value shows it with the second.
            if (messages.get(position).getReadOn() == null) {

                holder.rightUnreadIcon.setVisibility(View.GONE);

            } else {
                holder.rightUnreadIcon.setVisibility(View.VISIBLE);

                if (messages.get(position).getReadOn().length() == 0) {
                    holder.rightUnreadIcon.setColorFilter(0xFFC3C3C3);
                } else {
                    holder.rightUnreadIcon.setColorFilter(0xFF0280CA);
                }
            }
        } else { //ONLY LEFT SIDE CHAT HERE!

            holder.leftLayout.setVisibility(View.VISIBLE);
            // If getIsArchived() is set, the sender's profile video replaces the photo. Both the
            // video URL and the photo URL come from getSubject.
            holder.rightLayout.setVisibility(View.GONE);

            //################LEFT USER PROFILE VIDEO##############
            if(messages.get(position).getIsArchived()){
                // show video view and hide profile image
                holder.leftVideoBody.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the photo's space reserved while the sender's video body is
                // shown.
                holder.leftProfileImage.setVisibility(View.INVISIBLE);
                holder.leftProfileVideoButton.setVisibility(View.VISIBLE);
                holder.leftProfileVideoProgress.setVisibility(View.GONE);
                // The toggle reads getSubject() for this position when tapped, not when bound.
                holder.leftProfileVideoButton.setOnClickListener(new LeftProfileVideoToggleListener(this, holder, position));
            }
            else {
                // show profile image
                holder.leftVideoBody.setVisibility(View.GONE);
                holder.leftProfileImage.setVisibility(View.VISIBLE);

                // Tapping the sender's photo opens OtherProfile with getMessageFrom() as the
                // user_id extra, looked up by position when tapped.
                holder.leftProfileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, OtherProfile.class);
                        intent.putExtra("user_id", messages.get(position).getMessageFrom());
                        context.startActivity(intent);
                    }
                });
                if(!TextUtils.isEmpty(messages.get(position).getSubject())){
                    ImageLoader.getInstance().displayImage(messages.get(position).getSubject(), holder.leftProfileImage, displayOptions);
                }
                else {
                    // Cancelling first stops a load still pending for this recycled view from
                    // replacing the default photo when it finishes.
                    ImageLoader.getInstance().cancelDisplayTask(holder.leftProfileImage);
                    holder.leftProfileImage.setImageResource(R.drawable.profile_default_photo);
                }
            }

            // Hidden up front, like the right side, until an image load starts.
            holder.leftProgress.setVisibility(View.GONE);

            if (messages.get(position).getType().equals("1")) {
                // media message: video or image
                holder.leftMessageText.setVisibility(View.GONE);

                // Same rule as the right side: "mp4" anywhere in a type-"1" message's content
                // selects video. A new controller replaces the one shared in the holder.
                if (messages.get(position).getContent().contains("mp4")) {
                    holder.mediaController = new MediaController(context);
                    holder.mediaController.setAnchorView(holder.leftMessageVideoView);
                    holder.leftMessageVideoView.setMediaController(holder.mediaController);
                    holder.leftImageMessage.setVisibility(View.GONE);
                    holder.leftVideoButtonLayout.setVisibility(View.VISIBLE);
                    holder.leftVideoButtonLayout.setBackgroundColor(context.getResources().getColor(
                            R.color.black));

                    // LeftMessageVideoClickListener loads the path and starts playback only when
                    // the black play layout is tapped.
                    holder.leftVideoButtonLayout.setOnClickListener(new LeftMessageVideoClickListener(this, holder, position));
                } else { // Message is posted as an Image. Handle accordingly!
                    holder.leftVideoButtonLayout.setVisibility(View.GONE);
                    holder.leftImageMessage.setVisibility(View.VISIBLE);
                    holder.leftMessageVideoView.setVisibility(View.GONE);

                    // Opens PhotoViewActivity with this message's content as imgUrl, read from the
                    // static list when tapped.
                    holder.leftImageMessage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PhotoViewActivity.class);
                            intent.putExtra("imgUrl", messages.get(position).getContent());
                            context.startActivity(intent);
                        }
                    });

                    final ChatViewHolder capturedHolder = holder;

                    // Shows the left progress overlay while loading and hides it when the load
                    // fails, completes or is cancelled.
                    imageLoader.displayImage(messages.get(position).getContent(),
                            holder.leftImageMessage, displayOptions, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    capturedHolder.leftProgress.setVisibility(View.VISIBLE);
                                    // Clears the recycled view so the previous row's image does
                                    // not linger during the load.
                                    capturedHolder.leftImageMessage.setImageDrawable(null);
                                }
                                @Override
                                public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
                                    capturedHolder.leftProgress.setVisibility(View.GONE);
                                }
                                @Override
                                public void onLoadingComplete(String imageUri, View view,Bitmap bitmap){
                                    capturedHolder.leftProgress.setVisibility(View.GONE);
                                }
                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    capturedHolder.leftProgress.setVisibility(View.GONE);
                                }
                            });
                }
            } else {
                //Not a video, not an image. Just a normal textual message. Post it normally!
                holder.leftProgress.setVisibility(View.GONE);
                // Text path: all left-side media views are hidden before the text is shown.
                holder.leftVideoButtonLayout.setVisibility(View.GONE);
                holder.leftImageMessage.setVisibility(View.GONE);
                holder.leftMessageVideoView.setVisibility(View.GONE);
                holder.leftMessageText.setVisibility(View.VISIBLE);

                // Same conversion as the right side: "<br>" becomes a newline, then the result
                // goes through EscapedText.unescapeOrRaw.
                holder.leftMessageText.setText(EscapedText.unescapeOrRaw(messages.get(position).getContent().replaceAll("<br>", "\n")));
            }

            // Null hides the icon. An empty string selects the first color filter and a non-empty
            // value the second, as on the right side.
            if (messages.get(position).getReadOn() == null) {
                holder.leftUnreadIcon.setVisibility(View.GONE);
            } else {
                holder.leftUnreadIcon.setVisibility(View.VISIBLE);

                if (messages.get(position).getReadOn().length() == 0) {
                    holder.leftUnreadIcon.setColorFilter(0xFFC3C3C3);
                } else {
                    holder.leftUnreadIcon.setColorFilter(0xFF0280CA);
                }
            }
        }
        return view;
    }



    /**
     * Caches one row's child views, one field per side for each part, so getView and the listener
     * classes can switch between them without lookups. The listener classes read these
     * package-private fields directly, so renaming one means changing them too.
     */
    class ChatViewHolder {

        CircularImageView leftProfileImage, rightProfileImage;
        EmojiTextView leftMessageText, rightMessageText;
        ImageView rightUnreadIcon, leftUnreadIcon;
        ImageView rightImageMessage, leftImageMessage;
        RelativeLayout leftVideoButtonLayout, rightVideoButtonLayout;
        RelativeLayout leftProgress, rightProgress;
        VideoView leftMessageVideoView, rightMessageVideoView;
        /**
         * Only one controller per row, shared by both sides and replaced on each media bind.
         */
        MediaController mediaController;
        RelativeLayout leftLayout, rightLayout;

        //PROFILE VIDEOS
        RelativeLayout leftVideoBody, rightVideoBody;
        VideoView leftProfileVideoView,rightProfileVideoView;
        ImageButton leftProfileVideoButton,rightProfileVideoButton;
        RelativeLayout leftProfileVideoProgress,rightProfileVideoProgress;

        /**
         * Private, but still reachable from ChatAdapter as the enclosing class, which is the only
         * place holders are created.
         */
        private ChatViewHolder() {}
    }
}
