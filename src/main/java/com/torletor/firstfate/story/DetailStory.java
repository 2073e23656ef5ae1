package com.torletor.firstfate.story;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.torletor.firstfate.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

/**
 * Full-screen page-flip viewer for one story. File paths come from the "list" extra, or from the
 * server through LoadStoryTask when that extra is missing or empty.
 */
public class DetailStory extends BaseActivity implements
        GestureDetector.OnGestureListener {

    public ArrayList<String> storyFiles = new ArrayList<>();
    String postId;
    PageFlipView storyView;
    GestureDetector gestureDetector;

    /**
     * Runs on the background thread. If the request or the parsing fails, the empty object is
     * returned as "{}". onPostExecute then finds no "result" key, so it shows no message and only
     * hides the progress.
     */
    public String fetchDetailedStory(int page) {
        JSONObject jsonObject = new JSONObject();
        JSONObject responseJson = new JSONObject();
        try {
            SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            jsonObject.put("method", "get_detailed_story");
            jsonObject.put("memberKey", preferences.getString(PrefKeys.memberKey, ""));
            jsonObject.put("post_id", postId);
            // The caller's index is zero-based and the request is one-based: page = 0 asks for
            // page 1 of 10 items.
            jsonObject.put("page", page + 1);
            jsonObject.put("page_num", 10);
            String response = ApiClient.sendRequest(jsonObject);
            responseJson = new JSONObject(response.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseJson.toString();
    }

    class LoadStoryTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... pages) {
            return fetchDetailedStory(pages[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                JSONObject response = new JSONObject(result);
                String message = "Sorry, Unable to load the story. It might have been removed by the user.";
                // Only "OK" builds the viewer. "ERR" and any other result show the server's
                // "message", and a missing "message" key skips the snackbar.
                if (response.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray jArray = response.getJSONArray("stories_list");

                    // An empty stories_list builds no viewer and keeps the "removed" message.
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject mainResponse = new JSONObject((jArray.get(i).toString()));
                            String fileNames = mainResponse.getString("filename");
                            // Each entry replaces the list instead of appending to it, so only the
                            // last story's files are kept. The split also trims spaces around
                            // commas: "a.jpg , b.jpg" becomes [a.jpg, b.jpg].
                            DetailStory.this.storyFiles = new ArrayList<String>(Arrays.asList(fileNames.split("\\s*,\\s*")));
                            // These are static fields, so the last entry wins and the values
                            // outlive this activity.
                            PrefKeys.storyUsername = mainResponse.getString("username");
                            PrefKeys.storyTitle = mainResponse.getString("title");
                        }

                        StoryImageCache imageCache = StoryImageCache.getInstance(DetailStory.this);
                        imageCache.setPaths(storyFiles);
                        storyView = new PageFlipView(DetailStory.this);
                        setContentView(storyView);
                        invalidateOptionsMenu();
                        // Touch handling needs both storyView and gestureDetector. Until this
                        // point they are null.
                        gestureDetector = new GestureDetector(DetailStory.this, DetailStory.this);
                        if (Build.VERSION.SDK_INT < 16) {
                            getWindow().setFlags(
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        } else {
                            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
                            storyView.setSystemUiVisibility(uiOptions);
                        }
                        // The hint replaces the default "removed" text only after the viewer has
                        // been built.
                        message = getResources().getString(R.string.flip_page_story);
                    }
                } else if (response.getString("result").equalsIgnoreCase("ERR")) {
                    message = response.getString("message");

                } else {

                    message = response.getString("message");

                }
                SnackbarHelper.showMessage(DetailStory.this, message);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // Reached after success and after a caught JSON or null error, so the progress shown
            // in onCreate is closed in those cases.
            hideProgress();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        postId = getIntent().getStringExtra("post_id");
        // getExtras() must be non-null here. A missing or empty "list" falls through to the server
        // fetch.
        storyFiles = getIntent().getExtras().getStringArrayList("list");
        if ((storyFiles != null) && (storyFiles.size() > 0)) {
            StoryImageCache imageCache = StoryImageCache.getInstance(this);
            imageCache.setPaths(storyFiles);

            storyView = new PageFlipView(DetailStory.this);
            setContentView(storyView);

            // With one file there is nothing to page through, so page mode is turned off. The menu
            // shows false as "single page".
            if (storyFiles.size() == 1) {
                storyView.setPageMode(false);
            }
            gestureDetector = new GestureDetector(this, this);
            SnackbarHelper.showMessage(DetailStory.this, getResources().getString(R.string.flip_page_story));
            if (Build.VERSION.SDK_INT < 16) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;
                storyView.setSystemUiVisibility(uiOptions);
            }

        } else {
            // showProgress may follow execute because onPostExecute runs on the main thread and
            // cannot run before onCreate returns.
            new LoadStoryTask().execute(0);
            showProgress();
        }
    }

    /**
     * Needs storyView; while the server fetch is still pending there is no menu yet, and the
     * fetch asks for it again once the book is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (storyView == null) return false;
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.optionmenus, menu);

        // set an item as checked based on different player state
        int duration = storyView.getAnimateDuration();
        // Only 1000, 2000 and 5000 ms have menu items. Any other duration leaves none of them
        // checked.
        switch (duration) {
            case 1000:
                menu.findItem(R.id.animation_1s).setChecked(true);
                break;
            case 2000:
                menu.findItem(R.id.animation_2s).setChecked(true);
                break;
            case 5000:
                menu.findItem(R.id.animation_5s).setChecked(true);
                break;
        }
        boolean pageMode = storyView.isAutoPage();
        if (pageMode) {
            menu.findItem(R.id.auoto_page).setChecked(true);
        } else {
            menu.findItem(R.id.single_page).setChecked(true);
        }
        int pixels = storyView.getPixelsOfMesh();
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        // The saved "MeshPixels" value overrides the view's own value. Only 2, 5, 10 and 20 map to
        // items.
        pixels = prefs.getInt("MeshPixels", pixels);
        switch (pixels) {
            case 2:
                menu.findItem(R.id.mesh_2p).setChecked(true);
                break;
            case 5:
                menu.findItem(R.id.mesh_5p).setChecked(true);
                break;
            case 10:
                menu.findItem(R.id.mesh_10p).setChecked(true);
                break;
            case 20:
                menu.findItem(R.id.mesh_20p).setChecked(true);
                break;
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Starts a page drag at the touch point. Later moves arrive through onScroll.
        storyView.startDrag(event.getX(), event.getY());
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2,
                           float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        // Duration and page mode go to both the view and the preferences. Mesh size is only stored
        // and is not applied to the current view.
        switch (item.getItemId()) {
            case R.id.animation_1s:
                storyView.setAnimateDuration(1000);
                editor.putInt("Duration", 1000);
                break;
            case R.id.animation_2s:
                storyView.setAnimateDuration(2000);
                editor.putInt("Duration", 2000);
                break;
            case R.id.animation_5s:
                storyView.setAnimateDuration(5000);
                editor.putInt("Duration", 5000);
                break;
            case R.id.single_page:
                storyView.setPageMode(false);
                editor.putBoolean("PageMode", false);

                break;
            case R.id.auoto_page:
                storyView.setPageMode(true);
                editor.putBoolean("PageMode", true);

                break;
            case R.id.mesh_2p:
                editor.putInt("MeshPixels", 2);
                break;
            case R.id.mesh_5p:
                editor.putInt("MeshPixels", 5);
                break;
            case R.id.mesh_10p:
                editor.putInt("MeshPixels", 10);
                break;
            case R.id.mesh_20p:
                editor.putInt("MeshPixels", 20);
                break;
            default:
                flag = false;
                break;
        }

        // flag is false only for items not handled here, which are passed on to the superclass.
        if (flag) { // check the menu item
            item.setChecked(true);
            editor.apply();  // save the settings
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (null != storyView) {
            storyView.onPause();
        }
        // Clears the shared image cache on every pause, even when no view was ever built.
        StoryImageCache.reset();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (null != storyView) {

            storyView.onResume();
            // Restore the saved duration, with one second as the default
            storyView.setAnimateDuration(PreferenceManager
                    .getDefaultSharedPreferences(this).getInt("Duration", 1000));
        }
    }


    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        storyView.handleTouch(e2.getX(), e2.getY());
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {


    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {


        return false;
    }

    /**
     * ACTION_UP goes straight to the view and is never passed to the detector. All other events go
     * through the detector, which calls onDown and onScroll.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (storyView == null || gestureDetector == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            storyView.startFlip(event.getX(), event.getY());
            return true;
        }
        return gestureDetector.onTouchEvent(event);
    }

}
