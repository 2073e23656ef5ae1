/*
 * Shows a map centred on the coordinates passed in the launching intent, marks that spot, and
 * fills the map with markers for nearby talent users fetched from the server. When the fragment's
 * async callback delivers the map, initMap configures it and wires the camera, marker and
 * info-window listeners. Camera idle, large zoom changes and onResume each call loadNearbyUsers,
 * which posts the current centre and a radius derived from zoom, then hands the parsed users to
 * addUserMarkers. Each user marker carries its TalentUser as its tag, and the info-window adapter
 * and info-window click read that tag to build the popup and open the profile. Callers check the
 * shared isRequesting flag so a new load is not started while one is outstanding.
 */
package com.torletor.firstfate.talent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.torletor.firstfate.R;
import com.torletor.firstfate.App.GlideHelper;
import com.torletor.firstfate.talent.feed.TalentUser;
import gps.tracker.GpsTracker;
import app.http.ApiClient;
import app.http.ResponseData;
import untils.PrefKeys;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import untils.BaseActivity;

public class TalentMapActivity extends BaseActivity  implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnInfoWindowClickListener {
    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;
    private View mapView;
    private RelativeLayout popLayout;
    private GoogleApiClient googleApiClient;
    /**
     * Current map centre. It starts as the intent extras, and the camera callbacks overwrite it
     * before each request, so loads always use the latest camera target.
     */
    double latitude = 0, longitude = 0;
    /**
     * Zoom of the last load. The camera change listener compares against it so that only jumps of
     * more than one level reload. Before the map is ready, onResume requests with 20, giving a
     * radius of (50 - 20) * 5 = 150.
     */
    private float zoomLevel = 20;
    /**
     * Replaced with a fresh list on each successful response rather than added to.
     */
    private ArrayList<TalentUser> users;
    /**
     * Set true just before a post and false as soon as a response arrives. onCameraIdle, the
     * camera change listener and onResume skip loading while it is true.
     */
    boolean isRequesting = false;

    ImageLoader imageLoader;
    /**
     * Holds the last user parsed from the most recent response.
     */
    TalentUser currentUser;
    GpsTracker locationHelper;

    public TalentMapActivity() {
        getImageOptions();
        // Starting empty means the field is non-null before the first response.
        users = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lookie_map);
        activityList.add(this);

        // Requires the intent to carry extras. A missing key reads as 0.0.
        latitude = getIntent().getExtras().getDouble("latitude");
        longitude = getIntent().getExtras().getDouble("longitude");
        imageLoader = ImageLoader.getInstance();
        popLayout = (RelativeLayout) findViewById(R.id.popLayout);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById( R.id.location_map);


        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Connected here and disconnected in onDestroy. Its connection callbacks below do nothing.
        googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        googleApiClient.connect();

