/*
 * Yes button of the overwrite warning: it restores the item picked earlier, which is kept in a
 * field because the click's own which is the button.
 */
package unnamed;

import android.content.DialogInterface;

class RestoreYesListener implements DialogInterface.OnClickListener
{
	final RestoreConfirmListener parent;
	final int which;
	RestoreYesListener(RestoreConfirmListener parent, int which)
	{
		this.parent = parent;
		this.which = which;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		parent.startRestore(this.which, parent.mode);
	}
	
}
