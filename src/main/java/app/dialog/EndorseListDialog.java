/*
 * Shows, in a title-less dialog, a paged list of the users tied to the talent id given to
 * newInstance, each row with a follow button. onCreateView inflates the layout and setupViews
 * wires the views, then calls refreshList, which resets the paging state and starts
 * EndorseLoadTask. That task's background step, fetchEndorseList, posts the request, and its
 * onPostExecute parses the reply into EndorseItem rows held by EndorseAdapter. onScroll requests
 * the next page when the list reaches its end, coordinated through dataLoaded, canLoadMore,
 * previousTotal, page and skipNextLoad. Pull-to-refresh and a successful follow toggle both reload
 * from the first page.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.R;

import untils.ApiClient;
import app.http.ResponseData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.PrefKeys;
import untils.SnackbarHelper;
import view.CircleImageView;

public class EndorseListDialog extends DialogFragment implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

    SwipeRefreshLayout refreshLayout;
    View rootView;
    ImageView backButton ;
    ListView listView;
    EndorseAdapter adapter;
    /**
     * Set from the arguments in onCreate and sent as talent_id in every list request.
     */
    String talentId = "";
    /**
     * A latch for onScroll. While true, it waits for the item count to grow. Once false, the next
     * end-of-list trigger that starts a load sets it back to true.
     */
    protected boolean canLoadMore = true;

    /**
     * Item count seen when onScroll last advanced page; the next page is only counted once
     * totalItemCount grows past it.
     */
    private int previousTotal = 0;
    /**
     * Extra slack added to firstVisibleItem in the end-of-list test; refreshList resets it to 0
     * and nothing else here changes it, so a load fires only when the last row is on screen.
     */
    private int currentOffset = 0;
    /**
     * Zero-based index of the last requested page; static, so it is shared by every instance of
     * this dialog, and onPostExecute reads it rather than the task's own argument.
     */
    public static int page = 0;
    /**
     * Makes onScroll ignore the first end-of-list hit after a page-0 load, so the callback right
     * after the first page lands does not at once request page 1.
     */
    private boolean skipNextLoad = false;
    /**
     * Cleared by refreshList and fetchEndorseList and set only after a non-empty page is shown;
     * while false, onScroll does nothing, which stops paging after an empty page until the next
     * refreshList.
     */
    protected boolean dataLoaded = false;


    public EndorseListDialog() {
        // Required empty public constructor
    }

    /**
     * Backing list for the adapter; a page-0 reply replaces it with a fresh list that setItems
     * hands to the adapter, and later pages append to that same list.
     */
    ArrayList<EndorseItem> endorseItems = new ArrayList<>();


    /**
     * Needs rootView already inflated; the adapter is created before refreshList because
     * refreshList may notify it.
     */
    private void setupViews()
    {
        backButton = rootView.findViewById(R.id.backImageView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        listView = (ListView) rootView.findViewById(R.id.dataListView);
        RelativeLayout layNomore = (RelativeLayout) rootView.findViewById(R.id.lay_nomore);


        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.contentContainer);
        refreshLayout.setOnRefreshListener(this);

        adapter = new EndorseAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        listView.setOnScrollListener(this);

        // Starts the first load, server page 1, as soon as the views exist.
        refreshList();
    }

    /**
     * Stores the id under talent_id in the arguments that onCreate reads; a dialog made with the
     * bare constructor has null arguments and onCreate would throw.
     */
    public static EndorseListDialog newInstance(String itemID)
    {
        EndorseListDialog dialog = new EndorseListDialog();
        Bundle bundle = new Bundle();
        bundle.putString("talent_id", itemID);
        dialog.setArguments(bundle);
        return dialog;
    }


    /**
     * Resets every paging field to its start value before requesting page 0, so onScroll's latch
     * and counts match the emptied list; the clear and notify empty the visible rows while the
     * request runs.
     */
    public void refreshList()
    {
        if(endorseItems.size() > 0) {
            endorseItems.clear();
            adapter.notifyDataSetChanged();
        }

        dataLoaded = false;
        canLoadMore = true;
        previousTotal = 0;
        page = 0;
        currentOffset = 0;

        new EndorseLoadTask().execute(page);
    }

    /**
     * Runs fetchEndorseList off the main thread with the page index as its only parameter, then
     * parses and shows the reply on the main thread.
     */
    class EndorseLoadTask extends AsyncTask<Integer, Void, String>
    {
        @Override
        protected String doInBackground(Integer... params) {

            return fetchEndorseList(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // Stops the swipe spinner whatever the reply holds, so a pull-to-refresh always ends.
            if(refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(false);

            // When the request fails, fetchEndorseList returns an empty JSON object, so
            // getString("result") throws and the catch below drops the reply without touching the
            // list.
            try{
                JSONObject rootObject = new JSONObject(result);
                String resultString = rootObject.getString("result");
                if(resultString.equalsIgnoreCase("OK"))
                {
                    // With page 0, the result replaces the list instead of being appended to
                    // it.
                    if(page < 1)
                    {
                        endorseItems = new ArrayList<>();
                        // Paired with the page advance that onScroll makes once the new rows are
                        // counted; see skipNextLoad.
                        skipNextLoad = true;
                    }
                    JSONArray dataContainer = rootObject.getJSONArray("item_list");
                    // An empty item_list means the last requested page had nothing, so page steps
                    // back; dataLoaded stays false, which stops onScroll from paging further.
                    if(dataContainer.length() > 0) {


                        // Each element is turned back into text and parsed again into its own
                        // JSONObject before EndorseItem reads its fields.
                        for(int i=0; i< dataContainer.length();i++){
                            String data = dataContainer.get(i).toString();
                            JSONObject obj = new JSONObject(data);
                            EndorseItem item = new EndorseItem(obj);
                            endorseItems.add(item);
                        }

                        // Rebinds the adapter to endorseItems, which is needed after page 0
                        // swapped in a new list; on later pages it is the same list with rows
                        // appended.
                        adapter.setItems(endorseItems);
                        adapter.notifyDataSetChanged();
                        dataLoaded = true;

                    } else {
                        SnackbarHelper.showMessage(getActivity(), "No more found.");
                        page --;
                    }

                } else {
                    // Any non-OK result shows the server's message field; a reply without that
                    // field throws JSONException and is only logged.
                    if(rootObject.getString("result").equalsIgnoreCase("ERR"))
                        SnackbarHelper.showMessage(getActivity(), rootObject.getString("message"));
                    else
                        SnackbarHelper.showMessage(getActivity(), rootObject.getString("message"));
                }


            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException nullEx){
                nullEx.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Runs on EndorseLoadTask's background thread and blocks on ApiClient.sendRequest. For
     * example, pageIndex 2 asks for server page 3 with 10 items per page. Any failure is logged,
     * and the text of the still-empty resultObj is returned instead.
     */
    public String fetchEndorseList(int pageIndex)
    {
        String resultStr = "";
        JSONObject rootObject = new JSONObject();
        JSONObject resultObj = new JSONObject();
        // Cleared here so that dataLoaded stays false until onPostExecute shows a non-empty page.
        dataLoaded = false;

        try{


            // The member key comes from the private preferences named after the app name string.
            SharedPreferences settings = getActivity().getSharedPreferences(getResources().getString(ss.com.bannerslider.R.string.app_name), getActivity().MODE_PRIVATE);
            rootObject.put("method", "get_talent_endorse_list");
            rootObject.put("memberKey", settings.getString(PrefKeys.memberKeyPref, ""));
            rootObject.put("talent_id", talentId);
            // The server page is pageIndex + 1, so pageIndex 0 requests page 1.
            rootObject.put("page", pageIndex + 1);
            rootObject.put("page_num", 10);


            resultStr = ApiClient.sendRequest(rootObject);
            resultObj = new JSONObject(resultStr.trim());


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return resultObj.toString();
    }

    /**
     * Asks the server to follow or unfollow the row's user, choosing the call by whether
     * isFollowing is "1", and on an OK reply reloads the list from page 0.
     */
    public void toggleFollow(EndorseItem item)
    {
        String method = "set_follow";
        SharedPreferences settings = getActivity().getSharedPreferences(getResources().getString(ss.com.bannerslider.R.string.app_name), getActivity().MODE_PRIVATE);
        // the signed-in user cannot follow themselves
        if(settings.getString(PrefKeys.userIdPref, "").equals(item.getUserId()))
            return;
        if(item.getIsFollowing().equals("1"))
            method = "set_unfollow";

        // Unlike the list request, this one goes through postJson with a flat string map and
        // answers through a callback instead of blocking.
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("method", method);
        paramMap.put("memberKey", settings.getString(PrefKeys.memberKeyPref, ""));
        paramMap.put("user_id", item.getUserId());

        ApiClient.postJson("https://www.social-app.example/api/main", paramMap, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData responseData) {
                // Ends any pull-to-refresh spinner before handling the reply.
                if(refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
                try {
                    JSONObject rootObject = null;
                    rootObject = new JSONObject(responseData.getData());
                    if (rootObject.getString("result").equalsIgnoreCase("OK")){
                        // Refetches from page 0 rather than flipping the one item, so every row's
                        // follow state comes from the server.
                        refreshList();
                    } else {
                        if(rootObject.getString("result").equalsIgnoreCase("ERR")){
                            SnackbarHelper.showMessage(getActivity(),rootObject.getString("message"));
                        }else
                            SnackbarHelper.showMessage(getActivity(),rootObject.getString("message"));
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRefresh() {

        refreshList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE,0);

        // talent_id is read before onCreateView runs, so the first request made in setupViews
        // already carries it.
        talentId = getArguments().getString("talent_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView =  inflater.inflate(R.layout.talent_endorse_list_fragment, container, false);
        // setupViews finds every view under rootView, so rootView must be assigned first.
        setupViews();
        return rootView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Works in two stages on each scroll callback. While canLoadMore is true, totalItemCount
     * growing past previousTotal means a page has landed, so the latch closes and page advances.
     * While the latch is closed, reaching the end loads that page and reopens the latch. For
     * example, after page 0 gives 10 rows, total 10 > 0 sets page to 1; with 6 rows visible and
     * firstVisibleItem 4, 10 - 6 <= 4 + 0 holds, so page 1 (server page 2) is requested unless
     * skipNextLoad consumes this hit.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if(!dataLoaded)
            return;

        if(canLoadMore)
        {
            if(totalItemCount > previousTotal)
            {
                canLoadMore = false;
                previousTotal = totalItemCount;
                page += 1;
            }
        }

        if(!canLoadMore)
        {
            if(( (totalItemCount - visibleItemCount) <= (firstVisibleItem + currentOffset) ))
            {
                if(skipNextLoad)
                    skipNextLoad = false;
                else {
                    // canLoadMore reopens at once, so later callbacks wait for totalItemCount to
                    // grow before advancing page again.
                    new EndorseLoadTask().execute(page);
                    canLoadMore = true;
                }
            }
        }

    }

    /**
     * One row of the reply, with every field kept as the raw string from the JSON.
     */
    class EndorseItem
    {
        String userId;
        String userName;
        String userImage;
        String isFollowing;

        /**
         * Fields are set in this order, and the first missing key stops the rest, leaving them
         * null; is_following comes first, so if it is missing no field is set.
         */
        public EndorseItem(JSONObject itemObject) {

            try {
                setIsFollowing(itemObject.getString("is_following"));
                setUserId(itemObject.getString("user_id"));
                setUserImage(itemObject.getString("user_image"));
                setUserName(itemObject.getString("user_name"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public String getIsFollowing() {
            return isFollowing;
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

        public void setIsFollowing(String isFollowing) {
            this.isFollowing = isFollowing;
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

    /**
     * Binds endorseItems to rated_list_item rows and routes clicks on a row's name, avatar or
     * follow label through one onClick, using the row position stored as each view's tag.
     */
    public class EndorseAdapter extends BaseAdapter implements View.OnClickListener
    {
        ArrayList<EndorseItem> items = new ArrayList<>();
        LayoutInflater inflater;
        Context context;
        ImageLoader imageLoader;
        /**
         * Built once per adapter and reused for every avatar load.
         */
        public DisplayImageOptions imageOptions = buildImageOptions();

        public DisplayImageOptions buildImageOptions() {

            // Images are cached in memory and on disk, scaled to the exact view size and decoded
            // as RGB_565, which takes 2 bytes per pixel instead of 4; the fade-in lasts 0 ms.
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageForEmptyUri(0);
            builder.showImageOnFail(0);
            builder.resetViewBeforeLoading(true);
            builder.cacheOnDisk(true);
            builder.cacheInMemory(true);
            builder.imageScaleType(ImageScaleType.EXACTLY);
            builder.bitmapConfig(Bitmap.Config.RGB_565);
            builder.considerExifParams(true);
            builder.displayer(new FadeInBitmapDisplayer(0));
            return builder.build();
        }

        /**
         * The context is also used to load the follow-label drawables and to start OtherProfile
         * from row clicks.
         */
        public EndorseAdapter(Context context)  {
            this.context = context;
            this.imageLoader = ImageLoader.getInstance();
            this.inflater = (LayoutInflater)this.context
                    .getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Keeps the given list itself, not a copy, so rows later appended to it show after
         * notifyDataSetChanged.
         */
        public void setItems(ArrayList<EndorseItem> items){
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
            // The position serves as the id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            // Reuses a recycled row and its ViewHolder when one is given, and inflates and caches
            // the view lookups only for new rows.
            ViewHolder holder = null;
            if(view == null)
            {
                view = this.inflater.inflate(R.layout.rated_list_item, null);
                holder = new ViewHolder();
                holder.avatar = (CircleImageView) view.findViewById(R.id.userImageView);
                holder.followView = (TextView) view.findViewById(R.id.followingTextView);
                holder.nameView = (TextView) view.findViewById(R.id.userNameTextView);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            EndorseItem item = items.get(i);
            holder.nameView.setText(item.getUserName());

            // An isFollowing of "1" shows the green Following label; any other value shows the
            // gray Follow label.
            if(item.getIsFollowing().equals("1"))
            {
                holder.followView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_round_green));
                holder.followView.setText("Following");
            } else {
                holder.followView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_round_gray));
                holder.followView.setText("Follow");
            }

            // Positions are tagged again on every bind because a recycled row may now show a
            // different item; onClick reads them back.
            holder.nameView.setTag(i);
            holder.avatar.setTag(i);
            holder.followView.setTag(i);

            holder.followView.setOnClickListener(this);
            holder.avatar.setOnClickListener(this);
            holder.nameView.setOnClickListener(this);

            // resetViewBeforeLoading clears a recycled avatar before the new image arrives.
            this.imageLoader.displayImage(item.getUserImage(), holder.avatar, imageOptions);

            return view;
        }

        @Override
        public void onClick(View view) {
            // The tag holds the position set in getView, and the view id tells which of the three
            // parts was clicked.
            int i = (Integer) view.getTag();
            // The follow label toggles the follow state; the name and the avatar both open
            // OtherProfile with that row's user_id.
            switch(view.getId())
            {
                case R.id.followingTextView:
                    toggleFollow(items.get(i));
                    break;
                case R.id.userNameTextView:
                {
                    Intent intent = new Intent(context, OtherProfile.class);
                    intent.putExtra("user_id", items.get(i).getUserId());
                    context.startActivity(intent);
                }
                break;
                case R.id.userImageView:
                {
                    Intent intent = new Intent(context, OtherProfile.class);
                    intent.putExtra("user_id", items.get(i).getUserId());
                    context.startActivity(intent);
                }
                default:
                    break;
            }
        }

        public class ViewHolder {
            CircleImageView avatar;
            TextView nameView;
            TextView followView;
        }
    }
}
