/*
 * Runs a camera screen that takes photos or videos of up to 60 seconds through CameraController,
 * or lets the user pick media from the gallery, and passes the result with the talent and
 * portfolio ids to the next screen. All buttons share one click listener. A photo comes back
 * through onPictureSaved and a recording through onRecordingFinished, and both open the same
 * preview dialog. From the preview, a photo is cropped with UCrop, and onActivityResult sends the
 * crop output to openSavedMedia or openEditor depending on fromGallery; a video skips the crop.
 * The flags isVideo, fromGallery, isCapturing and isPaused, plus mediaUri and videoUri, are shared
 * state that each step sets for a later step to read, while captureTimer runs on a single-thread
 * executor during recording.
 */
package com.torletor.firstfate.talent;

import android.Manifest;
import com.torletor.firstfate.PhotoProfileBulkActivity;
import com.torletor.firstfate.PhotoActivity;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import camera.magic.core.CameraController;
import camera.magic.core.filter.helper.FilterType;
import camera.magic.core.settings.CameraSettings;
import camera.magic.core.capture.CaptureTask;
import camera.magic.ui.adapter.FilterAdapter;

import com.torletor.facespotter.FaceChooseActivity;
import com.torletor.firstfate.FragmentChangeActivity;
import com.torletor.firstfate.R;
import com.torletor.magiccamera.widget.CircularProgressView;
import com.torletor.magicfilter.widget.MagicCameraView;
import com.wiselysoft.tattoo.MainActivity;
import com.yalantis.ucrop.UCrop;

import gun0912.tedbottompicker.TedBottomSheetDialogFragment;
import gun0912.tedbottompicker.TedBottomPicker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import untils.ApiClient;
import untils.FilePathResolver;
import untils.SnackbarHelper;

/**
 * Receives photo results through CaptureTask.CameraEventListener.onPictureSaved (this activity is
 * passed to takePicture) and recording results through
 * MagicCameraView.RecordListener.onRecordingFinished (this activity is set as the view's listener
 * in initViews).
 */
public class TalentLandscapeCameraActivity extends AppCompatActivity implements CaptureTask.CameraEventListener, MagicCameraView.RecordListener {

    private LinearLayout filterLayout;
    private RecyclerView filterList;
    private CameraController cameraEngine;
    private FilterAdapter filterAdapter;
    /**
     * The capture button itself (view id mCapture); it also draws recording progress against a
     * total of 60000, the same millisecond units that captureTimer counts in.
     */
    private CircularProgressView captureProgress;
    /**
     * Shown only while a recording is running; capturePhoto and the stop branch of toggleRecording
     * hide it again.
     */
    private ImageView pauseButton;
    private ImageView modeButton;
    TextView sceneButton;
    ImageView flashButton;
    private ImageView previewButton;
    private ImageView aspectButton;
    MagicCameraView cameraView;
    /**
     * Distance between the first two pointers at the previous touch event; adjustZoom compares the
     * new distance with it to decide the zoom direction.
     */
    float pinchDistance;
    /**
     * Decides whether the next toggleRecording call stops or starts; it is flipped at the end of
     * every call that is not refused because of a pause.
     */
    private boolean isRecording = false;
    /**
     * True only when onPause paused a running recording that the user had not paused; onResume
     * resumes only in that case. Volatile because captureTimer reads it on the executor thread.
     */
    private volatile boolean pausedInBackground = false;
    /**
     * Pause set by the pause button. While it is set, toggleRecording refuses to start or stop and
     * captureTimer stops counting time.
     */
    private volatile boolean isPaused = false;
    /**
     * True from the start of a recording until its stop. It is captureTimer's loop condition,
     * gates the pause and resume in onPause and onResume, and blocks tap-to-focus.
     */
    volatile boolean isCapturing = false;
    boolean isFrontCamera = false;
    /**
     * Chooses what the preview dialog shows and whether Save and Share skips the crop; every
     * capture or pick path sets it before the preview or routing reads it.
     */
    boolean isVideo = false;
    /**
     * After a crop, true sends the result to openEditor and false sends it to openSavedMedia.
     */
    boolean fromGallery = false;
    // 1 = photo mode, 2 = video mode
    private int captureMode = 1;
    /**
     * Set after any filter pick, including NONE. The first back press only clears the filter; a
     * second one leaves the screen.
     */
    private boolean filterApplied = false;
    /**
     * Last recorded or picked video. For a recording it ends up as a FileProvider content URI set
     * in onVideoSaved.
     */
    Uri videoUri;
    /**
     * Photo shown in the preview and used as the crop source; onActivityResult replaces it with
     * the crop output.
     */
    Uri mediaUri;
    /**
     * Last gallery selection, handed back to the picker so earlier picks start out selected.
     */
    public ArrayList<Uri> selectedUris = new ArrayList<>();
    /**
     * The audio permission uses code 1000 and the storage permission uses 1001. elapsedMillis is
     * written by the timer thread.
     */
    int elapsedMillis, recordPermissionCode = 1000;
    /**
     * Forwarded unchanged to every screen this activity starts.
     */
    String talentId = "", portfolioId = "";
    /**
     * Single worker for captureTimer. toggleRecording replaces it after each stop because a
     * shut-down executor rejects new tasks.
     */
    ExecutorService executor;
    /**
     * The adapter lists filters in this order; NONE comes first, so it is the first entry in the
     * filter strip.
     */
    private final FilterType[] filterTypes = {FilterType.NONE, FilterType.BRANNAN, FilterType.SUNSET,
            FilterType.SKINWHITEN, FilterType.ROMANCE, FilterType.SAKURA,
            FilterType.WARM, FilterType.ANTIQUE, FilterType.NOSTALGIA, FilterType.CALM,
            FilterType.LATTE, FilterType.TENDER, FilterType.COOL, FilterType.EMERALD,
            FilterType.EVERGREEN, FilterType.CRAYON, FilterType.SKETCH, FilterType.AMARO,
            FilterType.BROOKLYN, FilterType.EARLYBIRD, FilterType.FREUD, FilterType.HEFE,
            FilterType.HUDSON, FilterType.INKWELL, FilterType.KEVIN, FilterType.LOMO,
            FilterType.GOGH, FilterType.AURORA, FilterType.N1977, FilterType.NASHVILLE,
            FilterType.PIXAR, FilterType.RISE, FilterType.SIERRA, FilterType.OVERCAST,
            FilterType.SUTRO, FilterType.TOASTER2, FilterType.VALENCIA, FilterType.WALDEN,
            FilterType.XPROII, FilterType.SEPIA, FilterType.VGOGH, FilterType.FAIRYTALE,
            FilterType.HEALTHY, FilterType.SWEETS, FilterType.SUNRISE, FilterType.WHITECAT,
            FilterType.BLACKCAT};
    /**
     * 0 means the camera view fills the screen. Any other value sets the view width to height /
     * aspect in initViews.
     */
    float aspect = 0f;
    /**
     * File of the last photo or video capture; the preview's Delete button removes this path.
     */
    String outputPath = "";
    /**
     * Applies the picked filter to the live camera and marks a filter as active for onBackPressed.
     */
    private FilterAdapter.OnFilterChangeListener filterSelectListener = new FilterAdapter.OnFilterChangeListener() {
        @Override
        public void onFilterChanged(FilterType filterType) {
            cameraEngine.setFilter(filterType);
            filterApplied = true;
        }
    };

