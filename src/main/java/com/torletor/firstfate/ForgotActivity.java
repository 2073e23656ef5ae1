/*
 * Lets a user ask for a password reset by email. A tap on the reset area validates the address,
 * checks connectivity, then runs ResetPasswordTask. That task shows the progress dialog, posts the
 * request off the UI thread through sendResetRequest and routes the JSON reply back on the UI
 * thread. An "OK" result leads to a dialog that opens the login screen and finishes the activities
 * in activityList, while the cancel area just closes this screen. onCreate must run first, since
 * it builds the progress dialog and finds the views the other methods use.
 */
package com.torletor.firstfate;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.torletor.firstfate.App.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import untils.BaseActivity;

public class ForgotActivity extends BaseActivity{
    RelativeLayout cancelLayout,resetLayout;
    EditText emailEdit;
    String emailPattern = "[a-zA-Z0-9._+-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
    ProgressDialog progressDialog;
    private void validateAndSubmit(){
        // On a mismatch the field shows an inline error and the method returns, so neither the
        // network check nor the request runs.
        if(!emailEdit.getText().toString().matches(emailPattern) || emailEdit.getText().toString().trim().length() == 0){
            emailEdit.setError("Please verify your mail id");
            return;
        }
        // With no connection no task is started and only the network error is shown.
        if(isNetworkAvailable(getApplicationContext())){
            new ResetPasswordTask().execute();
        }else{
            showNetworkError(this);
        }

    }
    public void showSuccessDialog(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog can only be left through the button that moves to login.
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getResources().getString(R.string.success));
        alertDialog.setNeutralButton(getResources().getString(R.string.okay) + "!",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Login is started before the loop because the loop also finishes this
                        // activity, which onCreate added to activityList.
                        Intent intent = new Intent(ForgotActivity.this,
                                LoginActivity.class);
                        startActivity(intent);
                        // close every activity that is still open
                        for (int ii = 0; ii < activityList.size(); ii++) {
                            activityList.get(ii).finish();
                        }
                    }
                });
        alertDialog.setMessage(getResources().getString(R.string.success_forgot));
        alertDialog.show();
    }

    /**
     * Runs on the background thread. If anything fails, the empty object "{}" is returned, which
     * makes the result lookup in onPostExecute throw, so the network error message is shown.
     */
    public String sendResetRequest() {
        JSONObject httpRequest = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        String http_resp = "";
        try {
            httpRequest.put("method", "forget_password");
            // The address is trimmed here, although validation ran on the untrimmed text.
            httpRequest.put("user_email", emailEdit.getText().toString().trim());
            http_resp = ApiClient.sendRequest(httpRequest);
            jsonObject = new JSONObject(http_resp.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
    @Override
    protected  void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_forgot);
        // Registering here is what lets the success dialog finish this screen along with the
        // others.
        activityList.add(this);
        // Created once and reused by every ResetPasswordTask run: onPreExecute shows it and
        // onPostExecute dismisses it.
        progressDialog = createProgressDialog(this);
        cancelLayout = (RelativeLayout)findViewById(R.id.lay_cancel);
        resetLayout = (RelativeLayout)findViewById(R.id.lay_reset);
        emailEdit = (EditText)findViewById(R.id.edittext_email);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both areas hide the keyboard first, so it does not stay over the next screen or
                // the error.
                hideKeyboard(ForgotActivity.this,emailEdit );
                finish();
            }
        });
        resetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(ForgotActivity.this,emailEdit );
                validateAndSubmit();
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    class ResetPasswordTask extends AsyncTask<Void, Void, String>{

        protected String doInBackground(Void... voids) {
            return sendResetRequest();
        }

        protected void onPreExecute(){
            super.onPreExecute();
            progressDialog.show();
        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before parsing, so the spinner is gone whichever branch runs, including
            // the error path.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                JSONObject jsonObject = new JSONObject(s);
                // There are three outcomes. "OK" opens the success dialog, "ERR" shows the
                // logged-out dialog, and any other result shows the server's "message". A reply
                // without "message" falls to the JSONException branch and shows the network error.
                if (jsonObject.getString("result")
                        .equalsIgnoreCase("OK")) {
                    showSuccessDialog();
                } else {
                    if(jsonObject.getString("result").equalsIgnoreCase("ERR")){
                        MyApp.showLoggedOutDialog(ForgotActivity.this);
                    }else {
                        showMessage(ForgotActivity.this, jsonObject.getString("message"));
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
                showNetworkError(ForgotActivity.this);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
