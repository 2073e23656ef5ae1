// Stand-in for android-PageFlip's PageFlip: turns a single page by finger or click, drawn flat with OpenGL ES 2.
package com.eschao.android.widget.pageflip;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class PageFlip {
    private static final String VERTEX = "attribute vec2 aPos; attribute vec2 aTex; varying vec2 vTex;"
            + "void main() { gl_Position = vec4(aPos, 0.0, 1.0); vTex = aTex; }";
    private static final String FRAGMENT = "precision mediump float; uniform sampler2D uTex; uniform float uShade; varying vec2 vTex;"
            + "void main() { vec4 c = texture2D(uTex, vTex); gl_FragColor = vec4(c.rgb * uShade, c.a); }";

    private final List<Integer> unusedTextures = new ArrayList<>();
    private final Page page = new Page(unusedTextures);
    private final FloatBuffer quad = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private OnPageFlipListener listener;
    private PageFlipState state = PageFlipState.END_WITH_RESTORE;
    private int program, pixelsOfMesh = 10, width, height;
    private boolean clickToFlip = true, autoPage, animating;
    private float clickRatio = 0.5f, startX, cover = 1, fromCover, toCover;
    private long animStart, animDuration;

    public PageFlip(Context context) {
    }

    // The flat stand-in draws no fold, so the fold's shape and shadow settings are not used.
    public PageFlip setSemiPerimeterRatio(float ratio) { return this; }
    public PageFlip setShadowWidthOfFoldEdges(float min, float max, float ratio) { return this; }
    public PageFlip setShadowWidthOfFoldBase(float min, float max, float ratio) { return this; }
    public PageFlip setShadowColorOfFoldEdges(float startColor, float startAlpha, float endColor, float endAlpha) { return this; }

    /**
     * Kept only for getPixelsOfMesh, since this stub draws one flat quad, while the library sizes
     * its fold mesh by this value.
     */
    public PageFlip setPixelsOfMesh(int pixels) {
        pixelsOfMesh = pixels;
        return this;
    }

    public int getPixelsOfMesh() {
        return pixelsOfMesh;
    }

    public PageFlip enableClickToFlip(boolean enable) {
        clickToFlip = enable;
        return this;
    }

    public PageFlip setWidthRatioOfClickToFlip(float ratio) {
        clickRatio = ratio;
        return this;
    }

    /** Returns whether the mode changed; only single pages are shown, so there is never a second page. */
    public boolean enableAutoPage(boolean enable) {
        boolean changed = autoPage != enable;
        autoPage = enable;
        return changed;
    }

    public boolean isAutoPage() { return autoPage; }
    public Page getFirstPage() { return page; }
    public Page getSecondPage() { return null; }
    public int getSurfaceWidth() { return width; }
    public int getSurfaceHeight() { return height; }
    public PageFlipState getFlipState() { return state; }
    public boolean isAnimating() { return animating; }

    public void setListener(OnPageFlipListener listener) {
        this.listener = listener;
    }

    public void onSurfaceCreated() throws PageFlipException {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
        GLES20.glLinkProgram(program);
        int[] ok = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, ok, 0);
        if (ok[0] == 0) throw new PageFlipException("Cannot link the page program: " + GLES20.glGetProgramInfoLog(program));
    }

    private static int shader(int type, String source) throws PageFlipException {
        int s = GLES20.glCreateShader(type);
        GLES20.glShaderSource(s, source);
        GLES20.glCompileShader(s);
        int[] ok = new int[1];
        GLES20.glGetShaderiv(s, GLES20.GL_COMPILE_STATUS, ok, 0);
        if (ok[0] == 0) throw new PageFlipException("Cannot compile a page shader: " + GLES20.glGetShaderInfoLog(s));
        return s;
    }

    public void onSurfaceChanged(int width, int height) throws PageFlipException {
        if (width <= 0 || height <= 0) throw new PageFlipException("Empty surface");
        this.width = width;
        this.height = height;
        page.width = width;
        page.height = height;
        GLES20.glViewport(0, 0, width, height);
    }

    public boolean onFingerDown(float x, float y) {
        startX = x;
        state = PageFlipState.BEGIN_FLIP;
        return true;
    }

    /** Starts or follows a flip; false when there is no page to turn that way. */
    public boolean onFingerMove(float x, float y) {
        if (state == PageFlipState.BEGIN_FLIP && listener != null && x != startX) {
            if (x < startX && listener.canFlipForward()) state = PageFlipState.FORWARD_FLIP;
            else if (x > startX && listener.canFlipBackward()) state = PageFlipState.BACKWARD_FLIP;
            else return false;
        }
        if (state == PageFlipState.FORWARD_FLIP) cover = clamp(1 - (startX - x) / width);
        else if (state == PageFlipState.BACKWARD_FLIP) cover = clamp((x - startX) / width);
        else return false;
        return true;
    }

    /** Finishes the flip by animation: on past half way or by a click, back otherwise. */
    public boolean onFingerUp(float x, float y, int duration) {
        boolean flipping = state == PageFlipState.FORWARD_FLIP || state == PageFlipState.BACKWARD_FLIP;
        if (!flipping && canAnimate(x, y)) {
            boolean forward = x > width * (1 - clickRatio);
            if (listener == null || !(forward ? listener.canFlipForward() : listener.canFlipBackward())) return false;
            state = forward ? PageFlipState.FORWARD_FLIP : PageFlipState.BACKWARD_FLIP;
            cover = forward ? 1 : 0;
            toCover = forward ? 0 : 1;
        } else if (state == PageFlipState.FORWARD_FLIP) {
            toCover = cover < 0.5f ? 0 : 1;
        } else if (state == PageFlipState.BACKWARD_FLIP) {
            toCover = cover > 0.5f ? 1 : 0;
        } else {
            return false;
        }
        fromCover = cover;
        animStart = System.currentTimeMillis();
        animDuration = Math.max(1, (long) (duration * Math.abs(toCover - fromCover)));
        animating = true;
        return true;
    }

    /** True when a click at x starts a flip. */
    public boolean canAnimate(float x, float y) {
        return clickToFlip && (x > width * (1 - clickRatio) || x < width * clickRatio);
    }

    /** Advances the running animation; false once it has ended, with the end state set. */
    public boolean animating() {
        if (!animating) return false;
        float t = Math.min(1, (System.currentTimeMillis() - animStart) / (float) animDuration);
        cover = fromCover + (toCover - fromCover) * t;
        if (t < 1) return true;
        animating = false;
        boolean turned = state == PageFlipState.FORWARD_FLIP ? toCover == 0 : toCover == 1;
        state = !turned ? PageFlipState.END_WITH_RESTORE
                : state == PageFlipState.FORWARD_FLIP ? PageFlipState.END_WITH_FORWARD : PageFlipState.END_WITH_BACKWARD;
        return false;
    }

    public void deleteUnusedTextures() {
        if (unusedTextures.isEmpty()) return;
        int[] ids = new int[unusedTextures.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = unusedTextures.get(i);
        GLES20.glDeleteTextures(ids.length, ids, 0);
        unusedTextures.clear();
    }

    /** The next page lies flat; the turning page covers the part of the width the flip has reached. */
    public void drawFlipFrame() {
        clear();
        if (page.secondTexture != 0) draw(page.secondTexture, 1, 0.85f + 0.15f * (1 - cover));
        if (page.firstTexture != 0 && cover > 0) draw(page.firstTexture, cover, 1);
    }

    public void drawPageFrame() {
        clear();
        cover = 1;
        if (page.firstTexture != 0) draw(page.firstTexture, 1, 1);
    }

    private static float clamp(float v) {
        return Math.max(0, Math.min(1, v));
    }

    private void clear() {
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /** Draws a texture squeezed into the left part of the surface, [0, widthShare] of its width. */
    private void draw(int texture, float widthShare, float shade) {
        float right = -1 + 2 * widthShare;
        quad.clear();
        quad.put(new float[]{-1, -1, 0, 1, right, -1, 1, 1, -1, 1, 0, 0, right, 1, 1, 0}).position(0);
        GLES20.glUseProgram(program);
        int pos = GLES20.glGetAttribLocation(program, "aPos"), tex = GLES20.glGetAttribLocation(program, "aTex");
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, quad);
        quad.position(2);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uShade"), shade);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTex"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
