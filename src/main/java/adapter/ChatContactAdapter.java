package adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import com.pkmmte.view.CircularImageView;
import com.torletor.firstfate.ChatPerform;
import com.vanniktech.emoji.EmojiTextView;

import java.util.ArrayList;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.torletor.firstfate.R;

import view.ProgressWheel;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.viewbadger.BadgeView;
import model.ChatThread;
import untils.ApiClient;
import untils.PrefKeys;
import untils.SnackbarHelper;

/**
 * Lists chat threads. Each row shows a video or an image for the user, the last message or a
 * request line, the time and an unread count. A tap goes through ChatContactClickListener, which
 * may start the accept or reject task below.
 */
public class ChatContactAdapter extends BaseAdapter {

    Context context;
    ImageLoader imageLoader;
    LayoutInflater inflater;
    ArrayList<ChatThread> items = new ArrayList<>();
    ProgressDialog progressDialog;
    /**
     * This is the thread index the accept and reject tasks act on. The dialog listeners set it
     * just before a task starts, and onPostExecute reads it again, so it must not change while a
     * task runs.
     */
    int position;

    /**
     * One progress dialog is shared by both tasks. Touch and back cannot dismiss it, so it stays
     * up until a task's onPostExecute closes it.
     */
    public ChatContactAdapter(Context ct, ArrayList<ChatThread> itemArrayList) {
        this.context = ct;
        this.items = itemArrayList;
        imageLoader = ImageLoader.getInstance();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        progressDialog = new ProgressDialog(ct);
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChatContactHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chat_contact_row, null);
            holder = new ChatContactHolder();
            holder.username = (TextView) convertView.findViewById(R.id.chat_username);
            holder.content = (EmojiTextView) convertView.findViewById(R.id.content);
            holder.time = (TextView) convertView.findViewById(R.id.chat_time);
            holder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.lay_body_videoview);
            holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.lay_body_imageview);
            holder.progressWheel = (ProgressWheel) convertView.findViewById(R.id.progress_video);
            holder.videoView = (VideoView) convertView.findViewById(R.id.videoview_profile);
            holder.playButton = (ImageButton) convertView.findViewById(R.id.lay_user_video_btn);
            holder.videoThumbnail = (ImageView) convertView.findViewById(R.id.image_video_back);
            holder.userImage = (CircularImageView) convertView.findViewById(R.id.userimg);
            holder.badgeLayout = (RelativeLayout) convertView.findViewById(R.id.lay_badge);
            convertView.setTag(holder);
        } else {
            holder = (ChatContactHolder) convertView.getTag();
        }

        // Inside getView, position is the final parameter, which hides the field of the same name.
        // The listeners below capture this holder and that parameter.
        final ChatContactHolder captured = holder;
        // Any URL containing "mp4" anywhere is treated as a video. getUserImage must not return
        // null here, or contains throws.
        if (items.get(position).getUserImage().contains("mp4")) {
            holder.videoLayout.setVisibility(View.VISIBLE);
            holder.imageLayout.setVisibility(View.INVISIBLE);

            holder.playButton.setVisibility(View.VISIBLE);
            holder.progressWheel.setVisibility(View.GONE);

            // A tap toggles playback: stop if playing, otherwise set the URI and show the wheel
            // until the player is prepared. The play button is hidden first and stays hidden while
            // the video loads or plays.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    captured.playButton.setVisibility(View.GONE);
                    if (captured.videoView.isPlaying()) {
                        captured.videoView.stopPlayback();

                        captured.playButton.setVisibility(View.VISIBLE);
                        captured.progressWheel.setVisibility(View.GONE);
                    } else {
                        captured.videoView.setVideoURI(Uri.parse(items.get(position).getUserImage()));

                        captured.progressWheel.setVisibility(View.VISIBLE);
                        captured.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                captured.progressWheel.setVisibility(View.GONE);
                                captured.videoView.requestFocus();
                                captured.videoView.start();
                            }
                        });
                        // On completion playback starts again, so the video loops until tapped.
                        captured.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                captured.videoView.start();
                                captured.progressWheel.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });

            // A tap on the thumbnail does the same toggle as the play button.
            holder.videoThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    captured.playButton.setVisibility(View.GONE);
                    if (captured.videoView.isPlaying()) {
                        captured.videoView.stopPlayback();

                        captured.playButton.setVisibility(View.VISIBLE);
                        captured.progressWheel.setVisibility(View.GONE);
                    } else {
                        captured.videoView.setVideoURI(Uri.parse(items.get(position).getUserImage()));

                        captured.progressWheel.setVisibility(View.VISIBLE);
                        captured.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                captured.progressWheel.setVisibility(View.GONE);
                                captured.videoView.requestFocus();
                                captured.videoView.start();
                            }
                        });
                        captured.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                captured.videoView.start();
                                captured.progressWheel.setVisibility(View.GONE);
                            }
                        });
                    }

                }
            });
        } else {

            holder.progressWheel.setVisibility(View.GONE);

            // INVISIBLE rather than GONE keeps the video layout's space in the row.
            holder.videoLayout.setVisibility(View.INVISIBLE);
            holder.imageLayout.setVisibility(View.VISIBLE);
        
            // An empty URL shows the default photo instead.
            if (TextUtils.isEmpty(items.get(position).getUserImage())) {
                holder.userImage.setImageResource(R.drawable.profile_default_photo);
            } else
                imageLoader.displayImage(items.get(position).getUserImage(), holder.userImage);

        }
        if (items.get(position).getAcceptState() == 1) {
            String result = items.get(position).getMsg();
            result = StringEscapeUtils.unescapeJava(result);

            holder.content.setText(result.replaceAll("<br>", "\n"));
        } else {
            holder.content.setText(items.get(position).getUserName() + " request chat to you");
        }
        holder.username.setText(items.get(position).getUserName());
        holder.time.setText(items.get(position).getDateAgo());

        // The badge is created once per row view and kept in the holder. The unread count must
        // parse as an int, or parseInt throws. On first bind a count of 0 empties the badge
        // layout, and later binds always set the text and call show().
        if (holder.badge == null) {
            holder.badge = new BadgeView(context, holder.badgeLayout);
            holder.badge.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
            // White text on an opaque blue (0xFF026ACB) background.
            holder.badge.setTextColor(Color.WHITE);
            holder.badge.setBadgeBackgroundColor(0xFF026ACB);
            if (Integer.parseInt(items.get(position).getUnreadMsgCount()) > 0) {
                holder.badge.setText(items.get(position).getUnreadMsgCount());
                holder.badge.show();
            } else {
                holder.badgeLayout.removeAllViews();
            }
        } else {
            holder.badge.setText(items.get(position).getUnreadMsgCount());
            holder.badge.show();
        }
        // A new listener on each bind captures the current position, so a recycled row acts on the
        // thread it now shows.
        convertView.setOnClickListener(new ChatContactClickListener(this,position));

        return convertView;
    }

    /**
     * This is called from AcceptRequestTask off the UI thread. It sends set_accept for the thread
     * at the position field, with the stored member key, or "" if there is none. On any failure it
     * logs and returns "{}".
     */
    public String acceptRequest() {
        JSONObject jsonObject = new JSONObject();
        String result = "";
        JSONObject jsonObjResult = new JSONObject();
        try {
            // Preferences are named after the app_name string.
            SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(ss.com.bannerslider.R.string.app_name), Context.MODE_PRIVATE);
            jsonObject.put("method", "set_accept");
            jsonObject.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            jsonObject.put("sender_id", items.get(position).getId());
            result = ApiClient.sendRequest(jsonObject);
            // Surrounding whitespace is trimmed from the reply so it parses.
            jsonObjResult = new JSONObject(result.trim());
        } catch (JSONException j) {
            j.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObjResult.toString();
    }

    /**
     * Same as acceptRequest, but sends set_reject.
     */
    public String rejectRequest() {
        JSONObject jsonObject = new JSONObject();
        String result = "";
        JSONObject jsonObjResult = new JSONObject();
        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(ss.com.bannerslider.R.string.app_name), Context.MODE_PRIVATE);
            jsonObject.put("method", "set_reject");
            jsonObject.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            jsonObject.put("sender_id", items.get(position).getId());
            result = ApiClient.sendRequest(jsonObject);
            jsonObjResult = new JSONObject(result.trim());
        } catch (JSONException j) {
            j.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObjResult.toString();
    }

    /**
     * Shows the shared dialog and accepts in the background. On "OK" it opens ChatPerform for the
     * thread, and for "ERR" or any other result it shows the server's message.
     */
    class AcceptRequestTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return acceptRequest();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            try {
                // A "{}" reply or a missing "result" or "message" throws JSONException here. That
                // is caught, so the user sees only the dialog closing.
                JSONObject object = new JSONObject(s);
                if (object.getString("result").equalsIgnoreCase("OK")) {
                    Intent intent = new Intent(context,
                            ChatPerform.class);
                    intent.putExtra("target_name", items.get(position).getUserName());
                    intent.putExtra("target_id", items.get(position).getId());
                    intent.putExtra("type", "GcmService");
                    context.startActivity(intent);
                } else if (object.getString("result").equalsIgnoreCase("ERR")) {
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
            progressDialog.show();
        }
    }

    /**
     * Shows the shared dialog and rejects in the background. On "OK" the thread leaves the list.
     * Any other result shows the server's message.
     */
    class RejectRequestTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return rejectRequest();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            try {
                JSONObject object = new JSONObject(s);
                if (object.getString("result").equalsIgnoreCase("OK")) {
                    // This removes by the position field, so items must not have been reordered or
                    // shortened since the dialog set it.
                    items.remove(position);
                    notifyDataSetChanged();

                } else if (object.getString("result").equalsIgnoreCase("ERR")) {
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
            progressDialog.show();
        }
    }

    /**
     * Holds a row's view references in its tag. badge is created on first bind.
     */
    public class ChatContactHolder {
        TextView username;
        TextView time;
        RelativeLayout videoLayout;
        RelativeLayout imageLayout;
        ProgressWheel progressWheel;
        VideoView videoView;
        ImageButton playButton;
        ImageView videoThumbnail;
        CircularImageView userImage;
        BadgeView badge;
        RelativeLayout badgeLayout;
        EmojiTextView content;
    }
}
