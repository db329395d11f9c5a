/*
 * Cancel handler that finishes the activity in static MyToolbox.instance whenever its dialog is
 * cancelled, ignoring the stored activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyToolbox.MyToolbox;

public class FinishOnCancelListener implements DialogInterface.OnCancelListener {
	final MyToolbox activity;
	
	public FinishOnCancelListener(MyToolbox mainActivity) {
		activity = mainActivity;
	}
	
	public void onCancel(DialogInterface dialog) {
		MyToolbox.instance.finish();
	}
}
