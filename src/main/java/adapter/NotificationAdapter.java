/*
 * Shows a list of notification rows and, when a row is tapped, marks that notification read on the
 * server and then opens a screen or dialog chosen by the row's type. getView binds each PostData
 * row, showing either an inline video player or an avatar image with an unread badge. Its click
 * handler stores the selection in adapter fields (selectedIndex, notifyType, launchOnLoad,
 * needsConfirm, selectedUnread), and the background tasks read those fields later in
 * onPostExecute. ReadNotifyTask ends every tap; FollowCheckTask and AcceptFollowTask can run
 * before it, set launchOnLoad, and then start it. All tasks share one modal ProgressDialog, and a
 * successful read of an unread row lowers the host fragment's unread count once.
 */
package adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.livedraw.drawingtest.ui.activity.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;
import com.readystatesoftware.viewbadger.BadgeView;
import com.torletor.firstfate.DetailActivity;
import com.torletor.firstfate.EventDetailActivity;
import com.torletor.firstfate.Lookie.LookieDetailActivity;
import com.torletor.firstfate.Lookie.LookieRequestListActivity;
import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.R;
import com.torletor.firstfate.luckywheel.LuckyWheelAccept;
import com.torletor.firstfate.luckywheel.WheelSpinViewActivity;
import com.torletor.firstfate.story.DetailStory;
import com.torletor.firstfate.profile.NotificationFragment;
import com.torletor.firstfate.talent.PortfolioDetailActivity;
import com.torletor.firstfate.talent.TalentDetailActivity;
import com.torletor.firstfate.talent.TalentItemDetailActivity;
import com.torletor.firstfate.talent.TalentUserProfile;
import com.vanniktech.emoji.EmojiTextView;

import app.dialog.AdminDialog;
import app.dialog.DialogClickListener;
import model.PostData;
import untils.ApiClient;
import untils.PrefKeys;
import untils.SnackbarHelper;

import java.util.ArrayList;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

import view.ProgressWheel;

/**
 * The selection fields below hold only the last tapped row, so a second tap before a task finishes
 * replaces the values that the earlier task reads in onPostExecute.
 */
public class NotificationAdapter extends BaseAdapter {
    /**
     * The constructor replaces this list with the caller's list reference, so the caller and the
     * adapter share the same PostData elements, and a tap writes the read flag straight back into
     * them.
     */
    ArrayList<PostData> items = new ArrayList<>();
    Context context;
    /**
     * One modal dialog shared by all three tasks: each shows it in onPreExecute and dismisses it
     * in onPostExecute.
     */
    ProgressDialog progressDialog;

    /**
     * Fragment whose unreadCount is lowered, and whose updateBadge is called, after a successful
     * read of a row that was unread when tapped.
     */
    NotificationFragment host;
    /**
     * Set true only by a tap on a caption "9" row and reset only by the general click branch, so
     * caption "3" taps leave it unchanged; ReadNotifyTask checks it after all the typed branches.
     */
    boolean needsConfirm = false;
    /**
     * Decides what ReadNotifyTask does after a successful read: true opens the screen mapped to
     * notifyType, false offers the follow-accept dialog. Only FollowCheckTask sets it false.
     */
    boolean launchOnLoad = false;
    /**
     * Position of the last tapped row, which every task's onPostExecute uses to look up the item,
     * so it must still index the same entry in items when the result arrives.
     */
    int selectedIndex;
    String selectedContent;
    /**
     * Parsed caption of the last tapped row, which picks the branch taken in
     * ReadNotifyTask.onPostExecute; caption "9" sets it to 9 directly.
     */
    int notifyType = 0;
    /**
     * Whether the tapped row showed as unread at tap time; it is cleared after the first
     * successful read, so a repeated read of the same row cannot lower the count twice.
     */
    boolean selectedUnread = false;
    ImageLoader imageLoader;
    LayoutInflater inflater;
    /**
     * Views of the most recent type-30 popup; because they are adapter fields, the listeners
     * inside a popup act on whichever popup was opened last.
     */
    ImageView dialogImage;
    VideoView dialogVideo;
    ImageButton dialogPlayButton;
    ProgressWheel dialogProgress;
    EmojiTextView dialogDescription;

