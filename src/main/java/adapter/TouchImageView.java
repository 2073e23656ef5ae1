/*
 * An ImageView whose picture is zoomed by pinching and moved by dragging, both written into one
 * Matrix. On the first touch it copies the image's current matrix, so the picture doesn't jump
 * when switching to MATRIX scaling. The scale field tracks the total zoom and keeps it between 1
 * and 5.
 */
package adapter;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** An ImageView that zooms with a pinch (1x to 5x) and pans with one finger. */
public class TouchImageView extends ImageView {
    private Matrix matrix = new Matrix();
    private float scale = 1, lastX, lastY;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so the total stays in range, e.g. scale 4 and a detector factor
                // of 1.5 give min(1.5, 1.25) = 1.25, ending at exactly 5.
                float factor = Math.max(1 / scale, Math.min(detector.getScaleFactor(), 5 / scale));
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        scaleDetector.onTouchEvent(event);
        // Pans only with one finger and no pinch running, so a zoom gesture does not also drag the
        // image.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress())
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
        // When the first finger lifts, the finger that stays is at index 1 in this event; tracking
        // it avoids a jump on the next move.
        int keep = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        lastX = event.getX(keep);
        lastY = event.getY(keep);
        setImageMatrix(matrix);
        return true;
    }
}
