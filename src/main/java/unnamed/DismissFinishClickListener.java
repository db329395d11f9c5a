/*
 * Dialog button handler that dismisses the dialog, then finishes the activity held in static
 * MyToolbox.instance, ignoring the constructor argument.
 */
package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyToolbox.MyToolbox;

public class DismissFinishClickListener implements DialogInterface.OnClickListener {
	final MyToolbox activity;
	public DismissFinishClickListener(MyToolbox mainActivity) {
		this.activity = mainActivity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		MyToolbox.instance.finish();
	}

}
