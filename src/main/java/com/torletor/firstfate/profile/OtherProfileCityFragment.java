/*
 * Shows, in a grid, the cities visited by the user whose id arrives in the hosting activity's
 * intent. onCreateView reads that id, wires the grid and the back button, and starts CityTask.
 * CityTask posts get_city_list_for_map_user_journey_place_info in the background, then fills
 * cities and the grid adapter on the main thread. A tapped cell sends its city, its country and
 * the user id to JourneyUserCity, and the back button asks OtherProfile to show
 * OtherProfileFragment.
 */
package com.torletor.firstfate.profile;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.R;
import com.torletor.firstfate.journey.JourneyUserCity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import adapter.CityAdapter;
import model2.City;
import untils.ApiClient;
import untils.PrefKeys;
import untils.SnackbarHelper;

/**
 * The cities another user (the hosting activity's "user_id") has visited; a city opens
 * JourneyUserCity.
 */
public class OtherProfileCityFragment extends Fragment {
    ArrayList<City> cities = new ArrayList<City>();
    GridView cityGrid;
    String userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.other_profile_city, container, false);
        // Requires the activity to have been started with an extras bundle, since getExtras is
        // dereferenced directly.
        userId = getActivity().getIntent().getExtras().getString("user_id");
        cityGrid = (GridView) view.findViewById(R.id.city_gridview);
        cityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes cities directly, because the grid adapter is built on that same
                // list.
                Intent intent = new Intent(getActivity(), JourneyUserCity.class);
                intent.putExtra("city_name", cities.get(position).getCityName());
                intent.putExtra("user_id", userId);
                intent.putExtra("country_name", cities.get(position).getCountryName());
                startActivity(intent);
            }
        });
        view.findViewById(R.id.text_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OtherProfile.showFragment(new OtherProfileFragment(), getActivity());
            }
        });
        // The request runs once per view creation, and the grid stays empty until it answers.
        new CityTask().execute();
        return view;
    }

    class CityTask extends AsyncTask<Void, Void, JSONObject> {
        /**
         * Runs off the main thread. Any exception while building, sending or parsing collapses to
         * null, which onPostExecute shows as a network error.
         */
        protected JSONObject doInBackground(Void... params) {
            try {
                JSONObject request = ApiClient.createRequest();
                request.put("method", "get_city_list_for_map_user_journey_place_info");
                // Sends the member key stored under the app-name preferences, or an empty string
                // when none is stored.
                request.put("memberKey", getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).getString(PrefKeys.memberKeyPref, ""));
                request.put("user_id", userId);
                // Only the first page is requested, with up to 30 cities.
                request.put("page", 1);
                request.put("page_num", "30");
                return new JSONObject(ApiClient.sendRequest(request).trim());
            } catch (Exception e) {
                return null;
            }
        }

        protected void onPostExecute(JSONObject result) {
            // The task can finish after the fragment has left its activity, and then the result is
            // dropped.
            if (!isAdded()) return;
            if (result == null || !result.optString("result").equals("OK")) {
                SnackbarHelper.showMessage(getActivity(), result == null ? "Network error" : result.optString("message"));
                return;
            }
            JSONArray list = result.optJSONArray("map_city_list");
            // A missing map_city_list counts as empty, and each element becomes a City.
            for (int i = 0; list != null && i < list.length(); i++) cities.add(new City(list.optJSONObject(i)));
            if (cities.isEmpty()) SnackbarHelper.showMessage(getActivity(), "No cities yet");
            // The adapter is set even for an empty list, so the grid always reflects the loaded
            // result.
            cityGrid.setAdapter(new CityAdapter(getActivity(), cities));
        }
    }
}
