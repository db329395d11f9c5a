/*
 * Dialog button handler that only dismisses the dialog it is attached to; the stored Utilities
 * reference is never read by onClick.
 */
package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyBackupPro.Utilities;

public class DismissClickListener8 implements DialogInterface.OnClickListener
{ 
    final Utilities utilities;
    
	public DismissClickListener8(Utilities mai_utilities) 
	{
		utilities = mai_utilities;
	}
	
	   public void onClick (DialogInterface dialog, int which)
	   {
	    	dialog.dismiss();
	   }
}
