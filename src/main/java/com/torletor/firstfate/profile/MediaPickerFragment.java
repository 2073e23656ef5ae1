/*
 * Lets the user pick or shoot a photo or video, crops photos with UCrop and passes the crop to
 * PhotoActivity, and uploads videos; it also gives subclasses JSON request and message helpers.
 * showMediaChooser starts each flow, and most paths end in startActivityForResult, so
 * onActivityResult dispatches on the request code: 500/800 camera photo, 600/650/900/950 picked
 * images, 31 gallery video, 30 recorded video, 69 crop output, 1100 a returned file path.
 * mediaPath holds the source file, tempPath the camera file, filePath the crop target, and static
 * pickMode the crop mode, which picks request code 700 or 1000 afterwards. fetchJson and
 * fetchJsonWithLoader run requestJson on a worker thread and report back through handler to
 * readResult.
 */
package com.torletor.firstfate.profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dialog.BadgeDialog;
import app.dialog.DialogClickListener;
import com.torletor.firstfate.App.MyApp;
import com.torletor.firstfate.PhotoActivity;
import com.torletor.firstfate.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import untils.ApiClient;
import untils.BaseActivity;
import untils.FilePathResolver;
import untils.ImageUploadTask;
import untils.PrefKeys;
import untils.SnackbarHelper;
import untils.UploadCallback;

public class MediaPickerFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BackHandler,AbsListView.OnScrollListener{

    /**
     * Static, so it is shared by all instances. It holds the crop destination set in startCrop, or
     * the "filepath" extra from result 1100.
     */
    public static String filePath;
    public JSONObject responseJson;
    public JSONObject requestJson;
    /**
     * The last image chosen in the bottom picker; it is passed back as the preselected item the
     * next time the picker opens.
     */
    Uri imageUri;
    public ApiClient mediaHelper;
    /**
     * Absolute path of the camera photo file set by takePhotoWithCamera. Results 500 and 800 read
     * it to delete the file or to use it as the crop source.
     */
    String tempPath;
    /**
     * Set by startVideoCapture as a FileProvider URI, or by result 31 from the picked path. Both
     * upload paths resolve it back to a file path.
     */
    private Uri videoUri;
    protected BaseActivity activity;
    protected boolean loading = false;
    protected Thread loadThread;
    protected Context context;
    protected MyApp app;
    public String lastFilePath;
    /**
     * Source file for startCrop, which does nothing while this is empty.
     */
    public String mediaPath="";
    /**
     * Replaced by the string returned from a successful upload, which is also saved to
     * preferences.
     */
    String serverUrl="https://www.mediashare.example/app/index.php/api/main";
    /**
     * When true, fetchJsonWithLoader starts its request without showing the progress indicator.
     */
    public Boolean uploadNeeded = false;
    /**
     * Static mode from the last startCrop call. The crop result (code 69) sends mode 1 to request
     * 700 and any other mode to 1000.
     */
    private static int pickMode;

