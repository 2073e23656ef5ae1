// Stand-in for android-PageFlip's PageFlipException: an OpenGL set-up failure.
package com.eschao.android.widget.pageflip;

public class PageFlipException extends Exception {
    public PageFlipException(String message) {
        super(message);
    }
}
