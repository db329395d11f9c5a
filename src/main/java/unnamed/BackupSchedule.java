/*
 * Holds the settings of one backup schedule (name, location, frequency, maximum file count, hour
 * and minute) together with the MainBackup whose context supplies strings and database access.
 * saveSchedule shows a progress dialog and hands this object to a ScheduleSaveThread. openDatabase
 * opens the backup database, creates the schedule and version tables when it can, and stamps the
 * current version number.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

public class BackupSchedule {
	String scheduleName;
	int backupLocation;
	int backupFrequency;
	int maxFiles;
	int hour;
	int minute;
	final MainBackup backup;

	BackupSchedule(final MainBackup backupBkup, final String name, final int backupLoc, final int backupFreq, final int maxFiles, final int hour,
			final int minute) {
		this.backup = backupBkup;
		this.scheduleName = name;
		this.backupLocation = backupLoc;
		this.backupFrequency = backupFreq;
		this.maxFiles = maxFiles;
		this.hour = hour;
		this.minute = minute;
	}

	/**
	 * The dialog is stored in the static MainBackup.progressDialog so that other code can reach
	 * it, and it is shown before the thread starts so it is visible while saving runs.
	 */
	public void saveSchedule() {
		MainBackup.progressDialog = NonCancelableProgressDialog.showProgress(this.backup.context, this.backup.context.getString(R.string.PleaseWait),
				this.backup.context.getString(R.string.SavingSchedule), true);
		(new ScheduleSaveThread(this)).start();
	}

	final SQLiteDatabase openDatabase() throws Exception {
		final String valStringCreate = "Insert into DBVersion values(" + MainBackup.dbVersion + ");";
		final String valStringUpdate = "Update DBVersion set _id = " + MainBackup.dbVersion + ";";
		final SQLiteDatabase db = Utilities.openDatabase(this.backup.context, "mybackup.db");
		// A null handle is turned into an exception that carries the localized open-error text, so
		// callers see one failure path.
		if (db == null) {
			throw new Exception(this.backup.context.getString(R.string.ErrorOpenDB));
		}
		// the tables may already exist; the version row is updated in any case
		try {
			// If the schedule table already exists, this statement throws and the remaining
			// statements in the try are skipped, so the insert runs only on a first-time creation.
			db.execSQL("CREATE TABLE schedule (_id INTEGER PRIMARY KEY,name TEXT, whichBackupLocation INTEGER,whichBackupTypes TEXT, BackupFreq INTEGER, BackupMaxFiles INTEGER, "
					+ "LastAttemptedBackup DATE, LastSuccessBackup DATE, LastBackupLog TEXT, LastBackupError TEXT,HourOfDay INTEGER ,Minute INTEGER , Enabled INTEGER );");
			db.execSQL("CREATE TABLE DBVersion (_id INTEGER PRIMARY KEY);");
			db.execSQL(valStringCreate);
		} catch (final Exception e) {
			AppLog.logException(e, "e");
		} finally {
			// This update runs on both paths, and the return inside finally hands back the open
			// database even when table creation failed.
			db.execSQL(valStringUpdate);
			return db;
		}
	}

}
