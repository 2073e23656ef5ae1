/*
 * Tracks one detected face and turns each frame into a FaceData handed to a FaceDecorator drawn on
 * the GraphicOverlay. onNewItem builds the decorator, and each onUpdate adds it to the overlay,
 * refreshes cached landmark offsets, refills the one reused FaceData and passes it on. onMissing
 * and onDone take the decorator off the overlay. Landmarks absent from a frame are rebuilt from
 * earlier offsets, and eye states fall back to the last computed value. changeTattoo swaps in a
 * decorator built with a new tattoo id and a mode string.
 */
package com.torletor.facespotter;

import android.content.Context;
import android.graphics.PointF;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;
import com.torletor.facespotter.ui.camera.GraphicOverlay;

import java.util.HashMap;
import java.util.Map;

class StyledFaceTracker extends Tracker<Face> {

    private GraphicOverlay overlay;
    private FaceDecorator decorator;
    private Context context;
    private boolean frontFacing;
    private FaceData faceData;
    /**
     * Offsets per landmark.getType() id, relative to face.getPosition() and divided by
     * face.getWidth() and face.getHeight(). They outlive single frames.
     */
    private Map<Integer, PointF> landmarks;
    private int tattooId;
    /**
     * Both start true, so an eye whose probability has never been computed reads as open.
     */
    private boolean wasLeftEyeOpen = true;
    private boolean wasRightEyeOpen = true;

    StyledFaceTracker(GraphicOverlay overlay, Context context, boolean frontFacing, int tattooId, int type) {
        landmarks = new HashMap<>();
        this.overlay = overlay;
        this.context = context;
        this.frontFacing = frontFacing;
        faceData = new FaceData();
        this.tattooId = tattooId;
    }

    /**
     * Prefers the landmark reported in this frame, else scales a cached offset onto the current
     * box: position (100, 200), size 80 by 120 and offset (0.25, 0.5) give (120, 260). Returns
     * null for a type never seen.
     */
    private PointF getLandmark(Face face, int id) {
        for (Landmark landmark : face.getLandmarks()) {
            if (landmark.getType() == id) {
                return landmark.getPosition();
            }
        }

        PointF pointData = landmarks.get(id);
        if (pointData == null) {
            return null;
        }

        float x = face.getPosition().x + (pointData.x * face.getWidth());
        float y = face.getPosition().y + (pointData.y * face.getHeight());

        return new PointF(x, y);
    }

    /**
     * Overwrites the offset of each landmark type present and keeps older offsets for types this
     * frame lacks.
     */
    private void cacheLandmarks(Face face) {
        for (Landmark landmark : face.getLandmarks()) {
            PointF pos = landmark.getPosition();
            // Float division: a zero face.getWidth() or face.getHeight() yields Infinity or NaN,
            // not an exception.
            float x = (pos.x - face.getPosition().x) / face.getWidth();
            float y = (pos.y - face.getPosition().y) / face.getHeight();
            landmarks.put(landmark.getType(), new PointF(x, y));
        }
    }

    @Override
    public void onDone() {
        overlay.removeGraphic(decorator);
    }

    @Override
    public void onMissing(Detector.Detections<Face> detectionResults) {
        overlay.removeGraphic(decorator);
    }

    @Override
    public void onNewItem(int id, Face face) {
        // decorator stays null until here or changeTattoo, so onUpdate relies on onNewItem running
        // first; "go" fills the slot that changeTattoo fills with safeMode.
        decorator = new FaceDecorator(overlay, context, !frontFacing, tattooId,"go");
    }

    @Override
    public void onUpdate(Detector.Detections<Face> detectionResults, Face face) {
        overlay.addGraphic(decorator);

        // Runs before the getLandmark calls, so a landmark missing from this frame falls back to
        // its most recent stored offset.
        cacheLandmarks(face);

        faceData.setFacePosition(face.getPosition());
        faceData.setFaceWidth(face.getWidth());
        faceData.setFaceHeight(face.getHeight());
        faceData.setEulerY(face.getEulerY());
        faceData.setEulerZ(face.getEulerZ());
        faceData.setLeftEye(getLandmark(face, Landmark.LEFT_EYE));
        faceData.setRightEye(getLandmark(face, Landmark.RIGHT_EYE));
        faceData.setLeftCheek(getLandmark(face, Landmark.LEFT_CHEEK));
        faceData.setMouthLeft(getLandmark(face, Landmark.LEFT_MOUTH));
        // FaceDecorator reads mouthBottom as the mouth's left corner and rightEarTip as its right
        // corner.
        faceData.setMouthBottom(getLandmark(face, Landmark.LEFT_MOUTH));
        faceData.setLeftEar(getLandmark(face, Landmark.LEFT_EAR));
        faceData.setRightCheek(getLandmark(face, Landmark.RIGHT_CHEEK));
        faceData.setRightEar(getLandmark(face, Landmark.RIGHT_EAR));
        faceData.setMouthRight(getLandmark(face, Landmark.RIGHT_MOUTH));
        faceData.setNoseBase(getLandmark(face, Landmark.NOSE_BASE));
        faceData.setBottomMouth(getLandmark(face, Landmark.BOTTOM_MOUTH));
        faceData.setRightEarTip(getLandmark(face, Landmark.RIGHT_MOUTH));

        float openness = face.getIsLeftEyeOpenProbability();
        // -1 is the library's uncomputed probability, so the last computed state is reused instead
        // of reading the eye as closed.
        if (openness == -1f) {
            faceData.setLeftEyeOpen(wasLeftEyeOpen);
        } else {
            // Open above 0.2, so 0.3 is open and 0.15 closed; only computed values update
            // wasLeftEyeOpen.
            faceData.setLeftEyeOpen(openness > 0.2f);
            wasLeftEyeOpen = faceData.isLeftEyeOpen();
        }

        openness = face.getIsRightEyeOpenProbability();
        if (openness == -1f) {
            faceData.setRightEyeOpen(wasRightEyeOpen);
        } else {
            faceData.setRightEyeOpen(openness > 0.2f);
            wasRightEyeOpen = faceData.isRightEyeOpen();
        }

        faceData.setSmiling(face.getIsSmilingProbability() > 0.65f);
        // The same FaceData instance goes out every frame, so its fields are overwritten in place.
        decorator.applyFaceData(faceData);
    }

    public void changeTattoo(int tattooId, String safeMode) {
        this.tattooId = tattooId;
        // The new decorator reaches the overlay at the next onUpdate, which adds it.
        decorator = new FaceDecorator(overlay, context, !frontFacing, tattooId, safeMode);
        overlay.setTattoo(this.tattooId);
    }

}
