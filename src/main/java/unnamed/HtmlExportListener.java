/*
 * Renders tables from a restored backup database as simple HTML pages and opens the main page in a
 * browser activity. A list click shows a blocking progress dialog, which is stored in a static
 * field of MainBackup, and starts a worker thread that gets this listener and the clicked row id.
 * Each package-private export method follows the same path: open the database named by
 * MainBackup's static fields, write a header row, query, write data rows with alternating grey
 * shading, close the cursor and writer, then start the browser activity with a content URI for the
 * file. On failure each method logs, closes what it can and throws a new Exception that carries
 * only the original message. The state shared across calls is static in MainBackup: folders,
 * backup SDK and app version numbers, and the progress dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Exports backed-up data as HTML pages and opens them in the browser.
 */
public class HtmlExportListener implements AdapterView.OnItemClickListener {

	/** The activity. */
	Activity activity;

	/** The item ids. */
	int[] itemIds;

	/**
	 * Instantiates a new html export listener.
	 * 
	 * @param itemIds
	 *            the item ids
	 * @param activity
	 *            the activity
	 */
	public HtmlExportListener(int[] itemIds, Activity activity) {
		this.itemIds = itemIds;
		this.activity = activity;
	}

	/**
	 * Escapes HTML special characters so stored text cannot break the table markup. For example,
	 * a<b & c becomes a&lt;b &amp; c. A null input returns null, so callers that call a method on
	 * the result first replace null with an empty string.
	 */
	private static String htmlText(String s) {
		return (s == null) ? null : TextUtils.htmlEncode(s);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The third argument makes the dialog indeterminate. It is kept in a static field rather
		// than a local one, so code outside this method can reach it.
		MainBackup.progressDialog = ProgressDialog.show(this.activity,
				this.activity.getString(R.string.PleaseWait),
				this.activity.getString(R.string.GeneratingHTML), true);
		// The export runs off the UI thread. The thread is given this listener and the adapter row
		// id rather than the list position.
		new HtmlExportThread(this, id).start();
	}

