/*
 * Shows posts on a map around a start point, fetched from a server, each drawn as a marker whose
 * icon depends on the post's upload type. onCreate reads the start coordinates from the Intent and
 * requests the map; onMapReady configures it and registers the camera, marker and info-window
 * listeners, which write the shared latitude, longitude and zoomLevel fields and call loadLookies.
 * Each successful response replaces the lookies and cards lists, adds markers for posts not yet
 * shown and rebuilds the expandable card pager. Tapping a marker shows a custom info window with a
 * media preview; tapping that window opens the card popup at the matching post, and cards open a
 * detail screen. Every caller of loadLookies skips it while the loading flag says a request is
 * pending.
 */
package com.torletor.firstfate.Lookie;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ramotion.expandingcollection.ECBackgroundSwitcherView;
import com.ramotion.expandingcollection.ECCardData;
import com.ramotion.expandingcollection.ECPagerView;
import com.ramotion.expandingcollection.ECPagerViewAdapter;
import com.torletor.firstfate.R;
import com.vanniktech.emoji.EmojiTextView;

import app.http.ApiClient;
import app.http.ResponseData;
import gps.tracker.GpsTracker;
import untils.PrefKeys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import untils.BaseActivity;

import view.CircleImageView;
import view.ProgressWheel;

/**
 * Of the implemented interfaces, the GoogleApiClient callbacks, onCameraMove and onClick have
 * empty bodies; the marker, info-window and camera-idle callbacks do the work once setupMap()
 * registers them.
 */
