/*
 * Adapts a list of Post items to the expanding card collection. The selected Post decides the
 * card's image and content URLs or its background drawables. The getters report nothing until
 * setSelectedItem is called, and before that they all return null.
 */
package com.torletor.firstfate.Lookie;

import com.torletor.firstfate.R;

import java.util.List;

public class LookieExpandableItem implements com.ramotion.expandingcollection.ECCardData<Post> {

    private Integer iconRes;
    private String contentUrl;
    private String imageUrl;
    private Integer placeholderIconRes;
    private List<Post> items;

    private Post selectedItem;

    @Override
    public Integer getMainBackgroundResource() {
        return iconRes;
    }

    @Override
    public String getContentUrl() {
        return contentUrl;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }


    @Override
    public Integer getHeadBackgroundResource() {
        return placeholderIconRes;
    }

    public void setItems(List<Post> items) {
        this.items = items;
    }

    public List<Post> getListItems() {
        return items;
    }

    public Post getSelectedItem() {
        return selectedItem;
    }

    /**
     * The item and its upload type must be non-null because equals is called on them. An image
     * uses its filename and a video uses its preFilename for both URLs, and music sets both
     * background resources. Other types change nothing, and fields left from an earlier selection
     * remain.
     */
    public void setSelectedItem(Post item) {
        this.selectedItem = item;
        if(selectedItem.getUploadType().equals("image"))
        {
            this.imageUrl = selectedItem.getFilename();
            this.contentUrl = selectedItem.getFilename();
        }
        else if(selectedItem.getUploadType().equals("music"))
        {
            this.placeholderIconRes = R.drawable.audio_background;
            this.iconRes = R.drawable.audio_background;

        }
        else if(selectedItem.getUploadType().equals("video"))
        {
            this.imageUrl = selectedItem.getPreFilename();
            this.contentUrl = selectedItem.getPreFilename();
        }
    }

}
