package unnamed;

import android.content.DialogInterface;

/**
 * Cancel button of the text dialog. It only closes the dialog.
 */
class TextDialogCancelListener implements DialogInterface.OnClickListener
{
    final ShowTextDialogTask owner;
    
	TextDialogCancelListener(ShowTextDialogTask arg0)
    {
        owner = arg0;
    }

    public void onClick(DialogInterface arg0, int arg1)
    {
        arg0.dismiss();
    }
}
