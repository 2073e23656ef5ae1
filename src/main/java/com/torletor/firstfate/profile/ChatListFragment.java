package com.torletor.firstfate.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletor.firstfate.FragmentChangeActivity;
import com.torletor.firstfate.MyFcmListenerService;
import com.torletor.firstfate.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.ChatContactAdapter;
import model.ChatThread;
import untils.ApiClient;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

import view.ProgressWheel;

/**
 * Shows the member's chat contacts. The list is cleared and reloaded from page one on every resume
 * and on every swipe refresh. Unread counts and removals arrive by broadcast while it is shown.
 */
public class ChatListFragment extends Fragment  implements FragmentChangeActivity.BackPressListener,SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener{

    Boolean isRefreshing = false;
    ProgressWheel progressWheel;
    ListView listView;
    ChatContactAdapter adapter;

    SwipeRefreshLayout refreshLayout;
    protected boolean canLoadMore = true;
    protected boolean dataReady = false;
    private int lastScrollTotal = 0; // This is used to trigger load more if user has scrolled down
    private int visibleBuffer = 0;
    RelativeLayout nullLayout;
    ArrayList<ChatThread> items = new ArrayList<ChatThread>();

    ChatReceiver receiver = new ChatReceiver();
    /**
     * An INCREASE of "1" adds one to the unread count of the thread whose id matches sender_id.
     * Any other value, including a missing one, removes that thread. An unknown sender id changes
     * nothing.
     */
    public class ChatReceiver extends BroadcastReceiver {

        public ChatReceiver() {

        }
        @Override
        public void onReceive(Context context, Intent intent) {


            // This action string must match the IntentFilter registered in onActivityCreated, or
            // no broadcast arrives.
            if (intent.getAction().equals("com.torletor.firstfate.fragment.ChatListFragment")) {
                String increase = intent.getExtras().getString("INCREASE", "");
                String id = intent.getExtras().getString("sender_id","");
                if(increase.equals("1"))
                {
                    int index = -1;
                    // The loop runs to the end, so if two threads share an id, the last one is the
                    // one changed.
                    for(int i=0;i< items.size();i++)
                    {
                        if(id.equals(items.get(i).getId()))
                        {
                            index = i;
                        }
                    }
                    if(index <= -1)
                        return;

                    // The count is kept as a string, so it is parsed and written back: "3" becomes
                    // "4".
                    items.get(index).setUnreadMsgCount(Integer.toString(Integer.parseInt(items.get(index).getUnreadMsgCount()) + 1));



                }
                else {
                    int index = -1;
                    for(int i=0;i< items.size();i++)
                    {
                        if(id.equals(items.get(i).getId()))
                        {
                            index = i;
                        }
                    }
                    if(index <= -1)
                        return;

                    items.remove(index);


                }
                adapter.notifyDataSetChanged();

            }
        }
    }