    /**
     * The no-argument Handler runs on the looper of the thread that builds the fragment. Message 2
     * only hides progress; any other code, including the 1 sent by both fetch methods, clears
     * loading and calls readResult.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 2) {
                hideProgress();
            } else {

                if (loading)
                    loading = false;
                readResult();
            }
        }
    };
    @Override
    public void onRefresh() {

    }
    /**
     * Does nothing until initActivity has set activity.
     */
    protected void showTextError(EditText t) {

        if (activity != null) {
            activity.showTextError(t);

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
    /**
     * Does nothing until initActivity has set activity.
     */
    protected void hideProgress() {

        if (activity != null) {
            activity.hideProgress();

        }
    }
    /**
     * Needs an attached host that is a BaseActivity, or the cast throws. It fills activity, app,
     * context and mediaHelper, which the progress helpers and showAlertDialog read.
     */
    protected void initActivity() {

        activity = (BaseActivity) getActivity();

        app = (MyApp) activity.getApplication();

        context = activity;
        mediaHelper = ApiClient.getInstance(context, app);

    }

    /**
     * Posts requestJson on a worker thread. If the call or parsing throws, responseJson is set to
     * null. Message 1 is sent either way, so readResult always runs.
     */
    protected void fetchJson() {

        loadThread = new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    // A null reply makes trim() throw, which the catch turns into a null
                    // responseJson.
                    String resultJson = ApiClient.sendRequest(requestJson);

                    responseJson = new JSONObject(resultJson.trim());

                } catch (Exception e) {
                    responseJson = null;
                }

                // Parsing happens on the worker, while readResult runs on the handler's thread
                // through this message.
                handler.sendEmptyMessage(1);

            }
        });
        loadThread.start();

    }

    /**
     * The same request as fetchJson. It shows the loader first unless uploadNeeded is set, and
     * calls hideProgress from the worker before posting message 1.
     */
    protected void fetchJsonWithLoader() {
        if (!uploadNeeded)
            showLoader();
        loadThread = new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    String resultJson = ApiClient.sendRequest(requestJson);

                    responseJson = new JSONObject(resultJson.trim());

                } catch (Exception e) {
                    responseJson = null;
                }
                // hide progress
                hideProgress();
                handler.sendEmptyMessage(1);

            }
        });
        loadThread.start();
    }
    /**
     * Reads the "result" field. A null responseJson or a missing key throws inside the try and
     * leaves result empty, so a failed request ends here quietly.
     */
    public void readResult() {

        String result = "";

        try {

            result = responseJson.get("result").toString();

        } catch (Exception e) {

        }


    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Asks the package manager for the rear-camera feature. Video capture is offered only when it
     * is present.
     */
    private boolean hasCamera() {
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        } else
            return false;
    }

    /**
     * Records into a new timestamped VID_ file under the shared Pictures folder, exposed through
     * the FileProvider authority. The extras ask for high quality (1) and a 10-second limit, and
     * the result comes back as code 30.
     */
    private void startVideoCapture() {

        Intent capImg = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        videoUri = getOutputUri(MEDIA_TYPE_VIDEO);
        capImg.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        capImg.putExtra(MediaStore.EXTRA_DURATION_LIMIT,10);
        capImg.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
        startActivityForResult(capImg, 30);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 500 comes from takePhotoWithCamera in mode 1 and 800 from any other mode. The matching
        // crop runs in mode 1 or mode 2.
        if (requestCode == 500  || requestCode == 800) {

            try {
                // Cancelled or failed capture: removes the camera file at tempPath and returns
                // before any crop.
                if (resultCode != Activity.RESULT_OK) {
                    Uri uri = Uri.parse(tempPath);
                    FilePathResolver.deleteFile(getActivity(), uri);

                    return;
                }

                // If tempPath is empty, mediaPath keeps its previous value, and startCrop then
                // decides whether there is anything to crop.
                if (!TextUtils.isEmpty(tempPath)) {
                    mediaPath = tempPath;
                }
                if (requestCode == 500) {
                    startCrop(1);

                } else {
                    startCrop(2);
                }

            } catch (Exception e) {
                SnackbarHelper.showResourceMessage(getActivity(), R.string.error_img_not_found);
            }
        }
        else if (resultCode == Activity.RESULT_OK && (requestCode == 600 || requestCode == 900 || requestCode == 650 || requestCode == 950)){

            try {

                if (requestCode == 600 || requestCode == 900) {
                    Uri imageUri = data.getData();

                    mediaPath= FilePathResolver.getFilePath(getActivity(),imageUri);

                }
                else if (requestCode == 650 || requestCode == 950) {

                    Uri imageUri = data.getData();
                    int takeFlags = data.getFlags();
                    // takePersistableUriPermission accepts only the read and write grant bits, so
                    // all other intent flags are masked off first.
                    takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    getActivity().getContentResolver().takePersistableUriPermission(imageUri,
                            takeFlags);
                    mediaPath = FilePathResolver.getFilePath(getActivity(),imageUri);
                }


                if (requestCode == 600 || requestCode == 650) {
                    startCrop(1);
                }
                else if (requestCode == 900 ||requestCode == 950) {
                    startCrop(2);
                }

            } catch (Exception e) {
                SnackbarHelper.showResourceMessage(getActivity(), R.string.error_img_not_found);
            }
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == 31) {

            // Gallery video (code 31): the path is resolved, wrapped as a URI, resolved again for
            // the upload, and sent only when the network is up.
            final Uri selectedImageUri = data.getData();

            mediaPath=FilePathResolver.getFilePath(getActivity(),selectedImageUri);
            videoUri=Uri.parse(mediaPath);

            if (BaseActivity.isNetworkAvailable(getActivity())) {
                UploadCallback uploadCallback=new UploadCallback() {
                    @Override
                    public void onResult(boolean isSuccess, Object result) {
                        // On success the preferences clear the stored photo path, mark the upload
                        // as "1" and keep the returned URL.
                        if(isSuccess){
                            serverUrl = (String) result;
                            SharedPreferences preferences = getActivity()
                                    .getSharedPreferences(getResources()
                                            .getString(R.string.app_name), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString(PrefKeys.KEY_PHOTO_PATH, "");
                            editor.putString(PrefKeys.KEY_PHOTO_UPLOADED, "1");
                            editor.putString(PrefKeys.KEY_PHOTO_URL,serverUrl);
                            editor.commit();
                        }
                        else{
                            String msg= (String) result;
                            Toast.makeText(getActivity(),!TextUtils.isEmpty(msg)?"Picture Upload Error. Please try again.":msg,Toast.LENGTH_LONG).show();
                        }
                    }
                };
                new ImageUploadTask(getActivity(),uploadCallback,FilePathResolver.getFilePath(getActivity(),videoUri),true).execute("");

            } else {
                BaseActivity.showNetworkError(getActivity());
                return;
            }

        }

        else if (resultCode==Activity.RESULT_OK && requestCode == 69){
            Uri uri = UCrop.getOutput(data);
            Intent intent = new Intent(getActivity(), PhotoActivity.class);
            intent.putExtra("e1",1);
            intent.putExtra("post_type","commmon");
            intent.putExtra("fragment","yes");
            intent.setData(uri);
            if (pickMode == 1) {
                startActivityForResult(intent, 700);
            }
            else {
                startActivityForResult(intent, 1000);
            }
        }

        else if (requestCode != 30 && resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
            SnackbarHelper.showResourceMessage(getActivity(), R.string.error_img_not_found);

        } else if (resultCode==Activity.RESULT_OK && requestCode == 1200) {

        } else if (resultCode==Activity.RESULT_OK && requestCode == 1100) {

            // Both fields take the path that the finished screen put in its "filepath" extra.
            filePath = data.getStringExtra("filepath");
            lastFilePath = filePath;

            Intent intent = new Intent();
            if (pickMode == 1) {
                startActivityForResult(intent, 700);
            }
            else {
               startActivityForResult(intent,1000);
            }
        } else if (requestCode == 30) {

            if (resultCode != Activity.RESULT_OK) {
                if (resultCode == Activity.RESULT_CANCELED){
                    untils.SnackbarHelper.showMessage(getActivity(), getActivity().getResources().getString(R.string.cancel_VIDEO));}
                else {
                    untils.SnackbarHelper.showMessage(getActivity(), getActivity().getResources().getString(R.string.failed_record));}

                return;
            }
            // The upload reads videoUri, which startVideoCapture set before recording.
            if (BaseActivity.isNetworkAvailable(getActivity())) {
                UploadCallback uploadCallback=new UploadCallback() {
                    @Override
                    public void onResult(boolean isSuccess, Object result) {
                        if(isSuccess){
                            serverUrl = (String) result;
                            SharedPreferences preferences = getActivity()
                                    .getSharedPreferences(getResources()
                                            .getString(R.string.app_name), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString(PrefKeys.KEY_PHOTO_PATH, "");
                            editor.putString(PrefKeys.KEY_PHOTO_UPLOADED, "1");
                            editor.putString(PrefKeys.KEY_PHOTO_URL,serverUrl);
                            editor.commit();
                        }
                        else{
                            String msg= (String) result;
                            Toast.makeText(getActivity(),!TextUtils.isEmpty(msg)?"Picture Upload Error. Please try again.":msg,Toast.LENGTH_LONG).show();
                        }
                    }
                };
                new ImageUploadTask(getActivity(),uploadCallback,FilePathResolver.getFilePath(getActivity(),videoUri),true).execute("");

            } else {
                BaseActivity.showNetworkError(getActivity());
                return;
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.lay_explore_fragment, container,
                false);


        return view;
    }

    /**
     * Event handler, empty here. EventBus finds it by its name after register in onResume.
     */
    public void onEvent(Object obj) {

    }

    @Override
    public void onPause() {
        // Unregistering here pairs with the register in onResume, so the fragment gets no events
        // while paused.
        EventBus.getDefault().unregister(this);
        super.onPause();
        // app is set only by initActivity, so these location fields are cleared only after that
        // has run.
        if (app != null) {
            app.region = "";
            app.address = "";
            app.city = "";
        }

    }
    @Override
    public void onResume() {
        EventBus.getDefault().register(this);
        super.onResume();


    }

    protected void showLoader() {
        if (activity != null) {
            activity.showProgress();
        }
    }

    public void onDataLoaded() {

    }
    public void onStatusChanged2(String status) {


    }

    public void onJsonReceived(JSONObject json) {
    }

    @Override
    public boolean onBackPressed() {
        // A new BackPressDelegate is built on every press and decides the return value.
        return new BackPressDelegate(this).onBackPressed();
    }

    /**
     * Uses context from initActivity. Any click on the dialog view dismisses it.
     */
    public void showAlertDialog(String header,String message) {
        final BadgeDialog dialog = new BadgeDialog(context, header, message);

        Handler handler = new Handler();
        dialog.setListener(new DialogClickListener() {
            @Override
            public void onViewClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows a styled toast with a round-cornered dark-blue background and an avatar icon. The
     * avatar comes from PrefKeys.cachedLogo when set. Otherwise, with no saved photo path it is
     * the brand icon, which is not cached, and with a path the image is loaded synchronously on
     * the calling thread and cached for later calls.
     */
    public void showSnackbarResource(int rId) {
        if (getActivity() != null) {

            int textColor = Color.parseColor("#FFFFFF");
            int backColor = Color.parseColor("#10408c");
            int textSize = 18;


            com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
            String userChannelImage = getActivity().getSharedPreferences(getResources().getString(R.string.app_name),Context.MODE_PRIVATE).getString(PrefKeys.KEY_PHOTO_PATH,"");

            Drawable avatar = PrefKeys.cachedLogo;
            if (avatar==null){
                if (userChannelImage == null || userChannelImage.equals("")) {
                    avatar = ContextCompat.getDrawable(getActivity(), R.drawable.brand_white_icon);
                } else {
                    Bitmap bmImg = imageLoader.loadImageSync(userChannelImage);
                    avatar = new BitmapDrawable(getActivity().getResources(), bmImg);
                    PrefKeys.cachedLogo = avatar;
                }}

            // rId must be a string resource; the same styling follows as in showSnackbar.
            String message = getActivity().getString(rId);
            com.muddzdev.styleabletoast.StyleableToast.Builder builder = new com.muddzdev.styleabletoast.StyleableToast.Builder(getActivity());
            builder.text(message);

            builder.stroke(2, Color.CYAN);
            builder.backgroundColor(backColor);
            builder.solidBackground();
            builder.textColor(textColor);
            builder.iconStart(avatar);
            builder.cornerRadius(12);
            builder.textSize(textSize);

            builder.show();
        }


    }

    /**
     * Same styled toast and avatar lookup as showSnackbarResource, but with literal text.
     */
    public void showSnackbar(String message) {
        if (getActivity() != null) {

            int textColor = Color.parseColor("#FFFFFF");
            int backColor = Color.parseColor("#10408c");
            int textSize = 18;


            com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
            String userChannelImage = getActivity().getSharedPreferences(getResources().getString(R.string.app_name),Context.MODE_PRIVATE).getString(PrefKeys.KEY_PHOTO_PATH,"");

            Drawable avatar = PrefKeys.cachedLogo;
            if (avatar==null){
                if (userChannelImage == null || userChannelImage.equals("")) {
                    avatar = ContextCompat.getDrawable(getActivity(), R.drawable.brand_white_icon);
                } else {
                    Bitmap bmImg = imageLoader.loadImageSync(userChannelImage);
                    avatar = new BitmapDrawable(getActivity().getResources(), bmImg);
                    PrefKeys.cachedLogo = avatar;
                }}

            com.muddzdev.styleabletoast.StyleableToast.Builder builder = new com.muddzdev.styleabletoast.StyleableToast.Builder(getActivity());
            builder.text(message);

            builder.stroke(2, Color.CYAN);
            builder.backgroundColor(backColor);
            builder.solidBackground();
            builder.textColor(textColor);
            builder.iconStart(avatar);
            builder.cornerRadius(12);
            builder.textSize(textSize);

            builder.show();
        }


    }

    public void onRefreshed() {
    }

    /** Marks the data as needing a new upload/reload; fragments that keep such state override it. */
    public void markUploadNeeded() {
    }


    /**
     * Each capture reuses a single temp.jpg at the external storage root, so a new capture
     * overwrites the last one. The file is shared through the FileProvider authority with a read
     * grant, and mode 1 returns as 500, any other mode as 800.
     */
    public void takePhotoWithCamera(int mode) {
        File fileUri=new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        tempPath = fileUri.getAbsolutePath();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(),
                "com.torletor.firstfate.provider",
                fileUri));

        startActivityForResult(intent, mode == 1 ? 500 : 800);
    }


    /**
     * Mode 1 offers a gallery photo, a camera photo, a camera video, a gallery video and cancel;
     * other modes offer a gallery photo, a camera photo and cancel. Clicks are matched by label
     * text, so the first branch whose string equals the label wins.
     */
    public void showMediaChooser(int mode) {

        if (mode == 1) {
            final CharSequence[] options = { getActivity().getResources().getString(R.string.take_photo_gallery) ,getActivity().getResources().getString(R.string.take_photo_camera),getActivity().getResources().getString(R.string.take_video_camera),getActivity().getResources().getString(R.string.take_video_challeng),"cancel" };

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("How do you want to take your photo?");
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (options[item].equals(getActivity().getResources().getString(R.string.take_photo_gallery))) {

                        pickImageFromGallery(mode);

                    } else if (options[item].equals(getActivity().getResources().getString(R.string.take_photo_camera))) {

                        takePhotoWithCamera(mode);

                    }
                    else if (options[item].equals(getResources().getString(R.string.take_video_challeng))) {

                        pickVideoFromGallery();

                    }
                    else if (options[item].equals(getActivity().getResources().getString(R.string.take_video_camera))) {

                        // Without a camera only a message is shown and no recording starts.
                        if (!hasCamera()) {

                            SnackbarHelper.showMessage(getActivity(), getActivity().getResources().getString(R.string.error_camera));

                        } else {

                            startVideoCapture();
                        }

                    } else if (options[item].equals("cancel")) {
                        dialog.dismiss();
                    }
                }
            });

            builder.show();
        }
        else {
            final CharSequence[] options = { getActivity().getResources().getString(R.string.take_photo_gallery) , getActivity().getResources().getString(R.string.take_photo_camera),"cancel" };

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("How do you want to take your photo?");
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (options[item].equals(getActivity().getResources().getString(R.string.take_photo_gallery))) {

                        pickImageFromGallery(mode);

                    }
                    else if (options[item].equals(getResources().getString(R.string.take_video_challeng))) {

                        pickVideoFromGallery();

                    }
                    else if (options[item].equals(getActivity().getResources().getString(R.string.take_photo_camera))) {

                        takePhotoWithCamera(mode);

                    }else if (options[item].equals("cancel")) {
                        dialog.dismiss();
                    }
                }
            });

            builder.show();
        }

    }


    /**
     * Opens a bottom-sheet picker with up to 500 previews. A selection does not pass through
     * onActivityResult: the path is resolved and the crop starts at once in the given mode.
     */
    private void pickImageFromGallery(int mode) {
        gun0912.tedbottompicker.TedBottomSheetDialogFragment.BaseBuilder builder = gun0912.tedbottompicker.TedBottomPicker.with(getActivity());
        builder.showTitle(true);
        builder.setTitle("Pick an image");
        builder.setPreviewMaxCount(500);
        builder.setSelectedUri(imageUri);
        builder.setCameraTileBackgroundResId(R.color.myblue);
        ((gun0912.tedbottompicker.TedBottomPicker.Builder) builder).show(new gun0912.tedbottompicker.TedBottomSheetDialogFragment.OnImageSelectedListener() {
            @Override
            public void onImageSelected(Uri uri) {
                imageUri = uri;
                mediaPath = FilePathResolver.getFilePath(getActivity(), imageUri);
                startCrop(mode);

            }

        });
    }

    private void pickVideoFromGallery() {
        Intent pick= new Intent(Intent.ACTION_PICK,MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        pick.setType("video/*");
        // Code 31 is handled as a gallery video and uploaded.
        startActivityForResult(pick, 31);
    }
    /**
     * Needs a non-empty mediaPath and a new file from createImageFile; if either is missing it
     * returns without cropping. The source is the FileProvider URI of mediaPath, the target is the
     * new file, aspect ratio (0, 0) leaves the ratio free, and output is capped at 1024 by 1024.
     */
    private void startCrop(int mode) {

        if (!TextUtils.isEmpty(mediaPath)) {

            File file = FilePathResolver.createImageFile();
            if (file==null)
            {
                return;
            }
            filePath = file.getAbsolutePath();
            Uri uri = Uri.fromFile(file);
            filePath = file.getAbsolutePath();

            uri = FileProvider.getUriForFile(getActivity(),
                    "com.torletor.firstfate.provider",
                    new File(mediaPath));

            // Saved before the crop starts, because the result at code 69 arrives in a later
            // callback and reads it there.
            pickMode = mode;

            UCrop.of(uri, Uri.fromFile(file)).withAspectRatio(0, 0)
                    .withMaxResultSize(1024,1024).start(getActivity(), this);

        }
    }

    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * createMediaFile can return null, when the folder can't be made or the type is unknown, and
     * that null goes to getUriForFile as is.
     */
    public Uri getOutputUri(int mediaType) {

        return FileProvider.getUriForFile(getActivity(),
                "com.torletor.firstfate.provider",
                createMediaFile(mediaType));
    }

    /**
     * Files go under Pictures/MediaShare, which is created on first use. Names use the
     * yyyyMMdd_HHmmss pattern, so two files of one type made in the same second get the same name.
     */
    private static File createMediaFile(int mediaType) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MediaShare");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                // error directory not created
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) ;
        File mediaFile;
        if (mediaType == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else if (mediaType == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }
        return mediaFile;
    }


    /**
     * Display options that cache on disk and in memory, scale images to the exact view size,
     * decode as RGB_565 at 2 bytes per pixel with no alpha, follow EXIF orientation, and fade in
     * over 0 ms, so images appear at once.
     */
    public com.nostra13.universalimageloader.core.DisplayImageOptions createImageOptions() {

        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(0);
        builder.showImageOnFail(0);
        builder.resetViewBeforeLoading(true);
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.considerExifParams(true);
        builder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(0));

        return builder.build();

    }


}
