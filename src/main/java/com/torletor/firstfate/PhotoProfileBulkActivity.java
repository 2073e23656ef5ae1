/*
 * Edits a batch of chosen images one at a time and hands the saved results to a sharing screen.
 * Each image is decoded at about screen size, scaled up to a minimum size, and shown with filter
 * thumbnails and brightness, contrast and saturation sliders. Saving writes it as a JPEG into an
 * app folder under the public Pictures directory. The static selectedUris, selectedPaths and
 * currentIndex hold the batch across activity recreation; each successful save appends its path
 * and moves the index on, and after the last image the joined paths go to the sharing screen.
 * Exiting through the dialog returns to the main screen and clears the batch, and can delete the
 * source images.
 */
package com.torletor.firstfate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import app.dialog2.LoadingDialog;
import app.dialog2.YesNoDialog;
import app.image.SampledBitmapDecoder;
import app.image.SaveBitmapTask;
import untils.FilePathResolver;
import untils.SnackbarHelper;
import utils.MediaUtils;

public class PhotoProfileBulkActivity extends AppCompatActivity
        implements FiltersListFragment.FiltersListFragmentListener, EditImageFragment.EditImageFragmentListener {

    ImageView previewView;
    TabLayout tabLayout;
    ViewPager viewPager;
    FiltersListFragment filterFragment;

    EditImageFragment editFragment;
    Bitmap originalBitmap;
    Bitmap editedBitmap;
    Bitmap currentBitmap;
    CoordinatorLayout coordinatorLayout;
    /**
     * The images still to edit; static so a recreated activity keeps the batch, and replaced from
     * the "multiple" extra only on a fresh start.
     */
    public static ArrayList<Uri> selectedUris = new ArrayList<>();
    /**
     * Absolute paths of the saved outputs, in save order, which launchShareAndFinish joins with
     * commas.
     */
    public static ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Index into selectedUris of the image now being edited.
     */
    public static int currentIndex = 0;
    /**
     * Slider values, starting at their neutral settings (brightness 0, saturation and contrast
     * 1.0); resetFilters restores these and onEditStop applies all three together.
     */
    int brightness = 0;
    float saturation = 1.0f;
    float contrast = 1.0f;
    private LoadingDialog progressDialog;
    // when 1, the source images are deleted on exit
    private int deleteSourceFlag;
    static {
        // Loads the native image-processing library that the filter classes call into, once when
        // the class is loaded and before any Filter is used.
        System.loadLibrary("NativeImageProcessor");
    }
    /**
     * Resolved filesystem path of the current image, set as soon as a LoadImageTask is
     * constructed.
     */
    private String filePath;
    /**
     * Output path of the save in progress, read back when SaveImageTask finishes.
     */
    private String savedPath = null;
    private boolean filterApplied = false;  // whether a filter has been applied
    private boolean saving = false;  // whether a SaveImageTask is running

    private void launchShareAndFinish() {
        Intent shareIntent = new Intent(this, ShareToActivity.class);
        // "next" names the posting screen of the flow that opened this one, which also gets that
        // flow's extras.
        if (getIntent().hasExtra("next")) shareIntent.putExtras(getIntent()).setClassName(this, getIntent().getStringExtra("next"));
        // Resetting the index and URI list means the next run of this screen starts with an empty
        // batch.
        currentIndex = 0;
        selectedUris.clear();
        // For two saves, "/p/1.jpg" and "/p/2.jpg", this gives "/p/1.jpg,/p/2.jpg"; the join must
        // come before selectedPaths is cleared below.
        shareIntent.putExtra("filePath", StringUtils.join(selectedPaths, ","));
        shareIntent.putExtra("type", "image");
        shareIntent.putExtra("post_type", "common");
        shareIntent.putExtra("bulk", "1");
        selectedPaths.clear();

        startActivity(shareIntent);

        finish();
    }

    /**
     * Leaves the batch for the main screen. Any loading dialog is closed first, and the static
     * batch state is reset so a later run starts fresh.
     */
    private void openMainAndFinish() {
        if(progressDialog.isShowing()) {
            dismissProgress();
        }
        Intent intent = new Intent(getApplicationContext(), FragmentChangeActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // The sources are deleted only when the launch extras asked for it, and this must run
        // before selectedUris is cleared.
        if (deleteSourceFlag == 1) {
            for(int i=0;i<selectedUris.size();i++) {
                FilePathResolver.deleteFile(getApplicationContext(), selectedUris.get(i));
            }
            selectedUris.clear();
        }

        selectedUris.clear();
        selectedPaths.clear();
        currentIndex = 0;
        finish();
    }

    /**
     * A yes answer abandons the whole batch through openMainAndFinish; a no answer only closes the
     * dialog and keeps the current image open.
     */
    private void showExitDialog() {

        final YesNoDialog dialog = new YesNoDialog(this);

        dialog.yesButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                dialog.dismiss();
                openMainAndFinish();
            }

        });

        dialog.noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
        dialog.show();
    }

    /**
     * Any exception from dismissing is ignored so that leaving the screen goes on.
     */
    private void dismissProgress() {
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    private void loadImage(Uri photoUri) {
        new LoadImageTask(photoUri).execute();
    }

    /**
     * currentIndex must be inside selectedUris; in onCreate a missing or empty list makes this
     * throw, and the catch there shows an error instead.
     */
    private void loadCurrentImage() {
        loadImage(selectedUris.get(currentIndex));
    }

    /**
     * With three images, saving index 2 moves the index to 3, which is not below the size 3, so
     * the batch goes to sharing.
     */
    private void nextImageOrShare() {
        currentIndex++;
        if (currentIndex < selectedUris.size()) {
            loadCurrentImage();
        } else {
            launchShareAndFinish();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Passes the gallery path to whatever app handles ACTION_VIEW for images.
     */
    private void openImageViewer(String path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(path), "image/*");
        startActivity(intent);
    }

    // ---------- FILTER/EDIT CONTROL ----------
    private void resetFilters() {
        if (editFragment != null) editFragment.resetSeekBars();
        brightness = 0;
        saturation = 1.0f;
        contrast = 1.0f;
    }

    // ---------- PHOTO SAVE TO GALLERY ----------
    private void saveImageToGallery() {
        // Inserts currentBitmap into the media store under a timestamped name. A null or empty
        // result counts as failure, and this path never moves the batch on.
        final String path = MediaUtils.insertImage(
                getContentResolver(), currentBitmap, System.currentTimeMillis() + "_profile.jpg", null);
        if (!TextUtils.isEmpty(path)) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, "Image saved to gallery!", Snackbar.LENGTH_LONG);
            snackbar.setAction("OPEN", new View.OnClickListener() {

                @Override
                public void onClick(final View view) {
                    openImageViewer(path);
                }
            });
            snackbar.show();
        } else {
            Snackbar.make(coordinatorLayout, "Unable to save image!", Snackbar.LENGTH_LONG).show();
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        FilterPagerAdapter adapter = new FilterPagerAdapter(getSupportFragmentManager());
        filterFragment = new FiltersListFragment();
        editFragment = new EditImageFragment();
        // After recreation the FragmentManager has already restored the tab fragments, so those
        // instances are reused and given listeners; the freshly created ones are used only when
        // nothing was restored.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof FiltersListFragment) filterFragment = (FiltersListFragment) restored;
            else if (restored instanceof EditImageFragment) editFragment = (EditImageFragment) restored;
        }
        filterFragment.setListener(this);
        editFragment.setListener(this);

        // Tab order follows call order: filters first, edit second.
        adapter.addFragment(filterFragment, getString(R.string.tab_filters));
        adapter.addFragment(editFragment, getString(R.string.tab_edit));
        viewPager.setAdapter(adapter);
    }

    // ---------- BACK PRESS ----------
    @Override
    public void onBackPressed() {
        // A first back press after choosing a preset filter undoes it and the sliders, returning
        // to the original image. Only when no preset is applied does back offer to exit, so
        // slider-only edits go straight to the dialog.
        if (filterApplied) {
            filterApplied = false;
            resetFilters();
            // Fresh mutable copies keep later filtering from altering originalBitmap.
            editedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            currentBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            previewView.setImageBitmap(originalBitmap);
        } else {
            showExitDialog();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_photo);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        previewView = (ImageView) findViewById(R.id.image_preview);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        progressDialog = new LoadingDialog(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.activity_title_main));

        // The passed list is taken only on a fresh start. A recreated activity keeps the static
        // list and index and reloads the current image.
        if (savedInstanceState == null) {
            selectedUris = getIntent().getParcelableArrayListExtra("multiple");
        }
        // The launch intent must carry an extras bundle, since this runs outside the try block
        // below.
        deleteSourceFlag = getIntent().getExtras().getInt("e1");
        getIntent().getExtras().getString("post_type");
        // If setup or the first load throws, the error is logged and a not-found message is shown
        // while the activity stays open.
        try {
            setupViewPager(viewPager);
            tabLayout.setupWithViewPager(viewPager);
            loadCurrentImage();
        } catch (Exception ex) {
            ex.printStackTrace();
            SnackbarHelper.showResourceMessage(getApplicationContext(), R.string.error_img_not_found);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mainer, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // All three working bitmaps are recycled; any exception is only logged.
            if (originalBitmap != null) originalBitmap.recycle();
            if (editedBitmap != null) editedBitmap.recycle();
            if (currentBitmap != null) currentBitmap.recycle();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // action_open only copies the image to the gallery, while action_save writes the file and
        // moves the batch on.
        if (id == R.id.action_open) {
            saveImageToGallery();
            return true;
        } else if (id == R.id.action_save) {
            saveImageToFile();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * filePath is set by LoadImageTask.
     */
    private void saveImageToFile() {
        // Only one save may run at a time, and SaveImageTask clears this flag when it finishes.
        if (saving) return;
        final int pos = filePath.lastIndexOf("/");
        final int dot = filePath.lastIndexOf(".");
        final String filen = filePath.substring(pos + 1, dot > pos ? dot : filePath.length());
        // The file goes to Pictures/<app name>/<current millis>.jpg; the result of mkdirs is not
        // checked, so a folder that already exists is fine.
        File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        final File appFolder = new File(picturesDir, getResources().getString(R.string.app_name));
        try {
            appFolder.mkdirs();
        } catch (Exception ignored) {
        }
        final File file = new File(picturesDir + "/" + getResources().getString(R.string.app_name), System.currentTimeMillis() + ".jpg");
        // Recorded before the task starts so that onPostExecute appends the path it actually
        // wrote.
        savedPath = file.getAbsolutePath();
        saving = true;
        new SaveImageTask(file, currentBitmap).execute();
    }

    @Override
    public void onBrightnessChanged(final int brightness) {
        this.brightness = brightness;
        Filter myFilter = new Filter();
        myFilter.addSubFilter(new BrightnessSubFilter(brightness));
        previewView.setImageBitmap(myFilter.processFilter(currentBitmap.copy(Bitmap.Config.ARGB_8888, true)));
    }

    @Override
    public void onSaturationChanged(final float saturation) {
        this.saturation = saturation;
        Filter myFilter = new Filter();
        myFilter.addSubFilter(new SaturationSubfilter(saturation));
        previewView.setImageBitmap(myFilter.processFilter(currentBitmap.copy(Bitmap.Config.ARGB_8888, true)));
    }

    @Override
    public void onFilterSelected(final Filter filter) {
        resetFilters();
        filterApplied = true;
        editedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        previewView.setImageBitmap(filter.processFilter(editedBitmap));
        currentBitmap = editedBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    @Override
    public void onEditStart() {

    }

    @Override
    public void onEditStop() {
        final Bitmap bitmap = editedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Filter myFilter = new Filter();
        myFilter.addSubFilter(new BrightnessSubFilter(brightness));
        myFilter.addSubFilter(new ContrastSubFilter(contrast));
        myFilter.addSubFilter(new SaturationSubfilter(saturation));
        currentBitmap = myFilter.processFilter(bitmap);
    }

    @Override
    public void onContrastChanged(final float contrast) {
        this.contrast = contrast;
        Filter myFilter = new Filter();
        myFilter.addSubFilter(new ContrastSubFilter(contrast));
        previewView.setImageBitmap(myFilter.processFilter(currentBitmap.copy(Bitmap.Config.ARGB_8888, true)));
    }

    /**
     * Holds tab fragments and titles in two lists kept in step by index, and every addFragment
     * call must come before the adapter is set on the pager.
     */
    class FilterPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public FilterPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * The constructor runs on the calling thread and sets the shared filePath at once, while
     * decoding happens in the background and the result is applied on the main thread.
     */
    private class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {

        private final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        private SampledBitmapDecoder decoder;

        public LoadImageTask(final Uri photoUri) {
            filePath = FilePathResolver.getFilePath(getApplicationContext(), photoUri);
            decoder = new SampledBitmapDecoder();
        }

        @Override
        protected Bitmap doInBackground(final Void... params) {
            try {
                // The screen's width and height are passed as the decode target, and any exception
                // ends in a null result.
                return decoder.decodeSampled(getApplicationContext(), new int[]{displayMetrics.widthPixels, displayMetrics.heightPixels}, filePath);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            if (bitmap != null) {
                try {
                    // The previous image's bitmaps are released before being replaced.
                    if (originalBitmap != null) originalBitmap.recycle();
                    if (editedBitmap != null) editedBitmap.recycle();
                    if (currentBitmap != null) currentBitmap.recycle();
                    Bitmap scaled = bitmap;
                    // Both minimums are kept by scaling with the aspect ratio, multiplying before
                    // dividing. For example, 800x600 first becomes 1000x750 (600*1000/800); then
                    // 750 < 1100 gives width 1000*1100/750 = 1466 with integer truncation, so the
                    // result is 1466x1100.
                    if (scaled.getWidth() < 1000) {
                        scaled = Bitmap.createScaledBitmap(bitmap, 1000, bitmap.getHeight() * 1000 / bitmap.getWidth(), false);
                    }
                    if (scaled.getHeight() < 1100) {
                        scaled = Bitmap.createScaledBitmap(scaled, scaled.getWidth() * 1100 / scaled.getHeight(), 1100, false);
                    }
                    // Three separate mutable copies give original, preset and slider stages their
                    // own pixels.
                    originalBitmap = scaled.copy(Bitmap.Config.ARGB_8888, true);
                    editedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    currentBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    resetFilters();
                    filterApplied = false;
                    previewView.setImageBitmap(originalBitmap);
                    filterFragment.loadThumbnails(originalBitmap);
                    // When the filter fragment is not attached, the user is told that only the
                    // original image can be used.
                    if(!filterFragment.isAdded()) {
                        SnackbarHelper.showMessage(getApplicationContext(), "Oops..Couldn't create the filters..Maybe Image is too small..You can still upload your original image!");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // A failed decode abandons the whole batch.
                SnackbarHelper.showResourceMessage(getApplicationContext(), R.string.error_img_not_found);
                openMainAndFinish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * The saving flag is cleared first so another save can start. On success the output path is
     * recorded and the next image or sharing follows, and any exception from that step is ignored;
     * on failure the batch is abandoned.
     */
    private class SaveImageTask extends SaveBitmapTask {
        public SaveImageTask(File file, Bitmap bitmap) {
            super(file, bitmap);
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            super.onPostExecute(saved);
            saving = false;
            if (saved) {
                selectedPaths.add(savedPath);
                try {
                    nextImageOrShare();
                } catch (Exception ignored) {
                }
            } else {
                SnackbarHelper.showResourceMessage(getApplicationContext(), R.string.save_failed);
                openMainAndFinish();
            }
        }
    }
}
