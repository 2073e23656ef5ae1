/*
 * On a double tap of a post, pauses that post's video and opens PhotoViewActivity with the post's
 * filename as "imgUrl", reaching the fragment and post list through the PostTouchListener that
 * created this listener.
 */
package com.torletor.firstfate.profile;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.torletor.firstfate.PhotoViewActivity;

class PostDoubleTapListener extends GestureDetector.SimpleOnGestureListener {
    final PostTouchListener touchListener;

    PostDoubleTapListener(PostTouchListener touchListener) {
        super();
        this.touchListener = touchListener;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        touchListener.adapter.home.pauseVideoAt(touchListener.position);
        Intent intent = new Intent(touchListener.adapter.home.getActivity(), PhotoViewActivity.class);
        intent.putExtra("imgUrl", touchListener.adapter.posts.get(touchListener.position).getFilename());
        touchListener.adapter.home.startActivity(intent);
        // Returning true marks the double tap as handled.
        return true;
    }
}
