/*
 * Shows a paged feed of talent posts in a vertical list, with a horizontal strip of top portfolios
 * above it, and lets the user filter, search, like, report and open items. Feed pages load through
 * FeedLoadTask, which calls fetchFeedJson on a background thread and appends the parsed posts to
 * talentItems, a list the feed adapter reads directly. Any reset (refresh, filter, search, the
 * All/Friends toggle) clears talentItems, sets feedPage to 0 and starts a new task, and
 * feedGeneration lets replies from older loads be dropped. The filter spinners write their picks
 * into fields on the inherited app object, and fetchFeedJson reads them back when it builds each
 * request. Portfolio pages, likes and reports go through ApiClient.postJson callbacks, and the
 * country/category lists come through the inherited fetchJsonWithLoader and readResult pair.
 */
package com.torletor.firstfate.talent.feed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.R;
import com.torletor.firstfate.profile.MediaPickerFragment;
import com.torletor.firstfate.talent.PortfolioDetailActivity;
import com.torletor.firstfate.talent.TalentAddActivityMain;
import com.torletor.firstfate.talent.TalentItemDetailActivity;
import com.torletor.firstfate.talent.TalentMainActivity;
import com.torletor.firstfate.talent.TalentUserProfile;

import untils.ApiClient;
import app.http.ResponseData;
import model2.Post2;
import model2.TalentPortfolio;
import untils.PrefKeys;
import untils.SnackbarHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the refresh listener for its own SwipeRefreshLayout, so a swipe on the feed calls
 * onRefresh.
 */
public class TalentFeedFragment extends MediaPickerFragment implements SwipeRefreshLayout.OnRefreshListener {

    SwipeRefreshLayout refreshLayout;
    public RecyclerView feedView;
    public RecyclerView topPortfolioView;
    /**
     * Passed to TalentFeedAdapter as its backing list, so every add, clear or index read here must
     * be followed by a matching adapter notification.
     */
    ArrayList<Post2> talentItems = new ArrayList<>();
    ArrayList<TalentPortfolio> portfolios = new ArrayList<>();
    TalentFeedAdapter feedAdapter;
    EmojiPortfolioAdapter portfolioAdapter;
    RelativeLayout filterLayout, searchLayout, searchBoxLayout, menuLayout, helpLayout;
    ImageView addTalentImage;

    Spinner countrySpinner, categorySpinner, postTypeSpinner;
    ArrayAdapter<String> countryAdapter, categoryAdapter, postTypeAdapter;
    TextView allTextView, friendsTextView;
    EditText searchText;
    /**
     * Zero-based client page counters; each request sends the counter plus one as the server page.
     */
    int feedPage, portfolioPage;
    /**
     * When true, fetchFeedJson adds is_all=1 to the request; when false, the key is left out
     * altogether.
     */
    boolean showAll = true;
    View rootView;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    /**
     * Parallel lists: the entry at an index in countryNames pairs with the code at the same index
     * in countryCodes, and the spinner position picks both.
     */
    public ArrayList<String> countryNames = new ArrayList<String>();
    public ArrayList<String> countryCodes = new ArrayList<String>();
    public ArrayList<String> categoryNames = new ArrayList<>();
    public ArrayList<String> postTypeNames = new ArrayList<>();
    /**
     * Built once, on the first tap of the filter button, and then shown and dismissed again on
     * later taps.
     */
    private PopupWindow filterPopup = null;
    View filterPopupView = null;
    /**
     * Current search text, sent as "key" with every feed request, including later pages.
     */
    String searchKey = "";
    /**
     * Cleared before each portfolio request and set again only by an OK reply, so at most one page
     * request runs at a time.
     */
    boolean hasMorePortfolios = true;
    boolean hasMoreFeed = true;
    /**
     * Bumped whenever a load starts from page 0; a FeedLoadTask whose captured value no longer
     * matches discards its result.
     */
    int feedGeneration;

    /**
     * Needs getView() to be non-null, so it is called from onActivityCreated after the layout
     * exists.
     */
    private void setupCollapsingToolbar() {

        final CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) getView().findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(" ");

