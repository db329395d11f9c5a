/*
 * Builds a MainBackup with no activity and the id -1, loads the item list for the given option
 * with "B", and hands it to BackupPlanner. performBackup calls run with option 0 and the name
 * "Push".
 */
package unnamed;

import android.content.Context;

import com.valratro.android.MyBackupPro.MainBackup;

/**
 * A backup a push asked for, to local storage: every data item, unattended (action 2), through
 * the planner as a scheduled run goes.
 */
public class LocalBackup {

	final Context context;
	final String account;

	public LocalBackup(Context context, String account) {
		this.context = context;
		this.account = account;
	}

	public void performBackup() {
		run(context, 0, "Push");
	}

	/** One unattended data backup with all items, named after the run. */
	static void run(Context context, int option, String name) {
		MainBackup mainBackup = new MainBackup(context, null, Integer.valueOf(-1));
		mainBackup.utilities.getItemList(option, "B");
		// The loaded appItems become the scheduled set, so the run covers every item getItemList
		// loaded.
		mainBackup.scheduledApps = mainBackup.appItems;
		mainBackup.scheduleName = name;
		// The scheduleId is added to schedsList before startBackup is called.
		MainBackup.schedsList.add(mainBackup.scheduleId);
		new BackupPlanner(mainBackup, 1, option, "B", StateConstants.PUSH).startBackup();
	}
}
