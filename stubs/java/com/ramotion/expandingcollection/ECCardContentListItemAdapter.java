// Stand-in for Ramotion expanding-collection's ECCardContentListItemAdapter: the adapter of a card's list.
package com.ramotion.expandingcollection;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class ECCardContentListItemAdapter<T> extends ArrayAdapter<T> {
    public ECCardContentListItemAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }
}
