/*
 * Handles VIEW intents that carry a link and routes them by the link's path segments. Web-content
 * segments open WebViewActivity with the full URL, login or register opens LoginActivity, and any
 * other link with a last segment (other than explore or myprofile) is looked up as a user name.
 * Everything else opens SplashActivity. onCreate and onNewIntent share the same handling. A name
 * lookup runs one of two AsyncTasks, chosen by the stored login flag. Each task sends a JSON
 * request through ApiClient in the background, then on the main thread opens a profile screen when
 * the result is OK. Otherwise it falls back to the web view with the original link.
 */
package com.torletor.firstfate;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.torletor.firstfate.customtabs.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

public class AppLinkerActivity extends BaseActivity {

    /**
     * The full link is kept here because the profile tasks need it for the web-view fallback after
     * handleIntent has returned.
     */
    String loadUrl;

    List<String> pathSegments = new ArrayList<String>();


    private void handleIntent(Intent intent) {

        String action = intent.getAction();
        Uri data = intent.getData();

        // Intents that are not VIEW or carry no data are ignored, and the activity stays open on
        // its layout.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {

            loadUrl = data.toString();
            String name = data.getLastPathSegment();
            pathSegments = data.getPathSegments();

            Intent newIntent=null;

            // contains compares whole segments, so /ffate/x matches but /ffatex does not.
            if (pathSegments.contains("p") || pathSegments.contains("main") || pathSegments.contains("ff") || pathSegments.contains("ffate")) {

                newIntent = new Intent(AppLinkerActivity.this, WebViewActivity.class);
                newIntent.putExtra("loadUrl", loadUrl);
            }
            else if(pathSegments.contains("login")||pathSegments.contains("register")) {

                newIntent = new Intent(AppLinkerActivity.this, LoginActivity.class);
            }
            else if(name!=null&&!name.equals("")&& !pathSegments.contains("explore")&&!pathSegments.contains("myprofile")){

                fetchProfile(name);
                // Returning here skips finish; the task's onPostExecute navigates and finishes the
                // activity instead.
                return;
            }
            else{

                newIntent = new Intent(AppLinkerActivity.this, SplashActivity.class);
            }
            startActivity(newIntent);
            finish();
        }
    }

    private void fetchProfile(String name) {

        SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        // The login flag is read from the preferences file named by the app_name string, the same
        // file the logged-in task reads memberKey from.
        boolean isLoggedIn = pref.getBoolean("isLogged", false);
        if (isLoggedIn) {

            LoggedInProfileTask task = new LoggedInProfileTask();
            task.execute(name);
        }else{

            NoLoginProfileTask task = new NoLoginProfileTask();
            task.execute(name);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applinkactivity);

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }


    class LoggedInProfileTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            SharedPreferences pref;
            JSONObject jsonObject = new JSONObject();
            JSONObject obj = new JSONObject();
            try {

                pref = getSharedPreferences(getResources().getString(
                        R.string.app_name), MODE_PRIVATE);

                jsonObject.put("method","get_other_profile_for_name");

                // memberKey is sent as an empty string when it was never stored.
                jsonObject.put("memberKey", pref.getString(PrefKeys.memberKeyPref, ""));
                jsonObject.put("user_name", params[0]);
                String jsonResponse = ApiClient.sendRequest(jsonObject);

                // trim allows surrounding whitespace in the response. A null response throws, is
                // caught below and becomes ERR.
                obj = new JSONObject(jsonResponse.trim());

            } catch (JSONException e) {
                e.printStackTrace();
                // Every failure turns into this fixed ERR payload, so onPostExecute always takes
                // the web-view fallback.
                return "{\"result\":\"ERR\"}";
            }catch (Exception e) {
                e.printStackTrace();
                return "{\"result\":\"ERR\"}";

            }

            return obj.toString();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                JSONObject json = new JSONObject(result);
                Activity activity;
                // A missing result key throws JSONException. It is only printed, so neither
                // navigation nor finish happens and this activity stays open.
                if (json.getString("result").equalsIgnoreCase("OK")) {

                    // memberInfo is read with getString and parsed again, which works whether the
                    // field is a nested object or a JSON string.
                    JSONObject jsonMemeberInfo = new JSONObject(
                            json.getString("memberInfo"));
                    Intent intent = new Intent(AppLinkerActivity.this,
                            OtherProfile.class);

                    intent.putExtra("user_id", jsonMemeberInfo.getString("id"));
                    startActivity(intent);

                    activity = AppLinkerActivity.this;

                }else if(json.getString("result").equalsIgnoreCase("ERR")) {

                    Intent newIntent = new Intent(AppLinkerActivity.this, WebViewActivity.class);
                    newIntent.putExtra("loadUrl", loadUrl);
                    startActivity(newIntent);

                    activity = AppLinkerActivity.this;
                }else{
                    // A result that is neither OK nor ERR shows the server's message and still
                    // falls back to the web view.
                    SnackbarHelper.showMessage(AppLinkerActivity.this, json.getString("message"));
                    Intent newIntent = new Intent(AppLinkerActivity.this, WebViewActivity.class);
                    newIntent.putExtra("loadUrl", loadUrl);
                    startActivity(newIntent);

                    activity = AppLinkerActivity.this;
                }
                // Reached from all three branches, so the activity finishes after any successful
                // navigation.
                activity.finish();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    class NoLoginProfileTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            JSONObject jsonObject = new JSONObject();
            JSONObject obj = new JSONObject();
            try {

                getSharedPreferences(getResources().getString(
                        R.string.app_name), MODE_PRIVATE);

                // The logged-out request uses its own method name and sends no memberKey.
                jsonObject.put("method","get_other_profile_for_name_nologin");

                jsonObject.put("user_name", params[0]);
                String jsonResponse = ApiClient.sendRequest(jsonObject);

                obj = new JSONObject(jsonResponse.trim());

            } catch (JSONException e) {
                e.printStackTrace();
                return "{\"result\":\"ERR\"}";
            }catch (Exception e) {
                e.printStackTrace();
                return "{\"result\":\"ERR\"}";

            }

            return obj.toString();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                JSONObject json = new JSONObject(result);
                Activity activity;
                if (json.getString("result").equalsIgnoreCase("OK")) {

                    JSONObject jsonMemeberInfo = new JSONObject(
                            json.getString("memberInfo"));
                    Intent intent = new Intent(AppLinkerActivity.this,
                            NoLoginOtherProfile.class);
                    intent.putExtra("user_id", jsonMemeberInfo.getString("id"));
                    startActivity(intent);

                    activity = AppLinkerActivity.this;

                }else if(json.getString("result").equalsIgnoreCase("ERR")) {

                    Intent newIntent = new Intent(AppLinkerActivity.this, WebViewActivity.class);
                    newIntent.putExtra("loadUrl", loadUrl);
                    startActivity(newIntent);

                    activity = AppLinkerActivity.this;
                }else{
                    SnackbarHelper.showMessage(AppLinkerActivity.this, json.getString("message"));
                    Intent newIntent = new Intent(AppLinkerActivity.this, WebViewActivity.class);
                    newIntent.putExtra("loadUrl", loadUrl);
                    startActivity(newIntent);

                    activity = AppLinkerActivity.this;
                }
                // As in the logged-in task, finish runs only when the response parsed and had a
                // result key.
                activity.finish();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