    /**
     * Shared by every button wired in initViews; the branch is chosen by the tapped view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.btn_camera_beauty:
                    final Dialog beautyDialog = new Dialog(TalentLandscapeCameraActivity.this);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View dialogView = inflater.inflate(R.layout.beautify_dialog, (ViewGroup) findViewById(R.id.beauty_pop));
                    beautyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    beautyDialog.setContentView(dialogView);
                    Button runBeauty = dialogView.findViewById(R.id.select_beauty);
                    SeekBar beautyVal = dialogView.findViewById(R.id.seek_val);
                    // The slider starts at the stored CameraSettings.beautyLevel, and every move
                    // is applied to the camera at once.
                    beautyVal.setProgress(CameraSettings.beautyLevel);
                    beautyVal.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            cameraEngine.setBeautyLevel(progress);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                    runBeauty.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dialog button reapplies the value held in
                            // CameraSettings.beautyLevel before closing.
                            cameraEngine.setBeautyLevel(CameraSettings.beautyLevel);
                            beautyDialog.dismiss();
                        }
                    });
                    beautyDialog.show();

                    break;

                case R.id.btn_camera_pause:
                    // The pause toggle swaps the icon to show what the next tap will do: play
                    // while paused, pause while recording.
                    if (!isPaused) {
                        isPaused = true;
                        cameraEngine.pauseRecording(false);
                        pauseButton.setImageDrawable(ContextCompat.getDrawable(TalentLandscapeCameraActivity.this, com.torletor.firstfate.R.drawable.play_mc));
                    } else {
                        cameraEngine.resumeRecording(true);
                        isPaused = false;
                        pauseButton.setImageDrawable(ContextCompat.getDrawable(TalentLandscapeCameraActivity.this, com.torletor.firstfate.R.drawable.pause));
                    }
                    break;
                case R.id.btn_camera_mode:
                    toggleCaptureMode();
                    break;
                case R.id.btn_tattoo:
                    openTattoo();
                    break;
                case R.id.btn_face:
                    openFaceActivity();
                    break;
                case R.id.mCapture:
                    // The storage request uses recordPermissionCode + 1 as its request code.
                    // onRequestPermissionsResult treats any code other than recordPermissionCode
                    // as this request.
                    if (ContextCompat.checkSelfPermission(TalentLandscapeCameraActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        ActivityCompat.requestPermissions(TalentLandscapeCameraActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, recordPermissionCode + 1);
                    } else {
                        // A camera capture is not a gallery pick, so its crop result later goes
                        // through openSavedMedia.
                        fromGallery = false;
                        // In photo mode a tap takes a picture; in video mode the same tap starts
                        // or stops a recording.
                        if (captureMode == 1) {
                            capturePhoto();
                        } else {
                            toggleRecording();
                        }
                    }
                    break;
                case R.id.btn_camera_filter:
                    showFilterPanel();
                    break;
                case R.id.btn_camera_closefilter:
                    hideFilterPanel();
                    break;
                case R.id.btn_camera_switch:
                    // The rotation is set before switchCamera: 180 for the front camera and 0 for
                    // the back one, matching the 0 set in initViews.
                    isFrontCamera = !isFrontCamera;
                    if (isFrontCamera) {
                        cameraEngine.setRotation(180);
                    } else {
                        cameraEngine.setRotation(0);
                    }
                    cameraEngine.switchCamera();
                    break;

                case R.id.clicked_image:
                    // Tapping the thumbnail reopens the preview for the last capture, using
                    // whatever isVideo, mediaUri and videoUri still hold.
                    showPreviewDialog();
                    break;


            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // Extras are read before initViews because initViews sizes the camera view from aspect.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getExtras() != null) {
                // Bundle.getString returns null for a missing key, so an absent id replaces the ""
                // default with null.
                talentId = intent.getExtras().getString("talent_id");
                portfolioId = intent.getExtras().getString("portfolio_id");
                // Without the key, aspect stays 0 and the view fills the screen.
                if (intent.getExtras().containsKey("aspect"))
                    aspect = intent.getExtras().getFloat("aspect");
            }
        }

        // The executor must exist before the first recording, because toggleRecording submits
        // captureTimer to it.
        executor = Executors.newSingleThreadExecutor();
        // The controller is built on the GL camera view; initViews later hands the controller's
        // engine back to the same view.
        cameraEngine = new CameraController.Builder().build((MagicCameraView) findViewById(R.id.glsurfaceview_camera));
        initViews();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The recording is paused only if it is running and not already paused by the user. The
        // pausedInBackground mark lets onResume undo just this pause and not the user's.
        if (isCapturing && !isPaused) {
            cameraEngine.pauseRecording(true);
            pausedInBackground = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A missing or denied result stops here. Any other outcome retries the action that asked
        // for permission: recordPermissionCode belongs to the audio request from
        // toggleCaptureMode, and every other code is the storage request made by the capture
        // button.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // After an audio grant, toggleCaptureMode runs again and now passes its permission check
        // into video mode.
        if (requestCode == recordPermissionCode)
            toggleCaptureMode();
        else if (captureMode == 1) {
            capturePhoto();
            findViewById(R.id.btn_camera_pause).setVisibility(View.GONE);
        } else {
            toggleRecording();
        }
    }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts captureTimer's sleep, so its thread does not outlive the
        // activity.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The recording resumes only if onPause paused it. A recording the user paused stays
        // paused.
        if (isCapturing && pausedInBackground) {
            cameraEngine.resumeRecording(true);
            pausedInBackground = false;
        }
    }

    // Updates the progress ring and stops the recording after 60 seconds
    Runnable captureTimer = new Runnable() {
        @Override
        public void run() {
            // The count restarts from 0 on every recording, because each start submits this
            // runnable again.
            elapsedMillis = 0;
            try {
                // Each unpaused pass adds 50 ms, so the loop runs through 0, 50, … 60000 and exits
                // at 60050 after 1201 passes. The last value drawn is 60000, the total set on the
                // progress view. Paused passes only sleep, so paused time does not count toward
                // the limit.
                while (elapsedMillis <= 60000 && isCapturing) {
                    if (!isPaused && !pausedInBackground) {
                        captureProgress.setProcess(elapsedMillis);
                        Thread.sleep(50);
                        elapsedMillis += 50;
                    } else {
                        Thread.sleep(50);
                    }

                }
                // At the time limit the recording is still running, so the posted toggleRecording
                // stops it on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toggleRecording();
                    }
                });
            } catch (Exception e) {
                // A manual stop calls shutdownNow, which interrupts Thread.sleep. That run
                // normally ends here through the exception and does not post a second toggle.
                e.printStackTrace();
            }
        }
    };


    /**
     * Creates the folder if needed and builds the name VID_ + yyyyMM_dd-HHmmss + .mp4. Two
     * recordings started within the same second get the same path. The .mp4 suffix is what
     * deleteMedia uses to choose the video table.
     */
    public String createVideoPath() {
        getPicturesDir().mkdirs();
        return getPicturesDir().getAbsolutePath() + "/VID_" + new SimpleDateFormat("yyyyMM_dd-HHmmss").format(new Date()) + ".mp4";
    }

