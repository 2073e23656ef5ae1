// Stand-in for android-PageFlip's Page: a page's size and its front (first) and next (second) OpenGL textures.
package com.eschao.android.widget.pageflip;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.List;

public class Page {
    int firstTexture, secondTexture;
    float width, height;
    private final List<Integer> unused;

    Page(List<Integer> unused) {
        this.unused = unused;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public boolean isFirstTextureSet() {
        return firstTexture != 0;
    }

    public boolean isSecondTextureSet() {
        return secondTexture != 0;
    }

    public void setFirstTexture(Bitmap bitmap) {
        if (firstTexture != 0) unused.add(firstTexture);
        firstTexture = upload(bitmap);
    }

    public void setSecondTexture(Bitmap bitmap) {
        if (secondTexture != 0) unused.add(secondTexture);
        secondTexture = upload(bitmap);
    }

    public void setFirstTextureWithSecond() {
        if (firstTexture != 0) unused.add(firstTexture);
        firstTexture = secondTexture;
        secondTexture = 0;
    }

    public void setSecondTextureWithFirst() {
        if (secondTexture != 0) unused.add(secondTexture);
        secondTexture = firstTexture;
        firstTexture = 0;
    }

    private static int upload(Bitmap bitmap) {
        int[] id = new int[1];
        GLES20.glGenTextures(1, id, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return id[0];
    }
}
