/*
 * Button handler with no action, for presses that should just close the dialog.
 */
package unnamed;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int which) {		
	}
}
