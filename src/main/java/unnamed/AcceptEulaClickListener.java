/*
 * Dialog button handler that closes the dialog and records the EULA as accepted by storing true
 * under the acceptEULA preference.
 */
package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyToolbox.MyToolbox;

public class AcceptEulaClickListener implements DialogInterface.OnClickListener {
	final MyToolbox activity; 
	public AcceptEulaClickListener(MyToolbox mainActivity) {
		activity = mainActivity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		ActivationHelper.putPreference("acceptEULA", Boolean.valueOf(true));
	}
}