public class LookieMapActivity extends BaseActivity implements
        View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        OnMapReadyCallback, GoogleMap.OnCameraMoveListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnCameraIdleListener {

    /**
     * Null until onMapReady(); addMarkers() returns early while it is null, so a response that
     * arrives first builds cards but places no markers.
     */
    private GoogleMap map;
    private SupportMapFragment mapFragment;
    /**
     * Created only when the network check passes, and used here solely to test whether a location
     * fix is possible.
     */
    GpsTracker locationHelper;
    /**
     * Centre of each request: taken from the Intent in onCreate, then overwritten with the camera
     * target by the camera listeners.
     */
    double latitude = 0,longitude = 0;
    private GoogleApiClient googleApiClient;
    private ECPagerView cardPager;

    Post latestLookie;
    /**
     * Replaced with a new list on every successful response rather than cleared, so cards built
     * from an older response keep their own list.
     */
    private ArrayList<Post> lookies = new ArrayList<>();
    /**
     * Keyed by post id and never cleared, so markers from earlier responses stay on the map and a
     * repeated id updates the existing marker instead of stacking a second one.
     */
    private HashMap<String, Marker> postMarkers = new HashMap<>();
    /**
     * Built by getImageOptions() during field initialization, before onCreate runs.
     */
    public com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions = getImageOptions();
    com.nostra13.universalimageloader.core.ImageLoader imageLoader;

    /**
     * Last zoom recorded by the camera listeners; the initial 20 is what the first onResume() load
     * uses and what the camera-change listener compares against until the first update.
     */
    private float zoomLevel = 20;
    private View mapRefreshView;
    /**
     * The list the card adapter is built over; loadLookies() assigns a new list, which is why
     * setupCardList() runs again after each load to build an adapter over it.
     */
    private List<ECCardData> cards = new ArrayList<ECCardData>();
    /**
     * Container of the card pager; shown by onInfoWindowClick() and hidden by a map tap, a card
     * tap or Back.
     */
    private RelativeLayout popLayout;
    private ECPagerViewAdapter cardAdapter;

    /**
     * Checks location only when the network is up; otherwise it shows the network error and leaves
     * the screen open. If the tracker reports no location, the dialog's button closes the
     * activity, while cancelling the dialog leaves it running.
     */
    private void ensureLocationEnabled() {
        if (isNetworkAvailable(getApplicationContext())) {
            locationHelper = new GpsTracker(this);
            if (!locationHelper.canGetLocation()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setTitle(getResources().getString(R.string.location_error));
                builder.setNeutralButton(getResources().getString(R.string.okay) + "!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setMessage(getResources().getString(R.string.loc_error_content));
                builder.show();
            }
        } else
            showNetworkError(this);
    }

    /**
     * Only adds or retags markers; nothing is removed. Coordinates go through Double.parseDouble,
     * so a non-numeric value throws NumberFormatException out of this method, which loadLookies()
     * catches, skipping setupCardList() for that response.
     */
    private void addMarkers(ArrayList<Post> posts) {
        if(map == null) return;
        if (posts.size() > 0) {
            for (Post post : posts) {
                // A post already on the map keeps its marker, which takes the fresh Post.
                Marker shown = postMarkers.get(post.getId());
                if (shown != null) {
                    shown.setTag(post);
                    continue;
                }
                MarkerOptions marker = new MarkerOptions();
                marker.position(new LatLng(Double.parseDouble(post.getLatitude()), Double.parseDouble(post.getLongitude())));

                // Upload types other than the three below, including "audio", keep the default
                // pin, although fillInfoWindow() treats "audio" like "music".
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.defaultMarker();
                if(post.getUploadType().equals("video")) {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.map_video_marker);
                } else if(post.getUploadType().equals("image")) {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.map_image_marker);
                } else if(post.getUploadType().equals("music")) {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.map_audio_marker);
                }
                marker.icon(bitmapDescriptor);

                Marker lookieMarker = map.addMarker(marker);
                // The tag is how onMarkerClick(), getInfoWindow() and onInfoWindowClick() find the
                // post behind a marker.
                lookieMarker.setTag(post);
                postMarkers.put(post.getId(), lookieMarker);
            }
        }
    }

    /**
     * getMapAsync() calls onMapReady() on this activity once the map exists; the lookup only runs
     * while the field is still null, and onCreate already fills it.
     */
    private void initMapFragment() {
        if (mapFragment == null) {
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.location_map);
        }
        mapFragment.getMapAsync(this);
    }

    /**
     * Multiplies by the display density. Example: 0.5 dp at density 2.0 gives 1.0 px; at density
     * 1.5 it gives 0.75, which the int cast in setupCardList() truncates to 0.
     */
    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return valueInDp * metrics.density;
    }

    /**
     * Builds a new adapter over the current cards list and attaches it to the pager on each call;
     * loadLookies() and onInfoWindowClick() both call it, so the pager shows the cards of the
     * latest response.
     */
    public void setupCardList() {
        cardAdapter = new ECPagerViewAdapter(this, cards)
        {
            @Override
            public void instantiateCard(LayoutInflater inflater, ViewGroup parent, ListView contentView, final ECCardData item)
            {
                // Called by the pager for each card; the cast holds because loadLookies() only
                // puts LookieExpandableItem objects into cards.
                final LookieExpandableItem eitem = (LookieExpandableItem) item;
                // The expanded list is filled from the card's item list, which loadLookies() sets
                // to the whole response for every card.
                LookiePopupAdapter adapter = new LookiePopupAdapter(getApplicationContext(), eitem.getListItems());
                contentView.setAdapter(adapter);

                contentView.setDivider(LookieMapActivity.this.getResources().getDrawable(R.drawable.list_divider));
                contentView.setDividerHeight((int) dpToPx(getApplicationContext(), 0.5f));
                contentView.setSelector(R.color.transparent);
                contentView.setBackgroundColor(Color.WHITE);
                contentView.setCacheColorHint(Color.TRANSPARENT);

                // Inflating with parent as root attaches the header to it, so the findViewById
                // calls below search parent.
                inflater.inflate(R.layout.lookie_popup_header, parent);
                ((TextView) parent.findViewById(R.id.titleTextView)).setText(eitem.getSelectedItem().getLocation());
                ((TextView) parent.findViewById(R.id.titleTextView)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cardPager.collapse();
                    }
                });

                CircleImageView userImage = (CircleImageView) parent.findViewById(R.id.userImageView);
                imageLoader.displayImage(eitem.getSelectedItem().getUserImage(),
                        userImage, imageOptions);

                ((TextView) parent.findViewById(R.id.userNameTextView)).setText(eitem.getSelectedItem().getUserName());
                TextView messageView = (EmojiTextView)parent.findViewById(R.id.messageTextView);
                // Server text arrives Java-escaped with <br> line breaks; unescaping first, then
                // mapping <br> to newlines, gives display text. Example: one<br>two shows as two
                // lines.
                messageView.setText(StringEscapeUtils.unescapeJava(eitem.getSelectedItem().getMessage()).replaceAll("<br>","\n"));
                // A TextView runs a marquee only while selected, so this keeps the message
                // scrolling if the layout sets marquee ellipsizing.
                messageView.setSelected(true);

                ((TextView) parent.findViewById(R.id.viewCountTextView)).setText(" "+eitem.getSelectedItem().getViewCount());
                ((TextView) parent.findViewById(R.id.likeCountTextView)).setText(" "+eitem.getSelectedItem().getLikes());

                // Tapping anywhere on the card opens the detail screen with the card's own post
                // under the detailInfo extra, then hides the popup so returning from the detail
                // screen shows the bare map.
                parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(LookieMapActivity.this, LookieDetailActivity.class);
                        intent.putExtra("detailInfo", eitem.getSelectedItem());
                        startActivity(intent);
                        popLayout.setVisibility(View.GONE);
                    }
                });
            }
        };

        // Attaching a new adapter on each call replaces the previous cards in the pager.
        cardPager = (ECPagerView) findViewById(R.id.ec_pager_element);
        cardPager.setPagerViewAdapter(cardAdapter);
        cardPager.setBackgroundSwitcherView((ECBackgroundSwitcherView) findViewById(R.id.ec_bg_switcher_element));
        cardPager.setOnCardSelectedListener(new ECPagerView.OnCardSelectedListener() {
            @Override
            public void cardSelected(int newPosition, int oldPosition, int totalElements) {
            }
        });
    }

    /**
     * Fills the freshly inflated info-window layout for one post, switching between video, image,
     * audio and a fallback image by upload type, and returns the same view it was given.
     */
    public View fillInfoWindow(final Post lookie, View view){
        final TextView messageTextView = (TextView)view.findViewById(R.id.messageTextView);
        TextView usernameTextView = (TextView)view.findViewById(R.id.usernameTextView);
        TextView locationTextView = (TextView)view.findViewById(R.id.locationTextView);
        final ImageView lookieImageView = (ImageView) view.findViewById(R.id.lookieImageView);
        final VideoView lookieVideoView = (VideoView)view.findViewById(R.id.lookieVideoView);
        final ProgressWheel progressWheel = (ProgressWheel)view.findViewById(R.id.progressWheel);
        final ImageButton playButton = (ImageButton)view.findViewById(R.id.playImageButton);

        locationTextView.setText(StringEscapeUtils.unescapeJava(lookie.getLocation()).replaceAll("<br>","\n"));
        messageTextView.setText(StringEscapeUtils.unescapeJava(lookie.getMessage()).replaceAll("<br>","\n"));
        usernameTextView.setText(lookie.getUserName());

        // For video the play button toggles: a tap while playing stops playback; otherwise it
        // loads the file URL and starts it once prepared.
        if(lookie.getUploadType().equals("video")) {
            lookieVideoView.setVisibility(View.VISIBLE);
            lookieImageView.setVisibility(View.GONE);

            playButton.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_play_video));
            // The starting button and wheel state follow whether the VideoView is playing.
            if(lookieVideoView.isPlaying()) {
                playButton.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
            }
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hidden first; the stop branch and the error listener show it again, while
                    // the prepared and completion listeners leave it hidden during playback.
                    playButton.setVisibility(View.GONE);
                    if(lookieVideoView.isPlaying()) {
                        lookieVideoView.stopPlayback();
                        playButton.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.GONE);
                    } else {
                        // Setting the URI starts preparation; the wheel stays up until
                        // onPrepared() hides it.
                        lookieVideoView.setVideoURI(Uri.parse(lookie.getFilename()));
                        progressWheel.setVisibility(View.VISIBLE);

                        lookieVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                progressWheel.setVisibility(View.GONE);
                                lookieVideoView.requestFocus();
                                lookieVideoView.start();
                            }
                        });

                        // Restarting on completion makes the video loop until it is stopped.
                        lookieVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                lookieVideoView.start();
                                progressWheel.setVisibility(View.GONE);
                            }
                        });
                        // Returning true marks the error as handled. MediaPlayer then does not
                        // call the completion listener, so a failed video does not restart; the
                        // wheel is hidden and play is shown here instead.
                        lookieVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                                Log.d("video", "setOnErrorListener ");
                                progressWheel.setVisibility(View.GONE);
                                playButton.setVisibility(View.VISIBLE);
                                return true;
                            }
                        });
                    }
                }
            });
        } else if(lookie.getUploadType().equals("image")) {
            lookieImageView.setVisibility(View.VISIBLE);
            // Unlike the fallback branch below, no display options are passed, so the loader's
            // default options apply.
            imageLoader.displayImage(lookie.getFilename(), lookieImageView);
            lookieVideoView.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            progressWheel.setVisibility(View.GONE);
        } else if(lookie.getUploadType().equals("music") || lookie.getUploadType().equals("audio")) {
            lookieImageView.setVisibility(View.VISIBLE);
            lookieImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.audio_background));
            lookieVideoView.setVisibility(View.GONE);
            playButton.setBackground(ContextCompat.getDrawable(this, R.drawable.audio_play));
            playButton.setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.GONE);

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The wheel shows while the player prepares; onPrepared() swaps it back to the
                    // play button once sound starts.
                    playButton.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.VISIBLE);

                    // A new player is created on each tap and streams the post's file URL on the
                    // music stream.
                    final MediaPlayer mpPlay = new MediaPlayer();
                    mpPlay.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    try {
                        mpPlay.setDataSource(lookie.getFilename());
                        // prepareAsync() returns at once and playback starts in onPrepared(). If
                        // setDataSource() throws, the catches below only print it, and the wheel
                        // stays visible with the play button hidden.
                        mpPlay.prepareAsync();
                        mpPlay.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                mpPlay.start();
                                progressWheel.setVisibility(View.GONE);
                                playButton.setVisibility(View.VISIBLE);
                            }
                        });
                        mpPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                // After stop() the player must be prepared again before it could
                                // restart; the play button is already visible from onPrepared().
                                mpPlay.stop();
                            }
                        });

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Any other upload type is shown as an image loaded with imageOptions.
            lookieImageView.setVisibility(View.VISIBLE);
            imageLoader.displayImage(lookie.getFilename(), lookieImageView, imageOptions);
            lookieVideoView.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            progressWheel.setVisibility(View.GONE);
        }

        // The message and the user name both open the detail screen with this post, under the same
        // extra the card tap uses.
        messageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LookieMapActivity.this, LookieDetailActivity.class);
                intent.putExtra("detailInfo", lookie);
                startActivity(intent);
            }
        });
        usernameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LookieMapActivity.this, LookieDetailActivity.class);
                intent.putExtra("detailInfo", lookie);
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Runs from onMapReady(), so map is non-null here. Configures the UI, centres on the start
     * coordinates, then registers the listeners; an exception other than SecurityException is
     * printed and skips every setup step after it.
     */
    private void setupMap() {
        try {
            mapRefreshView = findViewById(R.id.view);

            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // setMyLocationEnabled() throws SecurityException without location permission;
            // catching it here lets the remaining setup run with the my-location layer off.
            try {
                map.setMyLocationEnabled(true);
            } catch (SecurityException se) {
            }
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setMapToolbarEnabled(false);
            map.getUiSettings().setCompassEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.getUiSettings().setZoomGesturesEnabled(true);

            LatLng location = new LatLng(latitude, longitude);
            // moveCamera jumps to the start point, then zoomTo(12) animates; the resulting camera
            // changes and idle event drive the first map-triggered load.
            map.moveCamera(CameraUpdateFactory.newLatLng(location));
            map.animateCamera(CameraUpdateFactory.zoomTo(12));

            MarkerOptions marker = new MarkerOptions();
            marker.position(new LatLng(latitude, longitude));
            // Hue 0 is red. This start pin has no tag, so getInfoWindow() returns null for it and
            // onMarkerClick() skips it.
            marker.icon(BitmapDescriptorFactory.defaultMarker(0.0f));
            map.addMarker(marker).showInfoWindow();

            map.setOnMarkerClickListener(this);
            map.setOnCameraIdleListener(this);
            map.setOnCameraMoveListener(this);
            // A tap on empty map closes the card popup.
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    popLayout.setVisibility(View.GONE);
                }
            });

            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // Reloads only when the zoom moved more than one level from the last recorded
                    // value. Example: with zoomLevel 12, a new zoom of 12.8 differs by 0.8 and is
                    // ignored; 13.5 differs by 1.5, so zoomLevel becomes 13.5 and a load starts
                    // unless one is pending.
                    if (Math.abs(cameraPosition.zoom - zoomLevel) > 1.0) {
                        zoomLevel = map.getCameraPosition().zoom;
                        latitude = map.getCameraPosition().target.latitude;
                        longitude = map.getCameraPosition().target.longitude;

                        if(!loading)
                            loadLookies(zoomLevel);
                    }
                    // Each camera change posts another task, so a drag queues many; each runs 600
                    // ms later and hides then re-shows the overlay view, which requests a new
                    // layout pass for it.
                    mapRefreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mapRefreshView.setVisibility(View.GONE);
                            mapRefreshView.setVisibility(View.VISIBLE);
                        }
                    }, 600);
                }
            });

            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                }
            });

            map.setOnInfoWindowClickListener(this);

            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
            {
                // getInfoWindow() is asked first; when it returns null for an untagged marker,
                // this null makes the map fall back to its default info window.
                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }

                // Defines the contents of the InfoWindow
                @Override
                public View getInfoWindow(Marker marker) {
                    LayoutInflater inflater = LookieMapActivity.this.getLayoutInflater();
                    // A fresh layout on each call; the map draws the returned view as the window.
                    View view = inflater.inflate(R.layout.lookie_map_info_dialog, null);
                    Post lookie = (Post) marker.getTag();
                    if(lookie != null) {
                        fillInfoWindow(lookie, view);
                        return view;
                    }
                    return null;
                }
            });

            showMessage("Tip: Zoom-in on a particular location to load more Lookies. Zoom out to Quickly Scroll through the Map.");
        } catch (SecurityException se) {
        } catch (Exception e) {
            // Only failures other than SecurityException are logged; a SecurityException from the
            // setup is dropped silently.
            e.printStackTrace();
        }
    }

    /**
     * Fires when the camera stops. While no load is pending it records target and zoom, but
     * requests only from zoom 5 up. Example: stopping at zoom 4.5 updates the fields without a
     * request; at 5.0 the request is sent.
     */
    @Override
    public void onCameraIdle() {
        if(!loading) {
            latitude = map.getCameraPosition().target.latitude;
            longitude = map.getCameraPosition().target.longitude;
            zoomLevel = map.getCameraPosition().zoom;
            if(zoomLevel >= 5f)
                loadLookies(zoomLevel);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Must be set before setupMap(), which dereferences it, and before addMarkers() can place
        // anything.
        this.map = googleMap;
        setupMap();
    }

    /**
     * Set just before the request is posted and cleared when the response arrives. onResume, the
     * camera listener and onCameraIdle() all skip loading while it is true.
     */
    boolean loading = false;

    /**
     * Sends one request around latitude and longitude with a radius derived from zoom: factor = 50
     * - zoom, radius = factor * 5. Example: zoom 12 gives 38 and Radius "190.0"; zoom 20 gives
     * "150.0". A zoom of 0 or below is first raised to 1, giving "245.0".
     */
    public void loadLookies(float newZoomLevel) {
        if (newZoomLevel <= 0) newZoomLevel = 1;
        float factor = 50 - newZoomLevel;

        SharedPreferences prefs = this.getSharedPreferences(this.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

        HashMap<String,String> params = new HashMap<String,String>();
        params.put("method", "get_lookie_map_list");
        // An empty key is sent when no member key has been saved.
        params.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));
        params.put("Radius", String.valueOf(factor * 5));

        loading = true;
        ApiClient.postJson("https://www.app.example/api/main", params, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData response) {
                // Cleared before parsing, so a malformed response or an ERR result still allows
                // the next load.
                loading = false;
                try {
                    JSONObject responseObject = new JSONObject(response.getData());
                    String result = responseObject.getString("result");
                    if( result.equalsIgnoreCase("OK")) {
                        JSONArray posts = responseObject.getJSONArray("post_item_list");
                        // Both lists are rebuilt; every card gets its own post as the selected
                        // item plus the same lookies list as its items, which holds all posts once
                        // the loop ends.
                        lookies = new ArrayList<>();
                        cards = new ArrayList<ECCardData>();
                        for(int i=0; i<posts.length(); i++) {
                            JSONObject info = (JSONObject) posts.get(i);
                            // latestLookie ends up as the last post of the response.
                            latestLookie = new Post(info);
                            lookies.add(latestLookie);

                            LookieExpandableItem item = new LookieExpandableItem();
                            item.setSelectedItem(latestLookie);
                            item.setItems(lookies);
                            cards.add(item);
                        }
                        // Markers first, then the card adapter over the new cards list; an empty
                        // post list leaves the markers unchanged and builds an empty pager.
                        addMarkers(lookies);
                        setupCardList();
                    } else if( result.equalsIgnoreCase("ERR")) {

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the click, so the map neither centres on the marker nor opens a
        // window by itself; only tagged markers open the custom window, and because the camera
        // stays put no reload follows.
        Post lookie = (Post) marker.getTag();
        if(lookie !=null) {
            marker.showInfoWindow();
        }
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Post lookie = (Post) marker.getTag();
        // Finds the tapped post's index in the current lookies by id, defaulting to 0 when it is
        // absent. Example: ids a, b, c and a tap on b gives 1. A marker from an earlier response
        // whose post is no longer listed opens on the first card.
        int selectedIndex =0;
        for(int i=0; i<lookies.size(); i++) {
            Post candidate = lookies.get(i);
            if(lookie.getId().equals(candidate.getId())){
                selectedIndex = i;
                break;
            }
        }
        // The popup is shown and the pager rebuilt before the page is selected, so the index
        // applies to the new adapter.
        popLayout.setVisibility(View.VISIBLE);
        setupCardList();
        cardPager.pager.setCurrentItem(selectedIndex);

        marker.hideInfoWindow();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the popup, then asks the pager to collapse an expanded card; normal
        // Back runs only when collapse() returns false or throws. Without a pager the activity
        // finishes.
        if (popLayout != null && popLayout.getVisibility() == View.VISIBLE) {
            popLayout.setVisibility(View.GONE);
        } else {
            if (cardPager != null) {
                try {
                    if(!cardPager.collapse())
                        super.onBackPressed();
                } catch (Exception e) {
                    super.onBackPressed();
                }
            } else finish();
        }
    }

    @Override
    public void onClick(View view) {
        // No view ids are handled, so a click routed here does nothing.
        switch (view.getId()) {

        }
    }

    @Override
    public void onCameraMove() {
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

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.lookie_map);

        activityList.add(this);
        // The launching Intent must carry extras, since a null from getExtras() throws here;
        // missing keys give 0.0.
        latitude = getIntent().getExtras().getDouble("latitude");
        longitude = getIntent().getExtras().getDouble("longitude");

        // Must be fetched before any card or info window is filled, as both use it.
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        popLayout = (RelativeLayout)findViewById(R.id.popLayout);

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.location_map);

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Connected here and disconnected in onDestroy(); its callbacks do nothing.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addApi(com.google.android.gms.location.LocationServices.API);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        googleApiClient = builder.build();
        googleApiClient.connect();

        // The map request comes first, then the location check, whose dialog may end the activity.
        initMapFragment();
        ensureLocationEnabled();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads with the last recorded zoom each time the screen returns; on first start
        // zoomLevel is 20, and if the map is not ready yet, addMarkers() places nothing for this
        // response.
        isActive = true;
        if (!loading) {
            loadLookies(zoomLevel);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the connection opened in onCreate before the base class tears down.
        googleApiClient.disconnect();
        super.onDestroy();
    }
}
