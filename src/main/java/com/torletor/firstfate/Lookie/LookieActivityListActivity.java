/*
 * Shows three tabbed lists of posts in a pager, plus a fan-out menu of capture and pick actions
 * that lead to a new post. A menu tap stores actionType. On Android 6 and later it then checks
 * runtime permissions, and when they are granted it opens the camera, a gallery picker, a video
 * picker, the audio recorder or another screen. Results come back through
 * onRequestPermissionsResult and onActivityResult, keyed by request code. Images pass through a
 * crop step and a photo screen that forwards to the post screen, while videos and recordings go
 * straight to the post screen. actionType, filePath, tempImagePath and isLive are set before a
 * launch and read when its result arrives, so each must be assigned before the matching start
 * call.
 */
package com.torletor.firstfate.Lookie;

import adapter.SlidingTabLayout;
import com.torletor.firstfate.PhotoActivity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.arclayout.ArcLayout;
import com.torletor.firstfate.R;
import com.torletor.magiccamera.activity.CameraActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import untils.BaseActivity;
import untils.FilePathResolver;
import untils.SnackbarHelper;

/**
 * The activity is the click listener for the back area, search icon, add button and every arc menu
 * child, and onClick tells them apart by view id.
 */
public class LookieActivityListActivity extends BaseActivity implements View.OnClickListener{
    ViewPager viewPager;
    SlidingTabLayout slidingTab;
    LookieTabAdapter pagerAdapter;
    RelativeLayout backLayout;
    ImageView addButton;
    /**
     * Static, so every instance shares it; it is sent as the "post_type" extra to both the post
     * screen and the photo screen.
     */
    static String postType = "common";
    Uri imageUri;
    String pickerTitle = " Select Recent Images or Open Gallery ";
    /**
     * filePath is the local path handed to the crop step or the post screen. It is set by the
     * gallery picker, the camera result, a picked video or a newly created audio file.
     * tempImagePath holds the camera output path between openCamera and the result for request 10.
     */
    String filePath = "", tempImagePath;
    /**
     * "1" for media captured now (camera, audio recorder) and "0" for media picked from storage;
     * it is forwarded as the "is_live" extra.
     */
    String isLive = "0";
    private Uri cropUri;
    /**
     * The adapter's getItem returns these instances. The page listener and onBackPressed replace
     * them with whatever instantiateItem returns.
     */
    LookieFriendFragment friendsFragment=new LookieFriendFragment();
    LookiePopularFragment popularFragment=new LookiePopularFragment();
    LookieMyListFragment myLookiesFragment=new LookieMyListFragment();

    View menuLayout;
    ArcLayout arcLayout;

