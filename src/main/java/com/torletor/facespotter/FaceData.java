/*
 * Carries one tracked face's measurements from a tracker's onUpdate to
 * FaceDecorator.applyFaceData: the face box position and size, two Euler angles, eye-open and
 * smile flags, and landmark points. Fields start at 0, false or null and keep the last value set,
 * because each tracker reuses one instance and overwrites it frame by frame.
 */
package com.torletor.facespotter;

import android.graphics.PointF;

public class FaceData {

    /**
     * Holds the PointF from face.getPosition(); faceWidth and faceHeight come from face.getWidth()
     * and face.getHeight() of the same frame.
     */
    private PointF facePosition;
    private float faceWidth;
    private float faceHeight;
    private float eulerY;
    private float eulerZ;
    /**
     * The trackers set these from an open probability above 0.2, or keep the previous frame's
     * value when the probability is -1.
     */
    private boolean leftEyeOpen;
    private boolean rightEyeOpen;
    /**
     * True only when the smiling probability exceeds 0.65, so an uncomputed -1 reads as not
     * smiling.
     */
    private boolean smiling;
    /**
     * Any landmark point can be null when the face has not reported that landmark type in this or
     * any earlier frame.
     */
    private PointF leftEye;
    private PointF rightEye;
    private PointF leftCheek;
    private PointF mouthLeft;
    /**
     * The trackers store the LEFT_MOUTH landmark here, the same point as mouthLeft; do not confuse
     * it with bottomMouth below.
     */
    private PointF mouthBottom;
    private PointF leftEar;
    private PointF rightCheek;
    private PointF rightEar;
    private PointF mouthRight;
    private PointF noseBase;
    /**
     * Holds the BOTTOM_MOUTH landmark, the only field fed from that type.
     */
    private PointF bottomMouth;
    /**
     * The trackers fill this with the RIGHT_MOUTH landmark, the same point stored in mouthRight.
     */
    private PointF rightEarTip;

    public void setFacePosition(PointF facePosition) {
        this.facePosition = facePosition;
    }

    public void setMouthLeft(PointF mouthLeft) {
        this.mouthLeft = mouthLeft;
    }

    public void setRightEar(PointF rightEar) {
        this.rightEar = rightEar;
    }

    public void setMouthRight(PointF mouthRight) {
        this.mouthRight = mouthRight;
    }

    public void setRightEyeOpen(boolean rightEyeOpen) {
        this.rightEyeOpen = rightEyeOpen;
    }

    public void setRightEye(PointF rightEye) {
        this.rightEye = rightEye;
    }

    public void setSmiling(boolean smiling) {
        this.smiling = smiling;
    }

    public void setFaceWidth(float faceWidth) {
        this.faceWidth = faceWidth;
    }

    /**
     * These hold the raw face.getEulerY() and face.getEulerZ() values. No unit conversion happens here.
     */
    public float getEulerY() {
        return eulerY;
    }

    public float getEulerZ() {
        return eulerZ;
    }

    public float getFaceHeight() {
        return faceHeight;
    }

    public PointF getLeftEye() {
        return leftEye;
    }

    public PointF getBottomMouth() {
        return bottomMouth;
    }

    public PointF getNoseBase() {
        return noseBase;
    }

    public PointF getRightEarTip() {
        return rightEarTip;
    }

    public PointF getMouthBottom() {
        return mouthBottom;
    }

    public PointF getFacePosition() {
        return facePosition;
    }

    public PointF getRightEye() {
        return rightEye;
    }

    public float getFaceWidth() {
        return faceWidth;
    }

    public boolean isLeftEyeOpen() {
        return leftEyeOpen;
    }

    public boolean isRightEyeOpen() {
        return rightEyeOpen;
    }

    public boolean isSmiling() {
        return smiling;
    }

    public void setEulerY(float eulerY) {
        this.eulerY = eulerY;
    }

    public void setEulerZ(float eulerZ) {
        this.eulerZ = eulerZ;
    }

    public void setFaceHeight(float faceHeight) {
        this.faceHeight = faceHeight;
    }

    public void setLeftCheek(PointF leftCheek) {
        this.leftCheek = leftCheek;
    }

    public void setLeftEar(PointF leftEar) {
        this.leftEar = leftEar;
    }

    public void setRightCheek(PointF rightCheek) {
        this.rightCheek = rightCheek;
    }

    public void setLeftEyeOpen(boolean leftEyeOpen) {
        this.leftEyeOpen = leftEyeOpen;
    }

    public void setLeftEye(PointF leftEye) {
        this.leftEye = leftEye;
    }

    public void setBottomMouth(PointF bottomMouth) {
        this.bottomMouth = bottomMouth;
    }

    public void setNoseBase(PointF noseBase) {
        this.noseBase = noseBase;
    }

    public void setRightEarTip(PointF rightEarTip) {
        this.rightEarTip = rightEarTip;
    }

    public void setMouthBottom(PointF mouthBottom) {
        this.mouthBottom = mouthBottom;
    }
}
