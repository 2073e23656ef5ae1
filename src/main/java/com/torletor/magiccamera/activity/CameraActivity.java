/*
 * Runs a portrait camera screen with live filters, a beauty level, scene and flash modes, pinch
 * zoom, photo capture and video recording capped at 60 seconds. Each result goes on through
 * preview, crop and share dialogs to other screens. Most buttons route through one shared click
 * listener to CameraController. Photos come back through onPictureSaved and videos through
 * onRecordingFinished, and both end in showPreviewDialog. A background timer thread and the
 * lifecycle methods share the volatile flags capturing, manuallyPaused and pausedByLifecycle to
 * count, pause, resume and stop a clip. The separate share-dialog listener classes in this package
 * read isVideo, mediaUri and selectedUris from this activity.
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
import android.content.SharedPreferences;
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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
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

import com.takusemba.spotlight.OnSpotlightStateChangedListener;
import com.takusemba.spotlight.Spotlight;
import com.takusemba.spotlight.shape.Circle;
import com.takusemba.spotlight.target.CustomTarget;

import com.torletor.facespotter.FaceChooseActivity;
import com.torletor.firstfate.FragmentChangeActivity;
import com.torletor.firstfate.PhotoActivity;
import com.torletor.firstfate.PhotoProfileBulkActivity;
import com.torletor.firstfate.R;
import com.torletor.firstfate.story.PhotoBulkActivity;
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

import untils.PrefKeys;
import untils.SnackbarHelper;
import untils.FilePathResolver;

public class CameraActivity extends AppCompatActivity implements
        CameraEventListener, MagicCameraView.RecordListener {
    /**
     * Values for captureMode. The capture button takes a picture in MODE_PHOTO and starts or stops
     * a clip in MODE_VIDEO.
     */
    private static final int MODE_PHOTO = 1;
    private static final int MODE_VIDEO = 2;
    /**
     * Preference file named by the app_name string. onWindowFocusChanged reads TUTORIAL_SHOWN from
     * it and showTutorial writes 1 there once the tour ends.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Single worker thread that runs recordTimer. toggleRecording replaces it with a new executor
     * after shutdownNow, because a shut-down executor rejects any further execute call.
     */
    ExecutorService recordExecutor;
    private LinearLayout filterPanel;
    private RecyclerView filterList;
    private FilterAdapter filterAdapter;
    private CameraController cameraEngine;
    private ImageView modeButton;
    private ImageView pauseButton;
    private ImageView previewModeButton;
    private ImageView aspectButton;
    ImageView flashButton;
    TextView sceneModeText;
    /**
     * Whether toggleRecording last started a clip. Only toggleRecording flips it, after running
     * its start or stop branch.
     */
    private boolean recording = false;

    /**
     * pause state before camera background
     */
    private volatile boolean pausedByLifecycle = false;

    /**
     * True while a clip is being recorded. It is written on the UI thread and read by the timer
     * thread, hence volatile. Clearing it makes recordTimer's loop break and skip its own stop
     * call.
     */
    volatile boolean capturing = false;
    /**
     * pause state by user press
     */
    private volatile boolean manuallyPaused = false;
    /**
     * Starts in photo mode. toggleMode changes it, and switching to video only happens once
     * RECORD_AUDIO is granted.
     */
    private int captureMode = MODE_PHOTO;
    /**
     * Set when a filter is picked. It makes the next back press reset the filter to NONE instead
     * of leaving the screen.
     */
    private boolean filterApplied = false;
    private CircularProgressView captureButton;
    /**
     * Tracks which camera faces the user. It picks the rotation passed to the engine before each
     * switch.
     */
    boolean frontCamera = false;
    MagicCameraView cameraView;
    /**
     * Finger distance in pixels at the previous two-finger touch event. applyZoom compares each
     * new distance with it to decide the zoom direction.
     */
    float lastPinchDistance;
    /**
     * Photo being handled now: a capture, a tattoo-screen result, a single gallery pick or the
     * crop output. cropImage, the preview dialog and several share listeners read it.
     */
    Uri mediaUri;
    /**
     * Clip being handled now: a file URI for a recorded video or the picked URI for a gallery
     * video. The preview dialog plays it.
     */
    Uri videoUri;
    /**
     * Whether the current result is a video. It decides what the preview shows, which share cards
     * are visible and which screen each share listener opens.
     */
    boolean isVideo = false;
    /**
     * Recording time counted by recordTimer in 50 ms steps. It is also the progress value drawn on
     * captureButton, whose total is 60000.
     */
    int elapsedMillis;
    /**
     * Whether the current photo came from the gallery. After cropping it selects e1 = 2 rather
     * than 1 for PhotoActivity.
     */
    boolean fromGallery = false;
    /**
     * Items picked in the gallery picker, replaced on each pick. The story card listeners also
     * empty it and reuse it to carry one URI.
     */
    public ArrayList<Uri> selectedUris = new ArrayList<>();
    /**
     * Request code for RECORD_AUDIO. Any other code reaching onRequestPermissionsResult is treated
     * as the capture request, which uses audioPermissionRequest + 1.
     */
    int audioPermissionRequest = 1000;
    /**
     * Counts recording time and stops the clip at 60 seconds. Each pass adds 50 ms only while
     * neither pause flag is set, so paused time is not counted. Example: after 1200 counted passes
     * elapsedMillis is 60000, which still passes the <= test, so one more pass takes it to 60050
     * and the loop ends. If capturing is still true, the clip is then stopped on the UI thread. If
     * the user stopped first, capturing is false, the loop breaks and nothing more happens.
     */
    Runnable recordTimer = new Runnable() {
        @Override
        public void run() {
            elapsedMillis = 0;
            try {
                while (elapsedMillis <= 60000) {
                    if (capturing) {
                        if (!manuallyPaused && !pausedByLifecycle) {
                            captureButton.setProcess(elapsedMillis);
                            Thread.sleep(50);
                            elapsedMillis += 50;
                        }
                    } else {
                        break;
                    }
                }

                // Reached after the limit or after the break. A false capturing means the clip was
                // already stopped elsewhere, so no second toggle runs.
                if (!capturing) return;
                // toggleRecording changes views, so it is posted to the UI thread instead of
                // running on this worker.
                CameraActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toggleRecording();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Filters shown in the horizontal filter strip, in display order. FilterAdapter gets this
     * array in initViews. The first entry, NONE, is also what onBackPressed restores.
     */
    private final FilterType[] filterTypes = new FilterType[]{
            FilterType.NONE, FilterType.BRANNAN, FilterType.SUNSET,
            FilterType.SKINWHITEN, FilterType.ROMANCE, FilterType.SAKURA,
            FilterType.WARM, FilterType.ANTIQUE, FilterType.NOSTALGIA, FilterType.CALM,
            FilterType.LATTE, FilterType.TENDER, FilterType.COOL, FilterType.EMERALD,
            FilterType.EVERGREEN, FilterType.CRAYON, FilterType.SKETCH, FilterType.AMARO,
            FilterType.BROOKLYN, FilterType.EARLYBIRD, FilterType.FREUD,
            FilterType.HEFE, FilterType.HUDSON, FilterType.INKWELL,
            FilterType.KEVIN, FilterType.LOMO, FilterType.GOGH,
            FilterType.AURORA, FilterType.N1977, FilterType.NASHVILLE,
            FilterType.PIXAR, FilterType.RISE, FilterType.SIERRA,
            FilterType.OVERCAST, FilterType.SUTRO, FilterType.TOASTER2,
            FilterType.VALENCIA, FilterType.WALDEN, FilterType.XPROII,
            FilterType.SEPIA, FilterType.VGOGH, FilterType.FAIRYTALE, FilterType.HEALTHY,
            FilterType.SWEETS, FilterType.SUNRISE, FilterType.WHITECAT, FilterType.BLACKCAT
    };
    /**
     * Preview height as a multiple of screen width, read from the "aspect" extra. 0 means full
     * screen. Example: 4/3 on a 1080-pixel-wide screen gives a preview 1440 pixels high.
     */
    float aspectRatio = 0;
    /**
     * Path of the last photo or clip this screen wrote. Delete in the preview dialog removes the
     * file at this path.
     */
    String lastFilePath = "";
    /**
     * Applies a filter picked in the strip and marks that one is on, so the first back press
     * clears it.
     */
    private FilterAdapter.OnFilterChangeListener filterSelectListener = new FilterAdapter.OnFilterChangeListener() {
        @Override
        public void onFilterChanged(FilterType filterType) {
            cameraEngine.setFilter(filterType);
            filterApplied = true;
        }
    };

    /**
     * Opens UCrop on mediaUri, writing to a new file from FilePathResolver. The result returns in
     * onActivityResult under UCrop.REQUEST_CROP. Nothing happens when mediaUri is null or no file
     * could be made.
     */
    private void cropImage(int requestCode) {
        if (mediaUri != null) {
            File f = FilePathResolver.createImageFile();
            if ((f == null)) {
                return;
            }
            // Cleared so the crop result takes the photo branch in onActivityResult.
            isVideo = false;
            Uri destinationUri = Uri.fromFile(f);
            UCrop options = UCrop.of(mediaUri, destinationUri);
            options.withAspectRatio(0, 0);
            // UCrop scales the cropped output down to fit within 1024 by 1024 pixels.
            options.withMaxResultSize(1024, 1024);
            options.start(this);
        }
    }

    /**
     * Shows a bottom-sheet picker for 1 to 20 items, with selectedUris already ticked. A single
     * pick goes straight to cropping as a gallery photo. Two or more picks open the multi-share
     * dialog with the whole list.
     */
    private void openGalleryPicker() {
        TedBottomPicker.with(this)
                .setPeekHeight(1600)
                .showTitle(true)
                .setCompleteButtonText("Done")
                .setPreviewMaxCount(500)
                .setSelectedUriList(selectedUris)
                .showCameraTile(false)
                .setTitle("Select Image(s) or a Video")
                .setSelectMaxCount(20)
                .setSelectMinCount(1)
                .setEmptySelectionText("None Selected")
                .showMultiImage(new TedBottomSheetDialogFragment.OnMultiImageSelectedListener() {
                    @Override
                    public void onImagesSelected(List<Uri> result) {
                        fromGallery = true;
                        isVideo = false;
                        // A new list copied from the result, so later clear() calls on
                        // selectedUris leave the picker's list alone.
                        selectedUris = new ArrayList<>(result);
                        if (result.size() == 1) {
                            mediaUri = result.get(0);
                            cropImage(10);
                        } else {
                            showMultiShareDialog(selectedUris);
                        }
                    }
                });
    }

    /**
     * Shows the latest result with three buttons. Save and Share sends a video straight to the
     * live share dialog and sends a photo to cropping, after which onActivityResult opens
     * PhotoActivity. Delete removes the file at lastFilePath. Back only closes. isVideo picks
     * which of the layout's two views is shown.
     */
    private void showPreviewDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("Save and Share", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (isVideo) {//without crop
                    showLiveShareDialog(videoUri);
                } else {//with crop
                    cropImage(70);
                }

                dialog.dismiss();
            }
        }).setNegativeButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteImage(CameraActivity.this, new File(lastFilePath));
                dialog.dismiss();
            }
        }).setNeutralButton("Back", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });


        // The dialog is created before setView and show so the listeners can refer to it. Its
        // content views exist only once it is shown, which is why they are looked up in onShow.
        final AlertDialog dialog = builder.create();
        dialog.setView(getLayoutInflater().inflate(R.layout.video_preview_dialog, null));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                final VideoView videoView = (VideoView) dialog.findViewById(R.id.popVid);
                ImageView imageView = (ImageView) dialog.findViewById(R.id.popImg);
                if (isVideo) {
                    videoView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);

                    MediaController mediaController = new MediaController(CameraActivity.this);
                    mediaController.setAnchorView(videoView);
                    mediaController.setMediaPlayer(videoView);
                    videoView.setMediaController(mediaController);
                    videoView.setVideoURI(videoUri);
                    // Playback starts as soon as the video is prepared. The completion listener
                    // below starts it again, so the clip loops while the dialog is open.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            CameraActivity.this.runOnUiThread(new Runnable() {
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
                            CameraActivity.this.runOnUiThread(new Runnable() {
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
                    imageView.setImageURI(mediaUri);
                }
            }
        });
        dialog.show();
    }

    /**
     * Share dialog for one item. ShareDialogListener wires its cards when the dialog appears, and
     * each card listener reads isVideo and mediaUri from this activity.
     */
    private void showShareDialog(Uri uri) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNeutralButton("Back", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });


        final AlertDialog dialog = builder.create();
        dialog.setView(getLayoutInflater().inflate(R.layout.share_option_select, null));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_background);
        dialog.setOnShowListener(new ShareDialogListener(this, dialog, uri));
        dialog.show();
    }

    /**
     * Share dialog for several gallery items. The loop and lookie cards are hidden. Profile,
     * talent, story and travel each send the whole list under "multiple" and close this activity,
     * and travel only acts for photos.
     */
    private void showMultiShareDialog(final ArrayList<Uri> uris) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNeutralButton("Back", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setView(getLayoutInflater().inflate(R.layout.share_option_select, null));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_background);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                CardView card_profile = (CardView) dialog.findViewById(R.id.card_profile);
                CardView card_timeloop = (CardView) dialog.findViewById(R.id.card_timeloop);
                CardView lookie = (CardView) dialog.findViewById(R.id.card_lookie);
                CardView story = (CardView) dialog.findViewById(R.id.card_story);
                card_timeloop.setVisibility(View.GONE);
                lookie.setVisibility(View.GONE);
                CardView card_talent = (CardView) dialog.findViewById(R.id.card_talent);
                final CardView card_travelcard = (CardView) dialog.findViewById(R.id.card_travelcard);

                // For a video, INVISIBLE hides story and travel but keeps their space in the
                // layout.
                int visibility = View.VISIBLE;

                if (isVideo) {
                    visibility = View.INVISIBLE;
                }

                story.setVisibility(visibility);
                card_travelcard.setVisibility(visibility);

                card_travelcard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (!isVideo) {
                            Intent photoShareIntent = new Intent(CameraActivity.this, PhotoProfileBulkActivity.class).putExtra("next", "com.torletor.firstfate.journey.AddJourneyActivity");
                            photoShareIntent.putParcelableArrayListExtra("multiple", uris);
                            startActivity(photoShareIntent);
                            finish();
                        }
                    }
                });

                card_talent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        Intent photoShareIntent = new Intent(CameraActivity.this, PhotoProfileBulkActivity.class).putExtra("next", "com.torletor.firstfate.talent.TalentAddItemActivity");
                        photoShareIntent.putParcelableArrayListExtra("multiple", uris);
                        startActivity(photoShareIntent);
                        finish();

                    }
                });

                card_profile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        Intent photoShareIntent = new Intent(CameraActivity.this, PhotoProfileBulkActivity.class);
                        photoShareIntent.putExtra("e1", 2);
                        photoShareIntent.putExtra("post_type", "common");
                        photoShareIntent.putParcelableArrayListExtra("multiple", uris);
                        startActivity(photoShareIntent);
                        finish();
                    }
                });
                story.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        Intent photoShareIntent = new Intent(CameraActivity.this, PhotoBulkActivity.class);
                        photoShareIntent.putExtra("e1", 2);
                        photoShareIntent.putExtra("post_type", "common");
                        photoShareIntent.putParcelableArrayListExtra("multiple", uris);
                        startActivity(photoShareIntent);
                        finish();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Same layout as showShareDialog but wired by LiveShareDialogListener. It is called from the
     * preview dialog for a freshly recorded clip.
     */
    private void showLiveShareDialog(Uri uri) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNeutralButton("Back", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });


        final AlertDialog dialog = builder.create();
        dialog.setView(getLayoutInflater().inflate(R.layout.share_option_select, null));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_background);
        dialog.setOnShowListener(new LiveShareDialogListener(this, dialog, uri));
        dialog.show();
    }

    /**
     * Opens the system picker limited to videos. The choice returns in onActivityResult under
     * request code 31, which sends it to the share dialog as a gallery video.
     */
    private void pickVideo() {
        fromGallery = true;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        startActivityForResult(intent, 31);
    }

    /**
     * Request code 50. onActivityResult takes the returned image URI, shows it as the thumbnail
     * and crops it as a camera photo.
     */
    private void openTattoo() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivityForResult(intent, 50);
    }

    /**
     * Straight-line distance between the first two pointers, so the event must hold at least two.
     * Example: pointers at (100,100) and (400,500) give sqrt(300² + 400²) = 500.
     */
    private float pinchDistance(MotionEvent ev) {
        float x = ev.getX(0) - ev.getX(1);
        float y = ev.getY(0) - ev.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Moves the zoom one step per move event: up when the fingers spread, down when they close,
     * held within 0 to getMaxZoom(). Example: zoom 5 with max 30 and a distance growing from 480
     * to 500 gives zoom 6. Equal distances leave it as is. lastPinchDistance is updated every
     * time, so each event compares with the one before it.
     */
    private void applyZoom(MotionEvent ev, Camera.Parameters params) {
        int maxZoom = params.getMaxZoom();
        int zoom = params.getZoom();
        float newDist = pinchDistance(ev);
        if (newDist > lastPinchDistance) {
            if (zoom < maxZoom) {
                zoom++;
            }
        } else if (newDist < lastPinchDistance) {
            if (zoom > 0) {
                zoom--;
            }
        }
        lastPinchDistance = newDist;
        cameraEngine.setZoom(zoom);
    }

    /**
     * Slides the filter panel down by its own height over 200 ms, then hides it and makes the
     * capture button clickable again after showFilterPanel blocked it. Both the end and cancel
     * callbacks do this, so the button comes back even if the animation is cut short.
     */
    private void hideFilterPanel() {
        ObjectAnimator outAnimator = ObjectAnimator.ofFloat(filterPanel, "translationY", 0, filterPanel.getHeight());
        outAnimator.setDuration(200);
        outAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
                filterPanel.setVisibility(View.INVISIBLE);
                findViewById(R.id.mCapture).setClickable(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                filterPanel.setVisibility(View.INVISIBLE);
                findViewById(R.id.mCapture).setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        outAnimator.start();
    }

    /**
     * One listener for most camera buttons, dispatched on view id. initViews attaches it to each
     * of them.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_camera_closefilter:
                    hideFilterPanel();
                    break;

                case R.id.btn_camera_filter:
                    showFilterPanel();
                    break;

                case R.id.btn_camera_beauty:
                    // Beauty dialog. The seekbar starts at CameraSettings.beautyLevel and sends
                    // each change to the engine at once. The select button calls setBeautyLevel
                    // with CameraSettings.beautyLevel and closes.
                    final Dialog popDialog = new Dialog(CameraActivity.this);
                    final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View layout = inflater.inflate(R.layout.beautify_dialog, (ViewGroup) findViewById(R.id.beauty_pop));
                    popDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    popDialog.setContentView(layout);
                    final Button button = (Button) layout.findViewById(R.id.select_beauty);
                    final SeekBar seekbar = (SeekBar) layout.findViewById(R.id.seek_val);
                    seekbar.setProgress(CameraSettings.beautyLevel);
                    seekbar.setOnSeekBarChangeListener(
                            new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                                    cameraEngine.setBeautyLevel(progress);
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                }
                            });

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            cameraEngine.setBeautyLevel(CameraSettings.beautyLevel);
                            popDialog.dismiss();
                        }
                    });

                    popDialog.show();

                    break;

                case R.id.btn_camera_mode:
                    toggleMode();
                    break;

                case R.id.btn_camera_pause:
                    // A user pause. The flag is set before the engine pauses and cleared after it
                    // resumes, so recordTimer stops counting for the whole pause. The icon shows
                    // what the next tap will do.
                    if (!manuallyPaused) {
                        manuallyPaused = true;
                        cameraEngine.pauseRecording(false);
                        pauseButton.setImageDrawable(ContextCompat.getDrawable(CameraActivity.this, R.drawable.play_mc));
                    } else {
                        cameraEngine.resumeRecording(true);
                        manuallyPaused = false;
                        pauseButton.setImageDrawable(ContextCompat.getDrawable(CameraActivity.this, R.drawable.pause));
                    }
                    break;

                case R.id.clicked_image:
                    showPreviewDialog();
                    break;

                case R.id.btn_tattoo:
                    openTattoo();
                    break;
                case R.id.btn_face:
                    openFace();
                    break;

                case R.id.btn_camera_switch:
                    // The rotation is set before switching: 270 for the front camera and 90 for
                    // the back, the same 90 that initViews sets at start.
                    frontCamera = !frontCamera;
                    cameraEngine.setRotation(frontCamera ? 270 : 90);
                    cameraEngine.switchCamera();
                    break;

                case R.id.mCapture:
                    // Capture needs write access to storage. The request code is
                    // audioPermissionRequest + 1, and onRequestPermissionsResult resumes the
                    // capture once access is granted.
                    if (ContextCompat.checkSelfPermission(CameraActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        ActivityCompat.requestPermissions(CameraActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, audioPermissionRequest + 1);
                    } else {
                        // A capture from the camera itself, so a later crop result opens
                        // PhotoActivity with e1 = 1.
                        fromGallery = false;
                        if (captureMode == MODE_PHOTO) {
                            startPhotoCapture();
                        } else {
                            toggleRecording();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Builds a spotlight tour of ten targets: a first overlay with no highlighted circle, then the
     * main buttons in turn. When the tour ends, TUTORIAL_SHOWN = 1 is stored, which keeps
     * onWindowFocusChanged from showing it again. Each overlay has a close_target button that ends
     * the whole tour and a close_spotlight button that moves to the next target.
     */
    public void showTutorial() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        List<CustomTarget> targets = new ArrayList<>();

        final View view1 = inflater.inflate(R.layout.layout_target_cam1, null);
        // A circle of radius 0 at the origin highlights nothing, so the first overlay appears over
        // the dimmed screen alone.
        CustomTarget.Builder builder1 = new CustomTarget.Builder(CameraActivity.this)
                .setPoint(0, 0)
                .setShape(new Circle(0));
        builder1.setOverlay(view1);
        targets.add(builder1.build());

        final View view1_1 = inflater.inflate(R.layout.layout_target_cam1_1, null);
        CustomTarget.Builder builder1_1 = new CustomTarget.Builder(CameraActivity.this)
                .setPoint(findViewById(R.id.btn_camera_mode))
                .setShape(new Circle(150));
        builder1_1.setOverlay(view1_1);
        targets.add(builder1_1.build());

        final View view2 = inflater.inflate(R.layout.layout_target_cam2, null);
        CustomTarget.Builder builder2 = new CustomTarget.Builder(CameraActivity.this)
                .setPoint(findViewById(R.id.btn_gallery_switch))
                .setShape(new Circle(200));
        builder2.setOverlay(view2);
        targets.add(builder2.build());

        final View view3 = inflater.inflate(R.layout.layout_target_cam3, null);
        CustomTarget.Builder builder3 = new CustomTarget.Builder(CameraActivity.this)
                .setPoint(findViewById(R.id.btn_face))
                .setShape(new Circle(200));
        builder3.setOverlay(view3);
        targets.add(builder3.build());

        final View view5 = inflater.inflate(R.layout.layout_target_cam5, null);
        CustomTarget.Builder builder5 = new CustomTarget.Builder(CameraActivity.this)
                .setPoint(findViewById(R.id.btn_camera_filter))
                .setShape(new Circle(100));
        builder5.setOverlay(view5);
        targets.add(builder5.build());

        final View view6 = inflater.inflate(R.layout.layout_target_cam6, null);
        CustomTarget.Builder builder6 = new CustomTarget.Builder(CameraActivity.this)
                .setPoint(findViewById(R.id.mCapture))
                .setShape(new Circle(100));
        builder6.setOverlay(view6);
        targets.add(builder6.build());

        final View view4 = inflater.inflate(R.layout.layout_target_cam4, null);
        CustomTarget.Builder builder4 = new CustomTarget.Builder(CameraActivity.this)
                .setPoint(findViewById(R.id.btn_camera_switch))
                .setShape(new Circle(100));
        builder4.setOverlay(view4);
        targets.add(builder4.build());

        final View view9 = inflater.inflate(R.layout.layout_target_cam9, null);
        CustomTarget.Builder builder9 = new CustomTarget.Builder(CameraActivity.this)
                .setPoint(findViewById(R.id.btn_tattoo))
                .setShape(new Circle(100));
        builder9.setOverlay(view9);
        targets.add(builder9.build());

        final View view7 = inflater.inflate(R.layout.layout_target_cam7, null);
        CustomTarget.Builder builder7 = new CustomTarget.Builder(CameraActivity.this)
                .setPoint(findViewById(R.id.btn_camera_beauty))
                .setShape(new Circle(100));
        builder7.setOverlay(view7);
        targets.add(builder7.build());

        final View view8 = inflater.inflate(R.layout.layout_target_cam8, null);
        CustomTarget.Builder builder8 = new CustomTarget.Builder(CameraActivity.this)
                .setPoint(findViewById(R.id.btn_flash_switch))
                .setShape(new Circle(200));
        builder8.setOverlay(view8);
        targets.add(builder8.build());

        final Spotlight sequence = Spotlight.with(CameraActivity.this);
        sequence.setOverlayColor(R.color.preview_cam);
        sequence.setDuration(1000);
        sequence.setAnimation(new DecelerateInterpolator(2f));
        sequence.setTargets(targets);
        sequence.setClosedOnTouchedOutside(false);
        sequence.setOnSpotlightStateListener(new OnSpotlightStateChangedListener() {

            @Override
            public void onEnded() {
                prefsEditor.putInt(PrefKeys.TUTORIAL_SHOWN, 1);
                // commit writes the value before returning, so the flag is stored as soon as the
                // tour ends.
                prefsEditor.commit();

            }

            @Override
            public void onStarted() {

            }
        });
        sequence.start();


        // The listeners go on the same inflated views passed to the builders above, so they act on
        // the overlays the spotlight shows.
        view1.findViewById(R.id.close_target).setOnClickListener(view -> sequence.closeSpotlight());
        view1.findViewById(R.id.close_spotlight).setOnClickListener(view -> sequence.closeCurrentTarget());

        view1_1.findViewById(R.id.close_target).setOnClickListener(view -> sequence.closeSpotlight());
        view1_1.findViewById(R.id.close_spotlight).setOnClickListener(view -> sequence.closeCurrentTarget());

        view2.findViewById(R.id.close_target).setOnClickListener(view -> sequence.closeSpotlight());
        view2.findViewById(R.id.close_spotlight).setOnClickListener(view -> sequence.closeCurrentTarget());
        view3.findViewById(R.id.close_target).setOnClickListener(view -> sequence.closeSpotlight());
        view3.findViewById(R.id.close_spotlight).setOnClickListener(view -> sequence.closeCurrentTarget());

        view4.findViewById(R.id.close_target).setOnClickListener(view -> sequence.closeSpotlight());
        view4.findViewById(R.id.close_spotlight).setOnClickListener(view -> sequence.closeCurrentTarget());

        view5.findViewById(R.id.close_target).setOnClickListener(view -> sequence.closeSpotlight());
        view5.findViewById(R.id.close_spotlight).setOnClickListener(view -> sequence.closeCurrentTarget());

        view6.findViewById(R.id.close_target).setOnClickListener(view -> sequence.closeSpotlight());
        view6.findViewById(R.id.close_spotlight).setOnClickListener(view -> sequence.closeCurrentTarget());
        view7.findViewById(R.id.close_target).setOnClickListener(view -> sequence.closeSpotlight());
        view7.findViewById(R.id.close_spotlight).setOnClickListener(view -> sequence.closeCurrentTarget());

        view8.findViewById(R.id.close_target).setOnClickListener(view -> sequence.closeSpotlight());
        view8.findViewById(R.id.close_spotlight).setOnClickListener(view -> sequence.closeCurrentTarget());
        view9.findViewById(R.id.close_target).setOnClickListener(view -> sequence.closeSpotlight());
        view9.findViewById(R.id.close_spotlight).setOnClickListener(view -> sequence.closeCurrentTarget());
    }

    /**
     * UI Initialize
     */
    private void initViews() {
        // Looks up views, wires listeners, sizes the preview and sets up touch zoom and focus.
        // cameraEngine must already exist, which is why onCreate builds it before calling this.
        filterPanel = findViewById(R.id.layout_filter);
        filterList = findViewById(R.id.filter_listView);
        cameraEngine.setRotation(90);
        captureButton = findViewById(R.id.mCapture);
        // The progress range equals recordTimer's 60000 ms limit, so the ring is full when the
        // clip is stopped.
        captureButton.setTotal(60 * 1000);
        // Named by the app_name string. getOutputDir and createImageFile use the same string for
        // the media folder.
        prefs = getSharedPreferences(getResources().getString(ss.com.bannerslider.R.string.app_name), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        captureButton.setOnClickListener(clickListener);
        modeButton = findViewById(R.id.btn_camera_mode);
        pauseButton = findViewById(R.id.btn_camera_pause);
        findViewById(R.id.btn_camera_filter).setOnClickListener(clickListener);
        findViewById(R.id.btn_camera_closefilter).setOnClickListener(clickListener);
        findViewById(R.id.btn_camera_switch).setOnClickListener(clickListener);
        findViewById(R.id.btn_camera_mode).setOnClickListener(clickListener);
        findViewById(R.id.btn_camera_beauty).setOnClickListener(clickListener);
        findViewById(R.id.clicked_image).setOnClickListener(clickListener);
        findViewById(R.id.btn_camera_pause).setOnClickListener(clickListener);
        findViewById(R.id.btn_tattoo).setOnClickListener(clickListener);
        findViewById(R.id.btn_face).setOnClickListener(clickListener);

        sceneModeText = findViewById(R.id.btn_scene_mode);
        flashButton = findViewById(R.id.btn_flash_switch);
        sceneModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen index is passed unchanged to setSceneMode and kept in
                // CameraSettings.sceneMode, which marks it as checked the next time the dialog
                // opens.
                new AlertDialog.Builder(CameraActivity.this).setTitle("Choose Scene Mode").setSingleChoiceItems(
                        new String[]{"Auto", "Action", "Beach", "Candlelight", "Fireworks", "HDR", "Landscape", "Night", "Portrait Night", "Party",
                                "Snow", "Sports", "Steady", "Sunset", "Theatre"}, CameraSettings.sceneMode,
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
            public void onClick(View view) {
                // Same pattern for flash: positions 0 Auto, 1 On and 2 Off go to setFlashMode and
                // are kept in CameraSettings.flashMode.
                new AlertDialog.Builder(CameraActivity.this).setTitle("Choose Flash Mode").setSingleChoiceItems(
                        new String[]{"Auto", "On", "Off"}, CameraSettings.flashMode,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cameraEngine.setFlashMode(which);
                                CameraSettings.flashMode = which;
                                dialog.dismiss();
                            }
                        }).setNegativeButton("Back", null).show();
            }
        });


        // Opens a chooser between the multi-item image picker and the system video picker.
        findViewById(R.id.btn_gallery_switch).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(CameraActivity.this);
                        builder.setNeutralButton("Back", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });


                        final AlertDialog dialog = builder.create();
                        dialog.setView(getLayoutInflater().inflate(R.layout.gallery_option_select, null));
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                CardView card_gallery = (CardView) dialog.findViewById(R.id.card_gallery);
                                CardView card_video = (CardView) dialog.findViewById(R.id.card_video);

                                card_gallery.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        openGalleryPicker();
                                    }
                                });

                                card_video.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        pickVideo();

                                    }
                                });
                            }
                        });
                        dialog.show();
                    }

                }
        );

        // The filter strip scrolls sideways, one entry per item of filterTypes.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        filterList.setLayoutManager(linearLayoutManager);
        filterAdapter = new FilterAdapter(this, filterTypes);
        filterList.setAdapter(filterAdapter);
        filterAdapter.setOnFilterChangeListener(filterSelectListener);

        // The preview fills the screen width and height, or is width times aspectRatio tall when a
        // ratio is set. Example: a 1080 by 2220 screen with aspectRatio 1.0 gives a 1080 by 1080
        // preview.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        cameraView = findViewById(R.id.glsurfaceview_camera);
        // The view gets the engine's camera. Passing this activity as listener makes recording
        // completion arrive in onRecordingFinished.
        cameraView.setCameraEngine(cameraEngine.getCameraEngine());
        cameraView.setListener(this);
        RelativeLayout.LayoutParams previewParams = (RelativeLayout.LayoutParams) cameraView.getLayoutParams();
        previewParams.width = size.x;
        previewParams.height = size.y;
        if (aspectRatio != 0)
            previewParams.height = (int) (size.x * aspectRatio);
        cameraView.setLayoutParams(previewParams);

        previewModeButton = (ImageView) findViewById(R.id.btn_preview_mode);
        aspectButton = (ImageView) findViewById(R.id.btn_aspect_switch);
        aspectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog popDialog = new Dialog(CameraActivity.this);
                final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View layout = inflater.inflate(R.layout.aspect_dialog, (ViewGroup) findViewById(R.id.aspect_pop));
                popDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                popDialog.setContentView(layout);
                final Button button = (Button) layout.findViewById(R.id.select_back);
                final TextView portrait_full = (TextView) layout.findViewById(R.id.portrait_full),
                        portrait_small = (TextView) layout.findViewById(R.id.portrait_small),
                        landscape_small = (TextView) layout.findViewById(R.id.landscape_small),
                        landscape_full = (TextView) layout.findViewById(R.id.landscape_full),
                        square = (TextView) layout.findViewById(R.id.square);
                // Bolds the current choice: 0 is full portrait, a value above 1 is the 4:3
                // portrait option, and anything else is shown as square.
                if (aspectRatio == 0)
                    portrait_full.setTypeface(null, Typeface.BOLD);
                else if (aspectRatio > 1)
                    portrait_small.setTypeface(null, Typeface.BOLD);
                else
                    square.setTypeface(null, Typeface.BOLD);
                // Each option restarts the screen. Portrait choices relaunch CameraActivity with
                // an "aspect" extra (none for full), and landscape choices open
                // LandscapeCameraActivity. This activity finishes in every case, so only one
                // camera screen stays open.
                portrait_full.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Intent intent = new Intent(CameraActivity.this, CameraActivity.class);
                        popDialog.dismiss();
                        startActivity(intent);
                        finish();
                    }
                });

                portrait_small.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Intent intent = new Intent(CameraActivity.this, CameraActivity.class);
                        // The cast stores a float extra, which onCreate reads with getFloat. 4/3.0
                        // makes the preview about 1.333 times as tall as it is wide.
                        intent.putExtra("aspect", (float) (4 / 3.0));
                        popDialog.dismiss();
                        startActivity(intent);
                        finish();
                    }
                });

                landscape_full.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Intent intent = new Intent(CameraActivity.this, LandscapeCameraActivity.class);
                        popDialog.dismiss();
                        startActivity(intent);
                        finish();
                    }
                });

                landscape_small.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Intent intent = new Intent(CameraActivity.this, LandscapeCameraActivity.class);
                        intent.putExtra("aspect", (float) (3 / 4.0));
                        popDialog.dismiss();
                        startActivity(intent);
                        finish();
                    }
                });

                square.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Intent intent = new Intent(CameraActivity.this, CameraActivity.class);
                        intent.putExtra("aspect", (float) (1.0));
                        popDialog.dismiss();
                        startActivity(intent);
                        finish();
                    }
                });

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        popDialog.dismiss();
                    }
                });

                popDialog.show();

            }
        });
        // Opens the landscape camera screen with no aspect extra and closes this one.
        previewModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CameraActivity.this, LandscapeCameraActivity.class);

                startActivity(intent);
                finish();

            }
        });
        // With two or more fingers, a second finger going down records the starting distance and
        // later moves change the zoom if the camera supports it. With one finger, it focuses, but
        // not while a clip is recording. Returning true keeps the whole gesture, so move events
        // keep arriving.
        cameraView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                int action = ev.getActionMasked();
                Camera.Parameters params = cameraEngine.getParameters();
                if (ev.getPointerCount() > 1) {
                    if (action == MotionEvent.ACTION_POINTER_DOWN) {
                        lastPinchDistance = pinchDistance(ev);
                    } else if (action == MotionEvent.ACTION_MOVE && params.isZoomSupported()) {
                        applyZoom(ev, params);
                    }
                } else if (!capturing) {
                    cameraEngine.focus();
                }
                return true;
            }
        });
    }

    /**
     * Slides the panel up from below its own height over 200 ms. The capture button is disabled
     * and the panel made visible when the animation starts, so the panel shows while it moves in.
     * hideFilterPanel undoes both.
     */
    private void showFilterPanel() {
        ObjectAnimator inAnimator = ObjectAnimator.ofFloat(filterPanel, "translationY", filterPanel.getHeight(), 0);
        inAnimator.setDuration(200);
        inAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
                findViewById(R.id.mCapture).setClickable(false);
                filterPanel.setVisibility(View.VISIBLE);
            }
        });
        inAnimator.start();
    }

    /**
     * Switching to video needs RECORD_AUDIO. Without it, the switch waits for
     * onRequestPermissionsResult, which calls toggleMode again once the permission is granted.
     * Switching back to photo needs no permission. The icon and label name the mode a tap would
     * move to.
     */
    private void toggleMode() {
        if (captureMode == MODE_PHOTO) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, audioPermissionRequest);
            } else {
                captureMode = MODE_VIDEO;
                modeButton.setImageResource(R.drawable.white_icon_camera);
                TextView textView = (TextView) findViewById(R.id.gotomode);
                textView.setText("Go to Photo");
            }
        } else {
            captureMode = MODE_PHOTO;
            modeButton.setImageResource(R.drawable.video);
            TextView textView = (TextView) findViewById(R.id.gotomode);
            textView.setText("Go to Video");
        }
    }

    /**
     * Writes the photo to a new timestamped file; the result returns in onPictureSaved.
     * lastFilePath is set first so Delete can find the file.
     */
    private void startPhotoCapture() {
        // Cleared so the preview and share dialogs treat this result as a photo.
        isVideo = false;
        File outputFile = createImageFile();
        // createImageFile returns null when the media folder cannot be created.
        if (outputFile == null) {
            SnackbarHelper.showMessage(this, "Oops, the photo could not be saved");
            return;
        }
        lastFilePath = outputFile.getPath();
        cameraEngine.takePicture(outputFile, this);
        // The pause button only applies to video, so it is hidden after a photo.
        findViewById(R.id.btn_camera_pause).setVisibility(View.GONE);
    }

    /**
     * Starts or stops a clip depending on recording, and refuses while the user has paused. It is
     * called from the capture button, from the permission result and by recordTimer at the
     * 60-second mark.
     */
    private void toggleRecording() {
        if (manuallyPaused) {
            SnackbarHelper.showMessage(this, "Oops, Video Paused. Kindly un-pause");
        } else {
            // Set on both start and stop, so the preview that follows onRecordingFinished shows
            // video.
            isVideo = true;

            if (recording) {

                // The stop branch resets the progress ring, stops the engine, hides pause and
                // brings back the filter button.
                captureButton.setProcess(0);
                cameraEngine.stopRecording();
                findViewById(R.id.btn_camera_pause).setVisibility(View.GONE);
                findViewById(R.id.btn_camera_filter).setVisibility(View.VISIBLE);
                // shutdownNow interrupts the timer thread if it is still sleeping. The new
                // executor is needed because a shut-down one rejects the next execute.
                recordExecutor.shutdownNow();
                recordExecutor = Executors.newSingleThreadExecutor();
                captureButton.setBackground(ContextCompat.getDrawable(this, R.drawable.bt_capture));
                // The timer loop also checks this flag, so it stops even if it was between sleeps
                // when interrupted.
                capturing = false;
            } else {

                // The output path is set on the view before recording starts. onRecordingFinished
                // later reads it back from the view.
                lastFilePath = createVideoPath();
                cameraView.setOutputFile(lastFilePath);
                // Clears any leftover user pause, so recordTimer counts from the first pass.
                manuallyPaused = false;
                cameraEngine.startRecording();
                findViewById(R.id.btn_camera_pause).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_camera_filter).setVisibility(View.GONE);
                captureButton.setBackground(ContextCompat.getDrawable(this, R.drawable.bt_capture_begun));
                // Must be true before the timer is submitted, or its loop would break on the first
                // check.
                capturing = true;
                recordExecutor.execute(recordTimer);
            }

            recording = !recording;

        }
    }

    /**
     * Removes the photo or video at the file's path. Goes through MediaStore when a row with that _data
     * path exists, otherwise deletes directly on disk. Clears the thumbnail either way.
     */
    public void deleteImage(Context context, File file) {
        String[] projection = new String[]{MediaStore.Images.Media._ID};
        String[] selectionArgs = new String[]{file.getAbsolutePath()};
        final ImageView imageView = (ImageView) findViewById(R.id.clicked_image);
        // A .mp4 name selects the video table. Any other name is looked up as an image.
        final Uri contentUri = file.getName().endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final ContentResolver contentResolver = getContentResolver();
        // Matches the row whose _data column equals the file's absolute path. When no row matches,
        // the file is deleted on disk instead.
        Cursor cursor = contentResolver.query(contentUri, projection, "_data = ?", selectionArgs, null);
        if (cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            contentResolver.delete(ContentUris.withAppendedId(contentUri, id), null, null);
        } else {
            file.delete();
        }
        // The thumbnail is cleared whether the delete went through MediaStore or the disk.
        imageView.setImageURI(null);
        cursor.close();
    }

    /**
     * Registers the finished clip with MediaStore and asks the media scanner to index it. Then it
     * points videoUri at the file, shows a frame from it as the thumbnail and opens the preview
     * dialog. It touches views, so it runs on the UI thread through onRecordingFinished.
     */
    public void onVideoSaved(Context context, String filePath) {

        ContentValues content = new ContentValues(2);
        content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        content.put(MediaStore.Video.Media.DATA, filePath);

        final Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        final ContentResolver contentResolver = context.getContentResolver();
        final Uri uri = contentResolver.insert(contentUri, content);
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath));
        context.sendBroadcast(scanIntent);
        videoUri = Uri.parse("file://" + filePath);
        String videoPath = new File(filePath).getPath();
        // MINI_KIND asks ThumbnailUtils for a small thumbnail frame taken from the video file.
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        ImageView imageView = (ImageView) findViewById(R.id.clicked_image);
        imageView.setImageBitmap(thumb);

        showPreviewDialog();

    }

    /**
     * A folder named by the app_name string under the public Pictures directory. Videos are
     * written here, and createImageFile builds the same path for photos.
     */
    public File getOutputDir() {
        return new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), getString(ss.com.bannerslider.R.string.app_name));
    }

    /**
     * Three OK results are handled. Code 31 is a picked video and goes straight to the share
     * dialog. Code 50 is an image from the tattoo screen and is cropped. UCrop.REQUEST_CROP
     * carries the crop output, which opens PhotoActivity for photos. A crop error shows a message,
     * and other results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 31) {
            try {
                // Any exception while reading the returned data is reported as an image not found.
                Uri fileUri = data.getData();
                videoUri = fileUri;
                isVideo = true;
                fromGallery = true;
                showShareDialog(fileUri);
            } catch (Exception e) {
                SnackbarHelper.showResourceMessage(CameraActivity.this, R.string.error_img_not_found);
                return;
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 50) {
            try {
                mediaUri = data.getData();
                ImageView imageView = (ImageView) findViewById(R.id.clicked_image);
                imageView.setImageURI(mediaUri);
                // Treated as a camera photo: fromGallery false gives e1 = 1 once the crop returns.
                fromGallery = false;
                isVideo = false;
                cropImage(20);

            } catch (Exception e) {
                SnackbarHelper.showResourceMessage(CameraActivity.this, R.string.error_img_not_found);
                return;
            }

        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // Crop result. Photos go to the photo editor (PhotoActivity), with "e1" telling it
            // where the image came from (1 camera, 2 gallery).
            mediaUri = UCrop.getOutput(data);
            if (isVideo) {

            } else {
                Intent intent;
                // e1 is 1 for a camera or tattoo photo and 2 for a gallery pick. Both paths send
                // post_type "common" and the cropped URI as data.
                if (!fromGallery) {
                    intent = new Intent(CameraActivity.this, PhotoActivity.class);
                    intent.putExtra("e1", 1);
                } else {
                    intent = new Intent(CameraActivity.this, PhotoActivity.class);
                    intent.putExtra("e1", 2);
                }
                intent.putExtra("post_type", "common");
                intent.setData(mediaUri);
                startActivity(intent);
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // A failed crop only shows a message. The error is read from the result but not shown.
            final Throwable cropError = UCrop.getError(data);
            SnackbarHelper.showResourceMessage(CameraActivity.this, R.string.error_img_not_found);
        }
    }

    /**
     * With a filter on, back only clears it. Otherwise back opens FragmentChangeActivity and
     * closes this screen.
     */
    @Override
    public void onBackPressed() {
        if (filterApplied) {
            cameraEngine.setFilter(FilterType.NONE);
            filterApplied = false;
        } else {
            startActivity(new Intent(this, FragmentChangeActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // The optional "aspect" extra is read before initViews, which sizes the preview from it.
        // With extras but no "aspect", getFloat gives 0, meaning full screen.
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null)
            aspectRatio = intent.getExtras().getFloat("aspect");

        // Both the executor and the controller are created before initViews, which hands the
        // controller's camera to the view.
        recordExecutor = Executors.newSingleThreadExecutor();
        cameraEngine = new CameraController.Builder()
                .build((MagicCameraView) findViewById(R.id.glsurfaceview_camera));
        initViews();

    }

    /**
     * Pauses a running clip only when the user has not paused it, and records that the lifecycle
     * did so. onResume then resumes only what onPause paused, and a user pause stays in place
     * after a trip to the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (capturing && !manuallyPaused) {
            cameraEngine.pauseRecording(true);
            pausedByLifecycle = true;
        }
    }

    /**
     * capturing is cleared first so the timer loop exits, and shutdownNow interrupts it if it is
     * sleeping.
     */
    @Override
    protected void onDestroy() {
        capturing = false;
        recordExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Proceeds only when a result came back granted; an empty result array does not
        // proceed.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The audio code repeats the mode switch. Any other code is taken as the storage
            // request from the capture button and repeats that capture in the current mode.
            if (requestCode == audioPermissionRequest) {
                toggleMode();
            } else {
                if (captureMode == MODE_PHOTO) {
                    startPhotoCapture();
                    findViewById(R.id.btn_camera_pause).setVisibility(View.GONE);
                } else {
                    toggleRecording();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (capturing && pausedByLifecycle) {
            cameraEngine.resumeRecording(true);
            pausedByLifecycle = false;
        }

    }

    /**
     * Shows the tutorial once the window has focus and the stored flag is still 0. The spotlight
     * targets are placed on the buttons' views at that point.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && prefs.getInt(PrefKeys.TUTORIAL_SHOWN, 0) == 0) {

            showTutorial();
        }
    }

    /**
     * Builds Pictures/app_name/IMG_yyyyMMdd_HHmmss.jpg with English digits, creating the folder if
     * it is missing. It returns null when the folder cannot be made. The file itself is not
     * created here, because takePicture writes it. Two calls in the same second give the same
     * name.
     */
    public File createImageFile() {

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), getString(ss.com.bannerslider.R.string.app_name));
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.ENGLISH).format(new Date());
        return new File(mediaStorageDir.getPath()
                + File.separator + "IMG_" + timeStamp + ".jpg");

    }

    /**
     * Builds a VID_yyyyMM_dd-HHmmss.mp4 path in getOutputDir() using the default locale. This
     * creates the folder if needed. Two clips in the same second get the same name.
     */
    public String createVideoPath() {

        String filename = "";
        File mediaStorageDir = getOutputDir();
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM_dd-HHmmss");
        String date = dateFormat.format(new Date());
        filename = mediaStorageDir.getAbsolutePath() + "/"
                + "VID_" + date + ".mp4";
        return filename;

    }

    /**
     * Opens the face chooser screen. No result is expected back, and this screen stays open.
     */
    void openFace() {
        Intent intent = new Intent(this, FaceChooseActivity.class);
        startActivity(intent);
    }

    /**
     * MagicCameraView calls this when a clip is done. onVideoSaved changes views, so it is posted
     * to the UI thread. The path is read back from the view, where toggleRecording stored it
     * before starting.
     */
    @Override
    public void onRecordingFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onVideoSaved(CameraActivity.this, cameraView.getOutputFile());
            }
        });
    }

    /**
     * Wraps the saved file in a FileProvider content URI. FileProvider throws if no provider is
     * declared under this authority. The URI becomes the thumbnail and mediaUri, which the preview
     * and the crop step use next.
     */
    @Override
    public void onPictureSaved(String path) {
        Uri uri = FileProvider.getUriForFile(this, "com.torletor.firstfate.provider", new File(path));
        ImageView imageView = (ImageView) findViewById(R.id.clicked_image);
        imageView.setImageURI(uri);
        mediaUri = uri;
        showPreviewDialog();
    }
}
