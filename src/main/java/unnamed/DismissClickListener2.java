/*
 * Button handler that closes its dialog. The Utilities passed to the constructor is stored, but
 * onClick never reads it.
 */
package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyBackupPro.Utilities;

/**
 * Just dismiss the dialog
 */
public class DismissClickListener2 implements DialogInterface.OnClickListener {

	final Utilities utilities;

	public DismissClickListener2(Utilities utilitesObject) {
		this.utilities = utilitesObject;
	}

	public void onClick(DialogInterface dialog, int item) {
		dialog.dismiss();
	}
}
