/*
 * restore needs an open legacy database. It may first clear the current raw contacts, then walks
 * the people table row by row. For each person it creates a raw contact and copies the person's
 * fields and linked rows from the other tables, keyed by the person's _id. The progress text is
 * updated once per person. copyRows and insertData share one rule: null values are skipped, and a
 * type is written to data2 only when one is known.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.MyBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

/**
 * Restores contacts of an old backup (the legacy tables people, phones, contact_methods,
 * organizations) into the ContactsContract provider: one raw contact per person, with its name,
 * notes, phones, e-mail and postal addresses and organizations as data rows.
 */
public class OldContactsRestorer
{
	MyBackup myBackup;
	MainBackup mainBackup;
	Context context;
	ProgressDialog progressDialog;
	Utilities utilities;
	ContentResolver resolver;

	public OldContactsRestorer(MyBackup myBackup, MainBackup mainBackup, Context context, ProgressDialog progressDialog, Utilities utilities)
	{
		this.myBackup = myBackup;
		this.mainBackup = mainBackup;
		this.context = context;
		this.progressDialog = progressDialog;
		this.utilities = utilities;
		resolver = context.getContentResolver();
	}

	/**
	 * Unless the preference appendContacts is set, the existing contacts are removed first. The
	 * database is closed on every path.
	 */
	public void restore(SQLiteDatabase db) throws Exception
	{
		// Checked before the try, so a null db never reaches the close in finally.
		if (db == null)
			throw new Exception(context.getString(R.string.ErrorOpenDB));
		Cursor people = null;
		try
		{
			if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("appendContacts", false))
			{
				utilities.updateProgress(progressDialog, context.getString(R.string.Removing) + context.getString(R.string.Contacts), -1, -1, myBackup);
				// With CALLER_IS_SYNCADAPTER set, the provider removes the raw contacts outright
				// instead of only flagging them as deleted.
				resolver.delete(ContactsContract.RawContacts.CONTENT_URI.buildUpon()
						.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build(), null, null);
			}
			people = db.rawQuery("Select * from people;", null);
			int done = 0;
			while (people.moveToNext())
			{
				// done counts from 1, so the third of ten people shows 3 next to the total of 10
				// from getCount.
				done++;
				utilities.updateProgress(progressDialog, context.getString(R.string.Restoring) + context.getString(R.string.Contacts) + " " + done + context.getString(R.string.Of) + people.getCount(), -1, -1, myBackup);
				ContentValues values = new ContentValues();
				values.put(ContactsContract.RawContacts.STARRED, people.getInt(people.getColumnIndex("starred")));
				// The new raw contact carries only STARRED; parseId takes its row id from the
				// returned URI.
				long rawId = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values));
				String person = people.getString(people.getColumnIndex("_id"));
				// -1 means no type, so the name and note rows get no data2.
				insertData(rawId, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, CommonDataKinds.StructuredName.DISPLAY_NAME, people.getString(people.getColumnIndex("name")), -1);
				insertData(rawId, CommonDataKinds.Note.CONTENT_ITEM_TYPE, CommonDataKinds.Note.NOTE, people.getString(people.getColumnIndex("notes")), -1);
				// Each query aliases its value to column 0 and its type to column 1, which is how
				// copyRows reads them.
				copyRows(db, rawId, "Select number as data, type from phones where person=?;", person, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				copyRows(db, rawId, "Select data, type from contact_methods where kind=1 and person=?;", person, CommonDataKinds.Email.CONTENT_ITEM_TYPE);
				copyRows(db, rawId, "Select data, type from contact_methods where kind=2 and person=?;", person, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
				copyRows(db, rawId, "Select company as data, type from organizations where person=?;", person, CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
			}
		}
		catch (Exception e)
		{
			AppLog.logException(e, "e");
			// Rewrapped with the message only, so callers see a plain Exception whatever the cause
			// was.
			throw new Exception(e.getMessage());
		}
		finally
		{
			if (people != null)
				people.close();
			db.close();
		}
	}

	/** One data row per row of the query, its data in data1 and its type in data2. */
	private void copyRows(SQLiteDatabase db, long rawId, String sql, String person, String mimeType)
	{
		// person is bound as a query argument rather than joined into the SQL text.
		Cursor c = db.rawQuery(sql, new String[] { person });
		try
		{
			while (c.moveToNext())
				insertData(rawId, mimeType, "data1", c.getString(0), c.getInt(1));
		}
		finally
		{
			c.close();
		}
	}

	private void insertData(long rawId, String mimeType, String column, String value, int type)
	{
		// A null value, such as a person with no notes, adds no row.
		if (value == null)
			return;
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		values.put(ContactsContract.Data.MIMETYPE, mimeType);
		// data1 is the value column for every kind used here, and data2 is their TYPE column.
		values.put(column, value);
		if (type != -1)
			values.put("data2", type);
		resolver.insert(ContactsContract.Data.CONTENT_URI, values);
	}
}
