// Stand-in for Play services vision's Face: a face found by the framework face detector.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

import java.util.List;

/**
 * Has no getId, unlike Play services vision's Face; here a face's id is only its key in the
 * SparseArray that detect returns.
 */
public class Face {
    public static final float UNCOMPUTED_PROBABILITY = -1.0f;

    private final PointF position;
    private final float width, height, eulerY, eulerZ;
    private final List<Landmark> landmarks;

    public Face(PointF position, float width, float height, float eulerY, float eulerZ, List<Landmark> landmarks) {
        this.position = position;
        this.width = width;
        this.height = height;
        this.eulerY = eulerY;
        this.eulerZ = eulerZ;
        this.landmarks = landmarks;
    }

    public PointF getPosition() { return position; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public float getEulerY() { return eulerY; }
    public float getEulerZ() { return eulerZ; }
    public List<Landmark> getLandmarks() { return landmarks; }

    /** The framework detector does not classify eyes or smiles. */
    public float getIsLeftEyeOpenProbability() { return UNCOMPUTED_PROBABILITY; }
    public float getIsRightEyeOpenProbability() { return UNCOMPUTED_PROBABILITY; }
    public float getIsSmilingProbability() { return UNCOMPUTED_PROBABILITY; }
}
