/*
 * Handles the No answer of the restore confirmation. It keeps a reference to its
 * RestoreConfirmListener, and a click closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

class RestoreNoListener implements DialogInterface.OnClickListener
{
	final RestoreConfirmListener parent;

	RestoreNoListener(RestoreConfirmListener parent)
	{
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Cancels before any locks are taken, so nothing needs releasing here.
		dialog.dismiss();
	}
	
}
