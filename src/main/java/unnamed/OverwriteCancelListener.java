package unnamed;

import android.content.DialogInterface;

/**
 * No button of the overwrite warning: nothing is restored.
 */
class OverwriteCancelListener implements DialogInterface.OnClickListener
{
	final RestoreController3 parent;

	OverwriteCancelListener(RestoreController3 parent)
	{
		this.parent = parent;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
