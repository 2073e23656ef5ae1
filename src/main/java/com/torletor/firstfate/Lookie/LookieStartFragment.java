/*
 * Shows a start tab with a background image and a link to the activity list. onCreateView loads
 * the background from the hosting LookieStartActivity's tab2Image URL through the shared Universal
 * Image Loader, and a tap on the link text opens LookieActivityListActivity.
 */
package com.torletor.firstfate.Lookie;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletor.firstfate.R;
import com.torletor.firstfate.profile.MediaPickerFragment;

public class LookieStartFragment extends MediaPickerFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, View.OnClickListener {

    com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    ImageView backImageView;
    TextView activityTextView;
    String imageUrl = "";
    /**
     * The field initializer calls the override below, so these options are fixed when the fragment
     * is constructed.
     */
    public com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions = createImageOptions();

    private void openActivityList() {
        Intent newActivityIntent = new Intent(getActivity(), LookieActivityListActivity.class);
        startActivity(newActivityIntent);
    }

    @Override
    public void onClick(View v) {

        // Only the activity link is handled; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.txtLookieActivity:
                openActivityList();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lookie_activty_start, container, false);

        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        backImageView = (ImageView) view.findViewById(R.id.backImageView);
        activityTextView = (TextView) view.findViewById(R.id.txtLookieActivity);

        // The fragment is the link's listener, so taps arrive in onClick above.
        activityTextView.setOnClickListener(this);

        // The cast requires the host activity to be LookieStartActivity; any other host throws
        // ClassCastException here.
        imageUrl = ((LookieStartActivity) getActivity()).tab2Image;
        // A null or empty URL skips the load and leaves backImageView as the layout set it.
        if(imageUrl != null && imageUrl.length() > 0) {
            imageLoader.displayImage(imageUrl, backImageView, imageOptions);
        }
        return view;
    }

    @Override
    public com.nostra13.universalimageloader.core.DisplayImageOptions createImageOptions() {
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder displayImageOptionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        displayImageOptionsBuilder.showImageForEmptyUri(0);
        displayImageOptionsBuilder.showImageOnFail(0);
        displayImageOptionsBuilder.resetViewBeforeLoading(true);
        displayImageOptionsBuilder.cacheOnDisk(true);
        displayImageOptionsBuilder.cacheInMemory(true);
        displayImageOptionsBuilder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
        displayImageOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        displayImageOptionsBuilder.considerExifParams(true);
        displayImageOptionsBuilder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(0));
        return displayImageOptionsBuilder.build();
    }
}
