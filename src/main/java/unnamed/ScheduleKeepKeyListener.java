/*
 * Limits the schedule dialog's keep-count field to decimal digits and reports a numeric input
 * type, so the keyboard offers number keys.
 */
package unnamed;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * The keep-how-many field takes digits only, so its count always parses.
 */
class ScheduleKeepKeyListener extends NumberKeyListener {

	final ScheduleDialog scheduleDlg;

	ScheduleKeepKeyListener(ScheduleDialog parent) {
		scheduleDlg = parent;
	}

	@Override
	protected char[] getAcceptedChars() {
		// No minus sign or decimal point is accepted, so a negative or fractional count cannot be
		// typed.
		return new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
	}

	@Override
	public int getInputType() {
		return InputType.TYPE_CLASS_NUMBER;
	}
}
