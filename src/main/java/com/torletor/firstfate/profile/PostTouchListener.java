/*
 * Touch listener for one post row. Each touch event goes to a GestureDetector backed by
 * PostDoubleTapListener and also shows the player controls; the position and holder are fixed when
 * the listener is created.
 */
package com.torletor.firstfate.profile;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class PostTouchListener implements View.OnTouchListener{
    final int position;
    final HomeFragment.PostAdapter.PostViewHolder holder;
    final HomeFragment.PostAdapter adapter;
    private GestureDetector gestureDetector;

    PostTouchListener(HomeFragment.PostAdapter adapter, int position, HomeFragment.PostAdapter.PostViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        gestureDetector = new GestureDetector(this.adapter.home.getActivity(), new PostDoubleTapListener(this));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        holder.playerView.showController();
        // Returning true consumes every event, which keeps the whole gesture coming to this
        // listener so the detector can see both taps of a double tap.
        return true;
    }
}