        // Map setup finishes later in onMapReady, so the location check below runs before the map
        // is configured.
        initMapFragment();
        checkLocationAvailable();
    }

    /**
     * With no network, shows the shared network error. Otherwise, if GpsTracker reports no
     * location, it shows a dialog whose button finishes the activity. Because the dialog is
     * cancelable, dismissing it any other way leaves the map open.
     */
    private void checkLocationAvailable(){
        if (!BaseActivity.isNetworkAvailable(getApplicationContext())) {
            showNetworkError(this);
        } else{
            locationHelper = new GpsTracker(this);
            if (!locationHelper.canGetLocation()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setTitle(getResources().getString(
                        R.string.location_error));

                builder.setNeutralButton(getResources().getString(
                        R.string.okay)
                        + "!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        finish();
                    }
                });
                builder.setMessage(getResources().getString(
                        R.string.loc_error_content));
                builder.show();
            }
        }
    }

    /**
     * Returns early while the map is not ready, so users fetched before onMapReady get no markers
     * until a later load. Coordinates are parsed from strings, and a bad value throws into
     * onResponse's catch, which skips the remaining users. Earlier markers are not removed.
     */
    private void addUserMarkers(ArrayList<TalentUser> mapUsers){
        if(googleMap == null) return;
        if(mapUsers.size() > 0){
            ImageSize imageSize = new ImageSize(80, 80);
            for (TalentUser user : mapUsers) {
                final MarkerOptions marker = new MarkerOptions();
                marker.position(new LatLng(Double.parseDouble(user.getLatitude()), Double.parseDouble(user.getLongitude())));
                // The marker is added with the default icon first. The user's photo replaces it
                // asynchronously once it loads at 80x80.
                final Marker userMarker = googleMap.addMarker(marker);
                imageLoader.loadImage(user.getImage(), imageSize, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        userMarker.setIcon(BitmapDescriptorFactory.fromBitmap(loadedImage));

                    }

                });

                // The tag is what links the marker to its user for the info window, marker clicks
                // and info-window clicks.
                userMarker.setTag(user);
            }
        }
    }


    /**
     * Looks the fragment up again if it is null. getMapAsync later calls onMapReady, which needs
     * googleMap set before initMap runs.
     */
    private void initMapFragment(){
        if (mapFragment == null) {
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById( R.id.location_map);
        }
        mapFragment.getMapAsync(this);
    }

    private void initMap(){
        try {
            mapView = (View) findViewById(R.id.view);
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            try {
                // Throws SecurityException without location permission. Catching it here lets the
                // remaining setup continue.
                googleMap.setMyLocationEnabled(true);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);
            LatLng latLng = new LatLng(latitude, longitude);

            CameraUpdate youAreHere = CameraUpdateFactory.newLatLng(latLng);
            // Jumps to the centre and then animates to zoom 12. That differs from the initial
            // zoomLevel of 20 by more than one, so the first camera change triggers a load.
            googleMap.moveCamera(youAreHere);
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(12f));

            final MarkerOptions marker = new MarkerOptions();
            marker.position(new LatLng(latitude, longitude));

            // Hue 0 marks the start position. It has no tag, so onMarkerClick does not show its
            // window and the adapter returns null for it.
            marker.icon(BitmapDescriptorFactory.defaultMarker(0));

            Marker startMarker = googleMap.addMarker(marker);
            startMarker.showInfoWindow();

            googleMap.setOnMarkerClickListener(this);
            googleMap.setOnCameraIdleListener(this);
            googleMap.setOnCameraMoveListener(this);
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // Tapping empty map closes the popup layout.
                    popLayout.setVisibility(View.GONE);
                }
            });

            googleMap.setOnCameraChangeListener( new GoogleMap.OnCameraChangeListener() {

                @Override
                public void onCameraChange(CameraPosition cameraPosition) {

                    // Example: moving from zoom 12 to 14.5 differs by 2.5, so it stores the new
                    // centre and reloads. Moving from 12 to 12.8 does not, although onCameraIdle
                    // may still reload.
                    if (Math.abs(cameraPosition.zoom - zoomLevel) > 1) {
                        zoomLevel = googleMap.getCameraPosition().zoom;
                        latitude = googleMap.getCameraPosition().target.latitude;
                        longitude = googleMap.getCameraPosition().target.longitude;
                        if (!isRequesting){
                            loadNearbyUsers(zoomLevel);
                        }
                    }
                    // Hide and show the overlay view again shortly after the camera changes
                    mapView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mapView.setVisibility(View.GONE);
                            mapView.setVisibility(View.VISIBLE);
                        }
                    }, 600);
                }
            });

            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

                @Override
                public void  onMapLoaded() {
                }
            });
            googleMap.setOnInfoWindowClickListener(this);

            googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoWindow(Marker marker) {
                    // A fresh view is inflated for every window. Returning null for untagged
                    // markers falls back to the default window.
                    View v = getLayoutInflater().inflate(
                            R.layout.talent_map_info_dialog,
                            null);
                    TalentUser user = (TalentUser) marker.getTag();
                    if(user != null){
                        fillUserInfo(user, v);
                        return v;
                    }
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });


            // Shown every time the map is configured.
            showMessage("Tip: Zoom-in on a particular location to load more users. Zoom out to Quickly Scroll through the Map.");

        } catch (SecurityException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        initMap();
    }

    @Override
    public void onCameraIdle() {
        if (!isRequesting){
            latitude = googleMap.getCameraPosition().target.latitude;
            longitude = googleMap.getCameraPosition().target.longitude;
            float zoom = googleMap.getCameraPosition().zoom;
            zoomLevel = zoom;
            if (zoom >= 5) {
                loadNearbyUsers(zoom);
            }
        }

    }

    @Override
    public void onCameraMove() {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        final TalentUser user =(TalentUser) marker.getTag();
        if (user != null) {
            marker.showInfoWindow();
        }

        return true;
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Radius is (50 - zoom) * 5, with zoom at or below 0 treated as 1. Examples: zoom 12 gives
     * 190, zoom 20 gives 150, and zoom 0 gives 245. The response is handled on the callback and
     * passed to addUserMarkers.
     */
    public void loadNearbyUsers(final float zoom){
        // The search radius shrinks as the zoom level grows
        float miles = 50;
        float distCnt = (zoom <= 0) ? 1 : zoom;
        float radius = (miles - distCnt) * 5;
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "get_talent_user_map_list");
        // The member key comes from the preferences file named after the app, and is empty if it
        // was never stored.
        params.put("memberKey", getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE).getString(PrefKeys.memberKeyPref, ""));
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));
        params.put("Radius", String.valueOf(radius));
        // Set before posting so camera callbacks during the request do not start another.
        isRequesting = true;
        ApiClient.postJson("https://www.service.example/app/main", params, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData response) {
                // Cleared before parsing so a malformed response cannot leave loading blocked.
                isRequesting = false;
                try {
                    JSONObject res = new JSONObject(response.getData());
                    // The result is compared case-insensitively. "ERR" and any other value leave
                    // the markers unchanged.
                    if (res.getString("result").equalsIgnoreCase("OK")) {
                        JSONArray users_json = res.getJSONArray("user_list");
                        users = new ArrayList<>();
                        for (int i = 0; i < users_json.length(); i++) {
                            JSONObject user_json = (JSONObject)users_json.get(i);
                            currentUser = new TalentUser(user_json);
                            users.add(currentUser);
                        }
                        addUserMarkers(users);
                    } else if (res.getString("result").equalsIgnoreCase(
                            "ERR")) {

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Reads the user from the tag and passes its id as the "user_id" extra to the profile
        // screen.
        TalentUser user =(TalentUser) marker.getTag();
        marker.hideInfoWindow();

        Intent profileIntent = new Intent(this, TalentUserProfile.class);
        profileIntent.putExtra("user_id", user.getUserId());
        startActivity(profileIntent);
    }

    /**
     * Binds the user's fields into the inflated info-window layout and returns the same view. The
     * verified badge shows only when getVerified equals "1". The photo is loaded asynchronously
     * through GlideHelper.
     */
    public View fillUserInfo(TalentUser user, View v) {

        ImageView userImageView = (ImageView) v.findViewById(R.id.user_image);
        TextView userNameView = (TextView) v.findViewById(R.id.user_name);
        ImageView isVerifiedView = (ImageView) v.findViewById(R.id.verified);
        TextView userFullName = (TextView) v.findViewById(R.id.user_fullname);
        TextView locationView = (TextView) v.findViewById(R.id.location);
        TextView endorsements = (TextView) v.findViewById(R.id.endorsement_count);
        TextView talentScore = (TextView) v.findViewById(R.id.talent_score);
        TextView portfoliosView = (TextView) v.findViewById(R.id.portfolio_count);

        userNameView.setText(user.getUserName());
        userFullName.setText(user.getFullName());
        locationView.setText(user.getLocation());
        portfoliosView.setText(user.getPortfolio());
        endorsements.setText(user.getEndorsementCount());
        isVerifiedView.setVisibility(user.getVerified().equals("1") ? View.VISIBLE : View.GONE);
        talentScore.setText(user.getTalentScore());
        GlideHelper.with(this)
                .load(user.getImage())
                .into(userImageView);
        return v;
    }

    @Override
    public void onBackPressed() {
        // Back first closes a visible popup and only finishes the activity when none is showing.
        if (popLayout != null) {
            if (popLayout.getVisibility() == View.VISIBLE) {
                popLayout.setVisibility(View.GONE);
                return;
            }
        }
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the map may not be ready yet, and addUserMarkers then drops that
        // response's users.
        isActive = true;
        if (!isRequesting){
            loadNearbyUsers(zoomLevel);
        }

    }

    @Override
    public void onDestroy() {
        // Disconnects before the superclass teardown.
        googleApiClient.disconnect();
        super.onDestroy();
    }
}