        final AppBarLayout appBarLayout = (AppBarLayout) getView().findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);

        // clear the title as the toolbar collapses and expands
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Records whether the collapsed branch ran last, so the else branch runs once on the
            // way back out instead of on every offset change.
            boolean isShow = false;
            // -1 means not read yet; the range is read on the first callback, after layout has
            // happened.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset is zero or negative, so the sum reaches 0 only when fully
                // collapsed. For example, with a range of 300 the sum is 0 only at offset -300.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle("");
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbar.setTitle("");
                    isShow = false;
                }
            }
        });
    }

    /**
     * Copies the lists held on app into this fragment's lists, with a blank entry in front, and
     * binds each spinner so that a pick updates the matching filter field on app.
     */
    private void setupSpinners (View view) {
        try {
            countryCodes.clear();
            // The blank entry at position 0 lets each filter be set back to an empty value, and
            // fetchFeedJson sends that value as it is.
            countryNames.add("");
            countryCodes.add("");
            // Reads app.countryCodes at the same index as app.countryNames, so the two app lists
            // must be the same length.
            for (int i=0; i<app.countryNames.size(); i++) {
                countryNames.add(app.countryNames.get(i));
                countryCodes.add(app.countryCodes.get(i));
            }

            categoryNames.clear();
            categoryNames.add("");
            categoryNames.addAll(app.categoryNames);

            postTypeNames.clear();
            postTypeNames.add("");
            postTypeNames.addAll(app.postTypeNames);

            countryAdapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_item,countryNames);
            countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            countrySpinner.setAdapter(countryAdapter);
            countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // A selection only stores the filter. The feed reloads when the popup's yes
                    // button is pressed.
                    app.country = countryNames.get(position);
                    app.countryCode = countryCodes.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });

            categoryAdapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_item,categoryNames);
            categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            categorySpinner.setAdapter(categoryAdapter);
            categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    app.talentCategory = categoryNames.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });

            postTypeAdapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_item,postTypeNames);
            postTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            postTypeSpinner.setAdapter(postTypeAdapter);
            postTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    app.talentType = postTypeNames.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });
        }
        catch (Exception ex) {
            // A failure while filling the spinners shows the exception message instead of
            // propagating.
            SnackbarHelper.showMessage(getActivity(), ex.getMessage());
        }

    }

    /**
     * Takes the inflated popup view, wires its two buttons and finds the spinners. The spinners
     * are filled either now or, if the lists have not been fetched yet, later in readResult.
     */
    private void setupFilterPopup(View view) {
        view.findViewById(R.id.no_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterPopup.dismiss();
            }
        });
        view.findViewById(R.id.yes_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Applying the filters resets paging the same way a refresh does: empty the list,
                // tell the adapter before it binds stale positions, then load page 0.
                filterPopup.dismiss();
                talentItems.clear();
                hasMoreFeed = true;
                feedAdapter.notifyDataSetChanged();
                feedPage = 0;
                new FeedLoadTask().execute(0);
            }
        });

        countrySpinner = (Spinner)view.findViewById(R.id.spinner_country);
        categorySpinner = (Spinner)view.findViewById(R.id.spinner_category);
        postTypeSpinner = (Spinner)view.findViewById(R.id.spinner_posttype);
        // An empty country list on app means nothing has been fetched yet; readResult fills the
        // spinners once the reply arrives.
        if (app.countryNames.size() == 0)
            fetchCountryList();
        else
            setupSpinners(view);
    }

    /**
     * Puts the request into the inherited requestJson and hands it to the inherited loader; the
     * reply comes back through readResult.
     */
    private void fetchCountryList () {
        try {
            requestJson = ApiClient.createRequest();
            requestJson.put("method", "get_country_talent");

            fetchJsonWithLoader();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Handles the response to the country/category request
    @Override
    public void readResult() {
        // The superclass handling runs first; after that, this override acts only on the
        // country-list request.
        super.readResult();

        try {
            // Stops any refresh spinner, since this callback also ends the loader-driven request.
            if(refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            uploadNeeded = false;
            // The inherited requestJson still holds the request that produced responseJson, so its
            // method name says which reply this is.
            if (requestJson.get("method").toString().equals("get_country_talent")) {
                String result = responseJson.getString("result");
                if (result.equalsIgnoreCase("OK")) {
                    String countryListJson = responseJson.getString("country_list");
                    JSONArray countryList = new JSONArray(countryListJson);

                    // Appends to the lists on app, so a second successful call would add each
                    // country and category again.
                    for (int i=0; i< countryList.length(); i++) {
                        JSONObject json = countryList.getJSONObject(i);
                        app.countryCodes.add(json.getString("country_code"));
                        app.countryNames.add(json.getString("country_name"));
                    }

                    String categoryListJson = responseJson.getString("category_list");
                    JSONArray categoryList = new JSONArray(categoryListJson);

                    for (int i=0; i< categoryList.length(); i++) {
                        JSONObject json = categoryList.getJSONObject(i);
                        app.categoryNames.add(json.getString("category_name"));
                    }

                    // The post types are fixed labels added on the client, not taken from the
                    // reply.
                    app.postTypeNames.add("Latest");
                    app.postTypeNames.add("Recommended");
                    app.postTypeNames.add("Most Viewed");

                    // filterPopupView is the view that setupFilterPopup was given when it asked
                    // for this fetch, so its spinners are the ones filled here.
                    setupSpinners(filterPopupView);
                }
            }

        } catch (Exception e) {
            // A reply that cannot be parsed, or that lacks a key, shows the network error message.
            e.printStackTrace();
            SnackbarHelper.showMessage(getActivity(), getString(R.string.network_error));
        } finally {

        }
    }

    /**
     * Highlights the menu button, the add button and the filter area in turn, using the Spotlight
     * library. It needs laid-out views, which is why onActivityCreated calls it from a global
     * layout listener.
     */
    public void showTutorial() {
        int width = getActivity().getResources().getDisplayMetrics().widthPixels;

        int[] location = new int[2];

        // getLocationOnScreen fills the shared two-element array with the view's x and y on
        // screen.
        View targetView = menuLayout;
        // Get the  location of the view
        targetView.getLocationOnScreen(location);
        int x1 = location[0];
        int y1 = location[1];
        // setPoint(targetView) centres the highlight circle, radius 100, on the menu button.
        com.takusemba.spotlight.target.SimpleTarget t1Menu = new com.takusemba.spotlight.target.SimpleTarget.Builder(getActivity()).setPoint(targetView).setShape(new com.takusemba.spotlight.shape.Circle(100)).setTitle("Talent Menu").setDescription("Switch Between Portfolio/ Talent / Content, Search Users and their Talents, See/Post Collaboration Requests..").setOnSpotlightStartedListener(new com.takusemba.spotlight.OnTargetStateChangedListener<com.takusemba.spotlight.target.SimpleTarget>() {
            @Override
            public void onEnded(com.takusemba.spotlight.target.SimpleTarget target) {

            }

            @Override
            public void onStarted(com.takusemba.spotlight.target.SimpleTarget target) {

            }

            }).build();

        targetView = addTalentImage;
        // Get the  location of the view
        targetView.getLocationOnScreen(location);
        x1 = location[0];
        y1 = location[1];
        com.takusemba.spotlight.target.SimpleTarget t2Add = new com.takusemba.spotlight.target.SimpleTarget.Builder(getActivity()).setPoint(targetView).setShape(new com.takusemba.spotlight.shape.Circle(100)).setTitle("Add Images/ Videos").setDescription("One Button to Add Talents or Portfolios or content inside the portfolios. \n \n Remember the sequence: Talents -> Portfolios -> Content").setOnSpotlightStartedListener(new com.takusemba.spotlight.OnTargetStateChangedListener<com.takusemba.spotlight.target.SimpleTarget>() {
            @Override
            public void onEnded(com.takusemba.spotlight.target.SimpleTarget target) {

            }

            @Override
            public void onStarted(com.takusemba.spotlight.target.SimpleTarget target) {

            }

            }).build();

        // The filter target uses a wider circle, radius 200, than the other two.
        targetView = filterLayout;
        com.takusemba.spotlight.target.SimpleTarget t3Search = new com.takusemba.spotlight.target.SimpleTarget.Builder(getActivity()).setPoint(targetView).setShape(new com.takusemba.spotlight.shape.Circle(200)).setTitle("Search").setDescription("Customize your Feed based on various Filters like Location, Category etc.").setOnSpotlightStartedListener(new com.takusemba.spotlight.OnTargetStateChangedListener<com.takusemba.spotlight.target.SimpleTarget>() {
            @Override
            public void onEnded(com.takusemba.spotlight.target.SimpleTarget target) {

            }

            @Override
            public void onStarted(com.takusemba.spotlight.target.SimpleTarget target) {

            }

            }).build();


        // The targets play in the order passed to setTargets, and a touch outside the highlight
        // closes the tutorial.
        com.takusemba.spotlight.Spotlight.with(getActivity())
                .setOverlayColor(R.color.quantum_googred300)
                .setDuration(1000)
                .setAnimation(new DecelerateInterpolator(2f))
                .setTargets(t1Menu, t2Add, t3Search)
                .setClosedOnTouchedOutside(true)
                .setOnSpotlightStateListener(new com.takusemba.spotlight.OnSpotlightStateChangedListener() {

                    @Override
                    public void onStarted() {
                        // The flag is written as soon as the tutorial starts, so closing it early
                        // still stops it from showing again. commit writes synchronously.
                        prefsEditor.putInt(PrefKeys.tutorialShownPref, 1);
                        prefsEditor.commit();
                     }

                    @Override
                    public void onEnded() {

                    }
                })
                .start();
    }

    /**
     * Loads one page of top portfolios and appends it to portfolios. The callback, not the caller,
     * decides whether another page may be requested.
     */
    public void loadTopPortfolios (int page) {
        HashMap<String, String> arguments = new HashMap<String, String>();
        arguments.put("method", "get_top_portfolio_list");

        arguments.put("memberKey", getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE).getString(PrefKeys.memberKeyPref, ""));
        // The first call passes portfolioPage 0, so it asks for server page "1". The first
        // end-of-strip callback raises portfolioPage to 1, which asks for "2".
        arguments.put("page", String.valueOf(page + 1));

        // The reply arrives in a callback, and an OK reply reopens paging through
        // hasMorePortfolios.
        ApiClient.postJson("https://app.example/api/main", arguments, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData response) {
                try {

                    JSONObject responseJson = new JSONObject(response.getData());
                    if (responseJson.getString("result").equalsIgnoreCase("OK")) {

                        JSONArray jsonArray = responseJson.getJSONArray("portfolio_list");
                        // An OK reply with an empty list changes nothing on screen but still
                        // allows another page request.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // doing json parsing stuff ..
                                String newsItem = jsonArray.get(i).toString();
                                JSONObject json = new JSONObject(newsItem);
                                TalentPortfolio portfolio = new TalentPortfolio(json);
                                portfolios.add(portfolio);
                            }
                            portfolioAdapter.notifyDataSetChanged();
                        }
                        // Paging stops on "ERR", on any other unexpected result, which shows the
                        // server message, and on a reply that cannot be read.
                        hasMorePortfolios = true;
                    } else if (responseJson.getString("result").equalsIgnoreCase("ERR")) {
                        // There is no more portfolio in server.
                        hasMorePortfolios = false;
                    } else {
                        // For an unknown result, hasMorePortfolios stays false, as set before the
                        // request, so the strip stops asking for more pages.
                        SnackbarHelper.showMessage(getActivity(), responseJson.getString("message"));
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    SnackbarHelper.showMessage(getActivity(), getActivity().getString(R.string.network_error));
                } finally {
                }
            }
        });
    }

    /**
     * Runs on FeedLoadTask's background thread and blocks on ApiClient.sendRequest. On any failure
     * it returns "{}", which makes onPostExecute fail at its "result" lookup and show nothing.
     */
    public String fetchFeedJson (int feedPage) {
        JSONObject requestJson = new JSONObject();
        JSONObject resultJson = new JSONObject();

        //create the parameters and put into the http post

        try {
            SharedPreferences mMsgPref = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            requestJson.put("method", "get_talent_feed_list");
            requestJson.put("memberKey", mMsgPref.getString(PrefKeys.memberKeyPref, ""));
            // The friends view is requested by leaving "is_all" out, not by sending 0.
            if (showAll) {
                requestJson.put("is_all", "1");
            }
            // The filters are read from app at send time, so a spinner change made during a load
            // affects only later pages.
            requestJson.put("country", app.country);
            requestJson.put("key", searchKey);
            requestJson.put("talent_category", app.talentCategory);
            requestJson.put("talent_type", app.talentType);

            // Worked example: feedPage 0 asks for server page 1 and feedPage 2 asks for
            // page 3. With 10 items per page, page 3 holds items 21 to 30.
            requestJson.put("page", feedPage + 1); // increment server page by 1
            // The page size is fixed here. With 10 items per page, page n holds items 10n-9 to
            // 10n.
            requestJson.put("page_num", 10); // items per page

            // The reply is trimmed before parsing, so surrounding whitespace does not break the
            // JSON parser.
            String resultString = untils.ApiClient.sendRequest(requestJson);
            resultJson = new JSONObject(resultString.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // resultJson is still the empty object if the request or the parse threw.
        return resultJson.toString();
    }

    /**
     * Resolves a user name from a tapped chip to a member id off the main thread, then opens that
     * member's profile.
     */
    class ProfileLookupTask extends AsyncTask<String, Void, String> {

        /**
         * Sends only the first name passed to execute; any further arguments are ignored.
         */
        @Override
        protected String doInBackground(String... userNames) {
            JSONObject requestJson = new JSONObject();
            JSONObject resultJson = new JSONObject();

            //create the parameters and put into the http post

            try {
                SharedPreferences mMsgPref = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                requestJson.put("method", "get_other_profile_for_name");
                requestJson.put("memberKey", mMsgPref.getString(PrefKeys.memberKeyPref, ""));
                requestJson.put("user_name", userNames[0]);

                String resultString = untils.ApiClient.sendRequest(requestJson);
                resultJson = new JSONObject(resultString.trim());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returns "{}" on failure; the missing "result" key then goes to the JSONException
            // branch and shows the network error.
            return resultJson.toString();
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            try {
                JSONObject json = new JSONObject(result);
                String msgResult = json.getString("result");
                // The reply's memberInfo is itself a JSON string, so it is parsed a second time to
                // reach the id.
                if (msgResult.equalsIgnoreCase("OK")) {
                    JSONObject memberJson = new JSONObject(json.getString("memberInfo"));
                    Intent intent = new Intent(getActivity(), OtherProfile.class);
                    intent.putExtra("user_id", memberJson.getString("id"));
                    startActivity(intent);
                } else if (msgResult.equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(getActivity(), json.getString("message"));
                } else {
                    SnackbarHelper.showMessage(getActivity(), json.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                SnackbarHelper.showMessage(getActivity(), getString(R.string.network_error));
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }

    /**
     * Fetches one feed page in the background and appends it on the main thread, unless a newer
     * reset has started since.
     */
    class FeedLoadTask extends AsyncTask<Integer, Void, String> {

        /**
         * The feedGeneration value captured when this task started.
         */
        int generation;

        @Override
        protected String doInBackground(Integer... feedPages) {
            // Uses the page passed to execute; onPreExecute instead reads the feedPage field, and
            // every caller keeps the two equal.
            return fetchFeedJson(feedPages[0]);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Only a load from page 0 starts a new generation, so later pages of the same session
            // share its number.
            if (feedPage == 0) {
                feedGeneration++;
            }
            generation = feedGeneration;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // For example, a page-2 task starts in generation 3, then the user refreshes and the
            // page-0 task raises the counter to 4. When the old reply arrives, 3 is not 4, so it
            // is dropped instead of being appended to the new list.
            if (generation != feedGeneration) {
                return;
            }
            // A stale reply returns before this point, so it cannot hide the spinner of a newer
            // refresh.
            if(refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            try {
                JSONObject json = new JSONObject(result);
                String msgResult = json.getString("result");
                if (msgResult.equalsIgnoreCase("OK")) {
                    JSONArray jsonArray = json.getJSONArray("item_list");
                    if (jsonArray.length() > 0) {
                        // The current size becomes the index of the first new post. For example,
                        // with 20 items already loaded and 10 new, the inserted range is positions
                        // 20 to 29.
                        int startIndex = 0;
                        if (! talentItems.isEmpty()) {
                            startIndex = talentItems.size();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // doing json parsing stuff ..
                            String newsItem = jsonArray.get(i).toString();
                            JSONObject itemJson = new JSONObject(newsItem);
                            Post2 item = new Post2(itemJson);
                            talentItems.add(item);

                        }
                        // A first page repaints the whole list. A later page reports the inserted
                        // range and then repaints as well.
                        if (feedPage == 0) {
                            feedAdapter.notifyDataSetChanged();
                        } else {
                            feedAdapter.notifyItemRangeInserted(startIndex, talentItems.size() - startIndex);
                            feedAdapter.notifyDataSetChanged();
                        }
                    } else if (talentItems.isEmpty()) {
                        // The message appears only when the very first page comes back empty. An
                        // empty later page just ends silently.
                        SnackbarHelper.showMessage(getActivity(), "Sorry, Looks like no recent stories were added by people you are connected with.");
                    }
                    // Any OK reply keeps paging open, even an empty one. Only ERR closes it.
                    hasMoreFeed = true; // Server returned some feed
                } else if (msgResult.equalsIgnoreCase("ERR")) {
                    // Once closed, only a reset (refresh, filter, search or toggle) sets
                    // hasMoreFeed back to true.
                    hasMoreFeed = false; // No more feed available
                } else {
                    // Other results show the server message and leave hasMoreFeed as it was.
                    SnackbarHelper.showMessage(getActivity(), json.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }

    }

    /**
     * The first back press opens the activity's drawer; once it is open, the superclass handles
     * the press. Both paths return false.
     */
    @Override
    public boolean onBackPressed() {
        // Assumes the host activity is a TalentMainActivity; any other host would fail this cast.
        if (! ((TalentMainActivity)getActivity()).isDrawerOpen()) {
            ((TalentMainActivity) getActivity()).toggleDrawer();
        }
        else {
            super.onBackPressed();
        }
        return false;
    }

    /**
     * Sends the new like state and changes the local post only after the server accepts it, so the
     * screen never shows an unconfirmed like.
     */
    public void likeTalentItem (String itemId, final int position, final boolean isLiked) {
        HashMap<String, String> arguments = new HashMap<String, String>();
        arguments.put("method", "set_like_talent_item");

        arguments.put("memberKey", getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE).getString(PrefKeys.memberKeyPref, ""));
        arguments.put("item_id", itemId);
        // The server takes the like state as the strings "1" and "0".
        if (isLiked)
            arguments.put("is_like", "1");
        else
            arguments.put("is_like", "0");

        ApiClient.postJson("https://app.example/api/main", arguments, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData response) {
                // The reply can arrive after the fragment has left its activity; returning early
                // avoids calling getActivity() results that are null.
                if (getActivity() == null) {
                    return;
                }
                try {

                    JSONObject responseJson = new JSONObject(response.getData());
                    if (responseJson.getString("result").equalsIgnoreCase("OK")) {
                        // The count is adjusted by one in the direction of the change. For
                        // example, a post with 4 ratings becomes "3" on unlike and "5" on like.
                        if (! isLiked) {
                            talentItems.get(position).setLike("0");
                            talentItems.get(position).setRatedUserCount(String.valueOf((talentItems.get(position).getRatedUserCount() -1)));
                        }
                        else {
                            talentItems.get(position).setLike("1");
                            talentItems.get(position).setRatedUserCount(String.valueOf((talentItems.get(position).getRatedUserCount() +1)));
                        }
                        // Only the one row is redrawn, so the rest of the list keeps its scroll
                        // position and state.
                        feedAdapter.refreshItem(position);
                    } else if (responseJson.getString("result").equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(getActivity(), responseJson.getString("message"));
                    }
                    else {
                        SnackbarHelper.showMessage(getActivity(), responseJson.getString("message"));
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    SnackbarHelper.showMessage(getActivity(), getActivity().getString(R.string.network_error));
                } finally {
                }
            }
        });
    }

    /**
     * Reports a post under a numeric category and, on success, removes it from the feed through
     * the adapter.
     */
    public void reportTalentItem (String itemId, int category, final int position) {
        HashMap<String, String> arguments = new HashMap<String, String>();
        arguments.put("method", "talent_item_report_post");

        arguments.put("memberKey", getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE).getString(PrefKeys.memberKeyPref, ""));
        arguments.put("item_id", itemId);
        arguments.put("category", String.valueOf(category));

        // A blocking loader is shown while the report is sent and hidden first thing in the
        // callback, whatever the outcome.
        showLoader();
        ApiClient.postJson("https://app.example/api/main", arguments, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData response) {
                hideProgress();
                try {

                    JSONObject responseJson = new JSONObject(response.getData());
                    if (responseJson.getString("result").equalsIgnoreCase("OK")) {
                        SnackbarHelper.showMessage(getActivity(), responseJson.getString("message"));
                        // Removal goes through the adapter at the position captured when the
                        // report was made.
                        feedAdapter.removeItem(position);
                    } else if (responseJson.getString("result").equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(getActivity(), responseJson.getString("message"));
                    }
                    else {
                        SnackbarHelper.showMessage(getActivity(), responseJson.getString("message"));
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    SnackbarHelper.showMessage(getActivity(), getActivity().getString(R.string.network_error));
                } finally {
                }
            }
        });
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public TalentFeedFragment() {

    }

    /**
     * A swipe-down resets paging and reloads from page 0, like the other reset paths.
     */
    @Override
    public void onRefresh () {

        talentItems.clear();
        feedPage = 0;
        hasMoreFeed = true;
        new FeedLoadTask().execute(feedPage);
        feedAdapter.notifyDataSetChanged();
        // The spinner is shown explicitly; FeedLoadTask hides it when a current reply arrives.
        refreshLayout.setRefreshing(true);
    }

    /**
     * Wires every view and listener, creates both adapters and starts the first feed and portfolio
     * loads. It runs after onCreateView, so getView() and rootView are already set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initActivity is inherited and runs before any view lookups here.
        initActivity();

        feedView = (RecyclerView) getView().findViewById(R.id.feed_view);
        topPortfolioView = (RecyclerView) getView().findViewById(R.id.top_portfolio);
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.contentContainer);
        refreshLayout.setOnRefreshListener(this);
        filterLayout = (RelativeLayout) getView().findViewById(R.id.lay_filter);
        searchLayout = (RelativeLayout) getView().findViewById(R.id.lay_search);
        searchBoxLayout = (RelativeLayout) getView().findViewById(R.id.lay_search_box);
        addTalentImage = (ImageView)getView().findViewById(R.id.addTalent);
        allTextView = (TextView) getView().findViewById(R.id.all_textview);
        friendsTextView = (TextView) getView().findViewById(R.id.friends_textview);
        helpLayout = (RelativeLayout) getView().findViewById(R.id.lay_help);
        // The help button builds a new dialog from the help layout on each tap.
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.setView(getLayoutInflater()
                        .inflate(R.layout.talent_help_main, null));
                // requestWindowFeature must come before show, which is why it sits ahead of
                // alertDialog.show().
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {

                    }
                });
                alertDialog.show();
            }
        });


        // A fresh list is made before the adapter is created below, so the adapter and this field
        // share the same instance.
        talentItems = new ArrayList<>();

        final RelativeLayout topLayout = (RelativeLayout) getView().findViewById(R.id.lay_top);
        TextView imageNameTextView = (TextView) getView().findViewById(R.id.image_name);
        menuLayout = (RelativeLayout) getView().findViewById(R.id.lay_menu);
        ImageView menuImage = (ImageView) getView().findViewById(R.id.image_menu);
        RelativeLayout searchRelativeLayout = (RelativeLayout) getView().findViewById(R.id.search_relative);
        feedPage = 0;
        portfolioPage = 0;
        ImageView searchImage = (ImageView) getView().findViewById(R.id.image_search);
        // The search button only shows or hides the search box; searching itself is driven by the
        // text watcher.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchBoxLayout.getVisibility() == View.GONE)
                    searchBoxLayout.setVisibility(View.VISIBLE);
                else
                    searchBoxLayout.setVisibility(View.GONE);
            }
        });

        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TalentMainActivity)getActivity()).toggleDrawer();
            }
        });


        setupCollapsingToolbar() ;

        ImageView filterImage = (ImageView) getView().findViewById(R.id.image_filter);
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button toggles the popup: dismiss if it is showing, otherwise build it
                // on first use and show it.
                if(filterPopup != null && filterPopup.isShowing()){
                    filterPopup.dismiss();
                } else {
                    // inflate the layout of the popup window
                    if(filterPopup == null) {
                        // The inflated view is kept, so it survives even if the popup has to be
                        // rebuilt, and readResult can fill its spinners later.
                        if (filterPopupView == null)
                            filterPopupView = getLayoutInflater().inflate(R.layout.custom_talent_filter_popup, null);
                        setupFilterPopup(filterPopupView);
                        filterPopup = new PopupWindow(
                                filterPopupView,
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.WRAP_CONTENT
                        );
                    }

                    filterPopup.setAnimationStyle (-1);
                    // show popup on screen
                    filterPopup.showAsDropDown(filterLayout,0, -15);
                    filterPopup.showAtLocation(filterPopupView, Gravity.TOP | Gravity.LEFT, 0, 0);
                    filterPopup.setFocusable(true);
                    filterPopup.update();

                }
            }
        });

        searchText = (EditText) getView().findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                searchKey = s.toString();
                // Reloads only when the box is empty or holds at least 3 characters. For example,
                // typing "abc" skips "a" and "ab" and loads on "abc", and clearing the box reloads
                // without a search key.
                if ((searchKey.length() <= 0) || (searchKey.length() >= 3)) {
                    hasMoreFeed = true;
                    talentItems.clear();
                    feedAdapter.notifyDataSetChanged();
                    feedPage = 0;
                    new FeedLoadTask().execute(0);
                }
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // The same preferences file, named after the app, is used for the member key and the
        // tutorial flag.
        prefs = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        LinearLayout feedFilterLayout = (LinearLayout) getView().findViewById(R.id.feed_filter);

        // Switches to the all-users feed, swaps the two highlight backgrounds and reloads from
        // page 0.
        allTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAll = true;
                allTextView.setBackground(androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.round_textview));
                friendsTextView.setBackground(androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.round_textview_white));
                feedPage = 0;
                hasMoreFeed = true;
                talentItems.clear();
                feedAdapter.notifyDataSetChanged();
                new FeedLoadTask().execute(feedPage);
            }
        });
        // Switches to the friends feed: showAll becomes false, so the next request omits is_all.
        friendsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAll = false;
                friendsTextView.setBackground(androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.round_textview));
                allTextView.setBackground(androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.round_textview_white));
                feedPage = 0;
                hasMoreFeed = true;
                talentItems.clear();
                feedAdapter.notifyDataSetChanged();
                new FeedLoadTask().execute(feedPage);
            }
        });


        RelativeLayout countryLayout = (RelativeLayout) getView().findViewById(R.id.relative_portfolio);
        addTalentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TalentAddActivityMain.class);
                getActivity().startActivity(intent);
            }
        });


        TextView lookingForTextView = (TextView) getView().findViewById(R.id.top_textview);
        TextView newsFeedTextView = (TextView) getView().findViewById(R.id.heading_textview);


        // The adapter reports user actions through this listener; each position it passes is an
        // index into talentItems.
        feedAdapter = new TalentFeedAdapter(getActivity(), talentItems, new TalentFeedAdapter.ItemActionListener() {
            @Override
            public void onLastItemBound(int position) {
                // When the last row is bound, the next page is requested. Each bind with
                // hasMoreFeed true starts a new task with the next page number.
                if (hasMoreFeed) {
                    ++feedPage;
                    new FeedLoadTask().execute(feedPage);
                }
            }

            @Override
            public void onImageClick(int position) {
                Intent intent = new Intent(getActivity(), TalentUserProfile.class);
                intent.putExtra("user_id", talentItems.get(position).getUserId());
                getActivity().startActivity(intent);
            }

            @Override
            public void onReport(int position, int category) {
                reportTalentItem(talentItems.get(position).getId(), category, position);
            }

            @Override
            public void onLikeChanged(int position, boolean like) {
                likeTalentItem(talentItems.get(position).getId(), position, like);
            }

            @Override
            public void onProfileClick(String itemId) {
                Intent intent = new Intent(getActivity(), TalentItemDetailActivity.class);
                intent.putExtra("item_id", itemId);
                startActivity(intent);
            }

            @Override
            public void onChipClick(String userName) {
                new ProfileLookupTask().execute(userName);
            }

        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        feedView.setLayoutManager(layoutManager);
        feedView.setAdapter(feedAdapter);

        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        portfolios.clear();
        // The portfolio strip pages the same way, but clears its flag before loading so that
        // repeated binds of the last item cannot start overlapping requests.
        portfolioAdapter = new EmojiPortfolioAdapter(portfolios, getActivity(), new EmojiPortfolioAdapter.OnEmojiPortfolioActionListener() {
            @Override
            public void onLastItemBound() {
                if (hasMorePortfolios) {
                    hasMorePortfolios = false;
                    // The pre-increment makes the request use the next page. For example,
                    // portfolioPage 0 becomes 1, which asks for server page 2.
                    loadTopPortfolios(++portfolioPage); // fetched another page
                }
            }

            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), PortfolioDetailActivity.class);
                intent.putExtra("portfolio_id", portfolios.get(position).getItemId());
                getActivity().startActivity(intent);
            }
        });

        topPortfolioView.setLayoutManager(horizontalLayoutManager);
        topPortfolioView.setAdapter(portfolioAdapter);

        // Both first loads start here, after the adapters are attached, so their results have
        // somewhere to show.
        new FeedLoadTask().execute(feedPage);

        loadTopPortfolios(portfolioPage);

        // Waits for the first layout so the tutorial targets have real positions on screen.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // The tutorial shows only while the stored flag is still 0, its default.
                        if(prefs.getInt(PrefKeys.tutorialShownPref, 0) == 0) {
                            showTutorial();
                        }

                        // The listener removes itself so the check runs once, not on every layout
                        // pass.
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );

    }

    /**
     * Releases every player the adapter holds, skipping null entries, before the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        if (feedAdapter.getPlayers() != null)
            for (int i=0;i<feedAdapter.getPlayers().size();i++) {
                if (feedAdapter.getPlayers().get(i) != null)
                    feedAdapter.getPlayers().get(i).release();
            }
        super.onDestroy();
    }

    /**
     * Pauses playback on every player, skipping null entries, without releasing them, so they can
     * resume when the fragment returns.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (feedAdapter.getPlayers() != null)
            for (int i=0;i<feedAdapter.getPlayers().size();i++) {
                if (feedAdapter.getPlayers().get(i) != null)
                    feedAdapter.getPlayers().get(i).setPlayWhenReady(false);
            }
    }

    /**
     * Stores the inflated root so onActivityCreated can attach its one-shot layout listener to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.lay_talent_newsfeed, container, false);

        return rootView;
    }


}
