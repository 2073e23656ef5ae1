/*
 * Starting screen with two entries: one opens the city journey screen and the other the augmented
 * reality screen. On Android 6.0 (API 23) and later, a tap stores the chosen entry in journeyMode
 * and runs a runtime check of location, storage and camera permissions. The chosen screen opens,
 * and this one finishes, only when every permission is granted, either already or after the system
 * dialog. Below API 23 the tap opens the screen straight away, since permissions are granted at
 * install time there.
 */
package com.torletor.firstfate;

import android.Manifest.permission;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ar.lorlefen.activity.JourneyAReality;
import com.torletor.firstfate.journey.JourneyMyCityActivity;

import java.util.ArrayList;
import java.util.List;

import untils.BaseActivity;

public class MapMyJourneyStartActivity extends BaseActivity implements View.OnClickListener {

    ImageView imageBottom;
    TextView startTxt;
    TextView startLabel;
    TextView startTxt3;
    /**
     * Set in onClick before each permission check and read again in onRequestPermissionsResult; it
     * is the only link between the tap and the later callback.
     */
    private int journeyMode = 0;
    // 1 for Journey
    // 2 for Augmented Reality

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.let_start_txt: {
                // Below API 23 the runtime checks are skipped and the target screen opens
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    journeyMode = 1;
                    requestPermissionsAndStart();
                } else {
                    Intent intent = new Intent(MapMyJourneyStartActivity.this,
                            JourneyMyCityActivity.class);
                    startActivity(intent);
                    finish();

                }
                break;
            }
            case R.id.let_start_txt3:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    journeyMode = 2;
                    requestPermissionsAndStart();
                } else {
                    Intent intent = new Intent(MapMyJourneyStartActivity.this, JourneyAReality
                            .class);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    /**
     * All four must be granted before either target screen opens; the same list serves both modes.
     */
    String[] requiredPermissions = new String[]{
            permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION,
            permission.WRITE_EXTERNAL_STORAGE, permission.CAMERA
    };

    private void requestPermissionsAndStart() {
        // Only permissions not yet granted are collected, so the system dialog asks just for
        // those.
        List<String> permissionsNeeded = new ArrayList<String>();
        for (String permission : requiredPermissions) {
            int result = ContextCompat.checkSelfPermission(MapMyJourneyStartActivity.this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(permission);
            }
        }
        // Nothing missing: the chosen screen opens at once, and finish removes this screen so back
        // does not return to it.
        if (permissionsNeeded.isEmpty()) {
            if (journeyMode == 1) {
                Intent intent = new Intent(MapMyJourneyStartActivity.this, JourneyMyCityActivity.class);
                startActivity(intent);
            } else if (journeyMode == 2) {
                Intent intent = new Intent(MapMyJourneyStartActivity.this, JourneyAReality.class);
                startActivity(intent);
            }
            finish();
        } else {
            // Request code 111 must match the case in onRequestPermissionsResult, which resumes
            // the flow once the user answers.
            ActivityCompat.requestPermissions(this,
                    permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                    111);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_my_journey_start);
        imageBottom = findViewById(R.id.imgBottom);
        startTxt = findViewById(R.id.let_start_txt);
        startTxt3 = findViewById(R.id.let_start_txt3);
        startLabel = findViewById(R.id.let_start);
        imageBottom.setImageResource(R.drawable.mapmyjourney_bottom);
        imageBottom.setVisibility(View.VISIBLE);
        startTxt.setOnClickListener(this);
        startTxt3.setOnClickListener(this);
        startLabel.setSelected(true);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 111: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0) {
                    return;
                }
                // One denied permission is enough to stop: the message shows and this activity
                // stays open, so a new tap runs the whole check again.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        showMessage("You can add Places Recommendations for your followers, after allowing Location permission for Tracking your Location and Gallery Permissions for Adding Awesome Images alongside your recommendations.");
                        return;
                    }
                }
                // permissions granted.
                if (journeyMode == 1) {
                    Intent intent = new Intent(MapMyJourneyStartActivity.this, JourneyMyCityActivity.class);
                    startActivity(intent);
                } else if (journeyMode == 2) {
                    Intent intent = new Intent(MapMyJourneyStartActivity.this, JourneyAReality.class);
                    startActivity(intent);
                }
                finish();
            }
        }
    }
}
