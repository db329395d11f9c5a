package unnamed;

import android.preference.EditTextPreference;
import android.preference.Preference;

import com.valratro.android.MyBackupPro.Options;

public class PreferenceTextListener implements Preference.OnPreferenceClickListener {

	final Options options;

	private PreferenceTextListener(Options _m)
	{
		options=_m;
	}

	public PreferenceTextListener(Options _m, OptionsConfirmListener confirmListener)
	{
		this(_m);
	}

	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		
		// Passes the stored text at click time; preference must be an EditTextPreference.
		Options.setBackupLocation(options,((EditTextPreference) preference).getText());
		
		return false;
	}

}
