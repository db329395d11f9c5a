/*
 * Dialog button handler that dismisses the dialog and then offers the stored text and subject
 * through a send-intent chooser, so the user picks the sending app.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.valratro.android.MyBackupPro.Utilities;

public class ShareTextListener implements DialogInterface.OnClickListener
{
	final Utilities utilities;

	final String text;
	
	final String subject;
	
	final Context context;
	
	/**
	 * Every argument is kept as given; nothing is checked for null until the intent is built.
	 */
	public ShareTextListener (Utilities utilities, String text, String subject, Context context)
	{
		this.utilities = utilities;
		
		this.text = text;
		
		this.subject = subject;
		
		this.context = context;
	}
	
	   public void onClick (DialogInterface dialog, int which)
	   {
	    	dialog.dismiss();
	    	
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.putExtra(android.content.Intent.EXTRA_TEXT, text);
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            // The message/rfc822 type lets the chooser list only apps that handle email-style
            // messages.
            i.setType("message/rfc822");
    		// The chooser is launched from the context captured at construction.
    		context.startActivity(Intent.createChooser(i, "Title:"));  
	   }
}