    public ChatListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((FragmentChangeActivity)activity).setBackListener(this);
    }

    @Override
    public void onBack() {
        FragmentChangeActivity.pager.setCurrentItem(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lay_chatlist_fragment, container, false);
    }
    /**
     * Builds a new adapter over the same items list each time, replacing the previous one. Setting
     * dataReady lets onScroll start paging. Any exception here is ignored.
     */
    private void setupAdapter() {
        try {
            adapter =  new ChatContactAdapter(getActivity(),items);
            listView.setAdapter(adapter);
            dataReady = true;
        } catch (Exception e) {}
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroy. The two calls must stay paired.
        IntentFilter filter = new IntentFilter("com.torletor.firstfate.fragment.ChatListFragment");
        getActivity().registerReceiver(receiver,filter, Context.RECEIVER_NOT_EXPORTED);
        nullLayout = (RelativeLayout)getView().findViewById(R.id.nullLay);
        listView = (ListView)getView().findViewById(R.id.listivew_chat);
        listView.setOnScrollListener(this);
        refreshLayout = (SwipeRefreshLayout)getView().findViewById(R.id.contentContainer);
        progressWheel =(ProgressWheel)getView().findViewById( R.id.progress);
        RelativeLayout lay = (RelativeLayout)getView().findViewById( R.id.lay_nomore);
        refreshLayout.setOnRefreshListener(this);

    }
    /**
     * Static, so it is shared by every instance. It is zero-based, and the request sends it plus
     * one.
     */
    static public int pageCount = 0;
    /**
     * Fetches one page off the UI thread, then appends its contacts to items and refreshes the
     * list on the UI thread.
     */
    class LoadContactsTask extends AsyncTask<Integer,Void,String>
    {

        @Override
        protected String doInBackground(Integer... params) {
            return  loadContacts(params[0]);
        }
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            progressWheel.setVisibility(View.GONE);
            if( refreshLayout.isRefreshing() )
                refreshLayout.setRefreshing(false);
            try {
                JSONObject object = new JSONObject(result);
                if(object.getString("result").equalsIgnoreCase("OK")) {
                    // The total is reset on every OK response and then summed over this page only.
                    // Threads with "2" and "5" unread give 7.
                    if(MyFcmListenerService.chatCount>0)
                        MyFcmListenerService.chatCount =0;
                    JSONArray contacts = object.getJSONArray("contact_list");
                    if(!TextUtils.isEmpty(contacts.toString())) {
                        for(int i=0;i<contacts.length();i++) {
                            String item = contacts.get(i).toString();
                            JSONObject profile =new JSONObject(item);
                            ChatThread thread =new ChatThread(profile);
                            items.add(thread);
                            MyFcmListenerService.chatCount += Integer.parseInt(thread.getUnreadMsgCount());
                        }
                    }
                    // The empty-state layout shows only when no contacts are loaded.
                    if( items.size() > 0 )
                        nullLayout.setVisibility(View.GONE);
                    else
                        nullLayout.setVisibility(View.VISIBLE);

                    getActivity().runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });

                    dataReady =true;
                }
                else if(object.getString("result").equalsIgnoreCase("ERR")) {
                    String errMsg = object.getString("message");

                    SnackbarHelper.showMessage(getActivity(), errMsg);
                }
                else {
                    String errMsg = object.getString("message");
                    SnackbarHelper.showMessage(getActivity(),errMsg );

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
            // A swipe refresh already shows its own spinner, so the progress wheel stays hidden.
            if (isRefreshing)
                progressWheel.setVisibility(View.GONE);
            else
                progressWheel.setVisibility(View.VISIBLE);
            dataReady = false;
            nullLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Runs on the background thread. Pages are requested 20 at a time, and page 0 is sent as page
     * 1. On any failure it returns "{}".
     */
    public String loadContacts(int page) {
        JSONObject jsonObject = new JSONObject();
        JSONObject mainObject = new JSONObject();
        dataReady = false;

        try {
            SharedPreferences settings = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), getActivity().MODE_PRIVATE);
            jsonObject.put("method", "get_chat_contact_list");
            jsonObject.put("memberKey", settings.getString(PrefKeys.memberKeyPref, ""));
            jsonObject.put("page", page + 1);
            jsonObject.put("page_num", 20);

            String response = ApiClient.sendRequest(jsonObject);
            mainObject = new JSONObject(response.trim());
        } catch (JSONException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }
        return mainObject.toString();


    }

    @Override
    public void onResume()
    {

        super.onResume();
        // Clearing first keeps a resume from appending a second copy of the contacts.
        if( items.size() > 0 ) {
            items.clear();
            dataReady = true;
        }
        pageCount = 0;
        lastScrollTotal = 0;
        if(BaseActivity.isNetworkAvailable(getActivity()))
        {
            new LoadContactsTask().execute(0);
        }
        else
        {
            BaseActivity.showNetworkError(getActivity());
        }
        setupAdapter();
    }

    @Override
    public void onRefresh() {
        isRefreshing = true;
        if( items.size() > 0 ) {
            items.clear();
            dataReady = true;
        }
        pageCount = 0;
        lastScrollTotal = 0;
        if(BaseActivity.isNetworkAvailable(getActivity()))
        {
            refreshLayout.setRefreshing(true);
            new LoadContactsTask().execute(0);

        }
        else
        {

            refreshLayout.setRefreshing(false);
            BaseActivity.showNetworkError(getActivity());

        }
        setupAdapter();

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisible, int visibleCount, int totalCount) {

        // Once the list has grown past the last seen total, pageCount advances. The next page is
        // then requested when the last row is in view: with 20 rows, 8 visible and row 12 first,
        // 20 - 8 <= 12 triggers it.
        if (dataReady) {
            if (canLoadMore) { // Ensure you call it only once
                if (totalCount > lastScrollTotal) {
                    // the list has grown, so move on to the next page
                    canLoadMore = false;
                    lastScrollTotal = totalCount;
                    pageCount++;
                }
            }
            if (!canLoadMore) {
                if ((totalCount - visibleCount) <= firstVisible + visibleBuffer) {
                    // reached the end of the list: request the next page
                    if (pageCount != 0) {
                        new LoadContactsTask().execute(pageCount);
                    }
                    canLoadMore = true; // it means we can load more now
                }
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated.
        getActivity().unregisterReceiver(receiver);
    }


}
