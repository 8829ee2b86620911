// Stand-in for RadialPickerLayout of the date/time picker library fork that the first commit names
// (mirko.android.datetimepicker), which no registry serves: the view that TimePickerDialog hands
// to OnTimeSetListener, here a frame holding the platform TimePicker.
package mirko.android.datetimepicker.time;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TimePicker;

public class RadialPickerLayout extends FrameLayout {

	private final TimePicker timePicker;

	RadialPickerLayout(Context context, int hourOfDay, int minute, boolean is24HourMode) {
		super(context);
		timePicker = new TimePicker(context);
		timePicker.setIs24HourView(is24HourMode);
		timePicker.setCurrentHour(hourOfDay);
		timePicker.setCurrentMinute(minute);
		addView(timePicker);
	}

	int getHours() {
		return timePicker.getCurrentHour();
	}

	int getMinutes() {
		return timePicker.getCurrentMinute();
	}
}