	/**
	 * Export contacts.
	 * 
	 * @throws Exception
	 *             the exception
	 */
	final void exportContacts() throws Exception {
		// Each export opens the backup database at tempFolder + dbName + dbExtension and
		// closes it in its own finally block.
		SQLiteDatabase db = Utilities.openDatabase(this.activity,
				MainBackup.tempFolder + MainBackup.dbName + MainBackup.dbExtension);
		// A null database is turned into an exception with a localized message before any output
		// file is created, so no partial page is left behind.
		if (db == null) {
			throw new Exception(
					this.activity.getString(R.string.ErrorOpenDB));
		}
		Writer writer = null;
		Cursor c = null;
		try {
			// FileOutputStream truncates an existing file, so each export replaces the previous
			// Contacts.html. exportDirectory is concatenated directly, so it must end with a path
			// separator for the file to land inside that directory.
			FileOutputStream fos = new FileOutputStream(MainBackup.exportDirectory
					+ "Contacts.html");
			// Unlike the other exports, this writer has no BufferedWriter around it, so each write
			// call goes straight to the encoder.
			writer = new OutputStreamWriter(fos, "UTF-8");
			String writeString = "<html><body><b>"
					+ this.activity.getString(R.string.Contacts) + "</b><br>"
					+ this.activity.getString(R.string.ContactViewNotes)
					+ "<br><br><table border=1>"
					+ "<tr bgcolor=\"#C80000\">" + "<th>"
					+ this.activity.getString(R.string.Name) + "</th>" + "<th>"
					+ this.activity.getString(R.string.Phone) + "</th>"
					+ "</tr>";

			// getBytes() encodes with the platform default charset and the String constructor
			// decodes as UTF-8. On Android the default charset is UTF-8, so the text passes
			// through unchanged and the OutputStreamWriter does the real encoding.
			writer.write(new String(writeString.getBytes(), "UTF-8"));
			// Picks the newer-schema query when the backup came from an SDK above 4 or from app
			// version 228 or later. For example, SDK 4 with app version 230 uses the contacts2
			// tables, while SDK 4 with app version 227 uses the older people and phones tables.
			if ((MainBackup.backupSdkVersion > 4) || (MainBackup.backupAppVersion >= 228)) {

				// t1 holds the phone numbers of raw contacts not marked deleted, and t2 holds each
				// raw contact's name row. The left join keeps a number that has no name, which
				// then prints as empty. One row is produced per phone number, so a contact with
				// two numbers appears twice and a contact without a number does not appear. Names
				// sort case-insensitively.
				final String nameNumberSql = ""
						+ " SELECT  t2.name as name, "
						+ " t1.number as number "
						+ " FROM "
						+ " (SELECT contacts2_data.raw_contact_id as contactid, "
						+ " contacts2_data.data1 as number "
						+ " FROM contacts2_data LEFT JOIN contacts2_raw_contacts on contacts2_raw_contacts._id=contacts2_data.raw_contact_id "
						+ " WHERE contacts2_raw_contacts.deleted=0 AND contacts2_data.mimetype='vnd.android.cursor.item/phone_v2') as t1 "
						+ " LEFT JOIN "
						+ " (SELECT contacts2_data.raw_contact_id as rawcontactid, "
						+ " contacts2_data.data1 as name "
						+ " FROM contacts2_data WHERE contacts2_data.mimetype='vnd.android.cursor.item/name') as t2 "
						+ " ON t2.rawcontactid=t1.contactid "
						+ " ORDER BY t2.name COLLATE NOCASE ASC";
				c = db.rawQuery(nameNumberSql, null);
			} else {
				// The left join keeps people without any phone; their null number becomes an empty
				// cell below.
				c = db.rawQuery(
						"Select people.name, phones.number "
								+ "from people left join phones on people._id = phones.person "
								+ "ORDER BY people.name", null);
			}
			// altRow flips on every data row, so rows 1, 3, 5 are plain and rows 2, 4, 6 get the
			// #DDDDDD background.
			boolean altRow = false;
			if (c.moveToFirst()) {
				do {
					// A null column becomes an empty string, so htmlText cannot return null here
					// and the getBytes call on the result is never made on null.
					String firstName = (c.getString(c.getColumnIndex("name")) != null) ? (c
							.getString(c.getColumnIndex("name")))
							: ("");
					String number = (c.getString(c.getColumnIndex("number")) != null) ? (c
							.getString(c.getColumnIndex("number")))
							: ("");
					if (altRow) {
						writer.write(new String("<tr bgcolor=\"#DDDDDD\"><td>"
								.getBytes(), "UTF-8"));
						altRow = false;
					} else {
						altRow = true;
						writer.write(new String("<tr><td>".getBytes(), "UTF-8"));
					}
					// This is the opposite round trip (UTF-8 bytes decoded with the default
					// charset), which is also an identity on Android.
					writer.write(new String(htmlText(firstName).getBytes("UTF-8")));
					writeString = "</td><td>" + htmlText(number) + "</td></tr>";
					writer.write(new String(writeString.getBytes(), "UTF-8"));
				} while (c.moveToNext());
			}
			c.close();
			writer.write(new String("</table><br><br><br>".getBytes(), "UTF-8"));
			writer.close();
			Intent i = new Intent(this.activity,
					com.valratro.android.MyBackupPro.BrowserIntent.class);
			i.putExtra("FILE_NAME", "content://"
					+ "com.valratro.android.MyBackupRoot"
					+ MainBackup.exportDirectory
					+ "Contacts.html");
			this.activity.startActivity(i);
		} catch (Exception ex) {
			// Logs the error, then closes the cursor and writer, ignoring any failure to do so. It
			// throws a new Exception with only the message, so the caller does not get the
			// original exception type or stack trace. The finally block still closes the database.
			AppLog.logException(ex, "e");
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception ex0) {
			}
			try {
				writer.close();
			} catch (Exception ex1) {
			}
			throw new Exception(ex.getMessage());
		} finally {
			// The finally block runs on success and on failure. db cannot be null here, because a
			// null database threw before the try began.
			if (db != null) {
				try {
					db.close();
				} catch (Exception ex) {
					AppLog.logException(ex, "e");
				}
			}
		}
	}

	/**
	 * Export call log.
	 * 
	 * @throws Exception
	 *             the exception
	 */
	final void exportCallLog() throws Exception {
		SQLiteDatabase db = Utilities.openDatabase(this.activity,
				MainBackup.tempFolder + MainBackup.dbName + MainBackup.dbExtension);
		if (db == null) {
			throw new Exception(
					this.activity.getString(R.string.ErrorOpenDB));
		}
		BufferedWriter writer = null;
		Cursor c = null;
		try {
			FileOutputStream fos = new FileOutputStream(MainBackup.exportDirectory
					+ "CallLog.html");
			// "UTF8" is an accepted alias for the UTF-8 charset. Unlike the contacts export, the
			// output here is buffered.
			writer = new BufferedWriter(new OutputStreamWriter(fos, "UTF8"));
			String writeString = "<html><body><table border=1>"
					+ "<tr bgcolor=\"#C80000\">" + "<th>"
					+ this.activity.getString(R.string.Name) + "</th>" + "<th>"
					+ this.activity.getString(R.string.Number) + "</th>"
					+ "<th NOWRAP>" + this.activity.getString(R.string.Date)
					+ "</th>" + "<th>"
					+ this.activity.getString(R.string.Duration) + "</th>"
					+ "<th>" + this.activity.getString(R.string.Type)
					+ "</th>" + "</tr>";
			writer.write(new String(writeString.getBytes(), "UTF-8"));
			// Calls are listed newest first, and every row of the calls table is written.
			c = db
					.rawQuery(
							"Select name,number,date,duration,type from calls order by date desc;",
							null);
			boolean altRow = false;
			if (c.moveToFirst()) {
				// The formatter uses the device locale's short date and time style. It is created
				// once per export, and only when at least one row exists.
				DateFormat df = DateFormat.getDateTimeInstance(
						DateFormat.SHORT, DateFormat.SHORT);
				do {
					String type = "";
					// The stored value is read as milliseconds since the epoch, which is what Date
					// expects.
					Date date = new Date(c.getLong(c.getColumnIndex("date")));
					String name = (c.getString(c.getColumnIndex("name")) != null) ? (c
							.getString(c.getColumnIndex("name")))
							: ("");
					try {
						// Codes 1, 2 and 3 map to localized labels. Any other value, or a failure
						// reading the column, leaves the cell empty because the exception is
						// swallowed. The label is a resource string, so it is written without
						// escaping.
						switch (c.getInt(c.getColumnIndex("type"))) {
						case 1:
							type = this.activity.getString(R.string.INCOMING);
							break;
						case 2:
							type = this.activity.getString(R.string.OUTGOING);
							break;
						case 3:
							type = this.activity.getString(R.string.MISSED);
							break;
						}
					} catch (Exception ex) {
					}
					if (altRow) {
						writer.write(new String("<tr bgcolor=\"#DDDDDD\"><td>"
								.getBytes(), "UTF-8"));
						altRow = false;
					} else {
						altRow = true;
						writer.write(new String("<tr><td>".getBytes(), "UTF-8"));
					}
					// Duration is read as a string, so it appears exactly as stored, with no unit
					// conversion.
					writeString = htmlText(name) + "</td><td>"
							+ htmlText(c.getString(c.getColumnIndex("number")))
							+ "</td><td NOWRAP>" + df.format(date)
							+ "</td><td>"
							+ htmlText(c.getString(c.getColumnIndex("duration")))
							+ "</td><td>" + type + "</td></tr>";
					writer.write(new String(writeString.getBytes(), "UTF-8"));
				} while (c.moveToNext());
			}
			c.close();
			writer.write(new String("</table></body></html>".getBytes(),
					"UTF-8"));
			writer.close();
			Intent i = new Intent(this.activity,
					com.valratro.android.MyBackupPro.BrowserIntent.class);
			i.putExtra("FILE_NAME", "content://"
					+ "com.valratro.android.MyBackupRoot"
					+ MainBackup.exportDirectory
					+ "CallLog.html");
			this.activity.startActivity(i);
		} catch (Exception ex) {
			AppLog.logException(ex, "e");
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception ex0) {
			}
			try {
				writer.close();
			} catch (Exception ex1) {
			}
			throw new Exception(ex.getMessage());
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception ex) {
					AppLog.logException(ex, "e");
				}
			}
		}
	}

	/**
	 * Export bookmarks.
	 * 
	 * @throws Exception
	 *             the exception
	 */
	final void exportBookmarks() throws Exception {
		SQLiteDatabase db = Utilities.openDatabase(this.activity,
				MainBackup.tempFolder + MainBackup.dbName + MainBackup.dbExtension);
		if (db == null) {
			throw new Exception(
					this.activity.getString(R.string.ErrorOpenDB));
		}
		BufferedWriter writer = null;
		Cursor c = null;
		try {
			FileOutputStream fos = new FileOutputStream(MainBackup.exportDirectory
					+ "Bookmarks.html");
			writer = new BufferedWriter(new OutputStreamWriter(fos, "UTF8"));
			String writeString = "<html><body><table border=1>"
					+ "<tr bgcolor=\"#C80000\">" + "<th>"
					+ this.activity.getString(R.string.Bookmarks) + "</th>"
					+ "</tr>";
			writer.write(new String(writeString.getBytes(), "UTF-8"));
			// Only the url and title columns are used. Bookmarks sort by title case-insensitively.
			c = db.rawQuery(
					"Select * from bookmarks order by title COLLATE NOCASE ASC;",
					null);
			boolean altRow = false;
			if (c.moveToFirst()) {
				do {
					// A row without a url (a folder) gets no row at all.
					if (c.getString(c.getColumnIndex("url")) == null)
						continue;
					// The continue above jumps to the while test, so the cursor still advances.
					// Skipped rows do not flip altRow, so shading alternates among the rows
					// actually written.
					if (altRow) {
						writer.write(new String(
								"<tr bgcolor=\"#DDDDDD\"><td><a href='"
										.getBytes(), "UTF-8"));
						altRow = false;
					} else {
						altRow = true;
						writer.write(new String("<tr><td><a href='".getBytes(),
								"UTF-8"));
					}
					String url = c.getString(c.getColumnIndex("url"));
					if (url != null) {
						// htmlEncode also escapes single quotes, so a quote inside the URL cannot
						// close the href attribute early.
						writer.write(new String(htmlText(url).getBytes("UTF-8")));
						writer.write("'>");
						String title = c.getString(c.getColumnIndex("title"));
						writer.write(new String(htmlText(title != null ? title : "").getBytes("UTF-8")));
						writer.write(new String("</a></td></tr>".getBytes(),
								"UTF-8"));
					}
				} while (c.moveToNext());
			}
			c.close();
			writer.write(new String("</table></body></html>".getBytes(),
					"UTF-8"));
			writer.close();
			Intent i = new Intent(this.activity,
					com.valratro.android.MyBackupPro.BrowserIntent.class);
			i.putExtra("FILE_NAME", "content://"
					+ "com.valratro.android.MyBackupRoot"
					+ MainBackup.exportDirectory
					+ "Bookmarks.html");
			this.activity.startActivity(i);
		} catch (Exception ex) {
			AppLog.logException(ex, "e");
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception ex0) {
			}
			try {
				writer.close();
			} catch (Exception ex1) {
			}
			throw new Exception(ex.getMessage());
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Export sms threads.
	 * 
	 * @throws Exception
	 *             the exception
	 */
	final void exportSmsThreads() throws Exception {
		SQLiteDatabase db = Utilities.openDatabase(this.activity,
				MainBackup.tempFolder + MainBackup.dbName + MainBackup.dbExtension);

		if (db == null) {
			throw new Exception(
					this.activity.getString(R.string.ErrorOpenDB));
		}
		BufferedWriter writer = null;
		Cursor c = null;
		try {
			// Collects thread ids in the same order as the overview rows. Each id later gets its
			// own page.
			ArrayList<Integer> threads = new ArrayList<Integer>();
			writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(MainBackup.exportDirectory + "SMSThreads.html"),
					"UTF8"));
			String writeString = "<html><body><table border=1>"
					+ "<tr bgcolor=\"#C80000\">"
					+ "<th>"
					+ this.activity.getString(R.string.Thread)
					+ "</th><th NOWRAP>"
					+ this.activity.getString(R.string.Date)
					+ "</th><th>"
					+ this.activity.getString(R.string.LastMsg) + "</th>";
			writer.write(new String(writeString.getBytes(), "UTF-8"));
			// Name lookup needs contacts2_data. Without that table, the plain address queries are
			// used even for a newer backup.
			boolean hasContactsTable = com.valratro.android.MyBackupPro.Utilities
					.tableExists(db, "contacts2_data");

			// Uses raw addresses when the backup is old (SDK 4 or lower and app version below 228)
			// or the contacts table is missing. For example, SDK 5 with no contacts2_data still
			// takes this branch.
			if ((MainBackup.backupSdkVersion <= 4 && MainBackup.backupAppVersion < 228)
					|| !hasContactsTable) {
				// max(_id) per thread_id picks the message with the highest id as each thread's
				// representative. The outer query then orders threads by that message's date,
				// newest first.
				c = db
						.rawQuery(
								"select thread_id, address,date, body from sms where _id in "
										+ "(select max(_id) from sms group by thread_id) "
										+ "order by date desc;", null);
			} else {
				String select = "";
				// The address column shows the matched contact name, else the raw address, else an
				// empty string. Numbers are compared after removing '-' and '+', and either side
				// may carry an extra leading 1. For example, sms address +1-555-0100 becomes
				// 15550100, and contact 555-0100 becomes 5550100; '1' prepended to 5550100 gives
				// 15550100, so they match. distinct drops identical rows produced by the join.
				select += "select distinct  thread_id, (case when contacts.name is not null then name else (case when address is not null then address else '' end) end) as  [address], date as [date], body as [body] ";
				select += "from sms sms left outer join (select data1.data1 as name,data2.data1 as number from contacts2_data as data1 left outer join contacts2_data as data2  ";
				select += "on data1.raw_contact_id = data2.raw_contact_id  ";
				select += "where data1.mimetype = 'vnd.android.cursor.item/name' ";
				select += "and data2.mimetype = 'vnd.android.cursor.item/phone_v2' ) as contacts ";
				select += "on (replace(replace(sms.address,'-',''),'+','')  = replace(replace(contacts.number,'-',''),'+','') or ";
				select += "'1' || replace(replace(sms.address,'-',''),'+','')  = replace(replace(contacts.number,'-',''),'+','') or  ";
				select += "replace(replace(sms.address,'-',''),'+','')  = '1' || replace(replace(contacts.number,'-',''),'+','') or ";
				select += "'1' || replace(replace(sms.address,'-',''),'+','') = '1' || replace(replace(contacts.number,'-',''),'+','')) ";
				select += "where _id in (select max(_id) from sms group by thread_id) order by date desc";
				c = db.rawQuery(select, null);
			}

			boolean altRow = false;
			if (c.moveToFirst()) {
				DateFormat df = DateFormat.getDateTimeInstance(
						DateFormat.SHORT, DateFormat.SHORT);
				do {
					// The thread id is recorded before writing the row. The list drives the
					// per-thread pages, whose names must match the links written below.
					threads.add(c.getInt(c.getColumnIndex("thread_id")));
					Date date = new Date(c.getLong(c.getColumnIndex("date")));
					if (altRow) {
						writer.write(new String(
								"<tr bgcolor=\"#DDDDDD\">".getBytes(), "UTF-8"));
						altRow = false;
					} else {
						writer.write(new String("<tr>".getBytes(), "UTF-8"));
						altRow = true;
					}
					// The link is an absolute file path ending in SMSThread_<id>.html. This is the
					// same name the loop below uses when it creates each thread page, so the links
					// resolve.
					writeString = "<td><a href='"
							+ MainBackup.exportDirectory
							+ "SMSThread_"
							+ c.getInt(c.getColumnIndex("thread_id"))
							+ ".html'>"
							+ htmlText(c.getString(c.getColumnIndex("address")))
							+ "</a></td><td NOWRAP>" + df.format(date)
							+ "</td><td>";
					writer.write(new String(writeString.getBytes(), "UTF-8"));
					String body = c.getString(c.getColumnIndex("body"));
					writer.write(new String(htmlText(body != null ? body : "").getBytes("UTF-8")));
					writer.write(new String("</td></tr>".getBytes(), "UTF-8"));
				} while (c.moveToNext());
			}
			c.close();
			writer.write(new String("</table></body></html>".getBytes(),
					"UTF-8"));
			writer.close();
			// Clearing the reference keeps the error path from closing this finished writer again.
			// If a failure happens before the loop opens the next writer, the close attempt in the
			// catch fails and is ignored.
			writer = null;
			// one page per thread, linked from the overview page
			for (int j = 0; j < threads.size(); ++j) {
				// One page is written per thread. Each page replaces any earlier file for the same
				// thread id.
				writer = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(MainBackup.exportDirectory + "SMSThread_"
								+ threads.get(j) + ".html"), "UTF8"));
				writeString = "<html><body><table border=1>"
						+ "<tr bgcolor=\"#C80000\">" + "<th>"
						+ this.activity.getString(R.string.Sender)
						+ "</th><th NOWRAP>"
						+ this.activity.getString(R.string.Date) + "</th>"
						+ "<th>" + this.activity.getString(R.string.Msg)
						+ "</th>";
				writer.write(new String(writeString.getBytes(), "UTF-8"));

				String sqlQuery = "";
				// Uses the same branch test as the overview, reusing hasContactsTable, so both
				// pages resolve names the same way.
				if ((MainBackup.backupSdkVersion <= 4 && MainBackup.backupAppVersion < 228)
						|| !hasContactsTable) {
					// The thread id is an Integer read from the cursor, so concatenating it into
					// the SQL always produces a plain number. Messages are listed newest first.
					sqlQuery = "Select type,address,date,body "
							+ "from sms where thread_id=" + threads.get(j)
							+ " order by date desc;";
				} else {
					String select = "";
					// Sent messages (type 2) are labelled Me in SQL. Other messages use the same
					// name matching as the overview query.
					select += " Select distinct type, (case when type=2 then 'Me' else (case when contacts.name is not null then name else (case when address is not null then address else '' end) end) end)  as [address], date as [date], body as [body] ";
					select += " from sms sms left outer join (select data1.data1 as name,data2.data1 as number from contacts2_data as data1 left outer join contacts2_data as data2 ";
					select += " on data1.raw_contact_id = data2.raw_contact_id ";
					select += " where data1.mimetype = 'vnd.android.cursor.item/name' ";
					select += " and data2.mimetype = 'vnd.android.cursor.item/phone_v2' ) as contacts ";
					select += " on (replace(replace(sms.address,'-',''),'+','')  = replace(replace(contacts.number,'-',''),'+','') or ";
					select += " '1' || replace(replace(sms.address,'-',''),'+','')  = replace(replace(contacts.number,'-',''),'+','') or  ";
					select += " replace(replace(sms.address,'-',''),'+','')  = '1' || replace(replace(contacts.number,'-',''),'+','') or ";
					select += " '1' || replace(replace(sms.address,'-',''),'+','') = '1' || replace(replace(contacts.number,'-',''),'+','')) ";
					select += " where thread_id=" + threads.get(j)
							+ " order by date desc;";
					sqlQuery = select;
				}

				// The cursor variable is reused for each thread. It is closed at the end of each
				// pass, before the next query is assigned to it.
				c = db.rawQuery(sqlQuery, null);
				altRow = false;
				if (c.moveToFirst()) {
					DateFormat df = DateFormat.getDateTimeInstance(
							DateFormat.SHORT, DateFormat.SHORT);
					do {
						String addr = c.getString(c.getColumnIndex("address"));
						int type = c.getInt(c.getColumnIndex("type"));
						// This covers the plain query, which returns the raw address even for sent
						// messages, so both branches show Me for type 2.
						if (type == 2) {
							addr = "Me";
						}
						Date date = new Date(c.getLong(c.getColumnIndex("date")));
						if (altRow) {
							writer.write(new String(
									"<tr bgcolor=\"#DDDDDD\">".getBytes(),
									"UTF-8"));
							altRow = false;
						} else {
							writer.write(new String("<tr>".getBytes(), "UTF-8"));
							altRow = true;
						}
						writeString = "<td>" + htmlText(addr) + "</td><td NOWRAP>"
								+ df.format(date) + "</td><td>";
						writer.write(new String(writeString.getBytes(),
								"UTF-8"));
						String body = c.getString(c.getColumnIndex("body"));
						writer.write(new String(htmlText(body != null ? body : "").getBytes("UTF-8")));
						writer.write(new String("</td></tr>".getBytes(),
								"UTF-8"));
					} while (c.moveToNext());
				}
				c.close();
				writer.write(new String("</table></body></html>".getBytes(),
						"UTF-8"));
				writer.close();
			}
			// Only the overview page is opened in the browser. The thread pages are reached
			// through its links.
			Intent i = new Intent(
					this.activity,
					com.valratro.android.MyBackupPro.BrowserIntent.class);
			i.putExtra("FILE_NAME", "content://"
					+ "com.valratro.android.MyBackupRoot"
					+ MainBackup.exportDirectory
					+ "SMSThreads.html");
			this.activity.startActivity(i);
		} catch (Exception ex) {
			AppLog.logException(ex, "e");
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception ex0) {
			}
			try {
				writer.close();
			} catch (Exception ex1) {
			}
			throw new Exception(ex.getMessage());
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Export notepad.
	 * 
	 * @throws Exception
	 *             the exception
	 */
	final void exportNotepad() throws Exception {
		SQLiteDatabase db = Utilities.openDatabase(this.activity,
				MainBackup.tempFolder + MainBackup.dbName + MainBackup.dbExtension);
		if (db == null) {
			throw new Exception(
					this.activity.getString(R.string.ErrorOpenDB));
		}
		BufferedWriter writer = null;
		Cursor c = null;
		try {
			// Output goes to AKNotepad.html in exportDirectory. Like the other exports, an
			// existing file of that name is overwritten.
			FileOutputStream fos = new FileOutputStream(MainBackup.exportDirectory
					+ "AKNotepad.html");
			writer = new BufferedWriter(new OutputStreamWriter(fos, "UTF8"));
			String writeString = "<html><body><table border=1>"
					+ "<tr bgcolor=\"#C80000\">" + "<th>"
					+ this.activity.getString(R.string.Title) + "</th>"
					+ "<th>" + this.activity.getString(R.string.Note) + "</th>"
					+ "<th NOWRAP>"
					+ this.activity.getString(R.string.Created) + "</th>"
					+ "<th NOWRAP>"
					+ this.activity.getString(R.string.Modified) + "</th>"
					+ "</tr>";
			writer.write(new String(writeString.getBytes(), "UTF-8"));
			// There is no ORDER BY, so notes appear in whatever order SQLite returns them.
			c = db.rawQuery(
					"SELECT title , note, created, modified FROM aknotepad;",
					null);
			boolean altRow = false;
			if (c.moveToFirst()) {
				DateFormat df = DateFormat.getDateTimeInstance(
						DateFormat.SHORT, DateFormat.SHORT);
				do {
					// Both timestamps are read as milliseconds since the epoch and formatted with
					// the short locale style.
					Date cTime = new Date(
							c.getLong(c.getColumnIndex("created")));
					Date mTime = new Date(
							c.getLong(c.getColumnIndex("modified")));
					String title = (c.getString(c.getColumnIndex("title")) != null) ? (c
							.getString(c.getColumnIndex("title")))
							: ("");
					String note = (c.getString(c.getColumnIndex("note")) != null) ? (c
							.getString(c.getColumnIndex("note")))
							: ("");
					if (altRow) {
						writer.write(new String("<tr bgcolor=\"#DDDDDD\"><td>"
								.getBytes(), "UTF-8"));
						altRow = false;
					} else {
						altRow = true;
						writer.write(new String("<tr><td>".getBytes(), "UTF-8"));
					}

					// Title and note are escaped. Since nulls were already replaced with empty
					// strings, each cell is either text or empty.
					writeString = htmlText(title) + "</td><td>" + htmlText(note) + "</td><td NOWRAP>"
							+ df.format(cTime) + "</td><td NOWRAP>"
							+ df.format(mTime) + "</td></tr>";
					writer.write(new String(writeString.getBytes(), "UTF-8"));
				} while (c.moveToNext());
			}
			c.close();
			writer.write(new String("</table></body></html>".getBytes(),
					"UTF-8"));
			writer.close();
			Intent i = new Intent(this.activity,
					com.valratro.android.MyBackupPro.BrowserIntent.class);
			i.putExtra("FILE_NAME", "content://"
					+ "com.valratro.android.MyBackupRoot"
					+ MainBackup.exportDirectory
					+ "AKNotepad.html");
			this.activity.startActivity(i);
		} catch (Exception ex) {
			AppLog.logException(ex, "e");
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception ex0) {
			}
			try {
				writer.close();
			} catch (Exception ex1) {
			}
			throw new Exception(ex.getMessage());
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception ex) {
					AppLog.logException(ex, "e");
				}
			}
		}
	}

	/**
	 * Export calendar.
	 * 
	 * @throws Exception
	 *             the exception
	 */
	final void exportCalendar() throws Exception {
		SQLiteDatabase db = Utilities.openDatabase(this.activity,
				MainBackup.tempFolder + MainBackup.dbName + MainBackup.dbExtension);
		if (db == null) {
			throw new Exception(
					this.activity.getString(R.string.ErrorOpenDB));
		}
		BufferedWriter writer = null;
		Cursor c = null;
		try {
			FileOutputStream fos = new FileOutputStream(MainBackup.exportDirectory
					+ "Calendar.html");
			writer = new BufferedWriter(new OutputStreamWriter(fos, "UTF8"));
			String writeString = "<html><body><table border=1>"
					+ "<tr bgcolor=\"#C80000\">" + "<th>"
					+ this.activity.getString(R.string.Title) + "</th>"
					+ "<th NOWRAP>"
					+ this.activity.getString(R.string.Start) + "</th>"
					+ "<th NOWRAP>"
					+ this.activity.getString(R.string.End) + "</th>" + "<th>"
					+ this.activity.getString(R.string.TimeZone) + "</th>"
					+ "<th>"
					+ this.activity.getString(R.string.Description) + "</th>"
					+ "<th>" + this.activity.getString(R.string.AllDay)
					+ "</th>" + "</tr>";
			writer.write(new String(writeString.getBytes(), "UTF-8"));
			// Columns are aliased to start, end, timezone and allday, and the getColumnIndex calls
			// below use those aliases. Events are ordered by start time.
			c = db
					.rawQuery(
							"select title, dtstart as start, dtend as end, "
									+ "eventTimezone as [timezone], description , allDay as [allday]  from calendar_events order by dtstart",
							null);
			boolean altRow = false;
			if (c.moveToFirst()) {
				DateFormat df = DateFormat.getDateTimeInstance(
						DateFormat.SHORT, DateFormat.SHORT);
				do {
					Date start = new Date(c.getLong(c.getColumnIndex("start")));
					Date end = new Date(c.getLong(c.getColumnIndex("end")));
					String title = (c.getString(c.getColumnIndex("title")) != null) ? (c
							.getString(c.getColumnIndex("title")))
							: ("");
					String desc = (c
							.getString(c.getColumnIndex("description")) != null) ? (c
							.getString(c.getColumnIndex("description")))
							: ("");
					String timezone = (c
							.getString(c.getColumnIndex("timezone")) != null) ? (c
							.getString(c.getColumnIndex("timezone")))
							: ("");
					// A stored 0 prints No, and any other value prints Yes. These are literal
					// English words, not resource strings.
					String allDay = (c.getInt(c.getColumnIndex("allday")) == 0) ? ("No")
							: ("Yes");
					if (altRow) {
						writer.write(new String("<tr bgcolor=\"#DDDDDD\"><td>"
								.getBytes(), "UTF-8"));
						altRow = false;
					} else {
						altRow = true;
						writer.write(new String("<tr><td>".getBytes(), "UTF-8"));
					}
					// Timezone and description are escaped like the title. The dates and the
					// Yes/No value come from code, so they are written as they are.
					writeString = htmlText(title) + "</td><td NOWRAP>"
							+ df.format(start) + "</td><td NOWRAP>"
							+ df.format(end) + "</td><td>" + htmlText(timezone)
							+ "</td><td>" + htmlText(desc) + "</td><td>" + allDay
							+ "</td></tr>";
					writer.write(new String(writeString.getBytes(), "UTF-8"));
				} while (c.moveToNext());
			}
			c.close();
			writer.write(new String("</table></body></html>".getBytes(),
					"UTF-8"));
			writer.close();
			Intent i = new Intent(this.activity,
					com.valratro.android.MyBackupPro.BrowserIntent.class);
			i.putExtra("FILE_NAME", "content://"
					+ "com.valratro.android.MyBackupRoot"
					+ MainBackup.exportDirectory
					+ "Calendar.html");
			this.activity.startActivity(i);
		} catch (Exception ex) {
			AppLog.logException(ex, "e");
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception ex0) {
			}
			try {
				writer.close();
			} catch (Exception ex1) {
			}
			throw new Exception(ex.getMessage());
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception ex) {
					AppLog.logException(ex, "e");
				}
			}
		}
	}

	/**
	 * Export dictionary.
	 * 
	 * @throws Exception
	 *             the exception
	 */
	final void exportDictionary() throws Exception {
		SQLiteDatabase db = Utilities.openDatabase(this.activity,
				MainBackup.tempFolder + MainBackup.dbName + MainBackup.dbExtension);
		if (db == null) {
			throw new Exception(
					this.activity.getString(R.string.ErrorOpenDB));
		}
		BufferedWriter writer = null;
		Cursor c = null;
		try {
			FileOutputStream fos = new FileOutputStream(MainBackup.exportDirectory
					+ "Dictionary.html");
			writer = new BufferedWriter(new OutputStreamWriter(fos, "UTF8"));
			String writeString = "<html><body><table border=1>"
					+ "<tr bgcolor=\"#C80000\">" + "<th>"
					+ this.activity.getString(R.string.Word) + "</th>"
					+ "</tr>";
			writer.write(new String(writeString.getBytes(), "UTF-8"));
			// Words sort case-insensitively, and each word fills a single-column row.
			c = db.rawQuery(
					"SELECT word from words order by word COLLATE  NOCASE", null);
			boolean altRow = false;
			if (c.moveToFirst()) {
				DateFormat df = DateFormat.getDateTimeInstance(
						DateFormat.SHORT, DateFormat.SHORT);
				do {
					String word = (c.getString(c.getColumnIndex("word")) != null) ? (c
							.getString(c.getColumnIndex("word")))
							: ("");
					if (altRow) {
						writer.write(new String("<tr bgcolor=\"#DDDDDD\"><td>"
								.getBytes(), "UTF-8"));
						altRow = false;
					} else {
						altRow = true;
						writer.write(new String("<tr><td>".getBytes(), "UTF-8"));
					}

					// The word was already defaulted to an empty string, so htmlText returns a
					// string and the row always closes properly.
					writeString = htmlText(word) + "</td></tr>";
					writer.write(new String(writeString.getBytes(), "UTF-8"));
				} while (c.moveToNext());
			}
			c.close();
			writer.write(new String("</table></body></html>".getBytes(),
					"UTF-8"));
			writer.close();
			Intent i = new Intent(this.activity,
					com.valratro.android.MyBackupPro.BrowserIntent.class);
			i.putExtra("FILE_NAME", "content://"
					+ "com.valratro.android.MyBackupRoot"
					+ MainBackup.exportDirectory
					+ "Dictionary.html");
			this.activity.startActivity(i);
		} catch (Exception ex) {
			AppLog.logException(ex, "e");
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception ex0) {
			}
			try {
				writer.close();
			} catch (Exception ex1) {
			}
			// Like the other exports, the caller gets a plain Exception carrying only the message,
			// and the finally block below closes the database.
			throw new Exception(ex.getMessage());
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception ex) {
					AppLog.logException(ex, "e");
				}
			}
		}
	}
}
