/*
 * Builds one card view per CardItem for a ViewPager and wires each card's button and title to a
 * CardActionListener, which must be the Context passed in. Card views are kept in a list parallel
 * to the items, so CardPageListener can reach them through CardSource. A slot holds the live
 * CardView between instantiateItem and destroyItem and null otherwise. The base elevation is read
 * from the first card built and shared with the listener.
 */
package com.ar.lorlefen.viewpagercards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.torletor.firstfate.R;

import java.util.ArrayList;
import java.util.List;

public class CardPagerAdapter extends PagerAdapter implements CardSource {

    private List<CardItem> items;
    private List<CardView> cardViews;
    /**
     * This is zero until the first card is built, then holds the elevation read from that card's
     * layout.
     */
    private float cardElevation;
    private CardActionListener callback;

    public CardPagerAdapter(Context context) {

        items = new ArrayList<>();
        cardViews = new ArrayList<>();

        // Construction fails at once with a ClassCastException when the context does not implement
        // CardActionListener, since every card click goes through it.
        try {
            callback = (CardActionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }
    }

    public void addItem(CardItem item) {
        // A null slot keeps cardViews the same size as items, so set(position, ...) in
        // instantiateItem has an index to write to.
        cardViews.add(null);
        items.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the inflated view itself as the page key, so an identity
        // comparison is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.cardview_loopmain, container, false);
        container.addView(view);
        // The text comes from the item at this position, so the order of addItem calls decides
        // which card shows which text.
        bindCardText(items.get(position), view);
        CardView cardView = (CardView) view.findViewById(R.id.cardView);
        Button mBtn = (Button) view.findViewById(R.id.cardButton);
        TextView mTitle = (TextView) view.findViewById(R.id.titleTextView);

        View.OnClickListener listener = null;
        // Positions map to callbacks by index alone: 0 callgallery, 1 openFriendTimeLoop, 2
        // openTaggedMe, 3 openMyTimeLoop, 4 openPublicTimeLoop, 5 openFriendNearby, 6 openMap. Any
        // position past 6 leaves listener null, so that button and title get no click handler.
        switch (position) {
            case 0:
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.callgallery();
                    }
                };
                break;
            case 1:
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.openFriendTimeLoop();
                    }
                };
                break;
            case 2:
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.openTaggedMe();
                    }
                };
                break;
            case 3:
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.openMyTimeLoop();
                    }
                };
                break;
            case 4:
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.openPublicTimeLoop();
                    }
                };
                break;

            case 5:
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.openFriendNearby();
                    }
                };
                break;

            case 6:
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.openMap();
                    }
                };
                break;
        }
        mBtn.setOnClickListener(listener);
        mTitle.setOnClickListener(listener);
        // Only the first card built sets the base, and every later card uses that value.
        if (cardElevation == 0) {
            cardElevation = cardView.getCardElevation();
        }
        // every card gets the same maximum elevation so all cards keep the same size
        cardView.setMaxCardElevation(cardElevation * CardPageListener.MAX_ELEVATION_FACTOR);
        cardViews.set(position, cardView);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Clearing the slot makes getCardView return null for this page, which CardPageListener
        // checks before touching it.
        cardViews.set(position, null);
    }

    private void bindCardText(CardItem item, View view) {
        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        TextView contentTextView = (TextView) view.findViewById(R.id.contentTextView);
        Button btn = (Button) view.findViewById(R.id.cardButton);
        titleTextView.setText(item.getTitleRes());
        contentTextView.setText(item.getTextRes());
        btn.setText(item.getButtonText());
    }

    @Override
    public CardView getCardView(int position) {
        return cardViews.get(position);
    }

    @Override
    public float getCardElevation() {
        return cardElevation;
    }

    /**
     * Implemented by the hosting activity; instantiateItem calls one of these when a card's button
     * or title is tapped.
     */
    public interface CardActionListener {

        void callgallery();

        void openFriendTimeLoop();

        void openTaggedMe();

        void openMyTimeLoop();

        void openPublicTimeLoop();

        void openFriendNearby();

        void openMap();
    }

}
