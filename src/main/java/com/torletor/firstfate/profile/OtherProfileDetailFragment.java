/*
 * Loads another user's profile with get_other_profile and lists its fields as labelled lines in
 * one text view. onCreateView passes the user id from the hosting activity's intent to DetailTask,
 * which sends the request in the background. onPostExecute builds a UserProfile from memberInfo
 * and writes one "label: value" line per field. The back button returns to OtherProfileFragment
 * through OtherProfile.
 */
package com.torletor.firstfate.profile;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.R;

import org.json.JSONObject;

import model2.UserProfile;
import untils.ApiClient;
import untils.PrefKeys;
import untils.SnackbarHelper;

/**
 * Another user's profile details (the hosting activity's "user_id"), from get_other_profile.
 */
public class OtherProfileDetailFragment extends Fragment {
    TextView detailsText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.other_profile_detail, container, false);
        detailsText = (TextView) view.findViewById(R.id.text_details);
        view.findViewById(R.id.text_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OtherProfile.showFragment(new OtherProfileFragment(), getActivity());
            }
        });
        // The id is read once, when the view is created, and the intent must carry extras that
        // include user_id.
        new DetailTask().execute(getActivity().getIntent().getExtras().getString("user_id"));
        return view;
    }

    class DetailTask extends AsyncTask<String, Void, JSONObject> {
        /**
         * Any exception while building, sending or parsing yields null, which is shown as a
         * network error.
         */
        protected JSONObject doInBackground(String... ids) {
            try {
                JSONObject request = ApiClient.createRequest();
                request.put("method", "get_other_profile");
                request.put("memberKey", getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).getString(PrefKeys.memberKeyPref, ""));
                request.put("user_id", ids[0]);
                request.put("page", 1);
                request.put("page_num", 1);
                return new JSONObject(ApiClient.sendRequest(request).trim());
            } catch (Exception e) {
                return null;
            }
        }

        protected void onPostExecute(JSONObject result) {
            // Results that arrive after the fragment has left its activity are ignored.
            if (!isAdded()) return;
            if (result == null || !result.optString("result").equals("OK")) {
                SnackbarHelper.showMessage(getActivity(), result == null ? "Network error" : result.optString("message"));
                return;
            }
            UserProfile user = new UserProfile(result.optJSONObject("memberInfo"));
            // Label and value pairs in display order; Name joins the first and last name with a
            // space.
            String[][] rows = {{"Name", user.getFirstName() + " " + user.getLastName()}, {"Country", user.getCountry()},
                    {"City", user.getCity()}, {"School", user.getSchool()}, {"Birthday", user.getBirthday()},
                    {"Work", user.getWorkHistory()}, {"Favourite sport", user.getFavouriteSport()}, {"About me", user.getAboutMe()},
                    {"Relationship", user.getRelationshipStatus()}, {"Hobbies", user.getHobbies()}};
            StringBuilder text = new StringBuilder();
            // Every row ends in a newline, and the trim below drops the last one. For example, two
            // rows give "Name: A B\nCountry: X".
            for (String[] row : rows) text.append(row[0]).append(": ").append(row[1]).append('\n');
            detailsText.setText(text.toString().trim());
        }
    }
}
