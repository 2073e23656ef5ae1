// Stand-in for MaterialDayPicker: seven day toggles; pressing one updates the selection and tells the listener.
package ca.antonious.materialdaypicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class MaterialDayPicker extends LinearLayout {
    public enum Weekday { SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY }

    public interface DayPressedListener {
        void onDayPressed(Weekday weekday, boolean isSelected);
    }

    private final ToggleButton[] buttons = new ToggleButton[7];
    private List<Weekday> selected = new ArrayList<>();
    private SelectionMode selectionMode;
    private DayPressedListener listener;

    public MaterialDayPicker(Context context) {
        this(context, null);
    }

    public MaterialDayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (final Weekday day : Weekday.values()) {
            ToggleButton b = new ToggleButton(context);
            String label = day.name().substring(0, 1);
            b.setText(label);
            b.setTextOn(label);
            b.setTextOff(label);
            b.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    press(day);
                }
            });
            buttons[day.ordinal()] = b;
            addView(b, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setSelectionMode(SelectionMode selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setDayPressedListener(DayPressedListener listener) {
        this.listener = listener;
    }

    private void press(Weekday day) {
        if (selectionMode != null) {
            selected = selectionMode.getSelectedDaysAfterPressing(selected, day);
        } else if (!selected.remove(day)) {
            selected.add(day);
        }
        for (Weekday d : Weekday.values()) buttons[d.ordinal()].setChecked(selected.contains(d));
        if (listener != null) listener.onDayPressed(day, selected.contains(day));
    }
}