    /**
     * Keeps the caller's list and host, takes the ImageLoader singleton and an inflater, and
     * builds the ProgressDialog once so that every task reuses the same instance.
     */
    public NotificationAdapter(Context context, ArrayList<PostData> items, NotificationFragment host) {

        this.context = context;
        this.items = items;
        this.host = host;
        imageLoader = ImageLoader.getInstance();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setMessage("Please wait..");
        // Neither an outside touch nor the back key closes it, so it stays up until a task's
        // onPostExecute dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id matches the same notification only while the
        // list order stays unchanged.
        return position;
    }

    /**
     * Binds the row at items.get(position). A video row (getThumbnail() "1") shows the inline
     * player, and any other row shows the avatar. Listeners are set again on every call, so a
     * recycled view never keeps handlers for an earlier position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A row view is inflated only when none is recycled, and its child views are cached in a
        // ViewHolder stored as the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.noty_list_row, null);

            holder = new ViewHolder();
            holder.nameView = convertView
                    .findViewById(R.id.chat_username);
            holder.contentView = convertView
                    .findViewById(R.id.content);
            holder.videoLayout = convertView
                    .findViewById(R.id.lay_body_videoview);
            holder.imageLayout =  convertView.findViewById(R.id.lay_body_imageview);
            holder.videoProgress = convertView.findViewById(R.id.progress_video);
            holder.videoView = convertView.findViewById(R.id.videoview_profile);
            holder.playButton =convertView.findViewById(R.id.lay_user_video_btn);
            holder.thumbnail = convertView.findViewById(R.id.image_video_back);
            holder.avatar =  convertView
                    .findViewById(R.id.userimg);
            holder.badgeLayout = convertView.findViewById(R.id.lay_badge);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row may still be playing or preparing the previous row's video.
        holder.videoView.stopPlayback();
        // Only the exact string "1" selects the video layout; any other value, including a
        // different number, gets the image layout.
        if (items.get(position).getThumbnail().equals("1")) {

            holder.videoLayout.setVisibility(View.VISIBLE);
            holder.imageLayout.setVisibility(View.INVISIBLE);
            holder.playButton.setVisibility(View.VISIBLE);
            holder.videoProgress.setVisibility(View.GONE);
            final ViewHolder videoHolder = holder;
            // Tapping the play button toggles playback. If the video is playing it stops and the
            // button shows again; otherwise getCountry() of this position is loaded as the URI and
            // progress shows until the player is prepared.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoHolder.playButton.setVisibility(View.GONE);
                    if (videoHolder.videoView.isPlaying()) {

                        videoHolder.videoView.stopPlayback();
                        videoHolder.playButton.setVisibility(View.VISIBLE);
                        videoHolder.videoProgress.setVisibility(View.GONE);
                    } else {
                        videoHolder.videoView
                                .setVideoURI(Uri.parse(items.get(position).getCountry()));
                        videoHolder.videoProgress.setVisibility(View.VISIBLE);
                        // Playback starts only once preparation finishes, and the progress wheel
                        // covers the loading time until then.
                        videoHolder.videoView
                                .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                    // Close the progress bar and play the video
                                    public void onPrepared(MediaPlayer mp) {

                                        videoHolder.videoProgress.setVisibility(View.GONE);
                                        videoHolder.videoView.requestFocus();
                                        videoHolder.videoView.start();

                                    }
                                });
                        videoHolder.videoView
                                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                    // Calling start again after completion replays the clip from
                                    // the beginning, so it loops until a tap stops it.
                                    public void onCompletion(MediaPlayer mp) {

                                        videoHolder.videoView.start();
                                        videoHolder.videoProgress.setVisibility(View.GONE);

                                    }
                                });
                    }
                }
            });
            // Tapping the thumbnail behaves exactly like tapping the play button above.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoHolder.playButton.setVisibility(View.GONE);
                    if (videoHolder.videoView.isPlaying()) {

                        videoHolder.videoView.stopPlayback();
                        videoHolder.playButton.setVisibility(View.VISIBLE);
                        videoHolder.videoProgress.setVisibility(View.GONE);
                    } else {
                        videoHolder.videoView
                                .setVideoURI(Uri.parse(items.get(position).getCountry()));
                        videoHolder.videoProgress.setVisibility(View.VISIBLE);
                        videoHolder.videoView
                                .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                    // Close the progress bar and play the video
                                    public void onPrepared(MediaPlayer mp) {

                                        videoHolder.videoProgress.setVisibility(View.GONE);
                                        videoHolder.videoView.requestFocus();
                                        videoHolder.videoView.start();

                                    }
                                });
                        videoHolder.videoView
                                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                    public void onCompletion(MediaPlayer mp) {

                                        videoHolder.videoView.start();
                                        videoHolder.videoProgress.setVisibility(View.GONE);

                                    }
                                });
                    }
                }
            });

        } else{
            // Non-video rows hide the video layout with INVISIBLE rather than GONE, so the layout
            // still keeps its space in the row.
            holder.videoProgress.setVisibility(View.GONE);
            holder.videoLayout.setVisibility(View.INVISIBLE);
            holder.imageLayout.setVisibility(View.VISIBLE);

            // An empty or null getCategory() falls back to the default photo, and any other value
            // is loaded by ImageLoader; only image rows set the avatar here.
            if (TextUtils.isEmpty(items.get(position).getCategory())) {
                holder.avatar.setImageResource(R.drawable.profile_default_photo);
            } else {
                imageLoader.displayImage(items.get(position).getCategory(), holder.avatar);
            }
        }
        // getUrl() is Java-unescaped before display, so an escaped newline written as backslash-n
        // in the stored text shows as a real line break.
        holder.contentView.setText(StringEscapeUtils.unescapeJava(items.get(position).getUrl
                ()));
        // The row title is getAvatar(); the follow-accept dialog puts the same value into its
        // message.
        holder.nameView.setText(items.get(position).getAvatar());
        // A BadgeView is attached once per row view and reused on recycled rows. The click listener
        // below uses it, so a click hides the badge shown for this position.
        if (holder.badge == null) {
            holder.badge = new BadgeView(this.context, holder.badgeLayout);
            holder.badge.setBackgroundResource(R.drawable.unreade);
            holder.badge.setBadgePosition(BadgeView.POSITION_CENTER);
        }
        // getCreator() equal to "1" marks an unread row. The badge must be shown or hidden on
        // every bind because the BadgeView is reused across positions.
        if (items.get(position).getCreator().equals("1")) {
            holder.badge.show();
        } else {
            holder.badge.hide();
        }
        // A tap marks the row read locally at once, by setting creator to "0" and hiding the
        // badge, before any server call. The route then depends on getCaption(): "9" goes to the
        // confirm-dialog path, "3" may first check the following state, and anything else opens
        // the mapped screen after the read.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedIndex = position;
                selectedContent = items.get(selectedIndex).getUrl();
                // Taken before the reset below, so ReadNotifyTask still knows whether to lower the
                // host's unread count.
                selectedUnread = items.get(position).getCreator().equals("1");
                // Because this local reset happens first, a rebind of this row shows no badge even
                // if the server read later fails.
                items.get(position).setCreator("0");
                holder.badge.hide();
                // Caption "9" sets needsConfirm and launchOnLoad both true. Type 9 matches none of
                // ReadNotifyTask's typed branches, so it reaches the AdminDialog showing the row's
                // getDate() text.
                if (items.get(position).getCaption().equals("9")) {
                    needsConfirm = true;
                    notifyType = 9;
                    launchOnLoad = true;
                    new ReadNotifyTask().execute(items.get(position).getName());

                } else if (items.get(position).getCaption().equals("3")) {
                    // Caption "3" gives notifyType 3, which ReadNotifyTask routes to OtherProfile
                    // with the row's getId().
                    notifyType = Integer.valueOf(items.get(position).getCaption());
                    SharedPreferences sharedPreferences = context.getSharedPreferences(context
                            .getResources()
                            .getString(
                                    ss.com.bannerslider.R.string.app_name),
                            Context.MODE_PRIVATE);
                    // With the stored value 1, FollowCheckTask first asks the server about
                    // following getId(). Any other value, including a missing key read as 0, opens
                    // the profile directly after the read.
                    if (sharedPreferences.getInt(PrefKeys.followCheckEnabledKey, 0) == 1) {
                        new FollowCheckTask().execute(items.get(position).getId()); //follow check
                    } else {
                        //launch profile page
                        launchOnLoad = true;
                        new ReadNotifyTask().execute(items.get(position).getName());
                    }
                } else {
                    needsConfirm = false;
                    launchOnLoad = true;
                    // Any other caption must parse as an integer. notifyType then picks the
                    // destination, and values not matched by the chain open DetailActivity.
                    notifyType = Integer.valueOf(items.get(position).getCaption());
                    new ReadNotifyTask().execute(items.get(position).getName());
                }


            }

        });

        return convertView;
    }


    /**
     * Cached child views of one row, plus the BadgeView, which is created on the row's first bind
     * and reused afterwards.
     */
    public class ViewHolder {

