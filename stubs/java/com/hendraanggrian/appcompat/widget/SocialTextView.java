// Stand-in for SocialView's SocialTextView (on the emoji text view): colours #hashtags and @mentions and reports taps on them.
package com.hendraanggrian.appcompat.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import com.vanniktech.emoji.EmojiTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles hashtags and mentions only; the SocialView library also detects and colours hyperlinks.
 */
public class SocialTextView extends EmojiTextView implements SocialView {
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");
    private static final Pattern MENTION = Pattern.compile("@([\\w.]+)");
    private CharSequence raw;
    private boolean hashtagEnabled, mentionEnabled;
    private int hashtagColor, mentionColor;
    private SocialView.OnClickListener hashtagListener, mentionListener;

    public SocialTextView(Context context) {
        this(context, null);
    }

    public SocialTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hashtagColor = mentionColor = getCurrentTextColor();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        raw = text == null ? "" : text;
        SpannableStringBuilder b = new SpannableStringBuilder(raw);
        if (hashtagEnabled) link(b, HASHTAG, hashtagColor, hashtagListener);
        if (mentionEnabled) link(b, MENTION, mentionColor, mentionListener);
        super.setText(b, BufferType.SPANNABLE);
    }

    private void link(SpannableStringBuilder b, Pattern pattern, final int color, final SocialView.OnClickListener listener) {
        Matcher m = pattern.matcher(b);
        while (m.find()) {
            final String word = m.group(1);
            b.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) listener.onClick(SocialTextView.this, word);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                }
            }, m.start(), m.end(), 0);
        }
    }

    private void refresh() {
        if (raw != null) setText(raw);
    }

    public void setHashtagEnabled(boolean enabled) { hashtagEnabled = enabled; refresh(); }
    public void setMentionEnabled(boolean enabled) { mentionEnabled = enabled; refresh(); }
    public void setHashtagColor(int color) { hashtagColor = color; refresh(); }
    public void setMentionColor(int color) { mentionColor = color; refresh(); }
    public void setOnHashtagClickListener(SocialView.OnClickListener listener) { hashtagListener = listener; refresh(); }
    public void setOnMentionClickListener(SocialView.OnClickListener listener) { mentionListener = listener; refresh(); }
}
