/*
 * Tests restoring and viewing applications & media sets. makeAppsMediaSet writes a set with an
 * APK, a photo, a song and a video, plus a database whose meta, Apps and media tables describe
 * them, with media paths under storageRoot. Each test opens the set, ticks group checkboxes in its
 * ExpandableListView and presses OK. It then skips dialogs until the one titled Done, whose text
 * is the log for each item. The cases are: installing through the package installer without root,
 * missing media files logged as failed, installing with pm in root mode from an old zip-format set
 * and then restoring the app's data, closing the set database after a cancel, and the view
 * listing.
 */
package com.valratro.android.MyBackupPro;

import static com.valratro.android.MyBackupPro.RestoreDataTest.OTHER_DEVICE;
import static com.valratro.android.MyBackupPro.RestoreDataTest.button;
import static com.valratro.android.MyBackupPro.RestoreDataTest.next;
import static com.valratro.android.MyBackupPro.DataBackupTest.next;
import static com.valratro.android.MyBackupPro.RestoreDataTest.openSet;
import static com.valratro.android.MyBackupPro.DataBackupTest.start;
import static com.valratro.android.MyBackupPro.RestoreDataTest.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.valratro.android.MyBackupRoot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Restore and View of an applications & media set. */
@RunWith(RobolectricTestRunner.class)
public class RestoreAppsMediaTest {

