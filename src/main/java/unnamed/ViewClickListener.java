/*
 * Handles the main screen's View button. When the utilities report ready, it reloads the saved app
 * selection into the static MainBackup.selectedAppList and opens a list of backup kinds, whose
 * choice goes to ViewFromClickListener.
 */
package unnamed;

import android.view.View;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

public class ViewClickListener implements View.OnClickListener
{
	final MainBackup activity;
	
	public ViewClickListener(MainBackup activity)
	{
	 this.activity = activity;
	}

	@Override
	public void onClick(final View v)
	{
		// When not ready, the click is ignored and no message is shown.
		if (activity.utilities.isReady())
		{
		  // Reloaded from storage on every click, so the list reflects whatever was saved since
		  // the last click.
		  MainBackup.selectedAppList = Utilities.loadAppList(activity.context);
	      (new NonCancelableDialogBuilder(activity.context)).setTitle(activity.context.getString(R.string.ViewQuestionMark)).setItems(R.array.BackupAppsData, new ViewFromClickListener(activity)).show();
		}

	}
}
