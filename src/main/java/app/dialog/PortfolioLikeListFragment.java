/*
 * Lists, in a dialog, the users returned for a portfolio id page by page, each row with a name, an
 * avatar and a follow label. onCreateView inflates the layout, and initViews wires the views and
 * calls reloadList, which clears the paging state and starts LoadLikesTask at page index 0. The
 * task fetches a page in the background through fetchLikePage and appends its rows in
 * onPostExecute. onScroll then counts the next page and starts it when the last row is visible.
 * The follow label posts a follow or unfollow request and reloads the list on success, and the
 * name or avatar opens OtherProfile.
 */
package app.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.ApiClient;
import app.http.ResponseData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import view.CircleImageView;

public class PortfolioLikeListFragment extends DialogFragment implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Zero-based page index, static and therefore shared by every instance of this class.
     * reloadList sets it back to 0, and the server page sent is one higher.
     */
    public static int pageNumber = 0;
    /**
     * Holds the portfolio id; it is stored under "talent_id" and sent as "portfolio_id".
     */
    String talentId = "";
    View rootView;
    LikeAdapter adapter;
    ListView dataListView;
    /**
     * Lets onScroll count a new page. It drops when a page is counted and rises once that page's
     * request starts.
     */
    protected boolean readyToLoad = true;
    /**
     * onScroll acts only while this is true. It is set after a page with rows is appended and
     * cleared by reloadList and by every fetchLikePage call.
     */
    protected boolean hasData = false;
    /**
     * Adapter row count when the last page was counted; the next page counts only once the row
     * count exceeds it.
     */
    private int previousTotal = 0;
    /**
     * How many rows before the end the next fetch begins. Example: 30 rows, 10 visible and first
     * visible 20 give 30 - 10 <= 20 + 0.
     */
    private int visibleThreshold = 0;
    ImageView backImageView;
    TextView titleView;
    SwipeRefreshLayout refreshLayout;
    /**
     * Raised when page index 0 is applied, so the first end-of-list hit that follows starts no
     * request.
     */
    private boolean skipNextLoad = false;
    /**
     * Once a page is applied, the adapter reads this same list object, so edits appear on the next
     * notifyDataSetChanged.
     */
    ArrayList<LikeItem> likeList = new ArrayList<>();

    /**
     * Needs rootView to be inflated first. refreshLayout and adapter must be set before
     * reloadList, since the load path uses both.
     */
    private void initViews() {

        backImageView = (ImageView) rootView.findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        dataListView = (ListView) rootView.findViewById(R.id.dataListView);
        RelativeLayout lay_nomore = (RelativeLayout) rootView.findViewById(R.id.lay_nomore);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.contentContainer);
        // A pull-down calls onRefresh, which restarts paging at index 0.
        refreshLayout.setOnRefreshListener(this);

        // This view id and the preferences file name below come from the ss.com.bannerslider
        // resource class.
        titleView = (TextView) rootView.findViewById(ss.com.bannerslider.R.id.title);
        titleView.setText(R.string.who_likes_this);

        // Until the first page is applied, the adapter shows its own empty list.
        adapter = new LikeAdapter(getActivity());
        dataListView.setAdapter(adapter);
        dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }

        });
        dataListView.setOnScrollListener(this);

        reloadList();
    }

    /**
     * The id is saved in the arguments Bundle as "talent_id" for onCreate to read, so create
     * instances here.
     */
    public static PortfolioLikeListFragment newInstance(String talentId) {

        final PortfolioLikeListFragment fragment = new PortfolioLikeListFragment();
        final Bundle args = new Bundle();
        args.putString("talent_id", talentId);
        fragment.setArguments(args);

        return fragment ;
    }

    /**
     * Empties the list immediately and refills it when the task for index 0 completes. It is used
     * on first show, on pull-to-refresh and after a follow change succeeds.
     */
    public void reloadList() {
        // After any page is applied, likeList and the adapter share one list, so clearing it
        // empties the screen right away.
        if (likeList.size() > 0) likeList.clear();
        adapter.notifyDataSetChanged();
        hasData = false;
        readyToLoad = true;
        previousTotal = 0;
        pageNumber = 0;
        visibleThreshold = 0;

        new LoadLikesTask().execute(pageNumber);
    }

    /**
     * Calls fetchLikePage on a background thread, then applies the returned JSON text on the main
     * thread.
     */
    class LoadLikesTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... params) {
            return fetchLikePage(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Stops the refresh spinner in every outcome, including parse failures.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }

            try {
                // fetchLikePage returns "{}" after any exception it caught, so reading "result"
                // throws a JSONException, which is caught below with no message shown.
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("result").equalsIgnoreCase("OK")) {
                    // pageNumber is read when the response arrives rather than when the task
                    // started. For index 0, likeList becomes a fresh empty list before this
                    // page's rows are added.
                    if (pageNumber <= 0){
                        likeList = new ArrayList<LikeItem>();
                        skipNextLoad = true;
                    }

                    // Each element is parsed again from its string form into a LikeItem. A 10-row
                    // page on index 2 grows the list from 20 to 30 rows.
                    JSONArray itemArray  = jsonObject.getJSONArray("item_list");
                    if(itemArray.length() > 0) {
                        for (int i = 0; i < itemArray.length(); i++) {
                            String itemString = itemArray.get(i).toString();
                            JSONObject itemObject = new JSONObject(itemString);
                            LikeItem likeItem = new LikeItem(itemObject);
                            likeList.add(likeItem);
                        }
                        // Repoints the adapter, needed after index 0 created a new list object.
                        adapter.setItems(likeList);
                        adapter.notifyDataSetChanged();
                        // Lets onScroll act again after fetchLikePage turned it off.
                        hasData = true;
                    }else {
                        untils.SnackbarHelper.showMessage(getActivity(), "No more found.");
                        // Moves the counter back to the last index with rows: an empty reply to
                        // index 3 leaves pageNumber at 2. hasData stays false, so paging halts
                        // until reloadList. An empty first page leaves the counter at -1 until the
                        // next reload.
                        pageNumber--;
                    }
                } else if (jsonObject.getString("result").equalsIgnoreCase("ERR")) {
                    untils.SnackbarHelper.showMessage(getActivity(), jsonObject.getString("message"));
                } else {
                    untils.SnackbarHelper.showMessage(getActivity(), jsonObject.getString("message"));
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

    /**
     * Called on the background thread. It builds the request, sends it with the blocking
     * untils.ApiClient.sendRequest and returns the reply as text. Any exception, including a
     * non-object reply, leaves an empty object, which becomes "{}".
     */
    public String fetchLikePage(int pageIndex) {

        JSONObject jsResponded = new JSONObject(), jsRequest = new JSONObject();
        // Cleared first, so onScroll counts no page while this request runs.
        hasData = false;

        try {
            // The member key is read from the private preferences file named by app_name; if the
            // key is absent, "" is sent.
            SharedPreferences prefs = getActivity().getSharedPreferences(getResources().getString(ss.com.bannerslider.R.string.app_name), getActivity().MODE_PRIVATE);
            jsRequest.put("method", "get_portfolio_like_list");
            jsRequest.put("memberKey", prefs.getString(untils.PrefKeys.memberKeyPref, ""));
            jsRequest.put("portfolio_id", talentId);
            // The server counts pages from 1 with 10 rows each: index 0 requests page 1 and index
            // 3 requests page 4.
            jsRequest.put("page", pageIndex + 1);
            jsRequest.put("page_num", 10);

            jsResponded = new JSONObject(untils.ApiClient.sendRequest(jsRequest).trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsResponded.toString();
    }

    /**
     * Posts a follow or unfollow for the row's user through the callback-based app.http.ApiClient.
     */
    public void toggleFollow(LikeItem likeItem) {
        SharedPreferences prefs = getActivity().getSharedPreferences(getResources().getString(ss.com.bannerslider.R.string.app_name), getActivity().MODE_PRIVATE);
        String myUserId = prefs.getString(untils.PrefKeys.userIdPref, "");
        // Skips the row whose user id equals the stored id of the signed-in user.
        if (myUserId.equals(likeItem.getUserId())) return;

        HashMap<String, String> params = new HashMap<>();
        // A value of "1" means followed, so set_unfollow is sent; anything else sends set_follow.
        if (likeItem.getFollowing().equals("1")) params.put("method", "set_unfollow");
        else params.put("method", "set_follow");
        params.put("memberKey", prefs.getString(untils.PrefKeys.memberKeyPref, ""));
        params.put("user_id", likeItem.getUserId());
        ApiClient.postJson
                (
                        "https://www.backend.example/api/main",
                        params,
                        new ApiClient.ResponseCallback() {
                            @Override
                            public void onResponse(ResponseData responseData) {
                                if (refreshLayout.isRefreshing()) {
                                    refreshLayout.setRefreshing(false);
                                }
                                try {
                                    JSONObject jsonObject = new JSONObject(responseData.getData());
                                    if (jsonObject.getString("result").equalsIgnoreCase("OK")) {
                                        // After success, the list is fetched again from index 0 so
                                        // the follow labels reflect the server.
                                        reloadList();
                                    } else if (jsonObject.getString("result").equalsIgnoreCase("ERR")) {
                                        untils.SnackbarHelper.showMessage(getActivity(), jsonObject.getString("message"));
                                    } else {
                                        untils.SnackbarHelper.showMessage(getActivity(), jsonObject.getString("message"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                );
    }

    /**
     * A single user row built from an item_list element; following is "1" for a followed user.
     */
    class LikeItem {
        String following, userId, userName, userImage;

        public String getFollowing() {
            return following;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserImage() {
            return userImage;
        }

        public String getUserName() {
            return userName;
        }

        public void setFollowing(String following) {
            this.following = following;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserImage(String userImage) {
            this.userImage = userImage;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        /**
         * Keys are read in order. A missing key leaves that field and all later fields null, and
         * the exception is only logged.
         */
        public LikeItem(JSONObject jsonObject) {
            try {
                setFollowing(jsonObject.getString("is_following"));
                setUserId(jsonObject.getString("user_id"));
                setUserImage(jsonObject.getString("user_image"));
                setUserName(jsonObject.getString("user_name"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds rows to the rated_list_item layout and serves as the click listener for each row's
     * name, avatar and follow label.
     */
    public class LikeAdapter extends BaseAdapter implements View.OnClickListener {
        ArrayList<LikeItem> items = new ArrayList<>();
        Context context;
        /**
         * A field initializer, so it runs once per adapter before the constructor body.
         */
        public DisplayImageOptions displayOptions = buildDisplayOptions();
        ImageLoader imageLoader;
        LayoutInflater inflater;

        public LikeAdapter(Context context) {
            this.context = context;
            imageLoader = ImageLoader.getInstance();
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public DisplayImageOptions buildDisplayOptions() {

            DisplayImageOptions.Builder displayBuilder = new DisplayImageOptions.Builder();
            // Resource id 0 means no placeholder for an empty URI or a failed load.
            // resetViewBeforeLoading blanks a recycled view before its new avatar loads.
            displayBuilder.showImageForEmptyUri(0);
            displayBuilder.showImageOnFail(0);
            displayBuilder.resetViewBeforeLoading(true);
            displayBuilder.cacheOnDisk(true);
            displayBuilder.cacheInMemory(true);
            displayBuilder.imageScaleType(ImageScaleType.EXACTLY);
            // RGB_565 stores two bytes per pixel without alpha, half the size of ARGB_8888.
            displayBuilder.bitmapConfig(Bitmap.Config.RGB_565);
            displayBuilder.considerExifParams(true);
            // A fade of 0 ms makes avatars appear without animation.
            displayBuilder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(0));

            return displayBuilder.build();
        }

        /**
         * Stores the passed list itself, not a copy, so later edits show after
         * notifyDataSetChanged.
         */
        public void setItems(ArrayList<LikeItem> data) {
            this.items = data;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Recycles rows through the LikeViewHolder kept in the view's tag, then rebinds the name,
         * follow label, avatar and click targets for position i.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            LikeViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.rated_list_item, null);
                holder = new LikeViewHolder();
                holder.userImageView = (CircleImageView) view.findViewById(R.id.userImageView);
                holder.followingView = (TextView) view.findViewById(R.id.followingTextView);
                holder.userNameView = (TextView) view.findViewById(R.id.userNameTextView);
                view.setTag(holder);
            } else {
                holder = (LikeViewHolder) view.getTag();
            }

            final LikeItem item = items.get(i);
            holder.userNameView.setText(item.getUserName());
            // Each branch sets both the background and the text, so nothing from a recycled row's
            // old position remains.
            if (item.getFollowing().equals("1")) {
                holder.followingView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_round_green));
                holder.followingView.setText("Following");
            }
            else {
                holder.followingView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_round_gray));
                holder.followingView.setText("Follow");
            }

            // The current position goes into each clickable child's tag on every bind, since a
            // recycled view may now show a different row; onClick reads it back.
            holder.userNameView.setTag(i);
            holder.userImageView.setTag(i);
            holder.followingView.setTag(i);
            holder.followingView.setOnClickListener(this);
            holder.userImageView.setOnClickListener(this);
            holder.userNameView.setOnClickListener(this);

            imageLoader.displayImage(item.getUserImage(), holder.userImageView, displayOptions);

            return view;
        }

        @Override
        public void onClick(View view) {
            // Unboxes the Integer position that getView stored.
            final int position = (int) view.getTag();
            int id = view.getId();

            // The follow label toggles following; the name or avatar opens OtherProfile with the
            // row's user id as "user_id".
            if (id == R.id.followingTextView) {
                toggleFollow(items.get(position));
            } else if (id == R.id.userNameTextView || id == R.id.userImageView) {
                Intent intent = new Intent(context, OtherProfile.class);
                intent.putExtra("user_id", items.get(position).getUserId());
                context.startActivity(intent);
            }
        }

        public class LikeViewHolder {
            CircleImageView userImageView;
            TextView userNameView, followingView;
        }
    }

    @Override
    public void onRefresh() {
        reloadList();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Drops the title bar; theme 0 keeps the default dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        // Depends on the arguments set by newInstance.
        talentId = getArguments().getString("talent_id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initViews looks up every view through rootView, so it must be assigned first.
        rootView = inflater.inflate(R.layout.talent_endorse_list_fragment, container, false);

        initViews();

        return rootView;
    }


    // Loads the next page once the list has been scrolled to its end
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Idle until a page with rows has arrived, and while a request runs, since fetchLikePage
        // clears hasData.
        if (hasData) {
            if (readyToLoad) {
                // With 10 rows and previousTotal 0, previousTotal becomes 10 and pageNumber goes
                // from 0 to 1.
                if (totalItemCount > previousTotal) {
                    readyToLoad = false;
                    previousTotal = totalItemCount;
                    pageNumber++;
                }
            }
            // While visibleThreshold is 0, this is true once the last row is on screen.
            if (!readyToLoad && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // The first hit after a first page sends nothing and leaves readyToLoad lowered, so
                // the next hit at the end sends the page already counted.
                if (skipNextLoad) skipNextLoad = false;
                else {
                    // Starts the counted page and raises readyToLoad. No new page is counted until
                    // the row count passes previousTotal.
                    new LoadLikesTask().execute(pageNumber);
                    readyToLoad = true;
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }
}