    private void cropImage(int quality) {
        // The method returns without cropping when there is no source or no output file, which
        // leaves the user on the camera screen.
        if (mediaUri == null)
            return;

        File croppedFile = FilePathResolver.createImageFile();
        if (croppedFile == null)
            return;
        // The crop is always treated as a photo, so any later preview or routing takes the image
        // branch.
        isVideo = false;
        Uri outputUri = Uri.fromFile(croppedFile);
        UCrop uCrop = UCrop.of(mediaUri, outputUri);
        uCrop.withAspectRatio(0, 0);
        // UCrop reports back to onActivityResult with UCrop.REQUEST_CROP, and from there
        // fromGallery decides the next screen.
        uCrop.withMaxResultSize(1024, 1024);
        uCrop.start(TalentLandscapeCameraActivity.this);
    }

    private void pickImages() {
        // The picker accepts 1 to 20 items, and pre-checks the previous selection through
        // setSelectedUriList.
        TedBottomSheetDialogFragment.BaseBuilder imagePicker = TedBottomPicker.with(this);
        imagePicker.setPeekHeight(1600);
        imagePicker.showTitle(true);
        imagePicker.setCompleteButtonText("Done");
        imagePicker.setPreviewMaxCount(500);
        imagePicker.setSelectedUriList(selectedUris);
        imagePicker.showCameraTile(false);
        imagePicker.setTitle("Select Image(s) or a Video");
        imagePicker.setSelectMaxCount(20);
        imagePicker.setSelectMinCount(1);
        imagePicker.setEmptySelectionText("None Selected");
        ((TedBottomPicker.Builder) imagePicker).showMultiImage(
                new TedBottomSheetDialogFragment.OnMultiImageSelectedListener() {
                    @Override
                    public void onImagesSelected(List<Uri> uris) {
                        // A single item is cropped first and, because fromGallery is true, then
                        // goes to openEditor. Two or more items go straight to the bulk screen
                        // without a crop.
                        fromGallery = true;
                        selectedUris = new ArrayList<Uri>(uris);
                        if (uris.size() == 1) {
                            mediaUri = uris.get(0);
                            cropImage(10);
                        } else
                            openBulkPhotos(selectedUris);
                    }
                });
    }

