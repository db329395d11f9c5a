/*
 * Copies a backup that was unpacked into MainBackup.tempFolder back into the device's content
 * providers and folders. The backup covers contacts, call log, system settings, home screen items,
 * SMS and MMS, alarms, dictionary words, music, photos and the data of several apps. Most public
 * restore methods open the same SQLite file, read one or more tables with raw queries, and pass
 * each cursor to a private row copier. The copier builds ContentValues per row, inserts them into
 * a provider URI and updates the shared progress dialog. Id maps kept in fields link rows across
 * steps, so parents must be restored before the rows that refer to them. Which code path runs
 * depends on static version and vendor fields of MainBackup that describe both the backup and the
 * current device.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.Contacts;
import android.provider.Settings;

import com.valratro.android.MyBackupPro.AppItem;
import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.MyBackupContent;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;

public class DataRestorer {
	/**
	 * Holds the Context, Activity, Utilities instance and fileNotFound flag used by every step.
	 * All provider access and progress reporting go through this object.
	 */
	final MainBackup backup;

	/**
	 * Progress counters, one Done/Total pair per category. Each row copier sets its Total to the
	 * cursor count and its Done to 0, then increments Done once per row before reporting. For
	 * example, contactsDone 3 and contactsTotal 10 build a message from the Restoring and Contacts
	 * strings, then " 3", the Of string and "10".
	 */
	int contactsDone = 0;
	int contactsTotal = 0;
	int smsDone = 0;
	int smsTotal = 0;
	int threadsDone = 0;
	int threadsTotal = 0;
	int mmsDone = 0;
	int mmsTotal = 0;
	int notesDone = 0;
	int notesTotal = 0;
	int settingsDone = 0;
	int settingsTotal = 0;
	int shortcutsDone = 0;
	int shortcutsTotal = 0;
	int alarmsDone = 0;
	int alarmsTotal = 0;
	int callsDone = 0;
	int callsTotal = 0;
	int dictionaryDone = 0;
	int dictionaryTotal = 0;
	int musicDone = 0;
	int musicTotal = 0;
	int photosDone = 0;
	int photosTotal = 0;

	/**
	 * Maps a backup groups._id to the _id of the device group chosen for it: a match on system_id,
	 * a match on name, or the fallback group. The legacy branch of restoreContacts fills it before
	 * any membership is copied. restoreGroupMemberships unboxes each lookup, so every group_id a
	 * membership row uses must already be a key here.
	 */
	Hashtable groupIdMap = new Hashtable();
	/**
	 * Maps a backup audio _id to the _id the media provider gave the re-inserted row.
	 * restoreAudioMedia fills it, and genre and playlist members read it, so restoreAudioMedia
	 * must run first within restoreMusicPlaylists.
	 */
	Hashtable audioIdMap = new Hashtable();
	/**
	 * Maps a backup playlist _id to the new playlist _id. restorePlaylists fills each entry just
	 * before it restores that playlist's members, which need both the map value and the member URI
	 * built from it.
	 */
	Hashtable playlistIdMap = new Hashtable();
	Hashtable unusedIdMap = new Hashtable();
	String volumeName = "external";
	/**
	 * Maps an address to a thread id. restoreSms fills it from the device SMS provider, and
	 * restoreMmsRows adds entries for newly inserted MMS. A later put for the same address
	 * replaces the earlier id. restoreSmsThreads walks its keys, so it must run after those two.
	 */
	Hashtable threadIdsByAddress = new Hashtable();

	int restoreMode = 0;

	/**
	 * Sets every counter and map again, although the field initializers already hold the same
	 * values, then keeps the backup holder and mode. Each instance starts with empty maps. Data
	 * one restore method puts into a map is seen only by later calls on the same instance.
	 */
	public DataRestorer(MainBackup backup, int restoreMode) {

		this.backup = backup;
		contactsDone = 0;
		contactsTotal = 0;
		smsDone = 0;
		smsTotal = 0;
		threadsDone = 0;
		threadsTotal = 0;
		mmsDone = 0;
		mmsTotal = 0;
		notesDone = 0;
		notesTotal = 0;
		settingsDone = 0;
		settingsTotal = 0;
		shortcutsDone = 0;
		shortcutsTotal = 0;
		alarmsDone = 0;
		alarmsTotal = 0;
		callsDone = 0;
		callsTotal = 0;
		dictionaryDone = 0;
		dictionaryTotal = 0;
		musicDone = 0;
		musicTotal = 0;
		photosDone = 0;
		photosTotal = 0;
		groupIdMap = new Hashtable();
		audioIdMap = new Hashtable();
		playlistIdMap = new Hashtable();
		unusedIdMap = new Hashtable();
		volumeName = "external";
		threadIdsByAddress = new Hashtable();

		this.restoreMode = restoreMode;

	}

	/**
	 * Chooses how contacts are restored from three static values: MainBackup.backupSdkVersion (the
	 * backup), MainBackup.sdkVersion (this device) and MainBackup.backupAppVersion. If both
	 * versions are 5 or more, ContactsRestorer is used. A backup at 5+ on a device below 5 uses
	 * LegacyContactsRestorer. A backup below 5 on a device at 5+ uses ContactsRestorer from app
	 * version 228 and OldContactsRestorer before that. If both are below 5, version 228+ uses
	 * LegacyContactsRestorer. Only older backups are copied row by row here.
	 */
	void restoreContacts(ContentResolver cr) throws Exception {
		SQLiteDatabase db = backup.utilities.openDatabase(backup.context, MainBackup.tempFolder
				+ MainBackup.dbName + MainBackup.dbExtension);
		// A null handle from openDatabase becomes an exception with the localized ErrorOpenDB
		// text, so the caller sees a failure instead of an empty restore.
		if (db == null)
			throw new Exception(backup.context.getString(R.string.ErrorOpenDB));
		if (MainBackup.backupSdkVersion >= 5 && MainBackup.sdkVersion < 5) {
			LegacyContactsRestorer restorer = new LegacyContactsRestorer(
					backup.activity, backup, backup.context, MainBackup.progressDialog,
					backup.utilities);
			restorer.restore(db);
		} else if (MainBackup.backupSdkVersion >= 5 && MainBackup.sdkVersion >= 5) {
			ContactsRestorer restorer = new ContactsRestorer(
					backup.activity, backup, backup.context, MainBackup.progressDialog,
					backup.utilities);
			restorer.restoreContacts(db);
		} else if (MainBackup.backupSdkVersion < 5 && MainBackup.sdkVersion >= 5) {
			if (MainBackup.backupAppVersion >= 228) {
				ContactsRestorer restorer = new ContactsRestorer(
						backup.activity, backup, backup.context,
						MainBackup.progressDialog, backup.utilities);
				restorer.restoreContacts(db);
			} else {
				OldContactsRestorer restorer = new OldContactsRestorer(
						backup.activity, backup, backup.context,
						MainBackup.progressDialog, backup.utilities);
				restorer.restore(db);
			}
		} else if (MainBackup.backupAppVersion >= 228) {
			LegacyContactsRestorer restorer = new LegacyContactsRestorer(
					backup.activity, backup, backup.context,
					MainBackup.progressDialog, backup.utilities);
			restorer.restore(db);
		} else {
			// Row-by-row branch for a backup and device both below version 5 and a backup app
			// version below 228. Only in this branch does the method close the database itself, in
			// the finally block below.
			Cursor cursor = null;
			try {
				// appendContacts is false when the preference was never set, so by default every
				// existing person is deleted before the copy.
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(backup.context);
				boolean appendContacts = prefs.getBoolean("appendContacts",
						false);
				if (!appendContacts) {
					// remove all contacts
					backup.utilities.updateProgress(
							MainBackup.progressDialog,
							backup.context
									.getString(R.string.Removing)
									+ backup.context
											.getString(R.string.Contacts),
							-1, -1, backup.activity);
					cr.delete(Contacts.People.CONTENT_URI, null, null);
				}

				// Finds the device group whose system_id is 'Contacts'. Its _id becomes the
				// fallback for backup groups that cannot be matched. If there is none, a group is
				// inserted and its id is read from path segment 1 of the returned URI. For
				// example, path /groups/7 has segments [groups, 7], which gives groupId 7.
				Cursor groupCursor = cr.query(
						Contacts.Groups.CONTENT_URI,
						null,
						"system_id='Contacts'", null, null);
				int groupId;
				if (groupCursor.moveToFirst()) {
					groupId = groupCursor.getInt(groupCursor
							.getColumnIndex("_id"));
				} else {
					ContentValues groupValue = new ContentValues();
					groupValue.clear();
					groupValue.put("_sync_account", "");
					groupValue.put("name", "MyBackup Contacts");
					groupValue.put("notes", "Group generated by MyBackup");
					groupValue.put("should_sync", 0);
					Uri groupInsert = cr.insert(
							Contacts.Groups.CONTENT_URI, groupValue);
					groupId = Integer.parseInt(groupInsert.getPathSegments()
							.get(1));
				}
				groupCursor.close();

				// Fills groupIdMap with one entry per backup group before any person is copied.
				// Example: backup group 3 with an empty system_id maps straight to groupId. Backup
				// group 4 with system_id 'Friends' maps to the device group carrying that
				// system_id if one exists. Failing that it maps to a device group with the same
				// name, and otherwise to groupId.
				cursor = db.rawQuery("Select * from groups;", null);
				if (cursor.moveToFirst()) {
					do {
						String systemId = cursor.getString(cursor
								.getColumnIndex("system_id"));
						String name = cursor.getString(cursor
								.getColumnIndex("name"));
						int old_id = cursor.getInt(cursor
								.getColumnIndex("_id"));
						if (systemId != null && systemId.length() > 0) {
							Cursor sysIdCursor = cr.query(
									Contacts.Groups.CONTENT_URI,
									null,
									"system_id=?", new String[] { systemId },
									null);
							if (sysIdCursor.moveToFirst()) {
								int newGroupId = sysIdCursor
										.getInt(sysIdCursor
												.getColumnIndex("_id"));
								groupIdMap.put(old_id, newGroupId);
							} else if (name != null && name.length() > 0) {
								Cursor nameCursor = cr.query(
										Contacts.Groups.CONTENT_URI,
										null,
										"name=?", new String[] { name }, null);
								if (nameCursor.moveToFirst()) {
									int newGroupId = nameCursor
											.getInt(nameCursor
													.getColumnIndex("_id"));
									groupIdMap.put(old_id, newGroupId);
								} else {
									groupIdMap.put(old_id, groupId);
								}
								nameCursor.close();
							} else {
								groupIdMap.put(old_id, groupId);
							}
							sysIdCursor.close();
						} else {
							groupIdMap.put(old_id, groupId);
						}
					} while (cursor.moveToNext());
				}
				cursor.close();

				// When deviceHtcSenseType and htcRestoreEnabled are both non-zero and the backup's
				// backupHtcSenseType is also non-zero, people are restored with the extra name
				// columns. Every other case uses the plain row copier on the same people table.
				if (MainBackup.deviceHtcSenseType != 0
						&& MainBackup.htcRestoreEnabled != 0) {
					if (MainBackup.backupHtcSenseType != 0) {
						cursor = db.rawQuery("Select * from people;", null);
						restoreContactRowsWithNames(db, cursor,
								groupId, cr);
						cursor.close();
						// Contact cards are copied only when the device and backup sense types are
						// both 1. The existing cards are deleted first. Any failure here is logged
						// and swallowed, so the people already restored stay and the method still
						// succeeds.
						if (MainBackup.deviceHtcSenseType == 1
								&& MainBackup.backupHtcSenseType == 1) {
							try {
								cr.delete(
										Uri.parse("content://contacts/myContactCard"),
										null, null);
								cursor = db
										.rawQuery(
												"Select * from myContactCard_hero;",
												null);
								ContactCardTransfer.copyContactCards(
										cursor, this.backup.context, cr);
								cursor.close();
							} catch (Exception ex) {
								AppLog.logException(ex, "e");
							}
						}
					} else {
						cursor = db.rawQuery("Select * from people;", null);
						restoreContactRows(db, cursor, groupId, cr);
						cursor.close();
					}
				} else {
					cursor = db.rawQuery("Select * from people;", null);
					restoreContactRows(db, cursor, groupId, cr);
					cursor.close();
				}
			}

			catch (Exception e) {
				// The cause is logged, then rethrown as a new Exception that carries only its
				// message. The finally block still closes the database.
				AppLog.logException(e, "e");
				if (null != cursor) {
					cursor.close();
				}
				throw new Exception(e.getMessage());
			} finally {
				if (db != null) {
					try {
						db.close();
					} catch (Exception ee) {
					}
				}
			}
		}

	}

	/**
	 * Copies each backup people row into Contacts.People. Then, for that person, it copies phones,
	 * photo, contact methods, organizations, extensions and group memberships. The backup _id
	 * selects the child rows in the backup. The new id from the insert URI addresses the device
	 * rows. Children must follow the person insert because their target URIs embed that new id.
	 */
	private void restoreContactRows(SQLiteDatabase db, Cursor curs,
			int groupId, ContentResolver cr) {
		ContentValues myvals = new ContentValues();
		Uri myuri;

		// Resets the contacts counters so the progress text counts from 1 up to the number of
		// people rows.
		contactsDone = 0;
		contactsTotal = curs.getCount();

		if (curs.moveToFirst()) {

			// Get the column indexes
			int i_id = curs.getColumnIndex("_id");
			int i_sync_account = curs.getColumnIndex("_sync_account");
			int i_sync_id = curs.getColumnIndex("_sync_id");
			int i_sync_time = curs.getColumnIndex("_sync_time");
			int i_sync_version = curs.getColumnIndex("_sync_version");
			int i_sync_local_id = curs.getColumnIndex("_sync_local_id");
			int i_sync_dirty = curs.getColumnIndex("_sync_dirty");
			int i_name = curs.getColumnIndex("name");
			int i_notes = curs.getColumnIndex("notes");
			int i_times_contacted = curs.getColumnIndex("times_contacted");
			int i_last_time_contacted = curs
					.getColumnIndex("last_time_contacted");
			int i_starred = curs.getColumnIndex("starred");
			int i_primary_phone = curs.getColumnIndex("primary_phone");
			int i_primary_organization = curs
					.getColumnIndex("primary_organization");
			int i_primary_email = curs.getColumnIndex("primary_email");
			int i_custom_ringtone = curs.getColumnIndex("custom_ringtone");
			int i_send_to_voicemail = curs.getColumnIndex("send_to_voicemail");

			// Loop through cursor
			do {
				contactsDone++;
				backup.utilities.updateProgress(MainBackup.progressDialog,
						backup.context.getString(R.string.Restoring)
								+ backup.context.getString(R.string.Contacts)
								+ " " + contactsDone
								+ backup.context.getString(R.string.Of)
								+ contactsTotal, -1, -1, backup.activity);
				// Get the column values
				int id = curs.getInt(i_id);
				String sync_account = curs.getString(i_sync_account);
				String name = curs.getString(i_name);
				String notes = curs.getString(i_notes);
				int times_contacted = curs.getInt(i_times_contacted);
				long last_time_contacted = curs
						.getLong(i_last_time_contacted);
				int starred = curs.getInt(i_starred);
				int primary_phone = curs.getInt(i_primary_phone);
				int primary_organization = curs
						.getInt(i_primary_organization);
				int primary_email = curs.getInt(i_primary_email);
				String custom_ringtone = curs
						.getString(i_custom_ringtone);
				int send_to_voicemail = curs
						.getInt(i_send_to_voicemail);

				// Create ContentValues for destination database
				myvals.clear();
				// Every inserted person gets _sync_dirty 1, whatever the backup held. The sync
				// columns read above are not copied.
				myvals.put("_sync_dirty", 1);
				// Null strings are left out of the values, and so are zero values of
				// last_time_contacted, primary_organization and primary_email. The provider
				// therefore never receives a 0 or null for these columns. times_contacted,
				// starred, primary_phone and send_to_voicemail are always copied, even when 0.
				if (name != null)
					myvals.put("name", name);
				if (notes != null)
					myvals.put("notes", notes);
				myvals.put("times_contacted", times_contacted);
				if (last_time_contacted != 0)
					myvals.put("last_time_contacted",
							last_time_contacted);
				myvals.put("starred", starred);
				myvals.put("primary_phone", primary_phone);
				if (primary_organization != 0)
					myvals.put("primary_organization",
							primary_organization);
				if (primary_email != 0)
					myvals.put("primary_email", primary_email);
				if (custom_ringtone != null)
					myvals.put("custom_ringtone", custom_ringtone);
				myvals.put("send_to_voicemail", send_to_voicemail);

				// Copy people rows
				myuri = cr.insert(Contacts.People.CONTENT_URI,
						myvals);
				String person_id = myuri.getPathSegments().get(1);

				// Restore the Phone data
				Cursor phone_curs = db
						.rawQuery(
								"Select distinct 1 as _id,person,type,number,number_key,label,isprimary from phones where person="
										+ id, null);
				// The phone query selects DISTINCT over the copied columns with a constant _id of
				// 1, so exact duplicate phone rows of one backup person become a single insert.
				restorePhones(phone_curs, person_id, cr);
				phone_curs.close();

				// Restore the photo data
				try {
					// The photo step has its own try, so a failure there is logged and the contact
					// methods, organizations, extensions and memberships of this person are still
					// restored.
					phone_curs = db.rawQuery(
							"Select * from photos where person=" + id, null);
					restorePhotos(phone_curs, person_id, cr);
					phone_curs.close();
				} catch (Exception e1) {
					AppLog.logException(e1, "e");
					if (phone_curs != null) {
						try {
							phone_curs.close();
						} catch (Exception ex) {
						}
					}
				}

				// Restore the contact methods data
				phone_curs = db.rawQuery(
						"Select * from contact_methods where person=" + id,
						null);
				restoreContactMethods(phone_curs, person_id, cr);
				phone_curs.close();

				// Restore the organizations data
				phone_curs = db.rawQuery("Select * from organizations where person="
						+ id, null);
				restoreOrganizations(phone_curs, person_id, cr);
				phone_curs.close();

				// Restore the extensions data
				phone_curs = db
						.rawQuery("Select * from extensions where person="
								+ id, null);
				restoreExtensions(phone_curs, person_id, cr);
				phone_curs.close();

				// Restore the group
				// membership data
				phone_curs = db.rawQuery("Select * from groupmembership where person="
						+ id, null);
				restoreGroupMemberships(phone_curs, person_id, cr);
				phone_curs.close();
			} while (curs.moveToNext());
		}

	}

	private void restoreGroupMemberships(Cursor curs, String person_id,
			ContentResolver cr) {
		ContentValues myvals = new ContentValues();
		Uri myuri;
		if (curs.moveToFirst()) {

			// Get the column indexes
			int i_group_id = curs.getColumnIndex("group_id");

			// Loop through cursor
			do {
				// Get the column values
				int group_id = curs.getInt(i_group_id);
				// The map stores Integer values, and the int key autoboxes to the same Integer
				// type the map was filled with, so the lookup matches by value.
				int new_group_id = ((Integer) groupIdMap.get(group_id))
						.intValue();

				// Create ContentValues for destination database
				myvals.clear();
				myvals.put("group_id", new_group_id);

				// Copy group memberships
				// to people group rows
				myuri = cr
						.insert(Uri.parse("content://contacts/people/"
								+ person_id + "/groupmembership"), myvals);

			} while (curs.moveToNext());
		}

	}

	/**
	 * Restore contact rows, including the extended name columns, to the
	 * people provider
	 */
	private void restoreContactRowsWithNames(SQLiteDatabase db, Cursor curs,
			int groupId, ContentResolver cr) {
		// Follows the same steps as restoreContactRows and also copies firstName, lastName,
		// picasaUrl, phonetic_name, extra_group, default_action and last_update_time. Their
		// indexes are used without checks, so the backup people table must contain all of these
		// columns.
		ContentValues myvals = new ContentValues();
		Uri myuri;

		contactsDone = 0;
		contactsTotal = curs.getCount();

		if (curs.moveToFirst()) {

			// Get the column indexes
			int i_id = curs.getColumnIndex("_id");
			int i_sync_account = curs.getColumnIndex("_sync_account");
			int i_sync_id = curs.getColumnIndex("_sync_id");
			int i_sync_time = curs.getColumnIndex("_sync_time");
			int i_sync_version = curs.getColumnIndex("_sync_version");
			int i_sync_local_id = curs.getColumnIndex("_sync_local_id");
			int i_sync_dirty = curs.getColumnIndex("_sync_dirty");
			int i_name = curs.getColumnIndex("name");
			int i_first_name = curs.getColumnIndex("firstName");
			int i_last_name = curs.getColumnIndex("lastName");
			int i_picasa_url = curs.getColumnIndex("picasaUrl");
			int i_notes = curs.getColumnIndex("notes");
			int i_times_contacted = curs.getColumnIndex("times_contacted");
			int i_last_time_contacted = curs
					.getColumnIndex("last_time_contacted");
			int i_starred = curs.getColumnIndex("starred");
			int i_primary_phone = curs.getColumnIndex("primary_phone");
			int i_primary_organization = curs.getColumnIndex("primary_organization");
			int i_primary_email = curs.getColumnIndex("primary_email");
			int i_custom_ringtone = curs.getColumnIndex("custom_ringtone");
			int i_send_to_voicemail = curs.getColumnIndex("send_to_voicemail");
			int i_phonetic_name = curs.getColumnIndex("phonetic_name");
			int i_extra_group = curs.getColumnIndex("extra_group");
			int i_default_action = curs.getColumnIndex("default_action");
			int i_last_update_time = curs.getColumnIndex("last_update_time");

			// Loop through cursor
			do {
				contactsDone++;
				backup.utilities.updateProgress(MainBackup.progressDialog,
						backup.context.getString(R.string.Restoring)
								+ backup.context.getString(R.string.Contacts)
								+ " " + contactsDone
								+ backup.context.getString(R.string.Of)
								+ contactsTotal, -1, -1, backup.activity);
				// Get the column values
				int id = curs.getInt(i_id);
				String name = curs.getString(i_name);
				String first_name = curs.getString(i_first_name);
				String last_name = curs.getString(i_last_name);
				String picasa_url = curs.getString(i_picasa_url);
				String notes = curs.getString(i_notes);
				int times_contacted = curs.getInt(i_times_contacted);
				long last_time_contacted = curs
						.getLong(i_last_time_contacted);
				int starred = curs.getInt(i_starred);
				int primary_phone = curs.getInt(i_primary_phone);
				int primary_organization = curs
						.getInt(i_primary_organization);
				int primary_email = curs.getInt(i_primary_email);
				String custom_ringtone = curs
						.getString(i_custom_ringtone);
				int send_to_voicemail = curs
						.getInt(i_send_to_voicemail);
				String phonetic_name = curs.getString(i_phonetic_name);
				int extra_group = curs.getInt(i_extra_group);
				String default_action = curs
						.getString(i_default_action);
				String last_update_time = curs
						.getString(i_last_update_time);

				// Create ContentValues for destination database
				myvals.clear();
				// Each optional column is put only when it is non-null, or non-zero for the
				// numeric ones. The provider keeps its own defaults for anything left out.
				myvals.put("_sync_dirty", 1);
				if (name != null)
					myvals.put("name", name);
				if (first_name != null)
					myvals.put("firstName", first_name);
				if (last_name != null)
					myvals.put("lastName", last_name);
				if (picasa_url != null)
					myvals.put("picasaUrl", picasa_url);
				if (notes != null)
					myvals.put("notes", notes);
				myvals.put("times_contacted", times_contacted);
				if (last_time_contacted != 0)
					myvals.put("last_time_contacted",
							last_time_contacted);
				myvals.put("starred", starred);
				myvals.put("primary_phone", primary_phone);
				if (primary_organization != 0)
					myvals.put("primary_organization",
							primary_organization);
				if (primary_email != 0)
					myvals.put("primary_email", primary_email);
				if (custom_ringtone != null)
					myvals.put("custom_ringtone", custom_ringtone);
				myvals.put("send_to_voicemail", send_to_voicemail);
				if (phonetic_name != null)
					myvals.put("phonetic_name", phonetic_name);
				// extra_group 0 counts as absent. last_update_time is read and written as text,
				// not as a long.
				if (extra_group != 0)
					myvals.put("extra_group", extra_group);
				if (default_action != null)
					myvals.put("default_action", default_action);
				if (last_update_time != null)
					myvals.put("last_update_time", last_update_time);

				// Copy people rows
				myuri = cr.insert(Contacts.People.CONTENT_URI,
						myvals);
				// Same id extraction as in restoreContactRows: path segment 1 of the insert URI is
				// the new person id used by all child copiers.
				String person_id = myuri.getPathSegments().get(1);

				// Restore the Phone data
				Cursor phone_curs = db
						.rawQuery(
								"Select distinct 1 as _id,person,type,number,number_key,label,isprimary from phones where person="
										+ id, null);
				restorePhones(phone_curs, person_id, cr);
				phone_curs.close();

				// Restore the photo data
				try {
					phone_curs = db.rawQuery(
							"Select * from photos where person=" + id, null);
					restorePhotos(phone_curs, person_id, cr);
					phone_curs.close();
				} catch (Exception e) {
					AppLog.logException(e, "e");
					if (phone_curs != null) {
						try {
							phone_curs.close();
						} catch (Exception ex) {
						}
					}
				}

				// Restore the contact methods data
				phone_curs = db.rawQuery(
						"Select * from contact_methods where person=" + id,
						null);
				restoreContactMethods(phone_curs, person_id, cr);
				phone_curs.close();

				// Restore the organizations data
				phone_curs = db.rawQuery("Select * from organizations where person="
						+ id, null);
				restoreOrganizations(phone_curs, person_id, cr);
				phone_curs.close();

				// Restore the extensions data
				phone_curs = db
						.rawQuery("Select * from extensions where person="
								+ id, null);
				restoreExtensions(phone_curs, person_id, cr);
				phone_curs.close();

				// Restore the group
				// membership data
				phone_curs = db.rawQuery("Select * from groupmembership where person="
						+ id, null);
				restoreGroupMemberships(phone_curs, person_id, cr);
				phone_curs.close();
			} while (curs.moveToNext());
		}

	}

	/**
	 * Restore phone rows of a person to the people provider
	 */
	private void restorePhones(Cursor curs, String person_id,
			ContentResolver cr) {
		ContentValues myvals = new ContentValues();
		Uri myuri;

		if (curs.moveToFirst()) {

			// Get the column indexes
			int i_id = curs.getColumnIndex("_id");
			int i_person = curs.getColumnIndex("person");
			int i_type = curs.getColumnIndex("type");
			int i_number = curs.getColumnIndex("number");
			int i_number_key = curs.getColumnIndex("number_key");
			int i_label = curs.getColumnIndex("label");
			int i_isprimary = curs.getColumnIndex("isprimary");

			// Loop through cursor
			do {

				// Get the column values
				int id = curs.getInt(i_id);
				int person = curs.getInt(i_person);
				int type = curs.getInt(i_type);
				String number = curs.getString(i_number);
				String number_key = curs.getString(i_number_key);
				String label = curs.getString(i_label);
				int isprimary = curs.getInt(i_isprimary);

				// Create ContentValues for destination database
				myvals.clear();
				// type and isprimary are always copied. number and number_key only when non-null.
				// label is put even when null, unlike in the other child copiers.
				myvals.put("type", type);
				if (number != null)
					myvals.put("number", number);
				if (number_key != null)
					myvals.put("number_key", number_key);
				myvals.put("label", label);
				myvals.put("isprimary", isprimary);

				// Copy phone rows
				myuri = cr
						.insert(Uri.parse("content://contacts/people/"
								+ person_id + "/phones"), myvals);

			} while (curs.moveToNext());
		}

	}

	/**
	 * Restore the photo of a person to the people provider
	 */
	private void restorePhotos(Cursor curs, String person_id,
			ContentResolver cr) {
		// Writes the photo by update on the person's /photo URI, not by insert. When a person has
		// several backup photo rows, each update targets the same URI, so the values of the last
		// row processed are what the provider keeps.
		ContentValues myvals = new ContentValues();

		if (curs.moveToFirst()) {

			// Get the column indexes
			int i_id = curs.getColumnIndex("_id");
			int i_exists_on_server = curs.getColumnIndex("exists_on_server");
			int i_person = curs.getColumnIndex("person");
			int i_data = curs.getColumnIndex("data");
			// Loop through cursor
			do {

				// Get the column values
				int id = curs.getInt(i_id);
				int exists_on_server = curs.getInt(i_exists_on_server);
				int person = curs.getInt(i_person);
				byte[] image_data = curs.getBlob(i_data);

				// Create ContentValues for destination database
				myvals.clear();
				// The new person id string goes into the person column. The backup person value
				// read above is not used.
				myvals.put("person", person_id);
				myvals.put("exists_on_server", exists_on_server);
				myvals.put("data", image_data);
				myvals.put("_sync_dirty", 1);

				// Update the photo row
				cr.update(Uri.parse("content://contacts/people/"
						+ person_id + "/photo"), myvals, null, null);

			} while (curs.moveToNext());
		}

	}

	/**
	 * Restore contact method rows of a person to the people provider
	 */
	private void restoreContactMethods(Cursor curs, String person_id,
			ContentResolver cr) {
		ContentValues myvals = new ContentValues();
		Uri myuri;

		if (curs.moveToFirst()) {

			// Get the column indexes
			int i_id = curs.getColumnIndex("_id");
			int i_person = curs.getColumnIndex("person");
			int i_kind = curs.getColumnIndex("kind");
			int i_data = curs.getColumnIndex("data");
			int i_aux_data = curs.getColumnIndex("aux_data");
			int i_type = curs.getColumnIndex("type");
			int i_label = curs.getColumnIndex("label");
			int i_isprimary = curs.getColumnIndex("isprimary");

			// Loop through cursor
			do {

				// Get the column values
				int id = curs.getInt(i_id);
				int person = curs.getInt(i_person);
				int kind = curs.getInt(i_kind);
				String data = curs.getString(i_data);
				String aux_data = curs.getString(i_aux_data);
				int type = curs.getInt(i_type);
				String label = curs.getString(i_label);
				int isprimary = curs.getInt(i_isprimary);

				// Create ContentValues for destination database
				myvals.clear();
				myvals.put("kind", kind);
				if (data != null)
					myvals.put("data", data);
				if (aux_data != null)
					myvals.put("aux_data", aux_data);
				myvals.put("type", type);
				if (label != null)
					myvals.put("label", label);
				myvals.put("isprimary", isprimary);

				// Copy contact method rows
				myuri = cr
						.insert(Uri.parse("content://contacts/people/"
								+ person_id + "/contact_methods"), myvals);

			} while (curs.moveToNext());
		}

	}

	/**
	 * Restore organization rows of a person to the people provider
	 */
	private void restoreOrganizations(Cursor curs, String person_id,
			ContentResolver cr) {
		ContentValues myvals = new ContentValues();
		Uri myuri;

		if (curs.moveToFirst()) {
			int i_id = curs.getColumnIndex("_id");
			int i_company = curs.getColumnIndex("company");
			int i_title = curs.getColumnIndex("title");
			int i_isprimary = curs.getColumnIndex("isprimary");
			int i_type = curs.getColumnIndex("type");
			int i_label = curs.getColumnIndex("label");
			int i_person = curs.getColumnIndex("person");

			// Loop through cursor
			do {

				// Get the column values
				String company = curs.getString(i_company);
				String title = curs.getString(i_title);
				int isprimary = curs.getInt(i_isprimary);
				int type = curs.getInt(i_type);
				String label = curs.getString(i_label);

				// Create ContentValues for destination database
				myvals.clear();
				if (company != null)
					myvals.put("company", company);
				if (title != null)
					myvals.put("title", title);
				myvals.put("isprimary", isprimary);
				myvals.put("type", type);
				if (label != null)
					myvals.put("label", label);

				// Copy organization rows
				myuri = cr
						.insert(Uri.parse("content://contacts/people/"
								+ person_id + "/organizations"), myvals);

			} while (curs.moveToNext());
		}

	}

	/**
	 * Restore extension rows of a person to the people provider
	 */
	private void restoreExtensions(Cursor curs, String person_id,
			ContentResolver cr) {
		ContentValues myvals = new ContentValues();
		Uri myuri;

		if (curs.moveToFirst()) {

			// Get the column indexes
			int i_id = curs.getColumnIndex("_id");
			int i_name = curs.getColumnIndex("name");
			int i_value = curs.getColumnIndex("value");
			int i_person = curs.getColumnIndex("person");

			// Loop through cursor
			do {

				// Get the column values
				int id = curs.getInt(i_id);
				String name = curs.getString(i_name);
				String value = curs.getString(i_value);
				int person = curs.getInt(i_person);

				// Create ContentValues for destination database
				myvals.clear();
				if (name != null)
					myvals.put("name", name);
				if (value != null)
					myvals.put("value", value);

				// Copy extension rows
				myuri = cr
						.insert(Uri.parse("content://contacts/people/"
								+ person_id + "/extensions"), myvals);

			} while (curs.moveToNext());
		}

	}

	/**
	 * Insert call rows into the call log
	 */
	private void insertCallRows(Cursor curs, ContentResolver cr) {
		// Copies backup call rows into CallLog.Calls with DATE, DURATION, TYPE, NEW and
		// CACHED_NUMBER_TYPE as stored. NUMBER, CACHED_NAME and CACHED_NUMBER_LABEL are sent only
		// when non-null. Rows are counted in the progress text even when the type filter below
		// skips the insert.
		Uri myuri;
		callsDone = 0;
		callsTotal = curs.getCount();
		ContentValues myvals = new ContentValues();
		if (curs.moveToFirst()) {
			// Get the column indexes
			int i_id = curs.getColumnIndex(CallLog.Calls._ID);
			int i_number = curs.getColumnIndex(CallLog.Calls.NUMBER);
			int i_date = curs.getColumnIndex(CallLog.Calls.DATE);
			int i_duration = curs.getColumnIndex(CallLog.Calls.DURATION);
			int i_type = curs.getColumnIndex(CallLog.Calls.TYPE);
			int i_new = curs.getColumnIndex(CallLog.Calls.NEW);
			int i_name = curs.getColumnIndex(CallLog.Calls.CACHED_NAME);
			int i_numbertype = curs
					.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE);
			int i_numberlabel = curs
					.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL);

			// Loop through cursor
			do {
				callsDone++;
				backup.utilities.updateProgress(MainBackup.progressDialog,
						backup.context.getString(R.string.Restoring)
								+ backup.context.getString(R.string.CallLog)
								+ " " + callsDone
								+ backup.context.getString(R.string.Of)
								+ callsTotal, -1, -1, backup.activity);
				// Get the column values
				int id = curs.getInt(i_id);
				String number = curs.getString(i_number);
				long date = curs.getLong(i_date);
				int duration = curs.getInt(i_duration);
				int type = curs.getInt(i_type);
				int cachenew = curs.getInt(i_new);
				String name = curs.getString(i_name);
				int numbertype = curs.getInt(i_numbertype);
				String numberlabel = curs.getString(i_numberlabel);

				// Create ContentValues for destination database
				myvals.clear();
				if (number != null)
					myvals.put(CallLog.Calls.NUMBER, number);
				myvals.put(CallLog.Calls.DATE, date);
				myvals.put(CallLog.Calls.DURATION, duration);
				myvals.put(CallLog.Calls.TYPE, type);
				myvals.put(CallLog.Calls.NEW, cachenew);
				if (name != null)
					myvals.put(CallLog.Calls.CACHED_NAME, name);
				myvals.put(CallLog.Calls.CACHED_NUMBER_TYPE, numbertype);
				if (numberlabel != null)
					myvals.put(CallLog.Calls.CACHED_NUMBER_LABEL, numberlabel);

				// Copy call row, skipping type 4
				if (type != 4)
					myuri = cr.insert(CallLog.Calls.CONTENT_URI, myvals);

			} while (curs.moveToNext());
		}

	}

	/**
	 * Copies the system_settings table into Settings.System, but only when the device and the
	 * backup are on the same side of version 3.
	 */
	void restoreSystemSettings(ContentResolver cr) throws Exception {
		Cursor cursor = null;

		SQLiteDatabase db = backup.utilities.openDatabase(backup.context, MainBackup.tempFolder
				+ MainBackup.dbName + MainBackup.dbExtension);
		if (db == null)
			throw new Exception("Error Openning DB");
		try {

			// Exactly one side at version 3 or above throws ErrorSettingOS. For example,
			// backupSdkVersion 2 on a device with sdkVersion 4 throws. Versions 2 and 2, or 4 and
			// 3, go on to the copy.
			if ((MainBackup.sdkVersion >= 3 && MainBackup.backupSdkVersion < 3)
					|| (MainBackup.sdkVersion < 3 && MainBackup.backupSdkVersion >= 3)) {
				throw new Exception(
						backup.context.getString(R.string.ErrorSettingOS));
			}

			cursor = db.rawQuery("Select * from system_settings;", null);
			insertSystemSettingRows(cursor, cr);
			cursor.close();

		} catch (Exception e) {
			AppLog.logException(e, "e");
			if (null != cursor) {
				cursor.close();
			}
			throw new Exception(e.getMessage());
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Insert system setting rows into system setting database
	 */
	private void insertSystemSettingRows(Cursor curs, ContentResolver cr) {
		// Restores settings by name. It updates the existing row for the name first. Only when the
		// update reports no rows does it add the name to the same values and insert a new row. A
		// setting already on the device is therefore changed in place, not duplicated.
		ContentValues myvals = new ContentValues();
		Uri myuri;
		settingsDone = 0;
		settingsTotal = curs.getCount();

		String[] name_array = new String[curs.getCount()];
		String name = "";

		if (curs.moveToFirst()) {

			// Get the column indexes
			int i_id = curs.getColumnIndex("_id");
			int i_name = curs.getColumnIndex("name");
			int i_value = curs.getColumnIndex("value");

			// Loop through cursor
			int row_index = 0;
			do {
				settingsDone++;
				backup.utilities.updateProgress(MainBackup.progressDialog,
						backup.context.getString(R.string.Restoring)
								+ backup.context.getString(R.string.SystemSettings)
								+ " " + settingsDone
								+ backup.context.getString(R.string.Of)
								+ settingsTotal, -1, -1, backup.activity);
				// Get the column values
				int id = curs.getInt(i_id);
				name = curs.getString(i_name);
				String value = curs.getString(i_value);

				name_array[row_index] = name;

				// Create ContentValues for destination database
				myvals.clear();
				myvals.put("value", value);

				// Null or empty names are skipped, and so are the two lock-pattern keys, compared
				// case-insensitively. Those settings are never written by the restore.
				if (name != null && !name.equals("")
						&& !name.equalsIgnoreCase("lockscreen.patterneverchosen")
						&& !name.equalsIgnoreCase("lock_pattern_autolock")) {
					// Copy system setting row, first try update then insert
					int i = cr.update(Settings.System.CONTENT_URI, myvals,
							Settings.System.NAME + "=?", new String[] { name });
					// An update count of 0 means no row had this name, so the values are completed
					// with the name column and inserted.
					if (i <= 0) {
						myvals.put("name", name);
						myuri = cr.insert(Settings.System.CONTENT_URI, myvals);
					}
				}

				row_index++;
			} while (curs.moveToNext());
			// Runs only when the cursor had rows. It removes Settings.System rows whose name is
			// null. A failure of this cleanup is logged and does not fail the restore.
			try {
				cr.delete(Settings.System.CONTENT_URI, "name is null", null);
			} catch (Exception e) {
				AppLog.logException(e, "e");
			}
		}

	}

	/**
	 * Restores the home screen in this order. First the wallpaper, on sdk above 4. Then settings
	 * bookmarks. Then launcher favorites, through whichever launcher provider accepts a delete.
	 * Then the workspaces and favorites for the deviceHtcSenseType path. Last, the sense40
	 * favorites when both device and backup have that flag. A failure in any unguarded step aborts
	 * the rest and is rethrown by the catch below.
	 */
	void restoreHomeShortcuts(ContentResolver cr) throws Exception {
		boolean successAndroid = false;
		Cursor cursor = null;

		SQLiteDatabase db = backup.utilities.openDatabase(backup.context, MainBackup.tempFolder
				+ MainBackup.dbName + MainBackup.dbExtension);
		if (db == null)
			throw new Exception(backup.context.getString(R.string.ErrorOpenDB));

		try {

			// Restore the wallpaper
			if (MainBackup.sdkVersion > 4) {
				// Wallpaper errors are swallowed without logging, so a missing wallpaper table or
				// a rejected write never stops the shortcut restore.
				try {
					backup.utilities.updateProgress(MainBackup.progressDialog,
							backup.context.getString(R.string.Restoring)
									+ backup.context.getString(R.string.Wallpaper),
							-1, -1, backup.activity);
					WallpaperBackup.restoreWallpaper(db, backup.context, cr);
				} catch (Exception ew) {
				}
			}

			// Bookmarks are always cleared and rewritten. There is no append preference for this
			// step.
			backup.utilities.updateProgress(MainBackup.progressDialog, backup.context
					.getString(R.string.Removing)
					+ backup.context.getString(R.string.AndroidHomeShortcuts),
					-1, -1, backup.activity);

			// Restore bookmarks
			cr.delete(Uri.parse("content://settings/bookmarks"), null, null);
			cursor = db.rawQuery("Select * from system_bookmarks;", null);
			restoreBookmarks(cursor);
			cursor.close();

			// Restore favorites

			if (MainBackup.sdkVersion >= 7) {
				// On sdk 7 and above the delete walks a chain of launcher provider authorities.
				// Each catch tries the next one, and successAndroid becomes true at the first
				// delete that does not throw. If all four throw, successAndroid stays false and no
				// launcher favorites are inserted.
				try {
					cr.delete(
							Uri.parse("content://com.android.launcher2.settings/favorites"),
							null, null);
					successAndroid = true;
				} catch (Exception ef) {
					try {
						cr.delete(
								Uri.parse("content://com.android.launcher.settings/favorites"),
								null, null);
						successAndroid = true;
					} catch (Exception efg) {
						try {
							cr.delete(
									Uri.parse("content://com.sec.android.app.twlauncher.settings/favorites"),
									null, null);
							successAndroid = true;
						} catch (Exception ed) {
							try {
								cr.delete(
										Uri.parse("content://com.sec.android.app.launcher.settings/favorites"),
										null, null);
								successAndroid = true;
							} catch (Exception ex) {
							}
						}
					}
				}
			} else if (MainBackup.sdkVersion >= 3) {
				try {
					cr.delete(
							Uri.parse("content://com.android.launcher.settings/favorites"),
							null, null);
					successAndroid = true;
				} catch (Exception e) {
				}
			} else {
				try {
					cr.delete(Uri.parse("content://settings/favorites"), null,
							null);
					successAndroid = true;
				} catch (Exception e) {
				}
			}

			// Favorites are inserted only after a successful delete, so a device without any of
			// the tried providers skips this table instead of failing.
			if (successAndroid == true) {
				cursor = db.rawQuery("Select * from system_favorites;", null);
				restoreFavorites(cursor, cr);
				cursor.close();
			}

			// Both tables of this launcher provider are cleared first. Workspaces are inserted
			// before favorites. These deletes have no try of their own, so a provider error aborts
			// the whole restore.
			if (MainBackup.deviceHtcSenseType != 0
					&& MainBackup.htcRestoreEnabled != 0) {
				cr.delete(Uri
						.parse("content://com.htc.launcher.settings/favorites"),
						null, null);
				cr.delete(
						Uri.parse("content://com.htc.launcher.settings/widget_workspaces"),
						null, null);

				// The workspace and favorites tables with the _hero suffix are read only in this
				// branch. restoreHtcFavorites also receives db, because it resolves widget types
				// from another backup table.
				cursor = db
						.rawQuery(
								"Select * from system_widgetworkspaces_hero;",
								null);
				restoreWidgetWorkspaces(cursor, cr);
				cursor.close();

				cursor = db.rawQuery("Select * from system_favorites_hero;",
						null);
				restoreHtcFavorites(cursor, cr, db);
				cursor.close();

			}

			// Runs only when deviceSense40 and backupSense40 are both 1. It clears the same
			// favorites URI as the branch above and delegates the insert to
			// LauncherDbTransfer.restoreHtcFavorites.
			if (MainBackup.deviceSense40 == 1
					&& MainBackup.backupSense40 == 1) {
				cr.delete(Uri
						.parse("content://com.htc.launcher.settings/favorites"),
						null, null);

				cursor = db
						.rawQuery(
								"Select * from system_favorites_sense40;",
								null);
				LauncherDbTransfer.restoreHtcFavorites(this.backup.context,
						cursor, cr);
				cursor.close();
			}

		} catch (Exception e) {
			AppLog.logException(e, "e");
			if (null != cursor) {
				cursor.close();
			}
			throw new Exception(e.getMessage());
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Insert bookmarks into the settings bookmarks provider
	 */
	private void restoreBookmarks(Cursor curs) {

		// Inserts each bookmark through the Context's own resolver. All five columns are put as
		// read, including nulls.
		ContentValues myvals = new ContentValues();

		if (curs.moveToFirst()) {

			int i_id = curs.getColumnIndex("_id");
			int i_title = curs.getColumnIndex("title");
			int i_folder = curs.getColumnIndex("folder");
			int i_intent = curs.getColumnIndex("intent");
			int i_shortcut = curs.getColumnIndex("shortcut");
			int i_ordering = curs.getColumnIndex("ordering");

			do {

				// Get the column values
				int id = curs.getInt(i_id);
				String title = curs.getString(i_title);
				String folder = curs.getString(i_folder);
				String intent = curs.getString(i_intent);
				int shortcut = curs.getInt(i_shortcut);
				int ordering = curs.getInt(i_ordering);

				// Create ContentValues for destination database
				myvals.clear();
				myvals.put("title", title);
				myvals.put("folder", folder);
				myvals.put("intent", intent);
				myvals.put("shortcut", shortcut);
				myvals.put("ordering", ordering);

				// Copy bookmark row
				backup.context.getContentResolver().insert(
						Uri.parse("content://settings/bookmarks"), myvals);

			} while (curs.moveToNext());
		}

	}

	/**
	 * Copies launcher favorites with their backup _id. itemType, isShortcut and iconType are read
	 * only when non-null. Because these locals are declared outside the loop, a null keeps the
	 * previous row's value. For example, row 1 with iconType 1 followed by row 2 with a null
	 * iconType inserts iconType 1 for both.
	 */
	private void restoreFavorites(Cursor curs, ContentResolver cr) {

		ContentValues myvals = new ContentValues();
		shortcutsDone = 0;
		shortcutsTotal = curs.getCount();
		if (curs.moveToFirst()) {
			int i_id = curs.getColumnIndex("_id");
			int i_title = curs.getColumnIndex("title");
			int i_intent = curs.getColumnIndex("intent");
			int i_container = curs.getColumnIndex("container");
			int i_screen = curs.getColumnIndex("screen");
			int i_cellx = curs.getColumnIndex("cellX");
			int i_celly = curs.getColumnIndex("cellY");
			int i_spanx = curs.getColumnIndex("spanX");
			int i_spany = curs.getColumnIndex("spanY");
			int i_itemtype = curs.getColumnIndex("itemType");
			int i_isshortcut = curs.getColumnIndex("isShortcut");
			int i_icontype = curs.getColumnIndex("iconType");
			int i_iconpackage = curs.getColumnIndex("iconPackage");
			int i_iconresource = curs.getColumnIndex("iconResource");
			int i_icon = curs.getColumnIndex("icon");
			// -1 marks a value or column index as not read. The three widget column indexes stay
			// -1 unless backupAppVersion is 120 or more, and the matching values are only read
			// under the same test.
			int i_appwidgetid = -1;
			int i_uri = -1;
			int i_display_mode = -1;
			int id = -1;
			String title = "";
			String intent = "";
			int container = -1;
			int screen = -1;
			int cellx = -1;
			int celly = -1;
			int spanx = -1;
			int spany = -1;
			int itemtype = -1;
			int isShortcut = -1;
			int iconty = -1;
			String iconpackage = "";
			String iconresource = "";
			byte iconarray[] = null;
			int appwidgetid = -1;
			String uri = "";
			int display_mode = -1;

			if (MainBackup.backupAppVersion >= 120) {
				i_appwidgetid = curs.getColumnIndex("appWidgetId");
				i_uri = curs.getColumnIndex("uri");
				i_display_mode = curs.getColumnIndex("displayMode");
			}

			do {
				shortcutsDone++;
				backup.utilities.updateProgress(MainBackup.progressDialog,
						backup.context.getString(R.string.Restoring)
								+ backup.context
										.getString(R.string.AndroidHomeShortcuts)
								+ " " + shortcutsDone
								+ backup.context.getString(R.string.Of)
								+ shortcutsTotal, -1, -1, backup.activity);
				// Get the column values
				id = curs.getInt(i_id);
				title = curs.getString(i_title);
				intent = curs.getString(i_intent);
				container = curs.getInt(i_container);
				screen = curs.getInt(i_screen);
				cellx = curs.getInt(i_cellx);
				celly = curs.getInt(i_celly);
				spanx = curs.getInt(i_spanx);
				spany = curs.getInt(i_spany);

				if (!curs.isNull(i_itemtype)) {
					itemtype = curs.getInt(i_itemtype);
				}

				if (!curs.isNull(i_isshortcut)) {
					isShortcut = curs.getInt(i_isshortcut);
				}

				if (!curs.isNull(i_icontype)) {
					iconty = curs.getInt(i_icontype);
				}

				// The icon columns are read and put unconditionally, so nulls from the backup are
				// sent as nulls.
				iconpackage = curs.getString(i_iconpackage);
				iconresource = curs.getString(i_iconresource);
				iconarray = curs.getBlob(i_icon);

				// uri and display_mode also carry over from earlier rows when the current row
				// holds null. appWidgetId is read without a null check.
				if (MainBackup.backupAppVersion >= 120) {
					appwidgetid = curs.getInt(i_appwidgetid);
					if (!curs.isNull(i_uri))
						uri = curs.getString(i_uri);
					if (!curs.isNull(i_display_mode))
						display_mode = curs.getInt(i_display_mode);
				}

				// Create ContentValues for
				// destination database
				myvals.clear();
				myvals.put("_id", id);
				myvals.put("title", title);
				myvals.put("intent", intent);
				myvals.put("container", container);
				myvals.put("screen", screen);
				myvals.put("cellX", cellx);
				myvals.put("cellY", celly);
				myvals.put("spanX", spanx);
				myvals.put("spanY", spany);

				if (itemtype != -1) {
					myvals.put("itemType", itemtype);
				}
				if (isShortcut != -1) {
					myvals.put("isShortcut", isShortcut);
				}
				if (iconty != -1) {
					myvals.put("iconType", iconty);
				}

				myvals.put("iconPackage", iconpackage);
				myvals.put("iconResource", iconresource);
				myvals.put("icon", iconarray);

				// Widget columns are sent only when the device is at sdk 3+ and the backup app
				// version is 120+. An empty uri string and a display_mode of -1 count as absent.
				if ((MainBackup.sdkVersion >= 3)
						&& (MainBackup.backupAppVersion >= 120)) {
					myvals.put("appWidgetId", appwidgetid);
					if (!uri.equals(""))
						myvals.put("uri", uri);
					if (display_mode != -1)
						myvals.put("displayMode", display_mode);

				}

				// Copy favorites row
				if (MainBackup.sdkVersion >= 7) {
					// Uses the same authority order as the delete in restoreHomeShortcuts, tried
					// again for every row. The last insert in the chain is not caught, so if every
					// provider throws, the exception reaches restoreHomeShortcuts and aborts it.
					try {
						cr.insert(
								Uri.parse("content://com.android.launcher2.settings/favorites"),
								myvals);
					} catch (Exception ef) {
						try {
							cr.insert(
									Uri.parse("content://com.android.launcher.settings/favorites"),
									myvals);
						} catch (Exception efg) {
							try {
								cr.insert(
										Uri.parse("content://com.sec.android.app.twlauncher.settings/favorites"),
										myvals);
							} catch (Exception ed) {
								cr.insert(
										Uri.parse("content://com.sec.android.app.launcher.settings/favorites"),
										myvals);
							}
						}
					}
				} else {
					if (MainBackup.sdkVersion >= 3) {
						cr.insert(
								Uri.parse("content://com.android.launcher.settings/favorites"),
								myvals);
					} else {
						cr.insert(Uri.parse("content://settings/favorites"),
								myvals);
					}
				}

			} while (curs.moveToNext());
		}

	}

	/**
	 * Copies launcher favorites for the deviceHtcSenseType path. It adds the props, workspace_id
	 * and orig_id columns and maps widget item types above 999 from the backup's numbering to this
	 * device's numbering. A row whose widget type cannot be mapped is skipped. After each insert
	 * the thread sleeps for a time based on how many rows so far had an iconType.
	 */
	private void restoreHtcFavorites(Cursor curs, ContentResolver cr,
			SQLiteDatabase db) {

		ContentValues myvals = new ContentValues();
		shortcutsDone = 0;
		shortcutsTotal = curs.getCount();
		if (curs.moveToFirst()) {

			int i_id = curs.getColumnIndex("_id");
			int i_title = curs.getColumnIndex("title");
			int i_intent = curs.getColumnIndex("intent");
			int i_container = curs.getColumnIndex("container");
			int i_screen = curs.getColumnIndex("screen");
			int i_cellx = curs.getColumnIndex("cellX");
			int i_celly = curs.getColumnIndex("cellY");
			int i_spanx = curs.getColumnIndex("spanX");
			int i_spany = curs.getColumnIndex("spanY");
			int i_itemtype = curs.getColumnIndex("itemType");
			int i_isshortcut = curs.getColumnIndex("isShortcut");
			int i_icontype = curs.getColumnIndex("iconType");
			int i_iconpackage = curs.getColumnIndex("iconPackage");
			int i_iconresource = curs.getColumnIndex("iconResource");
			int i_icon = curs.getColumnIndex("icon");
			int i_appwidgetid = curs.getColumnIndex("appWidgetId");
			int i_uri = curs.getColumnIndex("uri");
			int i_display_mode = curs.getColumnIndex("displayMode");
			int i_props = curs.getColumnIndex("props");

			int i_workspace_id = curs.getColumnIndex("workspace_id");
			int i_orig_id = curs.getColumnIndex("orig_id");
			// Values of nullable columns carry over from the previous row
			int isShortcut = -1;
			int itemtype = -1;
			int display_mode = -1;
			int iconty = -1;
			int workspace_id = -1;
			int orig_id = -1;
			// Running counts of rows whose iconType, current or carried over, was 0 or non-zero.
			// They include rows later skipped, and together they set the pause after each insert.
			int zeroSleep = 0;
			int nonZeroSleep = 0;
			do {
				shortcutsDone++;
				backup.utilities.updateProgress(MainBackup.progressDialog,
						backup.context.getString(R.string.Restoring)
								+ backup.context.getString(R.string.HTCHomeShortcuts)
								+ " " + shortcutsDone
								+ backup.context.getString(R.string.Of)
								+ shortcutsTotal, -1, -1, backup.activity);
				// Get the column values
				int id = curs.getInt(i_id);
				String title = curs.getString(i_title);
				String intent = curs.getString(i_intent);
				int container = curs.getInt(i_container);
				int screen = curs.getInt(i_screen);
				int cellx = curs.getInt(i_cellx);
				int celly = curs.getInt(i_celly);
				int spanx = curs.getInt(i_spanx);
				int spany = curs.getInt(i_spany);

				if (!curs.isNull(i_itemtype)) {
					itemtype = curs.getInt(i_itemtype);
				}

				if (!curs.isNull(i_isshortcut)) {
					isShortcut = curs.getInt(i_isshortcut);
				}

				if (!curs.isNull(i_icontype)) {
					iconty = curs.getInt(i_icontype);
				}

				String iconpackage = curs.getString(i_iconpackage);
				String iconresource = curs.getString(i_iconresource);
				byte iconarray[] = curs.getBlob(i_icon);
				int appwidgetid = curs.getInt(i_appwidgetid);
				String uri = curs.getString(i_uri);
				if (!curs.isNull(i_display_mode))
					display_mode = curs.getInt(i_display_mode);
				byte props[] = curs.getBlob(i_props);

				if (!curs.isNull(i_workspace_id)) {
					workspace_id = curs.getInt(i_workspace_id);
				}
				if (!curs.isNull(i_orig_id)) {
					orig_id = curs.getInt(i_orig_id);
				}

				// AddWidget decides the insert: 1 inserts the row, 0 skips it. Rows that are not
				// widgets are always 1.
				int AddWidget;

				// Create ContentValues for
				// destination database
				myvals.clear();
				myvals.put("_id", id);
				myvals.put("title", title);
				myvals.put("intent", intent);
				myvals.put("container", container);
				myvals.put("screen", screen);
				myvals.put("cellX", cellx);
				myvals.put("cellY", celly);
				myvals.put("spanX", spanx);
				myvals.put("spanY", spany);

				if (isShortcut != -1) {
					myvals.put("isShortcut", isShortcut);
				}
				if (iconty != -1) {
					myvals.put("iconType", iconty);
					if (iconty == 0)
						zeroSleep++;
					else
						nonZeroSleep++;
				}

				myvals.put("iconPackage", iconpackage);
				myvals.put("iconResource", iconresource);
				myvals.put("icon", iconarray);

				// itemtype > 999 already excludes -1 and 0, so only that last test decides whether
				// the type is remapped.
				if ((itemtype != -1) && (itemtype != 0)
						&& (itemtype > 999)) {

					// Map the widget item type of the backup to the one of
					// this device
					String packageName = "";
					String widgetName = "";
					String searchExp = "SELECT * FROM system_widgetitemtypes_hero WHERE ";
					// The backup's column is chosen by backupHtcSenseType: 2 matches _id and 1
					// matches item_type. The row found gives the package_name and widget_name to
					// look for on the device.
					if (MainBackup.backupHtcSenseType == 2) {
						searchExp += "_id=" + itemtype;
					} else if (MainBackup.backupHtcSenseType == 1) {
						searchExp += "item_type=" + itemtype;
					}

					// AddWidget starts at 0 here. A lookup that finds nothing, or throws, leaves
					// it at 0, so the widget row is dropped rather than inserted with a type the
					// device does not know.
					Cursor itemCursor = db.rawQuery(searchExp, null);
					AddWidget = 0;
					try {
						if (itemCursor.moveToFirst()) {
							packageName = itemCursor.getString(itemCursor
									.getColumnIndex("package_name"));
							widgetName = itemCursor.getString(itemCursor
									.getColumnIndex("widget_name"));
							Cursor itemTypeCursor = backup.context
									.getContentResolver().query(
											Uri.parse("content://com.htc.launcher.settings/widget_item_types"),
											null,
											"package_name='" + packageName
													+ "' AND widget_name='"
													+ widgetName + "'", null,
											null);
							if (itemTypeCursor.moveToFirst()) {
								int newItemType = 0;
								// The device's column is chosen by deviceHtcSenseType in the same
								// way. For any other value newItemType stays 0, and that 0 is
								// inserted as the item type.
								if (MainBackup.deviceHtcSenseType == 2) {
									newItemType = itemTypeCursor
											.getInt(itemTypeCursor
													.getColumnIndex("_id"));
								} else if (MainBackup.deviceHtcSenseType == 1) {
									newItemType = itemTypeCursor
											.getInt(itemTypeCursor
													.getColumnIndex("item_type"));
								}
								itemtype = newItemType;
								AddWidget = 1;
							} else
								AddWidget = 0;

							itemTypeCursor.close();
						} else {
							AddWidget = 0;
						}
					} catch (Exception efghi) {
					} finally {
						try {
							itemCursor.close();
						} catch (Exception eqwe) {
						}
					}

				} else {
					AddWidget = 1;
				}

				// itemType holds the remapped value when the lookup succeeded, otherwise the
				// backup value. It is only sent when it is not -1.
				if (itemtype != -1) {
					myvals.put("itemType", itemtype);
				}
				myvals.put("appWidgetId", appwidgetid);
				myvals.put("uri", uri);
				if (display_mode != -1)
					myvals.put("displayMode", display_mode);
				myvals.put("props", props);

				if (workspace_id != -1) {
					myvals.put("workspace_id", workspace_id);
				}

				if (orig_id != -1) {
					myvals.put("orig_id", orig_id);
				}

				// Copy favorites row
				if (AddWidget == 1) {
					cr.insert(Uri
							.parse("content://com.htc.launcher.settings/favorites"),
							myvals);

					// Pauses after each inserted row: 50 ms per counted row with iconType 0 plus
					// 500 ms per counted row with another iconType, capped at 7000. Example: 3
					// zero rows and 2 non-zero rows give 3*50 + 2*500 = 1150 ms. The counters only
					// grow, so later rows wait longer until the cap.
					int time = zeroSleep * 50 + nonZeroSleep * 500;
					if (time > 7000)
						time = 7000;
					try {
						System.gc();
						Thread.sleep(time);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} while (curs.moveToNext());
		}

	}

	/**
	 * Inserts widget workspace rows with their backup _id. ancestor_id is declared outside the
	 * loop, so a null keeps the previous row's value. translate_id, lockscreen_wallpaper and
	 * wallpaper_component are added only when deviceHtcSenseType is 2, the column exists (index
	 * other than -1) and the value is non-null.
	 */
	private void restoreWidgetWorkspaces(Cursor curs, ContentResolver cr) {

		ContentValues myvals = new ContentValues();
		if (curs.moveToFirst()) {

			int ancestor_id = -1;
			int i_id = curs.getColumnIndex("_id");
			int i_display_name = curs.getColumnIndex("display_name");
			int i_created = curs.getColumnIndex("created");
			int i_status = curs.getColumnIndex("status");
			int i_ancestor_id = curs.getColumnIndex("ancestor_id");
			int i_translate_id = curs.getColumnIndex("translate_id");
			int i_lockscreen_wallpaper = curs
					.getColumnIndex("lockscreen_wallpaper");
			int i_wallpaper_component = curs
					.getColumnIndex("wallpaper_component");

			do {
				// Get the column values
				int id = curs.getInt(i_id);
				String display_name = curs.getString(i_display_name);
				long created = curs.getLong(i_created);
				String status = curs.getString(i_status);
				int translate_id = -1;
				String lockscreen_wallpaper = "";
				String wallpaper_component = "";

				if (i_ancestor_id != -1) {
					if (!curs.isNull(i_ancestor_id)) {
						ancestor_id = curs.getInt(i_ancestor_id);
					}
				}

				// Create ContentValues for
				// destination database
				myvals.clear();
				myvals.put("_id", id);
				myvals.put("display_name", display_name);
				myvals.put("created", created);
				myvals.put("status", status);

				if (ancestor_id != -1) {
					myvals.put("ancestor_id", ancestor_id);

				}

				if (MainBackup.deviceHtcSenseType == 2) {
					if (i_translate_id != -1) {
						if (!curs.isNull(i_translate_id)) {
							translate_id = curs.getInt(i_translate_id);
							myvals.put("translate_id", translate_id);
						}
					}

					if (i_lockscreen_wallpaper != -1) {
						if (!curs.isNull(i_lockscreen_wallpaper)) {
							lockscreen_wallpaper = curs
									.getString(i_lockscreen_wallpaper);
							myvals.put("lockscreen_wallpaper",
									lockscreen_wallpaper);
						}
					}
					if (i_wallpaper_component != -1) {
						if (!curs.isNull(i_wallpaper_component)) {
							wallpaper_component = curs
									.getString(i_wallpaper_component);
							myvals.put("wallpaper_component",
									wallpaper_component);
						}
					}
				}
				// Copy workspace row
				cr.insert(
						Uri.parse("content://com.htc.launcher.settings/widget_workspaces"),
						myvals);

			} while (curs.moveToNext());

		}

	}

	/**
	 * Clears the call log unless appendCallLog is set, then copies the calls table. The preference
	 * is false by default, so a plain restore replaces the device's log.
	 */
	void restoreCallLog(ContentResolver cr) throws Exception {
		Cursor cursor = null;

		SQLiteDatabase db = backup.utilities.openDatabase(backup.context, MainBackup.tempFolder
				+ MainBackup.dbName + MainBackup.dbExtension);
		if (db == null)
			throw new Exception(backup.context.getString(R.string.ErrorOpenDB));

		try {
			backup.utilities.updateProgress(MainBackup.progressDialog, backup.context
					.getString(R.string.Removing)
					+ backup.context.getString(R.string.CallLog), -1, -1,
					backup.activity);
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(backup.context);
			boolean appendCallLog = prefs.getBoolean("appendCallLog", false);

			// Remove all calls
			if (!appendCallLog)

				cr.delete(CallLog.Calls.CONTENT_URI, null, null);

			cursor = db.rawQuery("Select * from calls;", null);
			insertCallRows(cursor, cr);
			cursor.close();

		} catch (Exception e) {
			AppLog.logException(e, "e");
			if (null != cursor) {
				cursor.close();
			}
			throw new Exception(e.getMessage());
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Clears the SMS provider unless appendSMS is set, then copies the backup sms table.
	 * Afterwards it reads every message on the device to fill threadIdsByAddress for
	 * restoreSmsThreads.
	 */
	void restoreSms(ContentResolver cr) throws Exception {
		Cursor cursor = null;

		SQLiteDatabase db = backup.utilities.openDatabase(backup.context, MainBackup.tempFolder
				+ MainBackup.dbName + MainBackup.dbExtension);
		if (db == null)
			throw new Exception(backup.context.getString(R.string.ErrorOpenDB));

		try {
			backup.utilities.updateProgress(MainBackup.progressDialog, backup.context
					.getString(R.string.Removing)
					+ backup.context.getString(R.string.SMS), -1, -1, backup.activity);
			// Remove all SMS's
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(backup.context);
			boolean appendSMS = prefs.getBoolean("appendSMS", false);

			if (!appendSMS)

				cr.delete(Uri.parse("content://sms"), null, null);
			// Rewrites the temporary backup database itself, turning null Address values into
			// empty strings before the rows are read, so no message is inserted with a null
			// address.
			db.execSQL("Update SMS set Address='' where Address is null;");
			// Restore the SMS's
			cursor = db.rawQuery("Select * from sms;", null);
			insertSmsRows(cursor, cr);
			cursor.close();

			// With appendSMS set, this read also picks up messages that were on the device before
			// the restore, and their addresses join the map.
			cursor = backup.context.getContentResolver().query(
					Uri.parse("content://sms"), null, null, null, null);
			recordSmsThreadIds(cursor);
			cursor.close();

		} catch (Exception e) {
			AppLog.logException(e, "e");
			if (null != cursor) {
				cursor.close();
			}
			throw new Exception(e.getMessage());
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Keeps one thread id per address. When several messages share an address, the last row in
	 * cursor order wins.
	 */
	private void recordSmsThreadIds(Cursor curs) {
		if (curs.moveToFirst()) {
			int i_address = curs.getColumnIndex("address");
			int i_thread_id = curs.getColumnIndex("thread_id");
			do {
				String address = curs.getString(i_address);
				int thread_id = curs.getInt(i_thread_id);
				threadIdsByAddress.put(address, thread_id);
			} while (curs.moveToNext());
		}

	}

	/**
	 * Clears the MMS provider unless appendMMS is set, then copies every pdu row along with its
	 * addresses and parts. restoreMmsRows receives the database because it looks up addr and part
	 * rows per message.
	 */
	void restoreMms(ContentResolver cr) throws Exception {
		Cursor cursor = null;

		SQLiteDatabase db = backup.utilities.openDatabase(backup.context, MainBackup.tempFolder
				+ MainBackup.dbName + MainBackup.dbExtension);
		if (db == null)
			throw new Exception(backup.context.getString(R.string.ErrorOpenDB));

		try {
			backup.utilities.updateProgress(MainBackup.progressDialog, backup.context
					.getString(R.string.Removing)
					+ backup.context.getString(R.string.MMS), -1, -1, backup.activity);
			// Remove all MMS's
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(backup.context);
			boolean appendMMS = prefs.getBoolean("appendMMS", false);

			if (!appendMMS) {
				cr.delete(Uri.parse("content://mms"), null, null);
			}
			// Restore the MMS's
			cursor = db.rawQuery("Select * from pdu;", null);
			restoreMmsRows(db, cursor, cr);
			cursor.close();

		} catch (Exception e) {
			AppLog.logException(e, "e");
			if (null != cursor) {
				cursor.close();
			}
			throw new Exception(e.getMessage());
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Insert sms rows
	 */
	private void insertSmsRows(Cursor curs, ContentResolver cr) {

		// Copies each backup SMS. thread_id and person are read but not sent, so the thread comes
		// from the provider and the address.
		ContentValues myvals = new ContentValues();
		smsDone = 0;
		smsTotal = curs.getCount();

		if (curs.moveToFirst()) {

			// Get the column indexes
			int i_id = curs.getColumnIndex("_id");
			int i_thread_id = curs.getColumnIndex("thread_id");
			int i_address = curs.getColumnIndex("address");
			int i_person = curs.getColumnIndex("person");
			int i_date = curs.getColumnIndex("date");
			int i_protocol = curs.getColumnIndex("protocol");
			int i_read = curs.getColumnIndex("read");
			int i_status = curs.getColumnIndex("status");
			int i_type = curs.getColumnIndex("type");
			int i_reply_path_present = curs
					.getColumnIndex("reply_path_present");
			int i_subject = curs.getColumnIndex("subject");
			int i_body = curs.getColumnIndex("body");
			int i_service_center = curs.getColumnIndex("service_center");

			// Loop through cursor
			do {
				smsDone++;
				backup.utilities.updateProgress(MainBackup.progressDialog,
						backup.context.getString(R.string.Restoring)
								+ backup.context.getString(R.string.SMS) + " "
								+ smsDone + backup.context.getString(R.string.Of)
								+ smsTotal, -1, -1, backup.activity);
				// Get the column values
				int id = curs.getInt(i_id);
				int thread_id = curs.getInt(i_thread_id);
				String address = curs.getString(i_address);
				int person = curs.getInt(i_person);
				long date = curs.getLong(i_date);
				int protocol = curs.getInt(i_protocol);
				int read = curs.getInt(i_read);
				int status = curs.getInt(i_status);
				int type = curs.getInt(i_type);
				int reply_path_present = curs.getInt(i_reply_path_present);
				String subject = curs.getString(i_subject);
				String body = curs.getString(i_body);
				String service_center = curs.getString(i_service_center);

				// Create ContentValues for destination database
				myvals.clear();
				myvals.put("address", address);
				myvals.put("date", date);
				myvals.put("protocol", protocol);
				myvals.put("read", read);
				myvals.put("status", status);
				myvals.put("type", type);
				myvals.put("reply_path_present", reply_path_present);
				myvals.put("subject", subject);
				myvals.put("body", body);
				myvals.put("service_center", service_center);

				// Copy SMS row
				Uri smsuri = cr.insert(Uri.parse("content://sms/"), myvals);
				String id1 = smsuri.getPathSegments().get(0);
				myvals.clear();
				myvals.put("date", date);
				cr.update(
						Uri.parse(new StringBuilder().append("content://sms/")
								.append(id1).toString()), myvals, null, null);

			} while (curs.moveToNext());
		}
	}

	/**
	 * For each address in threadIdsByAddress, inserts a throwaway message with body "temp", date
	 * 1, read 1 and type 1, and deletes it at once by its returned URI. The map's thread id is
	 * looked up but not put in the values, so only the address shapes each insert. The method must
	 * run after restoreSms and restoreMms, which fill the map.
	 */
	void restoreSmsThreads(ContentResolver cr) {

		ContentValues myvals = new ContentValues();

		threadsDone = 0;
		threadsTotal = threadIdsByAddress.size();

		Enumeration addressEnum = threadIdsByAddress.keys();
		while (addressEnum.hasMoreElements()) {
			threadsDone++;
			backup.utilities.updateProgress(MainBackup.progressDialog, backup.context
					.getString(R.string.Restoring)
					+ backup.context.getString(R.string.SMSThreads)
					+ " "
					+ threadsDone
					+ backup.context.getString(R.string.Of) + threadsTotal, -1, -1,
					backup.activity);
			String address = (String) addressEnum.nextElement();
			int thread_id = ((Integer) threadIdsByAddress.get(address))
					.intValue();

			long date = 1;

			// Create ContentValues for destination database
			myvals.clear();
			myvals.put("address", address);
			myvals.put("date", date);
			myvals.put("read", 1);
			myvals.put("type", 1);
			myvals.put("body", "temp");

			// Insert and delete a temporary SMS row
			Uri smsuri = cr.insert(Uri.parse("content://sms/"), myvals);
			cr.delete(smsuri, null, null);

		}

	}

	/**
	 * Insert mms rows
	 */
	private void restoreMmsRows(SQLiteDatabase db, Cursor curs,
			ContentResolver cr) {

		ContentValues myvals = new ContentValues();
		Cursor threadCursor = null;
		Cursor addrCursor;
		mmsDone = 0;
		mmsTotal = curs.getCount();

		if (curs.moveToFirst()) {

			// Get the column indexes
			int i_id = curs.getColumnIndex("_id");
			int i_thread_id = curs.getColumnIndex("thread_id");
			int i_date = curs.getColumnIndex("date");
			int i_msg_box = curs.getColumnIndex("msg_box");
			int i_read = curs.getColumnIndex("read");
			int i_m_id = curs.getColumnIndex("m_id");
			int i_sub = curs.getColumnIndex("sub");
			int i_sub_cs = curs.getColumnIndex("sub_cs");
			int i_ct_t = curs.getColumnIndex("ct_t");
			int i_ct_l = curs.getColumnIndex("ct_l");
			int i_exp = curs.getColumnIndex("exp");
			int i_m_cls = curs.getColumnIndex("m_cls");
			int i_m_type = curs.getColumnIndex("m_type");
			int i_v = curs.getColumnIndex("v");
			int i_m_size = curs.getColumnIndex("m_size");
			int i_pri = curs.getColumnIndex("pri");
			int i_rr = curs.getColumnIndex("rr");
			int i_rpt_a = curs.getColumnIndex("rpt_a");
			int i_resp_st = curs.getColumnIndex("resp_st");
			int i_st = curs.getColumnIndex("st");
			int i_tr_id = curs.getColumnIndex("tr_id");
			int i_retr_st = curs.getColumnIndex("retr_st");
			int i_retr_txt = curs.getColumnIndex("retr_txt");
			int i_retr_txt_cs = curs.getColumnIndex("retr_txt_cs");
			int i_read_status = curs.getColumnIndex("read_status");
			int i_ct_cls = curs.getColumnIndex("ct_cls");
			int i_resp_txt = curs.getColumnIndex("resp_txt");
			int i_d_tm = curs.getColumnIndex("d_tm");
			int i_d_rpt = curs.getColumnIndex("d_rpt");

			// Loop through cursor
			do {
				mmsDone++;
				backup.utilities.updateProgress(MainBackup.progressDialog,
						backup.context.getString(R.string.Restoring)
								+ backup.context.getString(R.string.MMS) + " "
								+ mmsDone + backup.context.getString(R.string.Of)
								+ mmsTotal, -1, -1, backup.activity);
				// Get the column values
				int id = curs.getInt(i_id);
				int thread_id = curs.getInt(i_thread_id);
				long date = curs.getLong(i_date);
				int msg_box = curs.getInt(i_msg_box);
				int read = curs.getInt(i_read);
				String m_id = curs.getString(i_m_id);
				String sub = curs.getString(i_sub);
				int sub_cs = curs.getInt(i_sub_cs);
				String ct_t = curs.getString(i_ct_t);
				String ct_l = curs.getString(i_ct_l);
				int exp = curs.getInt(i_exp);
				String m_cls = curs.getString(i_m_cls);
				int m_type = curs.getInt(i_m_type);
				int v = curs.getInt(i_v);
				int m_size = curs.getInt(i_m_size);
				int pri = curs.getInt(i_pri);
				int rr = curs.getInt(i_rr);
				int rpt_a = curs.getInt(i_rpt_a);
				int resp_st = curs.getInt(i_resp_st);
				int st = curs.getInt(i_st);
				String tr_id = curs.getString(i_tr_id);
				int retr_st = curs.getInt(i_retr_st);
				String retr_txt = curs.getString(i_retr_txt);
				int retr_txt_cs = curs.getInt(i_retr_txt_cs);
				int read_status = curs.getInt(i_read_status);
				int ct_cls = curs.getInt(i_ct_cls);
				String resp_txt = curs.getString(i_resp_txt);
				int d_tm = curs.getInt(i_d_tm);
				int d_rpt = curs.getInt(i_d_rpt);

				// Create ContentValues for destination database
				myvals.clear();
				myvals.put("date", date);
				myvals.put("msg_box", msg_box);
				myvals.put("read", read);
				myvals.put("m_id", m_id);
				myvals.put("sub", sub);
				myvals.put("sub_cs", sub_cs);
				myvals.put("ct_t", ct_t);
				myvals.put("ct_l", ct_l);
				myvals.put("exp", exp);
				myvals.put("m_cls", m_cls);
				myvals.put("m_type", m_type);
				myvals.put("v", v);
				// Zero values of the optional numeric columns are left out, except pri, rr and
				// d_rpt. When those three are zero, they are sent as 129 instead.
				if (m_size != 0)
					myvals.put("m_size", m_size);
				if (pri != 0)
					myvals.put("pri", pri);
				else
					myvals.put("pri", 129);
				if (rr != 0)
					myvals.put("rr", rr);
				else
					myvals.put("rr", 129);
				if (rpt_a != 0)
					myvals.put("rpt_a", rpt_a);
				if (resp_st != 0)
					myvals.put("resp_st", resp_st);
				if (st != 0)
					myvals.put("st", st);
				myvals.put("tr_id", tr_id);
				if (retr_st != 0)
					myvals.put("retr_st", retr_st);
				myvals.put("retr_txt", retr_txt);
				if (retr_txt_cs != 0)
					myvals.put("retr_txt_cs", retr_txt_cs);
				if (read_status != 0)
					myvals.put("read_status", read_status);
				if (ct_cls != 0)
					myvals.put("ct_cls", ct_cls);
				myvals.put("resp_txt", resp_txt);
				if (d_tm != 0)
					myvals.put("d_tm", d_tm);
				if (d_rpt != 0)
					myvals.put("d_rpt", d_rpt);
				else
					myvals.put("d_rpt", 129);

				// Copy MMS row
				// First get an address for this mms to
				// assign it to a thread
				String address = "";
				// The address row is chosen by message type. m_type 128 uses the addr row with
				// type 151, any other m_type uses type 137, and only the first matching row
				// counts. Any failure in this lookup is logged and the message is still inserted
				// without a thread_id.
				try {
					if (m_type == 128) {
						threadCursor = db.rawQuery(
								"Select * from addr where msg_id=" + id
										+ " and type=151;", null);
					} else {
						threadCursor = db.rawQuery(
								"Select * from addr where msg_id=" + id
										+ " and type=137;", null);
					}
					if (threadCursor != null && threadCursor.moveToFirst()) {
						int i_address = threadCursor.getColumnIndex("address");
						address = threadCursor.getString(i_address);
						threadCursor.close();

						try {
							// Cleans the address before the thread lookup. A leading quote removes
							// every quote. An address with "<" is cut to the text between the
							// first "<" and the first ">", so "Ann <5551234>" becomes "5551234".
							// An error here is logged and the address is used as it is.
							if (null != address && address.startsWith("'")) {
								address = address.replace("'", "");
							}

							if (address.indexOf("<") != -1) {
								address = address.substring(
										address.indexOf("<") + 1,
										address.indexOf(">"));

							}
						} catch (Exception eg) {
							AppLog.logException(eg, "e");
						}

						// The cleaned address is passed as the recipient parameter of the threadID
						// query. If a row comes back, its _id is put as thread_id. Otherwise the
						// message is inserted without one.
						threadCursor = cr.query(
								Uri.parse("content://mms-sms/threadID?recipient="
										+ address), null, null, null, null);
						if (threadCursor != null
								&& threadCursor.moveToFirst()) {
							int i_thread_id2 = threadCursor
									.getColumnIndex("_id");
							int threadId = threadCursor
									.getInt(i_thread_id2);
							threadCursor.close();
							myvals.put("thread_id", threadId);
						}
					}
				} catch (Exception ex) {
					AppLog.logException(ex, "e");
					if (threadCursor != null) {
						threadCursor.close();
					}
				}
				if (threadCursor != null) {
					threadCursor.close();
				}

				// Insert the mms record
				{
					// Path segment 0 of the insert URI is the new message id. It is used for the
					// date update, the thread read-back and the addr and part sub-URIs.
					Uri mmsuri = cr.insert(Uri.parse("content://mms"), myvals);
					String id1 = mmsuri.getPathSegments().get(0);
					myvals.clear();
					myvals.put("date", date);
					cr.update(Uri.parse("content://mms/" + id1), myvals, null,
							null);
					// Only messages with a non-empty address update threadIdsByAddress, from the
					// thread_id the provider stored on the new row. This replaces any entry left
					// by the SMS pass for the same address.
					if (address != null && !address.equals("")) {
						Cursor threadFinder = cr.query(Uri.parse("content://mms/"
								+ id1), null, null, null, null);
						if (threadFinder != null && threadFinder.moveToFirst()) {
							int i_threadid = threadFinder
									.getColumnIndex("thread_id");
							int threadid = threadFinder.getInt(i_threadid);
							threadIdsByAddress.put(address, threadid);
							threadFinder.close();
						}

					}

					// Delete any existing
					// addresses
					cr.delete(Uri.parse("content://mms/" + id1 + "/addr"),
							null, null);
					// Restore the addresses
					addrCursor = db.rawQuery("Select * from addr where msg_id="
							+ id, null);
					// The new message's existing addr rows were deleted just before this call, so
					// it ends up with exactly the backup's addresses, copied from every addr row
					// with this msg_id.
					restoreMmsAddresses(addrCursor, id1, cr);
					addrCursor.close();

					// Delete any existing parts
					cr.delete(Uri.parse("content://mms/" + id1 + "/part"),
							null, null);
					// Restore the parts
					threadCursor = db.rawQuery(
							"Select * from part where mid=" + id, null);
					// Parts follow the same pattern: the new message's parts are deleted, then
					// each backup part row with mid equal to the backup id is inserted, and its
					// file is copied.
					restoreMmsParts(threadCursor, id1, cr);
					threadCursor.close();
				}

			} while (curs.moveToNext());
		}
	}

	/**
	 * Insert mms part rows and copy their files
	 */
	private void restoreMmsParts(Cursor curs, String mms_id,
			ContentResolver cr) {

		ContentValues myvals = new ContentValues();
		Uri myuri;

		InputStream input = null;
		OutputStream output = null;

		if (curs.moveToFirst()) {

			// Get the column indexes
			int i_id = curs.getColumnIndex("_id");
			int i_mid = curs.getColumnIndex("mid");
			int i_seq = curs.getColumnIndex("seq");
			int i_ct = curs.getColumnIndex("ct");
			int i_name = curs.getColumnIndex("name");
			int i_chset = curs.getColumnIndex("chset");
			int i_cd = curs.getColumnIndex("cd");
			int i_fn = curs.getColumnIndex("fn");
			int i_cid = curs.getColumnIndex("cid");
			int i_cl = curs.getColumnIndex("cl");
			int i_ctt_s = curs.getColumnIndex("ctt_s");
			int i_ctt_t = curs.getColumnIndex("ctt_t");
			int i_data = curs.getColumnIndex("_data");
			int i_text = curs.getColumnIndex("text");

			// Loop through cursor
			do {

				// Get the column values
				int id = curs.getInt(i_id);
				int mid = curs.getInt(i_mid);
				int seq = curs.getInt(i_seq);
				String ct = curs.getString(i_ct);
				String name = curs.getString(i_name);
				int chset = curs.getInt(i_chset);
				String cd = curs.getString(i_cd);
				String fn = curs.getString(i_fn);
				String cid = curs.getString(i_cid);
				String cl = curs.getString(i_cl);
				int ctt_s = curs.getInt(i_ctt_s);
				String ctt_t = curs.getString(i_ctt_t);
				String _data = curs.getString(i_data);

				// Create ContentValues for destination database
				myvals.clear();
				myvals.put("seq", seq);
				myvals.put("ct", ct);
				myvals.put("name", name);
				if (chset != 0)
					myvals.put("chset", chset);
				myvals.put("cd", cd);
				myvals.put("fn", fn);
				myvals.put("cid", cid);
				myvals.put("cl", cl);
				if (ctt_s != 0)
					myvals.put("ctt_s", ctt_s);
				myvals.put("ctt_t", ctt_t);
				myvals.put("_data", _data);

				if ((MainBackup.backupSdkVersion < 5 && MainBackup.sdkVersion >= 5)) {
					String text_content = "";

					if (ct != null
							&& (ct.equals("application/smil") || ct
									.equals("text/plain"))) {

						try {
							// The saved file name is everything after the last slash of _data. For
							// example, _data ending in /parts/PART_1 is read from tempFolder +
							// "mmsfiles/PART_1". Parts of other content types get empty text, and
							// so does a part whose file cannot be read.
							int start = _data.lastIndexOf("/");
							if (start != -1) {
								String fileName = _data
										.substring(start + 1, _data.length());
								String filePath = new StringBuilder()
										.append(MainBackup.tempFolder)
										.append("mmsfiles/")
										.append(fileName).toString();

								text_content = this.backup.utilities.readTextFile(filePath);

							}

						} catch (Exception ex) {
							AppLog.logException(ex, "e");
						}

					}

					myvals.put("text", text_content);
				} else if ((MainBackup.backupSdkVersion >= 5 && MainBackup.sdkVersion >= 5)) {

					String text = curs.getString(i_text);
					myvals.put("text", text);
				}

				// Copy mms part row
				myuri = cr.insert(Uri.parse("content://mms/" + mms_id
						+ "/part"), myvals);

				// Put the file
				if (_data != null) {

					// The file is copied only when _data is non-null and contains a slash. It goes
					// to the URI returned by the part insert, in 1024-byte chunks.
					try {
						int start = _data.lastIndexOf("/");
						if (start != -1) {
							String fileName = _data.substring(start + 1,
									_data.length());
							String filePath = new StringBuilder()
									.append(MainBackup.tempFolder).append("mmsfiles/")
									.append(fileName).toString();

							input = new FileInputStream(filePath);
							output = cr.openOutputStream(myuri);

							int size = 0;
							byte[] buffer = new byte[1024];

							while ((size = input.read(buffer)) > 0) {
								output.write(buffer, 0, size);
							}

							input.close();
							output.close();

						}

					} catch (Exception ex) {
						// A copy failure is logged and both streams are closed, so the next part
						// is still processed. The part row itself stays inserted.
						AppLog.logException(ex, "e");
						if (input != null) {
							try {
								input.close();
							} catch (Exception exc) {
							}
						}

						if (output != null) {
							try {
								output.close();
							} catch (Exception exs) {
							}
						}
					}

				}

			} while (curs.moveToNext());
		}

	}

	/**
	 * Insert mms address rows
	 */
	private void restoreMmsAddresses(Cursor curs, String mms_id,
			ContentResolver cr) {

		ContentValues myvals = new ContentValues();
		Uri myuri;

		if (curs.moveToFirst()) {

			// Get the column indexes
			int i_id = curs.getColumnIndex("_id");
			int i_msg_id = curs.getColumnIndex("msg_id");
			int i_contact_id = curs.getColumnIndex("contact_id");
			int i_address = curs.getColumnIndex("address");
			int i_type = curs.getColumnIndex("type");
			int i_charset = curs.getColumnIndex("charset");

			// Loop through cursor
			do {

				// Get the column values
				int id = curs.getInt(i_id);
				int msg_id = curs.getInt(i_msg_id);

				int contact_id = curs.getInt(i_contact_id);
				String address = curs.getString(i_address);

				// An address starting with a quote has every quote removed, the same cleaning
				// restoreMmsRows applies before its thread lookup.
				if (null != address && address.startsWith("'")) {
					address = address.replace("'", "");
				}

				int type = curs.getInt(i_type);
				int charset = curs.getInt(i_charset);

				// Create ContentValues for destination database
				myvals.clear();

				if (contact_id != 0)
					myvals.put("contact_id", contact_id);
				myvals.put("address", address);
				myvals.put("type", type);
				myvals.put("charset", charset);

				// Copy mms address row
				myuri = cr.insert(Uri.parse("content://mms/" + mms_id
						+ "/addr"), myvals);

			} while (curs.moveToNext());
		}

	}

	/**
	 * Refuses cross-vendor restores. Unless appendAlarms is set, it clears the device alarms
	 * through a chain of clock providers and fails if all five throw. Backups with backupVendor 2,
	 * 3 or 4 are read from alarms_samsung into that vendor's clock provider. All others are read
	 * from alarms into the generic provider chain.
	 */
	void restoreAlarms(ContentResolver cr) throws Exception {
		Cursor cursor = null;
		int supported = 1;

		SQLiteDatabase db = backup.utilities.openDatabase(backup.context, MainBackup.tempFolder
				+ MainBackup.dbName + MainBackup.dbExtension);
		if (db == null)
			throw new Exception(backup.context.getString(R.string.ErrorOpenDB));
		// Get rid of the existing alarms
		try {

			// Throws ProviderNotSupported when exactly one of deviceType and backupVendor is in
			// {2, 3, 4}. Examples: deviceType 2 with backupVendor 1 throws. deviceType 1 with
			// backupVendor 1, or deviceType 3 with backupVendor 4, continues.
			if (((MainBackup.deviceType == 2)
					|| (MainBackup.deviceType == 3) || (MainBackup.deviceType == 4))
					&& !(MainBackup.backupVendor == 2
							|| MainBackup.backupVendor == 3 || MainBackup.backupVendor == 4)
					|| ((MainBackup.deviceType != 2) && (MainBackup.deviceType != 3) && (MainBackup.deviceType != 4))
					&& (MainBackup.backupVendor == 2
							|| MainBackup.backupVendor == 3 || MainBackup.backupVendor == 4)) {
				throw new Exception(
						backup.context.getString(R.string.ProviderNotSupported));

			}

			backup.utilities.updateProgress(MainBackup.progressDialog, backup.context
					.getString(R.string.Removing)
					+ backup.context.getString(R.string.Alarms), -1, -1,
					backup.activity);
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(backup.context);
			boolean appendAlarms = prefs.getBoolean("appendAlarms", false);
			if (!appendAlarms) {

				try {
					cr.delete(
							Uri.parse("content://com.android.deskclock/alarm"),
							null, null);
				} catch (Exception ef) {
					try {
						cr.delete(
								Uri.parse("content://com.android.alarmclock/alarm"),
								null, null);
					} catch (Exception ex) {
						try {
							cr.delete(
									Uri.parse("content://com.htc.android.alarmclock/alarm"),
									null, null);
						} catch (Exception ey) {
							try {
								cr.delete(
										Uri.parse("content://com.samsung.sec.android.clockpackage/alarm"),
										null, null);
							} catch (Exception ez) {
								try {
									cr.delete(
											Uri.parse("content://com.motorola.blur.alarmclock/alarm"),
											null, null);
								} catch (Exception palo) {
									// supported drops to 0 only when all five deletes have thrown.
									// The check right after turns that into ProviderNotSupported
									// before any alarm is inserted.
									supported = 0;
								}
							}
						}
					}

				}
				if (supported == 0)
					throw new Exception(
							backup.context
									.getString(R.string.ProviderNotSupported));
			}

			// Exactly one of the two tables is restored, chosen by the same backupVendor set as
			// the compatibility check above.
			if (MainBackup.backupVendor == 2
					|| MainBackup.backupVendor == 3 || MainBackup.backupVendor == 4) {
			} else {
				cursor = db.rawQuery("Select * from alarms;", null);
				insertAlarms(cursor, cr);
				cursor.close();
			}

			if ((MainBackup.backupVendor == 2
					|| MainBackup.backupVendor == 3 || MainBackup.backupVendor == 4)) {
				cursor = db.rawQuery("Select * from alarms_samsung;", null);
				insertSamsungAlarms(cursor, cr);
				cursor.close();

			}

		} catch (Exception e) {
			AppLog.logException(e, "e");
			if (null != cursor) {
				try {
					cursor.close();
				} catch (Exception ex) {

				}
			}
			throw new Exception(e.getMessage());
		} finally {
			if (null != cursor) {
				try {
					cursor.close();
				} catch (Exception ex) {

				}
			}
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Inserts each alarm through an authority chain tried again per row: deskclock first, then
	 * alarmclock, then the two vendor clocks. If the final insert throws, the failure is rethrown
	 * as a RuntimeException, which ends the loop and reaches the catch in restoreAlarms.
	 */
	private void insertAlarms(Cursor curs, ContentResolver cr) {
		ContentValues myvals = new ContentValues();
		Uri myuri;
		alarmsDone = 0;
		alarmsTotal = curs.getCount();

		if (curs.moveToFirst()) {

			// Get the column indexes
			int i_id = curs.getColumnIndex("_id");
			int i_hour = curs.getColumnIndex("hour");
			int i_minutes = curs.getColumnIndex("minutes");
			int i_daysofweek = curs.getColumnIndex("daysofweek");
			int i_alarmtime = curs.getColumnIndex("alarmtime");
			int i_enabled = curs.getColumnIndex("enabled");
			int i_vibrate = curs.getColumnIndex("vibrate");
			int i_message = curs.getColumnIndex("message");
			int i_alert = curs.getColumnIndex("alert");
			int i_snoozed = curs.getColumnIndex("snoozed");

			// Loop through cursor
			do {
				alarmsDone++;
				backup.utilities.updateProgress(MainBackup.progressDialog,
						backup.context.getString(R.string.Restoring)
								+ backup.context.getString(R.string.Alarms) + " "
								+ alarmsDone
								+ backup.context.getString(R.string.Of)
								+ alarmsTotal, -1, -1, backup.activity);
				// Get the column values
				int id = curs.getInt(i_id);
				int hour = curs.getInt(i_hour);
				int minutes = curs.getInt(i_minutes);
				int daysofweek = curs.getInt(i_daysofweek);
				long alarmtime = curs.getLong(i_alarmtime);
				int enabled = curs.getInt(i_enabled);
				int vibrate = curs.getInt(i_vibrate);
				String message = curs.getString(i_message);
				String alert = curs.getString(i_alert);
				int snoozed = -1;
				// snoozed is read only when the column exists and holds a value. An older backup
				// without the column keeps -1.
				if (i_snoozed != -1) {
					if (!curs.isNull(i_snoozed)) {
						snoozed = curs.getInt(i_snoozed);
					}
				}

				// Create ContentValues for destination database
				myvals.clear();
				myvals.put("hour", hour);
				myvals.put("minutes", minutes);
				myvals.put("daysofweek", daysofweek);
				myvals.put("alarmtime", alarmtime);
				myvals.put("enabled", enabled);
				myvals.put("vibrate", vibrate);
				myvals.put("message", message);
				myvals.put("alert", alert);

				// Copy alarm row

				try {

					try {
						myuri = cr.insert(
								Uri.parse("content://com.android.deskclock/alarm"),
								myvals);
					} catch (Exception ef) {
						try {
							myuri = cr.insert(
									Uri.parse("content://com.android.alarmclock/alarm"),
									myvals);
						} catch (Exception ex) {
							try {
								myuri = cr.insert(
										Uri.parse("content://com.htc.android.alarmclock/alarm"),
										myvals);
							} catch (Exception ey) {
								myuri = cr.insert(
										Uri.parse("content://com.motorola.blur.alarmclock/alarm"),
										myvals);
							}
						}

					}
				} catch (Exception e) {
					// the last clock provider failed too: the alarm is not restored
					throw new RuntimeException(e.getMessage());
				}
			} while (curs.moveToNext());
		}

	}

	/**
	 * Copies every column of alarms_samsung into that clock provider's alarm URI. Column indexes
	 * are looked up per row without checks, so the table must have every column named here.
	 * alarmlabel is the only value left out when null.
	 */
	private void insertSamsungAlarms(Cursor curs, ContentResolver cr) {
		ContentValues myvals = new ContentValues();
		Uri myuri;
		alarmsDone = 0;
		alarmsTotal = curs.getCount();

		if (curs.moveToFirst()) {

			do {
				alarmsDone++;
				backup.utilities.updateProgress(MainBackup.progressDialog,
						backup.context.getString(R.string.Restoring)
								+ backup.context.getString(R.string.Alarms) + " "
								+ alarmsDone
								+ backup.context.getString(R.string.Of)
								+ alarmsTotal, -1, -1, backup.activity);
				int id = curs.getInt(curs
						.getColumnIndex("_id"));
				int active = curs.getInt(curs
						.getColumnIndex("active"));
				long createTime = curs.getLong(curs
						.getColumnIndex("createtime"));
				long alerttime = curs.getLong(curs
						.getColumnIndex("alerttime"));
				long alarmTime = curs.getLong(curs
						.getColumnIndex("alarmtime"));
				int repeatType = curs.getInt(curs
						.getColumnIndex("repeattype"));
				int notitype = curs.getInt(curs
						.getColumnIndex("notitype"));
				int snzactive = curs.getInt(curs
						.getColumnIndex("snzactive"));
				int snzduration = curs.getInt(curs
						.getColumnIndex("snzduration"));
				int snzrepeat = curs.getInt(curs
						.getColumnIndex("snzrepeat"));
				int snzcount = curs.getInt(curs
						.getColumnIndex("snzcount"));
				int dailybrief = curs.getInt(curs
						.getColumnIndex("dailybrief"));
				int sbdactive = curs.getInt(curs
						.getColumnIndex("sbdactive"));
				int sbdduration = curs.getInt(curs
						.getColumnIndex("sbdduration"));
				int sbdtone = curs.getInt(curs
						.getColumnIndex("sbdtone"));
				int alarmsound = curs.getInt(curs
						.getColumnIndex("alarmsound"));
				int alarmtone = curs.getInt(curs
						.getColumnIndex("alarmtone"));
				int volume = curs.getInt(curs.getColumnIndex("volume"));
				String sbduri = curs.getString(curs
						.getColumnIndex("sbduri"));
				String alarmuri = curs.getString(curs
						.getColumnIndex("alarmuri"));
				String name = curs.getString(curs
						.getColumnIndex("name"));
				String alarmlabel = curs.getString(curs
						.getColumnIndex("alarmlabel"));

				// Create ContentValues for destination database
				myvals.clear();
				myvals.put("active", active);
				myvals.put("createtime", createTime);
				myvals.put("alerttime", alerttime);
				myvals.put("alarmtime", alarmTime);
				myvals.put("repeattype", repeatType);
				myvals.put("notitype", notitype);
				myvals.put("snzactive", snzactive);
				myvals.put("snzduration", snzduration);
				myvals.put("snzrepeat", snzrepeat);
				myvals.put("snzcount", snzcount);

				myvals.put("dailybrief", dailybrief);
				myvals.put("sbdactive", sbdactive);
				myvals.put("sbdduration", sbdduration);
				myvals.put("sbdtone", sbdtone);
				myvals.put("alarmsound", alarmsound);
				myvals.put("alarmtone", alarmtone);
				myvals.put("volume", volume);
				myvals.put("sbduri", sbduri);
				myvals.put("alarmuri", alarmuri);
				myvals.put("name", name);
				if (alarmlabel != null)
					myvals.put("alarmlabel", alarmlabel);

				myuri = cr
						.insert(Uri.parse("content://com.samsung.sec.android.clockpackage/alarm"),
								myvals);

				System.out.print(myuri);

			} while (curs.moveToNext());
		}

	}

	/**
	 * Clears the user dictionary unless appendDictionary is set, then copies the words table.
	 */
	void restoreDictionary(ContentResolver cr) throws Exception {
		Cursor cursor = null;

		SQLiteDatabase db = backup.utilities.openDatabase(backup.context, MainBackup.tempFolder
				+ MainBackup.dbName + MainBackup.dbExtension);
		if (db == null)
			throw new Exception(backup.context.getString(R.string.ErrorOpenDB));
		// Get rid of the existing dictionary words
		try {
			backup.utilities.updateProgress(MainBackup.progressDialog, backup.context
					.getString(R.string.Removing)
					+ backup.context.getString(R.string.Dictionary), -1, -1,
					backup.activity);

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(backup.context);
			boolean appendDictionary = prefs.getBoolean("appendDictionary",
					false);

			if (!appendDictionary) {

				cr.delete(Uri.parse("content://user_dictionary/words"), null,
						null);
			}

			cursor = db.rawQuery("Select * from words;", null);
			insertDictionaryWords(cursor, cr);
			cursor.close();

		} catch (Exception e) {
			AppLog.logException(e, "e");
			if (null != cursor) {
				cursor.close();
			}
			throw new Exception(e.getMessage());
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Copies word, frequency, locale and appid for every row. The backup _id is read but not sent,
	 * so the provider assigns new ids and a word already on the device in append mode is inserted
	 * again.
	 */
	private void insertDictionaryWords(Cursor curs, ContentResolver cr) {

		ContentValues myvals = new ContentValues();
		Uri myuri;
		dictionaryDone = 0;
		dictionaryTotal = curs.getCount();
		if (curs.moveToFirst()) {

			// Get the column indexes
			int i_id = curs.getColumnIndex("_id");
			int i_word = curs.getColumnIndex("word");
			int i_frequency = curs.getColumnIndex("frequency");
			int i_locale = curs.getColumnIndex("locale");
			int i_appid = curs.getColumnIndex("appid");

			// Loop through cursor
			do {
				dictionaryDone++;
				backup.utilities
						.updateProgress(MainBackup.progressDialog,
								backup.context.getString(R.string.Restoring)
										+ backup.context
												.getString(R.string.Dictionary)
										+ " " + dictionaryDone
										+ backup.context.getString(R.string.Of)
										+ dictionaryTotal, -1, -1, backup.activity);
				// Get the column values
				int id = curs.getInt(i_id);
				String word = curs.getString(i_word);
				int frequency = curs.getInt(i_frequency);
				String locale = curs.getString(i_locale);
				int appid = curs.getInt(i_appid);

				// Create ContentValues for destination database
				myvals.clear();
				myvals.put("word", word);
				myvals.put("frequency", frequency);
				myvals.put("locale", locale);
				myvals.put("appid", appid);

				// Copy word row
				myuri = cr.insert(
						Uri.parse("content://user_dictionary/words"), myvals);

			} while (curs.moveToNext());
		}

	}

	/**
	 * Deletes the device's audio media, genres and playlists, then restores media rows, then
	 * playlists, then genres. Media must go first because playlist and genre members translate
	 * backup audio ids through audioIdMap. A failure of the first delete is reported as
	 * ProviderNotSupported.
	 */
	void restoreMusicPlaylists() throws Exception {
		Cursor cursor = null;

		SQLiteDatabase db = backup.utilities.openDatabase(backup.context, MainBackup.tempFolder
				+ MainBackup.dbName + MainBackup.dbExtension);
		if (db == null)
			throw new Exception(backup.context.getString(R.string.ErrorOpenDB));
		// Get rid of the existing playlists
		try {
			backup.utilities
					.updateProgress(MainBackup.progressDialog,
							backup.context
									.getString(R.string.Removing)
									+ backup.context
											.getString(R.string.MusicPlayList),
							-1, -1, backup.activity);

			if (MainBackup.sdkVersion >= 15) {
			}

			try {
				backup.context
						.getContentResolver()
						.delete(Uri.parse("content://media/external/audio/media"),
								null, null);
			} catch (Exception ef) {
				throw new Exception(
						backup.context.getString(R.string.ProviderNotSupported));
			}

			backup.context.getContentResolver().delete(
					Uri.parse("content://media/" + volumeName
							+ "/audio/genres"), null, null);
			// Device types 3 and 4 below sdk 14 keep playlists under music_playlists. Every other
			// device uses playlists. restorePlaylists and restorePlaylistMembers follow the same
			// split.
			if ((MainBackup.deviceType == 3 || MainBackup.deviceType == 4)
					&& MainBackup.sdkVersion < 14) {
				backup.context
						.getContentResolver()
						.delete(Uri.parse("content://media/" + volumeName
								+ "/audio/music_playlists"), null, null);

			} else {
				backup.context.getContentResolver().delete(
						Uri.parse("content://media/" + volumeName
								+ "/audio/playlists"), null, null);

			}

			backup.utilities.updateProgress(MainBackup.progressDialog, backup.context
					.getString(R.string.Restoring)
					+ backup.context.getString(R.string.MusicPlayList), -1, -1,
					backup.activity);

			// The left outer joins attach the album and artist names to each audio row. Tracks
			// with no matching album or artist row are still restored, with those names null.
			cursor = db
					.rawQuery(
							"Select a.*,b.album, c.artist from media_audio_meta a left outer join media_albums b on a.album_id = b.album_id  left outer join media_artists c on a.artist_id = c.artist_id;",
							null);
			restoreAudioMedia(cursor);
			cursor.close();

			cursor = db.rawQuery("Select * from media_audio_playlists", null);
			restorePlaylists(db, cursor);
			cursor.close();

			cursor = db.rawQuery("Select * from media_audio_genres;", null);
			restoreGenres(db, cursor);
			cursor.close();

		} catch (Exception e) {
			AppLog.logException(e, "e");
			if (null != cursor) {
				cursor.close();
			}
			throw new Exception(e.getMessage());
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
				}
			}
		}

	}

	private void restoreGenres(SQLiteDatabase db, Cursor curs) {

		ContentValues myvals = new ContentValues();
		Uri myuri;
		if (curs.moveToFirst()) {

			do {
				int id = curs.getInt(curs
						.getColumnIndex("_id"));
				String name = curs.getString(curs
						.getColumnIndex("name"));

				myvals.clear();
				myvals.put("_id", id);
				myvals.put("name", name);
				myuri = backup.context
						.getContentResolver()
						.insert(Uri.parse("content://media/" + volumeName
								+ "/audio/genres"), myvals);
				String id1 = myuri.getPathSegments().get(3);
				Cursor genreCursor = db
						.rawQuery(
								"Select * from media_audio_genres_map where genre_id="
										+ id, null);
				restoreGenreMembers(genreCursor, id1);
				genreCursor.close();

			} while (curs.moveToNext());
		}

	}

	/**
	 * Inserts one media row per backup audio row and records backup id to new id in audioIdMap.
	 * Only the provider row is written here. The song files themselves are copied by
	 * restoreMusicFiles.
	 */
	private void restoreAudioMedia(Cursor curs) {

		ContentValues myvals = new ContentValues();
		Uri myuri;
		if (curs.moveToFirst()) {

			do {

				// Get the column values
				int id = curs.getInt(curs.getColumnIndex("_id"));

				int artist_id = curs.getInt(curs
						.getColumnIndex("artist_id"));
				int album_id = curs.getInt(curs
						.getColumnIndex("album_id"));

				int track = curs.getInt(curs
						.getColumnIndex("track"));
				int year = curs
						.getInt(curs.getColumnIndex("year"));
				int is_ringtone = curs.getInt(curs
						.getColumnIndex("is_ringtone"));
				int is_music = curs.getInt(curs
						.getColumnIndex("is_music"));
				int is_alarm = curs.getInt(curs
						.getColumnIndex("is_alarm"));
				int is_notification = curs.getInt(curs
						.getColumnIndex("is_notification"));
				int is_podcast = curs.getInt(curs
						.getColumnIndex("is_podcast"));

				int bookmark = curs.getInt(curs
						.getColumnIndex("bookmark"));
				long size = curs.getLong(curs
						.getColumnIndex("_size"));
				long date_added = curs.getLong(curs
						.getColumnIndex("date_added"));
				long date_modified = curs.getLong(curs
						.getColumnIndex("date_modified"));
				long duration = curs.getLong(curs
						.getColumnIndex("duration"));

				String data = curs.getString(curs
						.getColumnIndex("_data"));
				// _data is passed through Utilities.resolveRestorePath for the MUSIC level. If the
				// parent folder of the result does not exist, the folder part is replaced by
				// basePath + "/Music/". Example: /mnt/old/Songs/a.mp3 with /mnt/old/Songs/ missing
				// becomes basePath/Music/a.mp3.
				data = Utilities.resolveRestorePath(data, LevelConstants.MUSIC.intValue());

				String rootData = data
						.substring(0, data.lastIndexOf("/") + 1);

				// Move the file into the music folder when its folder is
				// unavailable
				if (!MainBackup.pathExists(rootData)) {

					data = data.replace(rootData, MainBackup.basePath
							+ "/Music/");

				}

				String display_name = curs
						.getString(curs
								.getColumnIndex("_display_name"));
				String mime_type = curs
						.getString(curs
								.getColumnIndex("mime_type"));
				String title = curs.getString(curs
						.getColumnIndex("title"));
				String title_key = curs
						.getString(curs
								.getColumnIndex("title_key"));
				String composer = curs
						.getString(curs
								.getColumnIndex("composer"));
				String album = curs.getString(curs
						.getColumnIndex("album"));
				String artist = curs.getString(curs
						.getColumnIndex("artist"));

				myvals.clear();
				// Below sdk 14 the backup _id is forced on the new row. From 14 the provider
				// assigns it. Either way the id read back from the URI goes into audioIdMap.
				if (MainBackup.sdkVersion < 14)
					myvals.put("_id", id);
				myvals.put("_data", data);
				myvals.put("_display_name", display_name);
				myvals.put("_size", size);
				myvals.put("mime_type", mime_type);
				myvals.put("date_added", date_added);
				myvals.put("date_modified", date_modified);

				myvals.put("title", title);
				myvals.put("title_key", title_key);
				myvals.put("duration", duration);
				myvals.put("composer", composer);
				myvals.put("track", track);
				// year 0 and bookmark 0 are left out, so the provider default applies. The other
				// flags and counters are always copied.
				if (year != 0)
					myvals.put("year", year);
				myvals.put("is_ringtone", is_ringtone);
				myvals.put("is_music", is_music);
				myvals.put("is_alarm", is_alarm);
				myvals.put("is_notification", is_notification);
				myvals.put("is_podcast", is_podcast);

				if (bookmark != 0)
					myvals.put("bookmark", bookmark);

				myvals.put("album", album);
				myvals.put("artist", artist);

				// Copy audio row
				myuri = backup.context
						.getContentResolver()
						.insert(Uri.parse("content://media/" + volumeName
								+ "/audio/media"), myvals);

				// get new id
				String id1 = myuri.getPathSegments().get(3);

				int new_id = Integer.parseInt(id1);
				this.audioIdMap.put(id, new_id);

				System.out.print(myuri);

			} while (curs.moveToNext());
		}

	}

	/**
	 * Inserts each playlist, records its new id in playlistIdMap, and immediately restores that
	 * playlist's members, which need the mapping. Zero dates are left out. The backup _id is
	 * forced only below sdk 14.
	 */
	private void restorePlaylists(SQLiteDatabase db, Cursor curs) {

		ContentValues myvals = new ContentValues();
		Uri myuri;
		if (curs.moveToFirst()) {
			do {

				// Get the column values
				int id = curs.getInt(curs
						.getColumnIndex("_id"));
				long date_added = curs.getLong(curs
						.getColumnIndex("date_added"));
				long date_modified = curs.getLong(curs
						.getColumnIndex("date_modified"));
				String data = curs.getString(curs
						.getColumnIndex("_data"));

				String name = curs.getString(curs
						.getColumnIndex("name"));

				myvals.clear();
				if (MainBackup.sdkVersion < 14) {
					myvals.put("_id", id);
				}
				myvals.put("_data", data);
				myvals.put("name", name);
				if (date_added != 0)
					myvals.put("date_added", date_added);
				if (date_modified != 0)
					myvals.put("date_modified", date_modified);

				// Copy playlist row
				if (MainBackup.deviceType == 3 && MainBackup.sdkVersion < 14)
					myuri = backup.context
							.getContentResolver()
							.insert(Uri.parse("content://media/"
									+ volumeName + "/audio/music_playlists"),
									myvals);
				else if (MainBackup.deviceType == 4 && MainBackup.sdkVersion < 14)
					myuri = backup.context
							.getContentResolver()
							.insert(Uri.parse("content://media/"
									+ volumeName + "/audio/music_playlists"),
									myvals);
				else
					myuri = backup.context
							.getContentResolver()
							.insert(Uri.parse("content://media/"
									+ volumeName + "/audio/playlists"), myvals);

				String id1 = myuri.getPathSegments().get(3);

				int new_id = Integer.parseInt(id1);
				this.playlistIdMap.put(id, new_id);

				// Joins each member of this playlist with its audio metadata row, so the member
				// copier can also read _data and _data_hashcode for device types 3 and 4. The
				// INNER JOIN drops any member whose audio row is missing from the backup.
				Cursor playlistCursor = db
						.rawQuery(
								"Select   playlist_map._id as playlist_map_id,  playlist_map.audio_id, playlist_map.playlist_id,  playlist_map.play_order, meta.* from media_audio_playlists_map playlist_map inner join media_audio_meta meta on playlist_map.audio_id = meta._id where playlist_map.playlist_id="
										+ id, null);
				restorePlaylistMembers(playlistCursor);
				playlistCursor.close();

			} while (curs.moveToNext());
		}

	}

	private void restoreGenreMembers(Cursor curs, String id) {

		ContentValues myvals = new ContentValues();
		Uri myuri;
		if (curs.moveToFirst()) {

			do {
				// Get the column values
				int auto_id = curs.getInt(curs
						.getColumnIndex("_id"));
				int audio_id = curs.getInt(curs
						.getColumnIndex("audio_id"));

				myvals.clear();
				myvals.put("_id", auto_id);
				myvals.put("audio_id", (Integer) this.audioIdMap.get(audio_id));
				myvals.put("genre_id", id);
				// Copy genre member row
				myuri = backup.context
						.getContentResolver()
						.insert(Uri.parse("content://media/"
								+ volumeName + "/audio/genres/" + id
								+ "/members"), myvals);

			} while (curs.moveToNext());
		}

	}

	/**
	 * Adds members under the new playlist's members URI. On device types 3 and 4 a member is
	 * identified by the track's file path and hash from the joined columns. Elsewhere it is
	 * identified by the mapped audio id.
	 */
	private void restorePlaylistMembers(Cursor curs) {

		ContentValues myvals = new ContentValues();
		Uri myuri;
		if (curs.moveToFirst()) {

			do {
				// Get the column values
				int auto_id = curs.getInt(curs
						.getColumnIndex("_id"));
				int audio_id = curs.getInt(curs
						.getColumnIndex("audio_id"));
				int old_play_list_id = curs
						.getInt(curs
								.getColumnIndex("playlist_id"));
				int play_order = curs
						.getInt(curs
								.getColumnIndex("play_order"));

				myvals.clear();
				myvals.put("_id", auto_id);

				if (MainBackup.deviceType == 3 || MainBackup.deviceType == 4) {
					int index = curs.getColumnIndex("_data_hashcode");
					// Without a _data_hashcode column the method returns at the first row, so no
					// member of this playlist is inserted on device types 3 and 4.
					if (index == -1)
						return;

					String data = curs
							.getString(curs
									.getColumnIndex("_data"));
					long hashcode = curs
							.getLong(curs
									.getColumnIndex("_data_hashcode"));
					myvals.put("audio_data", data);
					myvals.put("audio_data_hashcode",
							hashcode);
				} else {
					myvals.put("audio_id",
							(Integer) this.audioIdMap.get(audio_id));
				}

				// playlist_id and the URI segment both come from playlistIdMap for the backup
				// playlist_id. restorePlaylists put that entry just before calling here.
				myvals.put("playlist_id",
						(Integer) this.playlistIdMap.get(old_play_list_id));
				myvals.put("play_order", play_order);
				// Copy playlist member row
				if ((MainBackup.deviceType == 3 || MainBackup.deviceType == 4)
						&& MainBackup.sdkVersion < 14) {
					myuri = backup.context
							.getContentResolver()
							.insert(Uri.parse("content://media/"
									+ volumeName + "/audio/music_playlists/"
									+ this.playlistIdMap.get(old_play_list_id)
									+ "/members"), myvals);
				} else {
					myuri = backup.context
							.getContentResolver()
							.insert(Uri.parse("content://media/"
									+ volumeName + "/audio/playlists/"
									+ this.playlistIdMap.get(old_play_list_id)
									+ "/members"), myvals);
				}

				System.out.print(myuri);

			} while (curs.moveToNext());
		}

	}

	/**
	 * Copies saved song files back to their recorded paths. It reads media_audio_meta2, not the
	 * table restoreMusicPlaylists uses for the media rows.
	 */
	void restoreMusicFiles() throws Exception {
		Cursor cursor = null;

		SQLiteDatabase db = backup.utilities.openDatabase(backup.context, MainBackup.tempFolder
				+ MainBackup.dbName + MainBackup.dbExtension);
		if (db == null)
			throw new Exception(backup.context.getString(R.string.ErrorOpenDB));

		try {

			cursor = db.rawQuery("Select * from media_audio_meta2;", null);
			restoreMusicFileData(cursor);
			cursor.close();

		} catch (Exception e) {
			AppLog.logException(e, "e");
			if (null != cursor) {
				cursor.close();
			}
			throw new Exception(e.getMessage());
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * For each row, the source is tempFolder + "music/Song_" + backup _id and the target is the
	 * row's _data. The parent folder is created first if missing. Example: _id 7 with _data
	 * /sdcard/Music/a.mp3 copies tempFolder/music/Song_7 there after creating /sdcard/Music. A
	 * failure for one file is logged and the loop continues.
	 */
	private void restoreMusicFileData(Cursor curs) {

		musicDone = 0;
		musicTotal = curs.getCount();
		if (curs.moveToFirst()) {

			do {
				musicDone++;
				backup.utilities.updateProgress(MainBackup.progressDialog,
						backup.context.getString(R.string.Restoring)
								+ backup.context.getString(R.string.Music) + " "
								+ musicDone
								+ backup.context.getString(R.string.Of)
								+ musicTotal, -1, -1, backup.activity);
				// Get the column values
				int id = curs.getInt(curs
						.getColumnIndex("_id"));

				String data = curs.getString(curs
						.getColumnIndex("_data"));

				String display_name = curs
						.getString(curs
								.getColumnIndex("_display_name"));

				try {

					int last = data.lastIndexOf("/");
					String dir = data.substring(0, last);

					File dirFile = new File(dir);
					if (!dirFile.exists())
						dirFile.mkdirs();

					this.backup.utilities.copyFile(MainBackup.tempFolder + "music" + "/"
							+ "Song_" + id, data);

				} catch (Exception ex) {
					AppLog.logException(ex, "e");
				}

			} while (curs.moveToNext());
		}

	}

	/**
	 * Copies saved photo files back to their recorded paths, reading media_images2.
	 */
	void restorePhotoFiles() throws Exception {
		Cursor cursor = null;

		SQLiteDatabase db = backup.utilities.openDatabase(backup.context, MainBackup.tempFolder
				+ MainBackup.dbName + MainBackup.dbExtension);
		if (db == null)
			throw new Exception(backup.context.getString(R.string.ErrorOpenDB));

		try {

			cursor = db.rawQuery("Select * from media_images2;", null);
			restorePhotoFileData(cursor);
			cursor.close();

		} catch (Exception e) {
			AppLog.logException(e, "e");
			if (null != cursor) {
				cursor.close();
			}
			throw new Exception(e.getMessage());
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Same scheme as the music files. The source is tempFolder + "Photos/Photo_" + backup _id, the
	 * target is _data, the parent folder is created when missing, and each failure is logged
	 * without stopping the loop.
	 */
	private void restorePhotoFileData(Cursor curs) {

		photosDone = 0;
		photosTotal = curs.getCount();

		if (curs.moveToFirst()) {
			do {
				photosDone++;
				backup.utilities.updateProgress(MainBackup.progressDialog,
						backup.context.getString(R.string.Restoring)
								+ backup.context.getString(R.string.Photos) + " "
								+ photosDone
								+ backup.context.getString(R.string.Of)
								+ photosTotal, -1, -1, backup.activity);
				// Get the column values
				int id = curs.getInt(curs
						.getColumnIndex("_id"));

				String data = curs.getString(curs
						.getColumnIndex("_data"));

				String display_name = curs
						.getString(curs
								.getColumnIndex("_display_name"));

				try {
					int last = data.lastIndexOf("/");
					String dir = data.substring(0, last);

					File dirFile = new File(dir);
					if (!dirFile.exists())
						dirFile.mkdirs();

					this.backup.utilities.copyFile(MainBackup.tempFolder + "Photos" + "/"
							+ "Photo_" + id, data);
				} catch (Exception ex) {
					AppLog.logException(ex, "e");
				}

			} while (curs.moveToNext());
		}

	}

	/**
	 * Always deletes the existing notes; there is no append preference here. A failure of that
	 * delete is taken as a missing or incompatible provider and reported with
	 * ErrorInstalledVersion. The outer catch rethrows without logging.
	 */
	void restoreAKNotepad() throws Exception {
		Cursor cursor = null;

		SQLiteDatabase db = backup.utilities.openDatabase(backup.context, MainBackup.tempFolder
				+ MainBackup.dbName + MainBackup.dbExtension);
		if (db == null)
			throw new Exception(backup.context.getString(R.string.ErrorOpenDB));
		try {
			try {

				backup.utilities.updateProgress(MainBackup.progressDialog, backup.context
						.getString(R.string.Removing)
						+ backup.context.getString(R.string.AK)
						+ " "
						+ backup.context.getString(R.string.Data), -1, -1,
						backup.activity);
				// Remove AKNotepad Notes
				backup.context
						.getContentResolver()
						.delete(Uri.parse("content://com.akproduction.provider.AKNotepad/notes"),
								null, null);
			} catch (Exception ex) {
				throw new Exception(
						backup.context.getString(R.string.AK)
								+ backup.context
										.getString(R.string.ErrorInstalledVersion));
			}

			cursor = db.rawQuery("Select * from aknotepad;", null);
			insertAKNotes(cursor);
			cursor.close();

		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
			throw new Exception(e.getMessage());
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Copies title, note, created and modified for each note. No _id is sent, so the provider
	 * assigns new ids.
	 */
	private void insertAKNotes(Cursor curs) {

		ContentValues myvals = new ContentValues();
		Uri myuri;
		notesDone = 0;
		notesTotal = curs.getCount();

		if (curs.moveToFirst()) {

			// Get the column indexes

			int i_title = curs.getColumnIndex("title");
			int i_note = curs.getColumnIndex("note");
			int i_created = curs.getColumnIndex("created");
			int i_modified = curs.getColumnIndex("modified");

			// Loop through cursor
			do {
				notesDone++;
				backup.utilities.updateProgress(MainBackup.progressDialog,
						backup.context.getString(R.string.Restoring)
								+ backup.context.getString(R.string.AK) + " "
								+ backup.context.getString(R.string.Data) + " "
								+ notesDone
								+ backup.context.getString(R.string.Of)
								+ notesTotal, -1, -1, backup.activity);
				// Get the column values

				String title = curs.getString(i_title);
				String note = curs.getString(i_note);
				long created = curs.getLong(i_created);
				long modified = curs.getLong(i_modified);

				// Create ContentValues for destination database
				myvals.clear();

				myvals.put("title", title);
				myvals.put("note", note);
				myvals.put("created", created);
				myvals.put("modified", modified);

				// Copy note row
				myuri = backup.context
						.getContentResolver()
						.insert(Uri.parse("content://com.akproduction.provider.AKNotepad/notes"),
								myvals);

			} while (curs.moveToNext());
		}

	}

	/**
	 * Streams two saved files, preferences first and then the app database, into the app's write
	 * URIs. Any failure, a missing provider included, is reported as that app's
	 * ErrorInstalledVersion message.
	 */
	void restoreATrackDog() throws Exception {
		try {

			this.backup.utilities.updateProgress(MainBackup.progressDialog, backup.context
					.getString(R.string.Restoring)
					+ backup.context.getString(R.string.aTrackDog)
					+ " "
					+ backup.context.getString(R.string.Data), -1, -1,
					backup.activity);
			this.copyFileToProvider(
					"content://com.a0soft.gphone.aTrackDog/PrefPut",
					MainBackup.tempFolder + "aTrackDog_Pref");
			this.copyFileToProvider(
					"content://com.a0soft.gphone.aTrackDog/AppDbPut",
					MainBackup.tempFolder + "aTrackDog_Db");

		} catch (Exception e) {
			throw new Exception(backup.context.getString(R.string.aTrackDog)
					+ backup.context.getString(R.string.ErrorInstalledVersion));
		}

	}

	/**
	 * Streams one saved database file into the app's write URI. Any failure becomes that app's
	 * ErrorInstalledVersion message.
	 */
	void restoreStreamFurious() throws Exception {
		try {

			this.backup.utilities.updateProgress(MainBackup.progressDialog, backup.context
					.getString(R.string.Restoring)
					+ backup.context.getString(R.string.StreamFurious)
					+ " "
					+ backup.context.getString(R.string.Data), -1, -1,
					backup.activity);
			this.copyFileToProvider(
					"content://com.streamfurious.android.free.providers.appstate/put",
					MainBackup.tempFolder + "StreamFurious_DB");

		} catch (Exception e) {
			throw new Exception(backup.context.getString(R.string.StreamFurious)
					+ backup.context.getString(R.string.ErrorInstalledVersion));
		}

	}

	/**
	 * Only the first file, the app database, is required. Its failure throws
	 * ErrorInstalledVersion. The other five files each have their own try, so a missing file or a
	 * refused write for one does not stop the rest or fail the method.
	 */
	void restoreAHome() throws Exception {
		try {

			this.backup.utilities.updateProgress(MainBackup.progressDialog, backup.context
					.getString(R.string.Restoring)
					+ backup.context.getString(R.string.aHome)
					+ " "
					+ backup.context.getString(R.string.Data), -1, -1,
					backup.activity);
			try {
				this.copyFileToProvider("content://aHome/AppDbPut",
						MainBackup.tempFolder + "aHome_AppDb");
			} catch (Exception e) {
				throw new Exception(backup.context.getString(R.string.aHome)
						+ backup.context.getString(R.string.ErrorInstalledVersion));
			}
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
		try {
			this.copyFileToProvider("content://aHome/AnalogDbPut",
					MainBackup.tempFolder + "aHome_AnalogDb");
		} catch (Exception e) {
		}
		try {
			this.copyFileToProvider("content://aHome/DigitalDbPut",
					MainBackup.tempFolder + "aHome_DigitalDb");
		} catch (Exception e) {
		}
		try {
			this.copyFileToProvider("content://aHome/StockDbPut",
					MainBackup.tempFolder + "aHome_StockDb");
		} catch (Exception e) {
		}
		try {
			this.copyFileToProvider("content://aHome/WeatherDbPut",
					MainBackup.tempFolder + "aHome_WeatherDb");
		} catch (Exception e) {
		}
		try {
			this.copyFileToProvider("content://aHome/EspnDbPut",
					MainBackup.tempFolder + "aHome_EspnDb");
		} catch (Exception e) {
		}
		try {
			this.copyFileToProvider("content://aHome/PrefPut",
					MainBackup.tempFolder + "aHome_Pref");
		} catch (Exception e) {
		}

	}

	/**
	 * After the preference and database files are written to the provider, the app's folder under
	 * basePath is deleted, recreated and refilled by unzipping the saved archive. Errors in that
	 * folder step are ignored.
	 */
	void restoreNoteEverything() throws Exception {
		String dirpath_ = MainBackup.basePath + "/noteeverything/";
		try {

			this.backup.utilities.updateProgress(MainBackup.progressDialog, backup.context
					.getString(R.string.Restoring)
					+ backup.context.getString(R.string.NoteEverything)
					+ " "
					+ backup.context.getString(R.string.Data), -1, -1,
					backup.activity);
			this.copyFileToProvider(
					"content://de.softxperience.android.noteeverything.mybackup/PrefPut",
					MainBackup.tempFolder + "NoteEverything_Pref");
			this.copyFileToProvider(
					"content://de.softxperience.android.noteeverything.mybackup/AppDbPut",
					MainBackup.tempFolder + "NoteEverything_Db");

		} catch (Exception e) {
			throw new Exception(backup.context.getString(R.string.NoteEverything)
					+ backup.context.getString(R.string.ErrorInstalledVersion));
		}

		try {
			this.backup.utilities.deleteFolder(dirpath_);
			File dir = new File(dirpath_);
			if (!dir.exists())
				dir.mkdirs();
			backup.utilities.unzip(
					MainBackup.tempFolder + "NoteEverything.zip",
					dirpath_, null);
		} catch (Exception ex) {
		}

	}

	/**
	 * Restores an app that offers a restore provider. The contentprovider rows for item.AppID give
	 * a base URI plus, per row, a sub-path, a saved file name and a version code. It sends a start
	 * query, checks each row's version with queryVersionCode, streams the file to
	 * basecp/put<cp>/<token>, queries for the upload to be inflated by backup id, and finally
	 * sends a done query. The start and done queries ignore errors.
	 */
	void restoreContentProvider(AppItem item) throws Exception {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		SecureRandom rnd = new SecureRandom();

		this.backup.utilities.updateProgress(MainBackup.progressDialog, backup.context
				.getString(R.string.Restoring)
				+ item.appName
				+ " "
				+ backup.context.getString(R.string.Data), -1, -1,
				backup.activity);
		try {

			db = backup.utilities.openDatabase(backup.context, MainBackup.tempFolder
					+ MainBackup.dbName + MainBackup.dbExtension);
			if (db == null)
				throw new Exception(backup.context.getString(R.string.ErrorOpenDB));

			cursor = db
					.rawQuery(
							"Select * from contentprovider where _id="
									+ item.AppID + ";", null);
			// No rows for this app means nothing is sent, not even the start query, and the method
			// returns normally.
			if (cursor.moveToFirst()) {

				// basecp comes from the first row and is used for every later row. Rows are
				// assumed to belong to the same provider.
				String basecp = cursor.getString(cursor
						.getColumnIndex("basecp"));

				try {
					backup.context
							.getContentResolver()
							.query(Uri.parse(basecp + "/MyBackupRestoreStarted/"),
									null, null, null, null);
				} catch (Exception fg) {
				}

				do {

					String cp = cursor.getString(cursor.getColumnIndex("cp"));
					String fileName = cursor.getString(cursor
							.getColumnIndex("filename"));

					int versionCode = cursor.getInt(cursor
							.getColumnIndex("versioncode"));

					// A 0 from queryVersionCode aborts the whole loop with the app's
					// ErrorInstalledVersion message. Files already sent stay sent.
					if (queryVersionCode(basecp, versionCode) == 0)
						throw new Exception(item.appName
								+ backup.context
										.getString(R.string.ErrorInstalledVersion));

					try {

						// A fresh non-negative random token is stored in the static
						// MyBackupContent.authToken and appended as the last segment of the put
						// URI. Each file write therefore carries the value current at that moment.
						MyBackupContent.authToken = rnd.nextInt(Integer.MAX_VALUE);
						copyFileToProvider(basecp + "/put" + cp + "/"
								+ MyBackupContent.authToken, MainBackup.tempFolder
								+ fileName);
						// The backup id is the text after the last "file" in the saved name. For
						// example, a name ending in file12 gives 12, which is appended to the
						// inflate query.
						int backupId = Integer.parseInt(fileName.substring(
								fileName.lastIndexOf("file") + 4,
								fileName.length()));
						backup.context
								.getContentResolver()
								.query(Uri.parse(basecp
										+ "/MyBackupQueryInflate/"
										+ backupId), null, null, null,
										null);

					} catch (FileNotFoundException fe) {
						// A FileNotFoundException, from the saved file or from opening the
						// provider stream, only sets backup.fileNotFound and moves on to the next
						// row.
						AppLog.logException(fe, "e");
						backup.fileNotFound = true;
					} catch (Exception ex) {
						AppLog.logException(ex, "e");

						// A message containing "No content provider" becomes the app's
						// ErrorInstalledVersion text. Any other error is wrapped and ends the
						// loop.
						if (null != ex.getMessage()
								&& ex.getMessage().indexOf(
										"No content provider") != -1)
							throw new Exception(item.appName
									+ backup.context
											.getString(R.string.ErrorInstalledVersion));
						else
							throw new Exception(ex);
					}

				} while (cursor.moveToNext());

				try {
					backup.context
							.getContentResolver()
							.query(Uri.parse(basecp + "/MyBackupRestoreDone/"), null,
									null, null, null);
				} catch (Exception fg) {
				}

			}
		} catch (Exception ex) {
			AppLog.logException(ex, "e");
			throw new Exception(ex.getMessage());
		} finally {
			if (null != cursor) {
				try {
					cursor.close();
				} catch (Exception exven) {
					AppLog.logException(exven, "e");
				}
			}
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Queries basecp with the backup's version code. It returns the int in column 0 of the last
	 * row when there are rows, 1 when the cursor is empty, and 0 when the cursor is null or the
	 * query throws. Example: one row holding 1 gives 1, and a provider that cannot be reached
	 * gives 0, which makes restoreContentProvider abort.
	 */
	private int queryVersionCode(String basecp, int currentCode) {
		int returnVal = 0;
		Cursor localCursor = null;
		try {
			localCursor = backup.context
					.getContentResolver()
					.query(Uri.parse(basecp + "/MyBackupQueryVersion/"
							+ currentCode), null, null, null, null);
			if (localCursor != null) {
				if (localCursor.moveToFirst()) {
					int i = 0;
					do {
						returnVal = localCursor.getInt(i);
					} while (localCursor.moveToNext());
				} else
					returnVal = 1;
				localCursor.close();
			}
		} catch (Exception ex) {
			AppLog.logException(ex, "e");
			returnVal = 0;
		}
		return returnVal;

	}

	/**
	 * Streams a local file into the output stream the resolver opens for the provider URI, in
	 * 1024-byte chunks. On any failure both streams are closed, the error is logged and the same
	 * exception is rethrown. Callers such as restoreContentProvider can still catch a
	 * FileNotFoundException separately.
	 */
	private void copyFileToProvider(String provider, String path)
			throws IOException {
		InputStream input = null;
		OutputStream output = null;

		try {
			input = new FileInputStream(path);
			output = backup.context.getContentResolver().openOutputStream(
					Uri.parse(provider));

			int size = 0;
			byte[] buffer = new byte[1024];

			// read returns -1 at end of file, which ends the loop after the last partial buffer
			// has been written with its actual size.
			while ((size = input.read(buffer)) > 0) {
				output.write(buffer, 0, size);
			}

			input.close();
			output.close();

		} catch (Exception ex) {
			AppLog.logException(ex, "e");
			if (input != null) {
				try {
					input.close();
				} catch (Exception exc) {
				}
			}

			if (output != null) {
				try {
					output.close();
				} catch (Exception exs) {
				}

			}
			throw ex;
		}
	}

}
