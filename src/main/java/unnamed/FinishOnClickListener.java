/*
 * Button handler that finishes the activity in static MyToolbox.instance on any press, without
 * dismissing the dialog itself first.
 */
package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyToolbox.MyToolbox;

public class FinishOnClickListener implements DialogInterface.OnClickListener {
	final MyToolbox activity;
	
	public FinishOnClickListener(MyToolbox mainActivity) {
		activity = mainActivity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		MyToolbox.instance.finish();
	}

}
