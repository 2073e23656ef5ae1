/*
 * Runs a landscape camera screen that takes photos or records videos of about a minute of unpaused
 * time through CameraController and MagicCameraView. It offers filters, beauty level, scene and
 * flash modes, pinch zoom and aspect switching. A capture is saved under the public Pictures
 * folder and then opens a preview dialog; a photo is cropped with UCrop before a share dialog,
 * whose card listeners open the posting screens. Gallery picks follow the same route with
 * fromGallery set, so GalleryShareOptionsDialogListener wires the dialog instead of
 * ShareOptionsDialogListener, and several picked images go to a separate multi-share dialog. The
 * share listeners read isVideo, imageUri and selectedUris from this activity when a card is
 * clicked, so those fields must describe the current media before a share dialog is used.
 */
package com.torletor.magiccamera.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torletor.facespotter.FaceChooseActivity;
import com.torletor.firstfate.FragmentChangeActivity;
import com.torletor.firstfate.PhotoProfileBulkActivity;
import com.torletor.firstfate.R;
import com.torletor.firstfate.story.PhotoBulkActivity;
import com.torletor.magiccamera.widget.CircularProgressView;
import com.torletor.magicfilter.widget.MagicCameraView;
import com.wiselysoft.tattoo.MainActivity;
import com.yalantis.ucrop.UCrop;

import gun0912.tedbottompicker.TedBottomSheetDialogFragment;
import gun0912.tedbottompicker.TedBottomPicker;

import camera.magic.ui.adapter.FilterAdapter;
import camera.magic.core.CameraController;
import camera.magic.core.filter.helper.FilterType;
import camera.magic.core.capture.CaptureTask;
import camera.magic.core.settings.CameraSettings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import untils.FilePathResolver;
import untils.ApiClient;
import untils.SnackbarHelper;

/**
 * Serves as the CameraEventListener for photo captures (onPictureSaved) and as the view's
 * RecordListener (onRecordingFinished). Both callbacks end in showPreviewDialog.
 */
public class LandscapeCameraActivity extends AppCompatActivity implements CaptureTask.CameraEventListener, MagicCameraView.RecordListener {
    private LinearLayout filterLayout;
    private RecyclerView filterList;
    /**
     * Built in onCreate before initViews, which already calls setRotation and getCameraEngine on
     * it.
     */
    private CameraController cameraController;
    private ImageView modeButton, previewButton, pauseButton, aspectButton;
    ImageView flashButton;
    TextView sceneModeButton;
    /**
     * Finger spacing at the previous pinch event; handlePinchZoom compares the new spacing against
     * it to choose the zoom direction.
     */
    float pinchDistance;
    /**
     * Unpaused recording time in milliseconds, written only by the recordingTimer thread in 50 ms
     * steps.
     */
    int elapsedMillis;
    MagicCameraView cameraView;
    private CircularProgressView captureButton;
    /**
     * Single worker thread that runs recordingTimer. It is shut down and replaced each time a
     * recording stops, and shut down for good in onDestroy.
     */
    ExecutorService executor;

    /**
     * Flipped at the end of toggleRecording, so it decides whether the next call starts or stops a
     * recording.
     */
    private boolean recording = false;
    /**
     * Set when onPause pauses a running recording the user had not paused, so that onResume
     * resumes only that pause. It is volatile because recordingTimer polls it from its own thread.
     */
    private volatile boolean pausedWhileRecording = false;
    /**
     * True while recordingTimer should keep counting. It also blocks tap-to-focus during a
     * recording and tells onPause and onResume that a recording is active.
     */
    volatile boolean timerRunning = false;

    /**
     * The pause the user sets with the pause button. While it is set, the timer stops counting and
     * toggleRecording refuses to act.
     */
    private volatile boolean paused = false;
    private int captureMode = 1; // 1 = photo, 2 = video

    /**
     * Set when a filter is picked, so the first back press clears the filter instead of leaving
     * the screen.
     */
    private boolean filterApplied = false;
    /**
     * Which camera is active. It is flipped before switchCamera and decides the rotation passed to
     * the controller.
     */
    boolean frontCamera = false;
    /**
     * Whether the current media is a video. Set by takePhoto, toggleRecording, the pickers,
     * onActivityResult and cropImage; read by the preview dialog and every share dialog.
     */
    boolean isVideo = false;
    /**
     * Decides which share dialog follows a crop: the gallery one when set, the camera one when
     * clear.
     */
    boolean fromGallery = false;
    /**
     * Images chosen in the bottom picker. They are preselected the next time the picker opens, and
     * the share listeners read the list or rewrite it.
     */
    public ArrayList<Uri> selectedUris = new ArrayList<>();

    /**
     * Tells the microphone permission result apart from the storage request, which uses
     * recordAudioRequestCode + 1 as its request code.
     */
    int recordAudioRequestCode = 1000;
    private FilterAdapter filterAdapter;

