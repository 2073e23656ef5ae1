/*
 * Runs the camera screen used to add photos and videos to a talent portfolio. It offers a filtered
 * live preview with beauty, scene, flash, zoom and aspect controls, plus gallery, video and tattoo
 * pickers. A photo ends in onPictureSaved, and a video ends in onRecordingFinished and
 * onVideoSaved once toggleVideoRecording stops it; both open a preview dialog whose Save button
 * crops photos with UCrop and sends videos on at once. Shared fields carry a capture between these
 * steps: photoUri and videoUri hold the media, isVideo picks the branch, and fromGallery decides
 * where onActivityResult sends a cropped image. openEditor, openBulkPhotoActivity and
 * finishWithMedia pass talent_id and portfolio_id along and finish this activity. A single-thread
 * executor runs a timer task that draws recording progress and stops a video at the time limit,
 * coordinating with the UI thread through the volatile flags isRecording, isPaused and
 * resumeAfterPause.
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
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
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

import camera.magic.ui.adapter.FilterAdapter;
import camera.magic.core.CameraController;
import camera.magic.core.filter.helper.FilterType;
import camera.magic.core.capture.CaptureTask.CameraEventListener;
import camera.magic.core.settings.CameraSettings;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torletor.facespotter.FaceChooseActivity;
import com.torletor.firstfate.FragmentChangeActivity;
import com.torletor.firstfate.R;
import com.torletor.magiccamera.widget.CircularProgressView;
import com.torletor.magicfilter.widget.MagicCameraView;
import com.wiselysoft.tattoo.MainActivity;
import com.yalantis.ucrop.UCrop;

import gun0912.tedbottompicker.TedBottomPicker;
import gun0912.tedbottompicker.TedBottomSheetDialogFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import untils.FilePathResolver;
import untils.SnackbarHelper;

/**
 * Receives two engine callbacks: onPictureSaved after takePhoto writes its file, and
 * onRecordingFinished after a recording stops.
 */
public class TalentCameraActivity extends AppCompatActivity implements CameraEventListener, MagicCameraView.RecordListener {

    private FilterAdapter filterAdapter;
    private LinearLayout filterLayout;
    private RecyclerView filterList;
    /**
     * Built in onCreate before initViews runs, because initViews and every listener call into it.
     */
    private CameraController cameraEngine;
    private ImageView pauseButton;
    private ImageView previewModeButton;
    private ImageView aspectButton;
    ImageView flashButton;
    TextView sceneModeButton;
    /**
     * Finger spacing in pixels from the previous touch event. A second finger going down sets it,
     * and each zoom step replaces it, so every move is compared with the one before.
     */
    float lastPinchDistance;
    /**
     * Runs recordingTask. It is replaced after each stop because a shut-down executor rejects new
     * tasks.
     */
    ExecutorService executor;
    MagicCameraView cameraView;
    private CircularProgressView progressView;
    /**
     * Milliseconds of unpaused recording counted by recordingTask, in 50 ms steps.
     */
    int recordedMillis;
    /**
     * Flipped at the end of every toggleVideoRecording call, so it decides whether the next call
     * starts or stops. isRecording is the volatile copy that the timer thread reads.
     */
    private boolean recording = false;

    /**
     * Code 1000 marks the audio request from toggleMode. The capture button uses 1001, and
     * onRequestPermissionsResult tells the two apart.
     */
    int permissionRequestCode = 1000;
    /**
     * Tracks which camera is active so the switch button can pick the matching preview rotation.
     */
    boolean frontCamera = false;
    /**
     * True when the last capture or pick was a video. The preview dialog and the hand-off methods
     * branch on it.
     */
    boolean isVideo = false;
    /**
     * True for media picked from the gallery. After cropping, onActivityResult sends such images
     * to openEditor and all others to finishWithMedia.
     */
    boolean fromGallery = false;
    /**
     * Kept so that reopening the multi-picker shows the earlier selection already ticked.
     */
    public ArrayList<Uri> selectedUris = new ArrayList<>();
    /**
     * Read from the launch extras in onCreate. If extras exist without this key, it becomes null
     * and is passed on as null.
     */
    String talentId = "";
    String portfolioId = "";
    /**
     * Set when the user picks a filter, so the first back press clears the filter instead of
     * leaving the screen.
     */
    private boolean filterApplied=false;

