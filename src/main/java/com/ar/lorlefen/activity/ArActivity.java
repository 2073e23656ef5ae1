package com.ar.lorlefen.activity;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ar.lorlefen.camera.CameraPreview;
import com.ar.lorlefen.data.ArSession;
import com.ar.lorlefen.overlay.ArItem;
import com.ar.lorlefen.sensor.OrientationTracker;

/**
 * The AR screen: the camera picture with the items of ArSession drawn where they are, placed by
 * the device orientation and the user's location, a radar, and a search-radius bar. A tap on an
 * item goes to showItemOptions; a new radius to refreshLocation.
 */
public abstract class ArActivity extends AppCompatActivity {
    public static boolean spreadItems = true, showRadar = true, smallScreen, rotateText, followHeading, adjustForOrientation = true;

    private CameraPreview cameraPreview;
    private ArOverlayView overlayView;
    private OrientationTracker orientationTracker;
    private final Runnable redraw = new Runnable() {
        public void run() {
            overlayView.invalidate();
            overlayView.postDelayed(this, 50);
        }
    };

    /** Distance in metres between two points given by latitude, longitude and altitude. */
    public static double distanceBetween(double lat1, double lat2, double lon1, double lon2, double alt1, double alt2) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, result);
        return Math.sqrt(result[0] * result[0] + (alt1 - alt2) * (alt1 - alt2));
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        smallScreen = getResources().getDisplayMetrics().widthPixels < 480;
        cameraPreview = new CameraPreview(this);
        overlayView = new ArOverlayView(this);
        overlayView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_UP) return true;
                for (ArItem item : ArSession.getItems()) {
                    if (item.contains(event.getX(), event.getY())) {
                        showItemOptions(item);
                        break;
                    }
                }
                return true;
            }
        });
        final TextView radiusText = new TextView(this);
        radiusText.setText("Radius: " + Math.round(ArSession.getRadius()) + " km");
        SeekBar radiusBar = new SeekBar(this);
        radiusBar.setMax(99);
        radiusBar.setProgress(Math.round(ArSession.getRadius()) - 1);
        radiusBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                radiusText.setText("Radius: " + (progress + 1) + " km");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                ArSession.setRadius(seekBar.getProgress() + 1);
                refreshLocation();
            }
        });
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.addView(radiusText);
        bar.addView(radiusBar);
        FrameLayout layout = new FrameLayout(this);
        layout.addView(cameraPreview);
        layout.addView(overlayView);
        layout.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(layout);
        orientationTracker = new OrientationTracker(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        orientationTracker.start();
        overlayView.post(redraw);
    }

    @Override
    protected void onPause() {
        orientationTracker.stop();
        overlayView.removeCallbacks(redraw);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        cameraPreview.release();
        super.onDestroy();
    }

    /** A new location of the user: the items are placed again around it. */
    public void onLocationChanged(Location location) {
        ArSession.setLastLocation(location);
    }

    /** Loads the items again (after the radius changed); screens override it. */
    protected void refreshLocation() {
    }

    /** A tap on an item; screens override it. */
    protected void showItemOptions(ArItem item) {
    }
}
