/*
 * Confirmation screen for cancelling an event: Yes and No send an "update_event" request with
 * is_cancel 1 or 0 for the event id read from the event JSON, while the back and go-back buttons
 * set the activity's actionMode to 0 and refresh. The request is built in requestJson and sent by
 * fetchJson. readResult then checks that the stored request was update_event, shows the server's
 * message, and returns to the event screen only when the result is OK.
 */
package com.torletor.firstfate.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torletor.firstfate.R;

import org.json.JSONObject;

import untils.PrefKeys;
import untils.SnackbarHelper;

import com.nostra13.universalimageloader.core.ImageLoader;

public class EventCancelFragment extends MediaPickerFragment{

    /**
     * Stays 0 if onJsonReceived never ran or the JSON had no int "id", and that 0 is then sent as
     * the event id.
     */
    int eventId;

    private void sendCancelRequest(int isCancel) {
        try {
            // A fresh request object is built on each tap, so readResult checks the method of the
            // latest request.
            requestJson = mediaHelper.createRequest();
            requestJson.put("method", "update_event");
            SharedPreferences sharedPref = getActivity()
                    .getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

            // The member key comes from the private preferences file named after app_name; if it
            // is absent, an empty string is sent.
            requestJson.put("memberKey", sharedPref.getString(PrefKeys.memberKeyPref, ""));
            requestJson.put("id", eventId);
            requestJson.put("is_cancel", isCancel);
            // fetchJson runs only after every field is put; if any step before it throws, the
            // trace is printed and nothing is sent.
            fetchJson();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void returnToEvents() {
        // Mode 0 is distinct from the modes 1 to 5 that EventActionsFragment sets, and refresh
        // applies the change.
        activity.actionMode = 0;
        activity.refresh();
    }

    private void onEmptyRefresh() {

    }
    @Override
    public void onRefreshed() {
        // onRefreshed does nothing here.
        onEmptyRefresh();
    }

    @Override
    public void markUploadNeeded() {
        // Only raises the flag; nothing in this class reads it.
        uploadNeeded = true;
    }

    @Override
    public void onJsonReceived(JSONObject obj) {
        try {
            eventId = obj.getInt("id");
        } catch (Exception ex) {

        }
    }

    @Override
    public void readResult() {
        // The parent's readResult runs first, before responseJson is read here.
        super.readResult();
        try {

            // Only replies to update_event requests are handled; replies to other methods are
            // ignored.
            if (requestJson.get("method").toString().equals("update_event")) {
                JSONObject obj = responseJson;
                // "OK" is matched case-insensitively. On any other result the message is shown and
                // the screen stays open, so the user can try again.
                if (obj.getString("result").equalsIgnoreCase("OK")) {

                    SnackbarHelper.showMessage(activity, obj.getString("message"));
                    returnToEvents();

                } else {
                    // ERR and any other result both show the server's message in the same way.
                    if (obj.getString("result").equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(activity, obj.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(activity, obj.getString("message"));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("WrongViewCast")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Init Image Loader
        ImageLoader.getInstance();
    }


    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.lay_myevent_cancel_fragment, container, false);

        layout.findViewById(R.id.lay_back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
               returnToEvents();
            }
        });

        layout.findViewById(R.id.txtYes).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // is_cancel 1 asks for the event to be cancelled.
                sendCancelRequest(1);
            }
        });

        layout.findViewById(R.id.txtNo).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // is_cancel 0 is sent for the No answer.
                sendCancelRequest(0);
            }
        });

        layout.findViewById(R.id.txtGoBack).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                returnToEvents();
            }
        });

        return layout;
    }

}
