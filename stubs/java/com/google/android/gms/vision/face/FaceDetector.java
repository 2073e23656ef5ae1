// Stand-in for Play services vision's FaceDetector, built on the framework android.media.FaceDetector.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector extends Detector<Face> {
    private final boolean prominentFaceOnly, trackingEnabled;
    private final float minFaceSize;
    private SparseArray<PointF> previous = new SparseArray<>();
    private int nextId;

    FaceDetector(boolean prominentFaceOnly, boolean trackingEnabled, float minFaceSize) {
        this.prominentFaceOnly = prominentFaceOnly;
        this.trackingEnabled = trackingEnabled;
        this.minFaceSize = minFaceSize;
    }

    @Override
    public SparseArray<Face> detect(Bitmap frame) {
        Bitmap bitmap = frame.getConfig() == Bitmap.Config.RGB_565 && frame.getWidth() % 2 == 0 ? frame
                : Bitmap.createScaledBitmap(frame, frame.getWidth() & ~1, frame.getHeight(), false).copy(Bitmap.Config.RGB_565, false);
        android.media.FaceDetector.Face[] found = new android.media.FaceDetector.Face[prominentFaceOnly ? 1 : 8];
        int n = new android.media.FaceDetector(bitmap.getWidth(), bitmap.getHeight(), found.length).findFaces(bitmap, found);
        SparseArray<Face> faces = new SparseArray<>();
        SparseArray<PointF> current = new SparseArray<>();
        for (int i = 0; i < n; i++) {
            android.media.FaceDetector.Face f = found[i];
            float d = f.eyesDistance();
            if (2.5f * d < minFaceSize * bitmap.getWidth()) continue;
            PointF mid = new PointF();
            f.getMidPoint(mid);
            int id = -1;
            for (int j = 0; trackingEnabled && j < previous.size(); j++) {
                PointF p = previous.valueAt(j);
                if (Math.hypot(p.x - mid.x, p.y - mid.y) < d && current.get(previous.keyAt(j)) == null) id = previous.keyAt(j);
            }
            if (id < 0) id = nextId++;
            current.put(id, mid);
            faces.put(id, toFace(mid, d, f.pose(android.media.FaceDetector.Face.EULER_Y), f.pose(android.media.FaceDetector.Face.EULER_Z)));
        }
        previous = current;
        return faces;
    }

    /** Places the face box and landmarks from the eye mid-point and the eye distance. */
    private static Face toFace(PointF mid, float d, float eulerY, float eulerZ) {
        float w = 2.5f * d, h = 3f * d;
        float[][] marks = {{0, 1.4f}, {0.9f, 0.7f}, {1.3f, -0.3f}, {1.25f, 0.4f}, {0.5f, 0}, {0.45f, 1.2f},
                {0, 0.75f}, {-0.9f, 0.7f}, {-1.3f, -0.3f}, {-1.25f, 0.4f}, {-0.5f, 0}, {-0.45f, 1.2f}};
        List<Landmark> landmarks = new ArrayList<>();
        for (int type = 0; type < marks.length; type++) {
            landmarks.add(new Landmark(new PointF(mid.x + marks[type][0] * d, mid.y + marks[type][1] * d), type));
        }
        return new Face(new PointF(mid.x - w / 2, mid.y - h * 0.4f), w, h, eulerY, eulerZ, landmarks);
    }

    public static class Builder {
        private boolean prominentFaceOnly, trackingEnabled = true;
        private float minFaceSize = 0.1f;

        public Builder(Context context) {
        }

        /**
         * Ignores the type in this stub, so the Face probabilities stay uncomputed; in Play
         * services vision ALL_CLASSIFICATIONS turns on eye and smile scores.
         */
        public Builder setClassificationType(int type) {
            return this;
        }

        /**
         * Ignores the type in this stub, and toFace always adds twelve estimated landmarks, while
         * Play services vision gives landmarks only when they are asked for.
         */
        public Builder setLandmarkType(int type) {
            return this;
        }

        /**
         * Ignores the mode in this stub; Play services vision uses it to choose fast or accurate
         * detection.
         */
        public Builder setMode(int mode) {
            return this;
        }

        public Builder setProminentFaceOnly(boolean prominentFaceOnly) {
            this.prominentFaceOnly = prominentFaceOnly;
            return this;
        }

        public Builder setTrackingEnabled(boolean trackingEnabled) {
            this.trackingEnabled = trackingEnabled;
            return this;
        }

        public Builder setMinFaceSize(float proportionalMinFaceSize) {
            minFaceSize = proportionalMinFaceSize;
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector(prominentFaceOnly, trackingEnabled, minFaceSize);
        }
    }
}
