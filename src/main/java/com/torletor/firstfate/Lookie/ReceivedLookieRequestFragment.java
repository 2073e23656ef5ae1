/*
 * Lists Lookie requests received by the signed-in member near their position, and lets them reply
 * to a request, see its replies or hide it. Several location sources write the shared latitude and
 * longitude fields: a GpsTracker reading saved to prev_location preferences in onCreateView,
 * LocationManager and fused-provider fixes started from onCreate, and a LocationHelper whose
 * callbacks the fragment retries up to five times. reload resets paging and calls
 * loadReceivedPage, which sends those coordinates, or the saved ones, with the list request
 * through the inherited fetchJson. readResult dispatches on the method in requestJson, either
 * filling the list or reloading after a hide. onScroll pages further in the same way as the
 * member's own request list.
 */
package com.torletor.firstfate.Lookie;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torletor.firstfate.R;
import com.torletor.firstfate.profile.MediaPickerFragment;
import com.vanniktech.emoji.EmojiTextView;
import com.cyvevex.wheresmyplaces.location.LocationHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import gps.tracker.GpsTracker;
import untils.BaseActivity;
import untils.PrefKeys;

import view.CircleImageView;

public class ReceivedLookieRequestFragment extends MediaPickerFragment implements LocationHelper.LocationCallback {
    private ArrayList<Post> items = new ArrayList<>();
    protected boolean canLoadMore = true;
    protected boolean dataLoaded = false;
    private int previousItemCount = 0;
    private int scrollThreshold = 0;
    ListView listView;
    RequestListAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    Post lastItem;
    /**
     * loadReceivedPage treats 0.0 in either coordinate as having no fix. Every location source
     * overwrites these two fields directly.
     */
    double latitude =0.0,longitude =0.0;
    String status = "";

    /**
     * Static and shared by all instances of this class, and separate from the counter in
     * MyLookieRequestFragment.
     */
    public static int pageIndex = 0;
    GpsTracker gpsTracker;
    ImageLoader imageLoader;

