/*
 * OK-button handler for the web dialog; it only dismisses the dialog, and the owner reference is
 * not used by onClick.
 */
package unnamed;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener
{
    final WebDialogTask owner;
    
	OkClickListener(WebDialogTask webdialogtask)
    {
        owner = webdialogtask;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
