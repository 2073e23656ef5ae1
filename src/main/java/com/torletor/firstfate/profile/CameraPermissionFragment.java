/*
 * A blank page that, once visible, checks the storage and camera permissions and then either asks
 * for the missing ones or opens CameraActivity and finishes its host activity. setUserVisibleHint
 * starts the check when the page becomes visible with an activity attached, and onResume replays
 * it for a page that is already visible. permissionsRequested links the two: a request sets it,
 * and the resume that follows the dialog clears it without checking again.
 * onRequestPermissionsResult opens the camera only when every requested permission comes back
 * granted.
 */
package com.torletor.firstfate.profile;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torletor.firstfate.R;
import com.torletor.magiccamera.activity.CameraActivity;

import java.util.ArrayList;
import java.util.List;

import untils.SnackbarHelper;

public class CameraPermissionFragment extends Fragment {

    /**
     * True only between launching a permission request and the next onResume. Without it, that
     * resume would check again and, after a denial, raise the dialog again.
     */
    private boolean permissionsRequested;

    /**
     * Both must be granted before CameraActivity opens; ones already granted are left out of the
     * request.
     */
    String[] requiredPermissions = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.CAMERA"
    };
    private void checkPermissions(){
        // Collects only the permissions not yet granted. For example, with storage granted and
        // camera not, the request holds just CAMERA.
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : requiredPermissions) {
            int result = ContextCompat.checkSelfPermission(getActivity(), p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            permissionsRequested = true;
            // Code 111 is the case matched in onRequestPermissionsResult.
            requestPermissions(
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    111);
        }
        else{
            // Everything is already granted, so the camera opens straight away and the host
            // activity is finished.
            Intent intent = new Intent(getActivity(), CameraActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The page shows only an empty layout; its work happens in the visibility and permission
        // callbacks.
        return inflater.inflate(R.layout.blank_layout, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A page shown before the pager has attached it opens the camera from onResume instead.
        if(isVisibleToUser && getActivity() != null){
            // Before API 23 permissions are granted at install time, so no runtime check is made.
            if(Build.VERSION.SDK_INT>=23)
                checkPermissions();
            else{
                Intent intent = new Intent(getActivity(), CameraActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 111:
                // A single denial shows a message and leaves the user here. An empty grantResults
                // (interrupted request) also leaves the user here.
                if (grantResults.length == 0) return;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        SnackbarHelper.showMessage(getActivity(),
                                "Camera and Gallery Permissions needed to open " +
                                        "Photos and Videos for sharing");
                        return;
                    }
                }
                // Reached only when every entry in grantResults is granted.
                Intent intent = new Intent(getActivity(), CameraActivity.class);
                startActivity(intent);
                getActivity().finish();
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The resume that follows the permission dialog does not ask again.
        boolean dialogClosed = permissionsRequested;
        permissionsRequested = false;
        if (getUserVisibleHint() && !dialogClosed) setUserVisibleHint(true);
    }
}
