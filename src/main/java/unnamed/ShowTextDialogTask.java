/*
 * When run, builds and shows a dialog that presents the given text in a scrolling view with its
 * links made tappable, plus a Cancel button and a button that opens the upgrade page. All view
 * work happens inside run, so it has to execute on the UI thread. Both button listeners receive
 * this task and read its context and utilities when pressed.
 */
package unnamed;

import android.content.Context;
import android.text.util.Linkify;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

public class ShowTextDialogTask implements Runnable
{
	final Utilities utilities;
	
	final String text;
	
	final String title;
	
	final Context context;
	
	public ShowTextDialogTask (Utilities mai_utilities, Context AA_context, String AS_text, String AS_title)
	{
		utilities = mai_utilities;
		
		context = AA_context;
		
		text = AS_text;
		
		title = AS_title;
	}
	
	   public void run ()
	   {
		   TextView TV_text;
		   
		   LinearLayout build = new LinearLayout(context);
		   build.setOrientation(LinearLayout.VERTICAL);
		   ScrollView SV_big = new ScrollView(context);
		   TV_text = new TextView(context);
		   // Linkify.ALL makes web addresses, email addresses, phone numbers and map addresses in
		   // the text tappable.
		   TV_text.setAutoLinkMask(Linkify.ALL);
		   TV_text.setText(text);
		   SV_big.addView(TV_text);
	       // The scroll view fills the width and wraps its height, so long text scrolls inside the
	       // dialog rather than growing it.
	       build.addView(SV_big, 
		               new LinearLayout.LayoutParams(
		                   LinearLayout.LayoutParams.FILL_PARENT,
		                   LinearLayout.LayoutParams.WRAP_CONTENT));
	        
        NonCancelableDialogBuilder b = new NonCancelableDialogBuilder(context);
            
		b.setView(build);
		b.setTitle(title);
		// The Cancel label and the upgrade label come from string resources read through the
		// stored context.
		b.setNegativeButton(context.getString(R.string.Cancel), 
			new TextDialogCancelListener(this));
		// OpenUpgradeLinkListener reads this task's utilities and context when the button is
		// pressed, which is why the fields are package-visible.
		b.setPositiveButton(context.getString(R.string.GetMoreSpace), 
			new OpenUpgradeLinkListener(this));
		b.show();
	   }
}
