/*
 * Runs the main screen. After a one-second fade it fills a ViewPager with seven cards whose
 * buttons open AR screens, a map, or a floating action menu for adding media. On Android M and
 * above, each AR screen and each media source passes a runtime-permission check. The target is
 * saved first in pendingAction or mediaSource, so the same dispatch can run at once when
 * everything is granted, or later from onRequestPermissionsResult. Photos from the camera or
 * picker are cropped with UCrop and handed to PhotoActivity, while picked videos go straight to
 * ShareLoopActivity.
 */
package com.ar.lorlefen.viewpagercards;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.ar.lorlefen.AugmentedMapActivity;
import com.torletor.firstfate.PhotoActivity;
import com.ar.lorlefen.ShareLoopActivity;
import com.ar.lorlefen.activity.FriendNearbyReality;
import com.ar.lorlefen.activity.FriendTimeLoopReality;
import com.ar.lorlefen.activity.MyTimeLoopReality;
import com.ar.lorlefen.activity.PublicTimeLoopReality;
import com.ar.lorlefen.activity.TaggedMeReality;
import com.torletor.firstfate.R;
import com.torletor.magiccamera.activity.CameraActivity;
import com.yalantis.ucrop.UCrop;

import gun0912.tedbottompicker.TedBottomPicker;
import gun0912.tedbottompicker.TedBottomSheetDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import untils.ApiClient;
import untils.FilePathResolver;
import untils.PrefKeys;
import untils.SnackbarHelper;

import view.FloatingActionButton;
import view.FloatingActionMenu;