    /**
     * One listener serves most buttons and dispatches on the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_camera_filter:
                    showFilterPanel();
                    break;
                case R.id.btn_camera_closefilter:
                    hideFilterPanel();
                    break;
                case R.id.btn_camera_switch:
                    frontCamera = !frontCamera;

                    // Front cameras get 270 degrees and back cameras 90 degrees. The rotation is
                    // set before the switch so it matches the camera that switchCamera selects.
                    cameraEngine.setRotation(frontCamera ? 270 : 90);
                    cameraEngine.switchCamera();
                    break;
                case R.id.btn_camera_mode:
                    toggleMode();
                    break;
                case R.id.btn_camera_beauty:
                    // Builds a dialog with a seek bar that changes the beauty level live, starting
                    // from the value stored in CameraSettings.beautyLevel.
                    final Dialog dialog = new Dialog(TalentCameraActivity.this);
                    final View beauty = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.beautify_dialog, (ViewGroup) findViewById(R.id.beauty_pop));
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(beauty);
                    Button selectButton = (Button) beauty.findViewById(R.id.select_beauty);
                    final SeekBar bar = (SeekBar) beauty.findViewById(R.id.seek_val);

                    bar.setProgress(CameraSettings.beautyLevel);
                    bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Every drag step goes straight to the engine, so the preview changes
                            // while the user slides.
                            cameraEngine.setBeautyLevel(progress);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });

                    selectButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cameraEngine.setBeautyLevel(CameraSettings.beautyLevel);
                            dialog.dismiss();
                        }
                    });

                    dialog.show();

                    break;
                case R.id.mCapture:
                    if (ContextCompat.checkSelfPermission(TalentCameraActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        // The request code is permissionRequestCode + 1, which
                        // onRequestPermissionsResult treats as a capture retry.
                        ActivityCompat.requestPermissions(TalentCameraActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode + 1);
                    } else {
                        // A camera capture is not a gallery pick, so its cropped image later goes
                        // through finishWithMedia.
                        fromGallery = false;
                        if (captureMode == CAMERA_MODE_IMAGE) {
                            takePhoto();
                        } else {
                            toggleVideoRecording();
                        }
                    }
                    break;

                case R.id.btn_camera_pause:
                    // Pausing sets isPaused before the engine pauses, and resuming clears it only
                    // after the engine resumes. This way recordingTask never counts time while the
                    // engine is stopped. The icon shows play while paused and pause while
                    // recording.
                    if (!isPaused) {
                        isPaused = true;
                        cameraEngine.pauseRecording(false);
                        pauseButton.setImageDrawable(ContextCompat.getDrawable(TalentCameraActivity.this, R.drawable.play_mc));
                    } else {
                        cameraEngine.resumeRecording(true);
                        isPaused = false;
                        pauseButton.setImageDrawable(ContextCompat.getDrawable(TalentCameraActivity.this, R.drawable.pause));
                    }
                    break;
                case R.id.clicked_image:
                    showClickedImageDialog();
                    break;
                case R.id.btn_tattoo:
                    openTattoo();
                    break;
                case R.id.btn_face:
                    openFaceActivity();
                    break;
            }


        }

    };
    /**
     * Height-to-width ratio of the preview. Zero means full screen; otherwise the height is the
     * screen width times this value.
     */
    float aspectRatio = 0;
    /**
     * Path of the last photo or video file this screen wrote. The Delete button in the preview
     * dialog removes it.
     */
    String outputPath = "";

    /**
     * Starts UCrop on photoUri, writing to a new file, and the result comes back in
     * onActivityResult under UCrop.REQUEST_CROP. It does nothing when photoUri is null or no
     * output file could be created. The max result size caps both sides at 1024 pixels, so a
     * 4000x3000 crop comes back as 1024x768.
     */
    private void cropImage(int requestCode) {
        if (photoUri != null) {
            File croppedFile = FilePathResolver.createImageFile();
            if (croppedFile == null) {
                return;
            }
            // Cleared so that the crop result is handled as an image by finishWithMedia and
            // openEditor.
            isVideo = false;
            String pathout = croppedFile.getAbsolutePath();
            Uri outputUri = Uri.fromFile(croppedFile);
            String path=croppedFile.getAbsolutePath();
            UCrop uCrop = UCrop.of(photoUri, outputUri);
            uCrop.withAspectRatio(0, 0);
            uCrop.withMaxResultSize(1024, 1024);
            uCrop.start(this);
        }
    }

    /**
     * Opens a bottom-sheet multi-picker that needs 1 to 20 items. Glide loads each tile's
     * thumbnail with a center crop.
     */
    private void openGalleryPicker() {
        TedBottomPicker.with(this).setPeekHeight(1600).showTitle(true).setImageProvider(new TedBottomSheetDialogFragment.ImageProvider() {
            @Override
            public void onProvideImage(ImageView imageView, Uri uri) {

                RequestOptions options = new RequestOptions()
                        .centerCrop();
                Glide.with(getBaseContext())
                        .load(uri)
                        .apply(options)
                        .into(imageView);


            }
        }).setCompleteButtonText("Done")
                .setPreviewMaxCount(500)
                .setSelectedUriList(selectedUris)
                .showCameraTile(false)
                .setTitle("Select Image(s) or a Video")
                .setSelectMaxCount(20)
                .setSelectMinCount(1)
                .setEmptySelectionText("None Selected")
                .showMultiImage(new TedBottomSheetDialogFragment.OnMultiImageSelectedListener() {
                    @Override
                    public void onImagesSelected(List<Uri> uriList) {
                        // The gallery flag must be set before cropping so that onActivityResult
                        // routes the crop to openEditor.
                        fromGallery = true;
                        selectedUris = new ArrayList<>(uriList);
                        // A single pick is cropped first. Two or more go straight to the bulk
                        // screen without cropping.
                        if (uriList.size() == 1) {
                            photoUri = uriList.get(0);
                            cropImage(10);
                        } else {
                            openBulkPhotoActivity(selectedUris);
                        }
                    }
                });
    }

