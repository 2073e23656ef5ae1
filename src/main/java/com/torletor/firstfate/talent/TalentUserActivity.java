/*
 * Shows talent users one card at a time in a horizontal carousel, loading them page by page from a
 * server, with a header above it that shows the centred card's names, location and counts.
 * loadUsers sends a paged request that can be filtered by location, and its callback appends the
 * results to the shared users list that TalentCardAdapter displays. onCurrentItemChanged either
 * loads the next page when the last card is reached or refreshes the header through showTalent.
 * Typing in the search box restarts paging after a one-second pause, and searchGeneration drops
 * replies from an older search. A follow click flips the user's flag at once and sends the request
 * on FollowTask, and revertFollow undoes the flip when the reply is not OK.
 */
package com.torletor.firstfate.talent;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.R;
import com.torletor.firstfate.talent.feed.TalentCardAdapter;
import com.torletor.firstfate.talent.feed.TalentUser;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import app.http.ResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import untils.PrefKeys;
import untils.SnackbarHelper;

public class TalentUserActivity extends AppCompatActivity implements DiscreteScrollView.OnItemChangedListener, View.OnClickListener {

    /**
     * Backing list shared with TalentCardAdapter; it is changed in place and the adapter notified,
     * and searchRunnable clears it rather than replacing it, so the adapter always sees the same
     * instance.
     */
    ArrayList<TalentUser> users;

    // region private fields
    private DiscreteScrollView itemPicker;
    private TextSwitcher nameSwitcher;
    private TextSwitcher locationSwitcher;
    private TextSwitcher fullnameSwitcher;
    private TextView talentCountView,talentScoreView,portfolioCountView;
    private Button followButton , visitProfileButton;
    private ImageView homeButton;
    private ImageView mapView;
    // endregion

    EditText searchText;

    /**
     * Only the string "1" counts as following; any other value shows the FOLLOW label and colour.
     * The follow click later reads this label back to decide the new flag.
     */
    private void updateFollowButton(TalentUser user)
    {
        if(user.getFollowing().equals("1")){
            followButton.setText("FOLLOWING");
            followButton.setBackgroundColor(getResources().getColor(R.color.titleback));
        }else{
            followButton.setText("FOLLOW");
            followButton.setBackgroundColor(getResources().getColor(R.color.quantum_vanillared300));
        }
    }


    /**
     * Flips back the following flag of the user with this id and refreshes the button if that
     * user is shown.
     */
    private void revertFollow(String userId) {
        TalentUser u = findUser(userId);
        if (u != null) {
            // A flip rather than a fixed value, so it undoes exactly the flip the follow click
            // made.
            u.setFollowing(u.getFollowing().equals("1") ? "0" : "1");
            // The button is redrawn only while this user is still the centred card; otherwise
            // showTalent shows the corrected flag when the card is reached again.
            if (users.indexOf(u) == itemPicker.getCurrentItem()) {
                updateFollowButton(u);
            }
        }
    }

    /** The listed user with this id, or null. */
    private TalentUser findUser(String userId) {
        for (TalentUser u : users) {
            // A null id matches no user, so the method returns null rather than a user whose id is
            // null. With duplicate ids, the first match wins.
            if (userId != null && userId.equals(u.getUserId())) {
                return u;
            }
        }
        return null;
    }

    TalentCardAdapter adapter;

    /**
     * Index in users of the card the header shows; showTalent compares against it to skip repeats
     * and to choose the animation direction.
     */
    int currentPosition = 0;
    /**
     * Cleared while a page request is in flight and set again only when a full page of 10 arrives,
     * so the scroll listener cannot ask for the same page twice.
     */
    boolean hasMore = true;
    /**
     * Count of pages already requested; the request sends page + 1, so the first call asks for
     * page 1.
     */
    int page = 0;
    /**
     * Set from the search box on every edit, even edits of one or two characters that schedule no
     * reload.
     */
    String searchKeyword = "";
    /**
     * Bumped on each new search; a reply whose captured value differs is ignored, so late pages of
     * an old search never land in the new list.
     */
    int searchGeneration = 0;

