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
		try {
			
			LinearLayout sh = new LinearLayout(context);
			sh.setOrientation(LinearLayout.VERTICAL);
	        
	        TextView tvdb2 = new TextView(context);
			tvdb2.setAutoLinkMask(Linkify.ALL);
	        tvdb2.setText(message);
	        sh.addView(tvdb2, new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.FILL_PARENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT));
	        
			NonCancelableDialogBuilder b =    new NonCancelableDialogBuilder(context);
			
	        b.setView(sh);
	        b.setTitle(title);
	        b.setPositiveButton(context.getString(R.string.OK),
					new DismissMessageDialogListener(this));
	        b.show();
			
		}
		catch (Exception e) {

		}
	}
}
