/*
 * Lets the user edit talent settings: up to two places picked from an autocomplete box, a map
 * switch and a notification switch. Once the view exists, onActivityCreated wires up the views and
 * starts LoadSettingsTask, which fetches the settings from the server, caches them in
 * SharedPreferences and then calls applySettings to show them. The save icon runs
 * SaveSettingsTask, which sends the current chip texts, switch states and coordinates, and on an
 * OK reply writes the locations and the map flag back to the cache. The chip texts, the latitude
 * and longitude strings and locationCount together describe the two location slots. addLocation
 * and the chip close handlers keep them in step.
 */
package com.torletor.firstfate.talent.feed;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import adapter.PlaceAutocompleteAdapter;

import com.robertlevonyan.views.chip.Chip;
import com.torletor.firstfate.R;
import com.torletor.firstfate.talent.TalentMainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import untils.PrefKeys;
import untils.SnackbarHelper;

public class TalentSettingsFragment extends Fragment {

    /**
     * Two location slots. Slot 1 is filled first, and closing slot 1 moves slot 2 into it.
     */
    Chip location1Chip;
    Chip location2Chip;

    AutoCompleteTextView locationInput;

    Switch mapSwitch;
    Switch notiSwitch;

    LinearLayout mapSwitchLayout;
    LinearLayout notificationLayout;

    ImageView backButton;
    ImageView saveButton;

    /**
     * Number of filled slots. addLocation refuses a new pick once it reaches 2, and each close
     * click lowers it by one.
     */
    int locationCount = 0;
    /**
     * Kept in step with mapSwitch by the row click and by applySettings; saving reads the switch
     * itself.
     */
    boolean mapEnabled = true;

    /**
     * Coordinates are stored as strings and are empty when unknown. A pair is sent only when both
     * parts are non-empty, and the cache holds only place names, so locations restored from it
     * carry no coordinates.
     */
    String latitude1 = "";
    String longitude1 = "";
    String latitude2 = "";
    String longitude2 = "";

    private PlaceAutocompleteAdapter locationAdapter;

    /**
     * An empty place name falls back to the address. The input is then cleared so the next search
     * starts blank.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            PlaceAutocompleteAdapter.Place2 item = locationAdapter.getItem(position);
            String name = item.getName();
            if(name.equals("")){
                name = item.getAddress();
            }
            addLocation(name, item.getLatitude(), item.getLongitude());
            locationInput.setText("");
        }
    };

    /**
     * Must run after locationInput has been found in onActivityCreated, because the listener and
     * the adapter are attached to it.
     */
    private void setupLocationInput(){
        locationInput.setOnItemClickListener(itemClickListener);

        locationAdapter = new PlaceAutocompleteAdapter(getActivity());

        locationInput.setAdapter(locationAdapter);
    }

    /**
     * With no locations, the pick goes into slot 1 and slot 2 is cleared and hidden. With one
     * location, the pick fills whichever slot is hidden. Example: count 1 with slot 1 showing, so
     * picking place X fills slot 2 and count becomes 2; a further pick only shows the snackbar.
     */
    public void addLocation(String location, String lat, String lng){
        if(locationCount >= 2){
            SnackbarHelper.showMessage(getActivity(), "Only Two Locations can be added. Please Remove a location");
            return;
        }
        if(locationCount > 0){
            if(location1Chip.getVisibility() == View.VISIBLE){
                location2Chip.setChipText(location);
                location2Chip.setVisibility(View.VISIBLE);
                latitude2 = lat;
                longitude2 = lng;
            }
            else{
                location1Chip.setChipText(location);
                location1Chip.setVisibility(View.VISIBLE);
                latitude1 = lat;
                longitude1 = lng;
            }
            locationCount++;
        }
        else{
            latitude1 = lat;
            longitude1 = lng;
            location2Chip.setChipText("");
            location1Chip.setChipText(location);
            location1Chip.setVisibility(View.VISIBLE);
            location2Chip.setVisibility(View.GONE);

            locationCount = 1;
        }
    }

