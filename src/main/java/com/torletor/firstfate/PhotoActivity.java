/*
 * Loads a picture given by the launching intent, lets the user apply a preset filter plus
 * brightness, saturation and contrast adjustments, then saves the result to the gallery or to a
 * file and passes the saved path on. onCreate builds two tabbed fragments that call back into the
 * activity, then LoadImageTask decodes and upscales the image off the UI thread and fills three
 * bitmaps. originalBitmap stays the untouched base, workingBitmap holds the filtered base, and
 * resultBitmap holds the adjusted output; each handler reads and replaces these shared fields.
 * Exporting runs SaveImageTask, whose callback returns the path to the caller or opens a share
 * screen.
 */
package com.torletor.firstfate;

import android.app.Activity;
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
import untils.FilePathResolver;
import untils.SnackbarHelper;
import com.torletor.firstfate.profile.MediaPickerFragment;
import utils.MediaUtils;
import app.dialog2.LoadingDialog;
import app.dialog2.YesNoDialog;
import app.image.SampledBitmapDecoder;
import app.image.SaveBitmapTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends AppCompatActivity implements
    FiltersListFragment.FiltersListFragmentListener, EditImageFragment.EditImageFragmentListener {
    /**
     * originalBitmap is the decoded image, workingBitmap is the copy the selected filter is
     * applied to and the base for adjustments, and resultBitmap is what the slider previews start
     * from and what gets saved or exported.
     */
    Bitmap originalBitmap, workingBitmap, resultBitmap;
    ImageView imagePreview;
    public static Uri imageUri;
    private String imagePath;
    /**
     * Read from the "e1" extra; when it is 1 the input image at imageUri is deleted after a
     * successful save or when leaving through navigateHome.
     */
    private int source;
    private String savedFilePath = null;
    FiltersListFragment filtersFragment;
    EditImageFragment editFragment;
    private LoadingDialog progressDialog;
    /**
     * True once a preset filter is picked; the next back press then undoes the filter instead of
     * asking to discard.
     */
    private boolean filtersApplied= false;
    String postType = "";
    /**
     * Set from the "fragment" extra; the value "yes" makes a successful save return the path to
     * the caller as a result instead of opening a share screen.
     */
    private static String fragmentTarget="";
    static {
        // The filter classes process pixels in this native library, so it has to be loaded before
        // any Filter runs; the static initializer loads it when the class is first used.
        System.loadLibrary("NativeImageProcessor");
    }

    CoordinatorLayout coordinatorLayout;

    private void dismissProgress()
    {
        // Any exception from dismissing is swallowed, so this can be called whatever state the
        // dialog is in.
        try {progressDialog.dismiss();}catch (Exception e){}
    }


    /**
     * Leaves the editor for FragmentChangeActivity with no transition animation, deletes the input
     * image first when source is 1, and finishes this activity so back does not return here.
     */
    private void navigateHome()
    {
        if (progressDialog.isShowing()) dismissProgress();
        startActivity(new Intent(getApplicationContext(), FragmentChangeActivity.class));
        overridePendingTransition(0, 0);
        if (source==1)FilePathResolver.deleteFile(getApplicationContext(), imageUri);
        finish();
    }

    private void loadImage() {
        new LoadImageTask().execute();
    }
    /**
     * Asks before leaving; only the yes button calls navigateHome, while the no button just closes
     * the dialog and keeps editing.
     */
    private void showDiscardDialog()
    {
        final YesNoDialog dialog = new YesNoDialog(PhotoActivity.this);
        dialog.yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                navigateHome();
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

    private void viewInGallery(String path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The path returned by MediaUtils.insertImage is parsed as a Uri and opened with an app
        // that views images.
        intent.setDataAndType(Uri.parse(path), "image/*");
        startActivity(intent);
    }

    // resets the edit controls and the adjustment values
    private void resetEditState(){
        // reset seekbar
        if (editFragment != null){
            editFragment.resetSeekBars();
        }
        // These are the neutral values: brightness 0 adds nothing, and saturation and contrast of
        // 1 leave the pixels as they are, so onEditStop then rebuilds only the filter's look.
        brightness = 0;
        saturation = 1;
        contrast = 1;
    }
    private void saveToGallery() {
        // The file name is the current time in milliseconds followed by "_profile.jpg", so saves
        // made at different moments get different names.
        final String path = MediaUtils.insertImage(getContentResolver(),
                resultBitmap,
                System.currentTimeMillis() + "_profile.jpg", null);

        // TextUtils.isEmpty treats both null and "" as failure, so either result shows the error
        // snackbar.
        if (!TextUtils.isEmpty(path)) {
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout,
                            "Image saved to gallery!",
                            Snackbar.LENGTH_LONG)
                    .setAction("OPEN", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            viewInGallery(path);
                        }
                    });
            snackbar.show();
        } else {
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout,
                            "Unable to save image!",
                            Snackbar.LENGTH_LONG);

            snackbar.show();
        }
    }

    // Create ViewPageAdapter
    private void setupViewPager(ViewPager viewPager) {
        // The order of addFragment calls sets the tab order: the filter list is tab 0 and the edit
        // sliders tab 1. Both fragments get this activity as listener so their events reach the
        // callbacks below.
        FilterPagerAdapter adapter = new FilterPagerAdapter(getSupportFragmentManager());

        // add filter list fragment
        filtersFragment = new FiltersListFragment();
        filtersFragment.setListener(this);

        // add edit image fragment
        editFragment = new EditImageFragment();
        editFragment.setListener(this);

        adapter.addFragment(filtersFragment, getString(R.string.tab_filters));
        adapter.addFragment(editFragment, getString(R.string.tab_edit));


        viewPager.setAdapter(adapter);
    }

    @Override
    public void onFilterSelected(Filter filter) {
        // reset image controls
        resetEditState();
        // Marked so onBackPressed knows there is a filter to undo.
        filtersApplied = true;

        // applying the selected filter
        workingBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // preview filtered image
        imagePreview.setImageBitmap(filter.processFilter(workingBitmap));
        // resultBitmap is refreshed from workingBitmap after the filter runs, so the slider
        // handlers preview on top of the filtered image.
        resultBitmap = workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }


    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        // Back is handled in two steps: the first press after a filter restores the original
        // bitmaps and preview, and only a press with no filter applied shows the discard dialog.
        if (filtersApplied)
        {
            filtersApplied = false;
            resetEditState();
            // Fresh copies are taken so later filters and edits never write into originalBitmap,
            // which stays the source for undo.
            workingBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            resultBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            imagePreview.setImageBitmap(originalBitmap);
        }
        else
        {
            showDiscardDialog();
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_photo);
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        imagePreview = findViewById(R.id.image_preview);

        com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        progressDialog = new LoadingDialog(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.activity_title_main));

        // The launching intent supplies the image as its data Uri and these extras; getExtras is
        // used without a null check, so the intent is expected to carry them.
        source = getIntent().getExtras().getInt("e1");
        imageUri = getIntent().getData();

        postType = getIntent().getExtras().getString("post_type");
        fragmentTarget = getIntent().getExtras().getString("fragment");


        try {
            // The fragments have to exist before loadImage, because LoadImageTask's onPostExecute
            // hands the decoded bitmap to filtersFragment for thumbnails. An exception during
            // setup shows the image-not-found message.
            setupViewPager(viewPager);
            tabLayout.setupWithViewPager(viewPager);

            loadImage();

        } catch (Exception e) {
            e.printStackTrace();
            SnackbarHelper.showResourceMessage(getApplicationContext(),R.string.error_img_not_found);
        }



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mainer, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Releases the pixel memory of all three bitmaps; a failure here is printed and
            // ignored.
            if (originalBitmap != null) originalBitmap.recycle();
            if (workingBitmap != null) workingBitmap.recycle();
            if (resultBitmap != null) resultBitmap.recycle();
        }catch (Exception e){e.printStackTrace();}
    }

    private void exportImage() {
        // Exports go into a folder named after the app under the shared Pictures directory, with
        // the current time in milliseconds as the file name; a failing mkdirs is ignored.
        File folder =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File appFolder = new File(folder, getResources().getString(R.string.app_name));
        try {appFolder.mkdirs();}catch (Exception e){}
        File outFile = new File(folder + "/" + getResources().getString(R.string.app_name), System.currentTimeMillis() + ".jpg");
        // Kept in a field so SaveImageTask's callback can pass the same path on to the caller or
        // the share screen.
        savedFilePath = outFile.getAbsolutePath();

        // The task saves and then recycles its own copy, so onDestroy cannot recycle the bitmap
        // while it is being written.
        new SaveImageTask(outFile,resultBitmap == null ? null : resultBitmap.copy(Bitmap.Config.ARGB_8888, false)).execute();

    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // "action_open" writes the result into the media store through saveToGallery, while
            // "action_save" writes a JPEG file and then continues the flow in SaveImageTask.
            case R.id.action_open:
                saveToGallery();
                return true;
            case R.id.action_save:
                exportImage();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    int brightness = 0;
    @Override
    public void onBrightnessChanged( int brightness) {
        // The value is stored for onEditStop; the preview applies only brightness to a copy of
        // resultBitmap, so resultBitmap itself is not changed while the slider moves.
        this.brightness = brightness;
        Filter myFilter = new Filter();
        myFilter.addSubFilter(new BrightnessSubFilter(brightness));
        imagePreview.setImageBitmap(myFilter.processFilter(resultBitmap.copy(Bitmap.Config.ARGB_8888, true)));
    }


    float saturation = 1.0f;
    @Override
    public void onSaturationChanged(float saturation) {
        // As with brightness, only saturation is shown in the live preview; the stored values are
        // combined later in onEditStop.
        this.saturation = saturation;
        Filter myFilter = new Filter();
        myFilter.addSubFilter(new SaturationSubfilter(saturation));
        imagePreview.setImageBitmap(myFilter.processFilter(resultBitmap.copy(Bitmap.Config.ARGB_8888, true)));
    }

    float contrast = 1.0f;
    @Override
    public void onContrastChanged(float contrast) {
        this.contrast = contrast;
        Filter myFilter = new Filter();
        myFilter.addSubFilter(new ContrastSubFilter(contrast));
        imagePreview.setImageBitmap(myFilter.processFilter(resultBitmap.copy(Bitmap.Config.ARGB_8888, true)));
    }

    // called on stop editing
    @Override
    public void onEditStop(){
        // Starting from workingBitmap rather than resultBitmap keeps adjustments from stacking:
        // each stop rebuilds the output from the filtered base with all three stored values, in
        // the order brightness, contrast, saturation. For example, after brightness 20 and
        // contrast 1.2, a later saturation change gives the filtered image with each of the three
        // applied once.
        Bitmap bitmap = workingBitmap.copy(Bitmap.Config.ARGB_8888, true);

        Filter myFilter = new Filter();
        myFilter.addSubFilter(new BrightnessSubFilter(brightness));
        myFilter.addSubFilter(new ContrastSubFilter(contrast));
        myFilter.addSubFilter(new SaturationSubfilter(saturation));
        resultBitmap = myFilter.processFilter(bitmap);
    }

    @Override
    public void onEditStart() {
    }

    class FilterPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        /**
         * The two lists are parallel: addFragment appends to both, so position n gives the nth
         * fragment and its tab title.
         */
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


    private class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {

        // required imageview size - screen width and height
        DisplayMetrics metrics;
        SampledBitmapDecoder processor;

        public LoadImageTask() {
            // Runs on the UI thread when the task is created, so the screen size and the file path
            // resolved from imageUri are fixed before the background decode starts.
            metrics = getResources().getDisplayMetrics();
            imagePath = FilePathResolver.getFilePath(getApplicationContext(),imageUri);
            processor = new SampledBitmapDecoder();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // The screen's width and height in pixels are passed as the target size for the
                // sampled decode; any exception yields null, which onPostExecute treats as a
                // missing image.
                return processor.decodeSampled(getApplicationContext(),
                        new int[]{metrics.widthPixels, metrics.heightPixels},imagePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            // A successful load first recycles bitmaps left from an earlier load before replacing
            // them.
            if (image != null) {
                try {
                // garbage collection
                if (originalBitmap != null)originalBitmap.recycle();
                if (workingBitmap != null) workingBitmap.recycle();
                if (resultBitmap != null) resultBitmap.recycle();

                // upscale small images to at least 1000 px wide and 1100 px high
                if (image.getWidth()<1000)
                    image = image.createScaledBitmap(image,1000,image.getHeight()*1000/image.getWidth(),false);

                // Each step keeps the aspect ratio with integer division: an 800 by 600 image
                // becomes 1000 by 750 in the width step, then 1466 by 1100 here because
                // 1000*1100/750 truncates to 1466.
                if (image.getHeight()<1100)
                    image = image.createScaledBitmap(image,image.getWidth()*1100/image.getHeight(),1100,false);

                // Three separate mutable copies are made so filters and adjustments each write to
                // their own bitmap while originalBitmap stays the undo source.
                originalBitmap = image.copy(Bitmap.Config.ARGB_8888, true);
                workingBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                resultBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                imagePreview.setImageBitmap(originalBitmap);
                filtersFragment.loadThumbnails(originalBitmap);
                // isAdded reports whether the filter list fragment is attached; when it is not,
                // the user is told that only the original image can be used.
                if (!filtersFragment.isAdded())
                    SnackbarHelper.showMessage(getApplicationContext(),"Oops..Couldn't create the filters..Maybe Image is too small..You can still upload your original image!");
                } catch (Exception e){e.printStackTrace();}
            }
            else
            {
                // A failed decode shows the error and leaves the editor through navigateHome.
                SnackbarHelper.showResourceMessage(getApplicationContext(),R.string.error_img_not_found);
                navigateHome();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


    private class SaveImageTask extends SaveBitmapTask {

        public SaveImageTask(File saveFile, Bitmap bitmap) {
            super(saveFile, bitmap);
        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            // Success either hands the saved path back to the caller or opens the next screen, and
            // finishes this activity in both cases; failure shows a message and returns home.
            if (result) {
                // After a successful save, the input image is deleted only when source is 1, as in
                // navigateHome.
                if (source==1) FilePathResolver.deleteFile(getApplicationContext(),imageUri);
                if (fragmentTarget!= null && fragmentTarget.equals("yes"))
                {

                    MediaPickerFragment mediaPicker = new MediaPickerFragment();
                    mediaPicker.filePath = savedFilePath;
                    // Cleared after use; the saved path goes back to the caller through the
                    // "filepath" extra with RESULT_OK.
                    fragmentTarget = "";
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("filepath",savedFilePath);
                    setResult(Activity.RESULT_OK,returnIntent);
                }
             else {

                    // By default the saved file goes to ShareToActivity with "filePath", "type"
                    // set to "image" and the post type read from this activity's own extras.
                    Intent shareIntent = new Intent(PhotoActivity.this, ShareToActivity.class);
                    // "next" names the posting screen of the flow that opened this one, which also
                    // gets that flow's extras.
                    if (getIntent().hasExtra("next")) shareIntent.putExtras(getIntent()).setClassName(PhotoActivity.this, getIntent().getStringExtra("next"));
                    shareIntent.putExtra("filePath", savedFilePath);
                    shareIntent.putExtra("type", "image");
                    shareIntent.putExtra("post_type", postType);
                    startActivity(shareIntent);
                }
                finish();
            }
            else {
                SnackbarHelper.showResourceMessage(getApplicationContext(), R.string.save_failed);
                navigateHome();
            }
        }

    }


    ViewPager viewPager;
    TabLayout tabLayout;

}
