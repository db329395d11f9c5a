/*
 * Built by RestoreWorker with the worker and its sync array, and posted to run once. run reads
 * operation and backupVersion to choose one of three dialogs. The same object also serves as the
 * OK handler of the checklist, which passes the worker's action on to DataRestoreController.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.ListView;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.WifiLock;
import com.valratro.android.MyBackupRoot.R;

/**
 * Runs on the UI thread once a data set is unpacked. It ends the progress and the locks, then
 * shows the set's items: "V" as a list whose rows open as HTML pages, "R" as a checklist (table
 * config2) whose OK leads to the overwrite warning, or for old sets (table config) the choice
 * contacts / bookmarks / both, with sync holding {contacts, bookmarks}.
 */
class ConfigCountsRunnable implements Runnable, DialogInterface.OnClickListener
{
	final RestoreWorker worker;
	final int[] sync;

	ConfigCountsRunnable(RestoreWorker worker, int[] sync)
	{
		this.worker = worker;
		this.sync = sync;
	}

	public void run()
	{
		MainBackup mb = worker.owner.mainBackup;
		MainBackup.progressDialog.dismiss();
		// Only action 1 releases the Wi-Fi lock, while the secondary wake lock below is released
		// every time.
		if (worker.action == 1) {
			WifiLock.release();
		}
		WakeLocks.releaseSecondaryWakeLock(mb.context);
		try
		{
			if (worker.owner.operation == "V")
			{
				// Must run before the adapter and listener are built, since they read
				// mb.configTypes and mb.configIds right after it.
				worker.owner.loadConfigTable("V");
				ListView list = new ListView(mb.context);
				list.setAdapter(new BackupArrayAdapter(mb.activity, mb.context, android.R.layout.simple_list_item_1, mb.configTypes));
				list.setOnItemClickListener(new HtmlExportListener(mb.configIds, mb.activity));
				// The list dialog has only an OK button with no handler, so closing it ends the
				// flow with no restore.
				new NonCancelableDialogBuilder(mb.context).setTitle(MainBackup.restoreFolder).setView(list)
					.setPositiveButton(mb.context.getString(R.string.OK), null).show();
			}
			else if (MainBackup.backupVersion > 2)
			{
				worker.owner.loadConfigTable("R");
				// Ticks in the checklist go to BackupSelectionListener, and OK comes back to
				// onClick below.
				new NonCancelableDialogBuilder(mb.context).setTitle(mb.context.getString(R.string.RestoreQuestionMark))
					.setMultiChoiceItems(mb.appItemTypes, null, new BackupSelectionListener(mb))
					.setPositiveButton(mb.context.getString(R.string.OK), this)
					.setNegativeButton(mb.context.getString(R.string.Cancel), null).show();
			}
			else
			{
				// The positions 0, 1 and 2 in this list are the choices RestoreConfirmListener
				// receives together with sync and the worker's action.
				String[] kinds = { mb.context.getString(R.string.Contacts), mb.context.getString(R.string.Bookmarks),
						mb.context.getString(R.string.Contacts) + " + " + mb.context.getString(R.string.Bookmarks) };
				new NonCancelableDialogBuilder(mb.context).setTitle(mb.context.getString(R.string.RestoreQuestionMark))
					.setItems(kinds, new RestoreConfirmListener(mb, sync, worker.action)).show();
			}
		}
		catch (Exception e)
		{
			// This already runs on the UI thread, so the error runnable is called directly instead
			// of being posted.
			AppLog.logException(e, "e");
			new RestoreErrorRunnable(worker, e).run();
		}
	}

	/** OK of the item checklist. */
	public void onClick(DialogInterface dialog, int which)
	{
		// A new controller is built on every OK, so its flags, counters and warning text start
		// empty each time.
		new DataRestoreController(worker.owner.mainBackup, worker.action).showOverwriteWarning();
	}
}
