/*
 * Shows talent posts in a two-column staggered grid that pages from a JSON API, with keyword
 * search, a filter popup of country, category and type spinners, pull-to-refresh and a preview
 * dialog. A LoadTalentsTask calls fetchTalents off the main thread, which builds the request from
 * searchKeyword and the static TalentFilterData selections, then parses talent_list into Photo
 * objects on the main thread. New rows are appended to the talents list, which TalentAdapter holds
 * by reference. Binding the last row asks for the next page, gated by hasMore. Filter choices are
 * loaded lazily through the inherited requestJson, fetchJsonWithLoader and readResult path, and
 * nothing reloads until the popup's confirm button is pressed.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pkmmte.view.CircularImageView;
import com.torletor.firstfate.App.GlideHelper;
import com.torletor.firstfate.R;
import com.torletor.firstfate.profile.MediaPickerFragment;
import com.torletor.firstfate.talent.TalentAddActivityMain;
import com.torletor.firstfate.talent.TalentDetailActivity;
import com.torletor.firstfate.talent.TalentMainActivity;
import com.torletor.firstfate.talent.TalentUserProfile;
import com.vanniktech.emoji.EmojiTextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import model2.Photo;
import untils.ApiClient;
import untils.PrefKeys;
import untils.SnackbarHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import view.CircleImageView;

/**
 * Lifecycle order matters here: talents and talentAdapter only exist after onActivityCreated, and
 * every loader, listener and refresh path writes into them.
 */
