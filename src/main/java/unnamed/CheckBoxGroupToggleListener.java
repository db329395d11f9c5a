/*
 * Ties six checkbox preferences to a master checkbox. On each click of the master, all six become
 * enabled and selectable if it is now checked, and greyed out and unselectable if it is not.
 */
package unnamed;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.valratro.android.MyBackupPro.Options;

public class CheckBoxGroupToggleListener implements
		Preference.OnPreferenceClickListener {

	final Options options;
	CheckBoxPreference b1;
	CheckBoxPreference b2;
	CheckBoxPreference b3;
	CheckBoxPreference b4;	
	CheckBoxPreference b5;
	CheckBoxPreference b6;

	public CheckBoxGroupToggleListener(Options _options,CheckBoxPreference _b1,CheckBoxPreference _b2,CheckBoxPreference _b3,
			CheckBoxPreference _b4, CheckBoxPreference _b5,CheckBoxPreference _b6) {
		options = _options;
		b1=_b1;
		b2=_b2;
		b3=_b3;
		b4=_b4;
		b5=_b5;
		b6=_b6;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The preference toggles its own state before the click listener is called, so isChecked
		// already holds the new value.
		boolean isChecked = ((CheckBoxPreference) preference).isChecked();
		b1.setEnabled(isChecked);
		b1.setSelectable(isChecked);
		b2.setEnabled(isChecked);
		b2.setSelectable(isChecked);
		b3.setEnabled(isChecked);
		b3.setSelectable(isChecked);		
		b4.setEnabled(isChecked);
		b4.setSelectable(isChecked);
		b5.setEnabled(isChecked);
		b5.setSelectable(isChecked);
		b6.setEnabled(isChecked);
		b6.setSelectable(isChecked);
		
		
		// Returning false lets the click continue to the preference's default handling.
		return false;
	}

}
