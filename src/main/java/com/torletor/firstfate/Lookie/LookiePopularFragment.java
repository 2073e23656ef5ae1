/*
 * Builds the popular-posts screen from three POST requests to the app API: a short row of authors,
 * a few trending posts, and a paged grid of popular posts, each parsed into Post objects.
 * reloadData resets paging and starts all three requests. Grid responses fill gridItems and build
 * one LookieExpandableItem card per post in cardItems, and onScroll requests the next page when
 * the end of the grid comes into view. Tapping a grid cell opens popLayout, an expanding card
 * pager placed on that post, and a tap on any list or a touch on the root view closes it again.
 * onScroll and the page response share dataLoaded, scrollReady, lastScrollTotal, skipNextLoad and
 * the static currentPage, so changes to one side must keep the other in step.
 */
package com.torletor.firstfate.Lookie;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.http.ApiClient;
import app.http.ResponseData;

import com.ramotion.expandingcollection.ECBackgroundSwitcherView;
import com.ramotion.expandingcollection.ECPagerView;
import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.R;
import com.torletor.firstfate.profile.MediaPickerFragment;
import com.vanniktech.emoji.EmojiTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import untils.PrefKeys;
import view.CircleImageView;
import view.HorizontalListView;
import view.MyListView;

public class LookiePopularFragment extends MediaPickerFragment implements View.OnClickListener {

    public ECPagerView expandingPager;
    public RelativeLayout popLayout;
    ImageView moreAuthorsImageView;
    HorizontalListView authorsListView;
    MyListView topLookieListView;
    GridView dataListView;
    LookieAuthorsAdapter authorsAdapter;
    LookieTopAdapter topLookieAdapter;
    LookieAdapter gridAdapter;
    com.ramotion.expandingcollection.ECPagerViewAdapter expandingAdapter;
    /**
     * True lets onScroll advance currentPage. False means the page number has already been
     * advanced and onScroll waits for the end of the grid before requesting it.
     */
    protected boolean scrollReady = true;
    /**
     * False while a grid page request is pending; onScroll ignores every call until a response
     * sets it back.
     */
    protected boolean dataLoaded = false;
    /**
     * Item count seen when currentPage was last advanced. A smaller count, as right after the grid
     * is cleared, stops onScroll from advancing.
     */
    private int lastScrollTotal = 0;
    /**
     * Added to firstVisibleItem in the end-of-grid test; at 0 a page is requested only once the
     * last item is visible.
     */
    private int prefetchOffset = 0;
    private int totalCount;
    /**
     * Set when a first page arrives, so the next end-of-grid hit in onScroll uses up the advanced
     * page number without sending a request.
     */
    private boolean skipNextLoad = false;
    /**
     * Raised by every grid request. A response whose captured id no longer matches is dropped, so
     * only the latest request updates the grid.
     */
    private int pageRequestId = 0;

    SwipeRefreshLayout swipeRefresh;
    /**
     * Overwritten by every post parsed in any of the three responses, so it holds the last post
     * from whichever response ran most recently.
     */
    Post lastItem;
    com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    public com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions = createImageOptions();
    /**
     * Static, so every instance of this fragment shares it for the life of the process. reloadData
     * sets it to 0, onScroll increments it, and empty or failed page responses decrement it.
     */
    public static int currentPage;