    /**
     * Runs after onCreateView, so getView() lookups succeed. The load task is started last, after
     * every listener is attached and both chips are hidden.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        location1Chip = (Chip) getView().findViewById(R.id.location1);
        location2Chip = (Chip) getView().findViewById(R.id.location2);

        mapSwitchLayout = (LinearLayout) getView().findViewById(R.id.mapSwitchLayout);
        notificationLayout = (LinearLayout) getView().findViewById(R.id.notificationLayout);

        mapSwitch = (Switch) getView().findViewById(R.id.mapSwitch);
        notiSwitch = (Switch) getView().findViewById(R.id.notiSwitch);

        locationInput = (AutoCompleteTextView) getView().findViewById(R.id.txtLocation);

        backButton = (ImageView) getView().findViewById(R.id.back);
        saveButton = (ImageView) getView().findViewById(R.id.save);

        // The host activity must be a TalentMainActivity, or the cast throws.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TalentMainActivity)getActivity()).toggleDrawer();
            }
        });

        // Both chips stay hidden until applySettings or a pick shows them.
        location1Chip.setVisibility(View.GONE);
        location2Chip.setVisibility(View.GONE);

        SnackbarHelper.showMessage(getActivity(), "Save by clicking top right icon");

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SaveSettingsTask().execute();
            }
        });

        setupLocationInput();

        // Closing slot 1 moves slot 2's text into it, which keeps slot 1 filled while any location
        // remains. The coordinates move with the chip text.
        location1Chip.setOnCloseClickListener(new com.robertlevonyan.views.chip.OnCloseClickListener() {
            @Override
            public void onCloseClick(View view) {
                if(!location2Chip.getChipText().equals("")){
                    location1Chip.setChipText(location2Chip.getChipText());
                    latitude1 = latitude2;
                    longitude1 = longitude2;
                    latitude2 = "";
                    longitude2 = "";
                    location2Chip.setChipText("");
                    location2Chip.setVisibility(View.GONE);
                }
                else {
                    location1Chip.setChipText("");
                    latitude1 = "";
                    longitude1 = "";
                    location1Chip.setVisibility(View.GONE);
                }
                locationCount--;
            }
        });

        // Closing slot 2 clears its text and coordinates and hides it.
        location2Chip.setOnCloseClickListener(new com.robertlevonyan.views.chip.OnCloseClickListener() {
            @Override
            public void onCloseClick(View view) {
                location2Chip.setChipText("");
                latitude2 = "";
                longitude2 = "";
                location2Chip.setVisibility(View.GONE);
                locationCount--;
            }
        });

        // mapEnabled becomes the opposite of the switch's state at the moment of the click. This
        // handler flips the switch to match.
        mapSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mapSwitch.isChecked()){
                    mapSwitch.setChecked(false);
                    mapEnabled = false;
                }
                else{
                    mapSwitch.setChecked(true);
                    mapEnabled = true;
                }
            }
        });

        // The notification switch has no field of its own; saving reads its checked state
        // directly.
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(notiSwitch.isChecked()){
                    notiSwitch.setChecked(false);
                }
                else{
                    notiSwitch.setChecked(true);
                }
            }
        });

        new LoadSettingsTask().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.talent_settings,container,false);
    }

    /**
     * Runs on the background thread. It sends get_talent_settings with the cached member key, or
     * an empty key if there is none, and returns the reply as JSON text. On any failure it returns
     * "{}", so the caller's getString("result") throws JSONException and nothing is shown.
     */
    public String fetchSettings()
    {
        JSONObject map = new JSONObject();
        JSONObject resultObj = new JSONObject();
        try {
            // If the fragment is detached, the exception thrown here is caught below and "{}" is
            // returned.
            SharedPreferences pref = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), getActivity().MODE_PRIVATE);

            map.put("method", "get_talent_settings");

            map.put("memberKey", pref.getString(PrefKeys.memberKeyPref, ""));

            String jsonString = ApiClient.sendRequest(map);

