/*
 * Shows a paged feed of talent portfolios in a RecyclerView, with a keyword search box, a filter
 * popup of three spinners, and a horizontal strip of top users. Feed pages are fetched by
 * FeedLoadTask, which calls fetchFeedJson on a background thread with the current keyword and the
 * filter choices held in static fields of TalentFilterData. It then appends the parsed
 * TalentPortfolio items to portfolios, the same list object feedAdapter was built with.
 * Pull-to-refresh, a new search and confirming the filters all clear that list and reset page to
 * 0, while reaching the last item raises page by one. Filter choices come from a
 * get_country_talent reply handled in readResult and are bound to spinners by populateFilters.
 * Item actions such as like, report and detail post to the server through ApiClient.postJson and
 * then update the list or open another activity.
 */
package com.torletor.firstfate.talent.feed;

import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import untils.ApiClient;
import app.http.ResponseData;

import com.torletor.firstfate.Lookie.LookieAuthorsAdapter;
import com.torletor.firstfate.Lookie.Post;
import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.R;
import com.torletor.firstfate.profile.MediaPickerFragment;
import com.torletor.firstfate.talent.PopUpMainActivity;
import com.torletor.firstfate.talent.TalentDetailActivity;
import com.torletor.firstfate.talent.TalentMainActivity;
import com.torletor.firstfate.talent.TalentUserActivity;
import com.torletor.firstfate.talent.TalentUserProfile;

import java.util.ArrayList;
import java.util.HashMap;

import model2.TalentPortfolio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.SnackbarHelper;

import view.HorizontalListView;

public class PortfolioFeedFragment extends MediaPickerFragment implements SwipeRefreshLayout.OnRefreshListener {
    ImageView moreAuthorsView;
    SwipeRefreshLayout refreshLayout;
    RecyclerView feedView;
    /**
     * Reassigned to each Post parsed in loadTopUsers, so after a reply it holds the last user of
     * that reply.
     */
    Post lastUser;
    Spinner countrySpinner;
    Spinner categorySpinner;
    Spinner postTypeSpinner;
    ArrayAdapter<String> countryAdapter;
    ArrayAdapter<String> categoryAdapter;
    ArrayAdapter<String> postTypeAdapter;
    TalentPortfolioAdapter feedAdapter;
    LookieAuthorsAdapter authorAdapter;
    RelativeLayout menuLayout;
    ImageView menuImage;
    RelativeLayout searchLayout;
    RelativeLayout filterLayout;
    RelativeLayout searchBoxLayout;
    EditText searchText;
    HorizontalListView authorsListView;
    /**
     * Sent as the "key" field of every feed request and overwritten on each text change in the
     * search box.
     */
    String searchKeyword = "";
    /**
     * Holds the task started by the latest search so the next accepted keystroke can cancel it;
     * cancel(false) does not interrupt doInBackground, but AsyncTask then calls onCancelled
     * instead of onPostExecute, so the stale page is never appended.
     */
    FeedLoadTask searchTask;
    /**
     * Replaced with a fresh list on each OK reply in loadTopUsers; author clicks index into it, so
     * its order must match what was handed to authorAdapter.setItems.
     */
    private ArrayList<Post> users = new ArrayList<Post>();
    /**
     * countryNames and countryCodes are read with the same index in the country spinner listener,
     * so they must stay the same length and aligned; each list starts with an empty entry added in
     * populateFilters, shifting the TalentFilterData entries up by one position.
     */
    public ArrayList<String> countryNames = new ArrayList<>();
    public ArrayList<String> countryCodes = new ArrayList<>();
    public ArrayList<String> categoryNames = new ArrayList<>();
    public ArrayList<String> postTypeNames = new ArrayList<>();

    /**
     * Created on the first filter tap and reused afterwards, so setupFilterView runs only once per
     * fragment.
     */
    private PopupWindow filterPopup = null;
    /**
     * Inflated once and kept; readResult passes it to populateFilters when the country list
     * arrives after the popup was set up.
     */
    View popupView = null;

