/*
 * A worker thread that builds the full app list for the toolbox screen and passes the result to an
 * AppListPopulator.
 */
package unnamed;

import com.valratro.android.MyToolbox.MyToolbox;

public class ToolboxAppListLoader extends Thread {
	final MyToolbox activity;
	public ToolboxAppListLoader(MyToolbox mainActivity) {
		super();
		activity = mainActivity;
	}
	
	/**
	 * Loads off the UI thread. On null results only the progress dialog closes; view work is
	 * posted to the UI thread.
	 */
	public void run() {
		// A null result means the list could not be built. A non-null array is passed unchanged to
		// the populator, together with this thread.
		Object[] results = AppListBuilder.getAllApps(activity);
		if (results == null) {
			MyToolbox.progressDialog.dismiss();
			return;
		}
		activity.runOnUiThread(new AppListPopulator(this, results));
	}
	
}
