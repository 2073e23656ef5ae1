/*
 * Shows one lucky-wheel item, chosen by the id in the launching intent, and lets the member accept
 * or un-accept it. onCreate wires the views and starts LoadItemTask. That task runs
 * getLuckyItemAccept off the main thread, then fills in the name, the message, and either an image
 * or a tap-to-play looping video from the returned JSON. Tapping the accept button flips
 * acceptStatus and runs SetAcceptTask, which posts the value through setLuckyItemAccept and flips
 * it back unless the server answers OK. Both requests carry the member key from the preferences
 * file named after the app_name string, and both tasks show the server's message through
 * SnackbarHelper.
 */
package com.torletor.firstfate.luckywheel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.pkmmte.view.CircularImageView;
import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.R;
import com.vanniktech.emoji.EmojiTextView;

import untils.EscapedText;
import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

public class LuckyWheelAccept extends BaseActivity {

    //Image
    ImageLoader imageLoader;
    //Button
    Button acceptButton;
    Button wheelButton;
    //Text
    TextView fullNameText;
    TextView userNameText;
    /**
     * Static, so it outlives a single instance; onDestroy clears it only when it still holds this
     * activity's own view.
     */
    public static EmojiTextView messageText;
    //Value
    String acceptStatus;
    String betMessage;
    String userFullName;
    String userName;
    String userImageUrl;
    String itemId;
    /**
     * Set from the loaded item and passed as the user_id extra when a name is tapped; null before
     * the load succeeds.
     */
    String userId;
    ImageButton playButton;
    RelativeLayout videoBodyLayout;
    RelativeLayout imageBodyLayout;
    CircularImageView userImage;
    VideoView profileVideoView;
    //Layout
    RelativeLayout videoProgressLayout;

    ImageView menuImage;

    /**
     * Runs on the AsyncTask worker thread and blocks on ApiClient.sendRequest with method
     * get_lucky_item_accept and the current itemId. Any failure in the request or in parsing is
     * only logged, and the method then returns the empty object "{}". That makes the caller's
     * getString("result") throw, so no view is updated.
     */
    public String getLuckyItemAccept(int count) {
        JSONObject finalResponse = new JSONObject();
        JSONObject postParam = new JSONObject();
        try {
            SharedPreferences mPrefs = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            postParam.put("method", "get_lucky_item_accept");
            postParam.put("memberKey", mPrefs.getString(PrefKeys.memberKeyPref, ""));
            postParam.put("id", itemId);

            //send it to server
            final String response = ApiClient.sendRequest(postParam);
            //convert response txt to JSON type
            finalResponse = new JSONObject(response.trim());
        } catch (final JSONException e) {
            e.printStackTrace();
        } catch (final Exception r) {
            r.printStackTrace();
        }
        return finalResponse.toString();
    }

    /**
     * Same request shape as getLuckyItemAccept plus the status field, so acceptStatus must already
     * hold the flipped value when SetAcceptTask starts. A failure returns "{}", which
     * SetAcceptTask treats as not saved.
     */
    public String setLuckyItemAccept(int count) {
        JSONObject finalResponse = new JSONObject();
        JSONObject postParam = new JSONObject();
        try {
            SharedPreferences mPrefs = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            postParam.put("method", "set_lucky_item_accept");
            postParam.put("memberKey", mPrefs.getString(PrefKeys.memberKeyPref, ""));
            postParam.put("id", itemId);
            postParam.put("status", acceptStatus);

            //send it to server
            final String response = ApiClient.sendRequest(postParam);
            //convert response txt to JSON type
            finalResponse = new JSONObject(response.trim());
        } catch (final JSONException e) {
            e.printStackTrace();
        } catch (final Exception r) {
            r.printStackTrace();
        }
        return finalResponse.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wheel_accept);

        imageLoader = ImageLoader.getInstance();
        // Requires the launching intent to carry extras with item_id; getExtras() returns null for
        // an intent without extras, and this line would then throw.
        itemId = getIntent().getExtras().getString("item_id");
        messageText = (EmojiTextView) findViewById(R.id.message);
        menuImage = (ImageView) findViewById(R.id.image_menu);
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        fullNameText = (TextView) findViewById(R.id.text_fullname);
        userNameText = (TextView) findViewById(R.id.text_username);
        imageBodyLayout = (RelativeLayout) findViewById(R.id.lay_body_imageview);
        videoBodyLayout = (RelativeLayout) findViewById(R.id.lay_body_videoview);
        videoProgressLayout = (RelativeLayout) findViewById(R.id.lay_progress_video);
        profileVideoView = (VideoView) findViewById(R.id.videoview_profile);
        playButton = (ImageButton) findViewById(R.id.lay_user_video_btn);
        userImage = (CircularImageView) findViewById(R.id.userimg);

