/*
 * Shows the third start tab: a background image taken from the host activity, and a button that
 * opens the request list screen. Image options are built once per fragment through the overridden
 * createImageOptions and reused for the background load.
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

public class LookieStartFragment3 extends MediaPickerFragment implements SwipeRefreshLayout.OnRefreshListener,  AbsListView.OnScrollListener, View.OnClickListener{
    TextView requestButton;
    ImageView backImage;
    String imageUrl = "";

    @Override
    public com.nostra13.universalimageloader.core.DisplayImageOptions createImageOptions() {
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder config = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        config.showImageForEmptyUri(0);
        config.showImageOnFail(0);
        config.resetViewBeforeLoading(true);
        config.cacheOnDisk(true);
        config.cacheInMemory(true);
        config.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
        config.bitmapConfig(Bitmap.Config.RGB_565);
        config.considerExifParams(true);
        config.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(0));
        return config.build();
    }

    public com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions = createImageOptions();
    com.nostra13.universalimageloader.core.ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lookie_request_start, container, false);
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        backImage = view.findViewById(R.id.backImageView);
        requestButton = view.findViewById(R.id.txtLookieActivityRequest);
        // The fragment itself is the click listener, so onClick has to filter by view id.
        requestButton.setOnClickListener(this);

        // The cast requires the host to be a LookieStartActivity, otherwise a ClassCastException
        // is thrown. Its tab3Image field supplies the URL.
        imageUrl = ((LookieStartActivity)getActivity()).tab3Image;
        // A null or empty URL skips the load, leaving the background view as the layout set it.
        if(imageUrl != null && imageUrl.length() > 0){
            imageLoader.displayImage(imageUrl, backImage, imageOptions);
        }

        return view;
    }

    private void openRequestList(double lat, double lon) {
        Intent intent = new Intent(getActivity(), LookieRequestListActivity.class);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        // Only clicks from the request button open the list; clicks from any other view are
        // ignored.
        if(v.getId() == R.id.txtLookieActivityRequest) {
            openRequestList(0,0);
        }
    }
}
