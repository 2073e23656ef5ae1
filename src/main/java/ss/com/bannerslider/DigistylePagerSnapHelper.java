/*
 * Extends the pager snap helper to report each new page the snap targets through a callback. It
 * remembers the last reported position so repeated targets are skipped.
 */
package ss.com.bannerslider;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

public class DigistylePagerSnapHelper extends PagerSnapHelper {

    /**
     * Starts at 0, so a first snap onto position 0 is not reported.
     */
    private int lastPosition;
    private OnSelectedItemChange onSelectedItemChange;

    public interface OnSelectedItemChange {
        void onSelectedItemChange(int position);
    }

    public DigistylePagerSnapHelper(OnSelectedItemChange onSelectedItemChange) {
        this.onSelectedItemChange = onSelectedItemChange;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int targetSnapPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);

        // A result of -1 means no target was found, and such results are returned without
        // notifying.
        if (targetSnapPosition != -1 && lastPosition != targetSnapPosition) {
            onSelectedItemChange.onSelectedItemChange(targetSnapPosition);
            lastPosition = targetSnapPosition;
        }
        return targetSnapPosition;
    }
}
