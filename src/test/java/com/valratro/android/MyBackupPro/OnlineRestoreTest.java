/*
 * Runs restore, delete and view of sets held on a local server that is started before each test
 * and stopped after it. Setup builds a data set, moves its zip into the account folder named by
 * the device id, copies it under a second name, and writes an apps & media set folder there, so
 * every test finds three online sets. Each test picks the online storage option and chooses a set
 * by its label. It then checks the server folder, the provider rows or the view dialog.
 */
package com.valratro.android.MyBackupPro;

import static com.valratro.android.MyBackupPro.RestoreDataTest.button;
import static com.valratro.android.MyBackupPro.RestoreDataTest.makeDataSet;
import static com.valratro.android.MyBackupPro.RestoreDataTest.next;
import static com.valratro.android.MyBackupPro.RestoreDataTest.pick;
import static com.valratro.android.MyBackupPro.DataBackupTest.press;
import static com.valratro.android.MyBackupPro.DataBackupTest.start;
import static com.valratro.android.MyBackupPro.DataBackupTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.ExpandableListView;

import com.valratro.android.MyBackupRoot.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import vendorserver.VendorServer;

/** Restore, Manage and View online, through the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class OnlineRestoreTest {
	/**
	 * Device id given to the TelephonyManager shadow; the server keeps this account's sets under
	 * files/<ME>.
	 */
	static final String ME = "356938035643809";
	VendorServer server;
	File account;
	MyBackup backup;

	@Before
	public void serverAndSets() throws Exception {
		File data = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
		// Port 0 lets the server take a free port, which is read back for serverAddress.
		server = VendorServer.start(data, 0);
		Utilities.savePreference(RuntimeEnvironment.getApplication(), "serverAddress", "//127.0.0.1:" + server.port());
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.telephony.TelephonyManager.class)).setDeviceId(ME);
		// The app is started only after the address and device id are in place.
		backup = start();
		// The account's sets on the server: two data sets and an apps & media set folder.
		account = new File(data, "files/" + ME);
		account.mkdirs();
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "set");
		makeDataSet(dir, "Data_online");
		// makeDataSet writes the zip to dataPath; moving it leaves the set on the server only.
		new File(MainBackup.dataPath + "Data_online.zip").renameTo(new File(account, "Data_online.zip"));
		// A copy under a second name gives the delete test a set to remove while Data_online
		// stays.
		java.nio.file.Files.copy(new File(account, "Data_online.zip").toPath(), new File(account, "Data_old.zip").toPath());
		RestoreAppsMediaTest.makeAppsMediaSet(new File(account, "AppsMedia_online"));
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void dataSetRestoresFromTheServer() throws Exception {
		// SMS provider backed by RowsProvider; one row of thread 9 is inserted before the restore
		// runs.
		RowsProvider sms = Robolectric.setupContentProvider(RowsProvider.class, "sms");
		ContentValues own = new ContentValues();
		own.put("thread_id", 9);
		backup.getContentResolver().insert(Uri.parse("content://sms/"), own);
		press(backup, 1);
		pick(1);
		pick(1); // online
		// The set list; the set is picked by its label, not by position.
		AlertDialog sets = next();
		pick(Arrays.asList(shadowOf(sets).getItems()).indexOf("Data_online"));
		AlertDialog items = next();
		pick(1); // SMS
		button(items, DialogInterface.BUTTON_POSITIVE);
		// Confirms the dialog that follows OK on the items list, and next waits for the dialog
		// that ends the restore.
		button(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		next();
		// The two message bodies from the set must be in the provider after the restore.
		assertEquals("Hello there,Hi Ann", sms.column("root", "body"));
	}

	@Test
	public void deletingAnOnlineSetRemovesItFromTheServer() throws Exception {
		// Button 2 is Manage; the second pick (1) chooses online storage.
		press(backup, 2);
		pick(1);
		pick(1);
		AlertDialog sets = next();
		pick(Arrays.asList(shadowOf(sets).getItems()).indexOf("Data_old"));
		button(sets, DialogInterface.BUTTON_POSITIVE);
		// Confirms the delete in the dialog that follows OK.
		button(next(), DialogInterface.BUTTON_POSITIVE);
		String done = text(next());
		// Online, the success text also reports the used space.
		assertTrue(done, done.startsWith(backup.getString(R.string.SuccessDelete)) && done.contains(backup.getString(R.string.UsedSpaceOnline)));
		assertFalse(new File(account, "Data_old.zip").exists());
		assertTrue(new File(account, "Data_online.zip").exists());
	}

	@Test
	public void viewingAnOnlineAppsMediaSetListsItsItems() throws Exception {
		// Button 3 is View; the picks choose apps & media and online storage, then the first set
		// in the list.
		press(backup, 3);
		pick(0);
		pick(1);
		next();
		pick(0);
		AlertDialog dialog = next();
		assertEquals("AppsMedia_online", String.valueOf(shadowOf(dialog).getTitle()));
		ExpandableListView view = (ExpandableListView) shadowOf(dialog).getView();
		// Each of the four groups lists the one item makeAppsMediaSet wrote for it.
		for (int g = 0; g < 4; g++)
			assertEquals(1, view.getExpandableListAdapter().getChildrenCount(g));
	}
}
