/*
 * Tests the Manage screen's deletion of sets and the View screen's HTML pages for a data set's
 * items. Sets are built and zipped with RestoreDataTest helpers, and the DataBackupTest helpers
 * press buttons and read dialog text. view taps an item row and polls for the activity the export
 * starts, and read opens the page it names through the content resolver. The checks cover
 * cancelling and confirming a delete, the contents of the contacts, SMS and bookmark pages, the
 * WebView loading the page, and the error dialogs for items that cannot be shown.
 */
package com.valratro.android.MyBackupPro;

import static com.valratro.android.MyBackupPro.RestoreDataTest.button;
import static com.valratro.android.MyBackupPro.RestoreDataTest.OTHER_DEVICE;
import static com.valratro.android.MyBackupPro.RestoreDataTest.makeDataSet;
import static com.valratro.android.MyBackupPro.RestoreDataTest.next;
import static com.valratro.android.MyBackupPro.DataBackupTest.next;
import static com.valratro.android.MyBackupPro.RestoreDataTest.openSet;
import static com.valratro.android.MyBackupPro.RestoreDataTest.pick;
import static com.valratro.android.MyBackupPro.DataBackupTest.press;
import static com.valratro.android.MyBackupPro.DataBackupTest.start;
import static com.valratro.android.MyBackupPro.RestoreDataTest.table;
import static com.valratro.android.MyBackupPro.DataBackupTest.text;
import static com.valratro.android.MyBackupPro.RestoreDataTest.zipSet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.valratro.android.MyBackupRoot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

/** Manage (delete sets) and View (a data set's items as HTML pages). */
@RunWith(RobolectricTestRunner.class)
public class ManageViewTest {