    /**
     * The order here is the order of the filter strip, with NONE as the first entry.
     */
    private final FilterType[] filterTypes = {
            FilterType.NONE, FilterType.BRANNAN, FilterType.SUNSET, FilterType.SKINWHITEN, FilterType.ROMANCE, FilterType.SAKURA, FilterType.WARM, FilterType.ANTIQUE,
            FilterType.NOSTALGIA, FilterType.CALM, FilterType.LATTE, FilterType.TENDER, FilterType.COOL, FilterType.EMERALD, FilterType.EVERGREEN, FilterType.CRAYON,
            FilterType.SKETCH, FilterType.AMARO, FilterType.EVIL, FilterType.BROOKLYN, FilterType.EARLYBIRD, FilterType.FREUD, FilterType.HEFE, FilterType.HUDSON,
            FilterType.INKWELL, FilterType.KEVIN, FilterType.LOMO, FilterType.GOGH, FilterType.AURORA, FilterType.N1977, FilterType.NASHVILLE, FilterType.PIXAR, FilterType.RISE,
            FilterType.SIERRA, FilterType.OVERCAST, FilterType.SUTRO, FilterType.TOASTER2, FilterType.VALENCIA, FilterType.WALDEN, FilterType.XPROII,
            FilterType.SEPIA, FilterType.VGOGH, FilterType.FAIRYTALE, FilterType.HEALTHY, FilterType.SWEETS, FilterType.SUNRISE, FilterType.WHITECAT,
            FilterType.BLACKCAT
    };
    /**
     * Preview width-to-height divisor taken from the "aspect" extra, where 0 means full screen.
     * With a 1080-pixel height and 0.75, initViews makes the preview 1080 / 0.75 = 1440 pixels
     * wide.
     */
    float aspectRatio = 0;
    /**
     * Path of the last photo or video file created here; the preview's Delete button removes this
     * file.
     */
    String outputPath = "";
    /**
     * Applies a strip choice at once and records that a filter is active, for onBackPressed.
     */
    private FilterAdapter.OnFilterChangeListener filterSelectListener = new FilterAdapter.OnFilterChangeListener() {
        @Override
        public void onFilterChanged(FilterType filterType) {
            cameraController.setFilter(filterType);
            filterApplied = true;
        }
    };

