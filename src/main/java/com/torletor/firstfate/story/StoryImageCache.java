/*
 * Keeps one shared cache of story images. setPaths stores the chosen paths in a static list and
 * starts a background task that decodes each path at 540x888 in RGB_565 through Universal Image
 * Loader into a fresh bitmap list. getBitmap takes a 1-based index. It returns the preloaded
 * bitmap once the preload has covered every path, and otherwise decodes that single path on the
 * calling thread. reset drops the singleton and clears the paths, so the next getInstance builds a
 * new cache.
 */
package com.torletor.firstfate.story;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public final class StoryImageCache {

    /**
     * Static and shared by every instance; loadBitmap compares its size with bitmaps to tell
     * whether the preload has finished.
     */
    public static ArrayList<String> selectedPaths=new ArrayList<>();

    public ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    ImageSize imageSize;

    private Context context;
    /**
     * Filled in path order by PreloadBitmapTask; setPaths replaces it with a new list, and the
     * task keeps appending to the list it was given.
     */
    private ArrayList<Bitmap> bitmaps=new ArrayList();
    private int currentIndex;
    private static StoryImageCache instance;

    public static void reset() {
        if (instance != null) instance = null;
        selectedPaths.clear();
    }


    public static StoryImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new StoryImageCache(context);
        }
        return instance;
    }

    private StoryImageCache(Context context) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder = builder.bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true);
        displayOptions = builder.build();
        imageSize = new ImageSize(540,888);

        context.getResources();
        this.context = context;
        currentIndex = 1;
        this.imageLoader = ImageLoader.getInstance();
    }

    // Uses the preloaded bitmap when it is still valid, otherwise loads it synchronously.
    private Bitmap loadBitmap(int index) {
        Bitmap resBitmap;

        // Any of these means the preload can't serve this index yet. For example, with 2 of 5
        // paths decoded the sizes are 2 and 5, so every request decodes synchronously until all 5
        // are in.
        if (bitmaps == null ||
                selectedPaths == null ||
                bitmaps.size() == 0 ||
                index > bitmaps.size() ||
                bitmaps.get(index - 1) == null ||
                bitmaps.get(index - 1).isRecycled() ||
                bitmaps.size() != selectedPaths.size()) {

            // With no paths or an index past the end, the context is treated as an Activity and
            // finished, and null is returned.
            if (   selectedPaths != null && selectedPaths.size() > 0 && index <= selectedPaths.size()) {

                resBitmap = imageLoader.loadImageSync(selectedPaths.get(index-1),imageSize,displayOptions);
            } else {
                ((Activity) context).finish();
                return null;
            }
        } else {
            resBitmap = bitmaps.get(index - 1);
        }
        return resBitmap;
    }

    /**
     * Synchronized on the cache, the same lock the preload task holds while appending.
     */
    public synchronized Bitmap getBitmap(int index) {
        return loadBitmap(index);
    }

    public void setPaths(ArrayList<String> imageUrls) {
        if(selectedPaths!=null){
            selectedPaths.clear();
        }
        selectedPaths = new ArrayList<>(imageUrls);
        bitmaps = new ArrayList<>();
        new PreloadBitmapTask(new ArrayList<>(selectedPaths), bitmaps).execute(0);
    }

    public void setCurrentIndex(int curPosition, int width, int currentIndex) {
        if (currentIndex != this.currentIndex) {
            this.currentIndex = currentIndex;
        }
    }

    class PreloadBitmapTask extends AsyncTask<Integer, Void, String> {

        private final ArrayList<String> paths;
        private final ArrayList<Bitmap> target;

        PreloadBitmapTask(ArrayList<String> paths, ArrayList<Bitmap> target) {
            this.paths = paths;
            this.target = target;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


        @Override
        protected String doInBackground(Integer... params) {

            Bitmap bitmap;
            for(int i=0;i<paths.size();i++){
                bitmap=imageLoader.loadImageSync(paths.get(i), imageSize,displayOptions);
                synchronized (StoryImageCache.this) {
                    target.add(bitmap);
                }
            }

            return "go";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }
}