public class LoopMainActivity extends AppCompatActivity implements
        View.OnClickListener,
        CardPagerAdapter.CardActionListener {

    /**
     * Set to "gal" or "cam" by the floating buttons and forwarded as post_type to
     * ShareLoopActivity and PhotoActivity; being static, its value outlives this instance.
     */
    static String postType = "";
    /**
     * Both arrays hold the same four permissions in a different order; this one guards the media
     * actions under request code 111.
     */
    String[] mediaPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Checked before any AR screen opens, under request code 222.
     */
    String[] locationPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * Static so other code can reach the menu; onDestroy clears it only while it still points at
     * this activity's view.
     */
    public static FloatingActionMenu fabMenu;
    private ViewPager viewPager;
    FloatingActionButton galleryFab;
    FloatingActionButton cameraFab;
    FloatingActionButton videoFab;
    FloatingActionButton videoGalleryFab;
    private LoopMainActivity.FabListener fabListener;
    private CardPagerAdapter cardAdapter;
    private CardPageListener cardListener;
    /**
     * Absolute path of the camera's temp.jpg, kept so the result for request 10 can either crop it
     * or delete it.
     */
    String tempImagePath;
    private Uri cropOutputUri;
    Uri pickedUri;
    ScrollView scrollView;
    CountDownTimer fadeTimer;
    /**
     * Advanced by 0.25 on each timer tick; once it passes 0.72 the scroll view is dimmed.
     */
    float fadeProgress = 0f;
    /**
     * Path of the current photo or video; startCrop does nothing while it is empty.
     */
    String filePath = "";
    /**
     * One of "gallery", "camera", "recvideo" or "video_gallery". It must be set before
     * requestMediaPermissions so the same choice can be resumed after the permission dialog.
     */
    String mediaSource = "";
    /**
     * Which AR screen to open once location permissions are granted: 1 friend time loop, 2 my time
     * loop, 3 tagged me, 4 public time loop, 5 friend nearby; 0 opens nothing.
     */
    private int pendingAction = 0;
    public static SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_loop);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        fabMenu = (FloatingActionMenu) findViewById(R.id.menu1);
        galleryFab = (FloatingActionButton) findViewById(R.id.fab1);
        cameraFab = (FloatingActionButton) findViewById(R.id.fab2);
        videoFab = (FloatingActionButton) findViewById(R.id.fab3);
        videoGalleryFab = (FloatingActionButton) findViewById(R.id.fab4);
        fabListener = new LoopMainActivity.FabListener();
        fabMenu.setOnClickListener(this);

        galleryFab.setOnClickListener(fabListener);
        cameraFab.setOnClickListener(fabListener);
        videoFab.setOnClickListener(fabListener);
        videoGalleryFab.setOnClickListener(fabListener);

        scrollView = (ScrollView) findViewById(R.id.scrollv);
        // The cards are not built here; setupCards runs when the fade timer finishes.
        startFadeTimer();
    }

    void startFadeTimer() {
        // One second in 250 ms steps. fadeProgress first passes 0.72 on its third increment,
        // reaching 0.75, and onFinish then builds the cards.
        fadeTimer = new CountDownTimer(1000, 250) {
            @Override
            public void onFinish() {
                setupCards();
            }

            @Override
            public void onTick(long millisUntilFinished) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fadeProgress +=  0.25f;
                        if(fadeProgress > 0.72f) {
                            scrollView.setAlpha(0.9f);
                        }
                    }

                });
            }
        };
        fadeTimer.start();
    }

    void setupCards() {
        // Set again here in case fewer than three ticks ran before the timer finished.
        scrollView.setAlpha(0.9f);
        View lay = findViewById(R.id.lay_txt);
        lay.setVisibility(View.VISIBLE);
        cardAdapter = new CardPagerAdapter(this);
        // Order matters because CardPagerAdapter binds click actions by position: index 0 opens
        // the media menu, 1 to 5 the AR screens and 6 the map.
        cardAdapter.addItem(new CardItem(R.string.title_1, R.string.text_1,"Add Timeloop"));
        cardAdapter.addItem(new CardItem(R.string.title_2, R.string.text_2));
        cardAdapter.addItem(new CardItem(R.string.title_3, R.string.text_3));
        cardAdapter.addItem(new CardItem(R.string.title_4, R.string.text_4));
        cardAdapter.addItem(new CardItem(R.string.title_7, R.string.text_7));
        cardAdapter.addItem(new CardItem(R.string.title_6, R.string.text_6));
        cardAdapter.addItem(new CardItem(R.string.title_8, R.string.text_8,"View on Map"));

        // With pendingAction still 0, this only asks for any missing location permissions up
        // front; if all are granted, nothing opens.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            openRealityActivity();

        fabMenu.setClosedOnTouchOutside(true);
        fabMenu.setVisibility(View.GONE);
        // The listener is created and scaling switched on before the adapter is set. At that point
        // every card slot is null, so setScaleActive only stores the flag and the first card is
        // not animated.
        cardListener = new CardPageListener(viewPager, cardAdapter);
        cardListener.setScaleActive(true);
        viewPager.setAdapter(cardAdapter);
        viewPager.setPageTransformer(false, cardListener);
        // Keeps two pages built on each side, so up to five card views are live and the rest read
        // as null in the listener.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void openFriendNearby() {
        // The preference file name is the app_name string from the ss.com.bannerslider resource
        // class; the result is also stored in the static prefs field.
        prefs = getSharedPreferences(getResources().getString(ss.com.bannerslider.R.string.app_name), Context.MODE_PRIVATE);
        // A stored 0, or no value at all, means locating is allowed; any other value blocks the
        // screen and shows the snackbar instead.
        if(prefs.getInt(PrefKeys.LOCATE_DISABLED ,0) == 0){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On M and above the target is recorded, and the permission check either opens it
                // now or defers it to onRequestPermissionsResult. Older versions grant permissions
                // at install, so the screen opens directly.
                pendingAction = 5;
                openRealityActivity();
            }
            else
                startActivity(new Intent(LoopMainActivity.this, FriendNearbyReality.class));
        }else{
            SnackbarHelper.showMessage(this,"You have disabled TimeLoop Locate feature " +
                    "in your Privacy Settings.. Go to Privacy Settings to remove that setting.");

        }
    }

    @Override
    public void openPublicTimeLoop() {
        // Same pattern as openFriendNearby with code 4, without the preference check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingAction = 4;
            openRealityActivity();
        }
        else
            startActivity(new Intent(LoopMainActivity.this, PublicTimeLoopReality.class));
    }

    @Override
    public void openMyTimeLoop() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingAction = 2;
            openRealityActivity();
        }
        else
            startActivity(new Intent(LoopMainActivity.this, MyTimeLoopReality.class));
    }

    @Override
    public void openTaggedMe() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingAction = 3;
            openRealityActivity();
        }else
            startActivity(new Intent(LoopMainActivity.this, TaggedMeReality.class));
    }

    @Override
    public void openFriendTimeLoop() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingAction = 1;
            openRealityActivity();
        }
        else
            startActivity(new Intent(LoopMainActivity.this, FriendTimeLoopReality.class));
    }

    @Override
    public void callgallery() {
        // Toggles the floating menu: it closes the menu when shown, otherwise makes the menu
        // button visible and opens it.
        if(fabMenu.isShown()){
            fabMenu.close(true);
        }else {
            fabMenu.showMenuButton(true);
            fabMenu.toggle(true);
        }

    }

    @Override
    public void openMap() {
        Intent intent = new Intent(LoopMainActivity.this, AugmentedMapActivity.class);
        intent.putExtra("user_id","");
        startActivity(intent);
    }

    private void openVideoCamera() {
        startActivity(new Intent(this, CameraActivity.class));
    }

    @Override
    protected void onDestroy() {
        // Another instance may have replaced the static field, so it is cleared only while it
        // still holds this activity's view.
        if (fabMenu == findViewById(R.id.menu1))
            fabMenu = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.menu1:
                // The label toast appears only when the tap closes an already open menu, because
                // the check runs before toggle.
                if (fabMenu.isOpened()) {
                    Toast.makeText(this, fabMenu.getMenuButtonLabelText(), Toast.LENGTH_SHORT).show();
                }
                fabMenu.toggle(true);
                break;

        }


    }

    private void openCamera() {
        // The photo is written to temp.jpg at the external storage root, so each capture
        // overwrites the last. The camera app receives it as a FileProvider content URI with read
        // access granted by the flag.
        File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        tempImagePath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri outputUri = FileProvider.getUriForFile(this,
                "com.torletor.firstfate.provider", file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // The result arrives in onActivityResult under request code 10.
        startActivityForResult(intent, 10);
    }

    private void requestMediaPermissions() {
        //check for pending permissions
        List<String> pendingPermissions = new ArrayList<>();

        // Only permissions not yet granted are requested. When none are missing, the action for
        // mediaSource runs immediately; otherwise it resumes in onRequestPermissionsResult under
        // code 111.
        for (String permission : mediaPermissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add(permission);
            }
        }

        if (!pendingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, pendingPermissions.toArray(new String[pendingPermissions.size()]),
                    111);
        } else {
            // An unrecognised mediaSource, such as the initial empty string, does nothing.
            if (mediaSource.equals("gallery"))
                openGallery();
            else if (mediaSource.equals("video_gallery"))
                openVideoGallery();
            else if (mediaSource.equals("camera"))
                openCamera();
            else if (mediaSource.equals("recvideo")) {
                if (!hasCamera())
                    SnackbarHelper.showMessage(this, getResources().getString(R.string.error_camera));
                else
                    openVideoCamera();
            }
        }
    }

    private void openRealityActivity() {
        //check for pending permissions
        List<String> pendingPermissions = new ArrayList<>();

        // Same scheme as requestMediaPermissions with code 222, dispatching on pendingAction
        // instead of mediaSource.
        for (String permission : locationPermissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add(permission);
            }
        }

        if (!pendingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, pendingPermissions.toArray(new String[pendingPermissions.size()]),
                    222);
        }else{
            // pendingAction is not reset after launching, so it keeps the last target.
            switch (pendingAction){
                case 1:
                    startActivity(new Intent(LoopMainActivity.this, FriendTimeLoopReality.class));
                    break;
                case 2:
                    startActivity(new Intent(LoopMainActivity.this, MyTimeLoopReality.class));
                    break;

                case 3:
                    startActivity(new Intent(LoopMainActivity.this, TaggedMeReality.class));
                    break;
                case 4:
                    startActivity(new Intent(LoopMainActivity.this, PublicTimeLoopReality.class));
                    break;
                case 5:
                    startActivity(new Intent(LoopMainActivity.this, FriendNearbyReality.class));
                    break;
            }


        }

    }


    private void openGallery() {

        final TedBottomSheetDialogFragment.BaseBuilder pickerConfig = TedBottomPicker.with(this);
        // This picker's result skips onActivityResult: the chosen URI is resolved to a path here
        // and cropped straight away.
        pickerConfig.setPreviewMaxCount(499);
        ((TedBottomPicker.Builder) pickerConfig).show(new TedBottomSheetDialogFragment.OnImageSelectedListener() {
            @Override
            public void onImageSelected(Uri uri) {
                pickedUri = uri;
                filePath = FilePathResolver.getFilePath(LoopMainActivity.this, uri);
                startCrop(70);
            }
        });



    }

    private void openVideoGallery() {
        // The pick returns under request code 31 and is shared without cropping.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        startActivityForResult(intent,
                31);
    }

    private void openShareScreen(boolean fromGallery) {
        Intent intent = new Intent(LoopMainActivity.this, ShareLoopActivity.class);
        // The file is always sent with type "video", together with the current postType.
        intent.putExtra("filePath", filePath);
        intent.putExtra("type", "video");
        intent.putExtra("post_type", postType);
        startActivity(intent);
    }

    private boolean hasCamera() {
        // Reports whether the device declares a camera feature; it is checked before the video
        // recorder opens.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
            return true;
        else
            return false;
    }

    private void startCrop(final int requestCode) {
        // Does nothing when no path was resolved, or when FilePathResolver.createImageFile returns
        // null.
        if (!TextUtils.isEmpty(filePath)) {
            File image = FilePathResolver.createImageFile();
            if (image == null)
                return;
            image.getAbsolutePath();
            // The crop writes to a new file given as a file URI, while the source is shared
            // through the app's FileProvider authority.
            Uri destinationUri = Uri.fromFile(image);
            image.getAbsolutePath();
            Uri inUri = FileProvider.getUriForFile(this,
                    "com.torletor.firstfate.provider", new File(filePath));
            UCrop crop = UCrop.of(inUri, destinationUri);
            crop.withAspectRatio(0, 0);
            // Output is capped at 1024 by 1024 pixels, and the crop result comes back to the
            // UCrop.REQUEST_CROP branch of onActivityResult.
            crop.withMaxResultSize(1024, 1024);
            crop.start(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The camera branch is checked before any RESULT_OK test, so a cancelled capture still
        // deletes its temp file.
        if (requestCode == 10) {
            try {
                if (resultCode == RESULT_OK) {

                    // If tempImagePath is empty, filePath keeps its previous value and that file
                    // is cropped instead.
                    if (!TextUtils.isEmpty(tempImagePath))
                        filePath = tempImagePath;

                    startCrop(10);

                } else {
                    if (!TextUtils.isEmpty(tempImagePath))
                        new File(tempImagePath).delete();
                }
            } catch (Exception e) {
                SnackbarHelper.showResourceMessage(LoopMainActivity.this, R.string.error_img_not_found);

            }

        } else if ((resultCode == RESULT_OK && requestCode == 20) || (resultCode == RESULT_OK && requestCode == 70)) {
            try {
                // Codes 20 and 70 both handle a picked image URI and end in startCrop.
                if (requestCode == 20) {
                    filePath = FilePathResolver.getFilePath(this, data.getData());
                    startCrop(20);
                } else if (requestCode == 70) {
                    Uri fileUri = data.getData();
                    int takeFlags = data.getFlags();
                    // Keeps only the read and write grant bits before persisting access, so the
                    // URI stays readable beyond this result.
                    takeFlags &= Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                    LoopMainActivity.this.getContentResolver().takePersistableUriPermission(fileUri, takeFlags);

                    filePath = FilePathResolver.getFilePath(this, fileUri);
                    startCrop(70);

                }
            } catch (Exception e) {
                SnackbarHelper.showResourceMessage(LoopMainActivity.this, R.string.error_img_not_found);
            }

        }

        else if (resultCode == RESULT_OK && requestCode == 31) {
            try {
                // Videos are not cropped; the resolved path goes straight to the share screen.
                filePath = FilePathResolver.getFilePath(this, data.getData());

                openShareScreen(true);
            } catch (Exception e) {
                SnackbarHelper.showResourceMessage(LoopMainActivity.this, R.string.error_img_not_found);
            }
        }

        else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // The cropped image goes to PhotoActivity with ShareLoopActivity named as the next
            // screen, and this activity finishes, removing it from the back stack.
            cropOutputUri = UCrop.getOutput(data);

            Intent intent = new Intent(this,PhotoActivity.class).putExtra("next", "com.ar.lorlefen.ShareLoopActivity");
            intent.putExtra("e1",2);
            intent.putExtra("post_type",postType);
            intent.setData(cropOutputUri);
            startActivity(intent);
            finish();
        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
            SnackbarHelper.showResourceMessage(LoopMainActivity.this, R.string.error_img_not_found);

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 111: {
                String message = "";
                // Any single denial blocks the action. An empty grantResults array leaves message
                // empty, so the action runs as if granted.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        message = "Permission needed to access Photos and Videos for sharing";
                        break;
                    }
                }

                if (message.isEmpty()) {
                    // Repeats the mediaSource dispatch of requestMediaPermissions now that the
                    // permissions are granted.
                    if (mediaSource.equals("gallery"))
                        openGallery();
                    else if (mediaSource.equals("camera"))
                        openCamera();
                    else if (mediaSource.equals("video_gallery"))
                        openVideoGallery();
                    else if (mediaSource.equals("recvideo")) {
                        if (!hasCamera())
                            SnackbarHelper.showMessage(this, getResources().getString(R.string.error_camera));
                        else
                            openVideoCamera();
                    }

                } else
                    SnackbarHelper.showMessage(this, message);
                break;
            }
            case 222: {
                String message = "";
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED){
                        message = "Permission Needed for Getting your Location for Augmented Reality";
                        break;
                    }
                }

                if (message.isEmpty()) {
                    // Opens the screen recorded in pendingAction; a value of 0, left by the
                    // initial request in setupCards, opens nothing.
                    switch (pendingAction){
                        case 1:
                            startActivity(new Intent(LoopMainActivity.this, FriendTimeLoopReality.class));
                            break;
                        case 2:
                            startActivity(new Intent(LoopMainActivity.this, MyTimeLoopReality.class));
                            break;

                        case 3:
                            startActivity(new Intent(LoopMainActivity.this, TaggedMeReality.class));
                            break;
                        case 4:
                            startActivity(new Intent(LoopMainActivity.this, PublicTimeLoopReality.class));
                            break;
                        case 5:
                            startActivity(new Intent(LoopMainActivity.this, FriendNearbyReality.class));
                            break;
                    }


                } else
                    SnackbarHelper.showMessage(this, message);
                break;
            }
        }
    }

    /**
     * Handles the four floating buttons. Each sets postType and mediaSource before requesting
     * permissions, because the permission callback reads them to know what to open.
     */
    private class FabListener implements View.OnClickListener {
        public void onClick(View v) {
            int id = v.getId();

            switch (id) {
                case R.id.fab1:
                    postType = "gal";
                    mediaSource = "gallery";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestMediaPermissions();
                    } else
                        openGallery();

                    break;

                case R.id.fab2:
                    postType = "cam";
                    mediaSource = "camera";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestMediaPermissions();
                    } else
                        openCamera();
                    break;

                // A video recording is tagged "cam" like a photo. Below M the camera feature is
                // checked here; on M and above it is checked after the permission check.
                case R.id.fab3:
                    postType = "cam";
                    mediaSource = "recvideo";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestMediaPermissions();
                    } else if (!hasCamera())
                        SnackbarHelper.showMessage(LoopMainActivity.this, getResources().getString(R.string.error_camera));
                    else
                        openVideoCamera();
                    break;

                case R.id.fab4:
                    postType = "gal";
                    mediaSource = "video_gallery";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestMediaPermissions();
                    } else {
                        openVideoGallery();
                    }
                    break;

                default:
                    // Unknown ids return early and leave the menu open, while the handled ones
                    // close it.
                    return;
            }
            fabMenu.close(true);
        }
    }


}
