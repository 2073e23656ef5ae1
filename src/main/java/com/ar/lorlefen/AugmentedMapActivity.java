/*
 * Shows a Google map of nearby posts around a centre point, with one thumbnail marker per post and
 * an info window for each. The centre starts at the last known network location; onCreate requests
 * the map, and onMapReady hands it to setupMap, which positions the camera and registers the
 * marker, camera and info-window callbacks. Each reload goes through loadLoops, whose
 * LoadLoopsTask calls fetchLoopsJson off the main thread, then parses the reply and passes the
 * posts to showLoops on the main thread. latitude, longitude and zoom are shared: the camera
 * callbacks write them and fetchLoopsJson reads them to build the request. showLoops keeps markers
 * by post id in postMarkers, while markerViews caches info-window views whose photo has finished
 * loading.
 */
package com.ar.lorlefen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.torletor.firstfate.App.GlideHelper;
import com.torletor.firstfate.App.MyApp;
import com.torletor.firstfate.R;
import com.vanniktech.emoji.EmojiTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import gps.tracker.GpsTracker;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

import view.CircleImageView;
import view.ProgressWheel;

/**
 * Map screen showing nearby posts as markers around a centre point. Posts are reloaded when the
 * zoom changes enough, on resume, and from the onCameraIdle() callback.
 */
