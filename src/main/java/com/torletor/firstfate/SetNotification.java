/*
 * Lets the user turn eleven kinds of notification on or off, and saves the choice both on the
 * server and in local preferences. onCreate sets each switch from a stored int, where 0 means off
 * and anything else means on, and tapping a row flips its switch. Apply copies the switches into
 * boolean fields and starts SaveNotificationTask, whose background step sends those fields through
 * buildSettingsJson. Only when the server answers with result OK are the same fields written back
 * to preferences and the screen closed. Stored settings therefore change only after the server
 * accepts them.
 */
package com.torletor.firstfate;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torletor.funswitch.FunSwitch;

import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

public class SetNotification extends BaseActivity {

	/**
	 * Each row is paired with the switch of the same topic, and tapping the row flips that switch.
	 * The like-story row is held only in a local variable in onCreate, which is enough because it
	 * is used only to attach its listener.
	 */
	RelativeLayout backLayout, applyLayout, rateLayout, followLayout, commentLayout, tagLayout, messageLayout, replyRequestLayout, commentLookieLayout, likeLookieLayout, receiveRequestLayout, recommendStoryLayout;
	FunSwitch rateSwitch, followSwitch, commentSwitch, tagSwitch, messageSwitch, replyRequestSwitch, lookieCommentSwitch, lookieLikeSwitch, receiveRequestSwitch, likeStorySwitch, recommendStorySwitch;
	