	@Test
	public void deletingOneOfTwoLocalSetsLeavesTheOther() throws Exception {
		MyBackup backup = start();
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "set");
		// Two sets, Keep and Drop; going by the asserts both end up as .zip files under dataPath.
		makeDataSet(dir, "Keep");
		zipSet(dir, "Drop");
		// The first pass (cancel 1) answers the confirmation with Cancel and the file must remain;
		// the second (cancel 0) confirms the delete.
		for (int cancel = 1; cancel >= 0; cancel--) {
			// Button 2 opens Manage; the second pick chooses local storage here (0), where the
			// online test uses 1.
			press(backup, 2);
			pick(1);
			pick(0);
			AlertDialog sets = next();
			// Drop is found by its label, so the test does not depend on the order of the list.
			pick(Arrays.asList(shadowOf(sets).getItems()).indexOf("Drop"));
			button(sets, DialogInterface.BUTTON_POSITIVE);
			AlertDialog confirm = next();
			assertEquals(backup.getString(R.string.deleteBackupsMsg), text(confirm));
			button(confirm, cancel == 1 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE);
			if (cancel == 1)
				assertTrue(new File(MainBackup.dataPath + "Drop.zip").exists());
		}
		// The success dialog follows only the confirmed delete.
		assertEquals(backup.getString(R.string.SuccessDelete), text(next()));
		assertFalse(new File(MainBackup.dataPath + "Drop.zip").exists());
		assertTrue(new File(MainBackup.dataPath + "Keep.zip").exists());
	}

	/** Taps row of the set's item list and waits for the page the export opens. */
	static Intent view(MyBackup backup, ListView list, int row) throws Exception {
		// Position and id are both row; the clicked view is null.
		list.performItemClick(null, row, row);
		// Polls about 9 s for the started activity, because the page is produced after the click
		// returns.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(backup).getNextStartedActivity();
			if (started != null)
				return started;
			Thread.sleep(30);
		}
		throw new AssertionError("no page");
	}

	static String read(MyBackup backup, String uri) throws Exception {
		// The page uri is a content uri, so it is read through the resolver and not as a file
		// path.
		InputStream in = backup.getContentResolver().openInputStream(Uri.parse(uri));
		String page = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return page;
	}

	@Test
	public void viewingADataSetOpensItsItemsAsPages() throws Exception {
		MyBackup backup = start();
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "set");
		// Going by the asserts, the extra items put Settings at row 4, Bookmarks at row 5 and
		// Dictionary at row 6 of the item list.
		makeDataSet(dir, "Data_v", new Object[] { 5, "Settings", 4 }, new Object[] { 1, "Bookmarks", 5 },
				new Object[] { 12, "Dictionary", 6 });
		// The set's database is named after OTHER_DEVICE, so it is opened by that name to add rows
		// before zipping.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(dir, OTHER_DEVICE + MainBackup.dbExtension).getPath(), null, 0);
		// Three bookmark rows: a folder with no url, a link with a title, and a link with no
		// title.
		table(db, "bookmarks", "title,url", new Object[] { "Folder", null }, new Object[] { "Example", "http://example.com/" },
				new Object[] { null, "http://b.example/" });
		// a thread whose only message has no body; the set has no words table for its Dictionary
		db.execSQL("insert into sms (_id,thread_id,address,date,type,body) values(3,2,'5550102',500,1,null)");
		// Closed before zipSet, so the zip holds the rows just written.
		db.close();
		zipSet(dir, "Data_v");
		// Opens the set from main-screen button 3 (View); the returned dialog's view is the item
		// list.
		AlertDialog items = openSet(backup, 3, 1);
		assertEquals("Data_v", String.valueOf(shadowOf(items).getTitle()));
		ListView list = (ListView) shadowOf(items).getView();
		assertEquals("Settings", list.getAdapter().getItem(4));

		// Row 0 is contacts; the intent targets BrowserIntent and carries the page uri in
		// FILE_NAME.
		Intent contacts = view(backup, list, 0);
		assertEquals(BrowserIntent.class.getName(), contacts.getComponent().getClassName());
		String uri = contacts.getStringExtra("FILE_NAME");
		// The page lives under exportDirectory and is served through the app's own content
		// authority.
		assertEquals("content://com.valratro.android.MyBackupRoot" + MainBackup.exportDirectory + "Contacts.html", uri);
		String page = read(backup, uri);
		assertTrue(page, page.contains("<td>Ann Smith</td>") && page.contains("5550101"));
		// Starting BrowserIntent with that intent must load the same uri into its WebView, the
		// first child of the content view.
		WebView web = (WebView) ((android.view.ViewGroup) Robolectric.buildActivity(BrowserIntent.class, contacts).setup().get()
				.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(uri, shadowOf(web).getLastLoadedUrl());

		// Row 1 is SMS: the threads page links to one page per thread, named SMSThread_<thread
		// id>.html.
		Intent sms = view(backup, list, 1);
		page = read(backup, sms.getStringExtra("FILE_NAME"));
		assertTrue(page, page.contains("Ann Smith") && page.contains("SMSThread_1.html"));
		page = read(backup, sms.getStringExtra("FILE_NAME").replace("SMSThreads", "SMSThread_1"));
		assertTrue(page, page.contains("Hello there") && page.contains("Hi Ann"));
		// Thread 2 has only the message with no body, and its page still lists the address in a
		// row.
		page = read(backup, sms.getStringExtra("FILE_NAME").replace("SMSThreads", "SMSThread_2"));
		assertTrue(page, page.contains("<tr><td>5550102</td>"));

		// The folder row (no url) is left out; a bookmark without a title keeps its link.
		page = read(backup, view(backup, list, 5).getStringExtra("FILE_NAME"));
		assertTrue(page, page.contains("</tr><tr><td><a href='http://b.example/'></a></td></tr>"
				+ "<tr bgcolor=\"#DDDDDD\"><td><a href='http://example.com/'>Example</a></td></tr></table>"));

		// Dictionary at row 6 has no words table in the set, so viewing it shows an error dialog
		// and no page.
		list.performItemClick(null, 6, 6);
		AlertDialog error = next(items);
		assertTrue(text(error).startsWith(backup.getString(R.string.ErrorViewData)));
		// Dismissed so that next(items) does not find this dialog again.
		error.dismiss();

		// Settings at row 4 has no viewer, so an unsupported message shows and no activity is
		// started.
		list.performItemClick(null, 4, 4);
		assertTrue(text(next(items)).startsWith(backup.getString(R.string.ErrorViewerUnsupported)));
		assertEquals(null, shadowOf(backup).getNextStartedActivity());
	}
}
