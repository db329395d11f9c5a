package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyBackupPro.Utilities;

/**
 * Button handler that closes its dialog. The stored Utilities reference is kept, but onClick never
 * reads it.
 */
public class DismissClickListener7 implements DialogInterface.OnClickListener {

	final Utilities utilities;

	public DismissClickListener7(Utilities utilitesObject) {
		this.utilities = utilitesObject;
	}

	public void onClick(DialogInterface dialog, int item) {
		dialog.dismiss();
	}
}
