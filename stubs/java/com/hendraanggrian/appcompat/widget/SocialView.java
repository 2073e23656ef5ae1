// Stand-in for SocialView's SocialView: a view with clickable hashtags and mentions.
package com.hendraanggrian.appcompat.widget;

public interface SocialView {
    interface OnClickListener {
        void onClick(SocialView view, CharSequence text);
    }
}