    private void showPreviewDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(TalentLandscapeCameraActivity.this);
        // Save and Share sends a video on directly and sends a photo through the crop. Delete
        // removes the captured file. Back only closes the dialog.
        builder.setPositiveButton("Save and Share", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (isVideo)
                    openSavedMedia(videoUri);
                else {
                    cropImage(70);

                }
                dialog.dismiss();
            }
        }).setNegativeButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Deletion targets outputPath, the last camera capture, not mediaUri or videoUri.
                deleteMedia(TalentLandscapeCameraActivity.this, new File(outputPath));
                dialog.dismiss();
            }
        }).setNeutralButton("Back", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();

            }
        });

        final AlertDialog previewDialog = builder.create();
        // One layout holds both a video view and an image view; onShow shows one and hides the
        // other based on isVideo.
        previewDialog.setView(getLayoutInflater().inflate(R.layout.video_preview_dialog, null));
        previewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        previewDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The views are looked up in onShow because an AlertDialog's content view exists
                // only once the dialog has been shown.
                VideoView videoView = ((VideoView) previewDialog.findViewById(R.id.popVid));
                ImageView imageView = ((ImageView) previewDialog.findViewById(R.id.popImg));
                if (isVideo) {
                    videoView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    MediaController mediaController = new MediaController(TalentLandscapeCameraActivity.this);
                    mediaController.setAnchorView(videoView);
                    mediaController.setMediaPlayer(videoView);
                    videoView.setMediaController(mediaController);
                    videoView.setVideoURI(videoUri);
                    // Playback starts when the video is prepared, and the completion listener
                    // starts it again, so the preview loops until the dialog closes.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    videoView.start();
                                }
                            });
                        }
                    });

                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    videoView.start();
                                }
                            });
                        }
                    });
                } else {
                    videoView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    // In photo mode the preview shows mediaUri, the FileProvider URI set in
                    // onPictureSaved.
                    imageView.setImageURI(mediaUri);
                }
            }

        });

        previewDialog.show();


    }

    /**
     * Video goes to TalentAddItemActivity as a file path. A photo goes to PhotoActivity (then TalentAddItemActivity) as
     * the intent data. Both carry the talent and portfolio ids, and finishing this activity keeps
     * back navigation from returning to the camera.
     */
    private void openEditor(Uri destination) {
        Intent intent;
        if (isVideo) {
            intent = new Intent(this, TalentAddItemActivity.class);
            // TalentAddItemActivity gets a file path for video, so the content URI is resolved
            // through FilePathResolver first.
            String path = FilePathResolver.getFilePath(this, destination);
            intent.putExtra("filePath", path);
            intent.putExtra("type", "video");
            intent.putExtra("post_type", "common");
            intent.putExtra("talent_id", talentId);
            intent.putExtra("portfolio_id", portfolioId);
        } else {
            // The extra "next" names the screen that PhotoActivity continues to after it.
            intent = new Intent(this, PhotoActivity.class).putExtra("next", "com.torletor.firstfate.talent.TalentAddItemActivity");
            intent.putExtra("e1", 2);
            intent.putExtra("post_type", "common");
            intent.putExtra("talent_id", talentId);
            intent.putExtra("portfolio_id", portfolioId);
            intent.setData(destination);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Sends every picked URI under "multiple" to the bulk photo screen with the same ids, and
     * closes the camera.
     */
    private void openBulkPhotos(ArrayList<Uri> photoList) {

        Intent intent = new Intent(this, PhotoProfileBulkActivity.class).putExtra("next", "com.torletor.firstfate.talent.TalentAddItemActivity");
        intent.putExtra("e1", 2);
        intent.putExtra("post_type", "common");
        intent.putExtra("talent_id", talentId);
        intent.putExtra("portfolio_id", portfolioId);
        intent.putParcelableArrayListExtra("multiple", photoList);
        startActivity(intent);
        finish();
    }

    /**
     * Same routing as openEditor, except that the photo branch sends mediaUri and ignores dest.
     * The crop handler in onActivityResult sets mediaUri to the crop output before calling this,
     * so both hold the same URI.
     */
    private void openSavedMedia(Uri dest) {
        if (isVideo) {
            Intent intent = new Intent(this, TalentAddItemActivity.class);
            String path = FilePathResolver.getFilePath(this, dest);
            intent.putExtra("filePath", path);
            intent.putExtra("type", "video");
            intent.putExtra("post_type", "common");
            intent.putExtra("talent_id", talentId);
            intent.putExtra("portfolio_id", portfolioId);
            startActivity(intent);

        } else {

            Intent intent = new Intent(this, PhotoActivity.class).putExtra("next", "com.torletor.firstfate.talent.TalentAddItemActivity");
            intent.putExtra("e1", 2);
            intent.putExtra("post_type", "common");
            intent.putExtra("talent_id", talentId);
            intent.putExtra("portfolio_id", portfolioId);
            intent.setData(mediaUri);
            startActivity(intent);
        }
        finish();
    }

    private void pickVideo() {
        fromGallery = true;
        // Picks one video from the external video store; the result comes back to onActivityResult
        // with request code 31.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("video/*");
        startActivityForResult(galleryIntent, 31);
    }

    private void openTattoo() {
        // The tattoo screen's result comes back with request code 50 and is cropped like a camera
        // photo.
        startActivityForResult(new Intent(this, MainActivity.class), 50);
    }

    /**
     * Straight-line distance between pointers 0 and 1; for example (100,100) and (400,500) give dx
     * 300 and dy 400, so the distance is 500. Callers make sure two pointers exist.
     */
    private float getPinchDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * The zoom moves one step per move event, however far the fingers travelled, and stays within
     * 0..getMaxZoom(). For example, zoom 5 with max 30 and a distance that grows from 500 to 520
     * becomes 6. An unchanged distance leaves the zoom as it is.
     */
    private void adjustZoom(MotionEvent event, Camera.Parameters parameters) {
        int maxZoom = parameters.getMaxZoom();
        int curZoom = parameters.getZoom();

        float newDist = getPinchDistance(event);
        if (newDist > pinchDistance) {
            if (curZoom < maxZoom)
                curZoom++;
        } else if (newDist < pinchDistance) {
            if (curZoom > 0)
                curZoom--;
        }
        // The baseline moves to the current distance so the next move event is compared with this
        // one.
        pinchDistance = newDist;
        cameraEngine.setZoom(curZoom);
    }

    private void hideFilterPanel() {
        // Slides the panel down by its own height over 200 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(filterLayout, "translationY", 0, filterLayout.getHeight());
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                filterLayout.setVisibility(View.INVISIBLE);
                // The capture button is enabled again on both end and cancel, so an interrupted
                // animation does not leave it unclickable.
                findViewById(R.id.mCapture).setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                filterLayout.setVisibility(View.INVISIBLE);
                findViewById(R.id.mCapture).setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    private void initViews() {
        filterLayout = (LinearLayout) findViewById(R.id.layout_filter);
        filterList = (RecyclerView) findViewById(R.id.filter_listView);
        // The rotation starts at 0 to match isFrontCamera being false.
        cameraEngine.setRotation(0);
        captureProgress = (CircularProgressView) findViewById(R.id.mCapture);
        captureProgress.setTotal(60000);
        captureProgress.setOnClickListener(clickListener);

        modeButton = (ImageView) findViewById(R.id.btn_camera_mode);
        pauseButton = (ImageView) findViewById(R.id.btn_camera_pause);
        findViewById(R.id.btn_camera_filter).setOnClickListener(clickListener);
        findViewById(R.id.btn_camera_closefilter).setOnClickListener(clickListener);
        findViewById(R.id.btn_camera_switch).setOnClickListener(clickListener);
        findViewById(R.id.btn_camera_mode).setOnClickListener(clickListener);
        findViewById(R.id.btn_camera_beauty).setOnClickListener(clickListener);
        findViewById(R.id.clicked_image).setOnClickListener(clickListener);
        findViewById(R.id.btn_camera_pause).setOnClickListener(clickListener);
        findViewById(R.id.btn_tattoo).setOnClickListener(clickListener);
        findViewById(R.id.btn_face).setOnClickListener(clickListener);

        sceneButton = findViewById(R.id.btn_scene_mode);
        flashButton = findViewById(R.id.btn_flash_switch);

        sceneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped list position is passed to setSceneMode and stored in
                // CameraSettings.sceneMode, which also preselects it the next time the dialog
                // opens. Reordering the labels changes the values that are sent.
                new AlertDialog.Builder(TalentLandscapeCameraActivity.this).setTitle("Choose Scene Mode")
                        .setSingleChoiceItems(new String[]{"Auto",
                                        "Action",
                                        "Beach",
                                        "Candlelight",
                                        "Fireworks",
                                        "HDR",
                                        "Landscape",
                                        "Night",
                                        "Portrait Night",
                                        "Party",
                                        "Snow",
                                        "Sports",
                                        "Steady",
                                        "Sunset",
                                        "Theatre"}, CameraSettings.sceneMode,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        cameraEngine.setSceneMode(which);
                                        CameraSettings.sceneMode = which;
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("Back", null).show();
            }
        });

        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(TalentLandscapeCameraActivity.this).setTitle("Choose Flash Mode")
                        .setSingleChoiceItems(new String[]{"Auto",
                                        "On",
                                        "Off"}, CameraSettings.flashMode,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The flash dialog works the same way: the position in
                                        // Auto, On, Off is both the value sent to the camera and
                                        // the stored preselection.
                                        cameraEngine.setFlashMode(which);
                                        CameraSettings.flashMode = which;
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("Back", null).show();
            }
        });

        previewButton = findViewById(R.id.btn_preview_mode);


        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to TalentCameraActivity with only the two ids, and finishes this
                // screen.
                Intent intent = new Intent(TalentLandscapeCameraActivity.this, TalentCameraActivity.class);
                intent.putExtra("talent_id", talentId);
                intent.putExtra("portfolio_id", portfolioId);
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.btn_gallery_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offers two cards: images through pickImages and a single video through
                // pickVideo. The dialog closes before either picker opens.
                AlertDialog.Builder builder = new AlertDialog.Builder(TalentLandscapeCameraActivity.this);
                builder.setNeutralButton("Back", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                    }
                });

                final AlertDialog optionDialog = builder.create();
                optionDialog.setView(getLayoutInflater().inflate(R.layout.gallery_option_select, null));
                optionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                optionDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // The cards are found in onShow because the dialog's inflated view is
                        // attached only once it is shown.
                        FrameLayout galleryCard = ((CardView) optionDialog.findViewById(R.id.card_gallery));
                        FrameLayout videoCard = ((CardView) optionDialog.findViewById(R.id.card_video));
                        galleryCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                optionDialog.dismiss();
                                pickImages();
                            }
                        });
                        videoCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                optionDialog.dismiss();
                                pickVideo();
                            }
                        });

                    }

                });

                optionDialog.show();
            }
        });

        aspectButton = findViewById(R.id.btn_aspect_switch);
        aspectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(TalentLandscapeCameraActivity.this);
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.aspect_dialog, (ViewGroup) findViewById(R.id.aspect_pop));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(dialogView);

                Button bBack = dialogView.findViewById(R.id.select_back);
                TextView fPort = dialogView.findViewById(R.id.portrait_full);
                TextView fHalf = dialogView.findViewById(R.id.portrait_small);
                TextView sHalf = dialogView.findViewById(R.id.landscape_small);
                TextView fLand = dialogView.findViewById(R.id.landscape_full);
                TextView sq = dialogView.findViewById(R.id.square);
                // The current layout is shown in bold: aspect 0 marks the full landscape option
                // and any value below 1 marks the small landscape one. This screen only ever sends
                // 0.75 to itself.
                if (aspect == 0)
                    fLand.setTypeface(null, Typeface.BOLD);
                else if (aspect < 1f)
                    sHalf.setTypeface(null, Typeface.BOLD);


                fPort.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(TalentLandscapeCameraActivity.this, TalentCameraActivity.class);
                        intent.putExtra("talent_id", talentId);
                        intent.putExtra("portfolio_id", portfolioId);
                        dialog.dismiss();
                        startActivity(intent);
                        finish();

                    }
                });

                // Opens TalentCameraActivity with is_portrait 1 and aspect 4/3.
                fHalf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(TalentLandscapeCameraActivity.this, TalentCameraActivity.class);
                        intent.putExtra("talent_id", talentId);
                        intent.putExtra("portfolio_id", portfolioId);
                        intent.putExtra("is_portrait", 1);
                        intent.putExtra("aspect", 4f / 3f);
                        dialog.dismiss();
                        startActivity(intent);
                        finish();

                    }
                });

                // Relaunches this activity without an aspect extra, so aspect stays 0 and the
                // preview fills the screen.
                fLand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(TalentLandscapeCameraActivity.this, TalentLandscapeCameraActivity.class);
                        intent.putExtra("talent_id", talentId);
                        intent.putExtra("portfolio_id", portfolioId);
                        dialog.dismiss();
                        startActivity(intent);
                        finish();

                    }
                });

                sHalf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(TalentLandscapeCameraActivity.this, TalentLandscapeCameraActivity.class);
                        intent.putExtra("talent_id", talentId);
                        intent.putExtra("portfolio_id", portfolioId);
                        // Relaunches this activity with aspect 0.75, which narrows the view width
                        // to height / 0.75.
                        intent.putExtra("aspect", 0.75f);
                        dialog.dismiss();
                        startActivity(intent);
                        finish();

                    }
                });

                sq.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(TalentLandscapeCameraActivity.this, TalentCameraActivity.class);
                        intent.putExtra("talent_id", talentId);
                        intent.putExtra("portfolio_id", portfolioId);
                        // Square opens TalentCameraActivity with aspect 1.
                        intent.putExtra("aspect", 1f);
                        dialog.dismiss();
                        startActivity(intent);
                        finish();

                    }
                });

                bBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                    }
                });


                dialog.show();
            }
        });


        // The filters scroll horizontally in the order of filterTypes, and a pick calls
        // filterSelectListener.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        filterList.setLayoutManager(linearLayoutManager);
        filterAdapter = new FilterAdapter(this, filterTypes);
        filterList.setAdapter(filterAdapter);
        filterAdapter.setOnFilterChangeListener(filterSelectListener);

        Point screenPoint = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenPoint);

        cameraView = (MagicCameraView) findViewById(R.id.glsurfaceview_camera);
        cameraView.setCameraEngine(cameraEngine.getCameraEngine());
        cameraView.setListener(this);
        // The view is sized to the whole display. With aspect set, the width becomes height /
        // aspect, truncated to int; for example, height 1080 and aspect 0.75 give a width of 1440.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cameraView.getLayoutParams();
        params.width = screenPoint.x;
        params.height = screenPoint.y;
        if (aspect != 0)
            params.width = (int) (params.height / aspect);
        cameraView.setLayoutParams(params);

        cameraView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getActionMasked();
                // Camera parameters are read fresh on every event, so zoom steps start from the
                // camera's current zoom.
                Camera.Parameters params = cameraEngine.getParameters();
                if (motionEvent.getPointerCount() > 1) {
                    // ACTION_POINTER_DOWN records the starting distance, so the first ACTION_MOVE
                    // compares against the real start of the pinch and not a stale value.
                    if (action == MotionEvent.ACTION_POINTER_DOWN) {
                        pinchDistance = getPinchDistance(motionEvent);
                    } else if (action == MotionEvent.ACTION_MOVE && params.isZoomSupported()) {
                        adjustZoom(motionEvent, params);
                    }
                } else if (!isCapturing) {
                    cameraEngine.focus();
                }
                // Returning true consumes every touch, so the view keeps receiving the rest of
                // each gesture.
                return true;
            }
        });
    }

    private void showFilterPanel() {
        // Slides the panel up from its own height to 0 over 200 ms. The capture button is made
        // unclickable at the start and stays so until hideFilterPanel finishes.
        ObjectAnimator animator = ObjectAnimator.ofFloat(filterLayout, "translationY", filterLayout.getHeight(), 0);
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                findViewById(R.id.mCapture).setClickable(false);
                filterLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.start();
    }

    private void toggleCaptureMode() {
        if (captureMode == 1) {
            // Only entering video mode needs RECORD_AUDIO. If it is denied, the method requests it
            // and returns, and onRequestPermissionsResult calls this method again after a grant.
            // Leaving video mode needs no check.
            if (ContextCompat.checkSelfPermission(TalentLandscapeCameraActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(TalentLandscapeCameraActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, recordPermissionCode);
                return;
            }
            captureMode = 2;
            // The mode icon always shows the other mode: a camera icon while in video mode and a
            // video icon while in photo mode.
            modeButton.setImageResource(R.drawable.white_icon_camera);
        } else {
            captureMode = 1;
            modeButton.setImageResource(R.drawable.video);
        }
    }

    private void capturePhoto() {
        isVideo = false;
        // A null file means the pictures folder could not be created, so the user gets a message
        // and nothing is captured.
        File file = createOutputFile();
        if (file == null) {
            SnackbarHelper.showMessage(this, "Oops, the photo could not be saved");
            return;
        }
        // outputPath is recorded before the capture so the preview's Delete button can remove this
        // file.
        outputPath = file.getPath();
        cameraEngine.takePicture(file, this);
        findViewById(R.id.btn_camera_pause).setVisibility(View.GONE);
    }

    @Override
    public void onPictureSaved(String outputFile) {
        ImageView clickedImage = ((ImageView) findViewById(R.id.clicked_image));
        // The saved file is exposed through a FileProvider content URI; the preview and the crop
        // both read mediaUri.
        mediaUri = FileProvider.getUriForFile(this, "com.torletor.firstfate.provider", new File(outputFile));
        clickedImage.setImageURI(mediaUri);
        showPreviewDialog();
    }

    private void toggleRecording() {
        // While the user has paused, the method refuses both start and stop and changes no state.
        if (isPaused) {
            SnackbarHelper.showMessage(this, "Oops, Video Paused. Kindly un-pause");
            return;
        }
        isVideo = true;
        if (isRecording) {
            // The stop branch resets the progress ring, stops the encoder, and brings back the
            // filter button that was hidden during recording.
            captureProgress.setProcess(0);
            cameraEngine.stopRecording();
            findViewById(R.id.btn_camera_pause).setVisibility(View.GONE);
            findViewById(R.id.btn_camera_filter).setVisibility(View.VISIBLE);
            // shutdownNow interrupts captureTimer. A new executor is needed because a shut-down
            // ExecutorService rejects every later execute call.
            executor.shutdownNow();
            executor = Executors.newSingleThreadExecutor();
            captureProgress.setBackground(ContextCompat.getDrawable(this, R.drawable.bt_capture));
            isCapturing = false;

        } else {
            outputPath = createVideoPath();
            // The output path is set on the view before recording starts. onRecordingFinished reads
            // it back through getOutputFile to register and preview the file.
            cameraView.setOutputFile(outputPath);
            cameraEngine.startRecording();
            findViewById(R.id.btn_camera_pause).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_camera_filter).setVisibility(View.GONE);
            // isCapturing is set before captureTimer is submitted, because the timer's loop checks
            // it first and would otherwise exit at once.
            isCapturing = true;
            captureProgress.setBackground(ContextCompat.getDrawable(this, R.drawable.bt_capture_begun));
            executor.execute(captureTimer);
        }

        // Every start or stop clears the user pause and flips isRecording, so the next call does
        // the opposite action.
        isPaused = false;
        isRecording = !isRecording;
    }

    void openFaceActivity() {
        // Opens the face screen as a plain start; no result comes back to this activity.
        startActivity(new Intent(this, FaceChooseActivity.class));
    }

    /**
     * Looks up the MediaStore row whose DATA path equals the file, in the video table for a video
     * and the image table otherwise. With no matching row, the file is deleted directly. Either
     * way the thumbnail is cleared.
     */
    public void deleteMedia(Context context, File file) {
        String[] projection = {BaseColumns._ID};
        String selection = MediaStore.MediaColumns.DATA + " = ?";
        String[] selectionArgs = new String[]{file.getAbsolutePath()};
        ImageView clickedImage = ((ImageView) findViewById(R.id.clicked_image));

        // The file suffix chooses the table: createVideoPath names files .mp4 and createOutputFile
        // names them .jpg.
        Uri queryUri = file.getName().endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);

        if (c.moveToFirst()) {
            // We found the ID. Deleting the item via the content provider will also remove the file
            long id = c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
            Uri deleteUri = ContentUris.withAppendedId(queryUri, id);
            contentResolver.delete(deleteUri, null, null);
        } else {
            file.delete();
        }

        // The thumbnail is cleared whichever way the file was removed.
        clickedImage.setImageURI(null);
        c.close();
    }

    /**
     * Registers the recording in the video store with its MIME type and path, requests a media
     * scan, and sets the thumbnail.
     */
    public void onVideoSaved(Context context, String videoPath) {
        ContentValues content = new ContentValues(2);
        content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        content.put(MediaStore.Video.Media.DATA, videoPath);
        ContentResolver resolver = context.getContentResolver();
        resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + videoPath)));
        videoUri = Uri.parse("file://" + videoPath);

        File file = new File(videoPath);
        videoUri = FileProvider.getUriForFile(this, "com.torletor.firstfate.provider", file);
        // ThumbnailUtils returns null when no frame can be read, and setImageBitmap(null) then
        // leaves the thumbnail empty.
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        ImageView clickedImage = ((ImageView) findViewById(R.id.clicked_image));
        clickedImage.setImageBitmap(thumb);
        showPreviewDialog();
    }

    public File getPicturesDir() {
        // The app-named folder under the public Pictures directory. createOutputFile builds the
        // same path for photos.
        return new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
    }


    public File createOutputFile() {
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
        // Returns null only when the folder is missing and cannot be created; capturePhoto reports
        // that case to the user.
        if (!storageDir.exists()) {
            if (!storageDir.mkdirs()) {
                return null;
            }

        }
        // The name is IMG_ plus yyyyMMdd_HHmmss plus .jpg. The English locale keeps the digits
        // ASCII, and two photos taken in the same second share a name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        return new File(storageDir.getPath() + File.separator + "IMG_"
                + timeStamp + ".jpg");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent extra) {
        // Hands on the results a fragment asked for, such as the picker sheet's gallery pick.
        super.onActivityResult(requestCode, resultCode, extra);
        // A picked video (code 31) goes straight to openEditor with no preview and no crop. Any
        // exception, such as null result data, shows the not-found message.
        if (resultCode == RESULT_OK && requestCode == 31) {
            try {
                videoUri = extra.getData();
                isVideo = true;
                fromGallery = true;
                openEditor(videoUri);
            } catch (Exception e) {
                SnackbarHelper.showResourceMessage(TalentLandscapeCameraActivity.this, R.string.error_img_not_found);
            }
        } else if (resultCode == RESULT_OK && requestCode == 50) {
            // A tattoo result (code 50) is cropped. fromGallery is false, so the crop output then
            // goes through openSavedMedia.
            try {
                mediaUri = extra.getData();
                fromGallery = false;
                isVideo = false;
                cropImage(20);
            } catch (Exception e) {
                SnackbarHelper.showResourceMessage(TalentLandscapeCameraActivity.this, R.string.error_img_not_found);
            }
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(extra);
            // mediaUri must hold the crop output before openSavedMedia, because that method's
            // photo branch reads mediaUri and not its argument.
            mediaUri = resultUri;
            if (!fromGallery)
                openSavedMedia(resultUri);
            else
                openEditor(resultUri);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // This branch checks only the result code, so a crop error is reported whatever the
            // request code was.
            UCrop.getError(extra);
            SnackbarHelper.showResourceMessage(TalentLandscapeCameraActivity.this, R.string.error_img_not_found);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press with a filter active resets it to NONE and stays on the screen;
        // otherwise back goes to FragmentChangeActivity and finishes this one.
        if (filterApplied) {
            cameraEngine.setFilter(FilterType.NONE);
            filterApplied = false;
        } else {
            startActivity(new Intent(this, FragmentChangeActivity.class));
            finish();
        }
    }

    @Override
    public void onRecordingFinished() {
        // onVideoSaved changes views and shows a dialog, so it is posted to the UI thread. The
        // path is the one set on the view in toggleRecording before recording started.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onVideoSaved(TalentLandscapeCameraActivity.this, cameraView.getOutputFile());
            }
        });
    }

}
