/*
 * Handles the Delete button of the set picker's multi-choice list. It closes that list and opens a
 * non-cancelable confirmation dialog; its Delete button leads to DeleteConfirmedListener, and its
 * Cancel button only dismisses.
 */
package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyBackupRoot.R;

class DeleteConfirmListener implements DialogInterface.OnClickListener
{
	final SetPickerRunnable parent;
	DeleteConfirmListener(SetPickerRunnable parent)
	{
		this.parent = parent;
	}
	
	public void onClick(DialogInterface dialog, int whichButton)
	{
		dialog.dismiss();
		
    	// The context is reached through the picker, its loader thread and that thread's owner.
    	new NonCancelableDialogBuilder(parent.loader.owner.backup.context)
    	.setTitle(
    			parent.loader.owner.backup.context.getString(R.string.deleteBackups))
    	.setMessage(
    			parent.loader.owner.backup.context.getString(R.string.deleteBackupsMsg))
        .setPositiveButton(parent.loader.owner.backup.context.getString(R.string.Delete), new DeleteConfirmedListener(this))
        .setNegativeButton(parent.loader.owner.backup.context.getString(R.string.Cancel), new DismissOnClickListener())
        .show();
	}
}
