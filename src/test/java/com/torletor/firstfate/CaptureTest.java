/*
 * Drives the post-creation flows under Robolectric against the ServerTest server: the camera
 * reached from the main screen, uCrop, the filter editor, the share screen that publishes,
 * tagging, photos shared in from another app, and the landscape and face cameras. Each step builds
 * the next activity from the intent the previous one started, and results travel back through
 * receiveResult. The two shadows give the camera a real JPEG and let image decoding read file
 * descriptors. A small provider registered under the media store authority keeps inserted rows.
 * The @Before step sets up one shared storage, a back and a front camera, and the runtime
 * permissions.
 */
package com.torletor.firstfate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.viewpager.widget.ViewPager;

import camera.magic.core.settings.CameraSettings;
import com.torletor.magiccamera.activity.CameraActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Capture, choose where to share, filter, publish, share in from another app, face camera. */
@Config(shadows = {CaptureTest.SensorCamera.class, CaptureTest.UriDecoder.class})
public class CaptureTest extends ServerTest {

    /** Robolectric's image decoder, reading a picture opened from a file descriptor (a content URI) too. */
    @Implements(android.graphics.ImageDecoder.class)
    public static class UriDecoder extends org.robolectric.shadows.ShadowImageDecoder {
        @Implementation
        protected static android.graphics.ImageDecoder nCreate(java.io.FileDescriptor fd, long length, boolean preferAnimation,
                android.graphics.ImageDecoder.Source source) {
            // Hands the descriptor to the stream overload with a 4096-byte read buffer, so a
            // picture opened through a content URI decodes the same way a stream does.
            return nCreate(new java.io.FileInputStream(fd), new byte[4096], preferAnimation, source);
        }
    }

