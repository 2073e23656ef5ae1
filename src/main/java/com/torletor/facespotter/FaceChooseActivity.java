/*
 * Runs a live camera preview with face tracking, lets the user pick decoration images for eyes,
 * nose, ears, mouth, hat or background, and captures the decorated frame. Category buttons swap
 * the image grid's typed array, and a grid click saves the choice to shared preferences and passes
 * the position to every live StyledFaceTracker. The detector's MultiProcessor creates one tracker
 * per face and adds it to, or removes it from, the shared faceTrackers list under a lock.
 * takePicture merges the rotated camera still with the preview's drawing cache into outputBitmap.
 * The share button then writes that bitmap to outputFile, registers it with the media scanner,
 * crops it with UCrop, and hands the cropped result to PhotoActivity.
 */
package com.torletor.facespotter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.material.snackbar.Snackbar;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.torletor.facespotter.ui.camera.CameraSourcePreview;
import com.torletor.facespotter.ui.camera.GraphicOverlay;
import com.torletor.firstfate.PhotoActivity;
import com.torletor.firstfate.R;
import com.yalantis.ucrop.UCrop;
import untils.FilePathResolver;
import untils.ApiClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Activity that tracks faces with the camera, draws the chosen face decorations over them and
 * captures the decorated picture.
 */
public final class FaceChooseActivity extends AppCompatActivity {
    private static final String TAG = "FaceChooseActivity";
    /** Face decorations to choose from, filled by FacePresetList. */
    public static ArrayList<FacePresetList.Preset> maskItems;

    private CameraSourcePreview cameraPreview;
    private GraphicOverlay faceOverlay;
    private TwoWayGridView                    tattooGrid;
    private TattooAdapter                     tattooAdapter;
    /**
     * Typed array the grid adapter reads from. Each category click obtains a new one and recycles
     * the previous one only after the grid has been given the new adapter.
     */
    private TypedArray                        tattooImages;
    ImageView backButton,shareButton;
    ImageView resultImage, rainImage;
    ImageButton cameraButton;
    ImageButton eyeButton;
    ImageButton noseButton;
    ImageButton earButton;
    ImageButton mouthButton;
    ImageButton hatButton;
    ImageButton backgroundButton;
    /**
     * Decoration choices are committed here on each grid click, under keys built from
     * selectedType.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Holds whichever tracker the processor factory created most recently; faceTrackers holds all
     * of them.
     */
    StyledFaceTracker faceTracker;

    /**
     * Same bitmap as outputBitmap after a capture; the full-screen preview dialog shows it.
     */
    Bitmap capturedBitmap;
    /**
     * Target file for the capture, named when the picture is taken. Bytes are only written to it
     * by saveImage.
     */
    File outputFile;

    Bitmap outputBitmap;


    /**
     * Stays null until startCameraSource builds it. It is set back to null when the camera is
     * flipped or fails to start, so every user checks for null first.
     */
    private CameraSource cameraSource = null;

    /**
     * Chooses the camera, mirrors the captured still, and sets the detector's minimum face size.
     * It survives recreation through onSaveInstanceState.
     */
    private boolean useFrontCamera = true;
    /**
     * Grid position of the last chosen item; new trackers start with it.
     */
    private int selectedIndex = 0;
    /**
     * Trackers for the faces being tracked now. The processor callbacks add and remove entries,
     * and grid clicks iterate the list, so each access locks the list itself.
     */
    List<StyledFaceTracker> faceTrackers = new ArrayList<>();

    int prefsMode = Context.MODE_PRIVATE;
    /**
     * Shown in the rain dialog's message and updated by its Enable and Disable buttons.
     */
    String rainStatus = "Enabled";

    /**
     * Absolute path of the saved capture. startCrop does nothing while it is empty, so
     * finishWithResult must set it first.
     */
    String imagePath = "";
    //==============================================================================================
    // Activity Methods
    //==============================================================================================

