/*
 * Shows one media URL from the "imgUrl" extra full screen. A URL ending in .mp4 or .3gp plays in a
 * VideoView with media controls, restarting when it finishes and sized to the screen width; any
 * other URL is loaded into a zoomable image view by the image loader. A loading screen covers the
 * content until the video is prepared or the image load ends, whatever the outcome. The window is
 * marked secure, so its content cannot appear in screenshots or on non-secure displays.
 */
package com.torletor.firstfate;

import adapter.TouchImageView;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import untils.ApiClient;
import untils.BaseActivity;

public class PhotoViewActivity extends BaseActivity {

    com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    ImageView backButton;
    TouchImageView imageView;
    String imageUrl;
    LinearLayout contentScreen;
    RelativeLayout loadingScreen;
    VideoView videoView;
    // Set on the player once it is prepared; VideoView itself takes no size listener.
    MediaPlayer.OnVideoSizeChangedListener sizeListener;
    MediaController mediaController;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_photo_view);
        // The extra must be present, since endsWith is called on it below.
        imageUrl = getIntent().getStringExtra("imgUrl");

        videoView = (VideoView) findViewById(R.id.videoview);
        contentScreen = (LinearLayout) findViewById(R.id.PhotoViewContentScreen);
        loadingScreen = (RelativeLayout) findViewById(R.id.PhotoViewLoadingScreen);
        progressBar = (ProgressBar) findViewById(R.id.progressBar3);
        backButton = (ImageView) findViewById(R.id.back);
        imageView = (TouchImageView) findViewById(R.id.photoImageView);

        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        // The suffix check is case-sensitive, so a URL ending in ".MP4" takes the image path.
        if (imageUrl.endsWith(".mp4") || imageUrl.endsWith(".3gp")) {
            videoView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);


            mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
            videoView.requestFocus();
            videoView.setVideoURI(Uri.parse(imageUrl));
            progressBar.setVisibility(View.VISIBLE);
            loadingScreen.setVisibility(View.VISIBLE);
            contentScreen.setVisibility(View.GONE);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // sizeListener is assigned further down in onCreate, but this callback runs
                    // only after onCreate returns, so the player gets the assigned listener.
                    mp.setOnVideoSizeChangedListener(sizeListener);
                    progressBar.setVisibility(View.GONE);
                    loadingScreen.setVisibility(View.GONE);
                    contentScreen.setVisibility(View.VISIBLE);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoView.start();
                        }
                    });
                }
            });
            // Fits the video to the screen width. On a 1080-pixel screen, a 640x360 video becomes
            // 1080 wide and 1080*360/640 = 607 high. A 1920x1080 video keeps its width setting and
            // also gets height 607. Any height under 300dp is raised to 300dp.
            sizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    int actualWidth = mp.getVideoWidth();
                    int actualHeight = mp.getVideoHeight();
                    int dWidth = displayMetrics.widthPixels;
                    // size is not known yet (or there is no video track)
                    if (actualWidth == 0) {
                        return;
                    }

                    ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();

                    if (dWidth > actualWidth) {

                        layoutParams.width = dWidth;
                        layoutParams.height = dWidth * actualHeight / actualWidth;
                    } else {
                        layoutParams.height = dWidth * actualHeight / actualWidth;
                    }
                    if (layoutParams.height < ApiClient.dpToPx(PhotoViewActivity.this, 300f)) {
                        layoutParams.height = ApiClient.dpToPx(PhotoViewActivity.this, 300f);
                    }

                    videoView.setLayoutParams(layoutParams);
                }
            };
            // Restarting on completion makes the video loop.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    videoView.start();
                }
            });
        } else {

            videoView.setVisibility(View.GONE);
            // Every outcome of the load, failure and cancel included, hides the loading screen and
            // shows the content area.
            imageLoader.displayImage(imageUrl, imageView, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                    loadingScreen.setVisibility(View.VISIBLE);
                    contentScreen.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    progressBar.setVisibility(View.GONE);
                    loadingScreen.setVisibility(View.GONE);
                    contentScreen.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progressBar.setVisibility(View.GONE);
                    loadingScreen.setVisibility(View.GONE);
                    contentScreen.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    progressBar.setVisibility(View.GONE);
                    loadingScreen.setVisibility(View.GONE);
                    contentScreen.setVisibility(View.VISIBLE);
                }
            });
        }


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses playback when the screen leaves the foreground; in image mode the VideoView is
        // only hidden, and this is still called.
        videoView.pause();
    }


}
