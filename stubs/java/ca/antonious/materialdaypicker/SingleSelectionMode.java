// Stand-in for MaterialDayPicker's SingleSelectionMode: at most one day selected.
package ca.antonious.materialdaypicker;

import java.util.ArrayList;
import java.util.List;

public class SingleSelectionMode implements SelectionMode {
    public static SingleSelectionMode create() {
        return new SingleSelectionMode();
    }

    @Override
    public List<MaterialDayPicker.Weekday> getSelectedDaysAfterPressing(List<MaterialDayPicker.Weekday> selected, MaterialDayPicker.Weekday pressed) {
        List<MaterialDayPicker.Weekday> result = new ArrayList<>();
        if (!selected.contains(pressed)) result.add(pressed);
        return result;
    }
}
