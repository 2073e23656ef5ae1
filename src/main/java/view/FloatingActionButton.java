/*
 * Adds nothing to ImageButton; its two constructors let it be created in code or inflated from
 * layout XML.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** A button of a FloatingActionMenu. */
public class FloatingActionButton extends ImageButton {
    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
