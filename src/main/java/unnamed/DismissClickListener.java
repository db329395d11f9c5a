/*
 * Cancel handler for the delete picker: closing the dialog is all it does.
 */
package unnamed;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{
	final SetPickerRunnable parent;
	DismissClickListener(SetPickerRunnable parent)
	{
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
	
}