	/**
	 * Snapshots of the switches, taken when Apply is tapped. They are set on the UI thread before
	 * the task starts, so the request and the later save in onPostExecute use the same values even
	 * if a switch is moved while the request runs.
	 */
	boolean rateNotify;
	boolean followNotify;
	boolean commentNotify;
	boolean tagNotify;
	boolean messageNotify;
	boolean replyRequestNotify;
	boolean lookieCommentNotify;
	boolean lookieLikeNotify;
	boolean receiveRequestNotify;
	boolean likeStoryNotify;
    boolean recommendStoryNotify;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_setnotify);
		activityList.add(SetNotification.this);
		initActivity(SetNotification.this);

		backLayout=(RelativeLayout)findViewById(R.id.lay_back);
		applyLayout=(RelativeLayout)findViewById(R.id.lay_apply);

		rateLayout=(RelativeLayout)findViewById(R.id.lay_rates_noty);
		followLayout=(RelativeLayout)findViewById(R.id.lay_follows_noty);
		commentLayout=(RelativeLayout)findViewById(R.id.lay_comment_noty);
		tagLayout=(RelativeLayout)findViewById(R.id.lay_tags_noty);
		messageLayout=(RelativeLayout)findViewById(R.id.lay_message_noty);
		replyRequestLayout=(RelativeLayout)findViewById(R.id.lay_request_reply_noty);
		commentLookieLayout=(RelativeLayout)findViewById(R.id.lay_comment_lookie_noty);
		likeLookieLayout=(RelativeLayout)findViewById(R.id.lay_like_lookie_noty);
		receiveRequestLayout=(RelativeLayout)findViewById(R.id.lay_receive_request_noty);
        recommendStoryLayout = (RelativeLayout)findViewById(R.id.lay_recommend_story_noty);
		RelativeLayout likeStoryLayout=(RelativeLayout)findViewById(R.id.lay_like_story_noty);

		rateSwitch=(FunSwitch)findViewById(R.id.checkbox_rates);
		followSwitch=(FunSwitch)findViewById(R.id.checkbox_follows);
		commentSwitch=(FunSwitch)findViewById(R.id.checkbox_comment);
		tagSwitch=(FunSwitch)findViewById(R.id.checkbox_tags);
		messageSwitch=(FunSwitch)findViewById(R.id.checkbox_message);
		replyRequestSwitch=(FunSwitch)findViewById(R.id.checkbox_reply_request);
		lookieCommentSwitch=(FunSwitch)findViewById(R.id.checkbox_lookie_comment);
		lookieLikeSwitch=(FunSwitch)findViewById(R.id.checkbox_lookie_like);
		receiveRequestSwitch=(FunSwitch)findViewById(R.id.checkbox_receive_request);
		likeStorySwitch=(FunSwitch)findViewById(R.id.checkbox_likestory_request);
        recommendStorySwitch = (FunSwitch)findViewById(R.id.checkbox_recommend_request);

		// This is the same preferences file, named after the app name, that onPostExecute writes
		// to. The keys read here must match the keys written there, or a saved setting will not
		// show when the screen is reopened.
		SharedPreferences sh_Pref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);

		// A missing key reads as the default 0, so on first use every switch starts off. For
		// example, a stored 1 under the rate key checks the rate switch.
		if (sh_Pref.getInt(getResources().getString(R.string.noty_setting_rate), 0) == 0) {
			rateSwitch.setChecked(false);
		}
		else {
			rateSwitch.setChecked(true);
		}
		if (sh_Pref.getInt(getResources().getString(R.string.noty_setting_follow), 0) == 0) {
			followSwitch.setChecked(false);
		}
		else {
			followSwitch.setChecked(true);
		}
		if (sh_Pref.getInt(getResources().getString(R.string.noty_setting_comment), 0) == 0) {
			commentSwitch.setChecked(false);
		}
		else {
			commentSwitch.setChecked(true);
		}
		if (sh_Pref.getInt(getResources().getString(R.string.noty_setting_tag), 0) == 0) {
			tagSwitch.setChecked(false);
		}
		else {
			tagSwitch.setChecked(true);
		}
		if (sh_Pref.getInt(getResources().getString(R.string.noty_setting_message), 0) == 0) {
			messageSwitch.setChecked(false);
		}
		else {
			messageSwitch.setChecked(true);
		}
		if (sh_Pref.getInt(getResources().getString(R.string.noty_setting_reply_request), 0) == 0) {
			replyRequestSwitch.setChecked(false);
		}
		else {
			replyRequestSwitch.setChecked(true);
		}
		if (sh_Pref.getInt(getResources().getString(R.string.noty_setting_Comment_lookie), 0) == 0) {
			lookieCommentSwitch.setChecked(false);
		}
		else {
			lookieCommentSwitch.setChecked(true);
		}
		if (sh_Pref.getInt(getResources().getString(R.string.noty_setting_Like_lookie), 0) == 0) {
			lookieLikeSwitch.setChecked(false);
		}
		else {
			lookieLikeSwitch.setChecked(true);
		}
		if (sh_Pref.getInt(getResources().getString(R.string.noty_setting_Receive_New_Request), 0) == 0) {
			receiveRequestSwitch.setChecked(false);
		}
		else {
			receiveRequestSwitch.setChecked(true);
		}
		if (sh_Pref.getInt(getResources().getString(R.string.noty_setting_like_story), 0) == 0) {
			likeStorySwitch.setChecked(false);
		}
		else {
			likeStorySwitch.setChecked(true);
		}
		if (sh_Pref.getInt(getResources().getString(R.string.noty_setting_recommend_story), 0) == 0) {
			recommendStorySwitch.setChecked(false);
		}
		else {
			recommendStorySwitch.setChecked(true);
		}
		// Each row listener flips its switch on screen only. Nothing is saved until Apply is
		// tapped.
		rateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rateSwitch.isChecked()) {
					rateSwitch.setChecked(false);
				}
				else {
					rateSwitch.setChecked(true);
				}
			}
		});
		followLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (followSwitch.isChecked()) {
					followSwitch.setChecked(false);
				}
				else {
					followSwitch.setChecked(true);
				}
			}
		});
		commentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (commentSwitch.isChecked()) {
					commentSwitch.setChecked(false);
				}
				else {
					commentSwitch.setChecked(true);
				}
			}
		});
		tagLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tagSwitch.isChecked()) {
					tagSwitch.setChecked(false);
				}
				else {
					tagSwitch.setChecked(true);
				}
			}
		});
		messageLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (messageSwitch.isChecked()) {
					messageSwitch.setChecked(false);
				}
				else {
					messageSwitch.setChecked(true);
				}
			}
		});
		replyRequestLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (replyRequestSwitch.isChecked()) {
					replyRequestSwitch.setChecked(false);
				}
				else {
					replyRequestSwitch.setChecked(true);
				}
			}
		});
		commentLookieLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (lookieCommentSwitch.isChecked()) {
					lookieCommentSwitch.setChecked(false);
				}
				else {
					lookieCommentSwitch.setChecked(true);
				}
			}
		});
		likeLookieLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (lookieLikeSwitch.isChecked()) {
					lookieLikeSwitch.setChecked(false);
				}
				else {
					lookieLikeSwitch.setChecked(true);
				}
			}
		});
		receiveRequestLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (receiveRequestSwitch.isChecked()) {
					receiveRequestSwitch.setChecked(false);
				}
				else {
					receiveRequestSwitch.setChecked(true);
				}
			}
		});
        recommendStoryLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (recommendStorySwitch.isChecked()) {
                    recommendStorySwitch.setChecked(false);
                }
                else {
                    recommendStorySwitch.setChecked(true);
                }
            }
        });
		likeStoryLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (likeStorySwitch.isChecked()) {
					likeStorySwitch.setChecked(false);
				}
				else {
					likeStorySwitch.setChecked(true);
				}
			}
		});
		// Copies every switch into its field before starting the task. The task reads the fields,
		// not the switches, so this order is required.
		applyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rateSwitch.isChecked() == true) {
					rateNotify = true;
				}
				else {
					rateNotify = false;
				}
				if (followSwitch.isChecked() == true) {
					followNotify = true;
				}
				else {
					followNotify = false;
				}
				if (commentSwitch.isChecked() == true) {
					commentNotify = true;
				}
				else {
					commentNotify = false;
				}
				if (tagSwitch.isChecked() == true) {
					tagNotify = true;
				}
				else {
					tagNotify = false;
				}
				if (messageSwitch.isChecked() == true) {
					messageNotify = true;
				}
				else {
					messageNotify = false;
				}
				if (replyRequestSwitch.isChecked() == true) {
					replyRequestNotify = true;
				}
				else {
					replyRequestNotify = false;
				}
				if (lookieCommentSwitch.isChecked() == true) {
					lookieCommentNotify = true;
				}
				else {
					lookieCommentNotify = false;
				}
				if (lookieLikeSwitch.isChecked() == true) {
					lookieLikeNotify = true;
				}
				else {
					lookieLikeNotify = false;
				}
				if (receiveRequestSwitch.isChecked() == true) {
					receiveRequestNotify = true;
				}
				else {
					receiveRequestNotify = false;
				}
				if (likeStorySwitch.isChecked() == true) {
					likeStoryNotify = true;
				}
				else {
					likeStoryNotify = false;
				}
                if (recommendStorySwitch.isChecked() == true) {
                    recommendStoryNotify = true;
                }
                else {
                    recommendStoryNotify = false;
                }
				// A new task is created each time because an AsyncTask instance can run only once.
				// Tapping Apply again while a request is running starts a second request.
				new SaveNotificationTask().execute();
			}
		});
		// Leaving here discards switch changes that were not applied, and the stored settings stay
		// as they were.
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// Sends the chosen settings to the server and returns its reply as JSON text.
	public String buildSettingsJson() {
		// jo is the outgoing request. jobj starts empty, so if sending or parsing fails the method
		// returns "{}", which onPostExecute treats as a failure.
		JSONObject jo = new JSONObject();
		JSONObject jobj = new JSONObject();
		try {
			String strResponse = "";
			SharedPreferences sh_Pref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
			jo.put("method", "set_notification");
			// The member key defaults to an empty string when none is stored, and it is sent as
			// is.
			jo.put("memberKey", sh_Pref.getString(PrefKeys.memberKeyPref, ""));

			// Each flag is sent as 1 or 0. Server field names differ from the preference keys:
			// lookieCommentNotify goes out as allow_lookie_comment but is stored under
			// noty_setting_Comment_lookie. A new setting therefore needs matching lines here, in
			// onCreate and in onPostExecute.
			if (rateNotify) {
				jo.put("allow_rate_notification", 1);
			}
			else {
				jo.put("allow_rate_notification", 0);
			}
			if (followNotify) {
				jo.put("allow_follow_notification", 1);
			}
			else {
				jo.put("allow_follow_notification", 0);
			}
			if (commentNotify) {
				jo.put("allow_comment_notification", 1);
			}
			else {
				jo.put("allow_comment_notification", 0);
			}
			if (tagNotify) {
				jo.put("allow_tag_notification", 1);
			}
			else {
				jo.put("allow_tag_notification", 0);
			}
			if (messageNotify) {
				jo.put("allow_msg_notification", 1);
			}
			else {
				jo.put("allow_msg_notification", 0);
			}
			if (replyRequestNotify) {
				jo.put("allow_lookie_reply_request", 1);
			}
			else {
				jo.put("allow_lookie_reply_request", 0);
			}
			if (lookieCommentNotify) {
				jo.put("allow_lookie_comment", 1);
			}
			else {
				jo.put("allow_lookie_comment", 0);
			}
			if (lookieLikeNotify) {
				jo.put("allow_lookie_like", 1);
			}
			else {
				jo.put("allow_lookie_like", 0);
			}
			if (receiveRequestNotify) {
				jo.put("allow_lookie_received_request", 1);
			}
			else {
				jo.put("allow_lookie_received_request", 0);
			}
			if (likeStoryNotify) {
				jo.put("allow_story_like", 1);
			}
			else {
				jo.put("allow_story_like", 0);
			}
            if (recommendStoryNotify) {
                jo.put("allow_story_recommend", 1);
            }
            else {
                jo.put("allow_story_recommend", 0);
            }
            // Called from doInBackground, so this blocking network call stays off the UI thread.
            strResponse = ApiClient.sendRequest(jo);
            // A null reply makes trim throw, and text that is not a JSON object makes the
            // constructor throw. Both are caught below and leave jobj empty.
            jobj = new JSONObject(strResponse.trim());
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return jobj.toString();
	}

	/**
	 * Runs the save in three steps. onPreExecute shows the progress dialog, doInBackground
	 * performs the request, and onPostExecute, back on the UI thread, reads the reply and updates
	 * preferences and the screen.
	 */
	class SaveNotificationTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dismissed as the first step of onPostExecute, before the reply is examined, so it
			// closes on success and on failure alike.
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			return buildSettingsJson();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// The editor gathers all eleven values and commits them together. On an OK reply all
			// of them are written, and on any other reply none are.
			SharedPreferences sh_Pref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
			SharedPreferences.Editor editor = sh_Pref.edit();
			try {
				JSONObject jo_result = new JSONObject(result);
				// Only a result equal to "OK", ignoring case, updates local settings. For "{}"
				// from a failed request, getString throws JSONException, which is caught, so
				// nothing is stored and a failure message is shown.
				if (jo_result.getString("result").equalsIgnoreCase("OK")) {
					// Writes the same 1 or 0 that was sent, under the keys onCreate reads, so
					// reopening the screen shows the settings the server accepted. For example,
					// rateNotify true was sent as allow_rate_notification 1 and is stored here as
					// 1.
					if (rateNotify) {
						editor.putInt(getResources().getString(R.string.noty_setting_rate), 1);
					}
					else {
						editor.putInt(getResources().getString(R.string.noty_setting_rate), 0);
					}
					if (followNotify) {
						editor.putInt(getResources().getString(R.string.noty_setting_follow), 1);
					}
					else {
						editor.putInt(getResources().getString(R.string.noty_setting_follow), 0);
					}
					if (commentNotify) {
						editor.putInt(getResources().getString(R.string.noty_setting_comment), 1);
					}
					else {
						editor.putInt(getResources().getString(R.string.noty_setting_comment), 0);
					}
					if (tagNotify) {
						editor.putInt(getResources().getString(R.string.noty_setting_tag), 1);
					}
					else {
						editor.putInt(getResources().getString(R.string.noty_setting_tag), 0);
					}
					if (messageNotify) {
						editor.putInt(getResources().getString(R.string.noty_setting_message), 1);
					}
					else {
						editor.putInt(getResources().getString(R.string.noty_setting_message), 0);
					}
					if (replyRequestNotify) {
						editor.putInt(getResources().getString(R.string.noty_setting_reply_request), 1);
					}
					else {
						editor.putInt(getResources().getString(R.string.noty_setting_reply_request), 0);
					}
					if (lookieCommentNotify) {
						editor.putInt(getResources().getString(R.string.noty_setting_Comment_lookie), 1);
					}
					else {
						editor.putInt(getResources().getString(R.string.noty_setting_Comment_lookie), 0);
					}
					if (lookieLikeNotify) {
						editor.putInt(getResources().getString(R.string.noty_setting_Like_lookie), 1);
					}
					else {
						editor.putInt(getResources().getString(R.string.noty_setting_Like_lookie), 0);
					}
					if (receiveRequestNotify) {
						editor.putInt(getResources().getString(R.string.noty_setting_Receive_New_Request), 1);
					}
					else {
						editor.putInt(getResources().getString(R.string.noty_setting_Receive_New_Request), 0);
					}
					if (likeStoryNotify) {
						editor.putInt(getResources().getString(R.string.noty_setting_like_story), 1);
					}
					else {
						editor.putInt(getResources().getString(R.string.noty_setting_like_story), 0);
					}
                    if (recommendStoryNotify) {
                        editor.putInt(getResources().getString(R.string.noty_setting_recommend_story), 1);
                    }
                    else {
                        editor.putInt(getResources().getString(R.string.noty_setting_recommend_story), 0);
                    }
					// commit writes synchronously before the toast and finish, so the values are
					// already stored when the screen closes.
					editor.commit();
					Toast.makeText(SetNotification.this, getResources().getString(R.string.success_set), Toast.LENGTH_LONG).show();
					finish();
				}
				else {
					// Any other result shows the server's message. If the reply has no "message"
					// key, getString throws and the failure message is shown.
					if (jo_result.getString("result").equalsIgnoreCase("ERR")) {
						SnackbarHelper.showMessage(SetNotification.this, jo_result.getString("message"));
					}
					else {
						SnackbarHelper.showMessage(SetNotification.this, jo_result.getString("message"));
					}
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
				// This message is also shown when the reply is not a JSON object, when it lacks a
				// result key, or when a non-OK reply lacks a message key.
				SnackbarHelper.showMessage(SetNotification.this, "Settings could not be saved. Please try again.");
			}
			catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
