/*
 * Shows, in a dialog, a paged list of the users returned for a lookie id, each row with a name, an
 * avatar and a follow label. onCreateView inflates the layout, and initViews wires the views and
 * calls reloadList, which resets the paging state and starts LoadLikesTask for page index 0. The
 * task fetches a page on a background thread through fetchLikePage and appends its rows in
 * onPostExecute. onScroll then counts the next page and starts it once the last row is visible.
 * Tapping a follow label posts a follow or unfollow request and reloads the list on success, and
 * tapping a name or avatar opens OtherProfile.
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

public class LookieLikeListFragment extends DialogFragment implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Zero-based page index. Because it is static, every instance of this class shares one
     * counter. reloadList resets it to 0, and the server page sent is this value plus 1.
     */
    public static int pageNumber = 0;
    String talentId = "";
    View rootView;
    LikeAdapter adapter;
    ListView dataListView;
    /**
     * True while onScroll may count a new page. It is lowered when a page is counted and raised
     * again once that page's request is started.
     */
    protected boolean readyToLoad = true;
    /**
     * Gates onScroll. It becomes true only after a page with rows is appended, and it is cleared
     * by reloadList and at the start of every fetchLikePage.
     */
    protected boolean hasData = false;
    /**
     * Row count at the moment the last page was counted; another page is counted only when the
     * adapter count grows past it.
     */
    private int previousTotal = 0;
    /**
     * Rows from the end at which the next page is fetched. Example: with 20 rows, 8 visible and
     * first visible 12, 20 - 8 <= 12 + 0 holds.
     */
    private int visibleThreshold = 0;
    ImageView backImageView;
    TextView titleView;
    SwipeRefreshLayout refreshLayout;
    /**
     * Set when page index 0 is applied, so the first end-of-list hit after it starts no request.
     */
    private boolean skipNextLoad = false;
    /**
     * Once a page is applied, this is the same list object the adapter reads, so changes to it
     * appear on the next notifyDataSetChanged.
     */
    ArrayList<LikeItem> likeList = new ArrayList<>();

    /**
     * Must run after rootView is inflated. refreshLayout and adapter are assigned before
     * reloadList because the load path reads both.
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

        // This view id, and the preferences file name used below, come from the
        // ss.com.bannerslider resource class.
        titleView = (TextView) rootView.findViewById(ss.com.bannerslider.R.id.title);
        titleView.setText(R.string.who_likes_this);

        // The adapter keeps its own empty list until the first page replaces it through setItems.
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
     * The id travels in the arguments Bundle under "talent_id", and onCreate reads it back from
     * there, so instances should be made through this method.
     */
    public static LookieLikeListFragment newInstance(String talentId) {

        final LookieLikeListFragment fragment = new LookieLikeListFragment();
        final Bundle args = new Bundle();
        args.putString("talent_id", talentId);
        fragment.setArguments(args);

        return fragment ;
    }

    /**
     * Empties the list at once and refills it when the task for index 0 finishes. It runs on first
     * show, on pull-to-refresh and after a successful follow change.
     */
    public void reloadList() {
        // After a page has been applied, likeList is the adapter's own list, so clearing it
        // removes the visible rows right away.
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
     * Runs fetchLikePage off the main thread, then applies the JSON text it returns on the main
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

            // Stops the pull-to-refresh spinner whatever the outcome, including parse failures.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }

            try {
                // If fetchLikePage caught an exception it returns "{}", so getString("result")
                // throws a JSONException that is caught below and nothing is shown.
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("result").equalsIgnoreCase("OK")) {
                    // pageNumber is read when the result arrives, not the value the task started
                    // with. At index 0, likeList is replaced by a new empty list before rows are
                    // appended.
                    if (pageNumber < 1){
                        likeList = new ArrayList<LikeItem>();
                        skipNextLoad = true;
                    }

                    // Each element is parsed again from its string form into a LikeItem. A 10-row
                    // page on index 1 grows the list from 10 to 20 rows.
                    JSONArray itemArray  = jsonObject.getJSONArray("item_list");
                    if(itemArray.length() > 0) {
                        for (int i = 0; i < itemArray.length(); i++) {
                            String itemString = itemArray.get(i).toString();
                            JSONObject itemObject = new JSONObject(itemString);
                            LikeItem likeItem = new LikeItem(itemObject);
                            likeList.add(likeItem);
                        }
                        // Points the adapter at likeList, which matters after index 0 swapped in a
                        // new list object.
                        adapter.setItems(likeList);
                        adapter.notifyDataSetChanged();
                        // Re-enables onScroll, which fetchLikePage disabled when the request
                        // began.
                        hasData = true;
                    }else {
                        untils.SnackbarHelper.showMessage(getActivity(), "No more found.");
                        // Moves the counter back to the last index that had rows: an empty reply
                        // to index 2 leaves pageNumber at 1. hasData stays false, so no further
                        // page starts until reloadList. An empty first page drops the counter to
                        // -1 until the next reload.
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
     * Runs on the background thread. It builds the request, sends it with the blocking
     * untils.ApiClient.sendRequest and returns the reply as text. Any exception, including a reply
     * that is not a JSON object, leaves an empty object, which is returned as "{}".
     */
    public String fetchLikePage(int pageIndex) {

        JSONObject jsResponded = new JSONObject(), jsRequest = new JSONObject();
        // Cleared before sending, so onScroll counts no new page while a request is in flight.
        hasData = false;

        try {
            // The member key comes from the private preferences file named by the app_name string;
            // if the key is absent, "" is sent.
            SharedPreferences prefs = getActivity().getSharedPreferences(getResources().getString(ss.com.bannerslider.R.string.app_name), getActivity().MODE_PRIVATE);
            jsRequest.put("method", "get_lookie_like_list");
            jsRequest.put("memberKey", prefs.getString(untils.PrefKeys.memberKeyPref, ""));
            jsRequest.put("lookie_id", talentId);
            // Server pages are 1-based with 10 rows each, so index 0 asks for page 1 and index 2
            // asks for page 3.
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
     * Sends a follow or unfollow request for the row's user through the callback-based
     * app.http.ApiClient.
     */
    public void toggleFollow(LikeItem likeItem) {
        SharedPreferences prefs = getActivity().getSharedPreferences(getResources().getString(ss.com.bannerslider.R.string.app_name), getActivity().MODE_PRIVATE);
        String myUserId = prefs.getString(untils.PrefKeys.userIdPref, "");
        // A row for the signed-in user, matched by the stored user id, is ignored.
        if (myUserId.equals(likeItem.getUserId())) return;

        HashMap<String, String> params = new HashMap<>();
        // "1" means the user is currently followed, so set_unfollow is sent; any other value sends
        // set_follow.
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
                                        // On success the whole list is fetched again from index 0,
                                        // so every row's follow label comes from the server.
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
     * One user row parsed from an item_list element; following holds "1" when the user is
     * followed.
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
         * Fields are read in order. At the first missing key, that field and every field after it
         * stay null, and the exception is only logged.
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
     * Binds rows to the rated_list_item layout and handles clicks on each row's name, avatar and
     * follow label itself.
     */
    public class LikeAdapter extends BaseAdapter implements View.OnClickListener {
        ArrayList<LikeItem> items = new ArrayList<>();
        Context context;
        /**
         * Built once per adapter in a field initializer, which runs before the constructor body.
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
            // Resource id 0 gives no placeholder for an empty URI or a failed load.
            // resetViewBeforeLoading clears a recycled view's old avatar before the new one
            // arrives.
            displayBuilder.showImageForEmptyUri(0);
            displayBuilder.showImageOnFail(0);
            displayBuilder.resetViewBeforeLoading(true);
            displayBuilder.cacheOnDisk(true);
            displayBuilder.cacheInMemory(true);
            displayBuilder.imageScaleType(ImageScaleType.EXACTLY);
            // RGB_565 uses two bytes per pixel and no alpha, half of what ARGB_8888 uses.
            displayBuilder.bitmapConfig(Bitmap.Config.RGB_565);
            displayBuilder.considerExifParams(true);
            // A fade of 0 ms shows each avatar with no animation.
            displayBuilder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(0));

            return displayBuilder.build();
        }

        /**
         * Keeps the given list object rather than a copy, so later edits to it show here after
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
         * Reuses a recycled row through the LikeViewHolder kept in its tag, then rebinds the name,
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
            // Both branches set the background and the text, so a recycled row keeps nothing from
            // its previous position.
            if (item.getFollowing().equals("1")) {
                holder.followingView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_round_green));
                holder.followingView.setText("Following");
            }
            else {
                holder.followingView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_round_gray));
                holder.followingView.setText("Follow");
            }

            // Each clickable child carries its current position in its tag. The tag is reset on
            // every bind because a recycled view may now show another row, and onClick reads it
            // back.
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
            // Unboxes the Integer position stored by getView.
            final int position = (int) view.getTag();
            int id = view.getId();

            // The follow label toggles following; the name or the avatar opens OtherProfile with
            // the row's user id under "user_id".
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

        // Removes the title bar; theme 0 keeps the default dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        // Reads the id stored by newInstance, which must have set the arguments.
        talentId = getArguments().getString("talent_id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView must be set before initViews, which finds every view through it.
        rootView = inflater.inflate(R.layout.talent_endorse_list_fragment, container, false);

        initViews();

        return rootView;
    }

    // Loads the next page once the list has been scrolled to its end
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Nothing happens until a page with rows has arrived, or while a request is in flight,
        // because fetchLikePage clears hasData.
        if (hasData) {
            if (readyToLoad) {
                // After a 10-row first page, 10 > 0 sets previousTotal to 10 and moves pageNumber
                // from 0 to 1.
                if (totalItemCount > previousTotal) {
                    readyToLoad = false;
                    previousTotal = totalItemCount;
                    pageNumber++;
                }
            }
            // With visibleThreshold at 0, this holds once the last row is on screen.
            if (!readyToLoad && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // After a first page, this hit starts no request and readyToLoad stays false, so
                // the next hit at the end requests the page already counted.
                if (skipNextLoad) skipNextLoad = false;
                else {
                    // Starts the counted page and raises readyToLoad. No further page is counted
                    // until the row count grows past previousTotal.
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
