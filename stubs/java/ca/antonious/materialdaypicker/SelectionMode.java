// Stand-in for MaterialDayPicker's SelectionMode: the days selected after a day is pressed.
package ca.antonious.materialdaypicker;

import java.util.List;

public interface SelectionMode {
    List<MaterialDayPicker.Weekday> getSelectedDaysAfterPressing(List<MaterialDayPicker.Weekday> selected, MaterialDayPicker.Weekday pressed);
}
