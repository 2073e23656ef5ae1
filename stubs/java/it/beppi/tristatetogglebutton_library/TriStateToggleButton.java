// Stand-in for TriStateToggleButton: a switch that steps off, mid, on on each tap and reports the new state.
package it.beppi.tristatetogglebutton_library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class TriStateToggleButton extends TextView {
    public enum ToggleStatus { off, mid, on }

    public interface OnToggleChanged {
        void onToggle(ToggleStatus toggleStatus, boolean booleanToggleStatus, int toggleIntValue);
    }

    private ToggleStatus status = ToggleStatus.off;
    private OnToggleChanged listener;

    public TriStateToggleButton(Context context) {
        this(context, null);
    }

    public TriStateToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The state is shown as its name in plain text, whereas the library's button draws a
        // sliding switch.
        setText(status.name());
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                status = ToggleStatus.values()[(status.ordinal() + 1) % 3];
                setText(status.name());
                if (listener != null) listener.onToggle(status, status == ToggleStatus.on, status.ordinal());
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }
}
