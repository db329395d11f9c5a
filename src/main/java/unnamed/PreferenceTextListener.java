/*
 * On click, passes the text currently held by an EditTextPreference to Options.setBackupLocation,
 * then returns false so the preference's normal click handling continues.
 */
package unnamed;

import android.preference.EditTextPreference;
import android.preference.Preference;

import com.valratro.android.MyBackupPro.Options;

public class PreferenceTextListener implements Preference.OnPreferenceClickListener {

	final Options options;

	private PreferenceTextListener(Options options)
	{
		this.options=options;
	}

	public PreferenceTextListener(Options options, OptionsConfirmListener confirmListener)
	{
		this(options);
	}

	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		
		Options.setBackupLocation(options,((EditTextPreference) preference).getText());
		
		return false;
	}

}