    /**
     * Copies the filter lists from TalentFilterData into the local spinner lists, each behind an
     * empty first entry, then binds adapters and listeners that write the picked value back to
     * TalentFilterData. Example: with TalentFilterData.countryNames [A, B], picking position 2
     * sets selectedCountry to B and selectedCountryCode to B's code. The spinner fields must
     * already be set by setupFilterView. Any exception ends the setup and shows its message in a
     * snackbar.
     */
    private void populateFilters(View popView) {
        try {
            countryCodes.clear();
            countryNames.add("");
            countryCodes.add("");

            // Reads TalentFilterData.countryCodes at the same index as countryNames, which holds
            // because readResult appends codes and names in pairs.
            for (int i = 0; i < TalentFilterData.countryNames.size(); i++) {
                countryNames.add(TalentFilterData.countryNames.get(i));
                countryCodes.add(TalentFilterData.countryCodes.get(i));
            }
            // Category and post type lists are cleared and rebuilt, so calling this again does not
            // add a second copy of those entries.
            categoryNames.clear();
            categoryNames.add("");
            categoryNames.addAll(TalentFilterData.categoryNames);

            postTypeNames.clear();
            postTypeNames.add("");
            postTypeNames.addAll(TalentFilterData.postTypeNames);
            countryAdapter =
                    new ArrayAdapter<String>(popView.getContext(), android.R.layout.simple_spinner_item, countryNames);
            countryAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            countrySpinner.setAdapter(countryAdapter);
            countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    TalentFilterData.selectedCountry =  countryNames.get(position);
                    TalentFilterData.selectedCountryCode =  countryCodes.get(position);
                    // Changing a filter only records the choice. The feed is not reloaded until
                    // yes_btn is pressed.
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            categoryAdapter =
                    new ArrayAdapter<String>(popView.getContext(), android.R.layout.simple_spinner_item, categoryNames);
            categoryAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            categorySpinner.setAdapter(categoryAdapter);
            // Only the name is recorded for categories and post types; no code list exists for
            // them.
            categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    TalentFilterData.selectedCategory =  categoryNames.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            postTypeAdapter =
                    new ArrayAdapter<String>(popView.getContext(), android.R.layout.simple_spinner_item, postTypeNames);
            postTypeAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            postTypeSpinner.setAdapter(postTypeAdapter);
            postTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    TalentFilterData.selectedPostType =  postTypeNames.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        } catch (Exception e) {
            SnackbarHelper.showMessage(getActivity(), e.getMessage());
        }
    }