    /**
     * Set by startLocationTracking and never cleared in this class, so LocationHelper is started
     * at most once per fragment instance.
     */
    private boolean locationStarted;
    private LocationHelper locationHelper;
    private FusedLocationProviderClient fusedClient;
    /**
     * startLocationUpdates checks both permissions and requests all missing ones together under
     * request code 111.
     */
    String locationPermissions[] = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION };
    LocationManager locationManager;
    /**
     * Counts consecutive LocationHelper restarts and is reset to 0 whenever a location is applied.
     */
    int locationRetries;
    /**
     * Registered with LocationManager for both the GPS and network providers in
     * startLocationUpdates, and removed in onDestroy. Each fix overwrites latitude and longitude.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onProviderDisabled(String provider) {
        }
    };
    /**
     * Static, so the preferences handle and editor are shared by all instances. onCreateView
     * assigns them before saveLocation and loadReceivedPage use them.
     */
    public static SharedPreferences locationPrefs;
    public static SharedPreferences.Editor locationEditor;

    /**
     * Takes a one-off GpsTracker reading and stores it as strings in prev_location;
     * loadReceivedPage parses these back when the live fields are still 0.0. If location is off,
     * the system location settings open instead. If GpsTracker has no fix, an information dialog
     * is shown and nothing is saved.
     */
    private void saveLocation() {
        // check for location availability
        if (BaseActivity.isLocationEnabled(getActivity())) {
            // check for gps availability
            gpsTracker = new GpsTracker(getActivity());
            if (gpsTracker.canGetLocation()) {
                latitude = gpsTracker.getLatitude();
                longitude = gpsTracker.getLongitude();

                locationEditor.putString("latitude",
                        String.valueOf(latitude));
                locationEditor.putString("longitude",
                        String.valueOf(longitude));
                // commit writes synchronously, so the values are stored before this method
                // returns.
                locationEditor.commit();
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        getActivity());
                alertDialog.setCancelable(true);
                alertDialog.setTitle(getResources().getString(R.string.location_error));
                alertDialog.setNeutralButton(
                        getResources().getString(R.string.okay) + "!",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                            }
                        });

                alertDialog.setMessage(getResources()
                        .getString(R.string.loc_error_content));
                alertDialog.show();
            }
        } else {
            BaseActivity.showLocationSettings(getActivity());
        }
    }

    /**
     * read server response
     */
    @Override
    public void readResult() {
        super.readResult();

        try {
            // Stops any spinner started by onDataLoaded before the response is examined.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            uploadNeeded = false;
            // The method of the last request built decides how responseJson is read. Hide and
            // update results do not change the list directly; they reload it on OK.
            String method=requestJson.get("method").toString();
            if (method.equals("get_received_lookie_request_list")) {
                if (responseJson.getString("result").equalsIgnoreCase(
                        "OK")) {

                    JSONArray feedList = null;
                    // Without post_item_list, dataLoaded stays false and onScroll does nothing
                    // until a reload.
                    if (responseJson.has("post_item_list")) {
                        feedList = responseJson.getJSONArray("post_item_list");
                        JSONObject item;
                        for (int i = 0; i < (feedList.length()); i++) {
                            item = (JSONObject) feedList.get(i);
                            lastItem = new Post(item);
                            items.add(lastItem);
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });

                        dataLoaded = true;
                    }

                } else if (responseJson.getString("result")
                        .equalsIgnoreCase("ERR")) {
                    showSnackbar(responseJson.getString("message"));
                } else {
                    showSnackbar(responseJson.getString("message"));
                }
            }
            else if (method.equals("set_hide_lookie_request")) {
                if (responseJson.getString("result").equalsIgnoreCase(
                        "OK")) {
                    reload(status);

                } else if (responseJson.getString("result")
                        .equalsIgnoreCase("ERR")) {
                    showSnackbar(responseJson.getString("message"));
                } else {
                    showSnackbar(responseJson.getString("message"));
                }

            }
            else if (method.equals("update_lookie_request")) {
                if (responseJson.getString("result").equalsIgnoreCase(
                        "OK")) {
                    reload(status);

                } else if (responseJson.getString("result")
                        .equalsIgnoreCase("ERR")) {
                    showSnackbar(responseJson.getString("message"));
                } else {
                    showSnackbar(responseJson.getString("message"));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            // The snackbar needs an attached activity, so it is skipped once getActivity() returns
            // null after the fragment is detached.
            if(getActivity()!=null)
            showSnackbarResource(R.string.network_error);
        }

    }

    /**
     * Resets every paging field, including the static pageIndex, and clears items in place. It
     * stores the status filter before loadReceivedPage reads it, rebinds the adapter and requests
     * page 0, which is sent as page 1.
     */
    public void reload(String status){
        canLoadMore = true;
        dataLoaded = false;
        previousItemCount = 0;
        pageIndex = 0;
        scrollThreshold = 0;
        uploadNeeded = false;
        if (items.size() > 0) {
            items.clear();
        }

            this.status=status;
            setupAdapter();
            loadReceivedPage(0);

    }

    /**
     * Bottom-anchored, full-width dialog previewing a request. The Lookie Now action casts the
     * host activity to LookieRequestListActivity, so this fragment must be hosted there or the
     * cast throws ClassCastException.
     */
    public void showReplyPopup(final Post post){
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogTheme);

        dialog.setContentView(R.layout.lookie_reply_popup);

        CircleImageView userImageView=(CircleImageView)dialog.findViewById(R.id.userImageView);
        TextView locationTextView=(TextView)dialog.findViewById(R.id.locationTextView);
        TextView messageTextView=(EmojiTextView)dialog.findViewById(R.id.messageTextView);
        TextView backTextView=(TextView)dialog.findViewById(R.id.backTextView);
        TextView lookieNowTextView=(TextView)dialog.findViewById(R.id.lookieNowTextView);

        imageLoader.displayImage(post.getUserImage(),userImageView);
        locationTextView.setText(post.getLocation());
        // unescapeJava turns escape sequences such as \n into real characters, and each literal
        // <br> is then replaced with a newline.
        messageTextView.setText(StringEscapeUtils.unescapeJava(post.getMessage()).replaceAll("<br>","\n"));



        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        lookieNowTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LookieRequestListActivity)getActivity()).showMenu(post.getId());
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();

        // Window attributes are changed in place before show(), so the dialog opens at the bottom,
        // full width, with the DialogAnimation style.
        window.getAttributes().gravity = Gravity.BOTTOM;
        window.getAttributes().windowAnimations = R.style.DialogAnimation;
        window.getAttributes().width = LinearLayout.LayoutParams.MATCH_PARENT;
        window.getAttributes().height = LinearLayout.LayoutParams.WRAP_CONTENT;


        dialog.show();


    }

    /**
     * Binds a new adapter over the shared items list and calls removeListener with this fragment,
     * while MyLookieRequestFragment calls setListener. dataLoaded set here is reset by
     * loadReceivedPage straight after reload calls both. Exceptions are caught and ignored.
     */
    protected void setupAdapter() {
        try {
            adapter = new RequestListAdapter(getActivity(), items);
            listView.setAdapter(adapter);
            adapter.removeListener(this);
            dataLoaded = true;
        } catch (Exception ex) {
        }
    }

    public void confirmHide(final String requestId){
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_DeviceDefault_Light));
        builder.setTitle("Hide Request").setPositiveButton("Hide", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideRequest(requestId);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
    }
    /**
     * Sends set_hide_lookie_request for one request id through fetchJson; readResult reloads the
     * list when the result is OK.
     */
    private void hideRequest(String requestId) {
        try {
            requestJson = mediaHelper.createRequest();
            requestJson.put("method", "set_hide_lookie_request");
            SharedPreferences pref = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), getActivity().MODE_PRIVATE);
            requestJson.put("memberKey", pref.getString(PrefKeys.memberKeyPref, ""));
            requestJson.put("request_id",requestId);
            fetchJson();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDataLoaded() {
        // Shows the spinner before reloading; readResult hides it.
        refreshLayout.setRefreshing(true);
        uploadNeeded=true;
        reload(status);
    }
    @Override
    public void onRefreshed() {
        uploadNeeded=true;
        // After its first call, startLocationTracking returns at once because locationStarted
        // stays true, so a refresh reuses the coordinates already held.
        startLocationTracking();
        reload(status);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initActivity();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LocationManager listeners and the fused-provider lookup are set up only on API 23 and
        // higher, where runtime permissions apply.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            startLocationUpdates();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.lookie_my_request_list_fragment, container, false);
        // The preferences must be ready before saveLocation, which writes through locationEditor.
        locationPrefs = getActivity().getSharedPreferences(
                "prev_location", getActivity().MODE_PRIVATE);
        locationEditor = locationPrefs.edit();

        // Runs each time the view is built, so a fresh GpsTracker fix replaces the saved location
        // whenever one is available.
        saveLocation();

        // Imageloader setup
        imageLoader = ImageLoader.getInstance();

        listView = (ListView) view.findViewById(R.id.dataListView);
        RelativeLayout lay_nomore = (RelativeLayout) view
                .findViewById(R.id.lay_nomore);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.contentContainer);

        refreshLayout.setOnRefreshListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {

                // Pending requests open the reply popup directly. Complete ones ask whether to add
                // another reply or to open the existing replies in LookieCompletedListActivity.
                // Other statuses do nothing.
                final Post post = items.get(position);
                if (post.getStatus().equals("pending")) {
                    showReplyPopup(post);
                }else if (post.getStatus().equals("complete")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_DeviceDefault_Light));
                    builder.setMessage("Someone has already replied to this request. You can also add your Lookie or see the existing ones..").setPositiveButton("Add Mine", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showReplyPopup(post);
                        }
                    }).setNeutralButton("See Replies", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(getActivity(), LookieCompletedListActivity.class);
                            intent.putExtra("user_id", "");
                            intent.putExtra("location", "");
                            intent.putExtra("request_id", items.get(position).getId());
                            intent.putExtra("isByUserID", "2");
                            startActivity(intent);
                        }
                    }).create().show();

                }

            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Post post = items.get(position);
                confirmHide(post.getId());
                // Returning true consumes the long press, so the item click listener does not also
                // fire for it.
                return true;
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // Stops LocationHelper and unregisters locationListener. The try block keeps a failure
        // here from skipping super.onDestroy.
        try {
            if (locationHelper != null) {
                locationHelper.stop();
                locationHelper = null;
            }
            // locationManager is set only when startLocationUpdates finds the permissions already
            // granted, hence the null check.
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
    /**
     * If a permission is missing, the missing ones are requested under code 111 and nothing else
     * happens now; onRequestPermissionsResult then only starts LocationHelper. With permissions
     * granted, it registers locationListener for GPS and network with 0 ms and 0 m minimums, seeds
     * the coordinates from the last known fix and starts LocationHelper. It also asks the fused
     * provider for its last location, which may overwrite the coordinates later.
     */
    private void startLocationUpdates() {
        List<String> ungrantedPermission = new ArrayList<>();
        for (String permission : locationPermissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                ungrantedPermission.add(permission);
            }
        }
        if (!ungrantedPermission.isEmpty()) {
            requestPermissions(ungrantedPermission.toArray(new String[ungrantedPermission.size()]), 111);
        } else {
            fusedClient = LocationServices.getFusedLocationProviderClient(getActivity());
            locationManager = (LocationManager) getActivity().getSystemService( Context.LOCATION_SERVICE);
            // LocationManager throws SecurityException when a permission is missing; the catch at
            // the end of this block discards it.
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);

                // The last network fix is tried first; the last GPS fix is used only when the
                // network one is null.
                Location newLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (newLocation != null) {
                    latitude = newLocation.getLatitude();
                    longitude = newLocation.getLongitude();
                }else{
                    newLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (newLocation != null) {
                        latitude = newLocation.getLatitude();
                        longitude = newLocation.getLongitude();
                    }
                }
                startLocationTracking();

                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                // Passing the activity ties this listener to that activity's lifecycle, so it is
                // removed when the activity stops.
                fusedClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if(location!=null){
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                });
            }catch (SecurityException ex){}
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Any denied permission shows the explanation snackbar and returns. LocationHelper
            // starts only when none is denied, which includes an empty grantResults array.
            case 111: {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        showSnackbar("Needed for using MapMy Journey, Lookie and Other Location Based Functionalities.");
                        return;
                    }
                }
                startLocationTracking();
                break;
            }
        }
    }

    /**
     * Starts LocationHelper with this fragment as its callback and stops any previous helper
     * first. Because of locationStarted, only the first call per instance has any effect.
     */
    private void startLocationTracking() {
        if(!locationStarted){
            locationStarted=true;
            try {
                if (locationHelper != null) {
                    locationHelper.stop();
                    locationHelper = null;
                }
                locationHelper = new LocationHelper(getActivity());
                locationHelper.setCallback(ReceivedLookieRequestFragment.this);
                locationHelper.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Same two-step paging as the member's own list. Example: after reload, a 30-row page
        // makes totalItemCount 30 > 0, so pageIndex becomes 1. Scrolled so that 30 - 10 <= 20 + 0,
        // pageIndex 1 is requested as page 2. A page that adds no rows stops further requests.
        if (dataLoaded) {
            if (canLoadMore) {
                if (totalItemCount > previousItemCount) {
                    canLoadMore = false;
                    previousItemCount = totalItemCount;
                    pageIndex++;

                }
            }

            if (!canLoadMore) {
                if (totalItemCount - visibleItemCount <= firstVisibleItem
                        + scrollThreshold) {
                    //call for new page data
                    if (pageIndex != 0) {
                        // pageIndex 0 means no page has been counted since reload, and reload has
                        // already fetched page 0.
                        loadReceivedPage(pageIndex);
                    }

                    canLoadMore = true;
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Builds the received-list request for one zero-based page, sent as page + 1, with the status
     * filter, the coordinates and a Radius of "2", then calls fetchJson. If both fallbacks fail it
     * shows the location error dialog and returns without sending. dataLoaded then stays false, so
     * paging stays idle.
     */
    private void loadReceivedPage(int page) {
        try {
            dataLoaded = false;
            requestJson = mediaHelper.createRequest();
            requestJson.put("method", "get_received_lookie_request_list");
            SharedPreferences pref = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), getActivity().MODE_PRIVATE);

            requestJson.put("memberKey", pref.getString(PrefKeys.memberKeyPref, ""));
            requestJson.put("page",        page + 1);
            requestJson.put("page_num","500");
            requestJson.put("status",status);

            // Example: a live fix of 51.5, -0.12 is sent as the strings "51.5" and "-0.12". The
            // saved-location path below puts the values in as numbers instead.
            if(latitude!=0.0&&longitude !=0.0) {
                requestJson.put("latitude", String.valueOf(latitude));
                requestJson.put("longitude", String.valueOf(longitude));
            }else{
                // fall back to the last saved location
                latitude = Double.parseDouble(locationPrefs.getString("latitude","0"));
                longitude = Double.parseDouble(locationPrefs.getString("longitude","0"));
                // The fallback has already written the saved values into the fields, so later
                // pages send them without reading preferences again. A missing saved key defaults
                // to "0", parses to 0.0 and leads to the dialog.
                if(latitude!=0.0&&longitude !=0.0) {
                    requestJson.put("latitude", latitude);
                    requestJson.put("longitude", longitude);
                }else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setCancelable(true);
                    alertDialog.setTitle(getResources().getString(R.string.location_error));
                    alertDialog.setNeutralButton(getResources().getString(R.string.okay) + "!", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                        }
                    });

                    alertDialog.setMessage(getResources().getString(R.string.loc_error_content));
                    alertDialog.show();
                    return;
                }

            }

            requestJson.put("Radius", "2");
            fetchJson();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onLocationFound(Location location) {
        // A location reported as found is applied at once and ends any retry streak.
        locationRetries = 0;
        updateLocation(location);

    }

    @Override
    public void onLocationUpdate(Location location) {
        // Updates are applied only after five retries. While locationRetries is 0 to 4, each
        // update restarts LocationHelper through retryLocation and is discarded. The next update
        // after the count reaches 5 is applied and resets the count.
        if (locationRetries < 5) {
            retryLocation();
            return;
        }
        locationRetries = 0;
        updateLocation(location);

    }

    @Override
    public void onLocationTimeout() {
        // Timeouts also retry five times. After that, the helper's last location is applied if it
        // exists; otherwise the helper is stopped.
        if (locationRetries < 5) {
            retryLocation();
            return;
        }

        locationRetries = 0;
        Location newLocation = locationHelper.getLastLocation();
        if (newLocation != null) {
            updateLocation(newLocation);
        } else {
            if (locationHelper != null) {
                locationHelper.stop();
            }
        }
    }

    public void retryLocation() {
        // The cap is checked again here, so a direct call never pushes the count past 5.
        if (locationRetries < 5) {
            locationRetries++;
            locationHelper.start();
        }
    }

    private void updateLocation(Location location) {
        // A null location leaves the previous coordinates unchanged.
        if(location!=null){
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }

    }
}