    /**
     * Shared click handler for the toolbar buttons, the capture button and the thumbnail; it
     * dispatches on the clicked view's id.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();

            switch (id) {
                case R.id.btn_camera_beauty:
                    // A new beauty dialog is inflated from R.layout.beautify_dialog on every tap.
                    final Dialog beautyDial = new Dialog(LandscapeCameraActivity.this);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View beautyLayout = inflater.inflate(R.layout.beautify_dialog,
                            (ViewGroup) findViewById(R.id.beauty_pop));
                    beautyDial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    beautyDial.setContentView(beautyLayout);

                    Button beautySelect = (Button)beautyLayout.findViewById(R.id.select_beauty);
                    SeekBar seekBeauty = (SeekBar)beautyLayout.findViewById(R.id.seek_val);

                    // The seek bar starts at CameraSettings.beautyLevel and applies each change to
                    // the camera at once.
                    seekBeauty.setProgress(CameraSettings.beautyLevel);
                    seekBeauty.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                                cameraController.setBeautyLevel(progress);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });

                    // Select reapplies whatever CameraSettings.beautyLevel holds at that moment,
                    // then closes the dialog.
                    beautySelect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cameraController.setBeautyLevel(CameraSettings.beautyLevel);
                            beautyDial.dismiss();
                        }
                    });

                    beautyDial.show();
                    break;
                case R.id.btn_camera_mode:
                    toggleVideoMode();
                    break;
                case R.id.btn_camera_pause:
                    // The paused flag changes together with the controller call, because the timer
                    // loop and toggleRecording both check it.
                    if (!paused) {
                        paused = true;
                        cameraController.pauseRecording(false);
                        pauseButton.setImageDrawable(ContextCompat.getDrawable(LandscapeCameraActivity.this, R.drawable.play_mc));
                    } else {
                        cameraController.resumeRecording(true);
                        paused = false;
                        pauseButton.setImageDrawable(ContextCompat.getDrawable(LandscapeCameraActivity.this, R.drawable.pause));
                    }
                    break;
                case R.id.btn_camera_filter:
                    showFilterPanel();
                    break;
                case R.id.btn_camera_closefilter:
                    hideFilterPanel();
                    break;
                case R.id.btn_camera_switch:
                    // The front camera gets rotation 180 and the back camera 0, and the rotation
                    // is set before switchCamera runs.
                    frontCamera = !frontCamera;
                    if (frontCamera)
                        cameraController.setRotation(180);
                    else
                        cameraController.setRotation(0);
                    cameraController.switchCamera();
                    break;
                case R.id.btn_tattoo:
                    openTattooActivity();
                    break;
                case R.id.btn_face:
                    openFaceActivity();
                    break;
                case R.id.mCapture:

                    // Both photo and video capture need storage permission first. The request code
                    // is recordAudioRequestCode + 1, so onRequestPermissionsResult resumes the
                    // capture once permission is granted.
                    int permission = ContextCompat.checkSelfPermission(LandscapeCameraActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permission == PackageManager.PERMISSION_DENIED) {
                        ActivityCompat.requestPermissions(LandscapeCameraActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, recordAudioRequestCode + 1);
                    } else {
                        // A capture from the camera clears fromGallery, so the crop that follows
                        // leads to the camera share dialog.
                        fromGallery = false;
                        if (captureMode == 1) {
                            takePhoto();
                        } else {
                            toggleRecording();
                        }
                    }

                    break;
                // Tapping the thumbnail reopens the preview for the last captured or picked media.
                case R.id.clicked_image:
                    showPreviewDialog();
                    break;
            }
        }
    };


    // Advances the capture progress ring while recording and stops the recording after 60 seconds
    Runnable recordingTimer = new Runnable() {
        @Override
        public void run() {
            // Each run counts from zero. setProcess draws the ring against the total of 60000 that
            // initViews sets.
            elapsedMillis = 0;
            try {
                // The loop ends when timerRunning is cleared or the count passes 60000. The last
                // counted turn draws 60000 and brings the count to 60050, so 1201 turns of 50 ms
                // give about 60.05 s of unpaused recording.
                while (elapsedMillis <= 60000 && timerRunning) {
                    // While the user or onPause has paused the recording, each turn still sleeps
                    // 50 ms but adds nothing, so paused time does not use up the minute.
                    if (!paused && !pausedWhileRecording) {
                        captureButton.setProcess(elapsedMillis);
                        Thread.sleep(50);
                        elapsedMillis += 50;
                    } else {
                        Thread.sleep(50);
                    }
                }
                // Reaching the limit stops the recording on the UI thread, because toggleRecording
                // changes views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toggleRecording();
                    }
                });
            } catch (Exception ex) {
                // toggleRecording's shutdownNow interrupts this thread. An interrupted sleep
                // throws into this catch and ends the run without posting a stop.
                ex.printStackTrace();
            }
        }
    };


    /**
     * Looks up the views, binds the buttons and dialogs, fills the filter strip and sizes the
     * preview. It relies on cameraController and aspectRatio being set first, which onCreate does.
     */
    private void initViews() {
        filterLayout = (LinearLayout) findViewById(R.id.layout_filter);
        filterList = (RecyclerView) findViewById(R.id.filter_listView);
        cameraController.setRotation(0);
        captureButton = (CircularProgressView) findViewById(R.id.mCapture);
        // The ring's total matches the timer's 60000 ms limit, so its progress reads as elapsed
        // recording time.
        captureButton.setTotal(60000);

        captureButton.setOnClickListener(buttonClickListener);
        modeButton = (ImageView) findViewById(R.id.btn_camera_mode);
        pauseButton = (ImageView) findViewById(R.id.btn_camera_pause);
        findViewById(R.id.btn_camera_filter).setOnClickListener(buttonClickListener);
        findViewById(R.id.btn_camera_closefilter).setOnClickListener(buttonClickListener);
        findViewById(R.id.btn_camera_switch).setOnClickListener(buttonClickListener);
        findViewById(R.id.btn_camera_mode).setOnClickListener(buttonClickListener);
        findViewById(R.id.btn_camera_beauty).setOnClickListener(buttonClickListener);
        findViewById(R.id.clicked_image).setOnClickListener(buttonClickListener);
        findViewById(R.id.btn_camera_pause).setOnClickListener(buttonClickListener);
        findViewById(R.id.btn_tattoo).setOnClickListener(buttonClickListener);
        findViewById(R.id.btn_face).setOnClickListener(buttonClickListener);
        sceneModeButton = (TextView) findViewById(R.id.btn_scene_mode);
        flashButton = (ImageView)findViewById(R.id.btn_flash_switch);

        sceneModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The 15 names are indexed 0 to 14. The chosen index goes to setSceneMode and into
                // CameraSettings.sceneMode, which also preselects it the next time the dialog
                // opens.
                new AlertDialog.Builder(LandscapeCameraActivity.this).setTitle("Choose Scene Mode")
                        .setSingleChoiceItems(new String[]{"Auto", "Action", "Beach", "Candlelight", "Fireworks", "HDR",
                                "Landscape", "Night", "Portrait Night", "Party", "Snow", "Sports", "Steady", "Sunset",
                                "Theatre"}, CameraSettings.sceneMode, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cameraController.setSceneMode(which);
                                CameraSettings.sceneMode = which;
                                dialog.dismiss();
                            }
                        }).setNegativeButton("Back", null).show();
            }
        });

        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position in this list (0 Auto, 1 On, 2 Off) is what gets passed to
                // setFlashMode and stored in CameraSettings.flashMode.
                new AlertDialog.Builder(LandscapeCameraActivity.this).setTitle("Choose Flash Mode")
                        .setSingleChoiceItems(new String[]{"Auto", "On", "Off"}, CameraSettings.flashMode, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cameraController.setFlashMode(which);
                                CameraSettings.flashMode = which;
                                dialog.dismiss();
                            }
                        }).setNegativeButton("Back", null).show();
            }
        });

        previewButton = (ImageView) findViewById(R.id.btn_preview_mode);

        // Switches to CameraActivity without extras and closes this screen.
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LandscapeCameraActivity.this, CameraActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Offers a choice between the multi-image picker and the system video picker.
        findViewById(R.id.btn_gallery_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(LandscapeCameraActivity.this);
                builder.setNeutralButton("Back", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                final AlertDialog alert = builder.create();
                alert.setView(getLayoutInflater().inflate(R.layout.gallery_option_select, null));
                alert.requestWindowFeature(Window.FEATURE_NO_TITLE);

                alert.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Both cards are looked up after show, once the dialog's content exists.
                        // They are cast to CardView but held as FrameLayout, which is CardView's
                        // parent type.
                        FrameLayout cardGal = (androidx.cardview.widget.CardView) alert.findViewById(R.id.card_gallery);
                        FrameLayout cardVid = (androidx.cardview.widget.CardView) alert.findViewById(R.id.card_video);
                        cardGal.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                                openImagePicker();
                            }
                        });

                        cardVid.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                                pickVideo();
                            }
                        });

                    }
                });
                alert.show();
            }
        });

        aspectButton = (ImageView) findViewById(R.id.btn_aspect_switch);

        // Aspect choices start a new camera screen with extras instead of resizing this one.
        // Portrait and square choices go to CameraActivity; the landscape choices start this class
        // again.
        aspectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog aspectDial = new Dialog(LandscapeCameraActivity.this);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View aspectLayout = inflater.inflate(R.layout.aspect_dialog,
                        (ViewGroup) findViewById(R.id.aspect_pop));
                aspectDial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                aspectDial.setContentView(aspectLayout);

                Button aspectSelect = (Button) aspectLayout.findViewById(R.id.select_back);
                TextView ptrFull = (TextView) aspectLayout.findViewById(R.id.portrait_full);
                TextView ptrSmall = (TextView) aspectLayout.findViewById(R.id.portrait_small);
                TextView lndSmall = (TextView) aspectLayout.findViewById(R.id.landscape_small);
                TextView lndFull = (TextView) aspectLayout.findViewById(R.id.landscape_full);
                TextView square = (TextView) aspectLayout.findViewById(R.id.square);

                // Bolds the current landscape choice: 0 is full screen, and any ratio below 1,
                // such as 0.75, is the small one.
                if (aspectRatio == 0) lndFull.setTypeface(null, Typeface.BOLD);
                else if (aspectRatio < 1) lndSmall.setTypeface(null, Typeface.BOLD);

                ptrFull.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent camera = new Intent(LandscapeCameraActivity.this, CameraActivity.class);
                        aspectDial.dismiss();
                        startActivity(camera);
                        finish();
                    }
                });

                ptrSmall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent camera = new Intent(LandscapeCameraActivity.this, CameraActivity.class);
                        camera.putExtra("is_portrait", 1);
                        // Portrait small sends is_portrait 1 and an aspect of 4/3, about 1.333.
                        camera.putExtra("aspect", (float) (4 / 3.0));
                        aspectDial.dismiss();
                        startActivity(camera);
                        finish();
                    }
                });

                // An intent without extras leaves aspectRatio at 0 in the new instance, which
                // means full screen.
                lndFull.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent camera = new Intent(LandscapeCameraActivity.this, LandscapeCameraActivity.class);
                        aspectDial.dismiss();
                        startActivity(camera);
                        finish();
                    }
                });

                lndSmall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent camera = new Intent(LandscapeCameraActivity.this, LandscapeCameraActivity.class);
                        // 0.75 is below 1, so the next aspect dialog bolds landscape small.
                        camera.putExtra("aspect", (float) (0.75));
                        aspectDial.dismiss();
                        startActivity(camera);
                        finish();
                    }
                });

                square.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent camera = new Intent(LandscapeCameraActivity.this, CameraActivity.class);
                        // Square also goes to CameraActivity, with an aspect of exactly 1.
                        camera.putExtra("aspect", (float) (1));
                        aspectDial.dismiss();
                        startActivity(camera);
                        finish();
                    }
                });

                aspectSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        aspectDial.dismiss();
                    }
                });

                aspectDial.show();
            }

        });
        // Horizontal strip of filterTypes; a pick reaches filterSelectListener through the
        // adapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterList.setLayoutManager(layoutManager);
        filterAdapter = new FilterAdapter(this, filterTypes);
        filterList.setAdapter(filterAdapter);
        filterAdapter.setOnFilterChangeListener(filterSelectListener);
        // The preview starts from the full display size in pixels.
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);

        cameraView = (MagicCameraView) findViewById(R.id.glsurfaceview_camera);
        // The view draws through the engine the controller drives, and it reports the end of a
        // recording to this activity.
        cameraView.setCameraEngine(cameraController.getCameraEngine());
        cameraView.setListener(this);

        RelativeLayout.LayoutParams previewParams = (RelativeLayout.LayoutParams) cameraView.getLayoutParams();
        previewParams.width = screenSize.x;
        previewParams.height = screenSize.y;

        // Only the width is derived from the ratio; the height stays the full screen height.
        if (aspectRatio != 0) previewParams.width = (int) (previewParams.height / aspectRatio);

        cameraView.setLayoutParams(previewParams);

        cameraView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                // Parameters are read again on each touch, so zoom starts from the camera's
                // current level.
                Camera.Parameters params = cameraController.getParameters();

                if (event.getPointerCount() > 1) {
                    // A second finger going down stores the starting spacing that later moves
                    // compare against.
                    if (action == MotionEvent.ACTION_POINTER_DOWN) {
                        pinchDistance = getFingerSpacing(event);
                    } else if (action == MotionEvent.ACTION_MOVE && params.isZoomSupported()) {
                        handlePinchZoom(event, params);
                    }
                } else {
                    if (!timerRunning)
                        cameraController.focus();
                }

                // Returning true consumes the event, so the view keeps receiving the rest of the
                // gesture.
                return true;
            }
        });

    }

    /**
     * The first back press after choosing a filter resets it to NONE. A later one opens
     * FragmentChangeActivity and closes the camera.
     */
    @Override
    public void onBackPressed() {
        if (filterApplied) {
            cameraController.setFilter(FilterType.NONE);
            filterApplied = false;
        } else {
            startActivity(new Intent(LandscapeCameraActivity.this, FragmentChangeActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        Intent intent = getIntent();
        // A Bundle without the "aspect" key returns 0f here, which means full screen.
        if (intent != null && intent.getExtras() != null) {
            aspectRatio = intent.getExtras().getFloat("aspect");
        }
        // The timer executor must exist before any recording can start.
        executor = Executors.newSingleThreadExecutor();
        // The controller is built on the same view that initViews later gives the engine to, and
        // it must exist before initViews runs.
        cameraController = new CameraController.Builder().build((MagicCameraView) findViewById(R.id.glsurfaceview_camera));
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Undoes only the pause that onPause made; a pause the user made stays until the user
        // resumes it.
        if (timerRunning && pausedWhileRecording) {
            cameraController.resumeRecording(true);
            pausedWhileRecording = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Interrupts a running timer so that its loop ends with the activity.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses a running recording that the user had not paused when the screen leaves the
        // foreground; pausedWhileRecording also stops the timer from counting.
        if (timerRunning && !paused) {
            cameraController.pauseRecording(true);
            pausedWhileRecording = true;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A missing or denied result is passed to super and nothing else happens. A grant falls
        // through to the retry branches below.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (requestCode == recordAudioRequestCode) {
            toggleVideoMode();
        } else {
            if (captureMode == 1) {
                takePhoto();
                findViewById(R.id.btn_camera_pause).setVisibility(View.GONE);
            } else toggleRecording();
        }
    }

    /**
     * Straight-line distance between the first two pointers; fingers at (0,0) and (30,40) give 50.
     */
    private float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Moves the zoom one level per move event in the direction the fingers went, kept within 0 and
     * getMaxZoom. For example, zoom 5 of 10 with the fingers spreading becomes 6. Equal spacing
     * keeps the level but still calls setZoom.
     */
    private void handlePinchZoom(MotionEvent event, Camera.Parameters params) {
        int maxZoom = params.getMaxZoom();
        int zoom = params.getZoom();
        float newDist = getFingerSpacing(event);
        if (newDist > pinchDistance) {
            //zoom in
            if (zoom < maxZoom)
                zoom++;
        } else if (newDist < pinchDistance) {
            //zoom out
            if (zoom > 0)
                zoom--;
        }
        // The baseline moves on every event, so zoom follows each small motion, not the total
        // spread since the gesture began.
        pinchDistance = newDist;
        cameraController.setZoom(zoom);
    }

    private void showFilterPanel() {
        // Slides the panel from one panel height below up to its resting place over 200 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(filterLayout, "translationY", new float[]{(float) filterLayout.getHeight(), (float) 0});
        anim.setDuration(200);
        anim.addListener(new Animator.AnimatorListener() {
            public void onAnimationEnd(Animator animation) {
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {
                // The capture button is disabled while the panel is open, and only hideFilterPanel
                // enables it again.
                findViewById(R.id.mCapture).setClickable(false);
                filterLayout.setVisibility(View.VISIBLE);
            }
        });
        anim.start();
    }

    private void hideFilterPanel() {
        // Reverse slide. Hiding happens on both end and cancel, so an interrupted animation still
        // enables the capture button again.
        ObjectAnimator anim = ObjectAnimator.ofFloat(filterLayout, "translationY", new float[]{(float) 0, (float) filterLayout.getHeight()});
        anim.setDuration(200);
        anim.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                filterLayout.setVisibility(View.INVISIBLE);
                findViewById(R.id.mCapture).setClickable(true);
            }

            public void onAnimationCancel(Animator animation) {
                filterLayout.setVisibility(View.INVISIBLE);
                findViewById(R.id.mCapture).setClickable(true);
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.start();
    }

    /**
     * Switches between photo mode 1 and video mode 2. Entering video needs RECORD_AUDIO; without
     * it the permission is requested with recordAudioRequestCode and the mode stays unchanged
     * until onRequestPermissionsResult calls back in.
     */
    private void toggleVideoMode() {
        if (captureMode == 1) {
            int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            if (permission == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, recordAudioRequestCode);
                return;
            }
            captureMode = 2;
            modeButton.setImageResource(R.drawable.white_icon_camera);
        } else {
            captureMode = 1;
            modeButton.setImageResource(R.drawable.video);
        }
    }

    /**
     * Takes a photo into a new file under the public Pictures folder.
     */
    private void takePhoto() {
        isVideo = false;
        File file = createImageFile();
        // createImageFile returns null when the folder cannot be created; the user is told and
        // nothing is captured.
        if (file == null) {
            SnackbarHelper.showMessage(this, "Oops, the photo could not be saved");
            return;
        }
        // outputPath is kept so that the preview's Delete button removes this exact file.
        outputPath = file.getPath();
        // This activity is passed as the listener, and its onPictureSaved continues to the
        // preview.
        cameraController.takePicture(file, this);
        findViewById(R.id.btn_camera_pause).setVisibility(View.GONE);
    }

    /**
     * Starts a recording when recording is false and stops one when it is true.
     */
    private void toggleRecording() {
        // A recording the user has paused can be neither stopped nor started until the user
        // resumes it.
        if (paused) {
            SnackbarHelper.showMessage(this, "Oops, Video Paused. Kindly un-pause");
            return;
        }
        // Set before either branch, so the preview for this recording shows the video view.
        isVideo = true;
        if (recording) {
            captureButton.setProcess(0);

            cameraController.stopRecording();
            findViewById(R.id.btn_camera_pause).setVisibility(View.GONE);
            findViewById(R.id.btn_camera_filter).setVisibility(View.VISIBLE);
            // A shut-down executor rejects new tasks, so a fresh one is created for the next
            // recording.
            executor.shutdownNow();
            executor = Executors.newSingleThreadExecutor();
            captureButton.setBackground(ContextCompat.getDrawable(LandscapeCameraActivity.this, R.drawable.bt_capture));
            // Clearing it makes tap-to-focus work again and stops onPause and onResume from
            // treating a recording as active.
            timerRunning = false;
        } else {
            // Each recording gets a new timestamped path, which is handed to the view before
            // recording starts.
            outputPath = createVideoFile();
            cameraView.setOutputFile(outputPath);
            paused = false;
            cameraController.startRecording();
            findViewById(R.id.btn_camera_pause).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_camera_filter).setVisibility(View.GONE);
            timerRunning = true;
            captureButton.setBackground(ContextCompat.getDrawable(LandscapeCameraActivity.this, R.drawable.bt_capture_begun));
            // The timer runs on the executor's single thread and posts the stop itself when the
            // limit is reached.
            executor.execute(recordingTimer);
        }
        // Flipped last, after both branches, so the next call takes the other branch.
        recording = !recording;
    }

    /**
     * Folder named by the app_name string resource inside the public Pictures directory;
     * createImageFile builds the same folder.
     */
    public File getPictureDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(ss.com.bannerslider.R.string.app_name));
    }

    /**
     * Removes a captured file through MediaStore when it is indexed there, otherwise directly on
     * disk, and then clears the thumbnail.
     */
    public void deleteImage(Context context, File file) {
        String[] projection = new String[]{MediaStore.Images.Media._ID};
        // Match on the file path
        String selection = MediaStore.Images.Media.DATA + " = ?";
        String[] selectionArgs = new String[]{file.getAbsolutePath()};
        ImageView imageView = (ImageView) findViewById(R.id.clicked_image);
        // Query for the ID of the media matching the file path
        Uri queryUri = file.getName().endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        // A name ending in .mp4 is looked up in the video table and any other name in the images
        // table, matching the DATA column to the absolute path.
        Cursor cursor = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
        if (cursor.moveToFirst()) {
            // Found in the media store: delete through the content provider
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            Uri deleteUri = ContentUris.withAppendedId(queryUri, id);
            contentResolver.delete(deleteUri, null, null);
        } else {
            // File not found in media store DB
            file.delete();
        }
        // The thumbnail is cleared whether or not a MediaStore row was found.
        imageView.setImageURI(null);
        cursor.close();
    }

    /**
     * Returns only a path inside getPictureDir after creating the folder; the name follows the
     * VID_yyyyMM_dd-HHmmss.mp4 pattern.
     */
    public String createVideoFile() {
        File file = getPictureDir();
        file.mkdirs();
        return file.getAbsolutePath() + "/VID_" + new SimpleDateFormat("yyyyMM_dd-HHmmss").format(new Date())
                + ".mp4";
    }

    /**
     * Registers a finished recording with MediaStore and the media scanner, then shows its
     * thumbnail and opens the preview.
     */
    public void addVideoToGallery(Context context, String path) {
        ContentValues values = new ContentValues(2);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATA, path);
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
        videoUri = Uri.parse("file://" + path);
        File newFile = new File(path);
        // videoUri ends up as a FileProvider content URI, which the preview's VideoView plays and
        // the share dialog receives.
        videoUri = FileProvider.getUriForFile(LandscapeCameraActivity.this, "com.torletor.firstfate.provider", newFile);
        // MINI_KIND requests a small thumbnail from the video file.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(newFile.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        ImageView imageView = (ImageView) findViewById(R.id.clicked_image);
        imageView.setImageBitmap(bitmap);
        showPreviewDialog();
    }

    @Override
    public void onPictureSaved(String filePath) {
        ImageView imageView = (ImageView) findViewById(R.id.clicked_image);
        // A FileProvider content URI stands for the saved photo; the cropper and the share
        // listeners read it from imageUri.
        imageUri = FileProvider.getUriForFile(LandscapeCameraActivity.this, "com.torletor.firstfate.provider", new File(filePath));
        imageView.setImageURI(imageUri);
        showPreviewDialog();
    }

    @Override
    public void onRecordingFinished() {
        // Posted to the UI thread so that the views and dialog are changed there, whatever thread
        // delivers this callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addVideoToGallery(LandscapeCameraActivity.this, cameraView.getOutputFile());
            }
        });
    }

    public File createImageFile() {
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), getString(ss.com.bannerslider.R.string.app_name));
        // Returns null only when the folder is missing and cannot be created.
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            return null;
        }
        // File names follow IMG_yyyyMMdd_HHmmss.jpg, formatted with Locale.ENGLISH.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String filePath = storageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg";
        return new File(filePath);
    }

    /**
     * Current photo and video URIs, set by the capture callbacks, the pickers and the cropper, and
     * read by the dialogs and share listeners when they act.
     */
    Uri imageUri, videoUri;

    /**
     * Share dialog for camera captures and crops; ShareOptionsDialogListener wires its cards once
     * it is shown.
     */
    private void showShareOptions(final Uri uri) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNeutralButton("Back", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog alert = builder.create();
        alert.setView(getLayoutInflater().inflate(R.layout.share_option_select, null));
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);

        alert.setOnShowListener(new ShareOptionsDialogListener(this, alert, uri));
        alert.show();
    }

    /**
     * Preview of the last capture or pick, showing a looping VideoView for a video and the image
     * otherwise, with Save and Share, Delete and Back buttons.
     */
    private void showPreviewDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("Save and Share", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A video goes straight to the share dialog. A photo is cropped first and reaches
                // a share dialog from onActivityResult.
                if (isVideo)
                    showShareOptions(videoUri);
                else cropImage(70);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Delete acts on outputPath, the file last created by takePhoto or
                // toggleRecording.
                deleteImage(LandscapeCameraActivity.this, new File(outputPath));
                dialog.dismiss();
            }
        });

        builder.setNeutralButton("Back", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog alert = builder.create();
        alert.setView(getLayoutInflater().inflate(R.layout.video_preview_dialog, null));
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Views are looked up in onShow because the dialog's content exists only once it is shown.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                final VideoView videoView = (VideoView) alert.findViewById(R.id.popVid);
                final ImageView imageView = (ImageView) alert.findViewById(R.id.popImg);
                // isVideo at show time chooses between the video view and the image view; the
                // unused view is set to GONE.
                if (isVideo) {

                    videoView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    MediaController mediaController = new MediaController(LandscapeCameraActivity.this);
                    mediaController.setAnchorView(videoView);
                    mediaController.setMediaPlayer(videoView);
                    videoView.setMediaController(mediaController);
                    videoView.setVideoURI(videoUri);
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
                    // Restarting on completion replays the clip again and again.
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
                    imageView.setImageURI(imageUri);
                }
            }
        });
        alert.show();
    }

    void openFaceActivity() {
        startActivity(new Intent(this, FaceChooseActivity.class));
    }

    /**
     * Request code 50 brings the result back to onActivityResult, which crops the returned image.
     */
    private void openTattooActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivityForResult(intent, 50);
    }

    /**
     * Starts UCrop from imageUri into a new file from FilePathResolver. Nothing happens if
     * imageUri is null or no file can be made. The result comes back to onActivityResult under
     * UCrop.REQUEST_CROP.
     */
    private void cropImage(int id) {
        if(imageUri != null) {
            File file = FilePathResolver.createImageFile();
            if (file == null)
                return;
            isVideo = false;
            Uri croppedImage = Uri.fromFile(file);
            UCrop croppingImage = UCrop.of(imageUri, croppedImage);
            croppingImage.withAspectRatio(0f, 0f);
            // The cropped output is capped at 1024 by 1024 pixels.
            croppingImage.withMaxResultSize(1024, 1024);
            croppingImage.start(LandscapeCameraActivity.this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands on the results a fragment asked for, such as the picker sheet's gallery pick.
        super.onActivityResult(requestCode, resultCode, data);
        // Code 31 is pickVideo's request. The picked video skips cropping and goes straight to the
        // gallery share dialog.
        if (resultCode == Activity.RESULT_OK && requestCode == 31) {
            try {
                videoUri = data.getData();
                isVideo = true;
                fromGallery = true;
                showGalleryShareOptions(videoUri);
            } catch (Exception ex) {
                SnackbarHelper.showResourceMessage(this, R.string.error_img_not_found);
            }
        } else if(resultCode == Activity.RESULT_OK && requestCode == 50){
            // Code 50 is the tattoo screen's result. Its image is cropped like a camera photo, so
            // fromGallery is cleared and the camera share dialog follows.
            try {
                imageUri = data.getData();
                fromGallery = false;
                isVideo = false;
                cropImage(20);
            } catch (Exception ex) {
                SnackbarHelper.showResourceMessage(this, R.string.error_img_not_found);
            }

        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            imageUri = resultUri;
            // The cropped URI has replaced imageUri, and fromGallery now chooses between the
            // camera share dialog and the gallery share dialog.
            if (!fromGallery)
                showShareOptions(resultUri);
            else showGalleryShareOptions(resultUri);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // The error is fetched, but only a generic message is shown.
            UCrop.getError(data);
            SnackbarHelper.showResourceMessage(this, R.string.error_img_not_found);
        }
    }

    /**
     * Bottom-sheet picker for 1 to 20 images; it starts from the previous selection in
     * selectedUris.
     */
    private void openImagePicker() {
        TedBottomPicker.Builder config = TedBottomPicker.with(LandscapeCameraActivity.this);
        config.setPeekHeight(1600);
        config.showTitle(true);
        config.setCompleteButtonText("Done");
        config.setPreviewMaxCount(500);
        config.setSelectedUriList(selectedUris);
        config.showCameraTile(false);
        config.setTitle("Select Image(s) or a Video");
        config.setSelectMaxCount(20);
        config.setSelectMinCount(1);
        config.setEmptySelectionText("None Selected");

        config.showMultiImage(new TedBottomSheetDialogFragment.OnMultiImageSelectedListener() {
            @Override
            public void onImagesSelected(List<Uri> list) {
                fromGallery = true;
                isVideo = false;
                // A copy of the returned list replaces selectedUris, and the picker preselects it
                // the next time it opens.
                selectedUris = new ArrayList<Uri>(list);
                // A single image is cropped and then reaches the gallery share dialog; two or more
                // skip cropping and go to the multi-share dialog.
                if(list.size() == 1) {
                    imageUri = list.get(0);
                    cropImage(10);
                } else {
                    showMultiShareOptions(selectedUris);
                }
            }
        });
    }

    private void pickVideo() {
        // Set before the picker returns, so this pick leads to the gallery share dialog.
        fromGallery = true;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        startActivityForResult(intent, 31);
    }

    /**
     * Receives either a picked video URI or a cropped image URI; GalleryShareOptionsDialogListener
     * wires the cards when the dialog is shown.
     */
    private void showGalleryShareOptions(final Uri videoUri){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNeutralButton("Back", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog alert = builder.create();
        alert.setView(getLayoutInflater().inflate(R.layout.share_option_select, null));
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);

        alert.setOnShowListener(new GalleryShareOptionsDialogListener(this, alert, videoUri));
        alert.show();
    }

    /**
     * Share dialog for several picked images. Each card passes the whole list under "multiple" and
     * finishes the activity, except the journey card when isVideo is set.
     */
    private void showMultiShareOptions(final ArrayList<Uri> uris) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNeutralButton("Back", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog alert = builder.create();
        alert.setView(getLayoutInflater().inflate(R.layout.share_option_select, null));
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);

        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                androidx.cardview.widget.CardView cardProfile = ((androidx.cardview.widget.CardView) alert.findViewById(R.id.card_profile));
                androidx.cardview.widget.CardView cardTimeLoop = ((androidx.cardview.widget.CardView) alert.findViewById(R.id.card_timeloop));
                // Time loop and Lookie are set to GONE, so they take no space, unlike the story
                // and journey cards, which are only made INVISIBLE for a video.
                cardTimeLoop.setVisibility(View.GONE);
                androidx.cardview.widget.CardView cardLookie = ((androidx.cardview.widget.CardView) alert.findViewById(R.id.card_lookie));
                cardLookie.setVisibility(View.GONE);
                androidx.cardview.widget.CardView cardStory = ((androidx.cardview.widget.CardView) alert.findViewById(R.id.card_story));
                androidx.cardview.widget.CardView cardTalent = ((androidx.cardview.widget.CardView) alert.findViewById(R.id.card_talent));
                androidx.cardview.widget.CardView cardJourney = ((androidx.cardview.widget.CardView) alert.findViewById(R.id.card_travelcard));
                // The picker clears isVideo before calling this dialog, so story and journey show
                // here.
                if(isVideo) {
                    cardStory.setVisibility(View.INVISIBLE);
                    cardJourney.setVisibility(View.INVISIBLE);
                } else {
                    cardStory.setVisibility(View.VISIBLE);
                    cardJourney.setVisibility(View.VISIBLE);
                }

                cardJourney.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                        if (!isVideo) {
                            // The journey target is named by a class-name string under "next",
                            // which a rename of that class will not update.
                            Intent intent = new Intent(LandscapeCameraActivity.this, PhotoProfileBulkActivity.class).putExtra("next", "com.torletor.firstfate.journey.AddJourneyActivity");
                            intent.putParcelableArrayListExtra("multiple", uris);
                            startActivity(intent);
                            finish();
                        }
                    }
                });

                cardTalent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                        Intent talent = new Intent(LandscapeCameraActivity.this, PhotoProfileBulkActivity.class).putExtra("next", "com.torletor.firstfate.talent.TalentAddItemActivity");
                        talent.putParcelableArrayListExtra("multiple", uris);
                        startActivity(talent);
                        finish();
                    }
                });

                cardProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                        Intent profile = new Intent(LandscapeCameraActivity.this, PhotoProfileBulkActivity.class);
                        profile.putExtra("e1", 2);
                        profile.putExtra("post_type", "common");
                        profile.putParcelableArrayListExtra("multiple", uris);
                        startActivity(profile);
                        finish();
                    }
                });

                cardStory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                        Intent intent = new Intent(LandscapeCameraActivity.this, PhotoBulkActivity.class);
                        intent.putExtra("e1", 2);
                        intent.putExtra("post_type", "common");
                        intent.putParcelableArrayListExtra("multiple", uris);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });

        alert.show();
    }
}
