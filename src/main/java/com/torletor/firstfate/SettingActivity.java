/*
 * Runs the account settings screen, where each row opens a dialog, a date picker, another screen
 * or a confirmation box. Profile edits go through one path: a dialog listener stores the chosen
 * values in the pending fields, sets pendingAction, and starts UpdateProfileTask. On a background
 * thread, updateProfileRequest reads pendingAction to build the JSON request. If the server
 * answers "OK", onPostExecute writes the confirmed value to SharedPreferences and resets the
 * fields. Logout and deactivation both clear every stored preference, finish each activity in
 * activityList and open LoginActivity. The About row fetches its text from the server before
 * showing it.
 */
package com.torletor.firstfate;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.AboutAppDialog;
import app.dialog.ChangeGenderDialog;
import app.dialog.ChangeNameDialog;
import app.dialog.ChangePasswordDialog;
import app.dialog.DialogClickListener;
import app.dialog.PrivacyDialog;
import untils.ApiClient;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

/**
 * Ten of the rows send their clicks to this activity's onClick, which dispatches on the view id.
 * The friend and back rows get their own anonymous listeners instead.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Clickable rows of the settings screen, each bound to a view id in onCreate.
     */
    RelativeLayout backLayout, friendLayout, changeNameLayout, genderLayout, birthdayLayout, inviteLayout, logoutLayout, passwordLayout, privateSettingLayout, notificationLayout, deactivateAccountLayout ,aboutLayout;

    /**
     * Assigned in onCreate from the app_name preference file. Because these are static, they keep
     * the values of the most recently created instance. logout clears the whole file through
     * preferencesEditor.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor preferencesEditor;
    /**
     * currentPassword holds the stored password hash, not plain text, and is compared against a
     * freshly computed hash. oldPassword and newPassword hold what was typed until a password
     * change succeeds.
     */
    String currentName, newPassword, oldPassword, currentGender, currentPassword ;
    /**
     * Month is zero-based, as Calendar and DatePicker use it; it is stored in preferences in that
     * form too.
     */
    int birthYear, birthMonth, birthDay;
    /**
     * pendingAction is one of "birthday", "gender", "select_name", "select_password" or "privacy".
     * It must be set before UpdateProfileTask runs, because both the request builder and the
     * result handler branch on it. After a successful update it is reset to "".
     */
    String pendingName, pendingBirthday, pendingGender, pendingAction;
    /**
     * Flags sent as 0 or 1 under is_private, allow_chat, disable_arlocate and allow_lastseen. They
     * are static, so every instance shares them. After the privacy dialog has run, the last value
     * set stays until a successful update resets all four to 0.
     */
    static int isPrivate, allowChat, disableArLocate, allowLastSeen;




    /**
     * A single progress dialog shared by all three AsyncTasks: onPreExecute shows it and
     * onPostExecute dismisses it.
     */
    ProgressDialog progressDialog;

    /**
     * Kept so pickBirthday can fall back to today's date when no birthday is stored.
     */
    Calendar calendar;

    @Override
    public void onResume() {
        super.onResume();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_settings);
        // Registering here lets logout and DeactivateTask finish this screen along with the rest
        // of the list.
        activityList.add(this);
        progressDialog=createProgressDialog(this);
        // Every later read and write in this class uses this same file, named after the app_name
        // string resource.
        preferences = getSharedPreferences(getResources().getString(R.string.app_name),	MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        calendar = Calendar.getInstance();
        // Defaults the birth fields to today's date until a stored birthday or a picked date
        // replaces them.
        birthYear = calendar.get(calendar.YEAR);
        birthMonth = calendar.get(calendar.MONTH);
        birthDay = calendar.get(calendar.DAY_OF_MONTH);
        logoutLayout = findViewById(R.id.lay_logout);
        backLayout = findViewById(R.id.back);
        changeNameLayout = findViewById(R.id.lay_change_name);
        genderLayout = findViewById(R.id.lay_gender);
        birthdayLayout = (RelativeLayout) findViewById(R.id.lay_date_birthday);
        inviteLayout = (RelativeLayout) findViewById(R.id.lay_invite);
        passwordLayout = findViewById(R.id.lay_password);
        privateSettingLayout = findViewById(R.id.lay_private_setting);
        deactivateAccountLayout = findViewById(R.id.lay_deactivate_account);
        notificationLayout = (RelativeLayout) findViewById(R.id.lay_notification);
        aboutLayout = (RelativeLayout) findViewById(R.id.lay_about);
        friendLayout = findViewById(R.id.friend);

        // Opens FriendAdd without finishing this screen, so Back returns here.
        friendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(SettingActivity.this,FriendAdd.class));

            }
        });
        logoutLayout.setOnClickListener(this);
        changeNameLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        privateSettingLayout.setOnClickListener(this);
        deactivateAccountLayout.setOnClickListener(this);
        notificationLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    // BIRTHDAY EDIT
    private void pickBirthday()
    {
        // A stored birthday of all zeros means none has been saved yet, so the picker opens on
        // today's date.
        if( preferences.getInt(PrefKeys.birthYearPref,  0 ) == 0 && preferences.getInt(PrefKeys.birthMonthPref, 0 ) ==0 && preferences.getInt(PrefKeys.birthDayPref, 0 ) == 0)
        {
            birthYear = calendar.get(calendar.YEAR);
            birthMonth = calendar.get(calendar.MONTH);
            birthDay = calendar.get(calendar.DAY_OF_MONTH);
        }
        else{
            // Opens the same preference file as the preferences field, so the values match.
            SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            birthYear = sharedPreferences.getInt(PrefKeys.birthYearPref,  0 );
            birthMonth = sharedPreferences.getInt(PrefKeys.birthMonthPref, 0 ) ;
            birthDay = sharedPreferences.getInt(PrefKeys.birthDayPref, 0 ) ;
        }
        // Runs only when the user confirms a date. A cancelled picker starts no request and leaves
        // pendingAction unchanged.
        DatePickerDialog.OnDateSetListener datePickerListener=new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
                pendingAction = "birthday";
                // DatePicker months are zero-based, so 1 is added for the server string. For
                // example, 5 March 1990 arrives as (1990, 2, 5) and becomes "1990-3-5", with no
                // zero padding. birthMonth keeps the 2.
                pendingBirthday= (selectedYear+"-"+(selectedMonth+1)+"-"+selectedDay);
                birthYear = selectedYear;
                birthMonth = selectedMonth;
                birthDay = selectedDay;
                // The birth fields are written to preferences only if the server replies "OK"; the
                // picker itself does not save them.
                new UpdateProfileTask().execute();
            }
        };
        // Opens on the stored birthday, or on today's date if none is saved.
        DatePickerDialog datePicker=new DatePickerDialog(SettingActivity.this, datePickerListener, birthYear , birthMonth, birthDay);
        datePicker.show();

    }
    // END
    private void  changeGender()
    {
        // An empty string is passed when no gender is stored yet.
        currentGender = preferences.getString(PrefKeys.genderPref, "");
        ChangeGenderDialog dialog = new ChangeGenderDialog(this, currentGender);
        dialog.setCancelable(false);
        dialog.setListener(new DialogClickListener() {
            @Override
            public void onViewClick(View view) {
                switch (view.getId()) {
                    case R.id.lay_cancel:
                        dialog.dismiss();
                        break;
                    case R.id.lay_submit:
                        String gender ="";
                        // Rejects the submit if none of the three options yields a value; the
                        // dialog stays open for another try.
                        if (TextUtils.isEmpty(dialog.getMaleValue()) && TextUtils.isEmpty(dialog.getFemaleValue()) && TextUtils.isEmpty(dialog.getOtherValue())) {

                            Toast.makeText(SettingActivity.this, "Wrong! Please Select Your Gender", Toast.LENGTH_SHORT).show();
                        }else{
                            pendingAction = "gender";
                            // If more than one option returns a value, female wins over other, and
                            // other wins over male.
                            if (!TextUtils.isEmpty(dialog.getFemaleValue()))
                            {
                                gender = dialog.getFemaleValue();
                            } else if (!TextUtils.isEmpty(dialog.getOtherValue()))
                            {
                                gender = dialog.getOtherValue();
                            } else {
                                gender = dialog.getMaleValue();
                            }
                            pendingGender = gender;
                            new UpdateProfileTask().execute();
                            // The dialog is dismissed only after the request starts. An empty
                            // selection keeps it open.
                            dialog.dismiss();
                        }

                        break;
                }
            }
        });
        dialog.show();
    }

    //PASSWORD DIALOG BOX AND EDIT TASK
    private void changePassword()
    {
        // Read once when the dialog opens; it holds the stored hash, which the typed current
        // password is checked against.
        currentPassword = preferences.getString(PrefKeys.passwordPref, "");
        ChangePasswordDialog dialog = new ChangePasswordDialog(this);
        dialog.setCancelable(false);
        dialog.setListener(new DialogClickListener() {
            @Override
            public void onViewClick(View view) {
                switch (view.getId()) {
                    case R.id.lay_cancel:
                        dialog.dismiss();
                        break;
                    case R.id.lay_submit:

                        // Checks run in order: current, new, confirm. Only the first empty field
                        // is reported and cleared.
                        if (TextUtils.isEmpty(dialog.getCurrentPassword())) {
                            Toast.makeText(SettingActivity.this, "Wrong! Please Enter Your Current Password", Toast.LENGTH_SHORT).show();
                            dialog.clearCurrentPassword();
                        }else if (TextUtils.isEmpty(dialog.getNewPassword())){
                            Toast.makeText(SettingActivity.this, "Wrong! Please Enter Your New Password", Toast.LENGTH_SHORT).show();
                            dialog.clearNewPassword();
                        }else if (TextUtils.isEmpty(dialog.getConfirmPassword())){
                            Toast.makeText(SettingActivity.this, "Wrong! Please Enter Your Confirm Password", Toast.LENGTH_SHORT).show();
                            dialog.clearConfirmPassword();
                        }else {
                            // The typed current password is hashed with the stored userId and
                            // compared to the saved hash, so a wrong entry is caught locally and
                            // no request is sent.
                            if ( currentPassword.equals(PrefKeys.passwordHash(preferences.getString(PrefKeys.userId, ""), dialog.getCurrentPassword()))){
                                // The match check comes before the length check, so a short but
                                // mismatched pair reports the mismatch and clears both fields.
                                if (dialog.getNewPassword().equals(dialog.getConfirmPassword()))
                                {
                                    // New passwords shorter than 6 characters are rejected here.
                                    // For example, "abc12" has length 5 and is refused, while
                                    // "abc123" passes.
                                    if (dialog.getNewPassword().length() < 6) {
                                        Toast.makeText(SettingActivity.this, getResources().getString(R.string.enter_more_pwd), Toast.LENGTH_SHORT).show();
                                        dialog.clearNewPassword();
                                        dialog.clearConfirmPassword();
                                    }else{
                                        // Both plain values are kept until onPostExecute, which
                                        // hashes newPassword for storage and then blanks both.
                                        newPassword = dialog.getNewPassword();
                                        oldPassword = dialog.getCurrentPassword();
                                        pendingAction = "select_password";
                                        new UpdateProfileTask().execute();
                                        dialog.dismiss();
                                    }

                                } else {
                                    Toast.makeText(SettingActivity.this, "Oops! New Password and Confirm Password are Different from each Other", Toast.LENGTH_SHORT).show();
                                    dialog.clearConfirmPassword();
                                    dialog.clearNewPassword();
                                }
                            } else {
                                Toast.makeText(SettingActivity.this, "Current Password Is Wrong!", Toast.LENGTH_SHORT).show();
                                dialog.clearCurrentPassword();
                            }
                        }

                        break;
                }
            }
        });
        dialog.show();

    }
    // END DIALOG BOX

    //Name Edit
    private void changeName(){
        // The current name is loaded into the dialog and used to reject an unchanged submit.
        currentName = preferences.getString(PrefKeys.namePref, "");

        ChangeNameDialog dialog = new ChangeNameDialog(this, currentName);
        dialog.setCancelable(false);
        dialog.setListener(new DialogClickListener() {
            @Override
            public void onViewClick(View view) {
                switch (view.getId()) {
                    case R.id.lay_cancel:
                        dialog.dismiss();
                        break;
                    case R.id.lay_submit:
                        // Stored at once but sent only if it is non-empty and differs from
                        // currentName; the comparison is exact and case-sensitive.
                        pendingName = dialog.getName();
                        if (TextUtils.isEmpty(pendingName)){
                            Toast.makeText(SettingActivity.this, "Wrong! Please Enter Your Name", Toast.LENGTH_SHORT).show();
                        }else {
                            if (currentName.equals(pendingName)){
                                Toast.makeText(SettingActivity.this, "Wrong! Please Change Your Name", Toast.LENGTH_SHORT).show();
                            }else{
                                pendingAction = "select_name";
                                new UpdateProfileTask().execute();
                                dialog.dismiss();
                            }

                        }

                        break;
                }
            }
        });
        dialog.show();
    }
    //End Edit Name Method


    // Send an invite message to friends

    private void shareInvite()
    {
        String name = preferences.getString(PrefKeys.namePref, "");
        // The stored display name is appended to the profile link as is. If no name is stored, the
        // link ends at the slash.
        String link = "https://www.orbitly.example/"+ name;
        String message = "Hey! Follow me "+"@"+name+" on Orbitly Social App, an AR based Social App. Check my Reputation Score, my Talents and see what I am upto these days. Do drop me a chat message via app, when you are here." + " \n "+ "Here's my profile link: "+ link;
        Intent inviteIntent = new Intent(Intent.ACTION_SEND);
        inviteIntent.setType("text/plain");
        inviteIntent.putExtra(Intent.EXTRA_SUBJECT, "Follow me on this Awesome Social App - Orbitly");
        inviteIntent.putExtra(Intent.EXTRA_TEXT, message);
        // The chooser lets the user pick any app that accepts text/plain sends.
        startActivity(Intent.createChooser(inviteIntent, "Send an Invite message to Friends via"));
    }

    private void openNotifications() {
        Intent intent = new Intent(SettingActivity.this,SetNotification.class);
        startActivity(intent);
    }


    private void openPrivacySettings() {
        Boolean priv, msg, ar,lastseen;
        // Any nonzero stored value counts as on and is normalised to 1. A missing key reads as 0,
        // which means off.
        if (preferences.getInt(PrefKeys.isPrivatePref, 0) == 0)
        {
            priv = false;
            isPrivate = 0;
        }else {
            priv = true;
            isPrivate = 1;
        }
        if (preferences.getInt(PrefKeys.allowChatPref, 0) == 0)
        {
            msg = false;
            allowChat = 0;
        }else {
            msg = true;
            allowChat = 1;
        }
        if (preferences.getInt(PrefKeys.disableArLocatePref, 0) == 0)
        {
            ar = false;
            disableArLocate = 0;
        }else {
            ar = true;
            disableArLocate = 1;
        }
        if (preferences.getInt(PrefKeys.allowLastSeenPref, 0) == 0)
        {
            lastseen = false;
            allowLastSeen = 0;
        }else {
            lastseen = true;
            allowLastSeen = 1;
        }
        // The dialog starts from the stored switch states, not from the static flags left by an
        // earlier run.
        PrivacyDialog dialog = new PrivacyDialog(this, priv, msg, ar, lastseen);
        dialog.setCancelable(false);
        dialog.setListener(new DialogClickListener() {
            @Override
            public void onViewClick(View view) {
                switch (view.getId()) {
                    case R.id.lay_cancel:
                        dialog.dismiss();
                        break;
                    case R.id.privacySwitchLayout:
                        // Tapping a row flips its switch. The value is read before the flip: "yes"
                        // means the switch was on, so it is turned off and the flag set to 0. Any
                        // value other than "yes" or "no" leaves both unchanged.
                        String pValue = dialog.getPrivacyValue();
                        if(pValue.equals("yes")){
                            dialog.setPrivacyChecked(false);
                            pendingAction = "privacy";
                            isPrivate = 0;
                        } else if (pValue.equals("no")) {
                            dialog.setPrivacyChecked(true);
                            pendingAction = "privacy";
                            isPrivate = 1;
                        }
                        break;
                    case R.id.messageSwitchLayout:
                        String mValue = dialog.getMessageValue();
                        if(mValue.equals("yes")){
                            dialog.setMessageChecked(false);
                            pendingAction = "privacy";
                            allowChat= 0;
                        } else if (mValue.equals("no")) {
                            dialog.setMessageChecked(true);
                            pendingAction = "privacy";
                            allowChat= 1;
                        }
                        break;
                    case R.id.arSwitchLayout:
                        String arValue = dialog.getArValue();
                        if(arValue.equals("yes")){
                            dialog.setArChecked(false);
                            pendingAction = "privacy";
                            disableArLocate= 0;
                        } else if (arValue.equals("no")) {
                            dialog.setArChecked(true);
                            pendingAction = "privacy";
                            disableArLocate= 1;
                        }
                        break;
                    case R.id.lastseenSwitchLayout:
                        String lastseenValue = dialog.getLastSeenValue();
                        if(lastseenValue.equals("yes")){
                            dialog.setLastSeenChecked(false);
                            pendingAction = "privacy";
                            allowLastSeen= 0;
                        } else if (lastseenValue.equals("no")) {
                            dialog.setLastSeenChecked(true);
                            pendingAction = "privacy";
                            allowLastSeen= 1;
                        }
                        break;
                    case R.id.lay_submit:
                        // On submit, all four flags are re-read from the dialog, so the values set
                        // by the toggle cases are replaced. A value other than "yes" or "no" keeps
                        // the flag's previous state.
                        pendingAction = "privacy";
                        String messageChoice = dialog.getMessageValue();
                        if(messageChoice.equals("yes")){
                            allowChat= 1;
                        } else if (messageChoice.equals("no")) {
                            allowChat= 0;
                        }
                        String privacyChoice = dialog.getPrivacyValue();
                        if(privacyChoice.equals("yes")){
                            isPrivate = 1;
                        } else if (privacyChoice.equals("no")) {
                            isPrivate = 0;
                        }
                        String ar = dialog.getArValue();
                        if(ar.equals("yes")){
                            disableArLocate= 1;
                        } else if (ar.equals("no")) {
                            disableArLocate= 0;
                        }
                        String lastseen = dialog.getLastSeenValue();
                        if(lastseen.equals("yes")){
                            allowLastSeen = 1;
                        } else if (lastseen.equals("no")) {
                            allowLastSeen= 0;
                        }
                        // The privacy request always sends all four flags, even if the user
                        // changed none.
                        new UpdateProfileTask().execute();
                        dialog.dismiss();
                        break;
                }
            }
        });
        dialog.show();
    }

    private void deactivateAccount(){

        // Cancel is wired to the neutral button and does nothing but close the box; only "Yes"
        // starts the deactivation request.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Do you want to Deactivate your Account?");
        alert.setMessage("Your Friends will not be able to search you or view your profile.");
        alert.setNeutralButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // DeactivateTask runs the set_active request with active set to 0.
                new DeactivateTask().execute();
            }
        });
        alert.show();

    }

    private void logout(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:

                        // The request, including memberKey, is built before
                        // preferencesEditor.clear() below. After the clear, the key would read as
                        // "".
                        final JSONObject json = new JSONObject();
                        try{
                            SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
                            // The request is not awaited and its result is ignored. Any exception
                            // while building it is swallowed, and logout goes on locally anyway.
                            json.put("method", "set_logout");
                            json.put("memberKey", preferences.getString(PrefKeys.memberKeyPref, ""));
                            // Sent from a worker thread: the main thread may not use the network.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ApiClient.sendRequest( json );
                                }
                            }).start();

                        } catch( Exception exception) {
                        }

                        //to clear the user key
                        preferencesEditor.clear();
                        // clear() removes every key in the file, including memberKey, the stored
                        // profile values and the privacy flags.
                        preferencesEditor.commit();

                        // close the open activities
                        PrefKeys.sessionKey = "";
                        // Finishes every activity registered in activityList, this one included,
                        // so Back cannot return to signed-in screens.
                        for(int i = 0; i < activityList.size(); i++)
                            activityList.get(i).finish();

                        // LoginActivity is started after the finish calls, so it becomes the
                        // remaining screen.
                        Intent intent = new Intent( SettingActivity.this, LoginActivity.class );
                        startActivity( intent );
                        finish();

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
        builder.setMessage( getResources().getString(R.string.reallySignOut) ).setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
    }

    @Override
    public void onClick(View v) {

        // Only the ten rows given this listener in onCreate reach this switch; any other id falls
        // through and does nothing.
        switch (v.getId()) {

            case R.id.lay_logout:
                logout();
                break;
            case R.id.lay_change_name:
                changeName();
                break;
            case R.id.lay_gender:
                changeGender();
                break;
            case R.id.lay_date_birthday:
                pickBirthday();
                break;
            case R.id.lay_invite:
                shareInvite();
                break;
            case R.id.lay_password:
                changePassword();
                break;
            case R.id.lay_notification:
                openNotifications();
                break;
            case R.id.lay_about:
                showAbout();
                break;
            case R.id.lay_deactivate_account:
                deactivateAccount();
                break;
            case R.id.lay_private_setting:
                openPrivacySettings();
                break;

        }

    }

    public void showAbout()
    {
        // The About text is requested only when a network is available; otherwise the error is
        // shown and no progress dialog appears.
        if ( isNetworkAvailable(this) )
            new AboutAppTask().execute();
        else
            showNetworkError(this);
    }

    class AboutAppTask extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground(Void... voids) {
            // Runs on a background thread, because aboutAppRequest makes the network call.
            return aboutAppRequest();
        }

        @Override
        protected void onPostExecute(String strResponse) {
            super.onPostExecute(strResponse);
            // Dismissed before parsing, so the spinner closes even when the response cannot be
            // read.
            progressDialog.dismiss();

            SharedPreferences.Editor editor = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE).edit();

            try
            {
                JSONObject jsonObject = new JSONObject(strResponse);

                // "OK" opens a dialog with the about_app text. Any other result, "ERR" included,
                // shows the server's message in a snackbar. A response without "result" throws
                // JSONException, which is printed, so nothing is shown.
                if( jsonObject.getString("result").equalsIgnoreCase("OK") ) {

                    AboutAppDialog dialog = new AboutAppDialog(SettingActivity.this, jsonObject.getString("about_app"));
                    dialog.setCancelable(true);
                    dialog.setListener(new DialogClickListener() {
                        @Override
                        public void onViewClick(View view) {
                            switch (view.getId()) {
                                case R.id.lay_cancel:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    });
                    dialog.show();
                }
                else if ( jsonObject.getString("result").equalsIgnoreCase("ERR") )
                    SnackbarHelper.showMessage(SettingActivity.this, jsonObject.getString("message"));
                else
                    SnackbarHelper.showMessage(SettingActivity.this, jsonObject.getString("message"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog.show();
        }
    }

    /**
     * Sends a set_active request with active set to 0 for the stored memberKey. The server's reply
     * is returned as JSON text; if any step fails, "{}" is returned instead.
     */
    public String deactivateRequest(){

        JSONObject json = new JSONObject();
        JSONObject responseJsonObject = new JSONObject();
        String strResponse = "";

        try
        {
            SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            json.put("method", "set_active");
            json.put("active", 0 );
            json.put("memberKey", preferences.getString(PrefKeys.memberKeyPref, ""));
            // The reply is trimmed before parsing, so leading or trailing whitespace from the
            // server does not break new JSONObject.
            strResponse = ( ApiClient.sendRequest( json ) ).trim();
            responseJsonObject = new JSONObject( strResponse.trim() );
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // If sending or parsing failed, this is the empty object, "{}". DeactivateTask then finds
        // no "result" key and ends in its JSONException catch.
        return responseJsonObject.toString();
    }

    class DeactivateTask extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground(Void... voids) {
            return deactivateRequest();
        }

        @Override
        protected void onPostExecute(String strResponse) {
            super.onPostExecute(strResponse);
            progressDialog.dismiss();

            SharedPreferences.Editor editor = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE).edit();

            try
            {
                // Parses the text returned by deactivateRequest; "{}" parses, but the getString
                // call below then throws JSONException.
                JSONObject jsonObject = new JSONObject(strResponse);

                if( jsonObject.getString("result").equalsIgnoreCase("OK") ) {

                    Toast.makeText(SettingActivity.this, getResources().getString(R.string.success_set),
                            Toast.LENGTH_LONG).show();

                    // The whole preference file is cleared only after the server confirms, so a
                    // failed deactivation keeps the user signed in.
                    editor.clear();
                    editor.commit();

                    // As in logout, every activity in activityList is finished before
                    // LoginActivity opens.
                    for(int i = 0; i < activityList.size(); i++)
                        (activityList.get(i)).finish();

                    Intent intent = new Intent( SettingActivity.this, LoginActivity.class );
                    startActivity( intent );
                    finish();
                }
                else if ( jsonObject.getString("result").equalsIgnoreCase("ERR") )
                    SnackbarHelper.showMessage(SettingActivity.this, jsonObject.getString("message"));
                else
                    SnackbarHelper.showMessage(SettingActivity.this, jsonObject.getString("message"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog.show();
        }
    }

    /**
     * Builds one request from pendingAction and the pending fields, sends it and returns the reply
     * as JSON text. On failure it returns "{}". The method must not run before pendingAction is
     * set, because the equals calls below need a non-null value.
     */
    public String updateProfileRequest(){

        JSONObject json = new JSONObject();
        JSONObject responseJsonObject = new JSONObject();
        String strResponse = "";

        try
        {
            SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            // name, password and privacy each have their own method. gender and birthday fall to
            // the else branch, set_profile, which resends the stored name.
            if(pendingAction.equals("select_name"))
            {
                json.put("method", "set_user_name");
                json.put("user_name", pendingName);

            } else if(pendingAction.equals("select_password"))
            {
                json.put("method", "change_password");
                json.put("old_user_pass", oldPassword);
                json.put("user_pass", newPassword);
            }
            else if(pendingAction.equals("privacy"))
            {
                json.put("method", "set_private");
                json.put("is_private", isPrivate);
                json.put("allow_chat", allowChat);
                json.put("disable_arlocate", disableArLocate);
                json.put("allow_lastseen", allowLastSeen);
            }else {
                json.put("method", "set_profile");
                json.put("user_name", preferences.getString(PrefKeys.namePref, ""));
            }

            // memberKey is added for every action; it is added after the method-specific fields,
            // before the extra profile fields.
            json.put("memberKey", preferences.getString(PrefKeys.memberKeyPref, ""));
            // gender and birthday add their single field on top of set_profile. For example,
            // "gender" sends method set_profile, user_name set to the stored name, memberKey, and
            // user_gender set to pendingGender.
            if (pendingAction.equals("gender"))
            {
                json.put("user_gender", pendingGender);

            }else if(pendingAction.equals("birthday")){
                json.put("user_birthday", pendingBirthday);
            }
            // If the reply cannot be parsed, the catch leaves responseJsonObject empty, and "{}"
            // is returned.
            strResponse = ( ApiClient.sendRequest( json ) ).trim();
            responseJsonObject = new JSONObject( strResponse.trim() );
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return responseJsonObject.toString();
    }

    class UpdateProfileTask extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground(Void... voids) {
            return updateProfileRequest();
        }

        @Override
        protected void onPostExecute(String strResponse) {
            super.onPostExecute(strResponse);
            // Dismissed first, so the spinner closes even if parsing below fails.
            progressDialog.dismiss();

            SharedPreferences.Editor editor = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE).edit();

            try
            {
                JSONObject jsonObject = new JSONObject(strResponse);

                // Local preferences change only on an "OK" result. On "ERR" or anything else, the
                // pending fields and pendingAction keep their values.
                if( jsonObject.getString("result").equalsIgnoreCase("OK") ) {

                    // Each branch saves only the value for the action just sent, then blanks its
                    // pending fields and pendingAction.
                    if( pendingAction.equals("gender")) {
                        SharedPreferences.Editor preferencesEditor= getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
                        preferencesEditor.putString(PrefKeys.genderPref, pendingGender);
                        preferencesEditor.commit();
                        pendingGender = "";
                        pendingAction = "";
                    }else if( (pendingAction.equals("birthday")))
                    {
                        SharedPreferences.Editor preferencesEditor= getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
                        // Stores the zero-based month from the picker. For example, March is saved
                        // as 2, which pickBirthday passes back to DatePickerDialog unchanged.
                        preferencesEditor.putInt(PrefKeys.birthYearPref, birthYear);
                        preferencesEditor.putInt(PrefKeys.birthMonthPref, birthMonth);
                        preferencesEditor.putInt(PrefKeys.birthDayPref, birthDay);
                        preferencesEditor.commit();
                        pendingBirthday = "";
                        pendingAction = "";
                        // The fields are zeroed after the put calls, so the stored values are not
                        // affected. pickBirthday reloads them from preferences next time.
                        birthYear = 0;
                        birthMonth = 0;
                        birthDay = 0;

                    } else if( (pendingAction.equals("select_name")))
                    {
                        SharedPreferences.Editor preferencesEditor= getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
                        // putString takes the current pendingName before it is blanked on the next
                        // line, so the clear does not change the saved name.
                        preferencesEditor.putString(PrefKeys.namePref, pendingName);
                        pendingName = "";
                        pendingAction = "";
                        preferencesEditor.commit();
                    }
                    else if( (pendingAction.equals("select_password")))
                    {
                        SharedPreferences.Editor preferencesEditor= getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
                        // Stores the hash of the new password, built with the stored userId, so
                        // later changePassword checks compare against it.
                        preferencesEditor.putString(PrefKeys.passwordPref, PrefKeys.passwordHash(preferences.getString(PrefKeys.userId, ""), newPassword));
                        pendingAction = "";
                        oldPassword = "";
                        newPassword = "";
                        preferencesEditor.commit();
                    }
                    else if( (pendingAction.equals("privacy")))
                    {
                        SharedPreferences.Editor preferencesEditor= getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
                        // The four flags are saved before being reset to 0, so the preferences
                        // keep the values the server accepted.
                        preferencesEditor.putInt(PrefKeys.isPrivatePref, isPrivate);
                        preferencesEditor.putInt(PrefKeys.allowChatPref, allowChat);
                        preferencesEditor.putInt(PrefKeys.disableArLocatePref, disableArLocate);
                        preferencesEditor.putInt(PrefKeys.allowLastSeenPref, allowLastSeen);
                        //Reset Data
                        allowChat = 0;
                        isPrivate = 0;
                        disableArLocate = 0;
                        allowLastSeen = 0;
                        pendingAction = "";
                        preferencesEditor.commit();
                    }
                    // The success toast shows for any "OK" reply, whichever branch, if any,
                    // matched above.
                    Toast.makeText(SettingActivity.this, getResources().getString(R.string.success_set),
                            Toast.LENGTH_LONG).show();
                }
                else if ( jsonObject.getString("result").equalsIgnoreCase("ERR") )
                    SnackbarHelper.showMessage(SettingActivity.this, jsonObject.getString("message"));
                else
                    SnackbarHelper.showMessage(SettingActivity.this, jsonObject.getString("message"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog.show();
        }
    }


    public String aboutAppRequest()
    {
        // Requests the about text with method get_about_app and the stored memberKey.
        JSONObject jsonRequestObject = new JSONObject();
        JSONObject jsonResponseObject = new JSONObject();

        try
        {
            SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);

            jsonRequestObject.put("method", "get_about_app");
            jsonRequestObject.put("memberKey", preferences.getString(PrefKeys.memberKeyPref, ""));

            String strResponse = ApiClient.sendRequest(jsonRequestObject);
            // The reply is trimmed before parsing. If sending fails or the reply is not valid
            // JSON, the exception is caught and the empty object is kept.
            jsonResponseObject = new JSONObject( strResponse.trim() );
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Returns "{}" whenever any step above failed. AboutAppTask then finds no "result" key and
        // shows nothing.
        return jsonResponseObject.toString();
    }


}
