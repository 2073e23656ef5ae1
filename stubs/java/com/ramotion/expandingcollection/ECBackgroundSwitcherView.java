// Stand-in for Ramotion expanding-collection's ECBackgroundSwitcherView: shows the selected card's background.
package com.ramotion.expandingcollection;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ECBackgroundSwitcherView extends ImageView {
    public ECBackgroundSwitcherView(Context context) {
        this(context, null);
    }

    public ECBackgroundSwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    void show(ECCardData<?> card) {
        if (card.getMainBackgroundResource() != null) setImageResource(card.getMainBackgroundResource());
        else if (card.getImageUrl() != null && ImageLoader.getInstance().isInited()) ImageLoader.getInstance().displayImage(card.getImageUrl(), this);
        else setImageDrawable(null);
    }
}
