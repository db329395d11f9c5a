/*
 * Runs the applications-and-media backup through the main screen's dialogs under Robolectric.
 * DataBackupTest's helpers start the app, pick the target, press the buttons and wait for the
 * writer to finish. The input is one fake installed package whose APK is a small file in the cache
 * folder, plus one image, one song and one video served as MediaStore rows through Rows. The tests
 * check the set folder AppsMedia_ plus today's date, locally or on a VendorServer, and the
 * database stored in it. They also check the refusals for a disabled online option and for a trial
 * license.
 */
package com.valratro.android.MyBackupPro;

import static com.valratro.android.MyBackupPro.DataBackupTest.button;
import static com.valratro.android.MyBackupPro.DataBackupTest.finish;
import static com.valratro.android.MyBackupPro.DataBackupTest.next;
import static com.valratro.android.MyBackupPro.DataBackupTest.pick;
import static com.valratro.android.MyBackupPro.DataBackupTest.press;
import static com.valratro.android.MyBackupPro.DataBackupTest.start;
import static com.valratro.android.MyBackupPro.DataBackupTest.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.valratro.android.MyBackupRoot.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import vendorserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class AppsMediaBackupTest {

	File dir;

	/**
	 * Creates the parent folders first. The text is written with the platform default charset,
	 * which is plain ASCII here.
	 */
	static File file(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes());
		out.close();
		return f;
	}

	/** An installed user app with its APK, and a photo, a song and a video in MediaStore. */
	@Before
	public void input() throws Exception {
		Utilities.savePreference(RuntimeEnvironment.getApplication(), "useRoot", false);
		dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "input");
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.example.notes";
		pi.versionName = "1.2";
		pi.versionCode = 12;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		pi.applicationInfo.nonLocalizedLabel = "Notes";
		// The APK holds the nine characters "APK bytes", which is why the database check expects
		// appSize 9.
		pi.applicationInfo.sourceDir = file(dir, "notes.apk", "APK bytes").getPath();
		pi.applicationInfo.dataDir = new File(dir, "data/com.example.notes").getPath();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
		// Rows is set up for the media provider before any rows are added.
		Rows.serve("media");
		// Each row gives an id, the file path in _data and the display name. The copied files are
		// named Photo_1, Music_1 and Video_1, not after the ids 5, 6 and 7.
		Rows.add("/external/images/media", "_id", 5, "_data", file(dir, "DCIM/beach.jpg", "JPEG").getPath(), "_display_name", "beach.jpg");
		Rows.add("/external/audio/media", "_id", 6, "_data", file(dir, "Music/song.mp3", "MP3").getPath(), "_display_name", "song.mp3");
		Rows.add("/external/video/media", "_id", 7, "_data", file(dir, "Movies/clip.mp4", "MP4").getPath(), "_display_name", "clip.mp4");
	}

	/** Backup -> Applications & media -> target, ticks the groups; returns the list dialog. */
	static AlertDialog chooseAppsMedia(MyBackup backup, int target, int... groups) throws Exception {
		// In these tests, target 0 writes locally and target 1 writes to the server.
		AlertDialog list = next(DataBackupTest.chooseTarget(backup, 0, target));
		// Visibility 0 is View.VISIBLE. For the online target, a visible neutral button marks the
		// big-data warning, which is accepted before the list appears.
		if (target == 1 && list.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility() == 0) {
			button(list, DialogInterface.BUTTON_POSITIVE); // the big-data warning: Continue
			list = next(list);
		}
		ExpandableListView view = (ExpandableListView) shadowOf(list).getView();
		// Each tick clicks the group's checkbox view taken from the adapter, so the adapter's own
		// click handling runs as it would for a tap.
		for (int g : groups)
			((CheckBox) view.getExpandableListAdapter().getGroupView(g, false, null, view)
					.findViewById(R.id.checkGroup)).performClick();
		return list;
	}

	@Test
	public void appAndMediaFilesGoIntoTheSetFolder() throws Exception {
		MyBackup backup = start();
		// All groups 0 to 3 are ticked, and the asserts below expect the APK, the photo, the music
		// and the video to be written.
		AlertDialog list = chooseAppsMedia(backup, 0, 0, 1, 2, 3);
		button(list, DialogInterface.BUTTON_POSITIVE);
		// The second positive press answers the dialog that follows the list.
		button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		finish();

		// localFolder is used as a prefix, so it already ends with a separator.
		File set = new File(MainBackup.localFolder + "AppsMedia_" + today());
		assertEquals("APK bytes", new String(java.nio.file.Files.readAllBytes(new File(set, "Apps/com.example.notes_12.apk").toPath())));
		assertTrue(new File(set, "Photos/Photo_1").exists());
		assertTrue(new File(set, "Music/Music_1").exists());
		assertTrue(new File(set, "Videos/Video_1").exists());
		// The database is named after the device id with .mbp and lies in the set folder. Flag 0
		// opens it read-write.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(set, MainBackup.deviceId + ".mbp").getPath(), null, 0);
		assertEquals(9, DatabaseUtils.longForQuery(db, "select appSize from Apps where appPackage = 'com.example.notes'", null));
		assertEquals("beach.jpg", DatabaseUtils.stringForQuery(db, "select _display_name from media_images2", null));
		assertEquals("song.mp3", DatabaseUtils.stringForQuery(db, "select _display_name from media_music2", null));
		assertEquals("clip.mp4", DatabaseUtils.stringForQuery(db, "select _display_name from media_video2", null));
		db.close();
	}

	@Test
	public void theSameOnlineLandsOnTheServer() throws Exception {
		File data = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
		VendorServer server = VendorServer.start(data, 0);
		try {
			// The fixed device id makes the server's folder path predictable.
			Utilities.savePreference(RuntimeEnvironment.getApplication(), "serverAddress", "//127.0.0.1:" + server.port());
			shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.telephony.TelephonyManager.class))
					.setDeviceId("356938035643809");
			MyBackup backup = start();
			// Both online options are static switches, turned on here and reset in finally.
			MainBackup.onlineAppBackup = 1;
			MainBackup.onlineMediaOption = 1;
			AlertDialog list = chooseAppsMedia(backup, 1, 0, 1, 2, 3);
			button(list, DialogInterface.BUTTON_POSITIVE);
			button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
			finish();
			File set = new File(data, "files/356938035643809/AppsMedia_" + today());
			// Either layout on the server is accepted: the APK at the top of the set or under
			// Apps.
			assertTrue(new File(set, "com.example.notes_12.apk").exists() || new File(set, "Apps/com.example.notes_12.apk").exists());
			// The folder listing is the failure message, so a failure shows what did arrive.
			assertTrue(java.util.Arrays.toString(set.list()), new File(set, "356938035643809.mbp").exists());
		} finally {
			server.stop();
			MainBackup.onlineAppBackup = 0;
			MainBackup.onlineMediaOption = 0;
		}
	}

	@Test
	public void onlineDisabledAndTrialAreRefused() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.telephony.TelephonyManager.class))
				.setDeviceId("356938035643809");
		MyBackup backup = start();
		// With onlineAppBackup still 0, the online target is refused with the disabled message.
		DataBackupTest.chooseTarget(backup, 0, 1);
		assertTrue(StartupTest.shown(backup.getString(R.string.ApplicationsOnlineBackupDisabled)));
		MainBackup.onlineAppBackup = 1;
		// With online apps allowed, licenseType 1 is refused with the trial message.
		MainBackup.licenseType = 1;
		try {
			DataBackupTest.chooseTarget(backup, 0, 1);
			assertTrue(StartupTest.shown(backup.getString(R.string.ApplicationsOnlineBackupRestoreTrial)));
		} finally {
			MainBackup.onlineAppBackup = 0;
			MainBackup.licenseType = 0;
		}
	}


	@Test
	public void nothingCheckedDoesNothing() throws Exception {
		MyBackup backup = start();
		AlertDialog list = chooseAppsMedia(backup, 0);
		button(list, DialogInterface.BUTTON_POSITIVE);
		// With no group ticked, the positive button leaves the list as the latest dialog and no
		// set folder is created.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == list);
		assertFalse(new File(MainBackup.localFolder + "AppsMedia_" + today()).exists());
	}
}
