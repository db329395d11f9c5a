/*
 * Cancel handler that finishes the activity in static MyToolbox.instance, not the passed-in one,
 * when its dialog is cancelled.
 */
package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyToolbox.MyToolbox;

public class CloseOnCancelListener implements DialogInterface.OnCancelListener {
	final MyToolbox activity;
	
	public CloseOnCancelListener(MyToolbox mainActivity) {
		activity = mainActivity;
	}
	
	public void onCancel(DialogInterface dialog) {
		MyToolbox.instance.finish();
	}
}
