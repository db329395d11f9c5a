/*
 * Each click puts a non-cancelable progress dialog in the static MainBackup.progressDialog and
 * starts SetLoaderThread with the location and action. retrieveBackupSet turns a local folder into
 * lines in the server's format. parseSets turns such lines into setNames and backupEntries on the
 * shared MainBackup.
 */
package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupRoot.R;

import java.io.File;
import java.util.Arrays;

/**
 * The local/online answer of the Restore ("R"), Manage ("M") and View ("V") choosers. It loads the
 * sets of the chosen type (0 apps and media, 1 data) on SetLoaderThread, which shows the picker.
 */
public class ManageActionHandler implements DialogInterface.OnClickListener
{
	final MainBackup backup;
	final int type;
	final String action;
	String[] sets;

	ManageActionHandler(MainBackup backup, int type, String action)
	{
		this.backup = backup;
		this.type = type;
		this.action = action;
	}

	/**
	 * which is the location: 0 local storage, 1 online. SetLoaderThread dismisses the progress.
	 */
	public void onClick(DialogInterface dialog, int which)
	{
		// Assigned before start, so the static field already holds this dialog when
		// SetLoaderThread runs.
		MainBackup.progressDialog = NonCancelableProgressDialog.showProgress(backup.context, backup.context.getString(R.string.PleaseWait), backup.context.getString(R.string.Loading), true);
		new SetLoaderThread(this, which, action).start();
	}

	/**
	 * The sets in folderPath, newest first, as the server lists them: "name|bytes|kind" (kind 1 a
	 * set folder, 0 a name.zip file). Null when the folder can't be read.
	 */
	String[] retrieveBackupSet(String folderPath)
	{
		// The path is recorded even when listing the folder fails below.
		MainBackup.currentLocationPath = folderPath;
		File[] files = new File(folderPath).listFiles();
		if (files == null)
			return null;
		Arrays.sort(files, new LastModifiedComparator());
		String lines = "";
		for (int i = 0; i < files.length; i++)
		{
			String name = files[i].getName();
			// Folders count only for type 0; for type 1, only .zip entries are listed. Example: a
			// 2048-byte photos.zip gives "photos|2048|0".
			if (files[i].isDirectory() && type == 0)
				lines += name + "|" + files[i].length() + "|1\n";
			else if (name.endsWith(".zip"))
				lines += name.substring(0, name.length() - 4) + "|" + files[i].length() + "|0\n";
		}
		// "".split("\n") would give one empty element, so no matches must return an empty array
		// instead.
		return lines.equals("") ? new String[0] : lines.split("\n");
	}

	/**
	 * Fills setNames and backupEntries from the set lines and clears the delete selection.
	 */
	void parseSets(String[] sets)
	{
		backup.setNames = new String[sets.length];
		backup.backupEntries = new BackupRecord[sets.length];
		for (int i = 0; i < sets.length; i++)
		{
			// The pipe is escaped because split takes a regex; a malformed size or kind makes
			// parseLong or parseInt throw.
			String[] fields = sets[i].trim().split("\\|");
			backup.backupEntries[i] = new BackupRecord();
			backup.backupEntries[i].name = fields[0];
			backup.backupEntries[i].size = Long.parseLong(fields[1]);
			backup.backupEntries[i].type = Integer.parseInt(fields[2]);
			backup.setNames[i] = fields[0];
		}
		// Sized like setNames, so index i of each array names the same set.
		backup.selectedSets = new boolean[sets.length];
	}
}
