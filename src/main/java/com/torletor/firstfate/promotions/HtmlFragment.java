package com.torletor.firstfate.promotions;

/**
 * A promotion's text ("promotion_id") as its HTML source.
 */
public class HtmlFragment extends PreviewFragment {

    public static HtmlFragment newInstance(String promotionId) {
        return withId(new HtmlFragment(), promotionId);
    }

    @Override
    CharSequence show(String message) {
        return message;
    }
}