    String [] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    private Handler handler = new Handler();
    /**
     * Resets paging to the start and reloads, keeping the same list instance that the adapter
     * holds.
     */
    Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            hasMore = true;
            searchGeneration++;
            users.clear();
            // Notified straight after clearing so the carousel stops showing cards that are no
            // longer in the list.
            adapter.notifyDataSetChanged();
            currentPosition = 0;
            page = 0;
            loadUsers();
        }
    };

    /**
     * Asks only for the location permissions not yet granted; if both are already granted the map
     * opens at once, otherwise onRequestPermissionsResult opens it later.
     */
    private void requestLocationPermission()
    {
        List<String> permissionsToGet = new ArrayList<>();
        for (String permission : permissions){
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED){
                permissionsToGet.add(permission);
            }
        }

        if (!permissionsToGet.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsToGet.toArray(new String[permissionsToGet.size()]), 222);
        }
        else {
            // We already have permission, just go ahead.
            Intent intent = new Intent(this, TalentMapStartActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Returns without change when position equals currentPosition. Moving to a lower index uses
     * left and bottom slide-ins, a higher index right and top ones; for example, going from card 3
     * to card 2 makes left2right true.
     */
    private void showTalent(TalentUser user,int position) {
        int[] animRes = {R.anim.slide_in_right, R.anim.slide_out_left};
        int[] listAnimRes = {R.anim.slide_in_top, R.anim.slide_out_bottom};

        if (position == currentPosition) {
            return;
        }

        boolean left2right = position < currentPosition;
        if (left2right) {
            animRes[0] = R.anim.slide_in_left;
            animRes[1] = R.anim.slide_out_right;

            listAnimRes[0] = R.anim.slide_in_bottom;
            listAnimRes[1] = R.anim.slide_out_top;
        }

        nameSwitcher.setInAnimation(this, animRes[0]);
        nameSwitcher.setOutAnimation(this, animRes[1]);
        fullnameSwitcher.setInAnimation(this, animRes[0]);
        fullnameSwitcher.setOutAnimation(this, animRes[1]);

        // Names slide sideways while the location slides vertically, using the second set of
        // animations.
        locationSwitcher.setInAnimation(this, listAnimRes[0]);
        locationSwitcher.setOutAnimation(this, listAnimRes[1]);

        fullnameSwitcher.setText(user.getFullName());
        locationSwitcher.setText(user.getLocation());
        nameSwitcher.setText(user.getUserName());
        talentCountView.setText(user.getTalent());
        portfolioCountView.setText(user.getPortfolio());
        talentScoreView.setText(user.getTalentScore());

        // Set after the views are updated so the next call compares against this card.
        currentPosition = position;

        updateFollowButton(user);
    }

    /**
     * Fills the header for the first card with setCurrentText, so nothing animates, and resets
     * currentPosition to 0 so later moves animate from there.
     */
    void showFirstTalent()
    {
        nameSwitcher.setCurrentText(users.get(0).getUserName());
        fullnameSwitcher.setCurrentText(users.get(0).getFullName());
        locationSwitcher.setCurrentText(users.get(0).getLocation());
        talentCountView.setText(users.get(0).getTalent());
        portfolioCountView.setText(users.get(0).getPortfolio());
        talentScoreView.setText(users.get(0).getTalentScore());
        currentPosition = 0;

        updateFollowButton(users.get(currentPosition));
    }


    /**
     * Requests the next page (page + 1), ten users per page, filtered by searchKeyword, sending
     * the member key from the app's preferences or an empty string when none is stored.
     */
    public void loadUsers() {
        HashMap<String, String> param = new HashMap<>();
        param.put("method", "get_portfolio_user_list");
        SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        param.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
        param.put("page", String.valueOf(page + 1));
        param.put("location_search", searchKeyword);
        param.put("page_num", "10");

        // Cleared before sending so that no further load starts until this reply decides whether
        // more pages exist.
        hasMore = false;
        // Captured so that a reply sent before a newer search began can be recognised and dropped.
        final int generation = searchGeneration;
        ApiClient.postJson("https://app.example/api/main", param, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData response) {
                if (generation != searchGeneration) {
                    return;
                }
                JSONObject json = null;
                try {
                    json = new JSONObject(response.getData());
                    if (json.getString("result").equalsIgnoreCase("OK")) {

                        // Position the first new user will take; it is used for the range
                        // notification and to tell a first page (index 0) from later ones.
                        final int index = users.size();

                        JSONArray arr = json.getJSONArray("user_list");
                        final ArrayList<TalentUser> newUsers = new ArrayList<>();
                        for (int i = 0; i < arr.length(); i++) {

                            JSONObject userJson = (JSONObject) arr.get(i);
                            newUsers.add(new TalentUser(userJson));
                        }
                        // A page of fewer than 10 users is taken as the last one, so hasMore stays
                        // false; a full page of 10 allows another request.
                        if(arr.length()>=10){
                            hasMore = true;
                        }


                        // The list and adapter are changed on the UI thread because the adapter
                        // reads the same list while drawing.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                users.addAll(newUsers);
                                adapter.notifyItemRangeInserted(index, arr.length());
                                adapter.notifyDataSetChanged();
                            }
                        });

                        // index was taken before the users were added, so this holds only for the
                        // first page of each search.
                        if (index == 0) {
                            showFirstTalent();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the FollowTask background thread and blocks on ApiClient. The method is chosen from
     * the following flag of the user with this id, which the click set.
     */
    public String sendFollow(String followUserId) {
        JSONObject post = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

            // The click has already flipped the user's flag and label, so the flag tells what to send.
            TalentUser target = findUser(followUserId);
            // Flag "0" means the click just unfollowed, so set_unfollow is sent; any other value
            // sends set_follow.
            if(target.getFollowing().equals("0")){
                post.put("method", "set_unfollow");
            }else{
                post.put("method", "set_follow");
            }

            post.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            post.put("user_id", followUserId);

            // Blocking call. If it or the parsing fails, json stays the empty object built above,
            // and FollowTask then treats it as a failed reply and reverts.
            String response = ApiClient.sendRequest(post);
            json = new JSONObject(response.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    // region interface methods
    @Override
    public void onCurrentItemChanged(RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {
        // Reaching the last card while more pages may exist loads the next page instead of
        // refreshing the header. Position 0 is excluded, so a one-card list never triggers paging.
        if (hasMore && adapterPosition>0 && adapterPosition == (adapter.getItemCount() - 1)) {
            page++;
            loadUsers();
        } else {
            // Guards against the empty list right after a search clears it.
            if (users.size() > 0) {
                TalentUser user = users.get(adapterPosition);
                showTalent(user, adapterPosition);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the home view is routed here; the other buttons have their own listeners.
        if (v.getId() == R.id.home) {
            finish();
        }
    }
    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_talent);

        searchText = (EditText)findViewById(R.id.searchText);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Saved before the length check, so the next scheduled reload uses the latest
                // text.
                searchKeyword = editable.toString();
                // One or two characters schedule nothing, while empty text or three or more
                // restart the timer. For example, typing "par" reloads a second after the last
                // key, but "pa" waits for more.
                if(searchKeyword.length()>0 && searchKeyword.length()<3){
                    return;
                }
                // Removing the pending run means only the last edit within a second triggers a
                // search.
                handler.removeCallbacks(searchRunnable);
                handler.postDelayed(searchRunnable, 1000);
            }
        });

        homeButton = (ImageView) findViewById(R.id.home);

        nameSwitcher = (TextSwitcher) findViewById(R.id.user_name);
        // Each switcher needs a factory for the two TextViews it alternates between; all three are
        // centred and differ only in style.
        nameSwitcher.setFactory(new TextViewFactory(R.style.UsernameTextView, true));
        fullnameSwitcher = (TextSwitcher) findViewById(R.id.user_fullname);
        fullnameSwitcher.setFactory(new TextViewFactory(R.style.nameTextView, true));
        locationSwitcher = (TextSwitcher) findViewById(R.id.user_location);
        locationSwitcher.setFactory(new TextViewFactory(R.style.locationTextView, true));
        itemPicker = (DiscreteScrollView) findViewById(R.id.item_picker);
        talentCountView = (TextView) findViewById(R.id.talent_count);
        talentScoreView = (TextView) findViewById(R.id.talent_score);
        portfolioCountView = (TextView) findViewById(R.id.portfolio_count);

        followButton = (Button) findViewById(R.id.btn_follow_user);
        visitProfileButton = (Button) findViewById(R.id.btn_visit_profile);
        mapView = (ImageView) findViewById(R.id.mapView);

        users = new ArrayList<>();
        // The adapter shares the users list, so what loadUsers and searchRunnable change appears
        // once the adapter is notified.
        adapter = new TalentCardAdapter(users);

        talentScoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SnackbarHelper.showMessage(TalentUserActivity.this, "Talent Score");
            }
        });
        talentCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SnackbarHelper.showMessage(TalentUserActivity.this, "Talent Count");
            }
        });
        portfolioCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SnackbarHelper.showMessage(TalentUserActivity.this, "Portfolio Count");
            }
        });

        itemPicker.setOrientation(DSVOrientation.HORIZONTAL);
        itemPicker.addOnItemChangedListener(this);
        itemPicker.setAdapter(adapter);
        itemPicker.setItemTransitionTimeMillis(150);
        itemPicker.setItemTransformer(new ScaleTransformer.Builder().setMinScale(0.8f).build());

        visitProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the centred card from the picker rather than from currentPosition.
                TalentUser user = users.get(itemPicker.getCurrentItem());
                Intent intent = new Intent(TalentUserActivity.this, OtherProfile.class);
                intent.putExtra("user_id", user.getUserId());
                startActivity(intent);
            }
        });

        homeButton.setOnClickListener(this);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TalentUser user = users.get(itemPicker.getCurrentItem());
                // The flag is flipped locally before the request so the button changes at once.
                // A failed request sets the flag back.
                user.setFollowing(followButton.getText().equals("FOLLOWING")? "0" : "1");
                // sendFollow reads the flipped flag to choose set_follow or set_unfollow, so the
                // flag must be set before the task starts.
                new FollowTask().execute(user.getUserId());
                updateFollowButton(user);
            }
        });

        mapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runtime permission requests exist from API 23; on older versions the permissions
                // are granted at install, so the map opens directly.
                if(Build.VERSION.SDK_INT >= 23) {
                    requestLocationPermission();
                }else {
                    Intent intent = new Intent(TalentUserActivity.this, TalentMapStartActivity.class);
                    startActivity(intent);
                    // Open new intent for MAP Activity
                }
            }
        });

        loadUsers();
    }

    // region private classes
    private class TextViewFactory implements ViewSwitcher.ViewFactory {

        final boolean isCenter;
        final int styleId;

        TextViewFactory(@StyleRes int styleId, boolean center) {
            this.styleId = styleId;
            isCenter = center;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View makeView() {
            TextView textView = new TextView(TalentUserActivity.this);

            if (isCenter) {
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            // Below API 23 (M) only the setTextAppearance form that takes a Context is available.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                textView.setTextAppearance(TalentUserActivity.this, styleId);
            } else {
                textView.setTextAppearance(styleId);
            }
            return textView;
        }
    }

    /**
     * Runs sendFollow off the UI thread, then back on the UI thread keeps the early flip only for
     * an OK result.
     */
    class FollowTask extends AsyncTask<String,Void, String> {

        /**
         * Kept so onPostExecute knows whose flag to revert.
         */
        String userId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... data) {
            userId = data[0];
            return sendFollow(data[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            JSONObject json = null;
            boolean ok = false;
            try {
                json = new JSONObject(result);
                // Any result other than OK, including ERR, shows the server message and reverts. A
                // missing result or message field lands in a catch and shows a generic message
                // instead.
                if (json.getString("result").equalsIgnoreCase("OK")) {
                    // success needs no message
                    ok = true;
                } else if (json.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(TalentUserActivity.this, json.getString("message"));
                } else {
                    SnackbarHelper.showMessage(TalentUserActivity.this, json.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                SnackbarHelper.showMessage(TalentUserActivity.this, "Could not update follow status");
            } catch (NullPointerException e) {
                e.printStackTrace();
                SnackbarHelper.showMessage(TalentUserActivity.this, "Could not update follow status");
            } catch (Exception e) {
                SnackbarHelper.showMessage(TalentUserActivity.this, "Could not update follow status");
            }
            // ok is set only on the OK path, so every other path, exceptions included, reverts the
            // flip.
            if (!ok) {
                revertFollow(userId);
            }
        }
    }
    //endregion

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denial shows a message and keeps the map closed; if every permission is
        // granted, the map opens.
        for(int i=0;i<grantResults.length;i++){
            if(grantResults[i]==PackageManager.PERMISSION_DENIED){
                SnackbarHelper.showMessage(this, "Permission Needed for Getting your Location for Map View");
                return;
            }
        }
        Intent intent = new Intent(this, TalentMapStartActivity.class);
        startActivity(intent);
    }
}
