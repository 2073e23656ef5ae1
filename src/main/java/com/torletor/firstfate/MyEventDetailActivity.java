/*
 * Shows one event's details: a header with the event's image, name, address and up to four
 * invited-user avatars plus a "+N" count, above three swipeable tabs. onCreate builds the header
 * views and the pager adapter, then fetchEventItem sends a get_event_item request. onResponse
 * routes an OK reply to showEventInfo, which fills the header and passes the event JSON to the
 * three default tab fragments. The inner adapter picks alternate fragments for tabs 0 and 2 from
 * overviewMode and actionMode, and reads itemInfo, all taken from the activity. onResume and
 * refresh fetch again and force the pager to rebuild every page.
 */
package com.torletor.firstfate;

import adapter.SlidingTabLayout;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torletor.firstfate.profile.BackHandler;
import com.torletor.firstfate.profile.EventActionsFragment;
import com.torletor.firstfate.profile.EventAttendeeFragment;
import com.torletor.firstfate.profile.EventCancelFragment;
import com.torletor.firstfate.profile.EventEditFragment;
import com.torletor.firstfate.profile.EventOverviewFragment;
import com.torletor.firstfate.profile.EventRollcallFragment;
import com.torletor.firstfate.profile.GivePrizesFragment;
import com.torletor.firstfate.profile.MediaPickerFragment;
import com.torletor.firstfate.profile.RollcallFragment;
import com.torletor.firstfate.profile.TimingFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

import view.CircleImageView;

public class MyEventDetailActivity extends BaseActivity implements View.OnClickListener {

    ViewPager viewPager;
    EventPagerAdapter pagerAdapter;
    /**
     * Number of pages. It must not exceed the three titles and the three tabFragments slots that
     * the adapter indexes by position.
     */
    int tabCount = 3;

    RelativeLayout backLayout;
    SlidingTabLayout slidingTabs;

    com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    ImageView eventImage;
    TextView eventNameText;
    TextView locationText;
    TextView invitedCountText;
    /**
     * Five avatar slots. Indexes 0 to 3 show invited users, and index 4 is shown only together
     * with the "+N" counter.
     */
    CircleImageView[] userImages = new CircleImageView[5];

    int eventId;

    /**
     * Both location permissions, checked from onCreate on API 23 and later.
     */
    String[] locationPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Asks only for the permissions not yet granted, under request code 111, which
     * onRequestPermissionsResult matches. For example, if coarse is granted and fine is not, a
     * one-element array is requested. If both are already granted, no dialog appears.
     */
    private void requestLocationPermissions() {
        List<String> permissions_wanted = new ArrayList<String>();
        for (String perm : locationPermissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                permissions_wanted.add(perm);
            }
        }

