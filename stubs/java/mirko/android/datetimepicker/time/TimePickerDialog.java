// Stand-in for TimePickerDialog of the date/time picker library fork that the first commit names
// (mirko.android.datetimepicker), which no registry serves. A platform DialogFragment around a
// RadialPickerLayout (here the platform TimePicker): OK answers the picked hour and minute,
// Cancel answers nothing.
package mirko.android.datetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class TimePickerDialog extends DialogFragment {

	public interface OnTimeSetListener {
		void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
	}

	private OnTimeSetListener listener;
	private int hourOfDay, minute;
	private boolean is24HourMode;

	public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
		TimePickerDialog dialog = new TimePickerDialog();
		dialog.listener = listener;
		dialog.hourOfDay = hourOfDay;
		dialog.minute = minute;
		dialog.is24HourMode = is24HourMode;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final RadialPickerLayout picker = new RadialPickerLayout(getActivity(), hourOfDay, minute, is24HourMode);
		return new AlertDialog.Builder(getActivity())
				.setView(picker)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (listener != null) listener.onTimeSet(picker, picker.getHours(), picker.getMinutes());
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
