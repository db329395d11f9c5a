/*
 * Worker started by DataRestoreController.startRestore, whose fields serve as its output. For each
 * selected index it reads the AppID from appItems and calls the matching restore: DataRestorer,
 * BookmarkRestorer, CalendarBackup, ApnBackup, or restoreContentProvider for any other id. On
 * success it raises itemCount, moves the shared progress dialog and appends a line. After the loop
 * it may restore the SMS threads, then deletes the temporary files, dismisses the dialog, posts
 * RestoreDoneNotifier and releases the locks. Anything that escapes the per-item catches goes to
 * RestoreErrorNotifier instead.
 */
package unnamed;

import android.content.ContentResolver;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupPro.WifiLock;
import com.valratro.android.MyBackupRoot.R;

/**
 * Restores each selected item in turn off the UI thread, gathers one line of result text per item
 * in restoreTask.extraWarning, and posts the final dialog back to the UI thread.
 */
class DataRestoreThread extends Thread {

	/**
	 * Only the value 1 is tested here, to decide whether the WifiLock is released at the end.
	 */
	final int mode;
	/**
	 * The controller whose backup, counters and text this thread fills. The notifiers receive this
	 * thread, which gives them access to it.
	 */
	final DataRestoreController restoreTask;

	/**
	 * mode is the syncFlag that startRestore tested before taking the Wi-Fi lock, so the release
	 * at the end follows the same condition.
	 */
	DataRestoreThread(final DataRestoreController task, final int mode) {
		this.restoreTask = task;
		this.mode = mode;
	}