	/**
	 * Uses the platform default charset, which is enough for the ASCII contents written by the
	 * tests.
	 */
	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()));
	}

	/** The set folder <localFolder><name>: an app, a photo, a song and a video, and its meta database. */
	static void makeAppsMediaSet(File set) throws Exception {
		// Files sit in per-kind folders and are named by index (Photo_1 for media row 1); the
		// tables give the name and path each one is restored to.
		AppsMediaBackupTest.file(set, "Apps/com.example.notes_12.apk", "APK bytes");
		AppsMediaBackupTest.file(set, "Photos/Photo_1", "JPEG");
		AppsMediaBackupTest.file(set, "Music/Music_1", "MP3");
		AppsMediaBackupTest.file(set, "Videos/Video_1", "MP4");
		// The database is named after OTHER_DEVICE.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(set, OTHER_DEVICE + MainBackup.dbExtension), null);
		// The root test later changes meta row 4 of its own copy to 200.
		table(db, "meta", "_id INTEGER PRIMARY KEY,value TEXT", new Object[] { 0, "30" }, new Object[] { 4, "262" });
		// One app, Notes, at version code 12, matching the _12 in the APK's file name.
		table(db, "Apps", "appName,appPackage,appPath,dataDir,appVersion,appVersionCode INTEGER,appType INTEGER,backupType INTEGER,appSize INTEGER",
				new Object[] { "Notes", "com.example.notes", "/data/app/com.example.notes.apk", "/data/data/com.example.notes", "1.2", 12, 0, 0, 9 });
		// Media paths sit under storageRoot, which is where the restore test reads the files back.
		String base = MainBackup.storageRoot;
		table(db, "media_images2", "_id INTEGER,_data,_display_name,_size INTEGER", new Object[] { 1, base + "/DCIM/beach.jpg", "beach.jpg", 4 });
		table(db, "media_music2", "_id INTEGER,_data,_display_name,_size INTEGER", new Object[] { 1, base + "/Music/song.mp3", "song.mp3", 3 });
		table(db, "media_video2", "_id INTEGER,_data,_display_name,_size INTEGER", new Object[] { 1, base + "/Movies/clip.mp4", "clip.mp4", 3 });
		db.close();
	}

	static ExpandableListView list(AlertDialog dialog) {
		return (ExpandableListView) shadowOf(dialog).getView();
	}

	@Test
	public void appsMediaSetRestoresItsFilesAndInstallsItsApk() throws Exception {
		// With root turned off, the APK goes to the package installer.
		Utilities.savePreference(RuntimeEnvironment.getApplication(), "useRoot", false);
		MyBackup backup = start();
		// A local set folder under localFolder.
		makeAppsMediaSet(new File(MainBackup.localFolder + "AppsMedia_1"));
		// This device has the photo's and the song's folders, not the video's.
		new File(MainBackup.storageRoot + "/DCIM").mkdirs();
		new File(MainBackup.storageRoot + "/Music").mkdirs();
		// Opens the first local set from main-screen button 1 (Restore).
		AlertDialog dialog = openSet(backup, 1, 0);
		ExpandableListView view = list(dialog);
		// Ticks all four groups: apps, photos, music and videos.
		for (int g = 0; g < 4; g++)
			((CheckBox) view.getExpandableListAdapter().getGroupView(g, false, null, view).findViewById(R.id.checkGroup)).performClick();
		button(dialog, DialogInterface.BUTTON_POSITIVE);

		// Without root the package installer gets the APK; the test installs it as the installer would.
		ShadowActivity.IntentForResult install = null;
		// Polls about 9 s for the install activity started for a result.
		for (int i = 0; i < 300 && install == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(backup).getNextStartedActivityForResult();
			Thread.sleep(30);
		}
		// The installer receives the APK by its package-archive MIME type, and the file at the
		// intent's data path holds the set's bytes.
		assertEquals("application/vnd.android.package-archive", install.intent.getType());
		assertEquals("APK bytes", read(install.intent.getData().getPath()));
		// The package is installed on the shadow and RESULT_OK is delivered, as the installer
		// would do, so the restore can go on.
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.example.notes";
		shadowOf(backup.getPackageManager()).installPackage(pi);
		shadowOf(backup).receiveResult(install.intent, Activity.RESULT_OK, null);
		// The Done text sits in the dialog's own view (linkified).
		AlertDialog done = next();
		// Other dialogs may come first, so dialogs are skipped until the one titled Done.
		while (!String.valueOf(shadowOf(done).getTitle()).equals(backup.getString(R.string.Done)))
			done = next(done);
		String log = DataBackupTest.text(done);
		assertTrue(log, log.contains("Notes: " + backup.getString(R.string.Success)));

		assertEquals("com.example.notes", backup.getPackageManager().getPackageInfo("com.example.notes", 0).packageName);
		assertEquals("JPEG", read(MainBackup.storageRoot + "/DCIM/beach.jpg"));
		assertEquals("MP3", read(MainBackup.storageRoot + "/Music/song.mp3"));
		// The video's folder was not there, so the video is restored under storageRoot/Videos with
		// its display name.
		assertEquals("MP4", read(MainBackup.storageRoot + "/Videos/clip.mp4"));
	}

	@Test
	public void mediaFilesMissingFromTheSetAreReportedFailed() throws Exception {
		MyBackup backup = start();
		// The set is built, then its media files are deleted, so only their rows remain.
		File set = new File(MainBackup.localFolder + "AppsMedia_4");
		makeAppsMediaSet(set);
		for (String f : new String[] { "Photos/Photo_1", "Music/Music_1", "Videos/Video_1" })
			new File(set, f).delete();
		AlertDialog dialog = openSet(backup, 1, 0);
		ExpandableListView view = list(dialog);
		// Ticks groups 1 to 3, the media groups, and leaves the app unticked.
		for (int g = 1; g < 4; g++)
			((CheckBox) view.getExpandableListAdapter().getGroupView(g, false, null, view).findViewById(R.id.checkGroup)).performClick();
		button(dialog, DialogInterface.BUTTON_POSITIVE);
		AlertDialog done = next();
		while (!String.valueOf(shadowOf(done).getTitle()).equals(backup.getString(R.string.Done)))
			done = next(done);
		String log = DataBackupTest.text(done);
		for (String name : new String[] { "beach.jpg", "song.mp3", "clip.mp4" })
			assertTrue(log, log.contains(name + ": " + backup.getString(R.string.Failed)));
	}

	@Test
	public void inRootModeTheAppsRestoreAsksApksOrDataAndInstallsThroughPm() throws Exception {
		// Root mode with pm for installs and without BusyBox.
		Utilities.savePreference(RuntimeEnvironment.getApplication(), "useRoot", true);
		Utilities.savePreference(RuntimeEnvironment.getApplication(), "usePMforRestore", true);
		Utilities.savePreference(RuntimeEnvironment.getApplication(), "useBusyBox", false);
		MyBackup backup = start();
		// Forces root to count as available.
		MainBackup.rootAvailable = true;
		// An old-format set: <name>.zip holding the APK and the database of the device that made it.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "zipset");
		makeAppsMediaSet(dir);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(dir, OTHER_DEVICE + MainBackup.dbExtension).getPath(), null, 0);
		// This zipped set gets 200 in meta row 4, where makeAppsMediaSet wrote 262.
		db.execSQL("update meta set value='200' where _id=4");
		// The app's data too, put back under dataDir.
		File data = new File(RuntimeEnvironment.getApplication().getCacheDir(), "appdata/com.example.notes");
		data.getParentFile().mkdirs();
		// With backupType 2 and dataDir in the cache, the second restore below puts the data files
		// there.
		db.execSQL("update Apps set backupType=2, dataDir=?", new Object[] { data.getPath() });
		db.close();
		// The app's data files sit in a folder named after the package.
		AppsMediaBackupTest.file(dir, "com.example.notes/files/note.txt", "note");
		new File(MainBackup.localFolder).mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(MainBackup.localFolder + "AppsMedia_3.zip"));
		for (String name : new String[] { OTHER_DEVICE + MainBackup.dbExtension, "Apps/com.example.notes_12.apk", "com.example.notes/files/note.txt" }) {
			// In the zip, the APK entry is named com.example.notes in place of
			// Apps/com.example.notes_12.apk; the database and the data folder keep their names.
			zip.putNextEntry(new ZipEntry(name.replace("Apps/com.example.notes_12", "com.example.notes")));
			zip.write(Files.readAllBytes(new File(dir, name).toPath()));
		}
		zip.close();
		AlertDialog dialog = openSet(backup, 1, 0);
		ExpandableListView view = list(dialog);
		// The old-format set still lists its one app.
		assertEquals(1, view.getExpandableListAdapter().getChildrenCount(0));
		((CheckBox) view.getExpandableListAdapter().getGroupView(0, false, null, view).findViewById(R.id.checkGroup)).performClick();
		button(dialog, DialogInterface.BUTTON_POSITIVE);
		AlertDialog question = next();
		// The question's positive button reads Apks, and choosing it installs the APK.
		assertEquals(backup.getString(R.string.Apks), String.valueOf(question.getButton(DialogInterface.BUTTON_POSITIVE).getText()));
		button(question, DialogInterface.BUTTON_POSITIVE);
		AlertDialog done = next();
		while (!String.valueOf(shadowOf(done).getTitle()).equals(backup.getString(R.string.Done)))
			done = next(done);
		String log = DataBackupTest.text(done);
		// The log marks the app with -APK, and no activity was started for a result, so the
		// package installer was not used.
		assertTrue(log, log.contains("Notes: -APK"));
		// Not the package installer.
		assertEquals(null, shadowOf(backup).getNextStartedActivityForResult());

		// Its data, to the installed app: put in place, and the app is left enabled.
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.example.notes";
		pi.versionCode = 12;
		// The package is installed on the shadow at version 12 before the data restore.
		shadowOf(backup.getPackageManager()).installPackage(pi);
		dialog = openSet(backup, 1, 0);
		view = list(dialog);
		((CheckBox) view.getExpandableListAdapter().getGroupView(0, false, null, view).findViewById(R.id.checkGroup)).performClick();
		button(dialog, DialogInterface.BUTTON_POSITIVE);
		// Neutral on the same question chooses the data this time.
		button(next(), DialogInterface.BUTTON_NEUTRAL);
		done = next();
		while (!String.valueOf(shadowOf(done).getTitle()).equals(backup.getString(R.string.Done)))
			done = next(done);
		log = DataBackupTest.text(done);
		assertTrue(log, log.contains("Notes: -" + backup.getString(R.string.DataCaps)));
		// The data file is back under dataDir.
		assertEquals("note", read(data + "/files/note.txt"));
		String last = null;
		// The file named by PM_LOG is read line by line; the last line that ends with the package
		// must be its enable command.
		for (String command : Files.readAllLines(new File(System.getenv("PM_LOG")).toPath()))
			if (command.endsWith(" com.example.notes"))
				last = command;
		assertEquals("enable com.example.notes", last);
	}

	@Test
	public void aCancelledAppsRestoreClosesTheSetDatabase() throws Exception {
		MyBackup backup = start();
		// A hand-built app item with appChecked and backupType 1, so no set is needed.
		AppItem app = new AppItem();
		app.appName = "Notes";
		app.appPackage = "com.example.notes";
		app.dataDir = "/data/data/com.example.notes";
		app.appChecked = true;
		app.backupType = 1;
		// restoreCancelled is set before the call, so restoreApps returns an empty log; the flag
		// is static and is reset in finally.
		MainBackup.restoreCancelled = true;
		try {
			assertEquals("", unnamed.AppBackupManager.restoreApps(backup, java.util.Arrays.asList(app), backup));
		} finally {
			MainBackup.restoreCancelled = false;
		}
		// Canonical path of the temp set database. Every open descriptor in /proc/self/fd is a
		// symbolic link, and none may point at that file after the cancelled restore.
		String db = new File(MainBackup.tempFolder + MainBackup.dbName + MainBackup.dbExtension).getCanonicalPath();
		for (File fd : new File("/proc/self/fd").listFiles())
			if (Files.isSymbolicLink(fd.toPath()))
				assertFalse(Files.readSymbolicLink(fd.toPath()).toString().startsWith(db));
	}

	@Test
	public void viewingAnAppsMediaSetListsItsItems() throws Exception {
		MyBackup backup = start();
		makeAppsMediaSet(new File(MainBackup.localFolder + "AppsMedia_2"));
		AlertDialog dialog = openSet(backup, 3, 0);
		assertEquals("AppsMedia_2", String.valueOf(shadowOf(dialog).getTitle()));
		ExpandableListView view = list(dialog);
		// Each group holds one child whose text starts with that item's name.
		String[] names = { "Notes", "beach.jpg", "song.mp3", "clip.mp4" };
		for (int g = 0; g < 4; g++) {
			assertEquals(1, view.getExpandableListAdapter().getChildrenCount(g));
			String child = String.valueOf(((android.widget.TextView) view.getExpandableListAdapter()
					.getChildView(g, 0, true, null, view).findViewById(R.id.text1)).getText());
			assertTrue(child, child.startsWith(names[g]));
		}
		// OK only closes the view dialog.
		button(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(!dialog.isShowing());
	}
}
