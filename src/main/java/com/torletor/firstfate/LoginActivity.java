/*
 * Runs the login screen: it checks the username and password, sends a login request through the
 * inherited request helper and, on an OK reply, copies the returned profile and settings into
 * shared preferences before opening WelcomeActivity. attemptLogin fills requestJson and calls
 * sendRequest, and onResponse, overridden from BaseActivity, reads responseJson only when
 * requestJson's method is "login". The static preference objects and editors are assigned in
 * onCreate and written by onResponse and the token callback, so onCreate must run first. A
 * separate remember store fills in the fields on start and is rewritten or cleared after each
 * successful login.
 */
package com.torletor.firstfate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.ramotion.foldingcell.FoldingCell;
import com.torletor.firstfate.App.MyApp;

import org.json.JSONObject;

import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

public class LoginActivity extends BaseActivity {

    RelativeLayout registerLayout,signInLayout, mainLayout;
    EditText usernameInput, passwordInput;
    TextView forgotText;
    FoldingCell foldingCell;
    CheckBox rememberCheckBox;
    AnimationDrawable backgroundAnimation;

    /**
     * Static, so these hold the preferences and editors from the most recent onCreate of any
     * LoginActivity instance.
     */
    public static SharedPreferences appPrefs, rememberPrefs;
    public static SharedPreferences.Editor appPrefsEditor, rememberPrefsEditor;