    /**
     * Records which menu action is waiting on a permission answer, so the same action can run once
     * the grant arrives: "camera", "gallery", "audio", "video_camera" or "video_gallery".
     */
    String actionType = "";
    /**
     * Checked by checkMediaPermissions, which requests any missing ones with code 111.
     */
    String[] cameraPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
    };

    /**
     * Checked by checkAudioPermissions, which requests any missing ones with code 333.
     */
    String[] audioPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lookie_activity_list_activity);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        backLayout = (RelativeLayout) findViewById(R.id.lay_back);
        pagerAdapter = new LookieTabAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Only the first callback with zero offset and zero pixels calls onPageSelected(0). The
            // flag then stays false, so later settled scrolls never repeat it.
            Boolean initialLoad = true;
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (initialLoad && positionOffset == 0.0f && positionOffsetPixels == 0) {
                    onPageSelected(0);
                    initialLoad = false;
                }
            }

            // Refreshes the fragment of the tab at the given position
            @Override
            public void onPageSelected(int position) {
                // Each case casts to the type fixed for that position (0 friends, 1 popular, 2 own
                // list), so this order must match the adapter's getItem and onBackPressed.
                switch (position) {
                    case 0:
                        // For a state pager adapter, instantiateItem returns the fragment already
                        // held at that position, or creates one through getItem. The field
                        // therefore points at the fragment actually shown.
                        friendsFragment = (LookieFriendFragment) pagerAdapter.instantiateItem(viewPager, position);
                        if (friendsFragment != null) {
                            friendsFragment.refreshList();
                        }
                        break;
                    case 1:
                        popularFragment = (LookiePopularFragment) pagerAdapter.instantiateItem(viewPager, position);
                        // The popular tab hides its overlay instead of reloading; popLayout
                        // can still be null, hence the second check.
                        if (popularFragment != null && popularFragment.popLayout != null) {
                            popularFragment.popLayout.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        myLookiesFragment = (LookieMyListFragment) pagerAdapter.instantiateItem(viewPager, position);
                        if (myLookiesFragment != null) {
                            myLookiesFragment.reloadList();
                        }
                        break;
                }
            }
        });
        slidingTab = (SlidingTabLayout) findViewById(R.id.slideTab);
        // Colors are passed as resource ids, not as resolved color values.
        slidingTab.setSelectColor(R.color.myblue);
        slidingTab.setDeSelectColor(R.color.white);
        slidingTab.setSelectBackgroundColor(R.color.sliding);
        slidingTab.setDeSelectBackgroundColor(R.color.sliding);
        slidingTab.setDistributeEvenly(true);
        slidingTab.setSelectTabStripColor(R.color.white);
        slidingTab.setViewPager(viewPager);
        backLayout.setOnClickListener(this);
        findViewById(R.id.img_search).setOnClickListener(this);
        addButton = findViewById(R.id.img_add);
        addButton.setOnClickListener(this);
        menuLayout = findViewById(R.id.menu_layout);
        arcLayout = findViewById(R.id.arc_layout);
        arcLayout.setArc(com.ogaclejapan.arclayout.Arc.BOTTOM);
        // Each arc child routes its clicks to onClick, where ids such as addPhotoBtn pick the
        // action.
        for (int index = 0, size = arcLayout.getChildCount(); index < size; index++) {
            arcLayout.getChildAt(index).setOnClickListener(this);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) addButton.getLayoutParams();
        layoutParams.setLayoutDirection(Gravity.BOTTOM);

        com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        // Opens on the Popular tab at index 1 rather than on the first tab.
        if (pagerAdapter != null)
            viewPager.setCurrentItem(1);
    }

    @Override
    public void refresh() {
        // Sets the inherited refreshing flag before notifyDataSetChanged() on the adapter, the same
        // pair onResume uses.
        refreshing = true;
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Fixed three pages; Titles and getItem must keep the same position order as the page listener
     * above.
     */
    public class LookieTabAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        CharSequence Titles[] = {"Friends", "Popular", "My Lookies"};
        /**
         * Must not exceed Titles.length, because getPageTitle indexes Titles directly and a larger count
         * throws ArrayIndexOutOfBoundsException.
         */
        int pageCount = 3;

        public LookieTabAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the activity's own fragment fields in the same order as Titles. getCount is 3,
         * so the pager only asks for positions 0 to 2, and the default branch falls back to the
         * friends list.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return friendsFragment;
                case 1:
                    return popularFragment;
                case 2:
                    return myLookiesFragment;
                default:
                    return friendsFragment;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Titles[position];
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_add: {
                // The add button's selected state records whether the menu is open, and it is
                // flipped after each show or hide. On the first tap the button is unselected, so
                // showMenu runs and the state becomes selected; the second tap hides the menu and
                // clears it.
                if (view.isSelected()) {
                    hideMenu();
                } else {
                    showMenu();
                }
                view.setSelected(!view.isSelected());
            } break;

            case R.id.lay_back:
                finish();
                break;

            case R.id.img_search:
                startActivity(new Intent(LookieActivityListActivity.this, LookieSearchFriendActivity.class));
                break;

            case R.id.addPhotoBtn:
                // actionType is stored before the permission check because the grant may arrive
                // later in onRequestPermissionsResult, which reads it. Below Android 6 there are
                // no runtime permissions, so the action launches directly. The menu is then closed
                // and the button deselected so the next tap opens it again.
                actionType = "camera";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkMediaPermissions();
                } else {
                    openCamera();
                }
                hideMenu();
                addButton.setSelected(false);
                break;

            case R.id.addLookieFromGalleryBtn:
                actionType = "gallery";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkMediaPermissions();
                } else {
                    openGallery();
                }
                hideMenu();
                addButton.setSelected(false);
                break;

            case R.id.addAudioBtn:
                // Audio checks the audioPermissions set and code 333, not the camera set.
                actionType = "audio";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkAudioPermissions();
                } else {
                    openAudioRecorder();
                }
                hideMenu();
                addButton.setSelected(false);
                break;

            case R.id.addVideoBtn:
                actionType = "video_camera";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkMediaPermissions();
                } else {
                    openVideoCamera();
                }
                hideMenu();
                addButton.setSelected(false);
                break;

            case R.id.galleryVideoBtn:
                actionType = "video_gallery";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkMediaPermissions();
                } else {
                    openVideoGallery();
                }
                hideMenu();
                addButton.setSelected(false);
                break;

            // Needs no permission, so it only opens the request screen and closes the menu.
            case R.id.requestLookieBtn:
                startActivity(new Intent(this, LookieRequestSendActivity.class));
                hideMenu();
                addButton.setSelected(false);
                break;
        }
    }

    /**
     * Only permissions not yet granted are requested, and the flow continues in
     * onRequestPermissionsResult under 333. When all are already granted, it runs openVideoCamera
     * if actionType is "video_camera" and the recorder otherwise.
     */
    private void checkAudioPermissions() {
        List<String> lstPermissionsNeeded = new ArrayList<>();
        for (String perm : audioPermissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                lstPermissionsNeeded.add(perm);
            }
        }
        if (!lstPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, lstPermissionsNeeded.toArray(new String[lstPermissionsNeeded.size()]), 333);
        } else {
            if (actionType.equals("video_camera")) {
                openVideoCamera();
            }
            else {
                openAudioRecorder();
            }
        }
    }

    /**
     * Like the audio check but uses code 111. When nothing is missing, it dispatches on
     * actionType; a value matching none of the four branches opens nothing.
     */
    private void checkMediaPermissions() {
        List<String> lstPermissionsNeeded = new ArrayList<>();
        for (String perm : cameraPermissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                lstPermissionsNeeded.add(perm);
            }
        }
        if (!lstPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, lstPermissionsNeeded.toArray(new String[lstPermissionsNeeded.size()]), 111);
        } else {
            if (actionType.equals("gallery"))
                openGallery();
            else if (actionType.equals("camera"))
                openCamera();
            else if (actionType.equals("video_gallery"))
                openVideoGallery();
            else if (actionType.equals("video_camera"))
                openVideoCamera();
        }
    }

    /**
     * dx and dy are the offset from the item to the add button. The item starts translated onto
     * the button, then spins twice (720 degrees) back to its laid-out spot. For example, with the
     * button at x=500 and the item at x=300, dx=200: the item starts 200 px to the right and ends
     * at translation 0.
     */
    private Animator showItemAnimator(View item) {
        float dx = addButton.getX() - item.getX();
        float dy = addButton.getY() - item.getY();
        item.setRotation(0f);
        item.setTranslationX(dx);
        item.setTranslationY(dy);
        return ObjectAnimator.ofPropertyValuesHolder(item,
                AnimatorUtils.rotation(0f, 720f),
                AnimatorUtils.translationX(dx, 0f),
                AnimatorUtils.translationY(dy, 0f)
        );
    }

    /**
     * The reverse of showItemAnimator: it moves the item from its spot onto the add button.
     * Translation is reset to 0 at the end so the next showItemAnimator measures from the laid-out
     * position.
     */
    private Animator hideItemAnimator(final View item) {
        float dx = addButton.getX() - item.getX();
        float dy = addButton.getY() - item.getY();
        Animator animator = ObjectAnimator.ofPropertyValuesHolder(
                item,
                AnimatorUtils.rotation(720f, 0f),
                AnimatorUtils.translationX(0f, dx),
                AnimatorUtils.translationY(0f, dy)
        );
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                item.setTranslationX(0);
                item.setTranslationY(0);
            }
        });
        return animator;
    }

    private void showMenu() {
        // Made visible before animating so the items are drawn while they fly out; all items move
        // together over 400 ms with an overshoot.
        menuLayout.setVisibility(View.VISIBLE);
        List<Animator> animList = new ArrayList<>();
        for (int i = 0, len = arcLayout.getChildCount(); i < len; i++) {
            animList.add(showItemAnimator(arcLayout.getChildAt(i)));
        }
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(400);
        animSet.setInterpolator(new OvershootInterpolator());
        animSet.playTogether(animList);
        animSet.start();
    }

    /**
     * Children are collected in reverse order, but playTogether starts them all at once, so the
     * order has no effect on timing. The layout is hidden only when the set ends, so items stay
     * visible until they have retracted. Several paths call this when the menu may already be
     * closed.
     */
    private void hideMenu() {
        List<Animator> animList = new ArrayList<>();
        for (int i = arcLayout.getChildCount() - 1; i >= 0; i--) {
            animList.add(hideItemAnimator(arcLayout.getChildAt(i)));
        }
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(400);
        animSet.setInterpolator(new AnticipateInterpolator());
        animSet.playTogether(animList);
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuLayout.setVisibility(View.INVISIBLE);
            }
        });
        animSet.start();
    }

    /**
     * Picked images count as not live. The picker previews up to 500 recent images. On selection,
     * the URI is resolved to a file path and sent to cropImage.
     */
    private void openGallery() {
        isLive = "0";
        gun0912.tedbottompicker.TedBottomPicker.Builder builder = (gun0912.tedbottompicker.TedBottomPicker.Builder) gun0912.tedbottompicker.TedBottomPicker.with(LookieActivityListActivity.this);
        builder.showTitle(true);
        builder.setPreviewMaxCount(500);
        builder.setSelectedUri(imageUri);
        builder.setCameraTileBackgroundResId(R.color.myblue);
        builder.setTitle(pickerTitle);
        builder.show(new gun0912.tedbottompicker.TedBottomSheetDialogFragment.OnImageSelectedListener() {
            @Override
            public void onImageSelected(Uri uri) {
                imageUri = uri;
                filePath = untils.FilePathResolver.getFilePath(LookieActivityListActivity.this, imageUri);
                cropImage(20);
            }
        });
    }

    /**
     * Does nothing when filePath is empty or no destination file can be created. The source path
     * is wrapped in a content URI under the app's provider authority, and the destination is a
     * file URI of the new image file. The crop result comes back under UCrop.REQUEST_CROP, at most
     * 1024 px on each side.
     */
    private void cropImage(int requestCode) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = FilePathResolver.createImageFile();
            if (file != null) {
                String dirPath = file.getAbsolutePath();
                final Uri destinationUri = Uri.fromFile(file);
                dirPath = file.getAbsolutePath();
                // This local imageUri shadows the field, so the field keeps the picker's URI.
                Uri imageUri = FileProvider.getUriForFile(this, "com.torletor.firstfate.provider", new File(filePath));
                com.yalantis.ucrop.UCrop crop = com.yalantis.ucrop.UCrop.of(imageUri, destinationUri);
                crop.withAspectRatio(0, 0);
                crop.withMaxResultSize(1024, 1024);
                crop.start(this);
            }
        }
    }

    /**
     * The chosen video returns under request 31, where its path is resolved and posted directly
     * without cropping.
     */
    private void openVideoGallery() {
        isLive = "0";
        Intent videoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        videoPickerIntent.setType("video/*");
        startActivityForResult(videoPickerIntent, 31);
    }

    /**
     * Builds a timestamped path in an app subfolder of public storage. Types 1 and 2 go under
     * Pictures, as IMG_<stamp>.jpg or VID_<stamp>.mp4, and type 3 goes under Music with a .wav
     * name. Any other type, or a folder that cannot be created, returns null. The stamp has
     * one-second resolution, so two calls within the same second yield the same path.
     */
    private static String createMediaFile(int type) {
        File mediaStorageDir = null;
        if (type == 1 || type == 2) {
            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FirstFate");
        } else if(type == 3) {
            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "FirstFate");
        }

        if (mediaStorageDir == null) {
            return null;
        }

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;

        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else if (type == 2){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        } else {
            if(type == 3) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".wav");
            }
            else
                return null;
        }
        return mediaFile.getAbsolutePath();
    }

    /**
     * Sends the current filePath together with the given type ("video" or "music"), an empty
     * request id, postType and isLive, then closes the menu.
     */
    private void openPostActivity(String type) {
        Intent imageIntent = new Intent(LookieActivityListActivity.this, LookiePostActivity.class);
        imageIntent.putExtra("filePath", filePath);
        imageIntent.putExtra("type", type);
        imageIntent.putExtra("request_id", "");
        imageIntent.putExtra("post_type", postType);
        imageIntent.putExtra("is_live", isLive);
        startActivity(imageIntent);
        hideMenu();
    }

    /**
     * The photo always goes to a fixed temp.jpg in the external storage root, overwriting the
     * previous one. Its path is kept in tempImagePath for the result under request 10. A provider
     * URI is passed as the output so the camera app can write the file.
     */
    private void openCamera(){
        File sdCard = Environment.getExternalStorageDirectory();
        File f = new File(sdCard, "temp.jpg");
        tempImagePath = f.getAbsolutePath();
        isLive = "1";
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri tempImageUri = FileProvider.getUriForFile(this, "com.torletor.firstfate.provider", f);
        i.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);

        startActivityForResult(i, 10);
    }

    /**
     * Opens the in-app camera screen without asking for a result, so nothing about that capture
     * comes back to onActivityResult.
     */
    private void openVideoCamera(){
        Intent i = new Intent(this, CameraActivity.class);
        startActivity(i);
        hideMenu();
    }

    /**
     * These permission requests do not block, so recording setup continues right after them
     * whatever the user answers.
     */
    public void openAudioRecorder() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }

        isLive = "1";
        // The output path is created before the recorder is configured; if it is null, the user
        // sees a message and no recording starts.
        filePath = createMediaFile(3);
        if (filePath == null) {
            showMessage("Unable to create a file for the audio recording.");
            return;
        }
        Log.d("ful", filePath);

        int primaryColor=ContextCompat.getColor(this, R.color.primary);
        // Start recording
        cafe.adriel.androidaudiorecorder.AndroidAudioRecorder recorder = cafe.adriel.androidaudiorecorder.AndroidAudioRecorder.with(this);
        recorder.setFilePath(filePath);
        recorder.setColor(primaryColor);
        // The finished recording returns under request code 0, which onActivityResult posts as
        // "music".
        recorder.setRequestCode(0);
        recorder.setSource(cafe.adriel.androidaudiorecorder.model.AudioSource.MIC);
        recorder.setChannel(cafe.adriel.androidaudiorecorder.model.AudioChannel.STEREO);
        recorder.setSampleRate(cafe.adriel.androidaudiorecorder.model.AudioSampleRate.HZ_48000);
        recorder.setAutoStart(false);
        recorder.setKeepDisplayOn(true);
        recorder.record();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UCrop.RESULT_ERROR reports a crop error for every request except 10 and 30
        if (resultCode == com.yalantis.ucrop.UCrop.RESULT_ERROR && requestCode != 10 && requestCode != 30) {
            com.yalantis.ucrop.UCrop.getError(data);
            SnackbarHelper.showResourceMessage(LookieActivityListActivity.this, R.string.error_img_not_found);
            return;
        }
        switch (requestCode) {
            // If the capture is canceled, the temp file is deleted. If it succeeds, the temp path
            // becomes filePath and the photo goes to the crop step.
            case 10: {
                try {
                    if (resultCode != RESULT_OK) {
                        untils.FilePathResolver.deleteFile(LookieActivityListActivity.this, Uri.parse(tempImagePath));
                    } else {
                        if (!TextUtils.isEmpty(tempImagePath)) {
                            filePath = tempImagePath;
                        }
                        if (FilePathResolver.createImageFile() != null) {
                            cropImage(10);
                        }
                    }
                } catch (Exception e) {
                    SnackbarHelper.showResourceMessage(LookieActivityListActivity.this, R.string.error_img_not_found);
                }
                break;
            }
            // A null data intent throws inside the try, and the catch turns it into the
            // image-not-found message.
            case 20: {
                if (resultCode == RESULT_OK) {
                    try {
                        filePath = FilePathResolver.getFilePath(LookieActivityListActivity.this, data.getData());
                        cropImage(20);
                    } catch (Exception e) {
                        SnackbarHelper.showResourceMessage(LookieActivityListActivity.this, R.string.error_img_not_found);
                    }
                }
                break;
            }
            case 70: {
                if (resultCode == RESULT_OK) {
                    try {
                        filePath = FilePathResolver.getFilePath(LookieActivityListActivity.this, data.getData());
                        cropImage(70);
                    } catch (Exception e) {
                        SnackbarHelper.showResourceMessage(LookieActivityListActivity.this, R.string.error_img_not_found);
                    }
                }
                break;
            }
            // Posts the current filePath as a video without reading the returned intent.
            case 30: {
                if (resultCode == RESULT_OK) {
                    openPostActivity("video");
                }
                break;
            }
            // Result from openVideoGallery: the returned URI is resolved to a path and posted as a
            // video.
            case 31: {
                if (resultCode == RESULT_OK) {
                    try {
                        filePath = FilePathResolver.getFilePath(this, data.getData());
                        openPostActivity("video");
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                        SnackbarHelper.showResourceMessage(LookieActivityListActivity.this, R.string.error_img_not_found);
                    }
                }
                break;
            }
            // The cropped image URI is set as the intent data for the photo screen. The "next"
            // extra names the post screen class to open after it, and the other extras are read by
            // that screen.
            case com.yalantis.ucrop.UCrop.REQUEST_CROP: {
                if (resultCode == RESULT_OK) {
                    cropUri = com.yalantis.ucrop.UCrop.getOutput(data);
                    Intent imageIntent = new Intent(LookieActivityListActivity.this, PhotoActivity.class).putExtra("next", "com.torletor.firstfate.Lookie.LookiePostActivity");
                    imageIntent.putExtra("e1", 2);
                    imageIntent.putExtra("post_type", postType);
                    imageIntent.putExtra("is_live", isLive);
                    imageIntent.setData(cropUri);
                    startActivity(imageIntent);
                }
                break;
            }
            case 0: {
                if (resultCode == RESULT_OK) {
                    openPostActivity("music");
                }
                break;
            }
        }
    }

    /**
     * On the Popular tab, Back first hides a visible popLayout and only leaves on a second press.
     * If that fragment or popLayout is null, Back does nothing. Tabs 0 and 2 use the default
     * behavior, and any other index finishes the activity.
     */
    @Override
    public void onBackPressed() {
        int currentItem = viewPager.getCurrentItem();
        switch (currentItem) {
            case 1:
                popularFragment = (LookiePopularFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                if (popularFragment == null || popularFragment.popLayout == null) {
                    return;
                }
                if (popularFragment.popLayout.getVisibility() == View.VISIBLE) {
                    popularFragment.popLayout.setVisibility(View.GONE);
                } else {
                    super.onBackPressed();
                }
                break;
            case 0:
            case 2:
                super.onBackPressed();
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * A single denied permission shows an alert and stops. If every permission is granted, the
     * action recorded in actionType resumes. An empty grantResults array skips the loop and
     * proceeds. Requests sent with code 0 match no case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 111: {
                for (int i = 0; i < grantResults.length; ++i) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        showAlert("Needed to Take Photos and Videos for sharing");
                        return;
                    }
                }
                if (actionType.equals("gallery"))
                    openGallery();
                else if (actionType.equals("camera"))
                    openCamera();
                else if (actionType.equals("video_gallery"))
                    openVideoGallery();
                else if (actionType.equals("video_camera"))
                    openVideoCamera();
                break;
            }
            case 333: {
                for (int i = 0; i < grantResults.length; ++i) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        showAlert("Needed to record audio for Videos and audio clips.");
                        return;
                    }
                }
                // Always opens the recorder, whatever actionType holds.
                openAudioRecorder();
                break;
            }
        }
    }

    /**
     * Runs on every return to this screen, including after the post, search and capture screens
     * close.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshing = true;
        pagerAdapter.notifyDataSetChanged();
    }
}
