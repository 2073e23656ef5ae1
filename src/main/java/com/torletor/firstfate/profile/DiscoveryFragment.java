/*
 * Hosts the discovery screen: a two-page ViewPager of child post lists, a popup filter for country
 * and category, and handlers that send hide or interested requests for a post. Requests go out
 * through the shared requestJson and fetchJson, and readResult branches on the "method" stored in
 * requestJson to handle each reply. The filter spinners write the chosen values into app.country,
 * app.countryCode and app.category. The Apply button and every successful hide or interested reply
 * call refreshFragments, which makes each child list reload. Country and category lists are
 * fetched only while app.countryNames is empty; after that the spinners are built from app's
 * lists.
 */
package com.torletor.firstfate.profile;

import adapter.SlidingTabLayout;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.torletor.firstfate.DetailActivity;
import com.torletor.firstfate.FragmentChangeActivity;
import com.torletor.firstfate.R;
import com.torletor.firstfate.promotions.EditorTestActivity;

import model.DiscoveryPost;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import untils.ApiClient;
import untils.PrefKeys;
import untils.SnackbarHelper;

public class DiscoveryFragment extends MediaPickerFragment implements
        SwipeRefreshLayout.OnRefreshListener {

    ViewPager viewPager;

    SlidingTabLayout tabLayout;

    DiscoveryPagerAdapter pagerAdapter;

    TextView filterLabel;

    View filterPopupView = null;

    Spinner countrySpinner, categorySpinner;

    ArrayAdapter<String> countryAdapter, categoryAdapter;

    /**
     * Passed to the pager adapter as its page count, so it must match the two titles and the two
     * child fragments the adapter creates.
     */
    int initialTab = 2;
    /**
     * Created on the first tap of the filter label and reused afterwards, so its spinners and
     * buttons are wired only once.
     */
    private PopupWindow filterPopup = null;


    /**
     * Kept parallel to countryCodes: the same spinner position indexes both lists, and index 0 is
     * a blank entry.
     */
    public ArrayList<String> countryNames = new ArrayList<String>();
    public ArrayList<String> countryCodes = new ArrayList<String>();

    /**
     * Starts with a blank entry at index 0, followed by app.categoryNames in order.
     */
    public ArrayList<String> categoryNames = new ArrayList<String>();


    /**
     * Builds a "set_hide" request with the member key read from the private preferences file named
     * after app_name. onEvent passes "1", and readResult handles the reply by refreshing both
     * child lists on "OK".
     */
    private void setPromotionHidden(DiscoveryPost post, String value) {
        try {
            activity.showProgress = false;

            requestJson = ApiClient.createRequest();
            requestJson.put("method", "set_hide");
            SharedPreferences sharedPref = getActivity().getSharedPreferences(
                    getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            String memberKeyValue = sharedPref.getString(PrefKeys.memberKeyPref, "");
            requestJson.put("memberKey", memberKeyValue);
            requestJson.put("post_id", post.getPostId()
            );
            requestJson.put("is_hide", value);
            fetchJson();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a "set_interested" request. onEvent passes "1" to add the post and "0" to remove it,
     * and a successful reply refreshes both child lists.
     */
    private void setPromotionInterested(DiscoveryPost post, String value) {
        try {
            activity.showProgress = false;

            requestJson = ApiClient.createRequest();
            requestJson.put("method", "set_interested");
            SharedPreferences sharedPref = getActivity().getSharedPreferences(
                    getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            String memberKeyValue = sharedPref.getString(PrefKeys.memberKeyPref, "");
            requestJson.put("memberKey", memberKeyValue);
            requestJson.put("post_id", post.getPostId()
            );
            requestJson.put("is_interested", value);
            fetchJson();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens DetailActivity with the post id as an int extra. A post id that is not numeric makes
     * parseInt throw; the catch prints the trace and no screen opens.
     */
    private void openPromotionDetail(DiscoveryPost post) {
        try {

            Intent intent = new Intent(DiscoveryFragment.this.getActivity(), DetailActivity.class);
            intent.putExtra("item_id", Integer.parseInt(post.getPostId()));
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Creates both child fragments once in the constructor and returns those same instances from
     * getItem, so refreshFragments can reach them directly.
     */
    public class DiscoveryPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        CharSequence mTitles[];
        int pageCount;
        MediaPickerFragment[] fragments = new MediaPickerFragment[2];

        public DiscoveryPagerAdapter(FragmentManager fragmentManager, CharSequence mTabTitles[], int tabCount) {
            super(fragmentManager);
            this.mTitles = mTabTitles;
            this.pageCount = tabCount;
            // The array is sized to tabCount, and only indexes 0 and 1 are filled, matching the
            // two tab titles.
            fragments = new MediaPickerFragment[tabCount];
            fragments[0] = new PromotionListFragment();
            fragments[1] = new MyPromotionsFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public int getCount() {
            return pageCount;
        }


        // Returns the fragment to display for that page
        @Override
        public MediaPickerFragment getItem(int position) {

            return fragments[position];
        }

        /**
         * Calls onRefreshed on each child that exists. For MyPromotionsFragment this clears the
         * list and reloads page 1 using the current filter values.
         */
        public void refreshFragments() {
            for (int i = 0; i < fragments.length; i++) {
                if (fragments[i] != null) {
                    fragments[i].onRefreshed();
                }
            }

        }


        // Sparse array to keep track of all the registered fragments and their positions
        SparseArray<MediaPickerFragment> registeredFragments = new SparseArray<MediaPickerFragment>();

        /**
         * Returning POSITION_NONE tells the ViewPager that no page keeps its position, so after a
         * data-set change it destroys and re-instantiates every page. Each fragment the pager asks
         * about is also refreshed here.
         */
        @Override
        public int getItemPosition(Object obj) {
            MediaPickerFragment fragment = (MediaPickerFragment) obj;
            if (fragment != null) {
                fragment.onRefreshed();
            }

            return POSITION_NONE;
        }

        // On each Fragment instantiation we are saving the reference of that Fragment in a Map
        // It will help us to retrive the Fragment by position
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            MediaPickerFragment fragment = (MediaPickerFragment) super.instantiateItem(container, position);
            // Records the live instance per position; destroyItem removes it, so the array only
            // holds pages that are currently instantiated.
            registeredFragments.put(position, fragment);
            return fragment;
        }

        // Remove the saved reference from our Map on the Fragment destroy
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

    }


    /**
     * Copies app's country and category lists into this fragment's lists behind a blank first
     * entry, binds them to the two spinners, and makes each selection write straight into app. Any
     * exception is shown as a snackbar with its message. The spinners must already be found in
     * setupFilterPopup before this runs.
     */
    private void setupFilterSpinners(View popupView) {

        try {

        countryCodes.clear();
        countryNames.add("");
        countryCodes.add("");
        for (int i = 0; i < app.countryNames.size(); i++) {
                countryNames.add(app.countryNames.get(i));
                countryCodes.add(app.countryCodes.get(i));
        }

        categoryNames.clear();
        categoryNames.add("");
        for (int i = 0; i < app.categoryNames.size(); i++) {
            categoryNames.add(app.categoryNames.get(i));
        }

            countryAdapter = new ArrayAdapter<String>(popupView.getContext(),
                    android.R.layout.simple_spinner_item, countryNames);
            countryAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            countrySpinner.setAdapter(countryAdapter);
        countrySpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {

                            // Both values come from the same position in the parallel lists. For
                            // example, position 0 stores "" in both app.country and
                            // app.countryCode.
                            app.country = countryNames.get(position);
                            app.countryCode = countryCodes.get(position);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                });

            categoryAdapter = new ArrayAdapter<String>(popupView.getContext(),
                    android.R.layout.simple_spinner_item, categoryNames);
            categoryAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            categorySpinner.setAdapter(categoryAdapter);
            categorySpinner
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int position, long id) {

                            // Position 0 stores "" as the category.
                            app.category = categoryNames.get(position);

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    });

        } catch (Exception e) {
            SnackbarHelper.showMessage(activity, e.getMessage());
        }
    }


    /**
     * Wires the popup buttons and finds its spinners. "No" only closes the popup. "Yes" closes it
     * and reloads both child lists with the values the spinners already wrote into app.
     */
    private void setupFilterPopup(View popupView) {

        popupView.findViewById(R.id.no_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                filterPopup.dismiss();
            }
        });

        popupView.findViewById(R.id.yes_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterPopup.dismiss();
                pagerAdapter.refreshFragments();
            }
        });

        countrySpinner = popupView
                .findViewById(R.id.spinner_country);

        categorySpinner = popupView
                .findViewById(R.id.spinner_category);

        // When no countries are loaded yet, the spinners are filled later by readResult once the
        // get_country reply arrives. Otherwise they are filled immediately from app's lists.
        if (app.countryNames.size() == 0) {
            requestCountryList();
        } else {
            setupFilterSpinners(popupView);
        }
    }

    /**
     * A single "get_country" request returns both the country list and the category list.
     */
    private void requestCountryList() {

        try {
            activity.showProgress = false;

            requestJson = ApiClient.createRequest();
            requestJson.put("method", "get_country");
            fetchJson();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Handles replies by the method name read back from requestJson, so each reply is matched with
     * whichever request was built last. Any exception, including missing keys in the reply, shows
     * the network error message.
     */
    @Override
    public void readResult() {
        super.readResult();
        try {
            uploadNeeded = false;
            // Any result other than "OK" shows the server's message for set_interested and
            // set_hide, whether it is "ERR" or something else.
            String method = requestJson.get("method").toString();
            if (method.equals("set_interested")) {
                if (responseJson.getString("result")
                        .equalsIgnoreCase("OK")) {
                        pagerAdapter.refreshFragments();
                } else if (responseJson.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(activity, responseJson.getString("message"));
                } else {
                    SnackbarHelper.showMessage(activity, responseJson.getString("message"));
                }
            } else if (method.equals("set_hide")) {
                if (responseJson.getString("result")
                        .equalsIgnoreCase("OK")) {
                    pagerAdapter.refreshFragments();
                } else if (responseJson.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(activity, responseJson.getString("message"));
                } else {
                    SnackbarHelper.showMessage(activity, responseJson.getString("message"));
                }
            }
            else if (method.equals("get_country")) {
                if (responseJson.getString("result")
                        .equalsIgnoreCase("OK")) {
                    // "country_list" is read as a string and then parsed as a JSON array.
                    String value = responseJson.getString("country_list");
                    JSONArray item_list = new JSONArray(value);
                    for (int i = 0; i < item_list.length(); i++) {
                        JSONObject obj = item_list.getJSONObject(i);
                        // Codes and names are appended in the same order, which keeps
                        // app.countryCodes and app.countryNames index-aligned for the spinner.
                        app.countryCodes.add(obj.getString("country_code"));
                        app.countryNames.add(obj.getString("country_name"));
                    }

                    value = responseJson.getString("category_list");
                    item_list = new JSONArray(value);
                    for (int i = 0; i < item_list.length(); i++) {
                        JSONObject obj = item_list.getJSONObject(i);
                        app.categoryNames.add(obj.getString("category_name"));
                    }


                    // filterPopupView is set before setupFilterPopup first runs, so the reply
                    // fills the spinners of the popup that asked for the lists.
                    setupFilterSpinners(filterPopupView);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            SnackbarHelper.showMessage(activity, activity.getString(R.string.network_error));

        }

    }

    /**
     * Only sets uploadNeeded; no request is sent from here.
     */
    @Override
    public void onRefresh() {
        uploadNeeded = true;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lay_discovery_items_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs before the rest of setup, which depends on activity and app.
        initActivity();
        FragmentChangeActivity.isActive = true;

        // Binding the ViewPager defined in our activity layout.
        viewPager = (ViewPager) getView().findViewById(R.id.viewPager);
        filterLabel = (TextView) getView().findViewById(R.id.txtFilter);

        getView().findViewById(R.id.addarticle).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent movingIntent = new Intent(DiscoveryFragment.this.getActivity(), EditorTestActivity.class);
                startActivity(movingIntent);
            }
        });

        try {
            CharSequence titles[] = {"Blogs In-Focus", "Blogs I Liked"};
            // Uses the child fragment manager so the two list fragments are owned by this fragment
            // rather than by the activity.
            pagerAdapter = new DiscoveryPagerAdapter(getChildFragmentManager(), titles, initialTab);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter must be set before tabLayout.setViewPager, which builds its tabs from the
        // pager's adapter.
        viewPager.setAdapter(pagerAdapter);

        // Assiging the Sliding Tab Layout View
        tabLayout = (SlidingTabLayout) getView().findViewById(R.id.slideTab);
        tabLayout.setSelectColor(R.color.white);
        tabLayout.setDeSelectColor(R.color.black);
        tabLayout.setSelectBackgroundColor(R.color.promotion_tabbar_select_color);
        tabLayout.setDeSelectBackgroundColor(R.color.promotion_tabbar_deselect_color);

        tabLayout.setDeSelectColor(R.color.black);

        // To make the Tabs Fixed set this true, This makes the tabs Space Evenly in Available
        // width
        tabLayout.setDistributeEvenly(true);

        // Setting Custom Color for the Scroll bar indicator of the Tab View
        tabLayout.setSelectTabStripColor(R.color.promotion_background_color);

        // Setting the ViewPager For the SlidingTabsLayout
        tabLayout.setViewPager(viewPager);

        com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        // Tapping the label while the popup is showing closes it; otherwise the popup is shown,
        // and it is created the first time it is needed.
        filterLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (DiscoveryFragment.this.filterPopup != null
                        && DiscoveryFragment.this.filterPopup.isShowing()) {
                    DiscoveryFragment.this.filterPopup.dismiss();
                } else {
                    if (DiscoveryFragment.this.filterPopup == null) {
                        // The inflated view is kept after the first inflation and reused as the
                        // popup content and as the target for the spinner setup in readResult.
                        if (filterPopupView == null) {
                            filterPopupView = activity.getLayoutInflater().inflate(R.layout.custom_discovery_filter_popup, null);

                        }
                        setupFilterPopup(filterPopupView);
                        DiscoveryFragment.this.filterPopup = new PopupWindow(
                                filterPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    DiscoveryFragment.this.filterPopup.setAnimationStyle(-1);
                    DiscoveryFragment.this.filterPopup.showAsDropDown(filterLabel, 0, -15);
                    DiscoveryFragment.this.filterPopup.showAtLocation(filterPopupView, Gravity.TOP | Gravity.LEFT, 0, 0);
                    // update() applies the focusable change to the window that is already showing.
                    DiscoveryFragment.this.filterPopup.setFocusable(true);
                    DiscoveryFragment.this.filterPopup.update();
                }

            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Dispatches on the post's extra string; unknown values do nothing. A null extra makes the
     * switch throw, and the empty catch ignores it.
     */
    public void onEvent(DiscoveryPost post) {
        try {
            String extra = post.getExtra();

            switch (extra) {
                case "action_hide_promotion_discovery":
                    setPromotionHidden(post, "1");
                    break;

                case "action_add_interested_promotion_discovery":
                    setPromotionInterested(post, "1");
                    break;

                case "action_remove_interested_promotion_discovery":
                    setPromotionInterested(post, "0");
                    break;

                case "open_detail_page":
                    openPromotionDetail(post);
                    break;


                default:
                    break;
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