        acceptButton = (Button) findViewById(R.id.button2);
        wheelButton = (Button) findViewById(R.id.button5);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flipped before the request so the save carries the new state. acceptStatus is
                // set only by a successful LoadItemTask, so taps before that load has finished
                // are ignored.
                if (acceptStatus == null) {
                    return;
                }
                // Any value other than "1" becomes "1": for example "0" becomes "1" and "1"
                // becomes "0".
                acceptStatus = acceptStatus.equals("1")?"0":"1";
                new SetAcceptTask().execute(0);
            }
        });
        wheelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LuckyWheelAccept.this,WheelMainActivity.class);
                startActivity(intent);
                // Ends this activity, so going back from the wheel screen does not return to this
                // item.
                finish();
            }
        });

        userNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open activity for other profile.
                Intent userprofileintent = new Intent(LuckyWheelAccept.this,
                        OtherProfile.class);
                // userId is null until LoadItemTask succeeds, so an early tap opens the profile
                // with a null user_id extra.
                userprofileintent.putExtra("user_id", userId);
                startActivity(userprofileintent);
            }
        });

        fullNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open activity for other profile.
                Intent userprofileintent = new Intent(LuckyWheelAccept.this,
                        OtherProfile.class);
                userprofileintent.putExtra("user_id", userId);
                startActivity(userprofileintent);
            }
        });

        new LoadItemTask().execute(0);
    }

    @Override
    protected void onDestroy() {
        // The static field may already point to a newer instance's view, so it is cleared only
        // when its view was created with this activity as context. Otherwise the reference would
        // keep this destroyed activity reachable.
        if (messageText != null && messageText.getContext() == this) {
            messageText = null;
        }
        super.onDestroy();
    }

    /**
     * Fetches the item on a worker thread and applies the JSON to the views in onPostExecute on
     * the main thread; started once from onCreate.
     */
    class LoadItemTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... integers) {
            return getLuckyItemAccept(integers[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // onResponse runs before parsing and again after it on every path,
            // because both catch blocks fall through to the final call.
            onResponse();

            try {
                // s is never null here, because getLuckyItemAccept always returns a serialized
                // object, at worst "{}".
                JSONObject mainDataObject = new JSONObject(s);

                String resultfrom = mainDataObject.getString("result");

                if (resultfrom.equalsIgnoreCase("OK")) {
                    // getString throws if any of these keys is missing, so a partial response sets
                    // the fields read so far and then jumps to the catch before any view is
                    // updated.
                    acceptStatus= mainDataObject.getString("is_accept");
                    betMessage= mainDataObject.getString("bet_message");
                    userFullName = mainDataObject.getString("user_full_name");
                    userName = mainDataObject.getString("user_name");
                    userImageUrl = mainDataObject.getString("user_image");
                    userId = mainDataObject.getString("user_id");

                    fullNameText.setText(userFullName);
                    userNameText.setText(userName);
                    // The message goes through EscapedText.unescapeOrRaw and each literal <br>
                    // becomes a newline, so "Win<br>Lose" shows on two lines.
                    messageText.setText(EscapedText.unescapeOrRaw(betMessage).replaceAll("<br>","\n"));
                    // Only the accepted state changes the label; in every other case the layout's
                    // own button text stays.
                    if(acceptStatus.equals("1")){
                        acceptButton.setText("Already Accepted. Click to Un-Accept");
                    }

                    // Local copy fixed at this load, read later by the click and player listeners.
                    final String url = userImageUrl;
                    // Only a URL ending in ".mp4" (case-sensitive) takes the video branch; any
                    // other value, such as one ending in ".jpg", goes to the image branch.
                    if (url.endsWith(".mp4")) {
                        //this is video file
                        videoBodyLayout.setVisibility(View.VISIBLE);
                        imageBodyLayout.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                        videoProgressLayout.setVisibility(View.GONE);

                        // Tapping toggles playback. While playing, it stops and shows the play
                        // button again. Otherwise it loads the URL and shows the progress layout
                        // until the player is prepared, then starts; the completion listener
                        // restarts the video, so it loops until tapped again.
                        playButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                playButton.setVisibility(View.GONE);
                                if (profileVideoView.isPlaying()) {
                                    profileVideoView.stopPlayback();
                                    playButton.setVisibility(View.VISIBLE);
                                    videoProgressLayout.setVisibility(View.GONE);
                                    return;
                                }
                                profileVideoView.setVideoURI(Uri.parse(url));
                                videoProgressLayout.setVisibility(View.VISIBLE);
                                profileVideoView
                                        .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                            @Override
                                            public void onPrepared(MediaPlayer mp) {
                                                videoProgressLayout.setVisibility(View.GONE);
                                                profileVideoView.requestFocus();
                                                profileVideoView.start();
                                            }
                                        });

                                profileVideoView
                                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                profileVideoView.start();
                                                videoProgressLayout.setVisibility(View.GONE);
                                            }
                                        });

                            }
                        });

                        // The whole video area behaves exactly like the play button, so a tap
                        // anywhere on it toggles playback.
                        videoBodyLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                playButton.setVisibility(View.GONE);
                                if (profileVideoView.isPlaying()) {
                                    profileVideoView.stopPlayback();
                                    playButton.setVisibility(View.VISIBLE);
                                    videoProgressLayout.setVisibility(View.GONE);
                                    return;
                                }
                                profileVideoView.setVideoURI(Uri.parse(url));
                                videoProgressLayout.setVisibility(View.VISIBLE);
                                profileVideoView
                                        .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                            @Override
                                            public void onPrepared(MediaPlayer mp) {
                                                videoProgressLayout.setVisibility(View.GONE);
                                                profileVideoView.requestFocus();
                                                profileVideoView.start();
                                            }
                                        });

                                profileVideoView
                                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                profileVideoView.start();
                                                videoProgressLayout.setVisibility(View.GONE);
                                            }
                                        });

                            }
                        });
                    } else {
                        //this is image file
                        videoProgressLayout.setVisibility(View.GONE);
                        videoBodyLayout.setVisibility(View.GONE);
                        imageBodyLayout.setVisibility(View.VISIBLE);
                        // An empty URL shows the bundled default photo instead of calling the
                        // image loader.
                        if (!TextUtils.isEmpty(url)) {
                            imageLoader.displayImage(url, userImage
                            );
                        } else {
                            userImage.setImageResource(R.drawable.profile_default_photo);
                        }
                    }

                } else if (resultfrom.equalsIgnoreCase("ERR")) {
                    // The ERR branch and the fallback for any other result both show the server's
                    // message; a missing message key throws and is only logged.
                    SnackbarHelper.showMessage(LuckyWheelAccept.this, mainDataObject.getString("message"));
                } else {
                    SnackbarHelper.showMessage(LuckyWheelAccept.this, mainDataObject.getString("message"));
                }

            } catch (JSONException jsonEx) {
                // Covers an unparseable body or a missing result or data key; the screen keeps its
                // layout defaults and nothing is shown to the user.
                jsonEx.printStackTrace();
            } catch (NullPointerException npe) {
                // Catches null views or values, such as messageText after onDestroy has cleared it
                // when the task finishes late.
                npe.printStackTrace();
            }

            onResponse();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
    /**
     * Saves the flipped acceptStatus and keeps the local value in step with what the server
     * accepted.
     */
    class SetAcceptTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... integers) {
            return setLuckyItemAccept(integers[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            onResponse();

            // Stays false on every path except an OK result, including parse failures.
            boolean saved = false;
            try {
                JSONObject mainDataObject = new JSONObject(s);

                String resultfrom = mainDataObject.getString("result");

                if (resultfrom.equalsIgnoreCase("OK")) {
                    saved = true;
                    SnackbarHelper.showMessage(LuckyWheelAccept.this, mainDataObject.getString("message"));
                    Intent intent = new Intent(LuckyWheelAccept.this, WheelMainActivity.class);
                    // On success the wheel screen opens without finishing this activity, unlike
                    // the wheel button.
                    startActivity(intent);
                } else if (resultfrom.equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(LuckyWheelAccept.this, mainDataObject.getString("message"));
                } else {
                    SnackbarHelper.showMessage(LuckyWheelAccept.this, mainDataObject.getString("message"));
                }

            } catch (JSONException jsonEx) {
                jsonEx.printStackTrace();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }

            // Undoes the flip made in the click handler, so a failed save leaves acceptStatus at
            // the server's last known value: "0" flipped to "1" returns to "0". acceptStatus is
            // non-null here because the click handler returns early on null.
            if (!saved) {
                acceptStatus = acceptStatus.equals("1")?"0":"1";
            }
            onResponse();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
