package unnamed;

import android.content.DialogInterface;

/**
 * Stateless button handler that only closes the dialog it is attached to.
 */
public final class DismissClickListener5 implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int item) {
		dialog.dismiss();
	}
}
