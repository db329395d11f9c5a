package unnamed;

import android.content.DialogInterface;

/**
 * Cancel of the delete confirmation: the sets stay.
 */
class DeleteCancelListener implements DialogInterface.OnClickListener
{
	final DeleteConfirmListener parent;

	DeleteCancelListener(DeleteConfirmListener parent)
	{
		this.parent = parent;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