    /**
     * Previews the last capture. Save crops a photo, or sends a video on at once; Delete removes
     * the file at outputPath; Back only closes the dialog.
     */
    private void showClickedImageDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("Save and Share", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (isVideo) finishWithMedia(videoUri);
                else
                    cropImage(70);
                dialog.dismiss();
            }
        }).setNegativeButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                deleteImage(TalentCameraActivity.this, new File(outputPath));
                dialog.dismiss();
            }
        }).setNeutralButton("Back", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        // The content view is set here, but its children are looked up in onShow, once the dialog
        // has built its content.
        dialog.setView(getLayoutInflater().inflate(R.layout.video_preview_dialog, null));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog1) {
                final VideoView videoView = (VideoView) dialog.findViewById(R.id.popVid);
                ImageView imageView = (ImageView) dialog.findViewById(R.id.popImg);
                if (TalentCameraActivity.this.isVideo) {
                    videoView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);


                    MediaController controller = new MediaController(TalentCameraActivity.this);
                    controller.setAnchorView(videoView);
                    controller.setMediaPlayer(videoView);

                    videoView.setMediaController(controller);
                    videoView.setVideoURI(videoUri);
                    // Starting on prepare and again on completion makes the preview loop until the
                    // dialog closes.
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
                    // For photos only the image view is shown, loaded from photoUri.
                    imageView.setImageURI(photoUri);
                }

            }
        });
        dialog.show();

    }

    /**
     * Hand-off for gallery picks. A video goes to TalentAddItemActivity as a file path resolved
     * from mediaUri. An image goes to PhotoActivity with the next screen's class name, e1 = 2 and
     * mediaUri as data. Both branches finish this activity.
     */
    private void openEditor(Uri mediaUri) {

        Intent i;
        if (isVideo) {
            i = new Intent(this, TalentAddItemActivity.class);
            i.putExtra("filePath", FilePathResolver.getFilePath(this, mediaUri));
            i.putExtra("type", "video");
            i.putExtra("talent_id", talentId);
            i.putExtra("portfolio_id", portfolioId);
        } else {
            i = new Intent(this, PhotoActivity.class).putExtra("next", "com.torletor.firstfate.talent.TalentAddItemActivity");
            i.putExtra("e1", 2);
            i.putExtra("talent_id", talentId);
            i.putExtra("portfolio_id", portfolioId);
            i.setData(mediaUri);
        }
        startActivity(i);
        finish();
    }

    /**
     * Sends several gallery images uncropped to the bulk photo screen as a parcelable list under
     * "multiple", with the same next screen and ids as openEditor.
     */
    private void openBulkPhotoActivity(ArrayList<Uri> uris) {

        Intent i;
        i = new Intent(this, PhotoProfileBulkActivity.class).putExtra("next", "com.torletor.firstfate.talent.TalentAddItemActivity");
        i.putExtra("e1", 2);
        i.putExtra("talent_id", talentId);
        i.putExtra("portfolio_id", portfolioId);
        i.putParcelableArrayListExtra("multiple", uris);
        startActivity(i);
        finish();
    }

    /**
     * Hand-off for camera and tattoo media. It matches openEditor, except that the image branch
     * reads the photoUri field rather than its argument. Callers therefore keep photoUri holding
     * the image to send.
     */
    private void finishWithMedia(Uri mediaUri) {
        if (isVideo) {
            Intent i = new Intent(this, TalentAddItemActivity.class);
            i.putExtra("filePath", FilePathResolver.getFilePath(this, mediaUri));
            i.putExtra("type", "video");
            i.putExtra("talent_id", talentId);
            i.putExtra("portfolio_id", portfolioId);
            startActivity(i);
        } else {
            Intent i = new Intent(this, PhotoActivity.class).putExtra("next", "com.torletor.firstfate.talent.TalentAddItemActivity");
            i.putExtra("e1", 2);
            i.putExtra("talent_id", talentId);
            i.putExtra("portfolio_id", portfolioId);
            i.setData(photoUri);
            startActivity(i);
        }
        finish();
    }

    /**
     * The pick result arrives in onActivityResult under request code 31.
     */
    private void pickVideo() {

        fromGallery = true;
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("video/*");
        startActivityForResult(photoPickerIntent, 31);
    }

    /**
     * The returned image arrives under request code 50 and is cropped before being handed on.
     */
    private void openTattoo() {
        startActivityForResult(new Intent(this, MainActivity.class), 50);
    }


    /**
     * photoUri is set by onPictureSaved, single gallery picks, the tattoo result and the crop
     * output. videoUri is set by onVideoSaved and by video picks.
     */
    Uri photoUri, videoUri;


    /**
     * Determine the space between the first two fingers
     */
    private float pointerSpacing(MotionEvent event) {
        // Straight-line distance between pointers 0 and 1, so the event must carry at least two
        // pointers. Fingers at (0,0) and (30,40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }


    /**
     * Moves zoom one step per move event. The direction depends only on whether the fingers moved
     * apart or together, and the value is clamped to 0..maxZoom. With zoom 5 of 30 and the
     * distance going from 120 to 130, zoom becomes 6. An unchanged distance still calls setZoom
     * with the same value.
     */
    private void handleZoom(MotionEvent event, Camera.Parameters params) {
        int maxZoom = params.getMaxZoom();
        int zoom = params.getZoom();
        float newDist = pointerSpacing(event);
        if (newDist > lastPinchDistance) {
            //zoom in
            if (zoom < maxZoom)
                zoom++;
        } else if (newDist < lastPinchDistance) {
            //zoom out
            if (zoom > 0)
                zoom--;
        }
        // Storing the new distance makes the next move compare against this event rather than the
        // first touch.
        lastPinchDistance = newDist;
        cameraEngine.setZoom(zoom);
    }

    /**
     * Slides the filter panel down by its own height over 200 ms, then hides it and makes the
     * capture button clickable again.
     */
    private void hideFilterPanel() {

        ObjectAnimator objectAnimator =
                ObjectAnimator.ofFloat(filterLayout, "translationY", 0.0f, filterLayout.getHeight());
        objectAnimator.setDuration(200);

        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                filterLayout.setVisibility(View.INVISIBLE);
                findViewById(R.id.mCapture).setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // Cancel does the same cleanup as end, so an interrupted animation cannot leave
                // the capture button disabled.
                filterLayout.setVisibility(View.INVISIBLE);
                findViewById(R.id.mCapture).setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        objectAnimator.start();

    }

    /**
     * Binds the views and listeners. It relies on cameraEngine already being built, which onCreate
     * ensures.
     */
    private void initViews() {
        filterLayout = (LinearLayout) findViewById(R.id.layout_filter);
        filterList = (RecyclerView) findViewById(R.id.filter_listView);
        // 90 degrees matches the back camera that frontCamera = false assumes at start.
        cameraEngine.setRotation(90);

        progressView = findViewById(R.id.mCapture);
        // The total is the 60,000 ms limit, so recordingTask's setProcess(recordedMillis) fills
        // the ring in proportion to the time used.
        progressView.setTotal(MAX_VIDEO_DURATION);
        progressView.setOnClickListener(clickListener);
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
        sceneModeButton=(TextView) findViewById(R.id.btn_scene_mode);
        flashButton=(ImageView) findViewById(R.id.btn_flash_switch);
        sceneModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder b;
                b = new AlertDialog.Builder(TalentCameraActivity.this);
                b.setTitle("Choose Scene Mode");
                // The chosen list index is passed to setSceneMode and stored in
                // CameraSettings.sceneMode, so the same item is checked the next time the dialog
                // opens.
                b.setSingleChoiceItems(new String[]{"Auto","Action","Beach","Candlelight","Fireworks"
                        ,"HDR","Landscape","Night","Portrait Night","Party","Snow","Sports","Steady","Sunset","Theatre"
                }, CameraSettings.sceneMode, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cameraEngine.setSceneMode(which);
                        CameraSettings.sceneMode=which;
                        dialog.dismiss();
                    }
                });
                b.setNegativeButton("Back",null);
                b.show();
            }
        });
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder b;
                b = new AlertDialog.Builder(TalentCameraActivity.this);
                b.setTitle("Choose Flash Mode");
                // Works like the scene list: the index is applied to the engine and remembered in
                // CameraSettings.flashMode.
                b.setSingleChoiceItems(new String[]{"Auto","On","Off"}, CameraSettings.flashMode, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cameraEngine.setFlashMode(which);
                        CameraSettings.flashMode=which;
                        dialog.dismiss();
                    }
                });
                b.setNegativeButton("Back",null);
                b.show();
            }
        });
        // Offers two cards. The gallery card opens the image multi-picker, and the video card
        // opens the system video picker.
        findViewById(R.id.btn_gallery_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TalentCameraActivity.this);
                builder.setNeutralButton("Back", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                final AlertDialog dialog = builder.create();

                LayoutInflater inflater = TalentCameraActivity.this.getLayoutInflater();
                dialog.setView(inflater.inflate(R.layout.gallery_option_select, null));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog1) {
                        CardView galleryCard = (CardView) dialog.findViewById(R.id.card_gallery);
                        CardView videoCard = (CardView) dialog.findViewById(R.id.card_video);


                        galleryCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                openGalleryPicker();
                            }
                        });
                        videoCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                pickVideo();
                            }
                        });


                    }
                });
                dialog.show();

            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterList.setLayoutManager(llm);
        // The adapter lists the filters array in its order, and picks are reported to
        // filterSelectListener.
        filterAdapter = new FilterAdapter(this, filters);
        filterList.setAdapter(filterAdapter);
        filterAdapter.setOnFilterChangeListener(filterSelectListener);
        // The preview fills the screen width. With a ratio, the height is derived: a 1080-pixel
        // width gives 1440 at 4/3 and 1080 at 1.
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        cameraView = (MagicCameraView) findViewById(R.id.glsurfaceview_camera);
        cameraView.setCameraEngine(cameraEngine.getCameraEngine());

        cameraView.setListener(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cameraView.getLayoutParams();
        params.width = size.x;
        params.height = size.y;
        if (aspectRatio != 0) {
            params.height = (int) (params.width * aspectRatio);
        }
        cameraView.setLayoutParams(params);

        previewModeButton = (ImageView) findViewById(R.id.btn_preview_mode);
        aspectButton = (ImageView) findViewById(R.id.btn_aspect_switch);
        aspectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(TalentCameraActivity.this);
                final View aspect = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.aspect_dialog, (ViewGroup) findViewById(R.id.aspect_pop));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(aspect);
                Button backButton = (Button) aspect.findViewById(R.id.select_back);
                TextView portfull = (TextView) aspect.findViewById(R.id.portrait_full);
                TextView portssmall = (TextView) aspect.findViewById(R.id.portrait_small);
                TextView lanssmall = (TextView) aspect.findViewById(R.id.landscape_small);
                TextView lansfull = (TextView) aspect.findViewById(R.id.landscape_full);
                TextView square = aspect.findViewById(R.id.square);

                // Bolds the current option. Here 0 is full portrait, above 1 is the 4:3 portrait,
                // and any other value is shown as square. Landscape ratios launch the landscape
                // activity instead.
                if (aspectRatio == 0) {
                    portfull.setTypeface(null, Typeface.BOLD);
                } else if (aspectRatio > 1.0) {
                    portssmall.setTypeface(null, Typeface.BOLD);

                } else {
                    square.setTypeface(null, Typeface.BOLD);
                }

                // aspect is read only in onCreate, so each option restarts this activity or the
                // landscape one with the new extra and finishes this one. The full-screen options
                // omit the extra, leaving the ratio at 0.
                portfull.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(TalentCameraActivity.this, TalentCameraActivity.class);
                        i.putExtra("talent_id", talentId);
                        i.putExtra("portfolio_id", portfolioId);
                        dialog.dismiss();
                        startActivity(i);
                        finish();
                    }
                });
                portssmall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(TalentCameraActivity.this, TalentCameraActivity.class);
                        i.putExtra("talent_id", talentId);
                        i.putExtra("portfolio_id", portfolioId);
                        i.putExtra("aspect", 4f / 3f);
                        dialog.dismiss();
                        startActivity(i);
                        finish();
                    }
                });
                lansfull.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(TalentCameraActivity.this, TalentLandscapeCameraActivity.class);
                        i.putExtra("talent_id", talentId);
                        i.putExtra("portfolio_id", portfolioId);
                        dialog.dismiss();
                        startActivity(i);
                        finish();
                    }
                });
                lanssmall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(TalentCameraActivity.this, TalentLandscapeCameraActivity.class);
                        i.putExtra("talent_id", talentId);
                        i.putExtra("portfolio_id", portfolioId);
                        i.putExtra("aspect", 3f / 4f);
                        dialog.dismiss();
                        startActivity(i);
                        finish();
                    }
                });
                square.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(TalentCameraActivity.this, TalentCameraActivity.class);
                        i.putExtra("talent_id", talentId);
                        i.putExtra("portfolio_id", portfolioId);
                        i.putExtra("aspect", 1f);
                        dialog.dismiss();
                        startActivity(i);
                        finish();
                    }
                });
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });
        // Switches to the landscape camera without an aspect extra, keeping the ids.
        previewModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(TalentCameraActivity.this, TalentLandscapeCameraActivity.class);
                i.putExtra("talent_id", talentId);
                i.putExtra("portfolio_id", portfolioId);
                startActivity(i);
                finish();
            }
        });
        // With two or more fingers, a second finger going down records the baseline spacing and
        // moves then zoom, if the camera supports it. A single finger triggers focus, except
        // during recording. Returning true consumes every event on the preview.
        cameraView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                Camera.Parameters params = cameraEngine.getParameters();
                if (event.getPointerCount() > 1) {
                    if (action == MotionEvent.ACTION_POINTER_DOWN) {
                        lastPinchDistance = pointerSpacing(event);
                    } else if (action == MotionEvent.ACTION_MOVE && params.isZoomSupported()) {
                        handleZoom(event, params);
                    }
                } else {
                    if (!isRecording) {
                        cameraEngine.focus();
                    }

                }
                return true;
            }
        });

    }

    private FilterAdapter.OnFilterChangeListener filterSelectListener = new FilterAdapter.OnFilterChangeListener() {
        @Override
        public void onFilterChanged(FilterType filterType) {
            /**
             * Filter is applied here
             */
            cameraEngine.setFilter(filterType);
            // Lets onBackPressed remove the filter on the first back press.
            filterApplied=true;
        }
    };

    /**
     * Slides the filter panel up from its own height. Capture is disabled at the start of the
     * animation and re-enabled only by hideFilterPanel.
     */
    private void showFilterPanel() {

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(filterLayout, "translationY", filterLayout.getHeight(), 0);
        objectAnimator.setDuration(200);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                findViewById(R.id.mCapture).setClickable(false);
                filterLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimator.start();
    }

    private static final int CAMERA_MODE_VIDEO = 2;
    private static final int CAMERA_MODE_IMAGE = 1;
    private int captureMode = CAMERA_MODE_IMAGE;

    private ImageView modeButton;

    /**
     * Switching to video needs RECORD_AUDIO. Without it, the method requests it and returns, and
     * onRequestPermissionsResult calls it again after the grant. Switching back to image needs no
     * check. The mode button shows the icon of the mode the user can switch to.
     */
    private void toggleMode() {

        if (captureMode == CAMERA_MODE_IMAGE) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, permissionRequestCode);
                return;
            } else {
                captureMode = CAMERA_MODE_VIDEO;
                modeButton.setImageResource(R.drawable.white_icon_camera);
            }

        } else {
            captureMode = CAMERA_MODE_IMAGE;
            modeButton.setImageResource(R.drawable.video);
        }

    }

    /**
     * Writes the photo to a new file in the public Pictures folder, and the engine reports back
     * through onPictureSaved. outputPath keeps the file path so the preview's Delete can remove
     * it.
     */
    private void takePhoto() {
        isVideo = false;
        File path = createImageFile();
        if (path == null) {
            SnackbarHelper.showMessage(this, "Oops, the photo could not be saved");
            return;
        }

        outputPath = path.getPath();
        cameraEngine.takePicture(path, this);
        findViewById(R.id.btn_camera_pause).setVisibility(View.GONE);
    }

    /**
     * Starts or stops a video based on recording, and refuses while paused because the pause
     * button must resume first.
     */
    private void toggleVideoRecording() {
        if (isPaused) {
            SnackbarHelper.showMessage(this, "Oops, Video Paused. Kindly un-pause");
            return;
        }
        isVideo = true;

        if (recording) {
            // Stopping resets the ring, stops the engine and restores the filter button.
            // shutdownNow interrupts recordingTask, and a fresh executor is made for the next
            // recording.
            progressView.setProcess(0);
            cameraEngine.stopRecording();
            findViewById(R.id.btn_camera_pause).setVisibility(View.GONE);
            findViewById(R.id.btn_camera_filter).setVisibility(View.VISIBLE);
            executor.shutdownNow();
            executor = Executors.newSingleThreadExecutor();
            progressView.setBackground(ContextCompat.getDrawable(this, R.drawable.bt_capture));
            isRecording = false;

        } else {
            // The output file is set on the view before startRecording, so the recording is
            // written to the new path. onRecordingFinished later reads it back from the view.
            outputPath = createVideoPath();
            cameraView.setOutputFile(outputPath);
            cameraEngine.startRecording();
            findViewById(R.id.btn_camera_pause).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_camera_filter).setVisibility(View.GONE);
            progressView.setBackground(ContextCompat.getDrawable(this, R.drawable.bt_capture_begun));
            isRecording = true;
            executor.execute(recordingTask);

        }
        isPaused = false;
        // Any start or stop leaves the recording unpaused, and the start/stop flag flips.
        recording = !recording;
    }

    /**
     * Delete the picture
     */
    public void deleteImage(Context context, File file) {
        // Finds the MediaStore row by absolute path, in the video table for a video recorded here
        // and the image table otherwise, and deletes it through its content URI, so the gallery
        // index drops it as well. A path with no row is deleted straight from disk. The thumbnail
        // is cleared in both cases.
        String where = MediaStore.Images.Media.DATA + " = ?";
        String[] selectionArgs = {file.getAbsolutePath()};
        ContentResolver contentResolver = getContentResolver();

        ImageView clickedImage = findViewById(R.id.clicked_image);

        // The choice depends only on the file name: a VID_ .mp4 file from createVideoPath is
        // looked up among videos, and an IMG_ .jpg among images.
        Uri contentUri = file.getName().endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = contentResolver.query(contentUri,
                new String[]{MediaStore.Images.Media._ID}, where, selectionArgs, null);

        if (cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
            Uri deleteUri = ContentUris.withAppendedId(contentUri, id);
            contentResolver.delete(deleteUri, null, null);

        } else {
            // File not found in media store DB, but resides on the file system
            file.delete();
        }
        clickedImage.setImageURI(null);
        cursor.close();
    }


    /**
     * Registers the finished video in MediaStore and asks the media scanner to index it. It then
     * sets videoUri, shows a thumbnail on the preview button and opens the preview dialog.
     */
    public void onVideoSaved(Context context, String path) {

        ContentValues values = new ContentValues(2);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATA, path);
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
        videoUri = Uri.parse("file://" + path);
        File f = new File(path);
        // videoUri ends as a FileProvider content URI under the app's provider authority. The
        // preview plays it, and the hand-off resolves it back to a file path.
        videoUri = FileProvider.getUriForFile(TalentCameraActivity.this, "com.torletor.firstfate.provider", f);
        // MINI_KIND asks for a small thumbnail. The bitmap replaces the image on the button that
        // reopens the preview.
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(f.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        ImageView clickedImage = findViewById(R.id.clicked_image);
        clickedImage.setImageBitmap(thumbnail);

        showClickedImageDialog();
    }

    /**
     * An app-name subfolder of the public Pictures directory, shared by photos and videos.
     */
    public File getPublicPictureDir() {
        return new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
    }

    /**
     * Returns null when the folder is missing and cannot be created. The name is IMG_ plus a
     * yyyyMMdd_HHmmss timestamp and .jpg, so two captures in the same second get the same name.
     */
    public File createImageFile() {
        File tempFile = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
        if (!tempFile.exists()) {
            if (!tempFile.mkdirs()) {
                return null;
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
        return new File(tempFile.getPath() + File.separator
                + "IMG_" + format.format(new Date()) + ".jpg");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands on the results a fragment asked for, such as the picker sheet's gallery pick.
        super.onActivityResult(requestCode, resultCode, data);

        // Code 31 is a picked video that goes to openEditor. A missing data intent or failing
        // hand-off is caught and shown as a not-found message.
        if (resultCode == RESULT_OK && requestCode == 31) {
            try {
                videoUri = data.getData();
                isVideo = true;
                fromGallery = true;
                openEditor(videoUri);
            } catch (Exception e) {
                SnackbarHelper.showResourceMessage(this, R.string.error_img_not_found);
            }
        } else if (resultCode == RESULT_OK && requestCode == 50) {

            try {
                photoUri = data.getData();
                fromGallery = false;
                isVideo = false;
                cropImage(20);
            } catch (Exception e) {
                SnackbarHelper.showResourceMessage(this, R.string.error_img_not_found);
            }
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // Routes the crop result by fromGallery: gallery images go through openEditor, camera
            // and tattoo images through finishWithMedia. photoUri is set first, so both reach
            // PhotoActivity (then TalentAddItemActivity) with the cropped image.
            photoUri = UCrop.getOutput(data);
            if (fromGallery) {
                openEditor(photoUri);
            } else {

                finishWithMedia(photoUri);
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
            SnackbarHelper.showResourceMessage(this, R.string.error_img_not_found);

        }

    }


    /**
     * The first back press after choosing a filter only resets it to NONE. Without a filter
     * applied, back opens FragmentChangeActivity and finishes. super is not called.
     */
    @Override
    public void onBackPressed() {
        if(filterApplied){
            cameraEngine.setFilter(FilterType.NONE);
            filterApplied=false;
        }else {
            startActivity(new Intent(this, FragmentChangeActivity.class));
            finish();
        }
    }

    /**
     * The order here is the order of the filter strip, with NONE first.
     */
    private final FilterType[] filters = {
            FilterType.NONE,
            FilterType.BRANNAN,
            FilterType.SUNSET,
            FilterType.SKINWHITEN,
            FilterType.ROMANCE,
            FilterType.SAKURA,
            FilterType.WARM,
            FilterType.ANTIQUE,
            FilterType.NOSTALGIA,
            FilterType.CALM,
            FilterType.LATTE,
            FilterType.TENDER,
            FilterType.COOL,
            FilterType.EMERALD,
            FilterType.EVERGREEN,
            FilterType.CRAYON,
            FilterType.SKETCH,
            FilterType.AMARO,
            FilterType.BROOKLYN,
            FilterType.EARLYBIRD,
            FilterType.FREUD,
            FilterType.HEFE,
            FilterType.HUDSON,
            FilterType.INKWELL,
            FilterType.KEVIN,
            FilterType.LOMO,
            FilterType.GOGH,
            FilterType.AURORA,
            FilterType.N1977,
            FilterType.NASHVILLE,
            FilterType.PIXAR,
            FilterType.RISE,
            FilterType.SIERRA,
            FilterType.OVERCAST,
            FilterType.SUTRO,
            FilterType.TOASTER2,
            FilterType.VALENCIA,
            FilterType.WALDEN,
            FilterType.XPROII,
            FilterType.SEPIA,
            FilterType.VGOGH,
            FilterType.FAIRYTALE,
            FilterType.HEALTHY,
            FilterType.SWEETS,
            FilterType.SUNRISE,
            FilterType.WHITECAT,
            FilterType.BLACKCAT
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        final Intent i = getIntent();
        // Only a present aspect extra changes aspectRatio. Both ids are read whenever any extras
        // exist.
        if (i != null) {
            if (i.getExtras() != null) {
                if (i.getExtras().containsKey("aspect")) {
                    aspectRatio = i.getExtras().getFloat("aspect");
                }
                talentId = i.getExtras().getString("talent_id");
                portfolioId = i.getExtras().getString("portfolio_id");
            }
        }

        // The executor and the engine must exist before initViews, which binds the engine to the
        // preview view.
        executor = Executors.newSingleThreadExecutor();
        cameraEngine = new CameraController.Builder()
                .build((MagicCameraView) findViewById(R.id.glsurfaceview_camera));

        initViews();
    }

    /**
     * Set when onPause paused an active recording, so onResume resumes only recordings it paused
     * itself. recordingTask also stops counting while it is set.
     */
    private volatile boolean resumeAfterPause = false;
    /**
     * Volatile because recordingTask reads it on the executor thread to decide when to stop.
     */
    volatile boolean isRecording = false;

    @Override
    protected void onPause() {
        super.onPause();
        if (this.isRecording) {
            // A recording the user already paused is left paused and not resumed by onResume.
            if (!this.isPaused) {
                cameraEngine.pauseRecording(true);
                resumeAfterPause = true;
            }
        }
    }

    /**
     * Resumes whichever action asked for permissions. permissionRequestCode (1000) comes only from
     * toggleMode's audio request. The capture button uses permissionRequestCode + 1, so any
     * other code retries the capture. Any denial, or a cancelled request with no results, stops
     * here and falls through to the default handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!allGranted(grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            if (requestCode == permissionRequestCode) {
                toggleMode();
            } else {
                if (captureMode == CAMERA_MODE_IMAGE) {
                    takePhoto();
                    findViewById(R.id.btn_camera_pause).setVisibility(View.GONE);
                } else {
                    toggleVideoRecording();
                }
            }
        }
    }

    /**
     * An empty array, which a cancelled request produces, counts as denied. [GRANTED, DENIED]
     * gives false.
     */
    private boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Interrupts a running recordingTask so its thread does not outlive the activity.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (this.isRecording) {
            if (this.resumeAfterPause) {
                cameraEngine.resumeRecording(true);
                resumeAfterPause = false;
            }
        }
    }

    /**
     * Uses the same directory as photos and creates it if missing. The name pattern differs:
     * yyyyMM_dd-HHmmss.
     */
    public String createVideoPath() {

        SimpleDateFormat format = new SimpleDateFormat("yyyyMM_dd-HHmmss");
        getPublicPictureDir().mkdirs();
        String pictureDir = getPublicPictureDir().getAbsolutePath();
        // The .mp4 suffix is what deleteImage uses to look the file up in the video table.
        return pictureDir + "/" + "VID_" + format.format(new Date()) + ".mp4";
    }

    void openFaceActivity() {
        startActivity(new Intent(this, FaceChooseActivity.class));
    }

    /**
     * Volatile because the pause button writes it on the UI thread and recordingTask reads it.
     */
    private volatile boolean isPaused = false;
    /**
     * 60 * 1000 ms, a 60-second limit on recorded time.
     */
    private static final int MAX_VIDEO_DURATION = 60 * 1000;

    /**
     * Counts recorded time in 50 ms ticks on the executor thread and pushes it to the progress
     * ring. Paused time sleeps without counting.
     */
    Runnable recordingTask = new Runnable() {
        @Override
        public void run() {
            recordedMillis = 0;
            try {
                // The loop exits when isRecording turns false or the count passes the limit. At
                // 60000 it runs one more tick, to 60050, before exiting.
                while (recordedMillis <= MAX_VIDEO_DURATION && isRecording) {
                    if (!isPaused && !resumeAfterPause) {
                        progressView.setProcess(recordedMillis);
                        Thread.sleep(50);
                        recordedMillis += 50;
                    } else {
                        Thread.sleep(50);
                    }
                }
                // Reaching here means recording ended or hit the limit. The toggle runs on the UI
                // thread because it touches views and the engine.
                TalentCameraActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toggleVideoRecording();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    };

    @Override
    public void onRecordingFinished() {

        // Posted to the UI thread because onVideoSaved updates views and opens a dialog. The file
        // path comes from the view, where toggleVideoRecording stored it.
        TalentCameraActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TalentCameraActivity.this.onVideoSaved(TalentCameraActivity.this,
                        cameraView.getOutputFile());
            }
        });
    }

    @Override
    public void onPictureSaved(String path) {
        ImageView clickedImage = findViewById(R.id.clicked_image);
        // Wraps the saved file in a content URI under the same provider authority as videos. This
        // URI feeds the thumbnail, the preview dialog and UCrop.
        photoUri = FileProvider.getUriForFile(TalentCameraActivity.this, "com.torletor.firstfate.provider", new File(path));
        clickedImage.setImageURI(photoUri);
        showClickedImageDialog();
    }
}
