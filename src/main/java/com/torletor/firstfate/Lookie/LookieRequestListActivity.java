/*
 * Shows a user's lookie requests in three swipeable tabs and lets the user capture or pick media
 * that ends up on a post screen. Selecting a tab, or confirming the filter dialog, reloads that
 * tab's fragment, with a status filter for the first two tabs. The add button opens an arc-shaped
 * menu whose buttons set mediaType, pass the permission checks and launch the camera, a gallery
 * picker, a video picker, the audio recorder or the request-send screen. Results come back through
 * onActivityResult by request code: photos go through a uCrop step and then to the photo screen,
 * while videos and audio go straight to the post screen. The fields filePath, isLive, requestId
 * and postType carry the user's choice from the menu through these steps into the intent extras.
 */
package com.torletor.firstfate.Lookie;

import adapter.SlidingTabLayout;
import com.torletor.firstfate.PhotoActivity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

import com.ogaclejapan.arclayout.Arc;
import com.ogaclejapan.arclayout.ArcLayout;
import com.torletor.firstfate.R;
import com.torletor.magiccamera.activity.CameraActivity;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import untils.ApiClient;
import untils.BaseActivity;
import untils.FilePathResolver;
import untils.SnackbarHelper;

import view.WheelView;

/**
 * Implements View.OnClickListener so that one onClick switch serves the back layout, the filter
 * icon, the add button and every child of the arc menu.
 */
public class LookieRequestListActivity extends BaseActivity implements View.OnClickListener {

    ViewPager viewPager;

    SlidingTabLayout tabLayout;

    TabPagerAdapter pagerAdapter;

    RelativeLayout backLayout;

    ImageView addButton;

    View menuLayout;

    ArcLayout arcLayout;

    /**
     * Status handed to the first two tabs' reload; set to "pending", "complete" or "expire" by the
     * filter dialog, and reset to empty on every tab change.
     */
    String filterStatus = "";

    /**
     * Title shown on the gallery picker sheet opened by openGallery.
     */
    String filterHint = " Select Recent Images or Open Gallery ";

    /**
     * The adapter returns these same instances. The tab handlers may replace them with the
     * fragment that pagerAdapter.instantiateItem gives for the position.
     */
    MyLookieRequestFragment myRequestsFragment = new MyLookieRequestFragment();

    ReceivedLookieRequestFragment receivedRequestsFragment = new ReceivedLookieRequestFragment();

    LookieRequestListFragment favoritesFragment = new LookieRequestListFragment();


    /**
     * Cropped-image URI from the last uCrop result, sent to the photo screen as the intent data.
     */
    private Uri outputUri;

    /**
     * Last URI chosen in the gallery sheet; it is passed back to the sheet through setSelectedUri
     * on the next open.
     */
    Uri imageUri;

    /**
     * Path of the chosen, captured or recorded media. startCrop does nothing while it is empty,
     * and openPostScreen sends it as the "filePath" extra.
     */
    String filePath = "";


    /**
     * "1" after a camera capture or audio recording starts and "0" after a gallery or video pick;
     * sent as the "is_live" extra to both the post and photo screens.
     */
    String isLive = "0";

    /**
     * Set by showMenu. The add button passes an empty string, and requestLookieBtn opens the send
     * screen only while the value is empty.
     */
    String requestId = "";

    /**
     * Static, so all instances of this activity share the value; sent as the "post_type" extra.
     */
    static String postType = "common";

    /**
     * Chooses which opener runs once camera permissions are confirmed: "gallery", "camera",
     * "video_gallery" or "video_camera". Any other value makes the dispatch do nothing.
     */
    String mediaType = "";

    /**
     * Absolute path of temp.jpg set by openCamera; on request 10 it is copied into filePath or
     * deleted.
     */
    String cameraFilePath;