public class TalentListFragment extends MediaPickerFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * The same list instance is handed to TalentAdapter, so clearing or appending here changes
     * what the grid shows once the adapter is notified.
     */
    ArrayList<Photo> talents;
    TalentAdapter talentAdapter;
    RecyclerView recyclerView;
    /**
     * Gates onLoadMore. It becomes false when a page comes back empty or with an ERR result, and
     * is set true again on reload, refresh and onPause.
     */
    boolean hasMore;
    ImageLoader imageLoader;
    /**
     * Zero-based page index. fetchTalents sends it one-based, so page 0 goes out as "page": 1.
     */
    int page;
    SwipeRefreshLayout swipeRefresh;
    TextView filterLabel;
    ImageView filterMenuButton;
    EditText searchInput;
    String searchKeyword;
    ArrayAdapter<String> typeAdapter;
    ArrayAdapter<String> countryAdapter;
    ArrayAdapter<String> categoryAdapter;
    /**
     * Inflated on the first click of filterLabel and reused after that.
     */
    View filterView = null;
    Spinner countrySpinner;
    Spinner categorySpinner;
    Spinner typeSpinner;
    /**
     * Each spinner list starts with an empty string, so position 0 maps to an empty filter value
     * in TalentFilterData.
     */
    public ArrayList<String> countryNames = new ArrayList<>();
    public ArrayList<String> countryCodes = new ArrayList<>();
    public ArrayList<String> categoryNames = new ArrayList<>();
    public ArrayList<String> typeNames = new ArrayList<>();
    /**
     * Created once, on the first open of the filter, and then only shown or dismissed.
     */
    private PopupWindow filterPopup = null;
    /**
     * The last task started by the search box, kept so that a newer keyword can cancel it before
     * starting its own load.
     */
    private LoadTalentsTask searchTask = null;

    /**
     * The fragment starts with paging allowed, at page 0, with no keyword.
     */
    public TalentListFragment() {
        hasMore = true;
        page = 0;
        searchKeyword = "";
    }

    /**
     * Copies the static TalentFilterData lists into local spinner lists, each with a leading blank
     * entry, and binds each list to its spinner. Selecting a spinner item writes straight back to
     * TalentFilterData, which fetchTalents reads. countryNames and countryCodes are parallel:
     * picking position 2 stores TalentFilterData.countryNames.get(1) and countryCodes.get(1).
     */
    private void setupSpinners(View view) {
        try {
            countryCodes.clear();
            countryNames.add("");
            countryCodes.add("");
            // The loop runs over the size of countryNames and reads countryCodes at the same
            // index. readResult adds one entry to each static list per country, which keeps them
            // the same length.
            for (int i = 0; i < TalentFilterData.countryNames.size(); i++) {
                countryNames.add(TalentFilterData.countryNames.get(i));
                countryCodes.add(TalentFilterData.countryCodes.get(i));
            }
            categoryNames.clear();
            categoryNames.add("");
            categoryNames.addAll(TalentFilterData.categories);
            typeNames.clear();
            typeNames.add("");
            typeNames.addAll(TalentFilterData.talentTypes);

            countryAdapter = new ArrayAdapter<String>(view.getContext(),
                    android.R.layout.simple_spinner_item,
                    countryNames);
            countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            countrySpinner.setAdapter(countryAdapter);
            countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // One position indexes both lists, so the display name and the code sent as
                    // "country" stay paired. Position 0 stores empty strings.
                    TalentFilterData.selectedCountry = countryNames.get(position);
                    TalentFilterData.selectedCountryCode = countryCodes.get(position);
                    // Selecting only records the choice. Nothing reloads until
                    // yes_btn is pressed.
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            categoryAdapter = new ArrayAdapter<String>(view.getContext(),
                    android.R.layout.simple_spinner_item,
                    categoryNames);
            categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            categorySpinner.setAdapter(categoryAdapter);
            categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The blank entry stores "", which goes out as talent_category.
                    TalentFilterData.selectedCategory = categoryNames.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            typeAdapter = new ArrayAdapter<String>(view.getContext(),
                    android.R.layout.simple_spinner_item,
                    typeNames);
            typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            typeSpinner.setAdapter(typeAdapter);
            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Stores one of the fixed labels added in readResult, or "" for the blank
                    // entry. fetchTalents sends this value as talent_type.
                    TalentFilterData.selectedType = typeNames.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            // Any failure while building the spinners is shown to the user as the exception
            // message, not thrown.
            SnackbarHelper.showMessage(getActivity(), e.getMessage());
        }
    }

    /**
     * Wires the popup's buttons and finds the spinners, then either fills the spinners now or
     * first requests the filter data. In the second case readResult fills them when the response
     * arrives.
     */
    private void setupFilterViews(final View filterView) {
        filterView.findViewById(R.id.no_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPopup.dismiss();
            }
        });
        filterView.findViewById(R.id.yes_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming restarts paging from page 0 with whatever TalentFilterData now holds.
                // The list is cleared and the adapter notified before the load, so the grid never
                // binds rows that were removed.
                filterPopup.dismiss();
                talents.clear();
                hasMore = true;
                talentAdapter.notifyDataSetChanged();
                page = 0;
                new LoadTalentsTask().execute(page);
            }
        });
        countrySpinner = filterView.findViewById(R.id.spinner_country);
        categorySpinner = (Spinner) filterView.findViewById(R.id.spinner_category);
        typeSpinner = (Spinner) filterView.findViewById(R.id.spinner_posttype);
        // The static lists outlive this fragment. Only an empty country list triggers the network
        // request, and a later instance reuses the data already loaded.
        if (TalentFilterData.countryNames.size() == 0) {
            requestCountries();
        } else {
            setupSpinners(filterView);
        }
    }

    /**
     * Sends the get_country_talent call through the inherited request fields and
     * fetchJsonWithLoader. The reply is handled in readResult, which matches on this method name.
     */
    private void requestCountries() {
        try {
            requestJson = ApiClient.createRequest();
            requestJson.put("method", "get_country_talent");
            fetchJsonWithLoader();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback for the inherited JSON fetch. It only acts when the sent method was
     * get_country_talent and the result is OK. In that case it appends the countries, the
     * categories and three client-side type labels to TalentFilterData, then builds the spinners
     * on the stored filterView.
     */
    @Override
    public void readResult() {
        super.readResult();
        try {
            // Any pull-to-refresh spinner still showing is stopped, whichever request finished.
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }

            // uploadNeeded is also cleared in LoadTalentsTask and set to true by onRefresh.
            uploadNeeded = false;
            if (requestJson.get("method").toString().equals("get_country_talent")) {
                if (responseJson.getString("result").equalsIgnoreCase("OK")) {
                    // country_list arrives as a string that holds a JSON array, so it is parsed a
                    // second time. Each element must have country_code and country_name, or the
                    // catch below reports a network error.
                    String countries = responseJson.getString("country_list");
                    JSONArray countriesJson = new JSONArray(countries);
                    for (int i = 0; i < countriesJson.length(); i++) {
                        JSONObject obj = countriesJson.getJSONObject(i);
                        TalentFilterData.countryCodes.add(obj.getString("country_code"));
                        TalentFilterData.countryNames.add(obj.getString("country_name"));
                    }
                    String categories = responseJson.getString("category_list");
                    JSONArray categoriesJson = new JSONArray(categories);
                    for (int i = 0; i < categoriesJson.length(); i++) {
                        JSONObject obj = categoriesJson.getJSONObject(i);
                        TalentFilterData.categories.add(obj.getString("category_name"));
                    }
                    // These type labels are fixed in the app rather than sent by the server.
                    TalentFilterData.talentTypes.add("Latest");
                    TalentFilterData.talentTypes.add("Recommended");
                    TalentFilterData.talentTypes.add("Most Viewed");
                    setupSpinners(filterView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure, including a missing key, shows the generic network_error string.
            SnackbarHelper.showMessage(getActivity(), getString(R.string.network_error));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without being attached, because the framework attaches the
        // fragment's view itself.
        return inflater.inflate(R.layout.lay_view_by_talent, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        initActivity();
        super.onActivityCreated(savedInstanceState);
        // contentContainer is the SwipeRefreshLayout that wraps the grid, and this fragment is its
        // refresh listener.
        swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.contentContainer);
        swipeRefresh.setOnRefreshListener(this);

        imageLoader = ImageLoader.getInstance();
        filterLabel = (TextView) getView().findViewById(R.id.txtFilter);
        searchInput = (EditText) getView().findViewById(R.id.search_txt);
        filterMenuButton = (ImageView) getView().findViewById(R.id.image_menu);
        // The cast requires the host activity to be a TalentMainActivity.
        filterMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TalentMainActivity) getActivity()).toggleDrawer();
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keywords of one or two characters are stored but do not reload. "ab" sends
                // nothing, "abc" reloads page 0, and clearing the box to "" reloads without a
                // keyword.
                searchKeyword = s.toString();
                if (searchKeyword.length() > 0 && searchKeyword.length() < 3) return;
                hasMore = true;
                talents.clear();
                talentAdapter.notifyDataSetChanged();
                page = 0;
                // cancel(false) does not interrupt a request already in flight, but AsyncTask
                // skips onPostExecute for a cancelled task, so an older search result is never
                // appended after the newer one.
                if (searchTask != null) {
                    searchTask.cancel(false);
                }
                searchTask = new LoadTalentsTask();
                searchTask.execute(page);
            }
        });
        filterLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click on the label toggles the popup between shown and dismissed.
                if (filterPopup != null && filterPopup.isShowing()) {
                    filterPopup.dismiss();
                } else {
                    // setupFilterViews runs only on the first open, because the popup and its view
                    // are kept and reused afterwards.
                    if (filterPopup == null) {
                        if (filterView == null) {
                            filterView = getLayoutInflater().inflate(R.layout.custom_talent_filter_popup, null);
                        }
                        setupFilterViews(filterView);
                        filterPopup = new PopupWindow(filterView
                                , ViewGroup.LayoutParams.MATCH_PARENT
                                , ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    // -1 selects the platform's default popup animation.
                    filterPopup.setAnimationStyle(-1);
                    // The popup is anchored below filterLabel, shifted up by 15 pixels.
                    filterPopup.showAsDropDown(filterLabel,0,-15);
                    filterPopup.showAtLocation(filterView, Gravity.TOP | Gravity.LEFT, 0, 0);
                    // Focusable is set after the popup is showing, and update() applies the
                    // changed flag to the window already on screen.
                    filterPopup.setFocusable(true);
                    filterPopup.update();
                }
            }
        });

        // init talents
        talents = new ArrayList<>();

        // click event
        getView().findViewById(R.id.txtAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TalentAddActivityMain.class);
                getActivity().startActivity(intent);
            }
        });

        // set adapter
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Two vertical columns of cells with varying heights, as set by the
        // StaggeredGridLayoutManager above.
        recyclerView = (RecyclerView) getView().findViewById(R.id.talent_view);
        // The adapter gets the talents list itself plus callbacks that route paging and clicks
        // back into this fragment.
        talentAdapter = new TalentAdapter(talents, getActivity(), new TalentListListener() {
            @Override
            public void onLoadMore() {
                // page is incremented before the task starts. After page 0 has loaded ten rows,
                // binding the last row runs execute(1), which requests API page 2.
                if (hasMore) {
                    new LoadTalentsTask().execute(++page);
                }
            }

            @Override
            public void onTalentClick(int position) {
                // The position is the one captured when the cell was bound.
                showTalentDialog(talents.get(position));
            }
        });
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setAdapter(talentAdapter);

        // Initial load of the first page once the adapter is attached.
        page = 0;
        new LoadTalentsTask().execute(page);
    }

    /**
     * Runs fetchTalents on a background thread, then parses and appends the results on the main
     * thread, where touching views and the adapter is allowed.
     */
    class LoadTalentsTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            // The single parameter is the zero-based page.
            return fetchTalents(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            uploadNeeded = false;
            JSONObject results;
            try {
                // When fetchTalents fails it returns "{}". getString("result") then throws
                // JSONException, which is caught, and only hideProgress below runs.
                results = new JSONObject(s);
                if (results.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray talentList = results.getJSONArray("talent_list");
                    hideProgress();
                    if (talentList.length() > 0) {

                        // startIndex stays 0 when the list is empty, for example after a reset.
                        int startIndex = 0;
                        // startIndex is taken before appending, so the range notice covers only the
                        // new rows. For example, 10 existing rows plus 10 received gives
                        // notifyItemRangeInserted(10, 10).
                        if (!talents.isEmpty()) {
                            startIndex = talents.size();
                        }
                        for (int i = 0; i < talentList.length(); i++) {
                            String talentRaw = talentList.get(i).toString();
                            JSONObject talentJsonRaw = new JSONObject(talentRaw);
                            Photo talent = new Photo(talentJsonRaw);
                            talents.add(talent);
                        }

                        // This branch tests the fragment's current page field, not the page this
                        // task was started with. A first page gets a full refresh.
                        if (page == 0) {
                            talentAdapter.notifyDataSetChanged();
                        } else {
                            talentAdapter.notifyItemRangeInserted(startIndex, talents.size() - startIndex);
                            talentAdapter.notifyDataSetChanged();
                        }

                    } else {
                        // An empty page ends paging. The message appears only when the grid shows
                        // nothing at all.
                        hasMore = false;
                        if (talents.isEmpty())
                            SnackbarHelper.showMessage(getActivity(),"Sorry, Looks like no recent talents were added by people you are connected with.. Try changing your Filters.");
                    }

                } else {
                    // ERR stops further paging. Any other non-OK result shows the server message
                    // but leaves paging allowed.
                    if (results.getString("result").equalsIgnoreCase("ERR")) {
                        hasMore = false;
                        SnackbarHelper.showMessage(getActivity(), results.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(getActivity(), results.getString("message"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
            // Reached on every path, including the caught exceptions, so the progress indicator is
            // always hidden.
            hideProgress();
        }
    }

    /**
     * Called from doInBackground. It reads the keyword and filter fields as they stand when the
     * request is built, and sends the page one-based. It returns the parsed response
     * re-serialised, or "{}" when sending or parsing fails. That includes a null activity after
     * detaching, which the generic catch absorbs.
     */
    public String fetchTalents(int page) {
        JSONObject response = new JSONObject();
        JSONObject request = new JSONObject();
        String result = "";
        try {
            // The member key comes from private preferences named after the app_name string. A
            // missing key is sent as "".
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), getActivity().MODE_PRIVATE);
            request.put("method", "get_talent_item_list");
            request.put("memberKey", sharedPreferences.getString(PrefKeys.memberKeyPref, ""));
            request.put("country", TalentFilterData.selectedCountry);
            request.put("key", searchKeyword);
            request.put("talent_category",  TalentFilterData.selectedCategory);
            request.put("talent_type", TalentFilterData.selectedType);
            request.put("page", page + 1);
            request.put("page_num",10);

            result = ApiClient.sendRequest(request);
            response = new JSONObject(result.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response.toString();
    }

    /**
     * Callbacks that let the adapter ask the fragment for the next page or for a talent preview.
     */
    public interface TalentListListener {
        void onLoadMore();
        void onTalentClick(int position);
    }

    /**
     * Binds each Photo to a grid cell, sends avatar taps to the profile screen and thumbnail taps
     * to the listener, and asks for more data whenever the last row is bound.
     */
    public class TalentAdapter extends RecyclerView.Adapter<TalentAdapter.TalentViewHolder> {
        /**
         * The fragment's own list, not a copy, so the adapter only sees changes after the fragment
         * notifies it.
         */
        private List<Photo> talents;
        Context context;
        TalentListFragment.TalentListListener listener;

        public class TalentViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;
            TextView usernameText;
            CircleImageView userImage;
            EmojiTextView titleText;
            ImageView verifiedBadge;

            public TalentViewHolder(View view) {
                super(view);
                thumbnail = (ImageView) view.findViewById(R.id.image);
                usernameText = (TextView) view.findViewById(R.id.username);
                userImage = (CircleImageView) view.findViewById(R.id.user_image);
                titleText = (EmojiTextView) view.findViewById(R.id.title);
                verifiedBadge = view.findViewById(R.id.verified);
            }
        }

        public TalentAdapter(List<Photo> talents, Context context, TalentListFragment.TalentListListener listener) {
            this.talents = talents;
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(final TalentViewHolder holder, final int position) {
            final Photo talent = talents.get(position);

            GlideHelper.with(this.context)
                                .load(talent.getFilename())
                                .into(holder.thumbnail);

            // Java-style escapes in the title are unescaped, then each literal <br> becomes a line
            // break, so "Hi<br>there" shows on two lines.
            holder.titleText.setText(StringEscapeUtils.unescapeJava(talent.getTitle()).replaceAll("<br>", "\n"));
            GlideHelper.with(this.context)
                                .load(talent.getUserImage())
                                .into(holder.userImage);
            holder.usernameText.setText(talent.getUserName());
            holder.userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // startActivity here is the enclosing fragment's method, reachable because
                    // this adapter is a non-static inner class.
                    Intent intent = new Intent(TalentAdapter.this.context, TalentUserProfile.class);
                    intent.putExtra("user_id", talent.getUserId());
                    startActivity(intent);
                }
            });
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position passed is the one from bind time.
                    listener.onTalentClick(position);
                }
            });
            // Binding the final row is what drives paging. The fragment's listener decides whether
            // to load, based on hasMore.
            if (position == talents.size() - 1) {
                listener.onLoadMore();
            }

            boolean verified = talent.isVerified();
            // GONE rather than INVISIBLE, so an unverified cell reserves no space for the badge.
            holder.verifiedBadge.setVisibility(verified ? View.VISIBLE : View.GONE);
        }

        @Override
        public TalentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.talent_view_item, parent, false);

            return new TalentViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return talents.size();
        }
    }

    /**
     * Builds a preview dialog for one talent. Its views are looked up in the OnShowListener
     * because the dialog only installs the content given to setView while it is being shown. The
     * picture and See More both close the dialog and open the detail screen with talent_id, while
     * the avatar and username open the profile and leave the dialog open.
     */
    public void showTalentDialog(final Photo talent) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setNeutralButton("Back", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = alert.create();

        View view = getLayoutInflater().inflate(R.layout.talent_popup_dialog, null);
        dialog.setView(view);
        // Requested before show(), since window features must be set before the dialog's content
        // is installed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The dialog layout uses a CircularImageView, unlike the CircleImageView used in
                // the grid cells.
                ImageView userImage = (CircularImageView) dialog.findViewById(R.id.userimage);
                TextView username = (TextView) dialog.findViewById(R.id.username);
                ImageView talentPic = (ImageView) dialog.findViewById(R.id.talent_pic);
                EmojiTextView title = (EmojiTextView) dialog.findViewById(R.id.title);
                EmojiTextView description = (EmojiTextView) dialog.findViewById(R.id.description);
                Button seeMore = dialog.findViewById(R.id.seemore);

                // The dialog loads images through the Universal Image Loader instance set up in
                // onActivityCreated, while grid cells use GlideHelper.
                imageLoader.displayImage(talent.getFilename(), talentPic);
                imageLoader.displayImage(talent.getUserImage(), userImage);
                username.setText(talent.getUserName());
                // Title and description get the same unescaping and <br> handling as the grid cell
                // title.
                title.setText(StringEscapeUtils.unescapeJava(talent.getTitle()).replaceAll("<br>", "\n"));
                description.setText(StringEscapeUtils.unescapeJava(talent.getDescription()).replaceAll("<br>", "\n"));

                seeMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed first, so it is not left behind the detail
                        // screen.
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), TalentDetailActivity.class);
                        intent.putExtra("talent_id", talent.getId());
                        getActivity().startActivity(intent);
                    }
                });

                talentPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), TalentDetailActivity.class);
                        intent.putExtra("talent_id", talent.getId());
                        getActivity().startActivity(intent);
                    }
                });

                username.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening a profile does not dismiss the dialog.
                        Intent intent = new Intent(getActivity(), TalentUserProfile.class);
                        intent.putExtra("user_id", talent.getUserId());
                        getActivity().startActivity(intent);
                    }
                });

                userImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), TalentUserProfile.class);
                        intent.putExtra("user_id", talent.getUserId());
                        getActivity().startActivity(intent);
                    }
                });
            }
        });

        dialog.show();
    }

    /**
     * When the host's drawer is closed, back opens it; otherwise the superclass handles it. Either
     * way the method returns false.
     */
    @Override
    public boolean onBackPressed() {
        if (!((TalentMainActivity)getActivity()).isDrawerOpen()) {
            ((TalentMainActivity) getActivity()).toggleDrawer();
        } else {
            super.onBackPressed();
        }
        return false;
    }

    /**
     * Resets to page 0 and reloads. The task is started before the list is notified, but
     * onPostExecute runs later on the main thread, so the cleared list is in place before any
     * results are appended. Both readResult and LoadTalentsTask turn the refresh spinner off.
     */
    @Override
    public void onRefresh() {
        talents.clear();
        page = 0;
        new LoadTalentsTask().execute(page);
        talentAdapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(true);
        uploadNeeded = true;
        hasMore = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paging is re-enabled whenever the fragment pauses, even if the last load ended it.
        hasMore = true;
    }
}