public class AugmentedMapActivity extends BaseActivity implements
        View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        OnMapReadyCallback,
        GoogleMap.OnCameraMoveListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener {

    /**
     * Display options for the poster's avatar, which bindLoopView loads into each info window.
     */
    public DisplayImageOptions displayOptions = getImageOptions();
    /**
     * True until the first non-empty result, which moves the camera to that result's first post
     * and then clears this flag.
     */
    boolean firstLoad = true;
    GpsTracker locationChecker;
    /**
     * Centre sent with each request. It stays 0,0 when onCreate finds no last known location;
     * afterwards the camera callbacks overwrite it with the camera target.
     */
    double latitude = 0.0, longitude = 0.0;
    /**
     * Last zoom stored by the camera callbacks. onCameraChange reloads only when the camera drifts
     * more than one level from it, and loadLoops passes it on to derive the search radius.
     */
    private float zoom = 10;
    private GoogleApiClient apiClient;
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    private RelativeLayout popLayout;
    LocationManager locationManager;
    /**
     * Posts of the latest OK result. Each such result replaces the list with a new one, and
     * deleteLoop removes from it.
     */
    private ArrayList<NearbyPost> loops = new ArrayList<>();
    String userId = "";
    NearbyPost lastLoop;
    ImageLoader imageLoader;
    /**
     * While true, onResume and both camera callbacks skip reloading.
     */
    boolean paused = false;
    /**
     * Info-window views keyed by marker, added by the photo callback in bindLoopView once the
     * image is in. getInfoWindow returns a cached view instead of inflating a new one, and
     * showLoops drops a marker's entry when the marker gets new data or is removed, so the next
     * opening rebinds.
     */
    private Map<Marker,View> markerViews = new HashMap<>();
    /**
     * Post markers from the last shown result, by post id. The next result keeps the markers of
     * the posts it still holds and removes the others.
     */
    private Map<String, Marker> postMarkers = new HashMap<>();
    /**
     * Overlay view that setupMap toggles after each camera change.
     */
    private View mapOverlayView;
    /**
     * With a network, asks GpsTracker whether a location can be had and, if not, shows a dialog
     * whose button closes the screen. The dialog is cancelable, so dismissing it another way
     * leaves the screen open. Without a network only the network error is shown.
     */
    private void checkLocationSettings() {
        if (isNetworkAvailable(getApplicationContext())) {
            locationChecker = new GpsTracker(this);

            if (!locationChecker.canGetLocation()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setCancelable(true);
                alertDialog.setTitle(getResources().getString(R.string.location_error));
                alertDialog.setNeutralButton(getResources().getString(R.string.okay) + "!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                alertDialog.setMessage(getResources().getString(R.string.loc_error_content));
                alertDialog.show();
            }
        } else {
            showNetworkError(this);
        }
    }

    private void showLoops(ArrayList<NearbyPost> posts) {
        // A result arriving before onMapReady is dropped, not queued, so nothing is shown until a
        // later reload.
        if (googleMap == null) {
            return;
        }

        Map<String, Marker> shownMarkers = new HashMap<>();
        // An empty list skips to the removal loop below, so every earlier post marker is cleared.
        if (posts.size() > 0) {
            if (firstLoad) {
                // Double.valueOf here and parseDouble below expect the coordinates as decimal
                // strings.
                latitude = Double.valueOf(posts.get(0).getLatitude());
                longitude = Double.valueOf(posts.get(0).getLongitude());

                LatLng coordinate = new LatLng(latitude, longitude);
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(coordinate));
                // moveCamera jumps to the first post, then zoom 12 is animated. Both camera moves
                // fire the camera callbacks, which can start further reloads at the new centre.
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(12));
                firstLoad = false;
            }

            // Manage the item image size by imageSize Parameter
            ImageSize imageSize = new ImageSize(80, 80);

            for (NearbyPost post : posts) {
                // A post already on the map keeps its marker. Its info window is bound from the new
                // data the next time it opens.
                Marker kept = postMarkers.remove(post.getId());
                if (kept != null) {
                    kept.setTag(post);
                    markerViews.remove(kept);
                    shownMarkers.put(post.getId(), kept);
                    continue;
                }

                // A new marker shows the default pin until its thumbnail arrives. The listener
                // captures this marker and sets its icon when loading finishes.
                final MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(Double.parseDouble(post.getLatitude()), Double.parseDouble(post.getLongitude())));
                final Marker marker = googleMap.addMarker(markerOptions);
                marker.setTag(post);
                shownMarkers.put(post.getId(), marker);
                // A post whose image URL contains ".mp4" is a video, so its marker uses the
                // preview image from getPreFileUrl, set as loaded without rounding. Other posts
                // get a rounded thumbnail.
                if(!post.getPostImage().contains(".mp4")){
                    imageLoader.loadImage(post.getPostImage(), imageSize, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Scales the loaded image to cover 160×160 and rounds its corners with
                            // radius 10, so the icon size does not depend on the decoded size.
                            Bitmap bitmap_round = createRoundThumbnail(loadedImage, 10, 160, 160);
                            com.google.android.gms.maps.model.BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(bitmap_round);
                            marker.setIcon(markerIcon);
                        }
                    });
                }else{
                    imageLoader.loadImage(post.getPreFileUrl(), imageSize, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            com.google.android.gms.maps.model.BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(loadedImage);
                            marker.setIcon(markerIcon);
                        }
                    });
                }
            }
        }
        // Markers still in postMarkers here belong to posts missing from the new result. Example:
        // with old ids a and b and new ids b and c, b was moved to shownMarkers above and c got a
        // new marker, so only a remains to be removed.
        for (Marker old : postMarkers.values()) {
            old.remove();
            markerViews.remove(old);
        }
        // From here on postMarkers holds exactly the markers of the posts just shown.
        postMarkers = shownMarkers;
    }

    /**
     * Centre-crops input into a width by height bitmap with corners of radius round. The scale is
     * the larger of the two ratios, so the image covers the whole target and the overflow is split
     * evenly off both sides. Example: a 320×160 input into 160×160 gives ratios 0.5 and 1.0 and a
     * scale of 1.0. The image is drawn 320×160 at x −80, so its middle 160 columns show.
     */
    public static Bitmap createRoundThumbnail(Bitmap input, float round, int width, int height) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        int destWidth = width;
        int destHeight = height;

        float widthRatio = (float) destWidth / input.getWidth();
        float heightRatio = (float) destHeight / input.getHeight();
        float ratio = Math.max(widthRatio, heightRatio);
        float newWidth = ratio * input.getWidth();
        float newHeight = ratio * input.getHeight();

        float translateX = (destWidth - newWidth) / 2.0f;
        float translateY = (destHeight - newHeight) / 2.0f;

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, destWidth, destHeight);
        RectF rectF = new RectF(rect);
        RectF imageRect = new RectF(translateX, translateY, newWidth + translateX, newHeight + translateY);
        paint.setAntiAlias(true);
        // Clears to transparent so the corners cut off by the rounded rectangle stay see-through.
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(0xff424242);

        // The grey only marks where pixels may go. Its colour never shows because the next draw
        // replaces it.
        canvas.drawRoundRect(rectF, round, round, paint);

        // SRC_IN keeps the bitmap's pixels only where the rounded rectangle is already drawn, so
        // the photo takes the rounded shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(input, null, imageRect, paint);

        return output;
    }

    /**
     * mapFragment is usually already set by onCreate. getMapAsync later calls onMapReady on this
     * activity.
     */
    private void initMapFragment() {
        if (mapFragment == null) {
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.location_map);
        }

        mapFragment.getMapAsync(this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Until this is set, showLoops returns without drawing.
        this.googleMap = googleMap;
        setupMap();
    }

    private void setupMap() {
        try {
            // Get map overlay view from main layout for observe camera change listener
            mapOverlayView = findViewById(R.id.view);

            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            try {
                // Throws SecurityException without location permission. It is caught here so the
                // rest of the setup still runs.
                googleMap.setMyLocationEnabled(true);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);

            // Starts at the centre found in onCreate, which is 0,0 when none was found, at the
            // stored zoom of 10.
            LatLng coordinate = new LatLng(latitude, longitude);
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(coordinate));
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoom));

            // Red default pin (hue 0) at the starting centre. It has no tag and is not in
            // postMarkers, so onMarkerClick opens no info window for it and showLoops never
            // removes it.
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(latitude, longitude));
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(0));
            googleMap.addMarker(markerOptions).showInfoWindow();

            googleMap.setOnMarkerClickListener(this);
            googleMap.setOnCameraIdleListener(this);
            googleMap.setOnCameraMoveListener(this);

            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // Tapping the map outside the markers hides popLayout.
                    popLayout.setVisibility(View.GONE);
                }
            });
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
//                  We only need to update latitude, longitude when zoom changed, cuz the zoom plays role as Radius
                    if(Math.abs(cameraPosition.zoom - zoom) > 1) {
                        // Example: a stored zoom of 10 with the camera at 11.5 gives a gap of 1.5,
                        // so zoom, centre and posts are refreshed. At 10.8 nothing is stored or
                        // loaded.
                        zoom = googleMap.getCameraPosition().zoom;
                        latitude = googleMap.getCameraPosition().target.latitude;
                        longitude = googleMap.getCameraPosition().target.longitude;
                        if (!paused ) {
                            loadLoops(zoom);
                        }
                    }

                    // Hides and re-shows the overlay 600 ms later. Each camera change posts its
                    // own runnable, so a long drag queues many.
                    mapOverlayView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mapOverlayView.setVisibility(View.GONE);
                            mapOverlayView.setVisibility(View.VISIBLE);
                        }
                    }, 600);
                }
            });
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {

                }
            });
            // The map draws the returned view as a still image. A view whose photo loads later is
            // therefore redrawn by the showInfoWindow call in bindLoopView's Glide listener.
            googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
                @Override
                public View getInfoWindow(final Marker marker) {
                    // A cached view is returned as is, without rebinding; otherwise a fresh layout
                    // is inflated and bound. For a marker with no post, null lets the map fall
                    // back to getInfoContents, which also returns null.
                    View v = markerViews.get(marker);
                    if(v == null){
                        final View mapItemView = getLayoutInflater().inflate(R.layout.augmented_list_item, null);
                        final NearbyPost post = (NearbyPost)marker.getTag();
                        if(post != null){
                            bindLoopView(marker, post, mapItemView);
                            return mapItemView;
                        }
                    }else{
                        return v;
                    }
                    return null;
                }
            });

        } catch (SecurityException e) {

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        final NearbyPost post = (NearbyPost)marker.getTag();
        if(post != null){
            marker.showInfoWindow();
        }
        return true;
    }

    @Override
    public void onCameraIdle() {
        if(!paused){
            latitude = googleMap.getCameraPosition().target.latitude;
            longitude = googleMap.getCameraPosition().target.longitude;
            zoom = googleMap.getCameraPosition().zoom;
            if(zoom >= 5){
                loadLoops(zoom);
            }

        }
    }



    /**
     * AsyncTask.execute runs tasks one after another on a single background thread, so replies are
     * handled in the order the loads were started. None are cancelled.
     */
    public void loadLoops(float zoom) {
        new LoadLoopsTask().execute(zoom);
    }

    /**
     * Runs on the background thread and reads latitude and longitude at that moment, so a camera
     * move during the wait changes the centre sent. The radius is 50 minus zoom, with a zoom at or
     * below 0 treated as 1, and it is sent five times over: zoom 12 gives 38 and "190.0", and zoom
     * 5 gives 45 and "225.0".
     */
    public String fetchLoopsJson(float zoom) {
        JSONObject request = new JSONObject();

        JSONObject json = new JSONObject();

        float radius = 50 - (zoom <= 0 ? 1 : zoom);

        try {
            SharedPreferences prefs = getSharedPreferences(getResources().getString(ss.com.bannerslider.R.string.app_name), MODE_PRIVATE);
            request.put("method", "get_public_user_timeloop_list");
            // memberKey is sent as "" when none is stored.
            request.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            request.put("user_id", userId);
            request.put("latitude", String.valueOf(latitude));
            request.put("longitude", String.valueOf(longitude));
            request.put("page", "1");
            request.put("page_num", "100");
            request.put("Radius", String.valueOf(radius * 5));

            // Any failure leaves json as an empty object, so "{}" is returned. onPostExecute's
            // getString("result") then throws a JSONException and the map is left as it was.
            String response = ApiClient.sendRequest(request);
            json = new JSONObject(response.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Removes the post from loops before sending. Its marker stays until a later result no longer
     * holds the post.
     */
    public void deleteLoop(String loopId, NearbyPost loop) {
        try {
            // requestJson, requestHelper and sendRequest are inherited, and the request is built
            // fresh for each call.
            requestJson = requestHelper.createRequest();
            requestJson.put("method", "set_delete_loop");
            SharedPreferences prefs = getSharedPreferences(getResources().getString(ss.com.bannerslider.R.string.app_name), MODE_PRIVATE);
            requestJson.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            requestJson.put("loop_id", loopId);
            loops.remove(loop);
            sendRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * likeStatus is the new state chosen by the star's click handler in bindLoopView, either "1"
     * or "0".
     */
    public void likeLoop(String loopId, String likeStatus) {
        try {
            requestJson = requestHelper.createRequest();
            requestJson.put("method", "set_like_loop");
            SharedPreferences prefs = getSharedPreferences(getResources().getString(ss.com.bannerslider.R.string.app_name), MODE_PRIVATE);
            requestJson.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            requestJson.put("loop_id", loopId);
            requestJson.put("is_like", likeStatus);
            sendRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onCameraMove() {

    }

    @Override
    public void onBackPressed() {
        if (popLayout != null && popLayout.getVisibility() == View.VISIBLE) {
            popLayout.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lookie_map);
        activityList.add(this);
        Location lastLocation = null;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            if (locationManager != null) {
                // Only the network provider is asked. Without permission, the SecurityException
                // leaves the centre at 0,0.
                lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            if (lastLocation != null) {
                latitude = lastLocation.getLatitude();
                longitude = lastLocation.getLongitude();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        imageLoader = ImageLoader.getInstance();
        Bundle bundle = getIntent().getExtras();

        // userId is sent as user_id in every post request.
        userId = bundle.getString("user_id");
        popLayout = (RelativeLayout) findViewById(R.id.popLayout);

        mapFragment = (SupportMapFragment)getSupportFragmentManager()
                .findFragmentById(R.id.location_map);

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        GoogleApiClient.Builder
                apiClientBuilder =
                new GoogleApiClient.Builder(this);
        apiClientBuilder.addApi(LocationServices.API);
        apiClientBuilder.addConnectionCallbacks(this);
        apiClientBuilder.addOnConnectionFailedListener(this);
        apiClient = apiClientBuilder.build();
        // The connection callbacks on this class are empty, so the client's state affects nothing
        // shown here.
        apiClient.connect();

        initMapFragment();
        checkLocationSettings();
    }

    @Override
    public void onResume() {
        // Reloads on every resume, including the first. If the map is not ready when the reply
        // arrives, showLoops drops it.
        super.onResume();
        isActive = true;
        if (!paused) {
            loadLoops(zoom);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with apiClient.connect() in onCreate.
        apiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Fills an inflated info-window layout from post and returns the same view. The photo area
     * depends on the URL: ".mp4" shows a video view with a play button, ".jpg" loads through Glide
     * with a listener that caches the view, and any other URL loads through Glide without caching,
     * so that window is inflated and loaded again on each opening.
     */
    public View bindLoopView(final Marker marker, final NearbyPost post, View view){
        ImageView lookieImageView = (ImageView) view.findViewById(R.id.lookieImageView);
        VideoView lookieVideoView = (VideoView) view.findViewById(R.id.lookieVideoView);
        ProgressWheel progressWheel = (ProgressWheel) view.findViewById(R.id.progressWheel);
        ImageButton playImageButton = (ImageButton) view.findViewById(R.id.playImageButton);
        ImageView bestImageView = (ImageView) view.findViewById(R.id.bestImageView);
        TextView statusImageView = (TextView) view.findViewById(R.id.statusImageView);
        final ImageView likeStatusImageView = (ImageView) view.findViewById(R.id.likeStatusImageView);
        CircleImageView userImageView = (CircleImageView) view.findViewById(R.id.userImageView);

        EmojiTextView locationNameTextView = (EmojiTextView) view.findViewById(R.id.locationNameTextView);
        TextView countTextView = (TextView) view.findViewById(R.id.countTextView);
        EmojiTextView descriptionTextView = (EmojiTextView) view.findViewById(R.id.descriptionTextView);

        SharedPreferences prefs = getSharedPreferences(getResources().getString(ss.com.bannerslider.R.string.app_name), MODE_PRIVATE);
        String userIdPreValue = prefs.getString(PrefKeys.userIdPref, "");

        // Text from the server is unescaped from Java escape sequences, and each "<br>" becomes a
        // line break.
        locationNameTextView.setText(StringEscapeUtils.unescapeJava(post.getLocation()).replaceAll("<br>", "\n"));
        descriptionTextView.setText(StringEscapeUtils.unescapeJava(post.getMessage()).replaceAll("<br>", "\n"));
        countTextView.setText(post.getLikesCount());

        // The delete icon shows only on posts whose user id equals the user id stored in
        // preferences.
        if (post.getUserId().equals(userIdPreValue)) {
            bestImageView.setVisibility(View.VISIBLE);
        } else {
            bestImageView.setVisibility(View.GONE);
        }

        locationNameTextView.setSelected(true);
        descriptionTextView.setSelected(true);
        imageLoader.displayImage(post.getUserImage(), userImageView, displayOptions);

        statusImageView.setText(post.getTimeAgo());
        // Shows a filled star when isLike is "1" and the plain star otherwise.
        likeStatusImageView.setImageDrawable(ContextCompat.getDrawable(this, post.getIsLike().equals("1") ? R.drawable.star_liked : R.drawable.star_icon_25));

        bestImageView.setOnClickListener(new DeleteClickListener(this, post));

        likeStatusImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the post's like flag in memory and sends the new value: "1" becomes "0",
                // and anything else becomes "1". The icon itself changes only when the window is
                // bound again.
                String likeStatus = post.getIsLike();
                String is_like = "1";

                if (likeStatus.equals("1")) {
                    post.setIsLike("0");
                    is_like = "0";
                } else {
                    post.setIsLike("1");
                }

                likeLoop(post.getId(), is_like);
            }
        });
        playImageButton.setFocusable(false);
        playImageButton.setFocusableInTouchMode(false);

        lookieVideoView.setFocusable(false);
        lookieVideoView.setFocusableInTouchMode(false);

        if(post.getPostImage().contains(".mp4")){
            lookieVideoView.setVisibility(View.VISIBLE);
            lookieImageView.setVisibility(View.GONE);

            playImageButton.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_play_video));

            // The only shown caller passes a newly inflated view, so the video is not playing and
            // the play button shows with the wheel hidden.
            if (lookieVideoView.isPlaying()){
                playImageButton.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);

            }else{
                playImageButton.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
            }

            MediaController mc = new MediaController(this);
            mc.setAnchorView(lookieVideoView);
            lookieVideoView.setMediaController(mc);

            // The listener gets this post's URL and the views of this window.
            playImageButton.setOnClickListener(new PlayVideoClickListener(this, playImageButton, lookieVideoView, progressWheel, post));

        } else if (post.getPostImage().contains(".jpg")){
            lookieImageView.setVisibility(View.VISIBLE);
            lookieVideoView.setVisibility(View.GONE);

            playImageButton.setVisibility(View.GONE);
            progressWheel.setVisibility(View.GONE);

            GlideHelper.with(this).asBitmap().load(post.getPostImage()).override(400, 400).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // The view is cached before showInfoWindow so that the redraw it triggers
                    // returns this view instead of inflating it and starting another load.
                    // Returning false lets Glide still put the bitmap into lookieImageView.
                    markerViews.put(marker, view);
                    marker.showInfoWindow();
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    e.printStackTrace();
                    return false;
                }
            }).into(lookieImageView);
        } else {
            lookieImageView.setVisibility(View.VISIBLE);
            GlideHelper.with(this).load(post.getPostImage()).into(lookieImageView);
            lookieVideoView.setVisibility(View.GONE);
            playImageButton.setVisibility(View.GONE);
            progressWheel.setVisibility(View.GONE);
        }

        return view;
    }

    class LoadLoopsTask extends AsyncTask<Float,Void,String>{
        protected String doInBackground(Float... params) {
            // Takes the zoom passed to loadLoops.
            return fetchLoopsJson(params[0]);
        }

        /**
         * Runs on the main thread. "OK" replaces the posts and shows them, and "ERR" is ignored.
         * Any other result calls MyApp.httpCache.evictAll() and shows the server message.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                JSONObject json = new JSONObject(result);
                if (json.getString("result").equalsIgnoreCase("OK")) {
                    // Each post object becomes a NearbyPost, and the list is rebuilt rather than
                    // appended to.
                    JSONArray postArray = json.getJSONArray("timeloop_list");
                    loops = new ArrayList<>();
                    for (int i = 0; i < postArray.length(); i++) {
                        JSONObject postObject = (JSONObject) postArray.get(i);
                        lastLoop = new NearbyPost(postObject);
                        loops.add(lastLoop);
                    }

                    showLoops(loops);
                } else if (json.getString("result").equalsIgnoreCase("ERR")) {

                } else {
                    MyApp.httpCache.evictAll();

                    SnackbarHelper.showMessage(AugmentedMapActivity.this, json.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }  catch (IOException e) {
                e.printStackTrace();
            }

        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

    }
}