        TextView nameView;
        TextView contentView;
        RelativeLayout videoLayout;
        RelativeLayout imageLayout;
        VideoView videoView;
        ProgressWheel videoProgress;
        ImageButton playButton;
        ImageView thumbnail;
        CircularImageView avatar;
        BadgeView badge;
        RelativeLayout badgeLayout;
    }

    /**
     * Sends set_follow for the user id in params[0] after the user confirms the follow-accept
     * dialog. On success it starts ReadNotifyTask again with launchOnLoad true, so the profile
     * opens.
     */
    class AcceptFollowTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            JSONObject request = new JSONObject();
            // Starts as an empty object. If the request or the parsing fails, the task returns
            // "{}", getString("result") in onPostExecute throws a JSONException that is only
            // printed, and the user sees no message.
            JSONObject response = new JSONObject();
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences(context
                        .getResources()
                        .getString(
                                R.string.app_name),
                        Context.MODE_PRIVATE);
                request.put("method", "set_follow");
                // memberKey is read from the preferences file named by app_name, and is an empty
                // string when absent.
                request.put("memberKey", sharedPreferences.getString(PrefKeys.memberKeyPref, ""));
                request.put("user_id", params[0]);
                String serverResponse = ApiClient.sendRequest(request).trim();

                response = new JSONObject(serverResponse);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // The response travels as a string and onPostExecute parses it again on the main
            // thread.
            return response.toString();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed before parsing, so it closes even when the response cannot
            // be read.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            JSONObject obj = null;
            try {
                obj = new JSONObject(s);
                // The result field is compared case-insensitively, and "ERR" or any other value
                // shows the server's message field.
                if (obj.getString("result").equalsIgnoreCase("OK")) {
                    SnackbarHelper.showMessage(context, "You Accepted Successfully!");
                    launchOnLoad = true;
                    // This marks the same notification read a second time, now with launchOnLoad
                    // true, so the profile opens. host.unreadCount is not decremented again,
                    // since the first read already counted it.
                    new ReadNotifyTask().execute(items.get(selectedIndex).getName());

                } else if (obj.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(context, obj.getString("message"));
                } else {
                    SnackbarHelper.showMessage(context, obj.getString("message"));

                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Asks whether the current member follows target_user_id, which is the row's getId(). It sets
     * launchOnLoad from memberInfo.is_following and then starts ReadNotifyTask for the selected
     * row.
     */
    class FollowCheckTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            JSONObject request = new JSONObject();
            JSONObject response = new JSONObject();
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences(context
                        .getResources()
                        .getString(
                                R.string.app_name),
                        Context.MODE_PRIVATE);
                request.put("method", "get_following_follow");
                request.put("memberKey", sharedPreferences.getString(PrefKeys.memberKeyPref, ""));
                request.put("target_user_id", params[0]);
                String serverResponse = ApiClient.sendRequest(request).trim();

                response = new JSONObject(serverResponse);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            return response.toString();
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            JSONObject obj = null;
            try {
                obj = new JSONObject(s);
                if (obj.getString("result").equalsIgnoreCase("OK")) {
                    // memberInfo is read as a string and parsed again, which works whether the
                    // server sends it as a nested object or as JSON text.
                    JSONObject memObj = new JSONObject(obj.getString("memberInfo"));
                    // is_following 1 opens the profile after the read. 0 or any other value leads
                    // to the follow-accept dialog instead.
                    if (memObj.getInt("is_following") == 1) {
                        //view profile directly
                        launchOnLoad = true;
                    } else {
                        launchOnLoad = false;
                    }
                    // The id is taken from selectedIndex at this moment, so a tap on another row
                    // in between would mark that row read instead.
                    new ReadNotifyTask().execute(items.get(selectedIndex).getName());
                } else if (obj.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(context, obj.getString("message"));
                } else {
                    SnackbarHelper.showMessage(context, obj.getString("message"));

                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }
    }

    /**
     * Marks notify_id params[0] read. Its onPostExecute is where every tap ends: it updates the
     * unread count, then opens a screen, shows a dialog, or offers to accept the follow, all
     * driven by the adapter's selection fields.
     */
    class ReadNotifyTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            JSONObject request = new JSONObject();
            JSONObject response = new JSONObject();
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences(context
                        .getResources()
                        .getString(
                                R.string.app_name),
                        Context.MODE_PRIVATE);
                request.put("method", "set_read_notification_msg");
                request.put("memberKey", sharedPreferences.getString(PrefKeys.memberKeyPref, ""));
                request.put("notify_id", params[0]);
                String serverResponse = ApiClient.sendRequest(request).trim();

                response = new JSONObject(serverResponse);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            return response.toString();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            JSONObject obj = null;
            try {
                obj = new JSONObject(s);
                if (obj.getString("result").equalsIgnoreCase("OK")) {
                    // Example: unreadCount 4 and an unread row tapped gives 3 and a badge refresh.
                    // With unreadCount 0 nothing changes, so the count never goes negative.
                    if (selectedUnread && host.unreadCount > 0) {
                        host.unreadCount = host.unreadCount - 1;
                        host.updateBadge();
                    }
                    // Cleared on every successful read, even when the count was not lowered.
                    selectedUnread = false;
                    // The branches below are tested in order and the first match wins, so
                    // needsConfirm is only consulted for types that none of the numbered branches
                    // cover.
                    if (launchOnLoad) {
                        Intent intent = null;

                        // These three types parse getStatus() as an int item id and pass an empty
                        // image, an empty name and zero coordinates.
                        if (notifyType == 10 || notifyType == 11 || notifyType == 12) {
                            intent = new Intent(context, EventDetailActivity.class);
                            intent.putExtra("item_id", Integer.parseInt(items.get(selectedIndex)
                                    .getStatus()));
                            intent.putExtra("image", "");
                            intent.putExtra("event_name", "");
                            intent.putExtra("latitude", 0);
                            intent.putExtra("longitude", 0);
                            context.startActivity(intent);
                        } else if (notifyType == 15 || notifyType == 16) {
                            intent = new Intent(context, LookieDetailActivity.class);
                            intent.putExtra("item_id", items.get(selectedIndex)
                                    .getStatus());

                            context.startActivity(intent);
                        } else if (notifyType == 17 || notifyType == 18) {
                            intent = new Intent(context, DetailStory.class);
                            intent.putExtra("post_id", items.get(selectedIndex)
                                    .getStatus());

                            context.startActivity(intent);
                        } else if (notifyType == 13 || notifyType == 14) {
                            // Types 13 and 14 open the request list with no extras.
                            intent = new Intent(context, LookieRequestListActivity.class);
                            context.startActivity(intent);
                        } else if (notifyType == 3) {//go to profile
                            intent = new Intent(context, OtherProfile.class);
                            intent.putExtra("user_id", items.get(selectedIndex).getId());
                            context.startActivity(intent);
                        } else if (notifyType == 25) {//lucky accept
                            intent = new Intent(context, LuckyWheelAccept.class);
                            intent.putExtra("item_id", items.get(selectedIndex).getStatus());
                            context.startActivity(intent);
                        } else if (notifyType == 26) {
                            intent = new Intent(context, WheelSpinViewActivity.class);
                            intent.putExtra("item_id", items.get(selectedIndex).getStatus());
                            context.startActivity(intent);
                        } else if (notifyType == 30) {
                            // Type 30 builds an undimmed popup from ar_notifi_popup that shows
                            // getDate() as text and getStatus() as media. A value ending in ".mp4"
                            // plays in the VideoView, and any other value is loaded as an image.
                            final Dialog dialog = new Dialog(context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            dialog.setContentView(R.layout.ar_notifi_popup);
                            dialog.setCancelable(true);
                            dialogDescription = dialog.findViewById(R.id.descriptionTextView);
                            dialogImage = (ImageView) dialog.findViewById(R.id.lookieImageView);
                            dialogVideo = (VideoView) dialog.findViewById(R.id.lookieVideoView);
                            dialogProgress = (ProgressWheel) dialog.findViewById(R.id.progressWheel);
                            dialogPlayButton = (ImageButton) dialog.findViewById(R.id.playImageButton);
                            // The check is case-sensitive, so a URL ending in ".MP4" goes to the
                            // image branch.
                            if (items.get(selectedIndex).getStatus().endsWith(".mp4")) {
                                dialogVideo.setVisibility(View.VISIBLE);
                                dialogImage.setVisibility(View.GONE);
                                dialogPlayButton.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_play_video));
                                // The VideoView was just inflated and has no URI, so this picks
                                // the idle state: play button visible and progress hidden.
                                if (dialogVideo.isPlaying()) {
                                    dialogPlayButton.setVisibility(View.GONE);
                                    dialogProgress.setVisibility(View.VISIBLE);
                                } else {
                                    dialogPlayButton.setVisibility(View.VISIBLE);
                                    dialogProgress.setVisibility(View.GONE);
                                }
                                // Same toggle as the row player, except that on completion or
                                // error the play button comes back instead of the clip looping.
                                dialogPlayButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogPlayButton.setVisibility(View.GONE);
                                        if (dialogVideo.isPlaying()) {
                                            dialogVideo.stopPlayback();
                                            dialogPlayButton.setVisibility(View.VISIBLE);
                                            dialogProgress.setVisibility(View.GONE);
                                        } else {
                                            dialogVideo
                                                    .setVideoURI(Uri.parse(items.get(selectedIndex).getStatus()));
                                            dialogProgress.setVisibility(View.VISIBLE);
                                            dialogVideo
                                                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                                        // Close the progress bar and play the video
                                                        public void onPrepared(MediaPlayer mp) {

                                                            dialogProgress.setVisibility(View.GONE);
                                                            dialogVideo.requestFocus();
                                                            dialogVideo.start();

                                                        }
                                                    });
                                            dialogVideo
                                                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                                        public void onCompletion(MediaPlayer mp) {

                                                            dialogPlayButton.setVisibility(View.VISIBLE);
                                                            dialogProgress.setVisibility(View.GONE);

                                                        }
                                                    });
                                            dialogVideo.setOnErrorListener(new MediaPlayer.OnErrorListener()
                                            {
                                                public boolean onError(MediaPlayer mp, int what, int extra )
                                                {
                                                    Log.d("video", "setOnErrorListener ");
                                                    dialogPlayButton.setVisibility(View.VISIBLE);
                                                    dialogProgress.setVisibility(View.GONE);
                                                    // Returning true marks the error as handled, so
                                                    // VideoView shows no error dialog of its own and no
                                                    // completion callback follows.
                                                    return true;
                                                }
                                            } );
                                        }
                                    }
                                });

                            } else {
                                dialogImage.setVisibility(View.VISIBLE);
                                imageLoader.displayImage(items.get(selectedIndex).getStatus
                                        (), dialogImage);
                                dialogVideo.setVisibility(View.GONE);
                                dialogPlayButton.setVisibility(View.GONE);
                                dialogProgress.setVisibility(View.GONE);

                            }
                            dialogDescription.setText(items.get(selectedIndex)
                                    .getDate());
                            dialog.show();
                        } else if (notifyType == 32) {
                            // Type 32 opens MainActivity with getStatus() parsed as an int,
                            // getId() as creator, is_new "no", and receiver from the stored
                            // preference, which is empty if absent.
                            intent = new Intent(context, MainActivity.class);
                            intent.putExtra("item_id", Integer.parseInt(items.get(selectedIndex)
                                    .getStatus()));
                            intent.putExtra("creator", items.get(selectedIndex).getId
                                    ());
                            SharedPreferences sharedPreferences = context.getSharedPreferences(context
                                    .getResources()
                                    .getString(
                                            ss.com.bannerslider.R.string.app_name),
                                    Context.MODE_PRIVATE);
                            intent.putExtra("is_new", "no");
                            intent.putExtra("receiver", sharedPreferences.getString(PrefKeys
                                    .receiverKey, ""));
                            context.startActivity(intent);
                        } else if (notifyType == 35) {
                            intent = new Intent(context, TalentDetailActivity.class);
                            intent.putExtra("talent_id", items.get(selectedIndex)
                                    .getStatus());
                            context.startActivity(intent);
                        } else if (notifyType == 36 || notifyType == 37 || notifyType == 39) {
                            // Types 36, 37 and 39 share the same item screen, passing getStatus()
                            // as a string.
                            intent = new Intent(context, TalentItemDetailActivity.class);
                            intent.putExtra("item_id", items.get(selectedIndex)
                                    .getStatus());
                            context.startActivity(intent);
                        } else if (notifyType == 38) {
                            intent = new Intent(context, PortfolioDetailActivity.class);
                            intent.putExtra("portfolio_id", items.get(selectedIndex)
                                    .getStatus());
                            context.startActivity(intent);
                        } else if (notifyType == 40) {
                            intent = new Intent(context, TalentUserProfile.class);
                            intent.putExtra("user_id", items.get(selectedIndex)
                                    .getStatus());
                            context.startActivity(intent);
                        } else if (needsConfirm) {//show dialog
                            AdminDialog dialog = new AdminDialog(context, items.get
                                    (selectedIndex).getDate());
                            dialog.setCancelable(false);
                            // Only the cancel view closes it, since setCancelable(false) blocks
                            // the back key.
                            dialog.setListener(new DialogClickListener() {
                                @Override
                                public void onViewClick(View v) {
                                    if (v.getId() == R.id.lay_cancel) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            dialog.show();
                        } else {//go to post detail
                            // Fallback for every other type: opens DetailActivity with getStatus()
                            // parsed as an int item id.
                            intent = new Intent(context, DetailActivity.class);
                            intent.putExtra("item_id", Integer.parseInt(items.get(selectedIndex)
                                    .getStatus()));
                            context.startActivity(intent);
                        }
                    } else {
                        // launchOnLoad is false only after FollowCheckTask found no follow, where
                        // notifyType is 3, so this shows the accept dialog; types 25 and above
                        // would show nothing here.
                        if (notifyType < 25) {
                            new AlertDialog.Builder(context)
                                    .setTitle("Do you want accept Following Request?")
                                    .setMessage("If you accept, you will be following " + items
                                            .get(selectedIndex).getAvatar() + " and thus no privacy for this user.")
                                    .setNeutralButton("cancel",
                                            new android.content.DialogInterface
                                                    .OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int
                                                        which) {
                                                }
                                            })
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        // Accepting sends set_follow for the row's getId(), and
                                        // cancel only closes the dialog.
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            new AcceptFollowTask().execute(items
                                                    .get(selectedIndex).getId());
                                        }
                                    }).show();
                        }

                    }


                } else if (obj.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(context, obj.getString("message"));
                } else {
                    SnackbarHelper.showMessage(context, obj.getString("message"));

                }

            } catch (JSONException e) {
                // A missing result or message key, or the empty "{}" returned after a failed
                // request, lands here and is only printed; the progress dialog was already
                // dismissed.
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
    }


}
