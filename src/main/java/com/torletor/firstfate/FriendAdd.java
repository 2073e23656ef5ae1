/*
 * Shows incoming follow requests in a two-column staggered grid, ten per page, and lets the user
 * accept or decline each one. LoadFriendsTask fetches a page off the UI thread through
 * fetchFollowRequests and appends the parsed UserItem objects to friends, which is the same list
 * the adapter displays. Binding the last row calls onLoadMore, which asks for the next page while
 * hasMore is set and no load is running. Pull-to-refresh clears the list and starts again from
 * page 0. Accept and decline each start a task for that user and drop the row at once, without
 * waiting for the reply.
 */
package com.torletor.firstfate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletor.firstfate.App.GlideHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

public class FriendAdd extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Owned by the activity and shared with the adapter by reference, so adding or removing here
     * changes what the grid shows once the adapter is notified.
     */
    ArrayList<UserItem> friends;
    RecyclerView recyclerView;
    FriendAdapter adapter;
    ImageView menuButton;
    SharedPreferences prefs;
    /**
     * A short page or an "ERR" result clears this, which stops onLoadMore from asking for further pages.
     * onRefresh and onPause set it back to true.
     */
    boolean hasMore = true;
    /**
     * Zero-based index of the last requested page; fetchFollowRequests sends page + 1.
     */
    int page = 0;
    SwipeRefreshLayout refreshLayout;

    /**
     * Builds the invite text from the stored user name and hands it to the system chooser; with no
     * stored name the text is built around an empty name.
     */
    private void shareProfile(){
        String userName = prefs.getString(PrefKeys.userNamePref, "");
        String link = "https://www.socialhub.example/" + userName;
        String message = "Hey! Follow me @" + userName + " on SocialHub Social App. Check my Reputation Score, my Travel recommendations, my Talents and see what I am upto these days. Do drop me a chat message via app, when you are here. \n" +
                " Here's my profile link: " + link;
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Follow me on this Awesome Social App - SocialHub");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(sharingIntent, "Send an Invite message to Friends via"));
    }

    public String fetchFollowRequests(int page) {
        JSONObject httpRequest = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        String http_resp = "";
        try {
            // The member key comes from the preferences file named after the app; when it is
            // absent an empty key is sent.
            SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            String memberKey = prefs.getString(PrefKeys.memberKeyPref, "");
            httpRequest.put("method", "get_follow_request");
            httpRequest.put("memberKey", memberKey);
            // Worked example: after two load-more calls page is 2, so the server is asked for page
            // 3 with page_num 10.
            httpRequest.put("page", page + 1);
            httpRequest.put("page_num", 10);
            http_resp = ApiClient.sendRequest(httpRequest);
            // Any failure leaves jsonObject empty, so the caller gets "{}". Its result lookup then
            // throws and the list is left as it was.
            jsonObject = new JSONObject(http_resp.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void onRefresh() {
        // The list is emptied and the adapter notified after the new task starts. onPostExecute
        // runs on the UI thread only after this method returns, so setting isLoading and hasMore
        // here still happens before the reply is handled.
        friends.clear();
        page = 0;
        (new LoadFriendsTask()).execute(page);
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(true);
        isLoading = true;
        hasMore = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_friend_add);
        prefs = getSharedPreferences(this.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.contentContainer);
        refreshLayout.setOnRefreshListener(this);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        findViewById(R.id.image_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareProfile();
            }
        });
        menuButton = (ImageView) findViewById(R.id.image_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        friends = new ArrayList<UserItem>();
        // Two columns, scrolling vertically.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView = (RecyclerView) findViewById(R.id.talent_view);
        adapter = new FriendAdapter(friends, this, new ItemListener() {
            @Override
            public void onItemClick(int position) {
                Intent i = new Intent(FriendAdd.this, OtherProfile.class);
                // The position was captured when the row was bound; rebinding after each change
                // keeps it in step with friends.
                i.putExtra("user_id", friends.get(position).getUserId());
                startActivity(i);

            }

            @Override
            public void onLoadMore() {
                // The guard drops repeat calls while a page is loading or after the last page,
                // since every bind of the last row calls this.
                if (hasMore && !isLoading) {
                    isLoading = true;
                    page++;
                    (new LoadFriendsTask()).execute(page);
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        // The first page loads as soon as the screen is created, with page at 0 so onPostExecute
        // treats it as a full refresh.
        page = 0;
        (new LoadFriendsTask()).execute(page);
    }

    /**
     * Takes the page index as its single argument and returns the raw reply string for parsing on
     * the UI thread.
     */
    class LoadFriendsTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... params) {
            return fetchFollowRequests(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The spinner and isLoading are reset before parsing, so even a failed or unparseable
            // reply lets a later refresh or scroll start a new load.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            isLoading = false;
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("user_list");
                    hideProgress();
                    // A short page is the last one.
                    hasMore = jsonArray.length() == 10;
                    if (!TextUtils.isEmpty(jsonArray.toString())) {
                        // count is the size before this page is appended and so the start of the
                        // inserted range: with 10 rows shown and 10 new users, rows 10 to 19 are
                        // reported.
                        int count = 0;
                        if (!friends.isEmpty()) {
                            count = friends.size();
                        }
                        JSONObject obj;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is re-parsed from its string form; a user missing a
                            // field still becomes a row, because UserItem swallows the error.
                            obj = new JSONObject(jsonArray.get(i).toString());
                            UserItem user = new UserItem(obj);
                            friends.add(user);
                        }
                        // Page 0, the first load or a refresh, rebinds everything because the list
                        // was rebuilt from empty.
                        if (page == 0) {
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.notifyItemRangeInserted(count, friends.size() - count);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else if (jsonObject.getString("result").equalsIgnoreCase("ERR")) {
                    // An ERR reply stops paging until onRefresh or onPause sets hasMore again.
                    hasMore = false;
                    SnackbarHelper.showMessage(FriendAdd.this, jsonObject.getString("message"));
                } else {
                    SnackbarHelper.showMessage(FriendAdd.this, jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            hideProgress();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // After a pause, reaching the bottom can therefore request another page even after a short
        // one.
        hasMore = true;
    }

    public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.FriendViewHolder> {
        /**
         * The same list object as friends, so the task's appends and the buttons' removals show up
         * here.
         */
        private List<UserItem> items;
        Context context;
        ItemListener listener;
        public class FriendViewHolder extends RecyclerView.ViewHolder {

            public ImageView avatar;
            public ImageView verifiedBadge;
            TextView usernameText;
            TextView fullNameText;
            Button yesButton , noButton;

            public FriendViewHolder(View itemView) {
                super(itemView);
                avatar = (ImageView) itemView.findViewById(R.id.image);
                usernameText = (TextView) itemView.findViewById(R.id.username);
                yesButton = (Button)itemView.findViewById(R.id.yesButton);
                noButton = (Button)itemView.findViewById(R.id.noButton);
                fullNameText = (TextView)itemView.findViewById(R.id.fullnameTextView);
                verifiedBadge = (ImageView) itemView.findViewById(R.id.verified);
            }
        }

        public FriendAdapter(List<UserItem> items, Context context, ItemListener listener) {
            this.items = items;
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(final FriendViewHolder holder, final int position) {
            final UserItem item = items.get(position);
            GlideHelper.with(context).load(item.getImageUrl()).into(holder.avatar);
            holder.fullNameText.setText(item.getFullName());
            holder.usernameText.setText("( @" + item.getUsername() + ")");
            holder.fullNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });

            // Binding the last row is the trigger for paging; with a single item, binding it
            // already asks for more.
            if (position == items.size() - 1) {
                listener.onLoadMore();
            }
            holder.yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    (new AcceptFollowTask()).execute(item.getUserId());
                    // The row is removed at once, before the accept reply arrives.
                    // notifyDataSetChanged rebinds every row so the captured positions match the
                    // shortened list.
                    friends.remove(item);
                    notifyDataSetChanged();
                }
            });
            holder.noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    (new DeleteFollowRequestTask()).execute(item.getUserId());
                    // As with accept, the row goes away whatever the server later answers.
                    friends.remove(item);
                    notifyDataSetChanged();
                }
            });
            // Only the exact string "1" shows the badge; any other value, null included, hides it.
            boolean verified = "1".equals(item.getVerified());
            holder.verifiedBadge.setVisibility(verified ? View.VISIBLE : View.GONE);

        }

        @Override
        public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_add_item, parent, false);
            return new FriendViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public interface ItemListener {
        void onLoadMore();

        void onItemClick(int index);
    }

    class UserItem {
        String verified;
        String fullName;
        String userId;
        String imageUrl;
        String username;

        UserItem(JSONObject object) {
            try {
                this.setUserId(object.getString("user_id"));
                this.setImageUrl(object.getString("user_image"));
                this.setUsername(object.getString("user_name"));
                this.setVerified(object.getString("is_verified"));
                this.setFullName(object.getString("user_full_name"));
            } catch (Exception e) {
            }
        }
        public String getVerified() {
            return verified;
        }

        public String getFullName() {
            return fullName;
        }

        public String getUserId() {
            return userId;
        }

        public String getImageUrl() {
            return imageUrl;
        }


        public String getUsername() {
            return username;
        }

        public void setVerified(String verified) {
            this.verified = verified;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }

    /**
     * Runs once per accept tap with the row's user id and posts set_follow for the stored member.
     */
    class AcceptFollowTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject httpRequest = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            String http_resp = "";
            try {
                // Uses the same member key source as fetchFollowRequests; params[0] is the user id
                // from the tapped row.
                SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                String memberKey = prefs.getString(PrefKeys.memberKeyPref, "");
                httpRequest.put("method", "set_follow");
                httpRequest.put("memberKey", memberKey);
                httpRequest.put("user_id", params[0]);
                http_resp = ApiClient.sendRequest(httpRequest);
                jsonObject = new JSONObject(http_resp.trim());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                // The adapter is refreshed before the result is checked, so it happens for every
                // parsed reply. A failed request yields "{}", whose missing result is only logged
                // and shows no message.
                adapter.notifyDataSetChanged();
                if (jsonObject.getString("result").equalsIgnoreCase("OK")) {
                    // Only success uses a fixed text; both other branches show the server's
                    // message.
                    SnackbarHelper.showMessage(FriendAdd.this, "You Accepted Successfully!");
                } else if (jsonObject.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(FriendAdd.this, jsonObject.getString("message"));
                } else {
                    SnackbarHelper.showMessage(FriendAdd.this, jsonObject.getString("message"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
    class DeleteFollowRequestTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject httpRequest = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            String http_resp = "";
            try {
                SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                String memberKey = prefs.getString(PrefKeys.memberKeyPref, "");
                // Same request shape as the accept task, differing only in the method name.
                httpRequest.put("method", "delete_follow_request");
                httpRequest.put("memberKey", memberKey);
                httpRequest.put("user_id", params[0]);
                http_resp = ApiClient.sendRequest(httpRequest);
                jsonObject = new JSONObject(http_resp.trim());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                adapter.notifyDataSetChanged();
                // Every branch shows the server's message, so a reply without one falls to the
                // JSONException catch and nothing is shown.
                if (jsonObject.getString("result").equalsIgnoreCase("OK")) {
                    SnackbarHelper.showMessage(FriendAdd.this,jsonObject.getString("message"));
                } else if (jsonObject.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(FriendAdd.this, jsonObject.getString("message"));
                } else {
                    SnackbarHelper.showMessage(FriendAdd.this, jsonObject.getString("message"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
