/*
 * Keeps its ShowTextDialogTask and answers any click, whatever the button index, by dismissing the
 * dialog the click came from.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * Cancel button of the text dialog. It only closes the dialog.
 */
class TextDialogCancelListener implements DialogInterface.OnClickListener
{
    final ShowTextDialogTask owner;
    
	TextDialogCancelListener(ShowTextDialogTask task)
    {
        owner = task;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