    /**
     * Author posts; the author row's click handler indexes this list by position.
     */
    private ArrayList<Post> items = new ArrayList();
    private ArrayList<Post> topItems = new ArrayList();
    private ArrayList<Post> gridItems = new ArrayList();
    /**
     * One card per post in gridItems, filled in the same order, so a grid position is also a pager
     * position.
     */
    private List<com.ramotion.expandingcollection.ECCardData> cardItems = new ArrayList<>();

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("updated list")){
            }
        }
    };

    public static float dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: at density 3.0, 0.5 dp gives 1.5 px, which the int cast at the divider call
        // turns into 1.
        float px = dp * metrics.density;
        return px;
    }

    /**
     * Builds a new pager adapter over the current cardItems each time it is called, after every
     * grid page and on each grid tap. The null-view check makes it do nothing once the fragment
     * has no view.
     */
    public void initExpandingCards() {
        if (getView() == null) {
            return;
        }
        expandingAdapter = new com.ramotion.expandingcollection.ECPagerViewAdapter(getActivity(), cardItems) {
            @Override
            public void instantiateCard(LayoutInflater inf, ViewGroup parent, ListView listView, final com.ramotion.expandingcollection.ECCardData item) {
                // The cast holds because loadPopularPage adds only LookieExpandableItem objects to
                // cardItems.
                LookieExpandableItem cardItem = (LookieExpandableItem) item;
                LookiePopupAdapter lookiePopupAdapter = new LookiePopupAdapter(getActivity().getApplicationContext(), cardItem.getListItems());

                listView.setAdapter(lookiePopupAdapter);
                listView.setDivider(getResources().getDrawable(R.drawable.list_divider));
                listView.setDividerHeight((int) dpToPx(getActivity().getApplicationContext(), 0.5f));
                listView.setSelector(R.color.transparent);
                listView.setBackgroundColor(Color.WHITE);
                listView.setCacheColorHint(Color.TRANSPARENT);
                // The header is inflated into parent, so the findViewById calls below search it.
                inf.inflate(R.layout.lookie_popup_header, parent);
                parent.setFocusable(false);

                TextView titleTextView = parent.findViewById(R.id.titleTextView);
                titleTextView.setText((cardItem).getSelectedItem().getTitle());

                CircleImageView userImageView = parent.findViewById(R.id.userImageView);
                imageLoader.displayImage(cardItem.getSelectedItem().getUserImage(), userImageView, imageOptions);

                TextView userNameTextView = parent.findViewById(R.id.userNameTextView);
                userNameTextView.setText(cardItem.getSelectedItem().getUserName());

                TextView messageTextView = (EmojiTextView) parent.findViewById(R.id.messageTextView);
                // unescapeJava turns backslash escapes in the stored text into real characters.
                // Then each literal lowercase "<br>" becomes a newline, and other spellings such
                // as "<br/>" stay as they are.
                String message = StringEscapeUtils.unescapeJava((cardItem).getSelectedItem().getMessage());
                message = message.replaceAll("<br>", "\n");
                messageTextView.setText(message);
                messageTextView.setSelected(true);

                TextView viewCountTextView = parent.findViewById(R.id.viewCountTextView);
                viewCountTextView.setText(" " + cardItem.getSelectedItem().getViewCount());

                TextView likeCountTextView = parent.findViewById(R.id.likeCountTextView);
                likeCountTextView.setText(" " + cardItem.getSelectedItem().getLikeCount());

                // A tap on the card opens the detail screen with the selected post as "detailInfo"
                // and hides the popup, so the popup is closed on return.
                parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), LookieDetailActivity.class);
                        intent.putExtra("detailInfo", cardItem.getSelectedItem());
                        startActivity(intent);
                        popLayout.setVisibility(View.GONE);
                    }
                });
            }
        };

        this.expandingPager = (ECPagerView) getView().findViewById(R.id.ec_pager_element);
        expandingPager.setPagerViewAdapter(expandingAdapter);
        expandingPager.setBackgroundSwitcherView((ECBackgroundSwitcherView) getView().findViewById(R.id.ec_bg_switcher_element));

        expandingAdapter.notifyDataSetChanged();

        expandingPager.setOnCardSelectedListener(new com.ramotion.expandingcollection.ECPagerView.OnCardSelectedListener() {
            @Override
            public void cardSelected(int newPosition, int oldPosition, int totalElements) {
            }
        });
    }

    @Override
    public void onRefresh() {
        // Shows the spinner; only the grid response turns it off.
        swipeRefresh.setRefreshing(true);
        uploadNeeded = true;
        reloadData();
    }

    @Override
    public void onRefreshed() {
        // Reloads like onRefresh but leaves the refresh spinner alone.
        uploadNeeded = true;
        reloadData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initActivity();

        // reloadData repeats these resets and then sets currentPage to 0, so the first grid
        // request asks for page 0.
        scrollReady = true;
        lastScrollTotal = 0;
        currentPage = 1;
        prefetchOffset = 0;

        // Empties posts left over from an earlier load of this instance, so the new pages start
        // from an empty grid.
        if (gridItems.size() != 0) {
            gridItems.clear();
            cardItems.clear();
            dataLoaded = false;
        }

        reloadData();

        // Paired with the unregister in onDestroy, which runs unconditionally and so relies on
        // this registration having happened.
        registerUpdateReceiver();
    }

    /**
     * Uses gridAdapter and popLayout, so it must run after onCreateView.
     */
    public void reloadData() {
        uploadNeeded = false;

        if (gridItems.size() > 0) {
            gridItems.clear();
            cardItems.clear();
            gridAdapter.notifyDataSetChanged();
        }

        dataLoaded = false;
        scrollReady = true;
        lastScrollTotal = 0;
        // The grid response treats any currentPage of 1 or less as a first page and replaces both
        // lists instead of appending.
        currentPage = 0;
        prefetchOffset = 0;

        // Closed here because the cards behind the popup are about to be rebuilt.
        popLayout.setVisibility(View.GONE);

        loadTopLookies();
        loadAuthors();
        loadPopularPage(currentPage);
    }

    public void loadAuthors() {
        HashMap<String, String> params = new HashMap();
        params.put("method", "get_interesting_authors_list");
        // The member key comes from app-private preferences named after the app, and is empty when
        // none is stored.
        params.put("memberKey", getActivity().
                getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE).
                getString(PrefKeys.memberKeyPref, ""));
        // One page of three authors; page_num is the page size, as in loadPopularPage.
        params.put("page", "1");
        params.put("page_num", "3");

        ApiClient.postJson("https://social.example/app/main", params, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData responseData) {
                try {
                    JSONObject jsonObj = new JSONObject(responseData.getData());
                    if (jsonObj.getString("result").equalsIgnoreCase("OK")) {
                        JSONArray jsonArray = jsonObj.getJSONArray("post_item_list");
                        // A new list is built so that the adapter keeps its old one until the
                        // UI-thread update swaps the new one in.
                        items = new ArrayList();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                            lastItem = new Post(jsonObject);
                            items.add(lastItem);
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                authorsAdapter.setItems(items);
                                authorsAdapter.notifyDataSetChanged();
                            }
                        });
                    } else if (jsonObj.getString("result").equalsIgnoreCase("ERR")) {
                        showSnackbar(jsonObj.getString("message"));
                    } else {
                        showSnackbar(jsonObj.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests the given page, 10 posts per page. dataLoaded stays false, which blocks onScroll,
     * until a response sets it back to true.
     */
    public void loadPopularPage(final int currentPage) {
        // Reads the memberKey from the same preferences as loadAuthors.
        HashMap<String, String> params = new HashMap();
        params.put("method", "get_popular_lookie_list");
        params.put("memberKey", getActivity().
                getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE).
                getString(PrefKeys.memberKeyPref, ""));
        params.put("page", String.valueOf(currentPage));
        params.put("page_num", "10");

        // Cleared before sending, so onScroll cannot schedule another page while this one is
        // pending.
        dataLoaded = false;
        // Captured for this request; a later call, such as one from a refresh, raises
        // pageRequestId, and this callback then returns without touching any state.
        final int requestId = ++pageRequestId;
        ApiClient.postJson("https://social.example/app/main", params, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData responseData) {
                if (requestId != pageRequestId) {
                    return;
                }
                // Only the current request turns off the refresh spinner.
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                uploadNeeded = false;
                try {
                    JSONObject jsonObj = new JSONObject(responseData.getData());
                    if (jsonObj.getString("result").equalsIgnoreCase("OK")) {
                        totalCount = jsonObj.getInt("count");
                        // The qualified name reads the static page counter, not the currentPage
                        // parameter that shadows it here. At 0 or 1 both lists are replaced, so a
                        // reload never appends to old posts.
                        if(LookiePopularFragment.currentPage <= 1) {
                            gridItems = new ArrayList();
                            cardItems = new ArrayList<>();
                            skipNextLoad = true;
                        }
                        JSONArray jsonArray = jsonObj.getJSONArray("post_item_list");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                            lastItem = new Post(jsonObject);
                            gridItems.add(lastItem);

                            LookieExpandableItem item = new LookieExpandableItem();
                            item.setSelectedItem(lastItem);
                            // Each card gets its own post as the selected item plus the whole
                            // gridItems list, so the popup shows that post's header above the full
                            // list.
                            item.setItems(gridItems);
                            cardItems.add(item);
                        }
                        // An empty page moves the counter back one, so the next scroll raises it
                        // to the same page and retries it. Example: page 3 comes back empty, the
                        // counter goes from 3 to 2, and the next onScroll raises it to 3 again
                        // because the item count has not shrunk.
                        if (jsonArray.length() <= 0) {
                            LookiePopularFragment.currentPage--;
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gridAdapter.setItems(gridItems);
                                gridAdapter.notifyDataSetChanged();

                                // Set only after the adapter has the new items, so the next
                                // onScroll compares the grown item count against lastScrollTotal.
                                dataLoaded = true;

                                // Rebuilds the pager so it has a card for every post now in the
                                // grid.
                                initExpandingCards();
                            }
                        });
                    } else if (jsonObj.getString("result").equalsIgnoreCase("ERR")) {
                        showSnackbar(jsonObj.getString("message"));
                        // On a server error the page number goes back and paging is unblocked, so
                        // a later scroll retries the same page; the grid is left as it was.
                        LookiePopularFragment.currentPage--;
                        dataLoaded = true;
                    } else {
                        showSnackbar(jsonObj.getString("message"));
                        LookiePopularFragment.currentPage--;
                        dataLoaded = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure is handled like a server error: the page is given back and
                    // paging unblocked.
                    LookiePopularFragment.currentPage--;
                    dataLoaded = true;
                }
            }
        });
    }

    public void loadTopLookies() {
        HashMap<String, String> params = new HashMap();
        // Unlike the other two requests, this one sends no paging parameters.
        params.put("method", "get_two_trending_lookies_list");
        params.put("memberKey", getActivity().
                getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE).
                getString(PrefKeys.memberKeyPref, ""));

        ApiClient.postJson("https://social.example/app/main", params, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData responseData) {
                try {
                    JSONObject jsonObj = new JSONObject(responseData.getData());
                    if (jsonObj.getString("result").equalsIgnoreCase("OK")) {
                        JSONArray jsonArray = jsonObj.getJSONArray("post_item_list");
                        // Replaced, not appended, so each response fully defines the trending
                        // list.
                        topItems = new ArrayList();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                            lastItem = new Post(jsonObject);
                            topItems.add(lastItem);
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                topLookieAdapter.setItems(topItems);
                                topLookieAdapter.notifyDataSetChanged();
                            }
                        });
                    } else if (jsonObj.getString("result").equalsIgnoreCase("ERR")) {
                        showSnackbar(jsonObj.getString("message"));
                    } else {
                        showSnackbar(jsonObj.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void registerUpdateReceiver() {
        IntentFilter ifFilter = new IntentFilter();
        ifFilter.addAction("updated list");
        // Each registration needs exactly one matching unregister in onDestroy.
        getActivity().registerReceiver(updateReceiver, ifFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lookie_activity_popular_fragment, container, false);

        popLayout = (RelativeLayout) view.findViewById(R.id.popLayout);
        moreAuthorsImageView = (ImageView) view.findViewById(R.id.moreAuthorsImageView);
        authorsListView = (HorizontalListView) view.findViewById(R.id.authorsListView);
        topLookieListView = (MyListView) view.findViewById(R.id.topLookieListView);
        dataListView = (GridView) view.findViewById(R.id.dataListView);
        RelativeLayout nomoreLayout = (RelativeLayout) view.findViewById(R.id.lay_nomore);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.contentContainer);

        // onClick below handles this view by its id.
        moreAuthorsImageView.setOnClickListener(this);

        // The fragment itself serves as refresh listener and, below, as the grid's scroll
        // listener, so onRefresh and onScroll receive these events.
        swipeRefresh.setOnRefreshListener(this);

        authorsAdapter = new LookieAuthorsAdapter(getActivity());
        authorsListView.setAdapter(authorsAdapter);

        topLookieAdapter = new LookieTopAdapter(getActivity());
        topLookieListView.setAdapter(topLookieAdapter);

        gridAdapter = new LookieAdapter(getActivity());
        dataListView.setAdapter(gridAdapter);
        dataListView.setOnScrollListener(this);

        // Starts true so onScroll is not blocked before any request; the first loadPopularPage
        // sets it false.
        dataLoaded = true;
        dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final Post currentItem = gridItems.get(position);

                // While the popup is open, a tap on any cell only closes it.
                if (popLayout.getVisibility() == View.VISIBLE)
                    popLayout.setVisibility(View.GONE);
                else {
                    popLayout.setVisibility(View.VISIBLE);
                    // Cards are rebuilt before the jump so the pager has a card at every grid
                    // position.
                    initExpandingCards();
                    expandingPager.pager.setCurrentItem(position);
                }
            }
        });

        topLookieListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (popLayout.getVisibility() == View.VISIBLE)
                    popLayout.setVisibility(View.GONE);
                else {
                    // Only reached while the popup is closed; opens the detail screen for the
                    // tapped trending post.
                    final Post currentItem = topItems.get(position);
                    Intent nextActivity = new Intent(getActivity(), LookieDetailActivity.class);
                    nextActivity.putExtra("detailInfo", currentItem);
                    startActivity(nextActivity);
                }
            }
        });

        authorsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (popLayout.getVisibility() == View.VISIBLE)
                    popLayout.setVisibility(View.GONE);
                else {
                    final Post currentItem = items.get(position);
                    Intent nextActivity = new Intent(getActivity(), OtherProfile.class);
                    // Opens the author's profile by user id rather than passing the whole post.
                    nextActivity.putExtra("user_id", items.get(position).getUserId());
                    getActivity().startActivity(nextActivity);
                }
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // ACTION_DOWN on the root closes the popup. Returning true consumes the whole
                // gesture so it goes no further.
                if (action == MotionEvent.ACTION_DOWN) {
                    popLayout.setVisibility(View.GONE);
                }
                return true;
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.moreAuthorsImageView:
                startActivity(new Intent(getActivity(), LookieFriendListActivity.class));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onActivityCreated before the fragment is
        // destroyed.
        getActivity().unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Advances the page when the grid grows and loads it once the end of the grid is reached.
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Nothing is advanced or requested while a grid page is pending.
        if (!dataLoaded) {
            return;
        }

        // Advance stage: runs once per cycle and bumps the page number. A total below the last
        // recorded one leaves the page unchanged.
        if (scrollReady) {
            if (totalItemCount < lastScrollTotal) {
                return;
            }
            scrollReady = false;
            lastScrollTotal = totalItemCount;
            currentPage++;
        }

        if (scrollReady == false) {
            // Request stage: with prefetchOffset 0, this fires when the last item is visible.
            // Example after a reload: page 0 fills 10 items, the next scroll raises currentPage to
            // 1, skipNextLoad takes that page, and the following call raises it to 2 and requests
            // page 2.
            if (totalItemCount - visibleItemCount <= (firstVisibleItem + prefetchOffset)) {
                // A counter of 0 at this point, as after an empty or failed page 0, sends no
                // request.
                if (currentPage != 0) {
                    if(skipNextLoad){
                        skipNextLoad = false;
                    }else {
                        loadPopularPage(currentPage);
                    }
                }
                // Re-arms the advance stage once the end has been handled, whether or not a
                // request went out.
                scrollReady = true;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int state) {
    }
}
