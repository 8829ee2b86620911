// Stand-in for DatePickerDialog of the date/time picker library fork that the first commit names
// (mirko.android.datetimepicker; only its BuildConfig is in the tree), which no registry serves.
// A platform DialogFragment around the platform DatePicker: OK answers the picked date
// (month from 0, as Calendar), Cancel answers nothing, and the delete button (its text set by
// setDeleteButtonText) answers 1 January 1900, which the callers read as "no date".
package mirko.android.datetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

public class DatePickerDialog extends DialogFragment {

	public interface OnDateSetListener {
		void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
	}

	private OnDateSetListener listener;
	private int year, month, day;
	private String deleteButtonText = "Borrar";

	public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
		DatePickerDialog dialog = new DatePickerDialog();
		dialog.listener = listener;
		dialog.year = year;
		dialog.month = monthOfYear;
		dialog.day = dayOfMonth;
		return dialog;
	}

	public void setDeleteButtonText(String text) {
		deleteButtonText = text;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final DatePicker picker = new DatePicker(getActivity());
		picker.init(year, month, day, null);
		return new AlertDialog.Builder(getActivity())
				.setView(picker)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						picker.clearFocus();
						answer(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.setNeutralButton(deleteButtonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						answer(1900, 0, 1);
					}
				})
				.create();
	}

	private void answer(int y, int m, int d) {
		if (listener != null) listener.onDateSet(this, y, m, d);
	}
}