    /** Robolectric's camera, taking a real small JPEG instead of an empty one. */
    @Implements(Camera.class)
    public static class SensorCamera extends ShadowCamera {
        /**
         * Filled by Robolectric with the Camera being shadowed, and passed to the JPEG callback as
         * the real camera would pass itself.
         */
        @RealObject Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // A 60×40 all-red frame compressed as JPEG at quality 90. Only the JPEG callback is
            // called; the shutter and raw callbacks are ignored.
            Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.RED);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            if (jpeg != null) jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    @Before
    public void camera() throws Exception {
        // One shared storage, as on a device (Robolectric keeps the public folders apart from it).
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // Reports shared storage as legacy, as on devices where apps use its file paths directly.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Id 0 faces back and id 1 faces front, so switching between facings finds both cameras.
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // Granted for every test; the tests that check a permission request deny one again
        // afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The main screen's "Post" tab, which opens the camera and closes the main screen. */
    static CameraActivity openCamera() throws Exception {
        FragmentChangeActivity main = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
        // The content pager appears only after set-up work, so the test polls for it before
        // selecting its third page.
        waitFor(() -> main.findViewById(R.id.content_frame) != null);
        ((ViewPager) main.findViewById(R.id.content_frame)).setCurrentItem(2);
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = next(main)) != null);
        assertEquals(CameraActivity.class.getName(), started[0].getComponent().getClassName());
        // Opening the camera also finishes the main screen.
        assertTrue(main.isFinishing());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started[0]).setup().get();
        // The window shows the preview surface: the camera opens on it.
        SurfaceView preview = camera.findViewById(R.id.glsurfaceview_camera);
        // surfaceCreated is called by hand on every callback registered with the fake holder.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(preview.getHolder());
        return camera;
    }

    /** Writes a picture to the file, as the camera's sensor would (Robolectric's camera gives empty JPEGs). */
    static void picture(File file, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // The whole bitmap is filled with the one colour and saved as a JPEG at quality 90.
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    static AlertDialog preview() throws Exception {
        // Waits for a showing AlertDialog and returns it so the test can press its buttons.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void photoGoesToCropThenTheEditor() throws Exception {
        signIn("pia");
        CameraActivity camera = openCamera();
        camera.findViewById(R.id.btn_camera_beauty).performClick();
        android.widget.SeekBar level = ShadowDialog.getLatestDialog().findViewById(R.id.seek_val);
        level.setProgress(3);
        // The beauty level follows the seek bar at once, with no confirm step.
        assertEquals(3, CameraSettings.beautyLevel);
        ShadowDialog.getLatestDialog().findViewById(R.id.select_beauty).performClick();
        camera.findViewById(R.id.btn_camera_filter).performClick();
        // Without storage access the shutter asks for it first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        camera.findViewById(R.id.mCapture).performClick();
        // The first shutter press only asks for storage access.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(camera).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, the second press captures and brings up the preview
        // dialog.
        camera.findViewById(R.id.mCapture).performClick();
        // The positive button accepts the capture, which starts uCrop.
        preview().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        Intent crop = next(camera);
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // uCrop reads its source image from this extra.
        Uri input = crop.getParcelableExtra("com.yalantis.ucrop.InputUri");
        assertNotNull(input);
        // The file is non-empty because SensorCamera supplies a real JPEG.
        assertTrue(new File(pathOf(camera, input)).length() > 0);
        // The crop result goes back to the camera screen, which then starts the editor.
        crop(camera, crop);
        Intent editor = next(camera);
        assertEquals(PhotoActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(1, editor.getIntExtra("e1", 0));
        assertEquals("common", editor.getStringExtra("post_type"));
        assertTrue(new File(editor.getData().getPath()).length() > 0);
    }

    static String pathOf(Activity activity, Uri uri) {
        // A file URI already carries its path; other schemes go through FilePathResolver.
        return uri.getScheme().equals("file") ? uri.getPath() : untils.FilePathResolver.getFilePath(activity, uri);
    }

    /** Confirms the crop in the uCrop screen the activity started and hands its result back. */
    static void crop(Activity from, Intent crop) {
        // The uCrop activity is built from the exact intent, so its extras and output URI match
        // what the camera screen expects.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        clickOk(cropper);
        // Delivers uCrop's result code and data to the starting activity as its activity result.
        shadowOf(from).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    static void clickOk(Activity activity) {
        // The confirm control is taken to be the last child of the content view's first child.
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(root.getChildCount() - 1).performClick();
    }

    @Test
    public void recordedVideoOpensTheShareOptions() throws Exception {
        signIn("quin");
        // Inserts into the media store now reach MediaStoreRows instead of Robolectric's own
        // provider.
        Robolectric.setupContentProvider(MediaStoreRows.class, android.provider.MediaStore.AUTHORITY);
        CameraActivity camera = openCamera();
        camera.findViewById(R.id.btn_camera_mode).performClick();
        // This label shows that the switch to video mode took effect.
        assertTrue(shows(camera.getWindow().getDecorView(), "Go to Photo"));
        camera.findViewById(R.id.mCapture).performClick();
        camera.findViewById(R.id.mCapture).performClick();
        preview().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The share-options dialog appears only after the capture is accepted, so the test polls
        // for it.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.card_profile) != null);
        // For a video the story card stays in the layout but is hidden.
        assertEquals(android.view.View.INVISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.card_story).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.card_profile).performClick();
        Intent share = next(camera);
        assertEquals(ShareToActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("video", share.getStringExtra("type"));
        // The recorded file keeps an .mp4 name.
        assertTrue(share.getStringExtra("filePath").endsWith(".mp4"));
        // Choosing the profile card also closes the camera.
        assertTrue(camera.isFinishing());
    }

    /** A red photo in the app's cache, as the crop step leaves it. */
    static Uri redPhoto(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // The colour (200, 30, 30) gives a strong red, which the filter test later compares with
        // grey.
        b.eraseColor(Color.rgb(200, 30, 30));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(f);
    }

    @Test
    public void landscapeAspectSwitchesToTheLandscapeCamera() throws Exception {
        signIn("wes");
        CameraActivity camera = openCamera();
        camera.findViewById(R.id.btn_aspect_switch).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.landscape_small) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.landscape_small).performClick();
        Intent landscape = next(camera);
        assertEquals(com.torletor.magiccamera.activity.LandscapeCameraActivity.class.getName(), landscape.getComponent().getClassName());
        // The small landscape choice asks for an aspect of 0.75.
        assertEquals(0.75f, landscape.getFloatExtra("aspect", 0), 0.001f);
        assertTrue(camera.isFinishing());
        Activity wide = Robolectric.buildActivity(com.torletor.magiccamera.activity.LandscapeCameraActivity.class, landscape).setup().get();
        // Without storage access the shutter asks for it first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        wide.findViewById(R.id.mCapture).performClick();
        // The landscape camera makes the same storage check as the portrait one.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(wide).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void pickedVideoOpensTheShareOptions() throws Exception {
        signIn("uma");
        CameraActivity camera = openCamera();
        camera.findViewById(R.id.btn_gallery_switch).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.card_video) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.card_video).performClick();
        Intent pick = next(camera);
        // The video card opens the system picker with ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // Four bytes are enough, because only the path and type are checked downstream.
        java.nio.file.Files.write(clip.toPath(), new byte[] {0, 0, 0, 24});
        // Returns the clip as a file URI, as a gallery pick might.
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.card_profile) != null);
        // For a video the travel card is hidden as well.
        assertEquals(android.view.View.INVISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.card_travelcard).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.card_profile).performClick();
        Intent share = next(camera);
        assertEquals(ShareToActivity.class.getName(), share.getComponent().getClassName());
        // The picked file's own path is passed on unchanged.
        assertEquals(clip.getPath(), share.getStringExtra("filePath"));
        assertEquals("video", share.getStringExtra("type"));
    }

    @Test
    public void anExpiredSessionKeepsThePostAndSaysSo() throws Exception {
        signIn("vic");
        // member runs again for the name that is already signed in; the test then expects the
        // saved session to be refused.
        member("vic");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareToActivity.class)
                .putExtra("filePath", redPhoto("late.jpg").getPath()).putExtra("type", "image").putExtra("post_type", "common");
        ShareToActivity share = Robolectric.buildActivity(ShareToActivity.class, intent).setup().get();
        waitFor(() -> share.findViewById(R.id.text_caption) != null);
        type(share, R.id.text_caption, "Too late");
        share.findViewById(R.id.lay_share).performClick();
        // The expected dialog title is the alert string with an exclamation mark appended.
        String alert = share.getString(R.string.alert) + "!";
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && alert.equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No post with this caption is stored while the alert is showing.
        assertEquals(null, server.store.table("posts").first("message", "Too late"));
    }

    @Test
    public void filterThePhotoAndPublishThePost() throws Exception {
        JSONObject rae = signIn("rae");
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class).putExtra("e1", 1)
                .putExtra("post_type", "common").setData(redPhoto("crop.jpg"));
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, edit).setup().get();
        RecyclerView[] strip = new RecyclerView[1];
        // The filter strip is found by type and must offer six filters.
        waitFor(() -> (strip[0] = find(photo.getWindow().getDecorView(), RecyclerView.class)) != null && strip[0].getAdapter().getItemCount() == 6);
        // Scrolled first so that the fifth item's view holder exists and can be clicked.
        strip[0].scrollToPosition(4);
        waitFor(() -> strip[0].findViewHolderForAdapterPosition(4) != null);
        find(strip[0].findViewHolderForAdapterPosition(4).itemView, android.widget.ImageView.class).performClick();
        // Saving the filtered photo starts the share screen.
        shadowOf(photo).clickMenuItem(R.id.action_save);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = next(photo)) != null);
        assertEquals(ShareToActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("image", started[0].getStringExtra("type"));
        int pixel = android.graphics.BitmapFactory.decodeFile(started[0].getStringExtra("filePath")).getPixel(30, 20);
        // The source pixel is (200, 30, 30), a red-green gap of 170. After the filter the gap must
        // be under 12, which is grey.
        assertTrue(Math.abs(Color.red(pixel) - Color.green(pixel)) < 12);

        ShareToActivity share = Robolectric.buildActivity(ShareToActivity.class, started[0]).setup().get();
        waitFor(() -> share.findViewById(R.id.text_caption) != null);
        type(share, R.id.text_caption, "Grey day #mono");
        // Following two members gives the tagging list exactly two entries.
        for (String friend : new String[] {"xena", "yuri"})
            call("set_follow", "memberKey", rae.getString("memberKey"), "user_id", member(friend).getJSONObject("userInfo").getString("id"));
        share.findViewById(R.id.lay_tag_people).performClick();
        Intent tag = next(share);
        assertEquals(TagPeopleActivity.class.getName(), tag.getComponent().getClassName());
        TagPeopleActivity people = Robolectric.buildActivity(TagPeopleActivity.class, tag).setup().get();
        android.widget.ListView list = people.findViewById(R.id.listview_tagpeople);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Each entry's checkbox is ticked through a view the adapter builds.
        for (int i = 0; i < 2; i++) list.getAdapter().getView(i, null, list).findViewById(R.id.checkbox).performClick();
        // Back leaves the tagging screen before the post is shared.
        people.findViewById(R.id.lay_back).performClick();
        share.findViewById(R.id.lay_share).performClick();
        // Publishing ends by starting the main screen; other started intents are skipped until
        // that one appears.
        waitFor(() -> (started[0] = next(share)) != null && started[0].getComponent().getClassName().equals(FragmentChangeActivity.class.getName()));
        JSONObject post = server.store.table("posts").first("user_id", rae.getString("id"));
        assertTrue(post.getString("message").startsWith("Grey day #mono"));
        // The photo was uploaded, and its URL lies under the server's files/ path.
        assertTrue(post.getString("filename").startsWith(server.url() + "files/"));
        // is_people is "1", and the people field names both tagged members with an @.
        assertEquals("1", post.getString("is_people"));
        assertTrue(post.getString("people").contains("@xena") && post.getString("people").contains("@yuri"));
    }

    @Test
    public void photoSharedInFromAnotherAppOpensTheFilters() throws Exception {
        Uri photo = redPhoto("shared.jpg");
        Intent send = new Intent(RuntimeEnvironment.getApplication(), ShareGallayActivity.class).setAction(Intent.ACTION_SEND)
                .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photo);
        ShareGallayActivity signedOut = Robolectric.buildActivity(ShareGallayActivity.class, send).setup().get();
        // When signed out, a shared photo leads to the log-in screen first.
        assertEquals(LoginActivity.class.getName(), next(signedOut).getComponent().getClassName());

        signIn("sam");
        ShareGallayActivity share = Robolectric.buildActivity(ShareGallayActivity.class, send).setup().get();
        Intent filters = next(share);
        assertEquals(PhotoActivity.class.getName(), filters.getComponent().getClassName());
        // The shared URI's path reaches the filter screen unchanged.
        assertEquals(photo.getPath(), filters.getData().getPath());
        assertEquals("common", filters.getStringExtra("post_type"));
        assertTrue(share.isFinishing());
    }

    @Test
    public void faceCameraPhotoGoesToCropThenTheFilters() throws Exception {
        signIn("tia");
        CameraActivity camera = openCamera();
        camera.findViewById(R.id.btn_face).performClick();
        Intent open = next(camera);
        assertEquals(com.torletor.facespotter.FaceChooseActivity.class.getName(), open.getComponent().getClassName());
        com.torletor.facespotter.FaceChooseActivity face = Robolectric.buildActivity(com.torletor.facespotter.FaceChooseActivity.class, open).setup().get();
        SurfaceView preview = find(face.findViewById(R.id.preview), SurfaceView.class);
        // Uses the same manual surfaceCreated call as openCamera.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(preview.getHolder());
        face.findViewById(R.id.hatButton).performClick();
        face.findViewById(R.id.cameraButton).performClick();
        // The share button becomes visible only once a photo has been taken.
        waitFor(() -> face.findViewById(R.id.shareButton).getVisibility() == android.view.View.VISIBLE);
        face.findViewById(R.id.shareButton).performClick();
        Intent crop = next(face);
        // Face photos also go through uCrop before the filters.
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        crop(face, crop);
        Intent filters = next(face);
        assertEquals(PhotoActivity.class.getName(), filters.getComponent().getClassName());
        assertTrue(new File(filters.getData().getPath()).length() > 0);
    }

    @Test
    public void faceCameraWithoutCameraPermissionIgnoresTheShutter() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        com.torletor.facespotter.FaceChooseActivity face = Robolectric.buildActivity(com.torletor.facespotter.FaceChooseActivity.class).setup().get();
        face.findViewById(R.id.cameraButton).performClick();
        waitFor(() -> true);
        // The shutter press requests the camera permission, and the screen stays open.
        assertEquals(Manifest.permission.CAMERA, shadowOf(face).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(face.isFinishing());
    }

    @Test
    public void savingASharedGalleryPhotoKeepsTheOriginal() throws Exception {
        signIn("ivy");
        // The original is placed in public Pictures, which the @Before step made part of the
        // shared storage.
        File original = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "holiday.jpg");
        original.getParentFile().mkdirs();
        picture(original, Color.BLUE);
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class).putExtra("e1", 2)
                .putExtra("post_type", "common").setData(Uri.fromFile(original));
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, edit).setup().get();
        save(photo);
        assertEquals(ShareToActivity.class.getName(), started(photo).getComponent().getClassName());
        // Saving the edit leaves the gallery original in place.
        assertTrue(original.exists());
    }

    /** The device's media store: keeps the rows inserted (Robolectric's own refuses a file path, as Android 10 did). */
    public static class MediaStoreRows extends android.content.ContentProvider {
        /**
         * Static, so rows inserted by any instance or test collect in this one list.
         */
        static final java.util.List<android.content.ContentValues> rows = new java.util.ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Every query returns an empty cursor with the requested columns.
         */
        @Override public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return new android.database.MatrixCursor(p); }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) {
            rows.add(values);
            // Ids follow the row count, so the first insert gets id 1.
            return android.content.ContentUris.withAppendedId(uri, rows.size());
        }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }
}
