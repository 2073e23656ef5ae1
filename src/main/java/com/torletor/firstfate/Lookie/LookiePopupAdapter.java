/*
 * Supplies the rows of an expanding card's content list from a list of Post items. It inflates the
 * popup header layout for each new row and reuses recycled rows through the view's tag.
 */
package com.torletor.firstfate.Lookie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torletor.firstfate.R;

import java.util.List;

public class LookiePopupAdapter extends com.ramotion.expandingcollection.ECCardContentListItemAdapter<Post>{

    /**
     * The list goes to the superclass, and getItem(position) in getView reads from that list.
     */
    public LookiePopupAdapter(Context context, List<Post> items) {
        super(context, R.layout.lookie_popup_header,items);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PopupViewHolder viewHolder ;
        if (convertView == null ) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.lookie_popup_header, null);
            viewHolder = new PopupViewHolder();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PopupViewHolder) convertView.getTag();
        }
        Post item = getItem(position);
        return convertView;
    }
    static class PopupViewHolder {

    }

}
