/*
 * Holds the string resource ids for one card's title and body, plus the button label, which is
 * "View in AR" unless the three-argument constructor supplies another.
 */
package com.ar.lorlefen.viewpagercards;

public class CardItem {

    private int textRes;
    private int titleRes;
    private String buttonText = "View in AR";

    public CardItem(int title, int text) {
        titleRes = title;
        textRes = text;
    }

    public CardItem(int title, int text, String button_text) {
        titleRes = title;
        textRes = text;
        buttonText = button_text;
    }

    public String getButtonText() {
        return buttonText;
    }

    public int getTextRes() {
        return textRes;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
