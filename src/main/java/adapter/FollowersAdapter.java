/*
 * Binds a list of UserSummary rows into follower_item views. Each row shows either a still picture
 * or a tap-to-play looping video, plus a name and a follow toggle. getView reuses views through
 * FollowersViewHolder kept in the view tag, and it attaches every listener again on each bind so
 * the listeners capture the current position. A tap on the toggle runs a new FollowersTask, which
 * sends set_follow or set_unfollow for that row's user. On an OK result the task flips the row's
 * flag and calls notifyDataSetChanged, so getView redraws the label. The context must be an
 * Activity, because the row tap and the task both cast it.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.torletor.firstfate.FragmentChangeActivity;
import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.ImageLoader;
import model.UserSummary;
import untils.ApiClient;
import untils.PrefKeys;
import untils.SnackbarHelper;

/**
 * Keeps the caller's list by reference rather than copying it, so flag flips made by the task are
 * seen by both the list's owner and the adapter.
 */
public class FollowersAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context context;
    ImageLoader imageLoader;
    ArrayList<UserSummary> items;

    public FollowersAdapter(Context context, ArrayList<UserSummary> items) {
        this.items = items;
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position. Callers and the listeners below read rows straight from
        // items by index instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final FollowersViewHolder holder;

        // A new view is inflated and its child views are looked up once. The holder stored in the
        // tag spares later binds those findViewById calls.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.follower_item, null);
            holder = new FollowersViewHolder();
            holder.userImage = (ImageView) convertView.findViewById(R.id.follower_userimg);
            holder.usernameText = (TextView) convertView.findViewById(R.id.follower_username);
            holder.followLayout = (RelativeLayout) convertView.findViewById(R.id.lay_follow_following);
            holder.followText = (TextView) convertView.findViewById(R.id.text_follow_following);
            holder.imageBodyLayout = (RelativeLayout) convertView.findViewById(R.id.lay_body_imageview);
            holder.videoBodyLayout = (RelativeLayout) convertView.findViewById(R.id.lay_body_videoview);
            holder.progressLayout = (RelativeLayout) convertView.findViewById(R.id.lay_progress_video);
            holder.profileVideo = (VideoView) convertView.findViewById(R.id.videoview_profile);
            holder.playButton = (ImageButton) convertView.findViewById(R.id.lay_user_video_btn);

            convertView.setTag(holder);
        } else {
            holder = (FollowersViewHolder) convertView.getTag();
        }

        // Every part's visibility is set on each bind, because a recycled view keeps the previous
        // row's state. A recycled view's video is stopped before the row is bound again.
        holder.profileVideo.stopPlayback();
        // Video rows play the URL held in getUserImage, and the picture is not loaded for them.
        if (items.get(position).getIsVideo()){
            holder.videoBodyLayout.setVisibility(View.VISIBLE);
            holder.imageBodyLayout.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.VISIBLE);
            holder.progressLayout.setVisibility(View.GONE);

            // The play button and the video body share one toggle. A tap while the video plays
            // stops it and brings the button back. Otherwise the tap sets the video URI and shows
            // the progress layer until preparation finishes. The button is hidden at the start of
            // every tap, so it stays hidden while the video loads and plays.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.playButton.setVisibility(View.GONE);
                    if(holder.profileVideo.isPlaying()) {
                        holder.profileVideo.stopPlayback();
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.progressLayout.setVisibility(View.GONE);
                    }else {
                        holder.profileVideo.setVideoURI(Uri.parse(items.get(position).getUserImage()));
                        holder.progressLayout.setVisibility(View.VISIBLE);

                        // onPrepared fires asynchronously after setVideoURI. It hides the progress
                        // layer and starts playback.
                        holder.profileVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                holder.progressLayout.setVisibility(View.GONE);
                                holder.profileVideo.requestFocus();
                                holder.profileVideo.start();
                            }
                        });

                        // Starting again on completion makes the video loop until a second tap
                        // stops it.
                        holder.profileVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                holder.profileVideo.start();
                                holder.progressLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });

            // Uses the same toggle as the play button, so a tap anywhere on the video body also
            // starts or stops the video.
            holder.videoBodyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.playButton.setVisibility(View.GONE);
                    if(holder.profileVideo.isPlaying()) {
                        holder.profileVideo.stopPlayback();
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.progressLayout.setVisibility(View.GONE);
                    }else {
                        holder.profileVideo.setVideoURI(Uri.parse(items.get(position).getUserImage()));
                        holder.progressLayout.setVisibility(View.VISIBLE);

                        holder.profileVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                holder.progressLayout.setVisibility(View.GONE);
                                holder.profileVideo.requestFocus();
                                holder.profileVideo.start();
                            }
                        });

                        holder.profileVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                holder.profileVideo.start();
                                holder.progressLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
        }else {
            holder.progressLayout.setVisibility(View.GONE);
            holder.videoBodyLayout.setVisibility(View.GONE);
            holder.imageBodyLayout.setVisibility(View.VISIBLE);

            // TextUtils.isEmpty is true for both null and an empty string, so either case falls
            // back to the bundled default photo.
            if (!TextUtils.isEmpty(items.get(position).getUserImage()))
                imageLoader.displayImage(items.get(position).getUserImage(), holder.userImage);
            else
                holder.userImage.setImageResource(R.drawable.profile_default_photo);
        }


        holder.usernameText.setText(items.get(position).getUserName());

        // A null flag leaves the toggle's background and label as they are on this bind. True
        // shows the following style, and false shows the followers style.
        if (items.get(position).getIsFollowing() != null) {
            if (items.get(position).getIsFollowing()) {
                holder.followLayout.setBackgroundResource(R.drawable.following_btn_back);
                holder.followText.setText(context.getResources().getString(R.string.following));
            } else {
                holder.followLayout.setBackgroundResource(R.drawable.follower_btn_back);
                holder.followText.setText(context.getResources().getString(R.string.followers));
            }
        }

        // Settings come from the private preferences file named by the app_name string. The stored
        // user id identifies the signed-in user.
        SharedPreferences settings = context.getSharedPreferences(context.getResources().getString(ss.com.bannerslider.R.string.app_name), Context.MODE_PRIVATE);

        // The toggle is shown on every row except the one whose id equals the stored user id.
        if (!items.get(position).getId().equals(settings.getString(PrefKeys.userIdPref, ""))) {
            holder.followLayout.setVisibility(View.VISIBLE);
        } else {
            holder.followLayout.setVisibility(View.GONE);
        }

        holder.followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap needs a new task because an AsyncTask instance can be executed only
                // once. The tapped position travels as the task's parameter.
                FollowersTask task = new FollowersTask();
                task.execute(position);
            }
        });

        // A tap on the whole row opens a profile. The row's id is compared with the stored user id
        // again at tap time.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences settings = context.getSharedPreferences(context.getResources().getString(ss.com.bannerslider.R.string.app_name), Context.MODE_PRIVATE);
                String userid = settings.getString(PrefKeys.userIdPref, "");
                // The signed-in user's own row returns to FragmentChangeActivity with from=detail,
                // clearing the activities above it, and then finishes this one. The cast requires
                // the context to be an Activity.
                if (userid.equals(items.get(position).getId())) {
                    Intent detailsIntent = new Intent(context, FragmentChangeActivity.class);
                    detailsIntent.putExtra("from", "detail");
                    detailsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(detailsIntent);
                    ((Activity) context).finish();
                } else {
                    // Any other user opens OtherProfile, which receives the row's id as user_id.
                    Intent profileIntent = new Intent(context, OtherProfile.class);
                    profileIntent.putExtra("user_id", items.get(position).getId());
                    context.startActivity(profileIntent);
                }
            }
        });

        return convertView;
    }

    /**
     * Sends one follow or unfollow request off the UI thread and then applies the result back to
     * items on the UI thread. doInBackground reads the row's current flag to choose the method, so
     * the request always asks for the opposite of what the row shows.
     */
    class FollowersTask extends AsyncTask<Integer, Void, String> {
        /**
         * Row of this task's request, set in the background and read when its result arrives.
         */
        int pendingPosition;

        @Override
        protected String doInBackground(Integer... params) {
            JSONObject finalobj = new JSONObject();
            JSONObject jsonObject = new JSONObject();

            try {
                pendingPosition = params[0];
                SharedPreferences pref = context.getSharedPreferences(context.getResources().getString(ss.com.bannerslider.R.string.app_name), Context.MODE_PRIVATE);
                // For example, a row whose flag is true sends set_unfollow, and false sends
                // set_follow. A null flag throws on unboxing, lands in the catch below, and the
                // task then returns an empty object.
                finalobj.put("method", items.get(params[0]).getIsFollowing() ? "set_unfollow" : "set_follow");
                // memberKey is read from the same preferences file and sent together with the
                // target user's id.
                finalobj.put("memberKey", pref.getString(PrefKeys.memberKeyPref, ""));
                finalobj.put("user_id", items.get(params[0]).getId());

                String response = ApiClient.sendRequest(finalobj);
                // Any failure in this block, including a null response from sendRequest, leaves
                // jsonObject empty, so the method returns "{}".
                jsonObject = new JSONObject(response.trim());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // When a failed request returned "{}", getString("result") throws JSONException,
                // which is caught below. In that case nothing changes and no message is shown.
                JSONObject object = new JSONObject(result);
                // An OK result, in any letter case, flips the stored flag: true becomes "0" and
                // anything else becomes "1". notifyDataSetChanged then makes getView redraw the
                // toggle's look.
                if (object.getString("result").equalsIgnoreCase("OK")) {
                    if (items.get(pendingPosition).getIsFollowing())
                        items.get(pendingPosition).setIsFollowing("0");
                    else
                        items.get(pendingPosition).setIsFollowing("1");

                    ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                } else if (object.getString("result").equalsIgnoreCase("ERR")) {
                    // ERR and any other result both show the server's message field. A missing
                    // message field throws JSONException, which is caught.
                    SnackbarHelper.showMessage(context, object.getString("message"));
                } else {
                    SnackbarHelper.showMessage(context, object.getString("message"));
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
        }
    }

    /**
     * Caches one row's child views. getView stores it in the view's tag and reads it back when the
     * view is recycled.
     */
    public class FollowersViewHolder {

        ImageView userImage;
        TextView usernameText;
        TextView followText;
        RelativeLayout followLayout;
        RelativeLayout imageBodyLayout;
        RelativeLayout videoBodyLayout;
        RelativeLayout progressLayout;
        VideoView profileVideo;
        ImageButton playButton;
    }
}
