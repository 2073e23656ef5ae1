/*
 * Shows a horizontally swiped carousel of users linked to one item. Above the carousel it shows
 * the current user's names, location and three counts, plus a follow button. loadUsers posts the
 * item id, member key and a 1-based page number to the server and appends the parsed users to
 * items, the same list the TalentCardAdapter shows. When the list was empty before, it also shows
 * the first user. Each swipe calls onCurrentItemChanged, which animates the text switchers and
 * asks for the next page at the last card while hasMore is set. Following runs FollowTask, which
 * marks the user at once and undoes the mark if the server does not answer OK.
 */
package com.torletor.firstfate.talent;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import untils.PrefKeys;
import untils.SnackbarHelper;

/**
 * Serves as its own carousel item-change listener and as the click listener for the home button;
 * both callbacks are the interface methods further down.
 */
public class TalentWorkUserActivity extends AppCompatActivity implements
        DiscreteScrollView.OnItemChangedListener, View.OnClickListener{
    private ImageView homeButton;
    private TextSwitcher userNameSwitcher;
    private TextSwitcher fullNameSwitcher;
    private TextSwitcher locationSwitcher;
    private DiscreteScrollView itemPicker;
    private TextView talentCountView;
    private TextView talentScoreView;
    private TextView portfolioCountView;

    private Button followButton;
    private Button visitProfileButton;
    /**
     * Hidden in onCreate, though its watcher still clears and reloads the list when its text
     * changes.
     */
    EditText searchText;
    /**
     * Kept invisible until showFirstUser runs, so no blank user details are shown before the first
     * page arrives.
     */
    LinearLayout contentLayout;

    /**
     * Built on items, so items must be changed in place with clear and addAll, not replaced; the
     * adapter would keep showing the old list.
     */
    TalentCardAdapter adapter;
    /**
     * Indexed by carousel position in the click handlers and in onCurrentItemChanged, so a
     * position must be inside the list when those run.
     */
    ArrayList<TalentUser> items;
    /**
     * Index of the user now shown in the switchers; showUser compares a new position with it to
     * choose the slide direction and to skip redrawing the same card.
     */
    int currentPosition = 0;
    /**
     * Taken from the launching Intent and sent as item_id with every page request.
     */
    String itemId = "";
    /**
     * Zero-based here, while the request sends page+1, so page 0 asks the server for page "1".
     */
    int page = 0;
    /**
     * Cleared when each request starts and set again only when a page brings at least 10 users,
     * the page_num asked for; while a request is pending, scrolling to the end does not start
     * another.
     */
    boolean hasMore = true;
    private ImageView mapView;

    String searchQuery = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_talent);

        // The launching Intent must carry extras: getExtras() returns null without them and this
        // line then throws.
        itemId = getIntent().getExtras().getString("item_id");

        searchText = (EditText)findViewById(R.id.searchText);
        searchText.setVisibility(View.GONE);

        contentLayout = (LinearLayout)findViewById(R.id.lay_lin);
        contentLayout.setVisibility(View.INVISIBLE);

        searchText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                searchQuery = s.toString();
                // wait for at least 3 characters unless the query was cleared
                if (searchQuery.length() >0 && searchQuery.length()<3)
                    return;
                items.clear();
                // The adapter is notified right after the clear so the carousel does not bind
                // positions that no longer exist.
                adapter.notifyDataSetChanged();
                currentPosition = 0;

                // Resetting page makes loadUsers send page "1" for the fresh list.
                page = 0;
                loadUsers();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        // initialize view objects from your layout
        homeButton = (ImageView) findViewById(R.id.home);

        userNameSwitcher = (TextSwitcher) findViewById(R.id.user_name);
        // Each switcher gets centered TextViews in its own style from TextViewFactory; setText
        // then swaps between them with the animations set in showUser.
        userNameSwitcher.setFactory(new TextViewFactory(R.style.UsernameTextView,
                true));
        fullNameSwitcher = (TextSwitcher) findViewById(R.id.user_fullname);
        fullNameSwitcher.setFactory(new TextViewFactory(R.style.nameTextView,
                true));
        locationSwitcher = (TextSwitcher) findViewById(R.id.user_location);
        locationSwitcher.setFactory(new TextViewFactory(R.style.locationTextView,
                true));
        itemPicker = (DiscreteScrollView) findViewById(R.id.item_picker);
        talentCountView = (TextView) findViewById(R.id.talent_count);
        talentScoreView = (TextView) findViewById(R.id.talent_score);
        portfolioCountView = (TextView) findViewById(R.id.portfolio_count);
        followButton = (Button) findViewById(R.id.btn_follow_user);
        visitProfileButton = (Button) findViewById(R.id.btn_visit_profile);
        mapView = (ImageView) findViewById(R.id.mapView);

        items = new ArrayList<>();
        loadUsers();

        adapter = new TalentCardAdapter(items);
        itemPicker.setOrientation(DSVOrientation.HORIZONTAL);
        itemPicker.addOnItemChangedListener(this);
        itemPicker.setAdapter(adapter);
        // Sets a 150 ms card transition; the ScaleTransformer below shrinks cards away from the
        // center to 80% of full size.
        itemPicker.setItemTransitionTimeMillis(150);
        ScaleTransformer.Builder transformerBuilder = new ScaleTransformer.Builder();
        transformerBuilder.setMinScale(0.8F);
        itemPicker.setItemTransformer(transformerBuilder.build());

        visitProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses the carousel's current position as an index into items, so the list must
                // hold that position.
                TalentUser currentItem = items.get(itemPicker.getCurrentItem());
                Intent detailIntent = new Intent(TalentWorkUserActivity.this, OtherProfile.class);
                // OtherProfile receives the user's id under the "user_id" extra.
                detailIntent.putExtra("user_id", currentItem.getUserId());
                startActivity(detailIntent);
            }
        });

        // add on click listeners to buttons
        homeButton.setOnClickListener(this);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TalentUser currentItem = items.get(itemPicker.getCurrentItem());
                FollowTask followTask = new FollowTask();
                // The earlier follow value goes into the task before the item is marked "1", so
                // restoreFollowing can put it back if the request fails.
                followTask.item = currentItem;
                followTask.previousFollowing = currentItem.getFollowing();
                currentItem.setFollowing("1");
                followTask.execute(currentItem.getUserId());
                // The button shows FOLLOWING at once, before the server replies.
                updateFollowButton(currentItem);
            }
        });
        talentScoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SnackbarHelper.showMessage(TalentWorkUserActivity.this, "Talent Score");
            }
        });
        talentCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SnackbarHelper.showMessage(TalentWorkUserActivity.this, "Talent Count");
            }
        });
        portfolioCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SnackbarHelper.showMessage(TalentWorkUserActivity.this, "Portfolio Count");
            }
        });
        mapView.setVisibility(View.GONE);
    }

    /**
     * Only the exact string "1" counts as following; any other value, including "0", shows FOLLOW
     * on gray.
     */
    private void updateFollowButton(TalentUser item) {
        if (item.getFollowing().equals("1")) {
            followButton.setText("FOLLOWING");
            followButton.setBackgroundColor(getResources().getColor(R.color.titleback));
        } else {
            followButton.setText("FOLLOW");
            followButton.setBackgroundColor(getResources().getColor(R.color.gray));
        }
    }

    /**
     * Shows the user at position with animations whose direction follows the swipe. Example: going
     * from card 3 to card 2 counts as left, so names slide in from the left and the location from
     * the bottom. Going from 2 to 3 keeps the default right and top animations.
     */
    private void showUser(TalentUser item, int position) {
        int[] nameAnims = new int[]{R.anim.slide_in_right, R.anim.slide_out_left};
        int[] locationAnims = new int[]{R.anim.slide_in_top, R.anim.slide_out_bottom};

        // Selecting the card already shown does nothing, so no animation runs twice for it.
        if (position == currentPosition)
            return;

        boolean isLeft = position < currentPosition;
        if (isLeft)
        {
            nameAnims = new int[]{R.anim.slide_in_left, R.anim.slide_out_right};
            locationAnims = new int[]{R.anim.slide_in_bottom, R.anim.slide_out_top};
        }

        // The animations must be set before setText, because setText plays whatever in and out
        // animations are set at that moment.
        userNameSwitcher.setInAnimation(this, nameAnims[0]);
        userNameSwitcher.setOutAnimation(this, nameAnims[1]);
        fullNameSwitcher.setInAnimation(this, nameAnims[0]);
        fullNameSwitcher.setOutAnimation(this, nameAnims[1]);
        locationSwitcher.setInAnimation(this, locationAnims[0]);
        locationSwitcher.setOutAnimation(this, locationAnims[1]);

        fullNameSwitcher.setText(item.getFullName());
        locationSwitcher.setText(item.getLocation());
        userNameSwitcher.setText(item.getUserName());

        talentCountView.setText(item.getTalent());
        portfolioCountView.setText(item.getPortfolio());
        talentScoreView.setText(item.getTalentScore());

        // currentPosition is updated only after the direction is chosen, since that choice
        // compares against the old value.
        currentPosition = position;
        updateFollowButton(item);
    }

    /**
     * Fills the views from items.get(0) without animation, using setCurrentText, and reveals the
     * content. items must hold at least one user. currentPosition is reset to 0 so the next swipe
     * animates in the right direction.
     */
    void showFirstUser()
    {
        contentLayout.setVisibility(View.VISIBLE);
        userNameSwitcher.setCurrentText(items.get(0).getUserName());
        fullNameSwitcher.setCurrentText(items.get(0).getFullName());
        locationSwitcher.setCurrentText(items.get(0).getLocation());

        talentCountView.setText(items.get(0).getTalent());
        portfolioCountView.setText(items.get(0).getPortfolio());
        talentScoreView.setText(items.get(0).getTalentScore());

        currentPosition = 0;
        updateFollowButton(items.get(0));
    }

    /**
     * Requests the next page of up to 10 users for itemId. In the callback, it parses the page
     * into TalentUser objects and appends them to items on the UI thread.
     */
    public void loadUsers()
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "get_work_user_list");
        SharedPreferences pref = this.getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        // The member key comes from the preferences file named after app_name; an empty string is
        // sent when none is stored.
        params.put("memberKey",pref.getString(PrefKeys.memberKeyPref, ""));
        params.put("page", String.valueOf(page+1));
        params.put("item_id", itemId);
        params.put("page_num", "10");
        // hasMore stays false until a full page comes back, which also stops paging after an ERR
        // or a parse failure.
        hasMore = false;

        app.http.ApiClient.postJson("https://www.social-app.example/ff/main", params, new app.http.ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData response) {
                try {
                    JSONObject resultObject = new JSONObject(response.getData());
                    if (resultObject.getString("result").equalsIgnoreCase("OK")) {
                        // The size before appending is the start index of the inserted range.
                        // Example: 10 users loaded and a full second page makes the range start at
                        // 10 with count 10, and hasMore becomes true again.
                        int nOldItemCount = items.size();
                        JSONArray array = resultObject.getJSONArray("user_list");
                        final ArrayList<TalentUser> list = new ArrayList<TalentUser>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject userJson = (JSONObject) array.get(i);
                            final TalentUser userItem = new TalentUser(userJson);
                            list.add(userItem);
                        }
                        // A short page marks the end. Example: 7 users returned leaves hasMore
                        // false, so no further page is requested.
                        if (array.length() >= 10)
                            hasMore = true;
                        final int count = array.length();
                        // The list changes and adapter notifications are posted to the UI thread,
                        // since the adapter reads items while it draws.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                items.addAll(list);
                                adapter.notifyItemRangeInserted(nOldItemCount, count);
                                adapter.notifyDataSetChanged();
                            }
                        });
                        // The first user is shown only for the first page that brings users, not
                        // for later pages.
                        if (nOldItemCount == 0 && count > 0)
                            showFirstUser();

                    } else if (resultObject.getString("result").equalsIgnoreCase("ERR")) {
                        // Shows the server's message and closes the screen only when nothing has
                        // been loaded; other result values are ignored.
                        SnackbarHelper.showMessage(TalentWorkUserActivity.this, resultObject.getString("message"));
                        if (items.size() <= 0)
                            finish();
                    }

                } catch (Exception e) {
                    // A malformed response stops paging, as hasMore stays false; with nothing
                    // loaded yet the screen closes.
                    e.printStackTrace();
                    if (items.size() <= 0) {
                        SnackbarHelper.showMessage(TalentWorkUserActivity.this, "Could not load users");
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Blocking call, run from FollowTask's background thread. Returns the response JSON as text,
     * or "{}" when sending or parsing fails, because responseJson is then still an empty object.
     */
    public String requestFollow(String user_id) {

        JSONObject json = new JSONObject();
        JSONObject responseJson = new JSONObject();
        String res = "";
        try {
            SharedPreferences pref = this.getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);

            json.put("method", "set_follow");
            json.put("memberKey", pref.getString(PrefKeys.memberKeyPref, ""));
            json.put("user_id", user_id);

            // Blocks until the server answers; whitespace around the body is trimmed before it is
            // parsed.
            res = ApiClient.sendRequest(json);
            res = res.trim();
            responseJson = new JSONObject(res);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseJson.toString();
    }

    /**
     * Shows the newly centered user, then loads the next page once the last loaded card is
     * reached. Example: with 10 users and hasMore set, reaching position 9 makes page 1 and
     * requests page "2". Position 0 never triggers a load.
     */
    @Override
    public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int position) {
        showUser(items.get(position), position);

        if (!hasMore || position<=0)
            return;
        if (position == adapter.getItemCount() - 1) {
            // position is last
            page++;
            loadUsers();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the home button is routed here; it closes the screen.
        if (view.getId() == R.id.home) {
            finish();
        }
    }

    /**
     * Sends the follow request off the UI thread and reports the result on it. On OK only the
     * label is set; any other result restores the earlier follow state and shows a message.
     */
    class FollowTask extends AsyncTask<String, Void, String> {
        /**
         * Both fields are set by the follow click handler before execute, and restoreFollowing
         * reads them later.
         */
        TalentUser item;
        String previousFollowing;

        /**
         * Puts the saved value back on the item and redraws the button only when that item is
         * still in the list and still centered. The user may have swiped away, or a search reset
         * may have cleared the list, during the request.
         */
        private void restoreFollowing() {
            item.setFollowing(previousFollowing);
            int index = items.indexOf(item);
            if (index >= 0 && index == itemPicker.getCurrentItem())
                updateFollowButton(item);
        }

        @Override
        protected String doInBackground(String... strings) {

            return requestFollow(strings[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject responseJson = new JSONObject(result);
                // On OK the item is already marked "1", so only the label is set.
                if (responseJson.getString("result").equalsIgnoreCase("OK")) {
                    followButton.setText("FOLLOWING");
                } else if (responseJson.getString("result").equalsIgnoreCase("ERR")) {
                    restoreFollowing();
                    SnackbarHelper.showMessage(TalentWorkUserActivity.this, responseJson.getString("message"));
                } else {
                    restoreFollowing();
                    SnackbarHelper.showMessage(TalentWorkUserActivity.this, responseJson.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                restoreFollowing();
                SnackbarHelper.showMessage(TalentWorkUserActivity.this, "Could not follow this user");
            } catch (NullPointerException e) {
                e.printStackTrace();
                restoreFollowing();
                SnackbarHelper.showMessage(TalentWorkUserActivity.this, "Could not follow this user");
            } catch (Exception e) {
                restoreFollowing();
                SnackbarHelper.showMessage(TalentWorkUserActivity.this, "Could not follow this user");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Makes the TextViews that each TextSwitcher alternates between, centering them horizontally
     * when asked and applying the given text style.
     */
    private class TextViewFactory implements ViewSwitcher.ViewFactory {

        final int textStyle;
        final boolean centered;

        TextViewFactory(int textStyle, boolean centered) {
            this.textStyle = textStyle;
            this.centered = centered;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View makeView() {
            TextView textView = new TextView(TalentWorkUserActivity.this);
            if (centered) {
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            // Below API 23 only the form of setTextAppearance that takes a Context exists; from 23
            // on the single-argument form is used.
            if (Build.VERSION.SDK_INT < 23) {
                textView.setTextAppearance(TalentWorkUserActivity.this, textStyle);
            } else {
                textView.setTextAppearance(textStyle);
            }

            return textView;
        }
    }
}