	@Override
	public void run() {
		// The outer try only catches what escapes the per-item catches: restoreSmsThreads, the
		// file cleanup, the dialog dismiss, or a failing lookup in appItems.
		try {
			// Every content provider restore in this run goes through this one resolver.
			final ContentResolver cr = this.restoreTask.backup.context.getContentResolver();
			// The result fields are cleared first so that flags and text from an earlier run do
			// not leak into this run's summary.
			this.restoreTask.hasOtherData = false;
			this.restoreTask.hasOtherSettings = false;
			// itemCount is not reset here, so it keeps rising from whatever value the controller
			// already held.
			this.restoreTask.extraWarning = "";
			// One restorer, built with the same mode, serves every item in the loop.
			final DataRestorer restorer = new DataRestorer(this.restoreTask.backup, this.mode);
			// selectedItems and appItems are parallel by index. The loop length comes from
			// selectedItems, so appItems must have at least as many entries. Unselected indices
			// are skipped and get no message.
			for (int i = 0; i < this.restoreTask.backup.selectedItems.length; i++) {
				if (this.restoreTask.backup.selectedItems[i]) {
					// Dispatch is on AppID. IDs 0 to 18 are fixed item kinds, and any other ID
					// goes to the generic content-provider restore at the end. Each branch has its
					// own try/catch, so a failure only adds a fail line and the loop goes on with
					// the next item.
					if (this.restoreTask.backup.appItems.get(i).AppID == 0) {
						// Every branch follows the same order: restore, count, progress, success
						// line, hasOtherData. When the restore throws, only the fail line is
						// written.
						try {
							restorer.restoreContacts(cr);
							// itemCount grows only after a successful restore, so progress counts
							// successes, not attempts. For example, if three items are selected
							// and the second throws, the count rises by 2.
							this.restoreTask.itemCount++;
							// An empty text and -1 go with the new itemCount, in the slots where
							// startRestore passed the RestoringData text, selectedCount and 0.
							Utilities.updateProgress(MainBackup.progressDialog, "", -1, this.restoreTask.itemCount, this.restoreTask.backup.activity);
							// The items run one after another on this thread, so the summary lines
							// follow appItems order.
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.ContactsSuccess)
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
							// A single success anywhere is enough for the done dialog to add the
							// restart instructions.
							this.restoreTask.hasOtherData = true;
						} catch (final Exception e) {
							AppLog.logException(e, "e");
							// e.getMessage() may be null. String concatenation then writes the
							// text "null" into the line.
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.ContactsFail) + e.getMessage() + ". "
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
						}
					} else if (this.restoreTask.backup.appItems.get(i).AppID == 1) {
						try {
							// Bookmarks go through the static BookmarkRestorer, which opens and
							// closes its own handle on the backup database, so restorer plays no
							// part in them.
							BookmarkRestorer.restoreBookmarks(this.restoreTask.backup.context, cr);
							this.restoreTask.itemCount++;
							Utilities.updateProgress(MainBackup.progressDialog, "", -1, this.restoreTask.itemCount, this.restoreTask.backup.activity);
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.BookmarkSuccess)
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
							this.restoreTask.hasOtherData = true;
						} catch (final Exception e) {
							AppLog.logException(e, "e");
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.BookmarkFail) + e.getMessage() + ". "
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
						}
					} else if (this.restoreTask.backup.appItems.get(i).AppID == 2) {
						try {
							// Of all the branches, only the SMS one can enable the later
							// restoreSmsThreads call, and only when this call returns normally.
							restorer.restoreSms(cr);
							this.restoreTask.itemCount++;
							Utilities.updateProgress(MainBackup.progressDialog, "", -1, this.restoreTask.itemCount, this.restoreTask.backup.activity);
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.SMSSuccess)
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
							this.restoreTask.hasOtherData = true;
							// The SMS threads are restored once the other items are done.
							this.restoreTask.hasOtherSettings = true;
						} catch (final Exception e) {
							AppLog.logException(e, "e");
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.SMSFail) + e.getMessage() + ". "
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
						}
					}

					else if (this.restoreTask.backup.appItems.get(i).AppID == 3) {
						try {
							// MMS sets only hasOtherData, so a run that restores MMS without SMS
							// does not restore the threads.
							restorer.restoreMms(cr);
							this.restoreTask.itemCount++;
							Utilities.updateProgress(MainBackup.progressDialog, "", -1, this.restoreTask.itemCount, this.restoreTask.backup.activity);
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.MMSSuccess)
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
							this.restoreTask.hasOtherData = true;
						} catch (final Exception e) {
							AppLog.logException(e, "e");
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.MMSFail) + e.getMessage() + ". "
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
						}
					}

					else if (this.restoreTask.backup.appItems.get(i).AppID == 4) {
						try {
							// Takes no resolver, unlike the provider-backed restores above it.
							restorer.restoreAKNotepad();
							this.restoreTask.itemCount++;
							Utilities.updateProgress(MainBackup.progressDialog, "", -1, this.restoreTask.itemCount, this.restoreTask.backup.activity);
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.AKSuccess)
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
							this.restoreTask.hasOtherData = true;
						} catch (final Exception e) {
							AppLog.logException(e, "e");
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.AKFail) + e.getMessage() + ". "
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
						}
					}

					else if (this.restoreTask.backup.appItems.get(i).AppID == 5) {
						try {
							// System settings are written through the same resolver cr as the
							// other provider restores.
							restorer.restoreSystemSettings(cr);
							this.restoreTask.itemCount++;
							Utilities.updateProgress(MainBackup.progressDialog, "", -1, this.restoreTask.itemCount, this.restoreTask.backup.activity);
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.SettingsSuccess)
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
							this.restoreTask.hasOtherData = true;
						} catch (final Exception e) {
							AppLog.logException(e, "e");
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.SettingsFail) + e.getMessage() + ". "
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
						}
					}

					else if (this.restoreTask.backup.appItems.get(i).AppID == 6) // restore home shortcuts
					{
						try {
							// Home shortcuts, call log and alarms (ids 6 to 8) all restore through
							// cr and log their failures, as the earlier branches do.
							restorer.restoreHomeShortcuts(cr);
							this.restoreTask.itemCount++;
							Utilities.updateProgress(MainBackup.progressDialog, "", -1, this.restoreTask.itemCount, this.restoreTask.backup.activity);
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.ShortcutsSuccess)
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
							this.restoreTask.hasOtherData = true;
						} catch (final Exception e) {
							AppLog.logException(e, "e");
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.ShortcutsFail) + e.getMessage() + ". "
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
						}
					} else if (this.restoreTask.backup.appItems.get(i).AppID == 7) // restore call log
					{
						try {
							restorer.restoreCallLog(cr);
							this.restoreTask.itemCount++;
							Utilities.updateProgress(MainBackup.progressDialog, "", -1, this.restoreTask.itemCount, this.restoreTask.backup.activity);
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.CallLogSuccess)
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
							this.restoreTask.hasOtherData = true;
						} catch (final Exception e) {
							AppLog.logException(e, "e");
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.CallLogFail) + e.getMessage() + ". "
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
						}
					} else if (this.restoreTask.backup.appItems.get(i).AppID == 8) // restore alarms
					{
						try {
							restorer.restoreAlarms(cr);

							this.restoreTask.itemCount++;
							Utilities.updateProgress(MainBackup.progressDialog, "", -1, this.restoreTask.itemCount, this.restoreTask.backup.activity);
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.AlarmsSuccess)
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
							this.restoreTask.hasOtherData = true;
						} catch (final Exception e) {
							AppLog.logException(e, "e");
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.AlarmsFail) + e.getMessage() + ". "
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
						}
					} else if (this.restoreTask.backup.appItems.get(i).AppID == 9) // restore aTrackDog
					{
						try {
							restorer.restoreATrackDog();

							this.restoreTask.itemCount++;
							Utilities.updateProgress(MainBackup.progressDialog, "", -1, this.restoreTask.itemCount, this.restoreTask.backup.activity);
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.aTrackDogSuccess)
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
							this.restoreTask.hasOtherData = true;
						} catch (final Exception e) {
							// From here through id 13, the catch writes the fail line without
							// calling AppLog, so the summary text is the only record of these
							// failures.
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.aTrackDogFail) + e.getMessage() + ". "
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
						}
					} else if (this.restoreTask.backup.appItems.get(i).AppID == 10) // restore StreamFurious
					{
						try {
							restorer.restoreStreamFurious();

							this.restoreTask.itemCount++;
							Utilities.updateProgress(MainBackup.progressDialog, "", -1, this.restoreTask.itemCount, this.restoreTask.backup.activity);
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.StreamFuriousSuccess)
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
							this.restoreTask.hasOtherData = true;
						} catch (final Exception e) {
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.StreamFuriousFail) + e.getMessage() + ". "
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
						}
					} else if (this.restoreTask.backup.appItems.get(i).AppID == 11) // restore aHome
					{
						try {
							restorer.restoreAHome();

							this.restoreTask.itemCount++;
							Utilities.updateProgress(MainBackup.progressDialog, "", -1, this.restoreTask.itemCount, this.restoreTask.backup.activity);
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.aHomeSuccess)
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
							this.restoreTask.hasOtherData = true;
						} catch (final Exception e) {
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.aHomeFail) + e.getMessage() + ". "
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
						}
					} else if (this.restoreTask.backup.appItems.get(i).AppID == 12) // restore personal dictionary
					{
						try {
							// Among ids 9 to 13, only the dictionary restore uses the resolver.
							restorer.restoreDictionary(cr);

							this.restoreTask.itemCount++;
							Utilities.updateProgress(MainBackup.progressDialog, "", -1, this.restoreTask.itemCount, this.restoreTask.backup.activity);
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.DictionarySuccess)
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
							this.restoreTask.hasOtherData = true;
						} catch (final Exception e) {
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.DictionaryFail) + e.getMessage() + ". "
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
						}
					} else if (this.restoreTask.backup.appItems.get(i).AppID == 13) // restore Note Everything
					{
						try {
							restorer.restoreNoteEverything();

							this.restoreTask.itemCount++;
							Utilities.updateProgress(MainBackup.progressDialog, "", -1, this.restoreTask.itemCount, this.restoreTask.backup.activity);
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.NoteEverythingSuccess)
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
							this.restoreTask.hasOtherData = true;
						} catch (final Exception e) {
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.NoteEverythingFail) + e.getMessage() + ". "
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
						}
					} else if (this.restoreTask.backup.appItems.get(i).AppID == 14) // restore calendar
					{
						try {
							// The calendar branch calls CalendarBackup.restoreCalendar directly.
							// This class does not choose between it and CalendarContractBackup.
							CalendarBackup.restoreCalendar(this.restoreTask.backup.context, cr);

							this.restoreTask.itemCount++;
							Utilities.updateProgress(MainBackup.progressDialog, "", -1, this.restoreTask.itemCount, this.restoreTask.backup.activity);
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.CalendarSuccess)
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
							this.restoreTask.hasOtherData = true;
						} catch (final Exception e) {
							AppLog.logException(e, "e");
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.CalendarFail) + e.getMessage() + ". "
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
						}
					} else if (this.restoreTask.backup.appItems.get(i).AppID == 15) // restore music playlists
					{
						try {
							restorer.restoreMusicPlaylists();

							this.restoreTask.itemCount++;
							Utilities.updateProgress(MainBackup.progressDialog, "", -1, this.restoreTask.itemCount, this.restoreTask.backup.activity);
							// Only the success text depends on is_api: below 15 it is
							// MusicPlayListSuccess, from 15 on it is the NoGoogle variant. The
							// failure text is the same either way.
							if (MainBackup.sdkVersion < 15) {
								this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.MusicPlayListSuccess)
										+ this.restoreTask.backup.context.getString(R.string.BreakLine);
							} else {
								this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.MusicPlayListSuccessNoGoogle)
										+ this.restoreTask.backup.context.getString(R.string.BreakLine);
							}
							this.restoreTask.hasOtherData = true;
						} catch (final Exception e) {
							AppLog.logException(e, "e");
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.MusicPlayListFail) + e.getMessage() + ". "
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
						}
					} else if (this.restoreTask.backup.appItems.get(i).AppID == 16) // restore music files
					{
						try {
							// Music files and photo files take no resolver. The SDK check above
							// affects only the playlist success text.
							restorer.restoreMusicFiles();

							this.restoreTask.itemCount++;
							Utilities.updateProgress(MainBackup.progressDialog, "", -1, this.restoreTask.itemCount, this.restoreTask.backup.activity);
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.MusicSuccess)
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
							this.restoreTask.hasOtherData = true;
						} catch (final Exception e) {
							AppLog.logException(e, "e");
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.MusicFail) + e.getMessage() + ". "
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
						}
					} else if (this.restoreTask.backup.appItems.get(i).AppID == 17) // restore photo files
					{
						try {
							restorer.restorePhotoFiles();

							this.restoreTask.itemCount++;
							Utilities.updateProgress(MainBackup.progressDialog, "", -1, this.restoreTask.itemCount, this.restoreTask.backup.activity);
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.PhotosSuccess)
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
							this.restoreTask.hasOtherData = true;
						} catch (final Exception e) {
							AppLog.logException(e, "e");
							this.restoreTask.extraWarning += this.restoreTask.backup.context.getString(R.string.PhotosFail) + e.getMessage() + ". "
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
						}
					} else if (this.restoreTask.backup.appItems.get(i).AppID == 18) // restore APNs
					{
						try {
							// APNs come from the static ApnBackup with the context and resolver,
							// so restorer plays no part in them.
							ApnBackup.restoreApns(this.restoreTask.backup.context, cr);

							this.restoreTask.itemCount++;
							Utilities.updateProgress(MainBackup.progressDialog, "", -1, this.restoreTask.itemCount, this.restoreTask.backup.activity);
							// APNs have no dedicated strings, so a fixed "APNs " prefix is joined
							// with the generic Success and Failed texts.
							this.restoreTask.extraWarning += "APNs " + this.restoreTask.backup.context.getString(R.string.Success)
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
							// APN success counts toward hasOtherData like every other item.
							this.restoreTask.hasOtherData = true;
						} catch (final Exception e) {
							AppLog.logException(e, "e");
							this.restoreTask.extraWarning += "APNs " + this.restoreTask.backup.context.getString(R.string.Failed) + e.getMessage() + ". "
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
						}
					} else {
						try {
							// fileNotFound is a shared flag on backup that is read after the call.
							// Clearing it first keeps a value left by an earlier item from marking
							// this one.
							this.restoreTask.backup.fileNotFound = false;
							// Unlike the fixed branches, the generic restore receives the whole
							// appItems entry rather than only its id.
							restorer.restoreContentProvider(this.restoreTask.backup.appItems.get(i));
							this.restoreTask.itemCount++;
							Utilities.updateProgress(MainBackup.progressDialog, "", -1, this.restoreTask.itemCount, this.restoreTask.backup.activity);
							// hasOtherData is set before the fileNotFound check, so an item
							// restored without its file still counts as data.
							this.restoreTask.hasOtherData = true;
							// Read right after the call, so it reflects this item only. For
							// example, an item whose file is missing produces its appName, ": "
							// and the SuccessFileNotFound text.
							if (this.restoreTask.backup.fileNotFound) {
								this.restoreTask.extraWarning += this.restoreTask.backup.appItems.get(i).appName + ": "
										+ this.restoreTask.backup.context.getString(R.string.SuccessFileNotFound)
										+ this.restoreTask.backup.context.getString(R.string.BreakLine);
							} else {
								this.restoreTask.extraWarning += this.restoreTask.backup.appItems.get(i).appName + ": "
										+ this.restoreTask.backup.context.getString(R.string.Success) + this.restoreTask.backup.context.getString(R.string.BreakLine);
							}
						} catch (final Exception e) {
							AppLog.logException(e, "e");
							// Generic items are named by appName, and unlike the fixed branches
							// this failure line puts ": " before the message.
							this.restoreTask.extraWarning += this.restoreTask.backup.appItems.get(i).appName + ": "
									+ this.restoreTask.backup.context.getString(R.string.Failed) + ": " + e.getMessage() + "."
									+ this.restoreTask.backup.context.getString(R.string.BreakLine);
						}
					}
				}
			}

			// Thread restore runs once, after all items, and only if an SMS restore succeeded
			// during this run (hasOtherSettings was cleared at the start).
			if (this.restoreTask.hasOtherSettings) {
				// Runs outside the per-item catches, so a throw here skips the cleanup below and
				// goes to the error dialog.
				restorer.restoreSmsThreads(cr);
			}

			// tempFolder and the zip at zipFolder + restoreFolder + ".zip" are deleted after
			// the last item. The error path below does not delete them.
			Utilities.deleteFolder(MainBackup.tempFolder);
			// The same zip path that ContactsBookmarksRestoreThread deletes after its restore.
			Utilities.deleteFile(MainBackup.zipFolder + MainBackup.restoreFolder + ".zip");

			// The progress dialog is dismissed before the summary is posted.
			MainBackup.progressDialog.dismiss();

			// Dialogs must be built on the UI thread, so the summary is posted there. This thread
			// does not wait for it to run.
			this.restoreTask.backup.activity.runOnUiThread(new RestoreDoneNotifier(this));
			// The WifiLock release is tied to mode 1, while the secondary wake lock below is
			// released for every mode.
			if (this.mode == 1) {
				WifiLock.release();
			}
			WakeLocks.releaseSecondaryWakeLock(this.restoreTask.backup.context);
		} catch (final Exception e) {
			AppLog.logException(e, "e");
			// The dialog is dismissed on this path too, so a failure outside an item does not
			// leave it on screen.
			MainBackup.progressDialog.dismiss();
			// Only the error dialog is shown here; the per-item lines gathered so far are not
			// displayed.
			this.restoreTask.backup.activity.runOnUiThread(new RestoreErrorNotifier(this, e));
			if (this.mode == 1) {
				// The same condition as on the success path, so a failed run releases the Wi-Fi
				// lock exactly when a successful one would.
				WifiLock.release();
			}
			WakeLocks.releaseSecondaryWakeLock(this.restoreTask.backup.context);
		}

	}

}
