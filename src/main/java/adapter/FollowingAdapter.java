/*
 * Binds a list of FollowableUserSummary rows into the same follower_item layout the followers list
 * uses. Each row shows a picture or a tap-to-play looping video, a name and a follow toggle.
 * FollowingViewHolder, kept in each view's tag, saves lookups when views are recycled. Every bind
 * attaches fresh listeners so they capture the current position. A toggle tap runs a new
 * FollowingTask that sends set_follow or set_unfollow. On success the task flips that row's flag
 * in the shared list and calls notifyDataSetChanged so the toggle is redrawn. Row taps open a
 * profile, and both the row tap and the task cast the context to Activity.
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
import model.FollowableUserSummary;
import untils.ApiClient;
import untils.PrefKeys;
import untils.SnackbarHelper;

public class FollowingAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    ImageLoader imageLoader;
    /**
     * The empty list set here is replaced by the caller's list in the constructor, so the adapter
     * and its caller share one list object.
     */
    ArrayList<FollowableUserSummary> items = new ArrayList<>();

    public FollowingAdapter(Context context, ArrayList<FollowableUserSummary> items) {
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
        // Gives null for every position. The adapter's own code reads rows from items by index
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final FollowingViewHolder holder;

        // Only a new view is inflated and searched for its children. A recycled view gets its
        // holder back from the tag.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.follower_item, null);
            holder = new FollowingViewHolder();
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
            holder = (FollowingViewHolder) convertView.getTag();
        }

        // Both branches set the visibility of the image and video bodies and the progress layer,
        // because a recycled view may still show the previous row's layout. A recycled view's video
        // is stopped before the row is bound again.
        holder.profileVideo.stopPlayback();
        // For video rows, the string from getUserImage is parsed as the video URI when playback
        // starts, and no picture is loaded.
        if (items.get(position).getIsVideo()){
            holder.videoBodyLayout.setVisibility(View.VISIBLE);
            holder.imageBodyLayout.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.VISIBLE);
            holder.progressLayout.setVisibility(View.GONE);

            // Each tap first hides the play button. If the video is playing, the tap stops it and
            // shows the button again. If not, the tap loads the URI and shows the progress layer
            // while the player prepares.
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

                        // Preparation finishes asynchronously. This callback then removes the
                        // progress layer, gives the video focus and starts it.
                        holder.profileVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                holder.progressLayout.setVisibility(View.GONE);
                                holder.profileVideo.requestFocus();
                                holder.profileVideo.start();
                            }
                        });

                        // Restarting on completion keeps the video looping until the user taps
                        // again.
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

            // Repeats the play button's toggle, so a tap on the video area behaves exactly like a
            // tap on the button.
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

            // A null or empty image string shows the default profile drawable instead of calling
            // the image loader.
            if (!TextUtils.isEmpty(items.get(position).getUserImage()))
                imageLoader.displayImage(items.get(position).getUserImage(), holder.userImage);
            else
                holder.userImage.setImageResource(R.drawable.profile_default_photo);
        }


        holder.usernameText.setText(items.get(position).getUserName());

        // A null flag skips this block, so the toggle's background and text are not set on this
        // bind. False shows the text_follow label here.
        if (items.get(position).getIsFollowing() != null) {
            if (items.get(position).getIsFollowing()) {
                holder.followLayout.setBackgroundResource(R.drawable.following_btn_back);
                holder.followText.setText(context.getResources().getString(R.string.following));
            } else {
                holder.followLayout.setBackgroundResource(R.drawable.follower_btn_back);
                holder.followText.setText(context.getResources().getString(R.string.text_follow));
            }
        }

        // Reads the private preferences file named by the app_name string to find the signed-in
        // user's id.
        SharedPreferences settings = context.getSharedPreferences(context.getResources().getString(ss.com.bannerslider.R.string.app_name), Context.MODE_PRIVATE);

        // Only the row whose id matches the stored user id has its follow toggle hidden.
        if (!items.get(position).getId().equals(settings.getString(PrefKeys.userIdPref, ""))) {
            holder.followLayout.setVisibility(View.VISIBLE);
        } else {
            holder.followLayout.setVisibility(View.GONE);
        }

        holder.followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An AsyncTask can run only once, so each tap builds its own task and passes it
                // the row position.
                FollowingTask task = new FollowingTask();
                task.execute(position);
            }
        });

        // A row tap checks the stored user id again at the moment of the tap, then chooses where
        // to go.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences settings = context.getSharedPreferences(context.getResources().getString(ss.com.bannerslider.R.string.app_name), Context.MODE_PRIVATE);
                String userid = settings.getString(PrefKeys.userIdPref, "");
                // Matching the signed-in user leads back to FragmentChangeActivity with
                // from=detail and FLAG_ACTIVITY_CLEAR_TOP. The current activity is then finished,
                // which is why the context must be an Activity.
                if (userid.equals(items.get(position).getId())) {
                    Intent detailsIntent = new Intent(context, FragmentChangeActivity.class);
                    detailsIntent.putExtra("from", "detail");
                    detailsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(detailsIntent);
                    ((Activity) context).finish();
                } else {
                    // Other users open OtherProfile, with the row's id passed as user_id.
                    Intent profileIntent = new Intent(context, OtherProfile.class);
                    profileIntent.putExtra("user_id", items.get(position).getId());
                    context.startActivity(profileIntent);
                }
            }
        });

        return convertView;
    }

    /**
     * Runs one follow or unfollow call for a single row. doInBackground builds the request and
     * sends it off the UI thread. onPostExecute parses the reply and, when the reply is OK,
     * updates the list and refreshes the rows.
     */
    class FollowingTask extends AsyncTask<Integer, Void, String> {
        /**
         * Row index of this task's request. It is written in the background and read when the
         * result arrives, to flip that row's flag.
         */
        int pendingPosition;

        @Override
        protected String doInBackground(Integer... params) {
            JSONObject finalobj = new JSONObject();
            JSONObject jsonObject = new JSONObject();

            try {
                pendingPosition = params[0];
                SharedPreferences pref = context.getSharedPreferences(context.getResources().getString(ss.com.bannerslider.R.string.app_name), Context.MODE_PRIVATE);
                // For example, a flag of true sends set_unfollow and false sends set_follow. If
                // the flag is null, unboxing it throws, the Exception catch takes over, and "{}"
                // is returned.
                finalobj.put("method", items.get(params[0]).getIsFollowing() ? "set_unfollow" : "set_follow");
                // The member key stored in preferences is sent along with the id of the user being
                // followed or unfollowed.
                finalobj.put("memberKey", pref.getString(PrefKeys.memberKeyPref, ""));
                finalobj.put("user_id", items.get(params[0]).getId());

                String response = ApiClient.sendRequest(finalobj);
                // The response is trimmed before parsing. If the parse fails, or sendRequest
                // returns null, jsonObject stays empty.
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
                // An empty "{}" reply has no result field, so getString throws JSONException. That
                // exception is caught, leaving the list and the screen unchanged.
                JSONObject object = new JSONObject(result);
                // When the result is OK in any letter case, the row's flag is inverted by writing
                // "0" or "1". The list is then refreshed so the toggle shows its new label.
                if (object.getString("result").equalsIgnoreCase("OK")) {
                    if (items.get(pendingPosition).getIsFollowing())
                        items.get(pendingPosition).setIsFollowing("0");
                    else
                        items.get(pendingPosition).setIsFollowing("1");

                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });

                } else if (object.getString("result").equalsIgnoreCase("ERR")) {
                    // ERR and every other result both surface the reply's message in a snackbar.
                    // If message is absent, the JSONException is caught.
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
     * Holds the child views of one row, so getView can rebind a recycled view without looking them
     * up again.
     */
    public class FollowingViewHolder {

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