    private void setupFilterView(View view) {
        // Cancel only hides the popup; choices already made on the spinners stay in
        // TalentFilterData and apply to the next feed load.
        view.findViewById(R.id.no_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterPopup.dismiss();
            }
        });
        // Confirming reloads from page 0 with whatever is now in TalentFilterData, clearing the
        // list and notifying the adapter first so the old items vanish before the new page
        // arrives.
        view.findViewById(R.id.yes_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterPopup.dismiss();
                portfolios.clear();
                feedAdapter.notifyDataSetChanged();
                page = 0;
                new FeedLoadTask().execute(0);
            }
        });

        // The spinner fields must be set before populateFilters runs, whether it runs directly
        // below or later from readResult.
        countrySpinner = (Spinner) view.findViewById(R.id.spinner_country);
        categorySpinner = (Spinner) view.findViewById(R.id.spinner_category);
        postTypeSpinner = (Spinner) view.findViewById(R.id.spinner_posttype);

        // TalentFilterData is static, so once a reply has filled its country list, later popups
        // reuse the data without another request.
        if (TalentFilterData.countryNames.size() == 0) {
            requestCountryList();
        } else {
            populateFilters(view);
        }
    }

    /**
     * Stores the request in requestJson and sends it with fetchJsonWithLoader; the reply is
     * handled in readResult, which matches on the method name set here. Exceptions are only
     * logged.
     */
    private void requestCountryList() {
        try {
            requestJson = ApiClient.createRequest();
            requestJson.put("method", "get_country_talent");
            fetchJsonWithLoader();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops any pull-to-refresh spinner, then handles only get_country_talent replies with result
     * OK: it appends country code and name pairs, category names and three fixed post types to
     * TalentFilterData, then fills the spinners in popupView. Replies for other methods do nothing
     * more here. A missing key or bad JSON shows the network error message.
     */
    @Override
    public void readResult() {
        super.readResult();
        try {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            uploadNeeded = false;
            // Picks the branch from the outgoing request, so requestJson must still hold the
            // request that produced responseJson.
            if(requestJson.get("method").toString().equals("get_country_talent")){
                if (responseJson.getString("result").equalsIgnoreCase("OK")) {
                    String country_list_values = responseJson.getString("country_list");
                    JSONArray countryArray = new JSONArray(country_list_values);
                    for (int i=0; i<countryArray.length(); i++ ) {
                        JSONObject countryObj = countryArray.getJSONObject(i);
                        TalentFilterData.countryCodes.add(countryObj.getString("country_code"));
                        TalentFilterData.countryNames.add(countryObj.getString("country_name"));
                    }
                    // country_list and category_list arrive as strings holding JSON arrays, so
                    // each is read with getString and parsed again.
                    String category_list_values = responseJson.getString("category_list");
                    JSONArray categoryArray = new JSONArray(category_list_values);
                    for (int i=0; i<categoryArray.length(); i++ ) {
                        JSONObject categoryObj = categoryArray.getJSONObject(i);
                        TalentFilterData.categoryNames.add(categoryObj.getString("category_name"));
                    }
                    // The post type choices are added here on the client, not read from the
                    // response.
                    TalentFilterData.postTypeNames.add("Latest");
                    TalentFilterData.postTypeNames.add("Recommended");
                    TalentFilterData.postTypeNames.add("Most Viewed");

                    // popupView is set at this point, because this request is only made from
                    // setupFilterView(popupView) in the filter click handler, which inflates
                    // popupView first.
                    populateFilters(popupView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            SnackbarHelper.showMessage(PortfolioFeedFragment.this.getActivity(), getString(R.string.network_error));
        }

    }
    /**
     * Posts get_portfolio_detail with the stored member key and the item id. On OK it builds a
     * TalentPortfolio from the portfolio_list object and opens PopUpMainActivity with that
     * portfolio's item list as a string extra named "data". The server message is shown for every
     * result.
     */
    public void loadPortfolioDetail(String item_id){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "get_portfolio_detail");
        // The member key is read from the preferences file named by the app_name string and falls
        // back to an empty string when unset.
        params.put("memberKey",getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE).getString(untils.PrefKeys.memberKeyPref, ""));
        params.put("item_id", item_id);
        showLoader();
        ApiClient.postJson("https://app.example/main", params, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData responseData) {
                // The loader is hidden before parsing, so it closes even when the reply cannot be
                // parsed.
                hideProgress();
                try {
                    String ret = responseData.getData();
                    JSONObject responseJson = new JSONObject(ret);

                    if (responseJson.getString("result").equalsIgnoreCase("OK")) {
                        JSONObject portfolioJson = responseJson.getJSONObject("portfolio_list");
                        TalentPortfolio portfolio = new TalentPortfolio(portfolioJson);
                        Intent go = new Intent(getActivity(), PopUpMainActivity.class);
                        go.putExtra("data", portfolio.getItemList().toString());
                        getActivity().startActivity(go);
                        SnackbarHelper.showMessage(getActivity(), responseJson.getString("message"));

                    } else if (responseJson.getString("result").equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(getActivity(), responseJson.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(getActivity(), responseJson.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarHelper.showMessage(PortfolioFeedFragment.this.getActivity(), getActivity().getString(R.string.network_error));
                }
            }
        });
    }


    /**
     * feedAdapter is built with this list object, so after onActivityCreated it is only changed in
     * place with clear, add and remove calls, never reassigned.
     */
    ArrayList<TalentPortfolio> portfolios = new ArrayList<>();
    /**
     * Zero-based index of the last requested page; fetchFeedJson adds one before sending it.
     */
    int page = 0;

    /**
     * While the drawer is closed, back opens it instead of leaving; once it is open, back goes to
     * the superclass. Both branches return false.
     */
    @Override
    public boolean onBackPressed() {
        if (!((TalentMainActivity)getActivity()).isDrawerOpen())
            ((TalentMainActivity)getActivity()).toggleDrawer();
        else
            super.onBackPressed();
        return false;
    }
    /**
     * Requests page 1 of the top user list with page_num 3, and on OK replaces users and pushes it
     * to authorAdapter through runOnUiThread. An ERR or other result shows the server message
     * through showSnackbar, while a parse failure is only logged.
     */
    public void loadTopUsers() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "get_top_portfolio_user_list");
        params.put("memberKey",getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE).getString(untils.PrefKeys.memberKeyPref, ""));
        params.put("page", "1");
        params.put("page_num", "3");
        ApiClient.postJson("https://app.example/main", params, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData responseData) {
                try {
                    String ret = responseData.getData();
                    JSONObject responseJson = new JSONObject(ret);
                    if (responseJson.getString("result").equalsIgnoreCase("OK")) {
                        JSONArray array = responseJson.getJSONArray("user_list");
                        // A new list for each reply, so repeated calls do not pile up users from
                        // earlier replies.
                        users = new ArrayList<>();
                        for (int i=0; i<array.length(); i++) {
                            JSONObject user = (JSONObject) array.get(i);
                            lastUser = new Post(user);
                            users.add(lastUser);
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                authorAdapter.setItems(users);
                                authorAdapter.notifyDataSetChanged();
                            }
                        });
                    } else if (responseJson.getString("result").equalsIgnoreCase("ERR")) {
                        PortfolioFeedFragment.this.showSnackbar(responseJson.getString("message"));
                    } else {
                        PortfolioFeedFragment.this.showSnackbar(responseJson.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Takes one Integer, the zero-based page, fetches it off the main thread and merges the result
     * into portfolios in onPostExecute on the main thread.
     */
    class FeedLoadTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... params) {
            // Expects exactly one argument; every execute call in this fragment passes the page.
            return fetchFeedJson(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The refresh spinner is stopped before parsing, so it also stops when the reply is
            // "{}" or malformed.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }

            try {
                // On a failed request fetchFeedJson returns "{}", so getString("result") throws a
                // JSONException that is only logged and the list stays as it was.
                JSONObject responseJson = new JSONObject(result);
                if (responseJson.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray portfolioArray = responseJson.getJSONArray("portfolio_list");
                    if (portfolioArray.length() > 0) {
                        // startIndex is the list size before appending: with 10 items shown and 10
                        // new ones, startIndex is 10 and the inserted range is 10 items starting
                        // at 10.
                        int startIndex = 0;
                        if (!portfolios.isEmpty()) {
                            startIndex = portfolios.size();
                        }
                        for (int i = 0; i < portfolioArray.length(); i++) {
                            String arrayItem =  portfolioArray.get(i).toString();
                            JSONObject recordObj = new JSONObject(arrayItem);
                            TalentPortfolio portfolio = new TalentPortfolio(recordObj);
                            portfolios.add(portfolio);
                        }
                        // page 0 follows a clear, so the whole list is redrawn; later pages report
                        // the appended range.
                        if(page == 0)
                            feedAdapter.notifyDataSetChanged();
                        else  {
                            feedAdapter.notifyItemRangeInserted(startIndex, portfolios.size() - startIndex);
                            feedAdapter.notifyDataSetChanged();
                        }
                    } else if (portfolios.isEmpty()) {
                        // The message is shown only when the server returns OK with an empty
                        // portfolio_list and the feed holds none. An ERR result or any other result
                        // shows the server's own message instead.
                        SnackbarHelper.showMessage(PortfolioFeedFragment.this.getActivity(), "Sorry, Looks like no recent portfolios were added by people you are connected with.");
                    }

                } else if (responseJson.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(PortfolioFeedFragment.this.getActivity(), responseJson.getString("message"));
                } else {
                    SnackbarHelper.showMessage(PortfolioFeedFragment.this.getActivity(), responseJson.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
    // Blocking request; runs on the background thread of FeedLoadTask.
    public String fetchFeedJson(int pageNum) {
        String jsonString = null;
        JSONObject json = new JSONObject();
        JSONObject responseJson = new JSONObject();
        try {
            SharedPreferences profilePrefs = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            json.put("method", "get_portfolio_feed_list");
            json.put("memberKey", profilePrefs.getString(untils.PrefKeys.memberKeyPref, ""));
            json.put("country", TalentFilterData.selectedCountry);
            json.put("key", searchKeyword);
            json.put("talent_category", TalentFilterData.selectedCategory);
            json.put("talent_type", TalentFilterData.selectedPostType);
            // The page sent is pageNum plus one, so the server counts from 1: page 0 asks
            // for page 1, and after two load-more calls page 2 asks for page 3.
            json.put("page", pageNum + 1);
            // Ten per request, matching the size check of ten in onLastItemReached.
            json.put("page_num", 10);
            jsonString = ApiClient.sendRequest(json);
            jsonString = jsonString.trim();
            responseJson = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseJson.toString();
    }

    /**
     * isLike is the new state the user asked for and is sent as is_like "1" or "0". On OK the
     * item's liked flag is set and its count is moved by one, then only that row is refreshed.
     * Example: count "5" with isLike true becomes "6". A count that does not parse as an integer
     * throws, which is caught and shows the network error message.
     */
    public void setLike(String item_id, final int position, final boolean isLike){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "set_like_portfolio");
        params.put("memberKey",getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE).getString(untils.PrefKeys.memberKeyPref, ""));
        params.put("item_id", item_id);
        params.put("is_like", !isLike ? "0" : "1" );

        ApiClient.postJson("https://app.example/main", params, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData responseData) {
                // The reply can arrive after the fragment has left its activity; in that case it
                // is dropped.
                if (getActivity() == null) {
                    return;
                }
                try {
                    String ret = responseData.getData();
                    JSONObject responseJson = new JSONObject(ret);

                    if (responseJson.getString("result").equalsIgnoreCase("OK")) {
                        if(!isLike){
                            // position is the index captured when the like was tapped, so this
                            // assumes the list has not been cleared or reordered since.
                            portfolios.get(position).setLiked("0");
                            portfolios.get(position).setLikeCount(String.valueOf(Integer.parseInt(portfolios.get(position).getLikeCount()) - 1));
                        } else {
                            portfolios.get(position).setLiked("1");
                            portfolios.get(position).setLikeCount(String.valueOf(Integer.parseInt(portfolios.get(position).getLikeCount()) + 1));
                        }
                        feedAdapter.refreshItem(position);
                    } else if (responseJson.getString("result").equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(PortfolioFeedFragment.this.getActivity(), responseJson.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(PortfolioFeedFragment.this.getActivity(), responseJson.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarHelper.showMessage(PortfolioFeedFragment.this.getActivity(), PortfolioFeedFragment.this.getActivity().getString(R.string.network_error));
                }
            }
        });
    }
    /**
     * Sends the report category as a decimal string. On OK it shows the server message and removes
     * the row at position through the adapter. Any other result only shows the message, and parse
     * failures show the network error message.
     */
    public void reportPortfolio(String item_id, int category, final int position){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "portfolio_report_post");
        params.put("memberKey",getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE).getString(untils.PrefKeys.memberKeyPref, ""));
        params.put("item_id", item_id);
        params.put("category", String.valueOf(category));

        showLoader();
        ApiClient.postJson("https://app.example/main", params, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData responseData) {
                hideProgress();
                try {
                    String ret = responseData.getData();
                    JSONObject responseJson = new JSONObject(ret);

                    if (responseJson.getString("result").equalsIgnoreCase("OK")) {
                        SnackbarHelper.showMessage(PortfolioFeedFragment.this.getActivity(), responseJson.getString("message"));
                        feedAdapter.removeItem(position);
                    } else if (responseJson.getString("result").equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(PortfolioFeedFragment.this.getActivity(), responseJson.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(PortfolioFeedFragment.this.getActivity(), responseJson.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarHelper.showMessage(PortfolioFeedFragment.this.getActivity(), PortfolioFeedFragment.this.getActivity().getString(R.string.network_error));
                }
            }
        });
    }
    /**
     * Resets to page 0, starts the load and redraws the now-empty list; the task's result is
     * delivered later on the main thread, so the notify runs before any new items arrive.
     */
    @Override
    public void onRefresh() {
        // The list is cleared and page reset before the load starts.
        portfolios.clear();
        page = 0;
        new FeedLoadTask().execute(page);
        feedAdapter.notifyDataSetChanged();
        // The spinner is stopped again in onPostExecute and in readResult.
        refreshLayout.setRefreshing(true);
    }

    /**
     * Binds the views, then sets the listeners, builds both adapters and finally starts the first
     * feed page and the top users load together. refreshLayout is set before any load starts
     * because onPostExecute and readResult both use it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initActivity();

        RelativeLayout topLayout = (RelativeLayout) getView().findViewById(R.id.lay_top);
        TextView nameView = (TextView) getView().findViewById(R.id.image_name);
        menuLayout = (RelativeLayout) getView().findViewById(R.id.lay_menu);
        menuImage = (ImageView) getView().findViewById(R.id.image_menu);
        RelativeLayout searchRelative = (RelativeLayout) getView().findViewById(R.id.search_relative);
        searchLayout = (RelativeLayout) getView().findViewById(R.id.lay_search);
        ImageView searchIcon = (ImageView) getView().findViewById(R.id.image_search);
        filterLayout = (RelativeLayout) getView().findViewById(R.id.lay_filter);
        ImageView filterIcon = (ImageView) getView().findViewById(R.id.image_filter);
        searchBoxLayout = (RelativeLayout) getView().findViewById(R.id.lay_search_box);
        searchText = (EditText) getView().findViewById(R.id.search_text);
        LinearLayout authorLayout = (LinearLayout) getView().findViewById(R.id.authorLayout);
        authorsListView = (HorizontalListView) getView().findViewById(R.id.authorsListView);
        moreAuthorsView = (ImageView) getView().findViewById(R.id.moreAuthorsImageView);

        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.contentContainer);
        refreshLayout.setOnRefreshListener(this);

        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TalentMainActivity)getActivity()).toggleDrawer();
            }
        });

        // Reset before feedAdapter is built so the adapter receives this exact list.
        portfolios = new ArrayList<>();
        page = 0;

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the search box between shown and gone.
                searchBoxLayout.setVisibility(searchBoxLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TalentMainActivity)getActivity()).toggleDrawer();
            }
        });

        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while the popup is showing closes it; otherwise the popup is built on the
                // first tap and then shown.
                if ( filterPopup != null && filterPopup.isShowing()){
                    filterPopup.dismiss();
                }else {
                    if(filterPopup == null){
                        if(popupView == null)
                            popupView = getLayoutInflater().inflate(R.layout.custom_talent_filter_popup, null);
                        setupFilterView(popupView);
                        filterPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    filterPopup.setAnimationStyle(-1);
                    filterPopup.showAsDropDown(filterLayout, 0, -15);
                    filterPopup.showAtLocation(popupView, Gravity.TOP | Gravity.LEFT,0,0);
                    // Focusability is changed after showing, and update() applies that change to
                    // the popup already on screen.
                    filterPopup.setFocusable(true);
                    filterPopup.update();
                }
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The keyword is stored before the length check, so a later refresh or page load
                // uses even a one- or two-character keyword.
                searchKeyword = editable.toString();
                // Search only once at least three characters are typed (or the box is cleared).
                if(searchKeyword.length() > 0 && searchKeyword.length() < 3){
                    return;
                }
                // Stops the previous search's result from reaching onPostExecute and being
                // appended to the new one.
                if (searchTask != null) {
                    searchTask.cancel(false);
                }
                // A new search starts from page 0 with an empty list.
                portfolios.clear();
                feedAdapter.notifyDataSetChanged();
                page = 0;
                searchTask = new FeedLoadTask();
                searchTask.execute(0);
            }
        });
        feedAdapter = new TalentPortfolioAdapter(getActivity(), portfolios, new TalentPortfolioAdapter.PortfolioActionListener() {
            @Override
            public void onLastItemReached(int position) {
                // A first page shorter than ten items means there is nothing more to fetch, so no
                // request is made.
                if (portfolios.size() >= 10) {
                    // page is raised before the task starts, so each last-item event asks for the
                    // next page: after page 0, this requests 1, which fetchFeedJson sends as page
                    // 2.
                    page = page + 1;
                    new FeedLoadTask().execute(page);
                }
            }
            @Override
            public void onUserClicked(String userId) {
                Intent intent = new Intent(PortfolioFeedFragment.this.getActivity(), OtherProfile.class);
                intent.putExtra("user_id", userId);
                PortfolioFeedFragment.this.getActivity().startActivity(intent);
            }
            @Override
            public void onReport(int position, int category) {
                // The adapter position is turned into an item id here, and the position is also
                // kept so the row can be removed on success.
                reportPortfolio(portfolios.get(position).getItemId(), category, position);
            }
            @Override
            public void onItemClicked(String item_id) {
                loadPortfolioDetail(item_id);
            }
            @Override
            public void onExploreTalent(String talentId){
                Intent go = new Intent(PortfolioFeedFragment.this.getActivity(), TalentDetailActivity.class);
                go.putExtra("talent_id", talentId);
                PortfolioFeedFragment.this.getActivity().startActivity(go);
            }
            @Override
            public void onSendMessage(String userId){
                Intent goTalentUser = new Intent(PortfolioFeedFragment.this.getActivity(), TalentUserProfile.class);
                goTalentUser.putExtra("user_id", userId);
                PortfolioFeedFragment.this.getActivity().startActivity(goTalentUser);
            }
            @Override
            public void onLikeChanged(String item_id, int position, boolean isLike){
                setLike(item_id, position, isLike);
            }
        });

        feedView = (RecyclerView) getView().findViewById(R.id.feed_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        feedView.setLayoutManager(layoutManager);
        feedView.setAdapter(feedAdapter);

        authorsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent go = new Intent(PortfolioFeedFragment.this.getActivity(), OtherProfile.class);
                // position indexes users, the list last handed to authorAdapter by loadTopUsers.
                go.putExtra("user_id", users.get(position).getUserId());
                PortfolioFeedFragment.this.getActivity().startActivity(go);
            }
        });
        authorAdapter = new LookieAuthorsAdapter(getActivity());

        authorsListView.setAdapter(authorAdapter);

        moreAuthorsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent listGo = new Intent(PortfolioFeedFragment.this.getActivity(), TalentUserActivity.class);
                startActivity(listGo);
            }
        });
        // The first page and the top user list are requested together, and each callback updates
        // only its own adapter.
        new FeedLoadTask().execute(page);
        loadTopUsers();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container; the fragment manager adds
        // it.
        return inflater.inflate(R.layout.lay_talent_portfoliofeed, container, false);
    }
    @Override
    public void onDestroy() {
        // Releases each non-null player the adapter reports, before the superclass teardown.
        if (feedAdapter.getPlayers() != null) for (int i=0; i<feedAdapter.getPlayers().size(); i++) if (feedAdapter.getPlayers().get(i) != null) feedAdapter.getPlayers().get(i).release();
        super.onDestroy();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Players are only paused here, not released; release happens in onDestroy.
        if (feedAdapter.getPlayers() != null) for (int i=0; i<feedAdapter.getPlayers().size(); i++) if (feedAdapter.getPlayers().get(i) != null) feedAdapter.getPlayers().get(i).setPlayWhenReady(false);
    }

}
