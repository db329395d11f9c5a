/*
 * Shows a non-cancelable dialog with a title and a message, closed by an OK button. Web addresses,
 * email addresses, phone numbers and map addresses in the message become tappable links.
 */
package unnamed;

import android.content.Context;
import android.text.util.Linkify;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

/**
 * Shows a message dialog with linkified text.
 */
public class ShowMessageDialogRunnable implements Runnable {
	final Utilities utilities;
	final Context context;
	final String message;
	final String title;

	public ShowMessageDialogRunnable(Utilities utilitesObject,
			Context context, String message, String title) {
		this.utilities = utilitesObject;
		this.context = context;
		this.message = message;
		this.title = title;
	}

	public void run() {
		// Any exception while building or showing the dialog is caught and dropped, so no dialog
		// appears and the caller is not told.
		try {
			
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
	        
	        TextView textView = new TextView(context);
			// The auto-link mask is applied when text is set, so it must come before setText.
			textView.setAutoLinkMask(Linkify.ALL);
	        textView.setText(message);
	        // FILL_PARENT width keeps long messages wrapping inside the dialog's width.
	        layout.addView(textView, new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.FILL_PARENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT));
	        
			NonCancelableDialogBuilder builder =    new NonCancelableDialogBuilder(context);
			
	        builder.setView(layout);
	        builder.setTitle(title);
	        builder.setPositiveButton(context.getString(R.string.OK),
					new DismissMessageDialogListener(this));
	        builder.show();
			
		}
		catch (Exception e) {

		}
	}
}
