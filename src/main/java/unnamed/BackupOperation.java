/*
 * Runs one backup set from start to end on the calling thread. execute sets up the progress
 * dialog, wake lock and Wi-Fi lock, hands off to backupData or backupAppsMedia, then always
 * deletes the temp folder and releases the locks. It reports the result either on the UI thread or
 * into the schedule's log row. Result text accumulates in resultMessage and the last error in
 * errorDetail, which the posted runnables read. For unattended runs, the retry flags taken from
 * the schedule's entries decide which apps and media steps run, and whether a data pass closes the
 * schedule.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.valratro.android.MyBackupPro.AppItem;
import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.MyBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupPro.WifiLock;
import com.valratro.android.MyBackupRoot.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.ZipOutputStream;

/**
 * One backup run. Category 0 backs up the checked applications, photos, music and videos into
 * the set's folder (or uploads them), category 1 the checked data items into the data database,
 * zipped as name.zip into the data folder (or uploaded). Option 0 is local storage, 1 online.
 * Action 0 is the interactive run on BackupThread; the others run unattended on the caller's
 * thread and show nothing.
 */
public class BackupOperation {

	final MainBackup mainBackup;
	final int category;
	final int option;
	final String source;
	final int action;
	final String backupName;
	// Local (0) or online (1), read by the result and error runnables.
	int backupTarget;
	String resultMessage = "";
	String errorDetail = "";
	boolean retryApps;
	boolean retryPhotos;
	boolean retryMusic;
	boolean retryVideos;

	public BackupOperation(MainBackup backup, int category, int option, String source, int action, String backupName) {
		this.mainBackup = backup;
		this.category = category;
		this.option = option;
		this.source = source;
		this.action = action;
		this.backupName = backupName;
		// Starts equal to option.
		this.backupTarget = option;
	}

	/**
	 * Returns nothing; the outcome goes to the UI runnables when interactive, or into mainBackup's
	 * schedule fields otherwise.
	 */
	public void execute() {
		Context ctx = mainBackup.context;
		ProgressDialog dialog = MainBackup.progressDialog;
		boolean failed = false;
		if (action == StateConstants.INTERACTIVE) {
			Utilities.updateProgress(dialog, ctx.getString(R.string.BackingUp), 100, 0, mainBackup.activity);
			mainBackup.activity.runOnUiThread(new ShowDialogRunnable(dialog));
			WakeLocks.acquireSecondaryWakeLock(ctx);
		}
		if (option == 1)
			WifiLock.acquire(ctx);
		// Scheduled entries with AppID 50 to 53 stand for apps, photos, music and videos. For
		// example, a schedule holding 51 and 53 sets retryPhotos and retryVideos only.
		if (action != StateConstants.INTERACTIVE && mainBackup.scheduledApps != null)
			for (AppItem item : mainBackup.scheduledApps) {
				// a schedule's apps & media entries (Utilities.getItemList): set, they have the
				// planner run the category-0 pass, which reads them here again
				retryApps |= item.AppID == 50;
				retryPhotos |= item.AppID == 51;
				retryMusic |= item.AppID == 52;
				retryVideos |= item.AppID == 53;
			}
		try {
			// Any category other than 1 takes the apps and media path.
			if (category == 1)
				failed = !backupData(ctx, dialog);
			else
				failed = !backupAppsMedia(ctx, dialog);
		} catch (Exception e) {
			AppLog.logException(e, "e");
			failed = true;
			// A null exception message yields the text "null" here.
			errorDetail = "" + e.getMessage();
			if (action == StateConstants.INTERACTIVE && !MainBackup.backupCancelled)
				mainBackup.activity.runOnUiThread(new ErrorMessageTask(this, e));
		} finally {
			// Runs on success, failure and cancel alike, so no temp files outlive the run.
			Utilities.deleteFolder(MainBackup.tempFolder);
			if (action == StateConstants.INTERACTIVE) {
				dialog.dismiss();
				WakeLocks.releaseSecondaryWakeLock(ctx);
			}
			if (option == 1)
				WifiLock.release();
		}
		if (action == StateConstants.INTERACTIVE) {
			// A cancelled interactive run shows neither a result nor a refresh.
			if (!failed && !MainBackup.backupCancelled) {
				mainBackup.activity.runOnUiThread(new BackupResultTask(this));
				mainBackup.activity.runOnUiThread(new RefreshRunnable(this));
			}
		} else {
			// The result of an unattended run goes into its schedule row once, after its last pass
			// (the data pass is followed by the apps & media pass when the schedule has its entries).
			mainBackup.scheduleLog += failed ? ctx.getString(R.string.ErrorBackup) + ": " + errorDetail + "\n" + resultMessage : resultMessage;
			// Only the SCHEDULED action marks the whole schedule as failed; other unattended
			// actions affect only this pass's flag.
			if (failed && action == StateConstants.SCHEDULED)
				mainBackup.scheduleFailed = true;
			// A data pass with retry flags leaves the row open for the apps and media pass. That
			// later pass saves the combined log, and marks it successful only if neither pass
			// failed.
			if (category == 0 || !(retryApps || retryPhotos || retryMusic || retryVideos)) {
				Utilities.saveScheduleLog(ctx, mainBackup.scheduleId, mainBackup.scheduleLog, !failed && !mainBackup.scheduleFailed);
				mainBackup.utilities.stopSchedule(mainBackup.scheduleId, ctx, action);
			}
		}
	}