    private void startCrop(int compressionQuality) {
        // An empty path means nothing has been saved yet, so no crop is started.
        if (!TextUtils.isEmpty(imagePath)) {
            // If FilePathResolver cannot create the destination file, the crop is skipped without
            // telling the user.
            File output = FilePathResolver.createImageFile();
            if (output==null)
                return;
            // The authority string must match the FileProvider declared in the manifest.
            UCrop uCrop = UCrop.of(FileProvider.getUriForFile(FaceChooseActivity.this,
                    "com.torletor.firstfate.provider",
                            new File(imagePath)), Uri.fromFile(output));
            // UCrop gets the source as a content URI from the FileProvider and the destination as
            // a plain file URI.
            uCrop.withAspectRatio(0,0);
            // Caps the cropped result at 1024 pixels on each side.
            uCrop.withMaxResultSize(1024,1024);
            // Launches UCrop for a result, which comes back to onActivityResult with
            // UCrop.REQUEST_CROP.
            uCrop.start(FaceChooseActivity.this);

        }
    }


    /**
     * Without a camera source, for example when permission was denied or the camera failed to
     * start, the capture button does nothing.
     */
    private void takePicture() {
        if (cameraSource == null) {
            return;
        }
        // Takes the preview view's drawing cache before the shutter fires, so the decorations
        // currently on screen become the top layer of the merged picture.
        cameraPreview.setDrawingCacheEnabled(true);
        final Bitmap overlay = cameraPreview.getDrawingCache();

        // Empty shutter callback; only the picture callback does any work.
        CameraSource.ShutterCallback shutterCallback = new CameraSource.ShutterCallback() {
            @Override
            public void onShutter() {
            }
        };

        cameraSource.takePicture(shutterCallback, new CameraSource.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] bytes) {
                // Reads the rotation from the JPEG's EXIF data so the decoded still can be turned
                // upright before it is scaled onto the screen-sized canvas.
                int orientation = ExifHelper.getOrientation(bytes);
                Bitmap temp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // rotateBitmap recycles temp when it rotates, so only picture is used from here
                // on.
                Bitmap picture = rotateBitmap(temp, orientation);

                // The result is the size of the overlay view, not of the camera still, so the
                // drawing cache lines up at 0,0 without scaling.
                outputBitmap = Bitmap.createBitmap(faceOverlay.getWidth(), faceOverlay.getHeight(), picture.getConfig());
                Canvas canvas = new Canvas(outputBitmap);
                Matrix matrix = new Matrix();

                // Stretches the still to fill the canvas on each axis. For example, a 1280x960
                // picture on a 720x960 overlay gets scale 0.5625 in x and 1.0 in y.
                matrix.setScale((float) outputBitmap.getWidth() / picture.getWidth(), (float) outputBitmap.getHeight() / picture.getHeight());
                // The front preview is mirrored, so the still is flipped to match. preScale(-1,1)
                // sends x to -x*sx, and postTranslate adds the canvas width: with width 720,
                // source x=0 lands at 720 and x=1280 lands at 0.
                if (useFrontCamera) {
                    matrix.preScale(-1, 1);
                    matrix.postTranslate(canvas.getWidth(), 0);
                }

                Paint paint = new Paint();
                canvas.drawBitmap(picture, matrix, paint);
                // Draws the decoration layer from the drawing cache over the photo.
                canvas.drawBitmap(overlay, 0, 0, paint);

                Long tsLong = System.currentTimeMillis() / 1000;
                String ts = tsLong.toString();

                try {
                    // Only creates an empty timestamped file here; saveImage fills it.
                    outputFile = getOutputMediaFile(1);
                    if (outputFile == null) {
                        Toast.makeText(FaceChooseActivity.this, "Unable to create image file", Toast.LENGTH_LONG).show();
                    } else if (!outputFile.exists()) {
                        Boolean isFile = outputFile.createNewFile();
                        Log.d("CAPTURE_FILE_PATH", isFile ? "Success" : "Failed");
                    }

                    // Both source bitmaps have been drawn into outputBitmap, so they are recycled.
                    // The drawing cache is disabled right after, so the next capture builds a
                    // fresh one.
                    picture.recycle();
                    overlay.recycle();

                    cameraPreview.setDrawingCacheEnabled(false);
                    // The share button appears only when a target file exists, because saveImage
                    // writes to outputFile.
                    if (outputFile != null) {
                        shareButton.setVisibility(View.VISIBLE);
                    }
                    resultImage.setVisibility(View.VISIBLE);
                    resultImage.setImageBitmap(outputBitmap);
                    // Keeps the merged bitmap for the preview dialog opened from resultImage.
                    capturedBitmap = outputBitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Initializes the UI and initiates the creation of a face detector.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_face_choose);

        // Selections are stored in the "FirstFateF" preferences file through the single editor
        // kept in prefsEditor.
        prefs = getSharedPreferences("FirstFateF",prefsMode);
        prefsEditor = prefs.edit();

        backButton = (ImageView) findViewById(R.id.backNow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the superclass back handling directly, skipping any override of
                // onBackPressed in this activity, then finishes.
                FaceChooseActivity.super.onBackPressed();
                finish();
            }
        });

        cameraPreview = (CameraSourcePreview) findViewById(R.id.preview);
        faceOverlay = (GraphicOverlay) findViewById(R.id.faceOverlay);

        FacePresetList facePresetList = new FacePresetList();
        ImageButton flipButton = (ImageButton) findViewById(R.id.flipButton);

        eyeButton = (ImageButton) findViewById(R.id.eyeButton);
        noseButton = (ImageButton) findViewById(R.id.noseButton);
        earButton = (ImageButton) findViewById(R.id.earButton);
        mouthButton = (ImageButton) findViewById(R.id.mouthButton);
        hatButton = (ImageButton) findViewById(R.id.hatButton);
        backgroundButton = (ImageButton) findViewById(R.id.backgroundButton);
        eyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each category button follows the same order: keep the old array, load the
                // category's array, highlight the button, install a new adapter, recycle the old
                // array, then set selectedType. Recycling only after the new adapter is installed
                // keeps the grid from reading a recycled array.
                TypedArray previousImages = tattooImages;
                tattooImages = getResources().obtainTypedArray(R.array.left_eye_img);

                eyeButton.setBackgroundColor(Color.rgb(200,200,200));

                tattooAdapter = new TattooAdapter(getApplicationContext(), tattooImages);
                tattooGrid.setAdapter(tattooAdapter);
                previousImages.recycle();
                // The grid click handler reads selectedType to decide which preference keys to
                // write.
                selectedType = "eye";
            }
        });

        noseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TypedArray previousImages = tattooImages;
                tattooImages = getResources().obtainTypedArray(R.array.nose_img);

                noseButton.setBackgroundColor(Color.rgb(200,200,200));

                tattooAdapter = new TattooAdapter(getApplicationContext(), tattooImages);
                tattooGrid.setAdapter(tattooAdapter);
                previousImages.recycle();
                // A selectedType other than "eye" or "ear" is used directly as the preference key,
                // here "nose".
                selectedType = "nose";
            }
        });

        earButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TypedArray previousImages = tattooImages;
                tattooImages = getResources().obtainTypedArray(R.array.left_ear_img);

                earButton.setBackgroundColor(Color.rgb(200,200,200));

                tattooAdapter = new TattooAdapter(getApplicationContext(), tattooImages);
                tattooGrid.setAdapter(tattooAdapter);
                previousImages.recycle();
                // "ear" makes the grid click handler also store the matching right-ear image.
                selectedType = "ear";
            }
        });

        mouthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TypedArray previousImages = tattooImages;
                tattooImages = getResources().obtainTypedArray(R.array.mouth_img);

                mouthButton.setBackgroundColor(Color.rgb(200,200,200));

                tattooAdapter = new TattooAdapter(getApplicationContext(), tattooImages);
                tattooGrid.setAdapter(tattooAdapter);
                previousImages.recycle();
                selectedType = "mouth";
            }
        });

        hatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TypedArray previousImages = tattooImages;
                tattooImages = getResources().obtainTypedArray(R.array.hat_img);

                hatButton.setBackgroundColor(Color.rgb(200,200,200));

                tattooAdapter = new TattooAdapter(getApplicationContext(), tattooImages);
                tattooGrid.setAdapter(tattooAdapter);
                previousImages.recycle();
                selectedType = "hat";
            }
        });

        backgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TypedArray previousImages = tattooImages;
                tattooImages = getResources().obtainTypedArray(R.array.background_img);

                backgroundButton.setBackgroundColor(Color.rgb(200,200,200));

                tattooAdapter = new TattooAdapter(getApplicationContext(), tattooImages);
                tattooGrid.setAdapter(tattooAdapter);
                previousImages.recycle();
                // Stored under the key "background_img" by the grid click handler's generic
                // branch.
                selectedType = "background_img";
            }
        });

        shareButton = (ImageView) findViewById(R.id.shareButton);
        resultImage = (ImageView) findViewById(R.id.bitImg);

        rainImage = (ImageView) findViewById(R.id.rainImg);
        // Opens a dialog that toggles the preview effect. Enable and Disable both leave the
        // overlay active and only change previewEnabled and rainStatus.
        rainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(FaceChooseActivity.this)
                        .setTitle(R.string.rain_heading)
                        .setMessage(getString(R.string.rain_description) + "\nCurrent Status: " + rainStatus)
                        .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Turns the preview effect back on; no call is made to show it
                                // again here.
                                cameraPreview.previewEnabled = true;
                                faceOverlay.active = true;
                                rainStatus = "Enabled";
                            }
                        })
                        .setNegativeButton("Disable", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                cameraPreview.previewEnabled = false;
                                faceOverlay.active = true;
                                rainStatus = "Disabled";
                                // Besides clearing the flag, hides any effect already on screen.
                                cameraPreview.hideEffect();
                            }
                        })
                        .setNeutralButton("Don't Change", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();

            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving also starts the crop and the hand-off to PhotoActivity, through
                // finishWithResult.
                saveImage();
            }
        });

        resultImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder ad = new AlertDialog.Builder(FaceChooseActivity.this);

                ad.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                final AlertDialog dialog = ad.create();
                // The popup's layout is inflated with no parent and given to the dialog before it
                // is shown.
                dialog.setView(getLayoutInflater().inflate(R.layout.check_image_layout, null));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The ImageView in the popup can only be found once the dialog is showing, so the
                // captured bitmap is set in the show listener.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        ImageView image = (ImageView) dialog.findViewById(R.id.popImg);
                        image.setImageBitmap(capturedBitmap);
                    }
                });

                dialog.show();
            }
        });

        cameraButton = (ImageButton) findViewById(R.id.cameraButton);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                takePicture();

            }
        });

        // Flipping releases the current camera and builds a new one for the other facing.
        flipButton.setOnClickListener(flipClickListener);

        // Restores the camera facing saved by onSaveInstanceState before the camera source is
        // built.
        if (bundle != null) {
            useFrontCamera = bundle.getBoolean("IsFrontFacing");
        }

        // The camera is built now only if permission is already held; otherwise
        // onRequestPermissionsResult builds it once permission is granted.
        int rc = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (rc == PackageManager.PERMISSION_GRANTED) {
            startCameraSource();
        } else {
            requestCameraPermission();
        }

        // The grid starts on the eye category, the same state a click on the eye button produces.
        tattooGrid = (TwoWayGridView) findViewById(R.id.gridview_tattoo);
        tattooImages = getResources().obtainTypedArray(R.array.left_eye_img);
        tattooAdapter = new TattooAdapter(getApplicationContext(), tattooImages);
        tattooGrid.setAdapter(tattooAdapter);
        selectedType = "eye";

        tattooGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View itemView, int position, long id) {
                // The adapter's item id is the drawable resource id at that position, or -1 if the
                // entry has none.
                selectedItemId = (int)tattooAdapter.getItemId(position);
                // Eyes and ears are stored as left and right pairs. The right image is taken from
                // the right-side array at the same position, so both arrays must be kept in the
                // same order.
                if(selectedType.equals("eye")){
                    prefsEditor.putInt("left_eye"   ,selectedItemId);
                    TypedArray rightImages = getResources().obtainTypedArray(R.array.right_eye_img);
                    // If the right-side array has no resource at this position, -1 is stored.
                    int rightImageID    =  rightImages.getResourceId(position, -1);
                    rightImages.recycle();
                    prefsEditor.putInt("right_eye"  ,rightImageID);
                    // Positions 0 to 11 store isiris as 1 and later positions store 0. For
                    // example, position 5 stores 1 and position 12 stores 0.
                    if(position < 12)
                        prefsEditor.putInt("isiris"     ,1);
                    else
                        prefsEditor.putInt("isiris"     ,0);
                } else if (selectedType.equals("ear")) {
                    prefsEditor.putInt("left_ear"   ,selectedItemId);
                    TypedArray rightImages = getResources().obtainTypedArray(R.array.right_ear_img);
                    int rightImageID    =  rightImages.getResourceId(position, -1);
                    rightImages.recycle();
                    prefsEditor.putInt("right_ear"  ,rightImageID);
                } else {
                    prefsEditor.putInt(selectedType,selectedItemId);
                }
                // commit writes the preferences synchronously, before the trackers are told about
                // the change.
                prefsEditor.commit();
                selectedIndex = position;
                // Pushes the new position and category to each tracker alive now; trackers created
                // later read selectedIndex and selectedItemId instead.
                synchronized (faceTrackers) {
                    for(int i = 0 ; i < faceTrackers.size() ; i ++)
                        faceTrackers.get(i).changeTattoo(position,selectedType);
                }
            }
        });

    }

    /**
     * Toggles the facing, throws away the old camera source and builds and starts a new one. The
     * new detector therefore uses the new facing's minimum face size, and new trackers get the new
     * mirroring flag.
     */
    private View.OnClickListener flipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            useFrontCamera = !useFrontCamera;

            if (cameraSource != null) {
                cameraSource.release();
                cameraSource = null;
            }

            startCameraSource();
            startCameraPreview();
        }
    };

    /**
     * Asks for the camera permission, showing a rationale first when the system recommends it.
     */
    private void requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // When the system does not recommend a rationale, permission is requested at once with
        // request code 255, the code onRequestPermissionsResult checks.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, 255);
            return;
        }

        final Activity thisActivity = this;

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(thisActivity, permissions, 255);
            }
        };

        // The rationale stays on screen until the user taps OK, which sends the same request.
        Snackbar snackbar = Snackbar.make(faceOverlay, R.string.permission_camera_rationale,
                Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.ok, listener);
        snackbar.show();
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Only the preview is stopped; the camera source stays built so onResume can restart it.
        cameraPreview.stop();
    }

    /**
     * Releases the resources associated with the camera source, the associated detector, and the
     * rest of the processing pipeline.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The camera source is released when the activity is destroyed, which also tears down the
        // detector pipeline attached to it.
        if (cameraSource != null) {
            cameraSource.release();
        }
    }

    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link #requestPermissions(String[], int)}.
     * <p>
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see #requestPermissions(String[], int)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes go to the superclass.
        if (requestCode != 255) {
            Log.d(TAG, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Only the first result is checked, since the request asks for the camera permission
        // alone.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Camera permission granted - initialize the camera source");
            // Builds the camera source. The preview itself is started by onResume.
            startCameraSource();
            return;
        }

        Log.e(TAG, "Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

        // Without camera permission the activity cannot work, so the dialog's OK button finishes
        // it.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Face Tracker sample")
                .setMessage(R.string.no_camera_permission)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts or restarts the preview whenever the activity comes to the front; it does nothing
        // while cameraSource is null.
        startCameraPreview();
    }

    /**
     * Saves the camera facing mode, so it can be restored after an orientation change.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Read back in onCreate, so a rotation keeps the same camera.
        bundle.putBoolean("IsFrontFacing", useFrontCamera);
    }

    //==============================================================================================
    // Camera Source Preview
    //==============================================================================================

    /**
     * Creates the camera source for the chosen camera facing, fed by a new face detector.
     */
    private void startCameraSource() {
        // The application context is used, so the detector and camera source do not hold on to the
        // activity.
        Context context = getApplicationContext();
        FaceDetector detector = createFaceDetector(context);

        int facing = CameraSource.CAMERA_FACING_FRONT;
        if (!useFrontCamera) {
            facing = CameraSource.CAMERA_FACING_BACK;
        }

        // Requests a 640x480 preview at 15 frames per second. These are requests, and the camera
        // may pick the nearest supported values.
        CameraSource.Builder builder = new CameraSource.Builder(context, detector).setFacing(facing).setRequestedPreviewSize(640, 480).setRequestedFps(15.0f);
        builder.setAutoFocusEnabled(true);
        cameraSource = builder.build();
    }

    /**
     * Creates a face detector, and attaches the detector to start creating face tracker instances
     * when new faces are detected.
     */
    private FaceDetector createFaceDetector(final Context context) {
        // The front camera only detects larger faces (0.35 of the frame) than the back camera
        // (0.15). The face size value is read when the detector is built, so a flip needs a new
        // detector.
        FaceDetector.Builder faceDetectBuilder = new FaceDetector.Builder(context)
                .setLandmarkType(1)
                .setClassificationType(1)
                .setTrackingEnabled(true)
                .setMode(0)
                .setProminentFaceOnly(false)
                .setMinFaceSize(useFrontCamera ? 0.35f : 0.15f);
        FaceDetector detector = faceDetectBuilder.build();

        // The MultiProcessor calls this factory once for each newly tracked face and routes that
        // face's updates to the tracker returned.
        MultiProcessor processor = new MultiProcessor.Builder<>(new MultiProcessor.Factory<Face>() {
            @Override
            public Tracker<Face> create(Face face) {
                // The new tracker starts with the current selection and mirroring, taken from the
                // activity's fields when the face first appears.
                final StyledFaceTracker tracker = new StyledFaceTracker(faceOverlay, context, useFrontCamera, selectedIndex,selectedItemId);
                faceTracker = tracker;

                synchronized (faceTrackers) {
                    faceTrackers.add(tracker);
                }

                // Wraps the StyledFaceTracker so onDone can also take it out of the shared list.
                return new Tracker<Face>() {
                    @Override
                    public void onNewItem(int id, Face item) {
                        tracker.onNewItem(id, item);
                    }

                    @Override
                    public void onUpdate(Detector.Detections<Face> detections, Face item) {
                        tracker.onUpdate(detections, item);
                    }

                    @Override
                    public void onMissing(Detector.Detections<Face> detections) {
                        tracker.onMissing(detections);
                    }

                    @Override
                    public void onDone() {
                        tracker.onDone();
                        synchronized (faceTrackers) {
                            // Removing the tracker stops later grid clicks from reaching a face
                            // that is gone.
                            faceTrackers.remove(tracker);
                        }
                    }
                };
            }
        }).build();

        // Attaches the per-face processor before the detector is handed to the camera source.
        detector.setProcessor(processor);

        // The detector is returned even when it is not yet operational; it simply finds no faces
        // until its dependencies are ready.
        if (!detector.isOperational()) {
            Log.w(TAG, "Face detector dependencies are not yet available.");

            // Check for low storage.  If there is low storage, the native library will not be
            // downloaded, so detection will not become operational.
            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering a null receiver returns the current sticky storage-low intent, or null
            // when there is none, so this checks storage without listening for changes.
            boolean hasLowStorage = registerReceiver(null, lowStorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
                Log.w(TAG, getString(R.string.low_storage_error));
            }
        }

        return detector;
    }

    /**
     * Restarts the camera.
     */
    private void startCameraPreview() {
        // If Google Play services is unavailable, its error dialog is shown, but the preview is
        // still started below.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg = GoogleApiAvailability.getInstance().getErrorDialog(this, code, 9001);
            dlg.show();
        }

        if (cameraSource != null) {
            try {
                // Starts the preview with the face overlay so the trackers' graphics are drawn
                // over the camera frames.
                cameraPreview.start(cameraSource, faceOverlay);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                cameraSource.release();
                // A camera source that failed to start is released and cleared, so later calls do
                // not reuse it.
                cameraSource = null;
            }
        }
    }

    /**
     * Decoration category for grid clicks: "eye", "nose", "ear", "mouth", "hat" or
     * "background_img".
     */
    String selectedType = "";
    /**
     * Resource id of the last clicked grid item; new trackers receive it.
     */
    int selectedItemId = 0;

    private void finishWithResult() {
        // Uses the file saveImage has just written as the crop source.
        imagePath = outputFile.getAbsolutePath();
        // The value 20 is passed to startCrop, whose body does not read it.
        startCrop(20);
    }

    private void galleryAddPic(File f) {
        // Asks the media scanner to index the saved file so gallery apps can see it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Builds a timestamped name under the public Pictures folder in a "FirstFate" subfolder. It
     * returns null when the folder cannot be created or when type is not 1.
     */
    private static File getOutputMediaFile(int type) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FirstFate");
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            // Returns null, which takePicture reports with a "Unable to create image file" toast.
            Log.d("FirstFate", "failed to create directory");
            return null;
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        // Only type 1 is handled, giving names of the form IMG_yyyyMMdd_HHmmss.jpg; any other type
        // returns null.
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Turns the bitmap by an EXIF angle of 90, 180 or 270 degrees. For 90 or 270 the width and
     * height swap, so a 640x480 still becomes 480x640.
     */
    public Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        float angle = 0;
        switch (orientation) {
            case 90:
                angle = 90;
                break;
            case 180:
                angle = 180;
                break;
            case 270:
                angle = 270;
                break;
            // Any other value, 0 included, returns the input bitmap itself, unrotated and not
            // recycled.
            default:
                return bitmap;
        }

        try {
            matrix.postRotate(angle);
            // The filter flag smooths the pixels while the rotated copy is drawn.
            Bitmap resultImage = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The input is recycled after a successful rotation, so callers must use only the
            // returned bitmap.
            bitmap.recycle();
            return resultImage;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // When the rotated copy does not fit in memory, null is returned and the input is left
            // unrecycled.
            return null;
        }
    }

    /**
     * Writes the last capture to outputFile as a quality-100 JPEG, registers it with the media
     * scanner, then starts the crop. A write failure shows a toast and returns before the scan and
     * crop.
     */
    public void saveImage() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The JPEG is encoded fully in memory before the file is opened.
        outputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        byte[] byteArray = out.toByteArray();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outputFile);
            fos.write(byteArray);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(FaceChooseActivity.this, "Image could not be saved", Toast.LENGTH_LONG).show();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(FaceChooseActivity.this, "Image could not be saved", Toast.LENGTH_LONG).show();
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The scan, the crop and the success toast run only after the bytes were written without
        // an exception.
        galleryAddPic(outputFile);
        finishWithResult();
        Toast.makeText(FaceChooseActivity.this, "Image Saved", Toast.LENGTH_LONG).show();
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful UCrop result; other request codes and cancellations fall
        // through with no action.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            Intent intent=new Intent(FaceChooseActivity.this, PhotoActivity.class);
            // Extras read by PhotoActivity; the cropped image is passed as the intent's data URI.
            intent.putExtra("e1", 2);
            intent.putExtra("post_type", "common");

            intent.setData(resultUri);
            startActivity(intent);
            // Finishes this activity, so going back from PhotoActivity does not return to the
            // camera.
            finish();
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // On a crop error the user stays here and can try again.
            Throwable cropError = UCrop.getError(data);
            Log.e(TAG, "Unable to crop image.", cropError);
            Toast.makeText(FaceChooseActivity.this, "Unable to crop image", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Grid adapter that shows the images of a typed array and uses their resource ids as item ids.
     */
    public class TattooAdapter extends BaseAdapter {
        /**
         * Context used to inflate the grid cells.
         */
        private Context      context;
        /**
         * Typed array owned by the activity, which recycles it once a newer adapter replaces this
         * one.
         */
        private TypedArray   images;

        public TattooAdapter(Context context, TypedArray images) {
            this.context = context;
            this.images = images;
        }

        @Override
        public int getCount() {
            // One grid cell for each entry in the typed array.
            return images.length();
        }

        @Override
        public Object getItem(int position) {
            // No item objects are provided; callers use getItemId to get the resource id.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The item id is the drawable resource id, which the grid click handler stores in
            // preferences; -1 stands for an entry with no resource.
            return images.getResourceId(position, -1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new cell is inflated only when no recycled view is offered; recycled cells reuse
            // the ImageView stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.cell_tattoo, null);
                holder.image = (ImageView) convertView.findViewById(R.id.img_tattoo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each bind sets the image again, so a recycled cell never keeps its old picture.
            holder.image.setImageResource(images.getResourceId(position, -1));

            return convertView;
        }

        /**
         * Caches the cell's ImageView so findViewById runs once per inflated cell.
         */
        private class ViewHolder {
            public ImageView image;
        }
    }
}
