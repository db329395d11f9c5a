/*
 * Dialog button that starts a DataRestoreController restore with the controller's own mode,
 * whatever button was clicked.
 */
package unnamed;

import android.content.DialogInterface;

class StartRestoreListener implements DialogInterface.OnClickListener
{
    final DataRestoreController parent;
    StartRestoreListener(DataRestoreController parent)
    {
    	this.parent = parent;
    }
    
    public void onClick(DialogInterface dialog, int which)
    {
    	parent.startRestore(parent.mode);
    }
}