	/** The upload fields of this set. */
	Hashtable uploadFields() {
		Hashtable ht = new Hashtable();
		ht.put("u", "" + MainBackup.deviceId);
		ht.put("pin", MainBackup.pin);
		ht.put("pw", MainBackup.password);
		ht.put("ad", "" + category);
		ht.put("set", backupName);
		return ht;
	}

	/**
	 * Category 1: every checked data item is written into the data database by its writer, with
	 * a line per item; then the database and its files are zipped and saved or uploaded.
	 */
	boolean backupData(Context ctx, ProgressDialog dialog) throws Exception {
		List items = new java.util.ArrayList();
		// Interactive runs take the appItems whose index is checked in checkedItems; unattended
		// runs take every scheduled entry.
		if (action == StateConstants.INTERACTIVE) {
			for (int i = 0; i < mainBackup.appItems.size(); i++)
				if (mainBackup.checkedItems.containsKey(i) && mainBackup.checkedItems.get(i))
					items.add(mainBackup.appItems.get(i));
		} else if (mainBackup.scheduledApps != null) {
			items.addAll(mainBackup.scheduledApps);
		}

		mainBackup.utilities.prepareFolder(MainBackup.tempFolder);
		// Opened once only to prove the database can be created; each writer below opens it again.
		SQLiteDatabase db = Utilities.openBackupDatabase(ctx, true);
		if (db == null)
			throw new Exception(ctx.getString(R.string.ErrorOpenDB));
		db.close();

		for (int i = 0; i < items.size(); i++) {
			// A cancel stops before the next item; items already written stay in the temp folder
			// until execute deletes it.
			if (MainBackup.backupCancelled)
				return false;
			AppItem item = (AppItem) items.get(i);
			try {
				// AppIDs without a case here, such as the 50 to 53 apps and media entries, add
				// nothing.
				switch (item.AppID) {
				case 0: {
					ContactsBackupWriter w = new ContactsBackupWriter();
					w.setContext(ctx);
					w.setMainBackup(mainBackup);
					w.setBackup(MyBackup.instance);
					w.setProgressMode(action);
					db = w.openDatabase(false);
					try {
						int n = w.backupContacts(db);
						Utilities.saveBackupInfo(db, 0, ctx.getString(R.string.Contacts), 0);
						resultMessage += item.appName + ": " + n + "\n";
					} finally {
						db.close();
					}
					break;
				}
				case 6: {
					Utilities.updateProgress(dialog, ctx.getString(R.string.BackingUpHTCHomeShortcuts), -1, -1, mainBackup.activity);
					// as in the restore, a wallpaper failure leaves the shortcuts to be backed up
					try {
						WallpaperBackup.backupWallpaper(ctx, action);
					} catch (Exception ew) {
					}
					db = Utilities.openBackupDatabase(ctx, false);
					try {
						// each table the restore reads, from the provider it writes back to (a provider
						// the device lacks leaves its table empty); the launcher's is the first of its chain
						ContentResolver cr = ctx.getContentResolver();
						CalendarContractBackup.copyRows(db, "system_bookmarks", cr.query(Uri.parse("content://settings/bookmarks"), null, null, null, null));
						String[] launchers = new String[] { "com.android.launcher2", "com.android.launcher", "com.sec.android.app.twlauncher", "com.sec.android.app.launcher" };
						Cursor c = null;
						// Launchers are tried in array order, and the first provider that returns
						// a cursor is used.
						for (int l = 0; c == null && l < launchers.length; l++)
							c = cr.query(Uri.parse("content://" + launchers[l] + ".settings/favorites"), null, null, null, null);
						CalendarContractBackup.copyRows(db, "system_favorites", c);
						if (MainBackup.deviceHtcSenseType != 0) {
							CalendarContractBackup.copyRows(db, "system_favorites_hero", cr.query(Uri.parse("content://com.htc.launcher.settings/favorites"), null, null, null, null));
							CalendarContractBackup.copyRows(db, "system_widgetworkspaces_hero", cr.query(Uri.parse("content://com.htc.launcher.settings/widget_workspaces"), null, null, null, null));
							CalendarContractBackup.copyRows(db, "system_widgetitemtypes_hero", cr.query(Uri.parse("content://com.htc.launcher.settings/widget_item_types"), null, null, null, null));
						}
						// The Sense 4.0 favorites come from a second query and are written by
						// LauncherDbTransfer; this cursor is closed here.
						c = MainBackup.deviceSense40 != 1 ? null : cr.query(Uri.parse("content://com.htc.launcher.settings/favorites"), null, null, null, null);
						if (c != null) {
							LauncherDbTransfer.writeHtcFavoritesToDb(ctx, db, c, action);
							c.close();
						}
						Utilities.saveBackupInfo(db, 6, item.appName, 4);
					} finally {
						db.close();
					}
					resultMessage += item.appName + ": " + ctx.getString(R.string.Success) + "\n";
					break;
				}
				case 14:
					CalendarBackup.backupCalendar(ctx, action);
					resultMessage += item.appName + ": " + ctx.getString(R.string.Success) + "\n";
					break;
				case 17:
					PhotoBackupHelper.backupPhotos(ctx, dialog, action);
					resultMessage += item.appName + ": " + ctx.getString(R.string.Success) + "\n";
					break;
				case 18:
					resultMessage += item.appName + ": " + ApnBackup.backupApns(ctx, action) + "\n";
					break;
				}
			} catch (Throwable e) {
				// one item failing (even with an Error) leaves the others to run
				AppLog.logError(e.toString());
				resultMessage += item.appName + ": " + ctx.getString(R.string.Failed) + " " + e.getMessage() + "\n";
			}
		}
		if (MainBackup.backupCancelled)
			return false;

		// zip the database and its files
		Utilities.updateProgress(dialog, ctx.getString(R.string.Zipping) + " " + backupName, 100, 0, mainBackup.activity);
		// zipFolder is used as a prefix, so the set's zip is named after backupName.
		String zipName = MainBackup.zipFolder + backupName + ".zip";
		new File(MainBackup.zipFolder).mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipName));
		try {
			mainBackup.utilities.zipFolder(true, true, backupName, MainBackup.tempFolder, MainBackup.tempFolder, zip,
					action == StateConstants.INTERACTIVE ? dialog : null, Utilities.getSize(MainBackup.tempFolder));
		} finally {
			// Closed even when zipping throws, so the file handle is not kept.
			zip.close();
		}
		if (MainBackup.backupCancelled) {
			// A cancel during zipping leaves no partial zip behind.
			Utilities.deleteFile(zipName);
			return false;
		}

		boolean saved;
		if (option == 0) {
			new File(MainBackup.dataPath).mkdirs();
			// Only a copy that reports more than zero counts as saved.
			saved = mainBackup.utilities.copyFileWithProgress(zipName, MainBackup.dataPath + backupName + ".zip", "B",
					action == StateConstants.INTERACTIVE ? dialog : null) > 0;
		} else {
			String[] values = mainBackup.utilities.uploadFile(MainBackup.serverUrl + "/" + MainBackup.serverPath
					+ "/UploadFiles5.aspx", zipName, MainBackup.backupName + MainBackup.pathSeparator + backupName + ".zip", uploadFields(),
					action == StateConstants.INTERACTIVE ? dialog : null);
			// The server's first value "1" means stored; otherwise its fifth value becomes the
			// error detail.
			saved = values[0].equals("1");
			if (!saved)
				errorDetail = values[4];
		}
		// The local zip is deleted in both cases, because the copy or the upload already holds the
		// set.
		Utilities.deleteFile(zipName);
		if (saved && option == 0 && action != StateConstants.INTERACTIVE && MainBackup.maxFiles > 0) {
			// a schedule keeps its newest sets only
			File[] sets = new File(MainBackup.dataPath).listFiles();
			java.util.Arrays.sort(sets, new LastModifiedComparator());
			int kept = 0;
			for (int i = 0; i < sets.length; i++)
				if (sets[i].getName().startsWith(mainBackup.scheduleName + " ") && ++kept > MainBackup.maxFiles)
					sets[i].delete();
		}
		if (!saved) {
			if (action == StateConstants.INTERACTIVE && !MainBackup.backupCancelled)
				mainBackup.activity.runOnUiThread(new SaveErrorRunnable(this));
			return false;
		}
		return true;
	}

	/**
	 * Category 0: the checked applications, photos, music and videos, each writer going on from
	 * the file number the one before reached; then the set's meta database is saved or uploaded.
	 */
	boolean backupAppsMedia(Context ctx, ProgressDialog dialog) throws Exception {
		Hashtable ht = uploadFields();
		MyBackup main = MyBackup.instance;
		// Each step starts numbering at the filenum the previous step returned. For example, apps
		// ending at 12 make photos start at 12.
		int filenum = 0;
		Object[] result = null;
		String[] headings = new String[] { ctx.getString(R.string.Apps), ctx.getString(R.string.Photos),
				ctx.getString(R.string.Music), ctx.getString(R.string.Videos) };
		mainBackup.utilities.prepareFolder(MainBackup.tempFolder);
		// Checked before any upload, so a blocked schedule fails with the matching message and
		// sends nothing.
		if (option == 1 && action != StateConstants.INTERACTIVE && (MainBackup.onlineAppBackup == 0 || MainBackup.licenseType == 1)) {
			// online, apps & media go only where the Backup button lets them (BackupConfirmListener)
			errorDetail = ctx.getString(MainBackup.onlineAppBackup == 0 ? R.string.ApplicationsOnlineBackupDisabled
					: R.string.ApplicationsOnlineBackupRestoreTrial);
			return false;
		}
		if (option == 1) {
			// the account's space before the first file goes up
			mainBackup.utilities.requestUsedSpace(MainBackup.serverUrl + "/" + MainBackup.serverPath
					+ "/GetUsedOnlineSpace.aspx?" + mainBackup.utilities.getAuthQuery());
			// The counter restarts at zero after the account's space has been requested.
			MainBackup.usedSpace = 0;
		}

		// step is also the index into headings: 0 apps, 1 photos, 2 music, 3 videos.
		for (int step = 0; step < 4; step++) {
			if (MainBackup.backupCancelled)
				return false;
			result = null;
			if (action != StateConstants.INTERACTIVE) {
				// the unattended pass backs up what is new since the last "Schedule" meta; online,
				// music and videos only where the list offers them (ShowBackupListDialog)
				boolean media = option == 0 || MainBackup.onlineMediaOption == 1;
				if (step == 0 && retryApps) {
					result = AppBackupManager.scheduleBackup(ctx, 0, option, backupName, ht, filenum);
					// in root mode its backupApps stopped the Market app, as on the interactive path
					if (MainBackup.rootMode)
						Utilities.setAppState(ctx, Utilities.getInstalledApp(ctx, "com.android.vending"), true);
				} else if (step == 1 && retryPhotos)
					result = PhotoBackupHelper.prepareScheduledPhotos(ctx, 0, option, backupName, ht, filenum);
				else if (step == 2 && retryMusic && media)
					result = MusicBackupHelper.backupNewMusic(ctx, 0, option, backupName, ht, filenum);
				else if (step == 3 && retryVideos && media)
					result = VideoBackups.prepareVideoBackup(ctx, 0, option, backupName, ht, filenum);
			} else if (step == 0 && MainBackup.appCount > 0) {
				if (MainBackup.rootMode) {
					result = AppBackupManager.backupApps(ctx, MainBackup.installedApps, action, option, main, backupName, ht, filenum);
					// backupApps stopped the Market app to read its database
					Utilities.setAppState(ctx, Utilities.getInstalledApp(ctx, "com.android.vending"), true);
				} else
					result = AppBackupManager.backupApkFiles(ctx, MainBackup.installedApps, action, option, main, backupName, ht, filenum);
			} else if (step == 1 && MainBackup.photoCount > 0)
				result = PhotoBackupHelper.sendPhotos(ctx, MainBackup.photoList, action, option, main, backupName, ht, filenum);
			else if (step == 2 && MainBackup.musicCount > 0)
				result = MusicBackupHelper.backupMusicItems(ctx, MainBackup.musicList, action, option, main, backupName, ht, filenum);
			else if (step == 3 && MainBackup.videoCount > 0)
				result = VideoBackups.backupVideos(ctx, MainBackup.videoList, action, option, main, backupName, ht, filenum);
			// A skipped step keeps the current filenum.
			if (result == null)
				continue;
			resultMessage += headings[step] + ":\n" + result[1] + "\n";
			// Read as: [0] success, [1] summary text, [2] error text, [3] byte count, [4] next
			// file number.
			filenum = ((Integer) result[4]).intValue();
			long bytes = ((Long) result[3]).longValue();
			// A byte count of 0, -1 or -2 fails the set as well, even when [0] reports success.
			if (!((Boolean) result[0]).booleanValue() || bytes == -1 || bytes == -2 || bytes == 0) {
				errorDetail = "" + result[2];
				if (action == StateConstants.INTERACTIVE && !MainBackup.backupCancelled)
					mainBackup.activity.runOnUiThread(new SaveErrorRunnable(this));
				return false;
			}
		}
		if (MainBackup.backupCancelled)
			return false;

		// Unattended runs always write their meta under "Schedule", which is where the next
		// unattended pass finds what is new.
		String folder = action == StateConstants.INTERACTIVE ? backupName : "Schedule";
		if (option == 0) {
			// A count of zero or less means no meta was written.
			if (Utilities.saveMetaLocally(ctx, folder, action) <= 0) {
				errorDetail = ctx.getString(R.string.MetaDataNotFound);
				if (action == StateConstants.INTERACTIVE)
					mainBackup.activity.runOnUiThread(new SaveErrorRunnable(this));
				return false;
			}
		} else {
			String[] values = mainBackup.utilities.uploadMeta(ctx, folder, ht, action);
			// Same success test as the data upload: "1" first, the error detail in the fifth
			// value.
			if (!values[0].equals("1")) {
				errorDetail = values[4];
				if (action == StateConstants.INTERACTIVE)
					mainBackup.activity.runOnUiThread(new SaveErrorRunnable(this));
				return false;
			}
		}
		return true;
	}
}