    private void attemptLogin() {

        try {

            // The request object is replaced before validation, so even a rejected attempt
            // discards the previous request.
            requestJson = requestHelper.createRequest();
            // The empty check uses untrimmed text, so a field of only spaces passes here and is
            // then sent trimmed, for example "  " becomes "".
            if (usernameInput.getText().toString().length() == 0) {

                usernameInput.setError(getResources().getString(R.string.enter_username));
            } else if (passwordInput.getText().toString().length() == 0) {

                passwordInput.setError(getResources().getString(R.string.enter_pwd));
            } else {

                requestJson.put("method","login");
                // The username is trimmed and lowercased, so " Bob " is sent as "bob". The
                // password is only trimmed.
                requestJson.put("user_name",usernameInput.getText().toString().trim().toLowerCase());
                requestJson.put("user_pass",passwordInput.getText().toString().trim());
                // The reply is handled in onResponse, which matches it to this request through the
                // "method" value.
                sendRequest();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onResponse() {
        super.onResponse();

        try {

            // Replies to requests with any other method are ignored here.
            if (requestJson.get("method").toString().equals("login")) {

                // The result must equal "OK" exactly. Otherwise the server's "message" text is
                // shown in a snackbar.
                if (responseJson.get("result").toString().equals("OK")) {

                    appPrefsEditor.putBoolean("isLogged",true);
                    appPrefsEditor.putString(PrefKeys.memberKeyPref, responseJson.getString(PrefKeys.memberKeyPref));
                    // The user info arrives as a JSON string that is parsed again. Any missing key
                    // below throws, which skips the commit, the remember step and the navigation.
                    JSONObject json_user = new JSONObject(responseJson.getString(PrefKeys.userInfo));
                    appPrefsEditor.putString(PrefKeys.userId, json_user.getString("id"));
                    appPrefsEditor.putString(PrefKeys.userEmail, json_user.getString("user_email"));
                    appPrefsEditor.putString(PrefKeys.userName, json_user.getString("user_name"));
                    appPrefsEditor.putString(PrefKeys.firstName, json_user.getString("user_first_name"));
                    appPrefsEditor.putString(PrefKeys.lastName, json_user.getString("user_last_name"));
                    // Only "1" selects video. Any other value selects image, and the path for the
                    // unused media type is set to empty.
                    if (json_user.getString("is_video").equals("1")) {
                        appPrefsEditor.putString(PrefKeys.mediaType, "1");
                        appPrefsEditor.putString(PrefKeys.imagePath, "");
                        appPrefsEditor.putString(PrefKeys.videoPath, json_user.getString("user_video"));
                    } else {
                        appPrefsEditor.putString(PrefKeys.mediaType, "0");
                        appPrefsEditor.putString(PrefKeys.videoPath, "");
                        appPrefsEditor.putString(PrefKeys.imagePath, json_user.getString("user_image"));
                    }
                    appPrefsEditor.putString(PrefKeys.gender, json_user.getString("user_gender"));
                    // The hash is built from the user id and the password text exactly as typed,
                    // not the trimmed text sent in the request.
                    appPrefsEditor.putString(PrefKeys.savedPassword,PrefKeys.passwordHash(json_user.getString("id"), passwordInput.getText().toString()));

                    try {

                        // The sender id is optional. If setting_Info or its key is missing, the
                        // previous static value is kept and stored below.
                        PrefKeys.googleSenderId = new JSONObject(responseJson.getString("setting_Info")).getString("google_sender_id");
                    } catch (Exception ex) {}
                    appPrefsEditor.putInt(PrefKeys.allowChat, json_user.getInt("allow_chat"));
                    appPrefsEditor.putInt(PrefKeys.allowLastSeen, json_user.getInt("allow_lastseen"));
                    appPrefsEditor.putString("senderId", PrefKeys.googleSenderId);
                    appPrefsEditor.putString(PrefKeys.country, json_user.getString("country"));
                    appPrefsEditor.putString(PrefKeys.city, json_user.getString("city"));
                    appPrefsEditor.putInt(PrefKeys.privateAccount, json_user.getInt("is_private"));

                    appPrefsEditor.putInt(PrefKeys.disableArLocate,json_user.getInt("disable_arlocate"));
                    // These preference keys are the text of string resources, so editing those
                    // strings changes the stored key names.
                    appPrefsEditor.putInt(getResources().getString(R.string.noty_setting_rate),json_user.getInt("allow_rate_notification"));
                    appPrefsEditor.putInt(getResources().getString(R.string.noty_setting_follow),json_user.getInt("allow_follow_notification"));
                    appPrefsEditor.putInt(getResources().getString(R.string.noty_setting_comment),json_user.getInt("allow_comment_notification"));
                    appPrefsEditor.putInt(getResources().getString(R.string.noty_setting_tag),json_user.getInt("allow_tag_notification"));
                    appPrefsEditor.putInt(getResources().getString(R.string.noty_setting_message),json_user.getInt("allow_msg_notification"));

                    appPrefsEditor.putInt(getResources().getString(R.string.noty_setting_reply_request),json_user.getInt("allow_lookie_reply_request"));
                    appPrefsEditor.putInt(getResources().getString(R.string.noty_setting_Comment_lookie),json_user.getInt("allow_lookie_comment"));
                    appPrefsEditor.putInt(getResources().getString(R.string.noty_setting_Like_lookie),json_user.getInt("allow_lookie_like"));
                    appPrefsEditor.putInt(getResources().getString(R.string.noty_setting_Receive_New_Request),json_user.getInt("allow_lookie_received_request"));

                    appPrefsEditor.putInt(getResources().getString(R.string.noty_setting_like_story),json_user.getInt("allow_story_like"));
                    appPrefsEditor.putInt(getResources().getString(R.string.noty_setting_recommend_story),json_user.getInt("allow_story_recommend"));
                    // commit writes synchronously, so the data is saved before the next screen
                    // starts.
                    appPrefsEditor.commit();

                    if (rememberCheckBox.isChecked()) {

                        // The stored username is the one returned by the server, not the typed
                        // text.
                        rememberPrefsEditor.putString(PrefKeys.rememberUser,json_user.getString("user_name"));
                        rememberPrefsEditor.putString(PrefKeys.rememberPassword,passwordInput.getText().toString());
                    } else {

                        // clear removes every entry in the remember store, not just these two
                        // keys.
                        rememberPrefsEditor.clear();
                    }

                    rememberPrefsEditor.commit();

                    // The token fetch is asynchronous, so its callback can run after finish below.
                    updateRegisterId();
                    Intent i = new Intent(LoginActivity.this, WelcomeActivity.class);
                    startActivity(i);
                    // Finishing removes the login screen, so pressing back from the welcome screen
                    // does not return here.
                    finish();
                } else
                    SnackbarHelper.showMessage(LoginActivity.this, responseJson.getString("message"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Fetches the Firebase token when none is stored yet, saves it and sends it to the server.
    public void updateRegisterId() {

        // A token is fetched only while none is held. Once registerId is set, later logins skip
        // the fetch.
        if (PrefKeys.registerId == "" || PrefKeys.registerId.equals("")) {

            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    // On failure nothing is stored, so registerId stays empty and the next call
                    // tries again.
                    if (!task.isSuccessful()) {

                    } else {

                        // The token is kept in the static field and in preferences under
                        // "registerId", and then MyApp sends it to the server.
                        PrefKeys.registerId = task.getResult().getToken();
                        appPrefsEditor.putString("registerId", PrefKeys.registerId).commit();
                        ((MyApp)getApplicationContext()).sendDeviceToken(LoginActivity.this);
                    }

                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_login);
        activityList.add(this);
        initActivity(this);
        // Two separate preference files are used, so clearing the remember store at login leaves
        // the app data untouched.
        appPrefs = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        appPrefsEditor = appPrefs.edit();
        rememberPrefs = getSharedPreferences(getResources().getString(R.string.remember_data), Context.MODE_PRIVATE);
        rememberPrefsEditor = rememberPrefs.edit();

        mainLayout = (RelativeLayout) findViewById(R.id.linearLayout);
        // The layout's background must be an AnimationDrawable, otherwise this cast throws and
        // onCreate fails.
        backgroundAnimation = (AnimationDrawable) mainLayout.getBackground();
        // Fade durations are in milliseconds: 2000 when a frame fades in, 1000 when it fades out.
        backgroundAnimation.setEnterFadeDuration(2000);
        backgroundAnimation.setExitFadeDuration(1000);

        registerLayout = (RelativeLayout) findViewById(R.id.lay_register);
        signInLayout = (RelativeLayout) findViewById(R.id.lay_signin);
        usernameInput = (EditText) findViewById(R.id.edittext_username);
        passwordInput = (EditText) findViewById(R.id.edittext_password);
        rememberCheckBox = (CheckBox) findViewById(R.id.checkbox_remember);
        forgotText = (TextView) findViewById(R.id.text_forgot);

        foldingCell = (FoldingCell) findViewById(R.id.folding_cell);

        foldingCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the cell folds or unfolds it.
                foldingCell.toggle(false);
            }
        });
        // Both fields are filled only when a remembered username exists. A remembered password
        // alone is not used.
        if(!TextUtils.isEmpty(rememberPrefs.getString(PrefKeys.rememberUser,""))) {

            usernameInput.setText(rememberPrefs.getString(PrefKeys.rememberUser,""));
            passwordInput.setText(rememberPrefs.getString(PrefKeys.rememberPassword,""));
        }

        registerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both fields are passed because either one may hold focus.
                hideKeyboard(LoginActivity.this,usernameInput);
                hideKeyboard(LoginActivity.this,passwordInput);

                Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(i);
            }
        });

        signInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard(LoginActivity.this,usernameInput);
                hideKeyboard(LoginActivity.this,passwordInput);

                // Without a network no request is built and only the network error is shown.
                if (isNetworkAvailable(getApplicationContext()))
                    attemptLogin();
                else
                    showNetworkError(LoginActivity.this);
            }
        });

        forgotText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(LoginActivity.this,usernameInput);
                hideKeyboard(LoginActivity.this,passwordInput);

                Intent i = new Intent(LoginActivity.this, ForgotActivity.class);
                startActivity(i);
            }
        });

        // Started here and again in onResume. The isRunning check keeps the second start from
        // restarting it.
        if (backgroundAnimation != null && !backgroundAnimation.isRunning()) {
            backgroundAnimation.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stopped while the screen is hidden, and onResume starts it again.
        if (backgroundAnimation != null && backgroundAnimation.isRunning())
            backgroundAnimation.stop();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (backgroundAnimation != null && !backgroundAnimation.isRunning())
            backgroundAnimation.start();
    }
}