        if (!permissions_wanted.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions_wanted.toArray(new String[permissions_wanted.size()]), 111);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 111: {
                // A single denial shows the alert and closes the activity. The break stops the
                // loop, so finish runs once even when both permissions were denied.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        showAlert("Needed for using MapMy Journey, Lookie and Other Location Based Functionalities.");
                        finish();

                        break;
                    }
                }
            }
        }
    }

    /**
     * Hands this event's id to the invite screen under the same "item_id" key that onCreate reads
     * from its own intent.
     */
    private void openInvitePeople() {
        Intent intent = new Intent(this, EventInvitePeopleActivity.class);
        intent.putExtra("item_id", eventId);
        startActivity(intent);
    }

    /**
     * onCreate binds this to the event image, name, address and all five avatars. A tap on any of
     * them only tells every created tab fragment to refresh, without rebuilding the pager.
     */
    @Override
    public void onClick(View view) {
        if (pagerAdapter != null) {
            pagerAdapter.releaseAll();
        }
    }

    /**
     * The member key comes from the preferences file named after app_name, and "" is sent when it
     * is missing. The reply is handled in onResponse, which matches on "method". Any
     * exception is only printed.
     */
    private void fetchEventItem() {
        try {
            requestJson = requestHelper.createRequest();
            requestJson.put ("method",  "get_event_item");
            SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            String memberKey = sharedPreferences.getString(PrefKeys.memberKeyPref, "");
            requestJson.put ("memberKey", memberKey);
            requestJson.put ("event_id", eventId);
            sendRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * itemInfo is set first so that alternate tab fragments created later by the adapter start
     * from this data. A missing field throws and is logged. The header is then left partly
     * filled and updateFragments, the last step, does not run.
     */
    private void showEventInfo(JSONObject event_info) {
        try {
           itemInfo = event_info;

           String eventName = event_info.getString("event_name");
           eventNameText.setText(eventName);
           String eventImageUrl = event_info.getString("image");
           imageLoader.displayImage(eventImageUrl, eventImage);
           String eventLocation = event_info.getString("address");
           locationText.setText(eventLocation);
           JSONArray invitedUserList = event_info.getJSONArray("invited_user_list");
           int invitedUserCount = event_info.getInt("invited_user_count");

           // Every avatar and the counter are hidden first, so a reply with fewer invitees than
           // the previous one leaves no old avatars on screen.
           for (int i = 0; i < userImages.length; i++) {
               userImages[i].setVisibility(View.GONE);
           }
           invitedCountText.setVisibility(View.GONE);
           if (invitedUserList != null) {
               int invitedOtherCnt = 0;
               for (int i = 0; i < invitedUserList.length(); i++) {
                   // the last avatar slot is kept for the "+N" counter
                   if (i < userImages.length - 1) {
                       JSONObject user_item = (JSONObject) invitedUserList.get(i);
                       String UserName = user_item.getString("user_name");
                       String userImageUrl = user_item.getString("user_image");

                       imageLoader.displayImage(userImageUrl, userImages[i]);
                       userImages[i].setVisibility(View.VISIBLE);
                   } else {
                       // Only reached when the list has five or more entries, at i = 4. The
                       // server's total is used, not the list length. For example, an
                       // invited_user_count of 9 gives 9 - 4 = 5 and shows "+5".
                       invitedOtherCnt = invitedUserCount - i;
                       break;
                   }
               }

               // Stays 0, and the counter stays hidden, when the list has four or fewer entries or
               // when the server total is not above four.
               if (invitedOtherCnt > 0) {
                   String otherCount = "+" + Integer.toString(invitedOtherCnt);
                   invitedCountText.setText(otherCount);
                   userImages[userImages.length - 1].setVisibility(View.VISIBLE);
                   invitedCountText.setVisibility(View.VISIBLE);
               }
           }
           // Only the three default fragments get the new data here. Alternate fragments received
           // itemInfo once, when getItem created them.
           pagerAdapter.updateFragments(event_info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refresh() {
        refreshing = true;
        fetchEventItem();
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResponse() {
        super.onResponse();
        try {
            // The method name is read back from requestJson, the last request built, to tell which
            // reply this is. Only get_event_item replies are handled.
            String strMethod = requestJson.get("method").toString();
            JSONObject res_obj = responseJson;
            if (strMethod.equals("get_event_item")) {
                if (res_obj.getString("result").equalsIgnoreCase("OK")) {
                    JSONObject event_info = res_obj.getJSONObject("event_info");
                    showEventInfo(event_info);
                }
                else {
                    // ERR and any other result both show the server's message.
                    if (res_obj.getString("result").equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(this, res_obj.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(this, res_obj.getString("message"));
                    }
                }
            }
        } catch (Exception e) {
            // A missing field or a malformed reply ends up here and shows the generic network
            // error.
            e.printStackTrace();
            SnackbarHelper.showMessage(MyEventDetailActivity.this, getString(R.string.network_error));
        }
    }

    /**
     * Keeps one fragment instance per choice and reuses it. The three defaults are built in the
     * constructor; the edit fragment for tab 0 and the five action fragments for tab 2 are created
     * the first time they are requested. Since getItemPosition returns POSITION_NONE, each
     * notifyDataSetChanged removes all pages and calls getItem again, which is how a new mode
     * reaches the screen.
     */
    public class EventPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        CharSequence[] titles;
        int tabCount;
        /**
         * Default fragments for positions 0 to 2. They are made once and never replaced.
         */
        MediaPickerFragment[] tabFragments = new MediaPickerFragment[3];
        MediaPickerFragment firstTabFragment = null;
        /**
         * Tab 2 fragments indexed by actionMode - 1, so actionMode values 1 to 5 map to slots 0 to
         * 4. Each slot stays null until getItem first needs it.
         */
        MediaPickerFragment[] attendeeFragments = new MediaPickerFragment[5];

        /**
         * Filled in instantiateItem and emptied in destroyItem. onBackPressed reads it through
         * getCachedFragment, and an absent position yields null.
         */
        SparseArray<MediaPickerFragment> cachedFragments = new SparseArray<>();

        public EventPagerAdapter(FragmentManager fm, CharSequence[] _titles, int _tabCount) {
            super(fm);
            titles = _titles;
            tabCount = _tabCount;

            tabFragments[0] = new EventOverviewFragment();
            tabFragments[1] = new EventAttendeeFragment();
            tabFragments[2] = new EventActionsFragment();

            for (int i = 0; i < 4; i++) {
                attendeeFragments[i] = null;
            }

        }

        public MediaPickerFragment getCachedFragment(int position) {
            return cachedFragments.get(position);
        }

        public void updateFragments(JSONObject event_info) {
            for (int i = 0; i < 3; i++) {
                if (tabFragments[i] != null)
                    tabFragments[i].onJsonReceived(event_info);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            cachedFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        // Tabs 0 and 2 show a different fragment depending on the activity's modes.
        @Override
        public MediaPickerFragment getItem(int position) {
            // Starts from the default fragment. Tab 1, tab 0 with overviewMode other than 1, and
            // tab 2 with an actionMode outside 1 to 5 all return tabFragments[position].
            MediaPickerFragment fragment = tabFragments[position];
            switch (position) {
                case 0: {
                    if (overviewMode == 1) {
                        // The edit fragment is made once and receives itemInfo only at creation.
                        // Later visits return the same instance.
                        if (firstTabFragment == null) {
                            firstTabFragment = new EventEditFragment();
                            firstTabFragment.onJsonReceived(itemInfo);
                        }
                        fragment = firstTabFragment;
                    }
                    break;
                }
                case 2: {
                    switch (actionMode) {
                        case 1: {
                            // Example: actionMode 3 uses slot 2 and creates a RollcallFragment the
                            // first time. Later calls with actionMode 3 return that same object.
                            if (attendeeFragments[actionMode - 1] == null) {
                                attendeeFragments[actionMode - 1] = new TimingFragment();
                                attendeeFragments[actionMode - 1].onJsonReceived(itemInfo);
                            }
                            fragment = attendeeFragments[actionMode - 1];
                            break;
                        }
                        case 2: {
                            if (attendeeFragments[actionMode - 1] == null) {
                                attendeeFragments[actionMode - 1] = new GivePrizesFragment();
                                attendeeFragments[actionMode - 1].onJsonReceived(itemInfo);
                            }
                            fragment = attendeeFragments[actionMode - 1];
                            break;
                        }
                        case 3: {
                            if (attendeeFragments[actionMode - 1] == null) {
                                attendeeFragments[actionMode - 1] = new RollcallFragment();
                                attendeeFragments[actionMode - 1].onJsonReceived(itemInfo);
                            }
                            fragment = attendeeFragments[actionMode - 1];
                            break;
                        }
                        case 4: {
                            if (attendeeFragments[actionMode - 1] == null) {
                                attendeeFragments[actionMode - 1] = new EventCancelFragment();
                                attendeeFragments[actionMode - 1].onJsonReceived(itemInfo);
                            }
                            fragment = attendeeFragments[actionMode - 1];
                            break;
                        }
                        case 5: {
                            if (attendeeFragments[actionMode - 1] == null) {
                                attendeeFragments[actionMode - 1] = new EventRollcallFragment();
                                attendeeFragments[actionMode - 1].onJsonReceived(itemInfo);
                            }
                            fragment = attendeeFragments[actionMode - 1];
                            break;
                        }
                    }
                }
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass either restores the fragment the FragmentManager already holds or
            // calls getItem. Caching the result lets onBackPressed reach the page on screen.
            MediaPickerFragment fragment = (MediaPickerFragment) super.instantiateItem(container, position);
            cachedFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Called for each attached page on notifyDataSetChanged. The page is told to refresh
            // and then reported as gone, so the pager removes it and instantiates that position
            // again.
            MediaPickerFragment fragment = (MediaPickerFragment) object;
            if(fragment != null)
                fragment.onRefreshed();
            return POSITION_NONE;
        }

        /**
         * Tells every fragment created so far, default and alternate, to refresh. The back arrow
         * and the header taps call this.
         */
        public void releaseAll() {

            for (int i = 0; i < 3; i ++) {
                if (tabFragments[i] != null) {
                    tabFragments[i].onRefreshed();
                }
            }

            if (firstTabFragment != null)
                firstTabFragment.onRefreshed();

            for (int i = 0; i < 5; i ++) {
                if (attendeeFragments[i] != null) {
                    attendeeFragments[i].onRefreshed();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_myevent_detail);

        // Runtime permission requests exist only from API 23 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestLocationPermissions();
        }

        // The caller must pass an int "item_id". getExtras() returns null for an intent without
        // extras, and this line then throws.
        eventId = getIntent().getExtras().getInt("item_id");
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        backLayout = (RelativeLayout) findViewById(R.id.lay_back);

        String tabTitles[] = null;
        try {
            tabTitles = new String[]{"Overview", "Who's attending", "Action"};
            // A tabCount of 3 matches the three titles and the adapter's three default fragments.
            pagerAdapter = new EventPagerAdapter(getSupportFragmentManager(), tabTitles, tabCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewPager.setAdapter(pagerAdapter);
        slidingTabs = (SlidingTabLayout) findViewById(R.id.slideTab);
        slidingTabs.setDistributeEvenly(true);
        slidingTabs.setViewPager(viewPager);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pagerAdapter != null) {
                    // Back arrow: the fragments refresh first, as in onClick, and then the
                    // activity finishes.
                    pagerAdapter.releaseAll();
                }
                finish();
            }
        });

        findViewById(R.id.txtSign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInvitePeople();
            }
        });

        findViewById(R.id.imgSign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInvitePeople();
            }
        });

        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        eventImage = (ImageView) findViewById(R.id.event_image);
        eventNameText = (TextView) findViewById(R.id.txtTopEventName);
        locationText = (TextView) findViewById(R.id.txtTopEventLocation);
        invitedCountText = (TextView) findViewById(R.id.txtInvitedNumber);

        // The header text stays blank until the first reply fills it.
        eventNameText.setText("");
        locationText.setText("");
        invitedCountText.setText("");
        userImages[0] = (CircleImageView) findViewById(R.id.imgUser1);
        userImages[1] = (CircleImageView) findViewById(R.id.imgUser2);
        userImages[2] = (CircleImageView) findViewById(R.id.imgUser3);
        userImages[3] = (CircleImageView) findViewById(R.id.imgUser4);
        userImages[4] = (CircleImageView) findViewById(R.id.imgUser5);

        eventImage.setOnClickListener(this);
        eventNameText.setOnClickListener(this);
        locationText.setOnClickListener(this);

        for (int i = 0; i < 5; i++)
            userImages[i].setOnClickListener(this);

        // The first load runs with refreshing false. onResume and refresh set it to true before
        // fetching.
        refreshing = false;
        fetchEventItem();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshing = true;
        fetchEventItem();
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Only the page on screen gets the back event. The activity then finishes, whatever the
        // fragment did.
        BackHandler fragment = pagerAdapter.getCachedFragment(viewPager.getCurrentItem());
        if (fragment != null) {
            fragment.onBackPressed();
        }
        finish();
    }
}
