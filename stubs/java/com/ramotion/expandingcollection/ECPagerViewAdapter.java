// Stand-in for Ramotion expanding-collection's ECPagerViewAdapter: one card page (a head and a list) per ECCardData.
package com.ramotion.expandingcollection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public abstract class ECPagerViewAdapter extends PagerAdapter {
    private final Context context;
    final List<ECCardData> cards;

    public ECPagerViewAdapter(Context context, List<ECCardData> cards) {
        this.context = context;
        this.cards = cards;
    }

    public abstract void instantiateCard(LayoutInflater inflater, ViewGroup head, ListView list, ECCardData data);

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        ECCardData data = cards.get(position);
        FrameLayout head = new FrameLayout(context);
        if (data.getHeadBackgroundResource() != null) head.setBackgroundResource(data.getHeadBackgroundResource());
        ListView list = new ListView(context);
        card.addView(head, new LinearLayout.LayoutParams(-1, -2));
        card.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
        instantiateCard(LayoutInflater.from(context), head, list, data);
        container.addView(card);
        return card;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