            resultObj  = new JSONObject(jsonString.trim());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultObj.toString();
    }

    /**
     * Shows the cached settings and rebuilds locationCount from zero. Chips are only ever shown
     * here, never hidden, and the coordinate fields are left untouched.
     */
    public void applySettings() {
        SharedPreferences pref = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), getActivity().MODE_PRIVATE);

        locationCount = 0;
        String location1 = pref.getString(PrefKeys.talentLocation1Pref, "");
        String location2 = pref.getString(PrefKeys.talentLocation2Pref, "");
        String is_map = pref.getString(PrefKeys.talentMapPref, "");
        String is_notifications = pref.getString(PrefKeys.talentNotificationPref, "");

        if(!location1.equals("")){
            location1Chip.setChipText(location1);
            location1Chip.setVisibility(View.VISIBLE);
            locationCount++;
        }

        if(!location2.equals("")){
            location2Chip.setChipText(location2);
            location2Chip.setVisibility(View.VISIBLE);
            locationCount++;
        }

        // Only "1" turns a switch on; an empty or any other value turns it off.
        if(is_map.equals("1")){
            mapSwitch.setChecked(true);
            mapEnabled = true;
        }
        else{
            mapSwitch.setChecked(false);
            mapEnabled = false;
        }

        if(is_notifications.equals("1")){
            notiSwitch.setChecked(true);
        }
        else{
            notiSwitch.setChecked(false);
        }
    }

    /**
     * Runs on the background thread. It builds set_talent_settings from the views' current state:
     * each switch as "1" or "0", each location name only when its chip text is non-empty, and each
     * coordinate pair only when both parts are set. It returns the reply text, or "{}" on failure.
     */
    public String sendSettings()
    {
        JSONObject map = new JSONObject();
        JSONObject resultObj = new JSONObject();
        try {
            SharedPreferences pref = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), getActivity().MODE_PRIVATE);

            map.put("method", "set_talent_settings");

            map.put("memberKey", pref.getString(PrefKeys.memberKeyPref, ""));

            if(mapSwitch.isChecked()){
                map.put("is_map", "1");
            }
            else{
                map.put("is_map", "0");
            }

            if(notiSwitch.isChecked()){
                map.put("is_talent_notification", "1");
            }
            else{
                map.put("is_talent_notification", "0");
            }

            if(!location1Chip.getChipText().equals("")){
                map.put("location1", location1Chip.getChipText());
            }

            if(!location2Chip.getChipText().equals("")){
                map.put("location2", location2Chip.getChipText());
            }

            if(!latitude1.equals("") && !longitude1.equals("")){
                map.put("latitude1", latitude1);
                map.put("longitude1", longitude1);
            }

            if(!latitude2.equals("") && !longitude2.equals("")){
                map.put("latitude2", latitude2);
                map.put("longitude2", longitude2);
            }

            String jsonString = ApiClient.sendRequest(map);

            resultObj  = new JSONObject(jsonString.trim());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultObj.toString();
    }

    /**
     * Loads the talent settings from the server in the background.
     *
     */
    class LoadSettingsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return fetchSettings();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                // The server sends the first location under "location" and the second under
                // "location2". A missing key throws JSONException before apply runs, so the cache
                // stays unchanged.
                JSONObject results = new JSONObject(s);
                if (results.getString("result").equalsIgnoreCase("OK")) {
                    JSONObject settings = results.getJSONObject("settings");
                    SharedPreferences pref = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), getActivity().MODE_PRIVATE);

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(PrefKeys.talentLocation1Pref, settings.getString("location"));
                    editor.putString(PrefKeys.talentLocation2Pref, settings.getString("location2"));
                    editor.putString(PrefKeys.talentMapPref, settings.getString("is_map"));
                    editor.putString(PrefKeys.talentNotificationPref, settings.getString("is_talent_notification"));
                    // apply writes to disk asynchronously, but the in-memory preferences already
                    // hold the values, so applySettings reads them at once.
                    editor.apply();

                    applySettings();
                } else if (results.getString("result").equalsIgnoreCase("ERR")) {
                    // For a non-OK reply the server's message is shown. A reply without a message
                    // throws JSONException, and nothing is shown.
                    SnackbarHelper.showMessage(getActivity(), results.getString("message"));
                } else {
                    SnackbarHelper.showMessage(getActivity(), results.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the talent settings to the server in the background.
     *
     */
    class SaveSettingsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return sendSettings();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                JSONObject results = new JSONObject(s);
                // sendSettings returns "{}" when the request fails, so a missing result key is
                // reported as a failed save.
                if (!results.has("result")) {
                    SnackbarHelper.showMessage(getActivity(), "Settings could not be saved. Please try again");
                    return;
                }
                // Only the locations and the map flag are cached on success. The cached map flag
                // is the switch's state, as sent. The notification preference keeps its last loaded value.
                if (results.getString("result").equalsIgnoreCase("OK")) {
                    SharedPreferences pref = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), getActivity().MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(PrefKeys.talentLocation1Pref, location1Chip.getChipText());
                    editor.putString(PrefKeys.talentLocation2Pref, location2Chip.getChipText());
                    if(mapSwitch.isChecked()) {
                        editor.putString(PrefKeys.talentMapPref, "1");
                    }
                    else{
                        editor.putString(PrefKeys.talentMapPref, "0");
                    }
                    // commit writes synchronously on the main thread before the message is shown.
                    editor.commit();
                    SnackbarHelper.showMessage(getActivity(), results.getString("message"));
                } else if (results.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(getActivity(), results.getString("message"));
                } else {
                    SnackbarHelper.showMessage(getActivity(), results.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
