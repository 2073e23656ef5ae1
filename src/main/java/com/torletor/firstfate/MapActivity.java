/*
 * Shows one point on a Google map, with one marker titled "Event". The point comes from the "lat"
 * and "lon" extras of the starting intent, each defaulting to 0. onCreate calls setupMap before
 * any map exists, so that first call only looks up the map fragment and asks for the map
 * asynchronously. onMapReady then stores the map and calls setupMap a second time, which does the
 * real configuration. After that, each camera movement schedules a visibility toggle of a separate
 * view 600 ms later.
 */
package com.torletor.firstfate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import untils.BaseActivity;

public class MapActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {


    /**
     * Null until onMapReady runs; setupMap checks it to decide between requesting the map and
     * configuring it.
     */
    private GoogleMap map;
    private SupportMapFragment mapFragment;
    /**
     * Set from the intent in onCreate; with no extras both stay 0, and the marker sits at latitude
     * 0, longitude 0.
     */
    private double latitude = 0, longitude = 0;
    private String markerTitle;
    private View blinkView;


    /**
     * The fragment is looked up once and cached, then getMapAsync delivers the map to onMapReady
     * on this activity.
     */
    private void initMap() {
        if (mapFragment == null) {
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.location_map);
        }
        mapFragment.getMapAsync(this);
    }

    private void setupMap() {
        try {
            // On the first call from onCreate the map is not ready yet, so this returns right
            // after the async request; onMapReady calls back in with the map set.
            if (map == null) {
                initMap();
                return;
            }
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.setMyLocationEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setMapToolbarEnabled(false);
            map.getUiSettings().setCompassEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.getUiSettings().setZoomGesturesEnabled(true);
            com.google.android.gms.maps.model.LatLng startPoint = new com.google.android.gms.maps.model.LatLng(latitude, longitude);
            // The camera is moved to the point first and then animated to zoom 16, so the zoom
            // centres on the marker.
            map.moveCamera(CameraUpdateFactory.newLatLng(startPoint));
            map.animateCamera(CameraUpdateFactory.zoomTo(16));
            // Clearing before adding keeps a single marker if setupMap runs again on the same map.
            map.clear();
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.title(markerTitle);
            markerOptions.snippet(markerTitle);
            markerOptions.position(new com.google.android.gms.maps.model.LatLng(latitude, longitude));
            // Hue 0 gives the default marker shape in red.
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker((float) 0));
            // showInfoWindow opens the title bubble at once, without waiting for a tap.
            map.addMarker(markerOptions).showInfoWindow();

            if (map != null) {
                map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {

                        // Hide and show the view again shortly after the camera moves
                        blinkView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                blinkView.setVisibility(View.GONE);
                                blinkView.setVisibility(View.VISIBLE);
                            }
                        }, 600);


                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        Intent intent = getIntent();
        latitude=intent.getDoubleExtra("lat",0);
        longitude = intent.getDoubleExtra("lon",0);
        markerTitle = "Event";
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must be assigned before setupMap, since the camera listener posts its delayed toggle to
        // this view.
        blinkView = findViewById(R.id.view);
        setupMap();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored here and then set up.
        this.map = googleMap;
        setupMap();
    }
  }
