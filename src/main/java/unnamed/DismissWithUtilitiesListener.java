package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyBackupPro.Utilities;

/**
 * Button handler that just closes its dialog. The Utilities given to the constructor is stored but
 * never used by onClick.
 */
public class DismissWithUtilitiesListener implements DialogInterface.OnClickListener {

	final Utilities utilities;

	public DismissWithUtilitiesListener(Utilities utilitesObject) {
		this.utilities = utilitesObject;
	}

	public void onClick(DialogInterface dialog, int item) {
		dialog.dismiss();
	}
}
