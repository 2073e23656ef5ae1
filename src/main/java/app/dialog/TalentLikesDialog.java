/*
 * Shows the members who liked a talent item in a pull-to-refresh list. It loads them from the API
 * one page per request and fetches further pages as the user scrolls to the end. loadFirstPage
 * resets the paging state and starts a LoadLikesTask: its background step calls fetchPage, and its
 * result step parses rows into LikerItem objects, hands the list to LikesAdapter and sets
 * hasLoaded. onScroll reads page, canLoadMore, previousTotal and skipNextLoad to decide when to
 * request the next page. Tapping a row's follow label calls toggleFollow, which reloads from page
 * 0 on success.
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

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import app.http.ResponseData;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import untils.PrefKeys;
import untils.SnackbarHelper;

import view.CircleImageView;

public class TalentLikesDialog extends DialogFragment implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Zero-based index of the page to request next. It is static, so every instance of this dialog
     * reads and writes the same counter; loadFirstPage sets it back to 0.
     */
    public static int page = 0 ;
    View rootView;
    ImageView backButton;
    ListView listView;
    String talentId = "";
    TextView titleView;

    LikesAdapter adapter;
    SwipeRefreshLayout refreshLayout;

    /**
     * True means the next growth in row count should advance page; onScroll disarms it when it
     * advances and re-arms it after starting a load.
     */
    protected boolean canLoadMore = true;
    /**
     * Gates onScroll; true only after a page with rows has been shown, and cleared again whenever
     * fetchPage starts a request.
     */
    protected boolean hasLoaded = false;
    /**
     * previousTotal is the row count when page was last advanced; a visibleThreshold of 0 means a
     * load starts only once the last row is on screen.
     */
    private int previousTotal = 0, visibleThreshold = 0;
    /**
     * Set when a result arrives while page is 0. The next time onScroll would start a load,
     * it clears this flag instead of loading.
     */
    private boolean skipNextLoad = false;

    /**
     * Rows shown by the adapter; a page-0 result replaces this with a new list, and later pages
     * append to it.
     */
    ArrayList<LikerItem> likers = new ArrayList<>();

    public TalentLikesDialog() {
    }

    /**
     * Must run after rootView is inflated, since it looks up every view there; it ends by starting
     * the first load.
     */
    private void initViews() {
        backButton = (ImageView) rootView.findViewById(R.id.backImageView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        listView = (ListView) rootView.findViewById(R.id.dataListView);
        RelativeLayout noResultsView =  rootView.findViewById(R.id.lay_nomore);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.contentContainer);
        refreshLayout.setOnRefreshListener(this);
        titleView = (TextView) rootView.findViewById(ss.com.bannerslider.R.id.title);
        titleView.setText(R.string.who_likes_this);

        adapter = new LikesAdapter(getActivity());
        listView.setAdapter(adapter);
        // Row-level taps do nothing; navigation and follow actions come from the child view
        // listeners set in LikesAdapter.getView.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        listView.setOnScrollListener(this);
        loadFirstPage();
    }

    /**
     * Stores the id in the arguments bundle under talent_id, which onCreate reads back into
     * talentId, so the id survives the fragment being recreated from its arguments.
     */
    public static TalentLikesDialog newInstance(String talentId) {
        TalentLikesDialog dialog = new TalentLikesDialog();
        Bundle args = new Bundle();
        args.putString("talent_id",talentId);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Empties the shown list at once, then returns every paging field to its starting value before
     * requesting page 0. Used for the first load, the refresh gesture and after a follow change.
     */
    public void loadFirstPage() {
        if(likers.size() > 0){
            likers.clear();
            adapter.notifyDataSetChanged();
        }
        hasLoaded = false;
        canLoadMore = true;
        previousTotal = 0;
        page = 0;
        visibleThreshold = 0;

        // The task runs fetchPage off the main thread and updates the list in onPostExecute.
        new LoadLikesTask().execute(page);
    }

    /**
     * Runs on the LoadLikesTask background thread and blocks on ApiClient.sendRequest. The API
     * pages are 1-based, so pageIndex 0 is sent as page 1, with page_num set to 10. On any failure
     * the exception is printed and the text of an empty JSON object is returned; it has no result
     * key, so onPostExecute's getString throws a JSONException, which it catches, and the list is
     * left unchanged.
     */
    public String fetchPage(int pageIndex) {
        JSONObject params = new JSONObject();
        JSONObject res = new JSONObject();
        // Stops onScroll from starting loads while this request is in flight; onPostExecute sets
        // it again only if rows arrive.
        hasLoaded = false;

        try {
            // The member key comes from the private preferences file named after the app_name
            // string.
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(ss.com.bannerslider.R.string.app_name), getActivity().MODE_PRIVATE);

            params.put("method", "get_talent_item_like_list");
            params.put("memberKey", sharedPreferences.getString(PrefKeys.memberKeyPref, ""));
            params.put("item_id",talentId);
            params.put("page", pageIndex + 1);
            params.put("page_num", 10);


            String response = ApiClient.sendRequest(params);
            res = new JSONObject(response.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res.toString();
    }

    /**
     * Does nothing for the signed-in member's own row, found by comparing the stored member id
     * with the row's user id. Otherwise a following value of "1" sends set_unfollow and any other
     * value sends set_follow, each posting the memberKey and the target user_id.
     */
    public void toggleFollow(final LikerItem item) {
        SharedPreferences prefs = getActivity().getSharedPreferences(getResources().getString(ss.com.bannerslider.R.string.app_name),
                getActivity().MODE_PRIVATE);

        if(prefs.getString(PrefKeys.memberIdPref, "").equals(item.getUserId())){
            return;
        }

        if(item.getFollowing().equals("1")){
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("method","set_unfollow");
            params.put("memberKey",prefs.getString(PrefKeys.memberKeyPref,""));
            params.put("user_id", item.getUserId());

            // Every reply stops the refresh spinner and shows the server's message. Only an OK
            // result also reloads from page 0, so the follow labels show the new state. A reply
            // that is not JSON, or that lacks result or message, is printed and ignored.
            ApiClient.postJson("https://www.sample-host.example/app/main",params, new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(ResponseData data) {
                    // hide progress
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    try {
                        JSONObject json = new JSONObject(data.getData());

                        if (json.getString("result").equalsIgnoreCase("OK")) {
                            // re-load the likes list
                            loadFirstPage();
                            SnackbarHelper.showMessage(getActivity(),json.getString("message"));
                        } else if(json.getString("result").equalsIgnoreCase("ERR")){
                            SnackbarHelper.showMessage(getActivity(),json.getString("message"));
                        } else {
                            SnackbarHelper.showMessage(getActivity(),json.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("method", "set_follow");
            params.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            params.put("user_id", item.getUserId());

            // Same reply handling as the unfollow branch above.
            ApiClient.postJson("https://www.sample-host.example/app/main", params, new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(ResponseData data) {
                    // hide progress
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    try {
                        JSONObject json = new JSONObject(data.getData());

                        if (json.getString("result").equalsIgnoreCase("OK")) {
                            // re-load the likes list
                            loadFirstPage();
                            SnackbarHelper.showMessage(getActivity(),json.getString("message"));
                        } else if (json.getString("result").equalsIgnoreCase("ERR")) {
                            SnackbarHelper.showMessage(getActivity(),json.getString("message"));
                        } else {
                           SnackbarHelper.showMessage(getActivity(),json.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        loadFirstPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        talentId = getArguments().getString("talent_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.talent_endorse_list_fragment, container, false);
        initViews();
        return rootView;
    }

    /**
     * Nothing happens until hasLoaded is true. The first block advances page once the row count
     * has grown past previousTotal, and disarms canLoadMore. The second block starts a load for
     * that page when the last row is visible. Trace: page 0 shows 10 rows, so the next call sets
     * previousTotal to 10 and page to 1. With the end in view, that call only clears skipNextLoad,
     * and a later call loads page 1, sent as page 2. Until those rows arrive the count stays 10
     * and canLoadMore is true, so neither block fires again.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(hasLoaded) {
            if (canLoadMore && totalItemCount > previousTotal) {
                canLoadMore = false;
                previousTotal = totalItemCount;
                page++;
            }

            if (!canLoadMore && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                if(skipNextLoad){
                    skipNextLoad = false;
                } else {
                    new LoadLikesTask().execute(page);
                    // Re-armed only once a load started, but the next page increment still needs
                    // the row count to grow.
                    canLoadMore = true;
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    class LoadLikesTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... integers) {
            // integers[0] is the page value boxed when execute was called, so later changes to the
            // static page do not alter this request.
            return fetchPage(integers[0]);
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);

            // The spinner is stopped for every result, errors included.
            if(refreshLayout.isRefreshing()){
                refreshLayout.setRefreshing(false);
            }

            try {
                JSONObject json = new JSONObject(res);

                if (json.getString("result").equalsIgnoreCase("OK")) {
                    // A result for page 0 starts a new list, so it replaces the rows instead
                    // of appending to them.
                    if(page == 0){
                        likers = new ArrayList<LikerItem>();
                        skipNextLoad = true;
                    }
                    JSONArray jsonItems = json.getJSONArray("item_list");

                    if (jsonItems.length() > 0) {
                        for (int i = 0; i < jsonItems.length(); i++) {
                            JSONObject itemObj = new JSONObject(jsonItems.get(i).toString());
                            LikerItem like = new LikerItem(itemObj);
                            likers.add(like);
                        }

                        // The adapter keeps this same list reference, so rows appended by later
                        // pages show after notifyDataSetChanged.
                        adapter.setItems(likers);
                        adapter.notifyDataSetChanged();
                        hasLoaded = true;
                    } else {
                         // Stepping page back keeps the index in line with the rows shown;
                         // hasLoaded stays false from fetchPage, so onScroll starts no more loads
                         // until loadFirstPage runs again.
                         SnackbarHelper.showMessage(getActivity(),"No more found.");
                         page = (page - 1);
                    }
                } else if(json.getString("result").equalsIgnoreCase("ERR")){
                    SnackbarHelper.showMessage(getActivity(),json.getString("message"));
                } else {
                    SnackbarHelper.showMessage(getActivity(),json.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }
        }
    }

    /**
     * Binds LikerItem rows to the rated_list_item layout. It is also the one click listener for
     * every row's name, picture and follow label, telling them apart by view id and finding the
     * row from the position stored in each view's tag.
     */
    public class LikesAdapter extends BaseAdapter implements View.OnClickListener {
        ArrayList<LikerItem> items = new ArrayList<>();
        LayoutInflater inflater;
        ImageLoader imageLoader;
        public DisplayImageOptions displayOptions;
        Context context;

        public LikesAdapter(Context ctx) {
            context = ctx;
            displayOptions = buildDisplayOptions();
            imageLoader = ImageLoader.getInstance();
            inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
         * pixel. A recycled view is cleared before each load, so it does not keep the previous
         * row's picture while the new one loads.
         */
        public DisplayImageOptions buildDisplayOptions() {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageForEmptyUri(0);
            builder.showImageOnFail(0);
            builder.resetViewBeforeLoading(true);
            builder.cacheOnDisk(true);
            builder.cacheInMemory(true);
            builder.imageScaleType(ImageScaleType.EXACTLY);
            builder.bitmapConfig(Bitmap.Config.RGB_565);
            builder.considerExifParams(true);
            builder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(0));
            return builder.build();
        }

        /**
         * Keeps the reference rather than copying it, so the caller's later changes to the list
         * are what getCount and getView see.
         */
        public void setItems(ArrayList<LikerItem> items) {
            this.items = items;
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
         * Reuses convertView and its ViewHolder when the list recycles a row, so each inflated row
         * looks up its three child views once. Texts, label style and position tags are set on
         * every call, because a recycled view still carries the previous row's values.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // holder pattern
            LikesAdapter.ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.rated_list_item, null);
                holder = new LikesAdapter.ViewHolder();

                // initialize the view holder
                holder.userImage = (CircleImageView) convertView.findViewById(R.id.userImageView);
                holder.followingLabel = (TextView) convertView.findViewById(R.id.followingTextView);
                holder.userName = (TextView) convertView.findViewById(R.id.userNameTextView);

                convertView.setTag(holder);
            } else {
                holder = (LikesAdapter.ViewHolder) convertView.getTag();
            }

            // fetch the item
            LikerItem item = items.get(i);

            // populate views
            holder.userName.setText(item.getUserName());

            // A following value of "1" shows the green Following label; any other string shows the
            // gray Follow label.
            if(item.getFollowing().equals("1")){
                holder.followingLabel.setBackground(ContextCompat.getDrawable(context, R.drawable.border_round_green));
                holder.followingLabel.setText("Following");
            } else {
                holder.followingLabel.setBackground(ContextCompat.getDrawable(context, R.drawable.border_round_gray));
                holder.followingLabel.setText("Follow");
            }

            holder.userName.setTag(i);
            holder.userImage.setTag(i);
            holder.followingLabel.setTag(i);

            // The adapter itself handles all three views, and onClick relies on the position tags
            // set just above.
            holder.followingLabel.setOnClickListener(this);
            holder.userImage.setOnClickListener(this);
            holder.userName.setOnClickListener(this);


            imageLoader.displayImage(item.getUserImage(), holder.userImage, displayOptions);
            return convertView;
        }

        @Override
        public void onClick(View view) {
            // The tag is the row position written in getView at the last bind of this view.
            int position = (Integer) view.getTag();

            // The name and the picture both open OtherProfile with the row's user_id, the follow
            // label hands the row to toggleFollow, and other views are ignored.
            switch (view.getId()){
                case R.id.userNameTextView:
                    Intent userIntent = new Intent(context, OtherProfile.class);
                    userIntent.putExtra("user_id", items.get(position).getUserId());
                    context.startActivity(userIntent);
                    break;
                case R.id.userImageView:
                    Intent intent = new Intent(context, OtherProfile.class);
                    intent.putExtra("user_id", items.get(position).getUserId());
                    context.startActivity(intent);
                    break;
                case R.id.followingTextView:
                    toggleFollow(items.get(position));
                    break;
                default:
            }
        }

        public class ViewHolder {
            CircleImageView userImage;
            TextView followingLabel;
            TextView userName;
        }
    }

    /**
     * One liker parsed from an item_list entry. Keys are read in the order is_following, user_id,
     * user_image, user_name. The first missing key stops the rest, leaving those fields null; the
     * exception is printed and the object is still created.
     */
    class LikerItem {
        String following, userId, userImage, userName;

        public LikerItem(JSONObject json) {
            try {
                setFollowing(json.getString("is_following"));
                setUserId(json.getString("user_id"));
                setUserImage(json.getString("user_image"));
                setUserName(json.getString("user_name"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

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
    }
}
