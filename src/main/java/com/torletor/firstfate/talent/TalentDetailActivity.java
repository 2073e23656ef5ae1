/*
 * Shows one talent's details and a horizontal, page-by-page portfolio strip, fetched from the
 * server for the id passed in the "talent_id" extra. onCreate hides the content behind a shimmer
 * placeholder, wires the buttons and starts LoadTalentDetailTask for page 0. Each AsyncTask runs a
 * blocking request method (getTalentDetail, setEndorse or deleteTalent) in doInBackground and
 * handles the JSON reply on the UI thread in onPostExecute. The fields page, hasMore, isEndorsing
 * and userId are shared between the click handlers and the tasks. userId is assigned only in
 * showTalentDetail, so the profile and message buttons send an empty id until the first page has
 * been shown.
 */
package com.torletor.firstfate.talent;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.torletor.firstfate.App.GlideHelper;
import com.torletor.firstfate.App.MyApp;
import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.R;
import com.torletor.firstfate.talent.feed.EmojiPortfolioAdapter;
import com.vanniktech.emoji.EmojiTextView;

import app.dialog.EndorseListDialog;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.io.IOException;
import java.util.ArrayList;

import model2.TalentPortfolio;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

public class TalentDetailActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout topLayout;
    private ImageView homeButton, userImageView, verifiedIcon;
    private TextView userNameView, fullNameView, levelPricingView, endorsementCountView, talentScoreView, experienceView, categoryView;
    private EmojiTextView titleView;
    private EmojiTextView descriptionView;
    private KenBurnsView bannerView;
    private RecyclerView portfolioRecycler;
    private Button sendMessageButton, visitProfileButton, endorseButton;
    /**
     * Backing list shared with portfolioAdapter; onCreate clears it and every loaded page appends
     * to it, so positions in the adapter index straight into it.
     */
    ArrayList<TalentPortfolio> portfolioItems = new ArrayList<>();
    EmojiPortfolioAdapter portfolioAdapter;
    String userId = "";
    /**
     * Wanted endorse state: the endorse click flips it before EndorseTask sends it, and
     * EndorseTask flips it back unless the server answers OK.
     */
    boolean isEndorsing = false;
    /**
     * Zero-based page index; getTalentDetail sends it plus one.
     */
    int page = 0;
    /**
     * Gate for loading the next page: cleared when a request starts and set again only when a page
     * comes back full.
     */
    boolean hasMore = true;
    String talentId = "";
    Button deleteButton;
    ShimmerLayout shimmerLayout;
    LinearLayout contentLayout;
    LinearLayout bottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talent_detail);

        // The activity expects extras holding "talent_id"; without any extras getExtras() returns
        // null and this line throws.
        talentId = getIntent().getExtras().getString("talent_id");
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        contentLayout = (LinearLayout) findViewById(R.id.vert);

        // Header and body stay hidden behind the shimmer until showTalentDetail reveals them.
        topLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        shimmerLayout = (ShimmerLayout) findViewById(R.id.shimmer_layout);
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmerAnimation();

        bannerView = findViewById(R.id.talent_banner);
        homeButton = findViewById(R.id.home);

        userImageView = findViewById(R.id.user_image);
        userNameView = findViewById(R.id.user_name);
        verifiedIcon = findViewById(R.id.verified);
        fullNameView = findViewById(R.id.user_fullname);
        levelPricingView = findViewById(R.id.level_pricing);
        endorsementCountView = findViewById(R.id.endorsement_count);
        talentScoreView = findViewById(R.id.talent_score);
        experienceView = findViewById(R.id.experience);
        titleView = findViewById(R.id.titleTextView);
        descriptionView = findViewById(R.id.descriptionTextView);
        categoryView = findViewById(R.id.categoryTextView);
        portfolioRecycler = findViewById(R.id.item_picker);
        sendMessageButton = findViewById(R.id.btn_send_message);
        visitProfileButton = findViewById(R.id.btn_visit_profile);
        endorseButton = findViewById(R.id.btn_endorse);
        page = 0;

        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        // Hidden until showTalentDetail knows whether the viewer owns the talent.
        bottomBar.setVisibility(View.GONE);
        deleteButton = (Button) findViewById(R.id.btn_delete_talent);

        // Shows the list of endorsements, replacing a dialog that is already open
        endorsementCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                Fragment previous = getFragmentManager().findFragmentByTag("dialog");
                if (previous != null) {
                    transaction.remove(previous);
                }
                // Putting the transaction on the back stack lets Back dismiss the dialog.
                transaction.addToBackStack(null);
                EndorseListDialog.newInstance(talentId).show(transaction, "dialog");
            }
        });

        // Shown only by showTalentDetail, and only for the owner.
        deleteButton.setVisibility(View.GONE);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the delete request; DeleteTalentTask finishes the activity when the server
                // answers OK.
                new DeleteTalentTask().execute();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);

        portfolioItems.clear();
        portfolioAdapter = new EmojiPortfolioAdapter(portfolioItems, this, new EmojiPortfolioAdapter.OnEmojiPortfolioActionListener() {
            @Override
            public void onLastItemBound() {
                // Loads the next page only while the last one was full
                if (hasMore) {
                    // Cleared before the request so repeated bind callbacks during the load start
                    // no duplicate request. For example, page 0 returns 10 items so hasMore is
                    // true; binding the last item sets page to 1 and requests server page 2; if
                    // that returns 4 items, hasMore stays false and paging stops.
                    hasMore = false;
                    page++;
                    new LoadTalentDetailTask().execute(String.valueOf(page));
                }
            }

            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(TalentDetailActivity.this, PortfolioDetailActivity.class);

                // position indexes the same list the adapter shows.
                intent.putExtra("portfolio_id", portfolioItems.get(position).getItemId());

                startActivity(intent);
            }
        });

        portfolioRecycler.setLayoutManager(layoutManager);
        portfolioRecycler.setAdapter(portfolioAdapter);

        // The page 0 reply also carries talent_info, which fills the header.
        new LoadTalentDetailTask().execute(String.valueOf(page));

        visitProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(TalentDetailActivity.this, TalentUserProfile.class);

                intent.putExtra("user_id", userId);

                startActivity(intent);
            }
        });

        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(TalentDetailActivity.this, OtherProfile.class);

                intent.putExtra("user_id", userId);

                startActivity(intent);
            }
        });

        homeButton.setOnClickListener(this);

        endorseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flipped before the request so setEndorse sends the new state; EndorseTask undoes
                // the flip if the server does not accept it.
                isEndorsing = !isEndorsing;

                new EndorseTask().execute();

            }
        });
    }

    /**
     * Blocking network call, run off the UI thread by DeleteTalentTask. On any exception json
     * stays an empty object, so "{}" is returned, and reading "result" from it in onPostExecute
     * throws a JSONException that is caught there.
     */
    public String deleteTalent() {
        JSONObject jsonLevel = new JSONObject();
        JSONObject json = new JSONObject();

        try {
            SharedPreferences prefs = getSharedPreferences(
                    getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            jsonLevel.put("method", "delete_talent");
            jsonLevel.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            jsonLevel.put("talent_id", talentId);

            String res = ApiClient.sendRequest(jsonLevel);

            json = new JSONObject(res.trim());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Sends the already flipped isEndorsing as "1" or "0", together with the talent owner's
     * userId. As in deleteTalent, any failure yields "{}".
     */
    public String setEndorse() {
        JSONObject jsonLevel = new JSONObject();
        JSONObject json = new JSONObject();

        try {
            SharedPreferences prefs = getSharedPreferences(
                    getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            jsonLevel.put("method", "set_endorse");
            jsonLevel.put("talent_id", talentId);
            jsonLevel.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            jsonLevel.put("user_id", userId);
            jsonLevel.put("is_endorse", isEndorsing?"1":"0");

            String res = ApiClient.sendRequest(jsonLevel);

            json = new JSONObject(res.trim());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * index is the zero-based page as a string: "0" asks for server page 1. A non-numeric index
     * throws inside the try block, so "{}" is returned.
     */
    public String getTalentDetail(String index) {

        JSONObject jsonLevel = new JSONObject();
        JSONObject json = new JSONObject();

        try {
            SharedPreferences prefs = getSharedPreferences(
                    getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            jsonLevel.put("method", "get_talent_detail");
            jsonLevel.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            jsonLevel.put("talent_id", talentId);
            // The server counts pages from 1
            jsonLevel.put("page", Integer.parseInt(index) + 1);

            String res = ApiClient.sendRequest(jsonLevel);

            json = new JSONObject(res.trim());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Swaps the shimmer for the real layout first, so the layout becomes visible even if filling
     * the fields fails. A missing key throws into the single catch and stops filling at that
     * point, so later fields, including userId and the owner check, keep their earlier values.
     */
    public void showTalentDetail(JSONObject jsonObject) {

        shimmerLayout.stopShimmerAnimation();
        shimmerLayout.setVisibility(View.GONE);
        topLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);

        try {
            GlideHelper.with(this).load(jsonObject.getString("user_image")).into(userImageView);
            userNameView.setText(jsonObject.getString("user_name"));
            fullNameView.setText(jsonObject.getString("user_full_name"));
            levelPricingView.setText(jsonObject.getString("level") + " | " + jsonObject.getString("pricing"));
            // unescapeJava turns escape sequences in the text into real characters, then each
            // "<br>" becomes a line break.
            titleView.setText(
                    StringEscapeUtils.unescapeJava(jsonObject.getString("title")).replaceAll("<br>", "\n"));
            descriptionView.setText(
                    StringEscapeUtils.unescapeJava(jsonObject.getString("description")).replaceAll("<br>", "\n"));
            categoryView.setText(jsonObject.getString("category"));
            endorsementCountView.setText(jsonObject.getString("endorsement_count"));
            talentScoreView.setText(jsonObject.getString("talent_score"));
            // Only the exact string "1" shows the badge.
            if(jsonObject.getString("is_verified").equals("1")){
                verifiedIcon.setVisibility(View.VISIBLE);
            } else {
                verifiedIcon.setVisibility(View.GONE);
            }
            experienceView.setText(jsonObject.getString("experience"));
            GlideHelper.with(this).load(jsonObject.getString("talent_banner")).into(bannerView);
            // Stored for the profile, message and endorse requests, which all send the talent
            // owner's id.
            userId = jsonObject.getString("user_id");
            String isEndorse = jsonObject.getString("is_endorsing");


            SharedPreferences prefs = getSharedPreferences(
                    getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

            // The owner of the talent may delete it but not endorse it
            String myUserId = prefs.getString(PrefKeys.userIdPref, "");
            // The owner sees only the delete button; anyone else sees the bottom bar with message,
            // profile and endorse.
            if(myUserId.equals(userId)){
                bottomBar.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                bottomBar.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
            }

            // Syncs isEndorsing with the server so the next tap flips from the true state.
            if (isEndorse.equals("1")) {
                isEndorsing = true;
                endorseButton.setText("ENDORSING");
                endorseButton.setBackgroundColor(getResources().getColor(R.color.addcart));
            } else {
                isEndorsing = false;
                endorseButton.setText("ENDORSE");
                endorseButton.setBackgroundColor(getResources().getColor(R.color.dot_dark_screen1));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the home view is handled here, and it closes the screen.
        int i = v.getId();
        if (i == R.id.home) {
            finish();
        }
    }

    /**
     * Loads one page; params[0] is the zero-based page index as a string.
     */
    class LoadTalentDetailTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            String res = getTalentDetail(params[0]);
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Cleared first, so an error reply or an exception also stops paging.
                hasMore = false;
                JSONObject rootJson = new JSONObject(result);

                if (rootJson.getString("result").equalsIgnoreCase("OK")) {

                    JSONArray thisContent = rootJson.getJSONArray("portfolio_list");

                    if (!TextUtils.isEmpty(thisContent.toString())) {
                        for (int i = 0; i < thisContent.length(); i++) {
                            String content = thisContent.get(i).toString();


                            JSONObject jsonObject = new JSONObject(content);
                            TalentPortfolio newPortfolioItem = new TalentPortfolio(jsonObject);

                            portfolioItems.add(newPortfolioItem);
                        }

                        // A page of at least 10 items counts as full, so another page may follow.
                        if (thisContent.length() >= 10) {
                            hasMore = true;
                        }

                        portfolioAdapter.notifyDataSetChanged();
                    }

                    // Only the first page fills the header; later pages only add portfolio items.
                    if(page != 0) return;

                    JSONObject talentInfo = rootJson.getJSONObject("talent_info");

                    showTalentDetail(talentInfo);

                } else if (rootJson.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(
                            TalentDetailActivity.this,
                            rootJson.getString("message")
                    );

                    // An ERR reply still shows its message and, on page 0, the talent_info from
                    // the reply.
                    if(page != 0) return;

                    JSONObject talentInfo = rootJson.getJSONObject("talent_info");

                    showTalentDetail(talentInfo);

                } else {
                    // Any other result only shows the message, and the shimmer stays in place of
                    // the details.
                    SnackbarHelper.showMessage(
                            TalentDetailActivity.this,
                            rootJson.getString("message")
                    );


                }
            } catch (JSONException e) {
                // An unparsable or missing response, as when there is no network, says so, and
                // empties the shared HTTP cache, so a later load does not start from a stored copy.
                SnackbarHelper.showMessage(TalentDetailActivity.this, getString(R.string.network_error));
                try {
                    // evictAll can throw IOException, which is caught here so the error message
                    // has already been shown.
                    MyApp.httpCache.evictAll();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends the state that the endorse click already flipped, and shows it once the server
     * confirms it.
     */
    class EndorseTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {
            String res = setEndorse();
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Set only on an OK result; every other path, including exceptions, leads to the
            // revert below.
            boolean accepted = false;

            try {
                JSONObject rootJson = new JSONObject(result);

                if (rootJson.getString("result").equalsIgnoreCase("OK")) {
                    // Set before the cache eviction, so an IOException from evictAll, caught by
                    // the last catch, leaves the accepted state in place.
                    accepted = true;

                    if (isEndorsing) {
                        endorseButton.setText("ENDORSING");
                        endorseButton.setBackgroundColor(getResources().getColor(R.color.addcart));
                    } else {
                        endorseButton.setText("ENDORSE");
                        endorseButton.setBackgroundColor(getResources().getColor(R.color.dot_dark_screen1));
                    }


                    // Emptying the shared HTTP cache makes later loads fetch the new endorse state
                    // instead of a stored copy.
                    MyApp.httpCache.evictAll();
                } else if (rootJson.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(
                            TalentDetailActivity.this,
                            rootJson.getString("message")
                    );


                } else {
                    SnackbarHelper.showMessage(
                            TalentDetailActivity.this,
                            rootJson.getString("message")
                    );


                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
            // Example: the state was false and the tap made it true, so is_endorse "1" was sent;
            // the reply is ERR, so the state goes back to false and the button keeps showing
            // ENDORSE.
            if (!accepted) {
                isEndorsing = !isEndorsing;
            }
        }
    }

    /**
     * Deletes the talent and closes the screen when the server answers OK.
     */
    class DeleteTalentTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {
            String res = deleteTalent();
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                JSONObject rootJson = new JSONObject(result);

                if (rootJson.getString("result").equalsIgnoreCase("OK")) {

                    SnackbarHelper.showMessage(
                            TalentDetailActivity.this,
                            rootJson.getString("message")
                    );

                    // Drops cached responses so lists loaded later no longer include the deleted
                    // talent.
                    MyApp.httpCache.evictAll();

                    // Reached only after the cache is emptied; an IOException from evictAll skips
                    // the finish and the activity stays open.
                    TalentDetailActivity.this.finish();

                } else if (rootJson.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(
                            TalentDetailActivity.this,
                            rootJson.getString("message")
                    );


                } else {
                    SnackbarHelper.showMessage(
                            TalentDetailActivity.this,
                            rootJson.getString("message")
                    );


                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
    }
}