    /**
     * Checked by checkMediaPermissions; any missing ones are requested under code 111.
     */
    String[] cameraPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    /**
     * Checked by requestAudioPermissions; any missing ones are requested under code 333.
     */
    String[] audioPermissions = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lookie_request_list_activity);

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        backLayout = (RelativeLayout) findViewById(R.id.lay_back);

        // The adapter hands out the three prebuilt fragment fields, so the pager and those fields
        // start out pointing at the same objects.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Every tab change clears filterStatus before reloading, so a filter picked in the dialog
        // lasts only until the user switches tabs.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            Boolean isInitialPage = true;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // The first call to onPageScrolled that has both offsets at zero runs the tab-0 load
                // through onPageSelected(0). The flag stops later calls from loading it again.
                if (isInitialPage) {
                    if (positionOffset == 0 && positionOffsetPixels == 0) {
                        onPageSelected(0);

                        isInitialPage = false;
                    }
                }

            }

            @Override
            public void onPageSelected(int position) {

                switch (position) {
                    case 0:


                        filterStatus = "";
                        // instantiateItem returns the fragment the adapter holds for this
                        // position, so reload reaches the instance on screen. The cast relies on
                        // getItem mapping position 0 to MyLookieRequestFragment.
                        myRequestsFragment = (MyLookieRequestFragment) pagerAdapter.instantiateItem(viewPager, position);
                        if (myRequestsFragment != null) {
                            myRequestsFragment.reload(filterStatus);
                        }

                        break;

                    case 1:

                        filterStatus = "";
                        receivedRequestsFragment = (ReceivedLookieRequestFragment) pagerAdapter.instantiateItem(viewPager, position);
                        if (receivedRequestsFragment != null) {
                            receivedRequestsFragment.reload(filterStatus);
                        }

                        break;

                    case 2:


                        filterStatus = "";
                        // Favorites reload takes no status, so the filter never applies to this
                        // tab.
                        favoritesFragment = (LookieRequestListFragment) pagerAdapter.instantiateItem(viewPager, position);
                        if (favoritesFragment != null) {
                            favoritesFragment.reload();
                        }

                        break;
                    // getCount is 3, so the pager only ever reports positions 0 to 2.
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout = (SlidingTabLayout) findViewById(R.id.slideTab);
        // These setters receive colour resource ids, not resolved colour values.
        tabLayout.setSelectColor(R.color.myblue);
        tabLayout.setDeSelectColor(R.color.white);
        tabLayout.setSelectBackgroundColor(R.color.sliding);
        tabLayout.setDeSelectBackgroundColor(R.color.sliding);
        tabLayout.setDistributeEvenly(true);
        tabLayout.setSelectTabStripColor(R.color.white);
        tabLayout.setViewPager(viewPager);

        backLayout.setOnClickListener(this);

        findViewById(R.id.img_filter).setOnClickListener(this);

        addButton = (ImageView) findViewById(R.id.img_add);
        addButton.setOnClickListener(this);

        menuLayout = findViewById(R.id.menu_layout);
        arcLayout = (ArcLayout) findViewById(R.id.arc_layout);
        arcLayout.setArc(Arc.BOTTOM);


        // Each arc child gets this activity as its click listener, so its id must have a case in
        // onClick or the click falls to the default and does nothing.
        final int itemCount = arcLayout.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            arcLayout.getChildAt(i).setOnClickListener(this);
        }

        RelativeLayout.LayoutParams layoutParams
                = (RelativeLayout.LayoutParams) addButton.getLayoutParams();
        layoutParams.setLayoutDirection(Gravity.BOTTOM);

        com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    }

    /**
     * Sets the BaseActivity isActive flag and asks the adapter to refresh. TabPagerAdapter does
     * not override getItemPosition, so the existing pages keep their fragments.
     */
    @Override
    public void refresh() {
        isActive = true;
        pagerAdapter.notifyDataSetChanged();
    }


    /**
     * Starts the post screen with the current shared state. Callers pass "video" or "music" as the
     * type, and the arc menu is collapsed afterwards.
     */
    private void openPostScreen(String type) {
        Intent intent = new Intent(this, LookiePostActivity.class);
        intent.putExtra("filePath", filePath);
        intent.putExtra("type", type);
        intent.putExtra("request_id", requestId);
        intent.putExtra("is_live", isLive);
        intent.putExtra("post_type", postType);
        startActivity(intent);
        hideMenu();
    }

    /**
     * Captures a full-size photo into temp.jpg at the external storage root. The camera app writes
     * it through a FileProvider content URI, and the result returns under request code 10.
     */
    private void openCamera() {

        File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");

        isLive = "1";

        cameraFilePath = file.getAbsolutePath();
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(
                        this,
                        "com.torletor.firstfate.provider",
                        file));

        // Request code 10 is matched first in onActivityResult, which copies cameraFilePath into
        // filePath on success.
        startActivityForResult(intent, 10);

    }

    /**
     * Marks the media as not live and opens a bottom-sheet image picker. A pick resolves the URI
     * to a file path and goes straight into startCrop, without going through onActivityResult.
     */
    private void openGallery() {
        isLive = "0";
        gun0912.tedbottompicker.TedBottomPicker.with(this)
                .showTitle(true)
                .setPreviewMaxCount(500)
                .setSelectedUri(imageUri)
                .setCameraTileBackgroundResId(R.color.myblue)
                .setTitle(filterHint)
                .show(new gun0912.tedbottompicker.TedBottomSheetDialogFragment.OnImageSelectedListener() {
                    @Override
                    public void onImageSelected(Uri uri) {
                        imageUri = uri;
                        //Get image path from uri

                        filePath = FilePathResolver.getFilePath(LookieRequestListActivity.this, uri);
                        startCrop(20);
                    }
                });
    }

    /**
     * Lets the user pick an existing video; the result returns under request code 31.
     */
    private void pickVideo() {
        isLive = "0";
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        startActivityForResult(intent, 31);
    }

    /**
     * Builds a timestamped path: type 1 gives Pictures/FirstFate/IMG_<stamp>.jpg, type 2 gives
     * Pictures/FirstFate/VID_<stamp>.mp4, and type 3 gives Music/FirstFate/VID_<stamp>.wav.
     * Returns null for any other type or when the folder cannot be created. The file itself is not
     * created here.
     */
    private static String createMediaFile(int type) {
        File mediaStorageDir = null;

        switch (type) {
            case 1:
            case 2: {
                mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FirstFate");
                break;
            }
            case 3: {
                mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "FirstFate");
                break;
            }
            default: {
                return null;
            }
        }


        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile = null;
        switch (type) {
            case 1: {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");

                break;
            }
            case 2: {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
                break;
            }
            case 3: {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".wav");

                break;
            }
        }

        // Only types 1 to 3 get past the first switch, so the second switch always assigns
        // mediaFile.
        return mediaFile.getAbsolutePath();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands on the results a fragment asked for, such as the picker sheet's gallery pick.
        super.onActivityResult(requestCode, resultCode, data);

        // The camera branch is tested before any result-code check, so a cancelled capture still
        // lands here and removes the temp file.
        if (requestCode == 10) {

            try {
                if (resultCode == RESULT_OK) {

                    // If cameraFilePath is empty, filePath keeps its previous value and the crop
                    // runs on that.
                    if (!TextUtils.isEmpty(cameraFilePath)) {
                        filePath = cameraFilePath;
                    }
                } else {
                    // A cancelled or failed capture removes the temporary camera file and skips
                    // the crop.
                    FilePathResolver.deleteFile(this, Uri.parse(cameraFilePath));
                    return;
                }

                startCrop(10);

            } catch (Exception e) {
                SnackbarHelper.showResourceMessage(this, R.string.error_img_not_found);
            }


        } else if ((resultCode == RESULT_OK && requestCode == 20)
                || (resultCode == RESULT_OK && requestCode == 70)) {
            try {
                if (requestCode == 20) {

                    filePath = FilePathResolver.getFilePath(
                            this, data.getData());


                    startCrop(20);
                } else if (requestCode == 70) {
                    Uri uri = data.getData();

                    // Keeps only the read and write grant bits from the returned flags.
                    // takePersistableUriPermission keeps access to the document after a restart
                    // and throws a SecurityException, caught below, if the grant is not
                    // persistable.
                    final int takeFlags = data.getFlags()
                            & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(uri, takeFlags);
                    filePath = FilePathResolver.getFilePath(
                            this, uri);
                    startCrop(70);
                }

            } catch (Exception e) {
                SnackbarHelper.showResourceMessage(this, R.string.error_img_not_found);
            }
        } else if (requestCode == 30) {
            if (resultCode == RESULT_OK) {
                openPostScreen("video");
            }

        } else if ((resultCode == RESULT_OK && requestCode == 31)) {
            try {
                filePath = FilePathResolver.getFilePath(this, data.getData());

                openPostScreen("video");
            } catch (Exception e) {
                SnackbarHelper.showResourceMessage(this, R.string.error_img_not_found);
            }
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // uCrop.start uses this request code, so this branch receives every finished
            // crop. The cropped image goes to the photo screen as the intent data, not as
            // filePath.
            outputUri = UCrop.getOutput(data);

            // The "next" extra names the post screen class by its full name, so renaming or moving
            // LookiePostActivity means updating this string.
            Intent photoIntent = new Intent(this, PhotoActivity.class).putExtra("next", "com.torletor.firstfate.Lookie.LookiePostActivity");
            photoIntent.putExtra("e1", 2);
            photoIntent.putExtra("post_type", postType);
            photoIntent.putExtra("request_id", requestId);
            photoIntent.putExtra("is_live", isLive);
            photoIntent.setData(outputUri);
            startActivity(photoIntent);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
            SnackbarHelper.showResourceMessage(this, R.string.error_img_not_found);
        } else if (requestCode == 0 && resultCode == RESULT_OK) {
            openPostScreen("music");
        }
    }

    /**
     * Copies filePath into a new image file through uCrop. Nothing happens when filePath is empty
     * or createImageFile returns null. The source is wrapped as a FileProvider URI and the
     * destination is a plain file URI.
     */
    private void startCrop(int requestCode) {

        if (!TextUtils.isEmpty(filePath)) {
            File photo = FilePathResolver.createImageFile();
            if (photo == null)
                return;
            photo.getAbsolutePath();

            Uri destinationUri = Uri.fromFile(photo);

            photo.getAbsolutePath();
            UCrop uCrop = UCrop.of(
                    FileProvider.getUriForFile(this,
                            "com.torletor.firstfate.provider",
                            new File(filePath)), destinationUri);

            uCrop.withAspectRatio(0, 0);
            // uCrop scales the result down to fit within 1024 pixels on each side while keeping
            // its shape; for example, a 4000 x 3000 crop comes out at most 1024 x 768.
            uCrop.withMaxResultSize(1024, 1024);
            // The crop result returns under UCrop.REQUEST_CROP, which onActivityResult matches
            // once all the earlier request codes have been ruled out.
            uCrop.start(LookieRequestListActivity.this);
        }

    }

    ///////////////////////Audio Code/////////////////////////
    private void requestAudioPermissions() {
        List<String> missingPermissions = new ArrayList<>();

        for (String p : audioPermissions) {
            if (ContextCompat.checkSelfPermission(LookieRequestListActivity.this, p)
                    != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(p);
            }
        }

        if (!missingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, missingPermissions.
                    toArray(new String[missingPermissions.size()]), 333);
        } else {//请求的权限均被授权
            startAudioRecording();
        }
    }

    /**
     * Handles codes 111 and 333. A single denial shows a message and stops. An empty result array
     * skips the loop and goes on to the opener or the recorder.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 111: {

                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                        showMessage("Needed to Take Photos and Videos for sharing");

                        return;
                    }
                }

                // Runs the same mediaType dispatch as checkMediaPermissions, now that the grants
                // have arrived.
                if (mediaType.equals("gallery")) {
                    openGallery();
                } else if (mediaType.equals("camera")) {
                    openCamera();
                } else if (mediaType.equals("video_gallery")) {
                    pickVideo();
                } else if (mediaType.equals("video_camera")) {
                    openVideoCamera();
                }


                break;
            }
            case 333: {

                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        showMessage("Needed to record audio for Videos and audio clips.");
                        return;
                    }
                }
                startAudioRecording();
                break;
            }
        }
    }

    /**
     * Creates a .wav target in Music/FirstFate and launches the recorder screen with the app's
     * primary colour. The recording comes back to onActivityResult under request code 0.
     */
    public void startAudioRecording() {
        int color = ContextCompat.getColor(LookieRequestListActivity.this, R.color.primary);

        if (ContextCompat.checkSelfPermission(LookieRequestListActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(LookieRequestListActivity.this,
                    new String[]{Manifest.permission.RECORD_AUDIO}, 0);
        }

        if (ContextCompat.checkSelfPermission(LookieRequestListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(LookieRequestListActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }

        isLive = "1";
        // createMediaFile returns null if the folder cannot be made; the check below stops here so
        // the recorder never gets a null path.
        filePath = createMediaFile(3);
        if (filePath == null) {
            showMessage("Unable to create a file for the audio recording.");
            return;
        }
        // Records stereo audio from the mic at 48 kHz. Because auto-start is off, the user starts
        // recording on the recorder screen, which keeps the display on while open.
        cafe.adriel.androidaudiorecorder.AndroidAudioRecorder.with(this)
                .setFilePath(filePath)
                .setColor(color)
                .setRequestCode(0)
                .setSource(AudioSource.MIC)
                .setChannel(AudioChannel.STEREO)
                .setSampleRate(AudioSampleRate.HZ_48000)
                .setAutoStart(false)
                .setKeepDisplayOn(true)
                .record();
    }

    /**
     * Deselects the add button and runs all the collapse animations together for 400 ms. The menu
     * layout becomes invisible only when the whole set ends, so the items stay visible while they
     * fly back.
     */
    public void hideMenu() {
        addButton.setSelected(false);
        List<Animator> animList = new ArrayList<>();

        for (int i = arcLayout.getChildCount() - 1; i >= 0; i--) {
            animList.add(createHideAnimator(arcLayout.getChildAt(i)));
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet
                .setDuration(400)
                .setInterpolator(new AnticipateInterpolator());
        animatorSet.playTogether(animList);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuLayout.setVisibility(View.INVISIBLE);
            }
        });
        animatorSet.start();
    }

    /**
     * Moves an item from where it sits onto the add button while it spins from 720 back to 0
     * degrees. For example, with the add button at x 900 and the item at x 600, destX is 300.
     */
    private Animator createHideAnimator(final View item) {
        float destX = addButton.getX() - item.getX();
        float destY = addButton.getY() - item.getY();
        Animator anim = ObjectAnimator
                .ofPropertyValuesHolder(
                        item,
                        AnimatorUtils.rotation(720f, 0f),
                        AnimatorUtils.translationX(0f, destX),
                        AnimatorUtils.translationY(0f, destY));

        // Clearing the translation at the end puts the item back at its layout position, now
        // hidden by the invisible menu, so the next show computes its offsets from the same
        // origin.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                item.setTranslationX(0f);
                item.setTranslationY(0f);
            }
        });
        return anim;
    }

    /**
     * Makes the menu visible before animating, stores requestId for the requestLookieBtn check,
     * and expands every arc child together with an overshoot for 400 ms.
     */
    public void showMenu(String requestId) {
        menuLayout.setVisibility(View.VISIBLE);

        this.requestId = requestId;

        List<Animator> animList = new ArrayList<>();

        for (int i = 0, len = arcLayout.getChildCount(); i < len; i++) {
            animList.add(createShowAnimator(arcLayout.getChildAt(i)));
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet
                .setDuration(400)
                .setInterpolator(new OvershootInterpolator());
        animatorSet.playTogether(animList);
        animatorSet.start();
    }

    /**
     * Places the item on the add button right away, at the same values the animator starts from.
     * It then animates the item back to its layout position while rotating from 0 to 720 degrees.
     */
    private Animator createShowAnimator(View item) {
        float dx = addButton.getX() - item.getX();
        float dy = addButton.getY() - item.getY();

        item.setRotation(0f);
        item.setTranslationX(dx);
        item.setTranslationY(dy);

        Animator anim = ObjectAnimator.ofPropertyValuesHolder(
                item,
                AnimatorUtils.rotation(0f, 720f),
                AnimatorUtils.translationX(dx, 0f),
                AnimatorUtils.translationY(dy, 0f)
        );

        return anim;
    }

    /**
     * Requests the missing camera and storage permissions under code 111. When both are already
     * granted, it runs the opener chosen by mediaType.
     */
    private void checkMediaPermissions() {
        List<String> missingPermissions = new ArrayList<>();

        for (String p : cameraPermissions) {
            if (ContextCompat.checkSelfPermission(LookieRequestListActivity.this, p)
                    != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(p);
            }
        }

        if (!missingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, missingPermissions.
                    toArray(new String[missingPermissions.size()]), 111);
        } else {//请求的权限均被授权

            if (mediaType.equals("gallery")) {
                openGallery();
            } else if (mediaType.equals("camera")) {
                openCamera();
            } else if (mediaType.equals("video_gallery")) {
                pickVideo();
            } else if (mediaType.equals("video_camera")) {
                openVideoCamera();
            }
        }
    }


    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * Each capture button collapses the menu first. Below API 23 there are no runtime permissions,
     * so those branches call the opener directly.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.requestLookieBtn: {
                // With an empty requestId, opens the send screen; either way the menu is
                // collapsed.
                if (requestId.equals("")) {
                    startActivity(new Intent(this, LookieRequestSendActivity.class));
                }
                hideMenu();
            }

            break;

            case R.id.addPhotoBtn: {
                hideMenu();
                mediaType = "camera";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkMediaPermissions();
                } else {
                    openCamera();
                }
            }
            break;

            case R.id.addVideoBtn: {
                hideMenu();
                mediaType = "video_camera";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkMediaPermissions();
                } else {
                    openVideoCamera();
                }
            }
            break;

            case R.id.addAudioBtn: {
                hideMenu();
                // Audio does not use mediaType; it has its own permission path under code 333.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestAudioPermissions();
                } else {
                    startAudioRecording();
                }
            }
            break;

            case R.id.galleryVideoBtn: {
                hideMenu();
                mediaType = "video_gallery";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkMediaPermissions();
                } else {
                    pickVideo();
                }
            }
            break;

            case R.id.addLookieFromGalleryBtn: {
                hideMenu();
                // mediaType is set only on the API 23 and later path, because only the permission
                // callback reads it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mediaType = "gallery";
                    checkMediaPermissions();
                } else {
                    openGallery();
                }
            }
            break;

            case R.id.lay_back:
                finish();
                break;

            case R.id.img_filter:
                showFilterDialog();
                break;

            case R.id.img_add: {

                // The add button's selected state decides between show and hide; hideMenu also
                // clears it, so it stays in step when a menu item closes the menu.
                view.setSelected(!view.isSelected());

                if (!view.isSelected()) {
                    hideMenu();
                } else {
                    showMenu("");
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Opens the in-app camera screen without asking for a result, so nothing from it comes back to
     * onActivityResult.
     */
    private void openVideoCamera() {
        startActivity(new Intent(LookieRequestListActivity.this, CameraActivity.class));
        hideMenu();
    }

    /**
     * An inner class, so getItem hands out the activity's own fragment fields.
     * FragmentStatePagerAdapter calls getItem only for positions it has no fragment for yet.
     */
    public class TabPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        /**
         * tabCount must match the length of tabTitles and the cases in getItem. getPageTitle
         * indexes tabTitles directly, so a position outside 0 to 2 throws.
         */
        int tabCount = 3;
        CharSequence tabTitles[] = {"My Requests", "Received Requests", "My Favorites"};

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    return myRequestsFragment;

                case 1:
                    return receivedRequestsFragment;

                case 2:
                    return favoritesFragment;

                // Any position outside 0 to 2 gets the first tab's fragment.
                default:
                    return myRequestsFragment;
            }
        }


        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {


            return tabTitles[position];
        }
    }

    /**
     * Shows a bottom dialog with a wheel of three statuses. Done stores the selected status in
     * filterStatus and reloads the current tab with it, while Cancel closes the dialog and leaves
     * the filter as it was.
     */
    public void showFilterDialog() {

        final Dialog dialog = new Dialog(LookieRequestListActivity.this, R.style.DialogTheme);
        dialog.setContentView(R.layout.property_picker_dialog);

        WheelView wheelView = (WheelView) dialog.findViewById(R.id.main_wv_center);

        TextView cancelBtnTextView = (TextView) dialog.findViewById(R.id.cancelBtnTextView);
        TextView doneBtnTextView = (TextView) dialog.findViewById(R.id.doneBtnTextView);

        List<String> list = new ArrayList<>();
        list.add("pending");
        list.add("complete");
        list.add("expire");

        // The wheel's offset is set before its items are given to it.
        wheelView.setOffset(1);
        wheelView.setItems(list);

        cancelBtnTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        doneBtnTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The stored status lasts until the next tab change, which clears it.
                filterStatus = wheelView.getSeletedItem();
                applyFilterToCurrentTab();

                dialog.dismiss();
            }
        });

        // The window's gravity, animation and size are set before show, so the dialog opens pinned
        // to the bottom and spans the full width.
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.show();
    }

    /*There are three tabs
    *Get Current Tab position. and Apply Filter
    * */

    public void applyFilterToCurrentTab() {
        switch (viewPager.getCurrentItem()) {
            case 0:
                myRequestsFragment = (MyLookieRequestFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());

                if (myRequestsFragment != null) {
                    myRequestsFragment.reload(filterStatus);
                }
                break;

            case 1:
                receivedRequestsFragment = (ReceivedLookieRequestFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());

                if (receivedRequestsFragment != null) {
                    receivedRequestsFragment.reload(filterStatus);
                }
                break;

            case 2:
                favoritesFragment = (LookieRequestListFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());

                if (favoritesFragment != null) {
                    favoritesFragment.reload();
                }
                break;
        }
    }

    /**
     * Every resume sets isActive and returns the pager to the first tab, so coming back from the
     * post or photo screen shows My Requests.
     */
    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        if (pagerAdapter != null) {
            viewPager.setCurrentItem(0);
        }
    }
}
