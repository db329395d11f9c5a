/*
 * Runs once deletion is confirmed: it dismisses the dialog and starts a DeleteSetTask built from
 * the loader's backup, its backup type and the mode (0 local, 1 server).
 */
package unnamed;

import android.content.DialogInterface;

class DeleteConfirmedListener implements DialogInterface.OnClickListener
{
	final DeleteConfirmListener parent;
	DeleteConfirmedListener(DeleteConfirmListener parent)
	{
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		new DeleteSetTask(parent.parent.loader.owner.backup, parent.parent.loader.owner.type, parent.parent.loader.mode).startDelete();		
	}
	

}
