/*
 * Restores contacts from a backup SQLite database into the device contacts provider.
 * restoreContacts runs the sequence: loadGroups maps each backed-up group id to a device group in
 * the shared groupMap, then, unless appending, existing non-DeviceOnly contacts are deleted, then
 * restoreRawContacts inserts each backed-up raw contact and hands its data rows to
 * restoreDataRows, which rewrites group membership ids through groupMap. A contact whose account
 * is not on the device can be placed in the account of the device's 'Contacts' system group, held
 * in contactsGroup, when the gmailContacts preference allows it. Raw contacts are inserted with
 * aggregation suspended and switched back to default only after all rows are in, and the passed
 * database is closed at the end.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.MyBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

import java.util.Hashtable;

public class ContactsRestorer
{
	Context context;
	Utilities utilities;
	ContentResolver resolver;
	/**
	 * Maps a backed-up group _ID, as an Integer from the backup's contacts2_groups table, to the
	 * ContactGroup describing the device group chosen for it. It is rebuilt on each
	 * restoreContacts call and read by restoreDataRows when rewriting membership rows.
	 */
	Hashtable groupMap;
	MainBackup mainBackup;
	MyBackup myBackup;
	ProgressDialog progressDialog;
	/**
	 * Device group whose system_id is 'Contacts', or null when none was found. Its fields are
	 * reused: status holds the group _ID, name the account type, description the account name and
	 * data the title.
	 */
	ContactGroup contactsGroup = null;
	
	public ContactsRestorer(MyBackup myBackup, MainBackup mainBackup, Context context, ProgressDialog progressDialog, Utilities utilities)
	{
		super();
		this.myBackup = myBackup;
		this.mainBackup = mainBackup;
		this.context = context;
		this.progressDialog = progressDialog;
		this.utilities = utilities;
		
		resolver = context.getContentResolver();
	}

	
	/**
	 * Closes db in the finally block whenever it is non-null, so the caller must not use it
	 * afterwards. A null db throws the ErrorOpenDB message before anything is touched. Failures
	 * inside are logged and rethrown, while a failing contact card copy is logged and ignored.
	 */
	public void restoreContacts(SQLiteDatabase db) throws Exception
	{
		Cursor c1 = null;
		
		if (db==null)
			throw new Exception(context.getString(R.string.ErrorOpenDB));
		try
		{		
			// create Hashtable to store groups used for membership
			groupMap = new Hashtable();
			
			// Read groups table and load up group ids
			loadGroups(db);
			
			// The DeviceOnly ids are collected before anything is deleted so their data rows
			// survive the wipe; for ids 3, 7 and 12 the selection becomes "raw_contact_id not
			// in(3,7,12)".
			String idList = getDeviceOnlyRawContactIds();
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (!prefs.getBoolean("appendContacts", false))
			{
				// erase existing rows
				utilities.updateProgress(progressDialog, context.getString(R.string.Removing)+ context.getString(R.string.Contacts), -1, -1, myBackup);
				if (idList.equals(""))
				{
					// No DeviceOnly contacts exist, so every data row is removed.
					resolver.delete(ContactsContract.Data.CONTENT_URI, null, null);
				}
				else
				{
					resolver.delete(ContactsContract.Data.CONTENT_URI, "raw_contact_id not in("+idList+")", null);
				}
				
				// In SQL a null account_type fails the != comparison, so raw contacts without an
				// account are not removed here; the delete below covers them.
				resolver.delete(ContactsContract.RawContacts.CONTENT_URI, "account_type!='DeviceOnly'", null);
				
				// With CALLER_IS_SYNCADAPTER set to true the provider removes the rows outright
				// instead of only flagging them as deleted.
				Uri RawContactUri = ContactsContract.RawContacts.CONTENT_URI.buildUpon()
						.appendQueryParameter(android.provider.ContactsContract.CALLER_IS_SYNCADAPTER, "true")
						.build();
				resolver.delete(RawContactUri, "account_type is null OR account_type==''", null);
				
			}
			
			// Every backed-up raw contact is restored here; restoreRawContacts leaves closing the
			// cursor to this method.
			c1 = db.rawQuery("Select * from contacts2_raw_contacts;", null);
			restoreRawContacts(db, c1);
			c1.close();
			
			// The contact card is copied only when all three static MainBackup flags equal 1.
			if (MainBackup.contactCardEnabled==1 && MainBackup.contactCardSupported==1 && MainBackup.contactCardInBackup==1) 
			{
				try
				{
					resolver.delete(Uri.parse("content://contacts/myContactCard"), null, null);	
					c1 = db.rawQuery("Select * from myContactCard_hero;", null);
					ContactCardTransfer.copyContactCards(c1, context, resolver);
					c1.close();
				}
				
				catch (Exception e)
				{
					AppLog.logException(e, "e");
					if (c1 != null)
						c1.close();
				}
			}
			
			// Raw contacts were inserted with AGGREGATION_MODE_SUSPENDED; this one update, with no
			// selection, sets every raw contact back to the default mode so the provider
			// aggregates them after all data rows are in place.
			ContentValues items = new ContentValues();
			items.clear();
			items.put(ContactsContract.RawContactsEntity.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DEFAULT);
			resolver.update(ContactsContract.RawContacts.CONTENT_URI, items, null, null);
			
		}
		catch(Exception e)
		{
			AppLog.logException(e, "e");
			
			if (c1 != null)
				c1.close();
			
			// Only the message is carried over; the original exception type and stack trace are
			// not passed on.
			throw new Exception(e.getMessage());
		}
		
		finally 
		{
			// Runs after both success and failure, so the database is closed on every path that
			// got past the null check.
			if (db!=null)
			{
				try
				{
					db.close();
				}
				
				catch(Exception e)
				{
					AppLog.logException(e, "e");
				}
			}
		}
	}
	
	/**
	 * Builds a comma-separated list of ids of non-deleted raw contacts whose account_type is
	 * 'DeviceOnly'. For ids 3, 7 and 12 the loop builds "3,7,12," and the trailing comma is cut to
	 * give "3,7,12". Returns "" when there are none; exceptions are swallowed.
	 */
	private String getDeviceOnlyRawContactIds()
	{
		Cursor cursor = null;
		String returnString = "";
		
		try
		{
			cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, null, "deleted=0 and account_type='DeviceOnly'", null, null);
			
			if (cursor.moveToFirst())
			{
				do
				{
					returnString += cursor.getInt(cursor.getColumnIndex(ContactsContract.RawContacts._ID))+",";
				} 
				while (cursor.moveToNext());
			}
			
			if (!returnString.equals(""))
			{
				returnString = returnString.substring(0, returnString.length()-1);
			}
		}
		catch(Exception e)
		{
			// eat exception
		}
		finally
		{
			if (cursor!=null)
				cursor.close();
		}
		
		return returnString;
	}


	/**
	 * Finds the device's 'Contacts' system group into contactsGroup and then fills groupMap with a
	 * device group for each backed-up group. Throws the GoogleNotSetup message when no such group
	 * exists and the gmailContacts preference is true, which is its default; with the preference
	 * off, contactsGroup keeps its current value.
	 */
	private void loadGroups(SQLiteDatabase db) throws Exception
	{
		Cursor c1 = null;
		
		// Sorting by _ID means the group with the lowest id is taken when several accounts have a
		// 'Contacts' system group.
		c1 = resolver.query(ContactsContract.Groups.CONTENT_URI, null, "system_id='Contacts'", null, ContactsContract.Groups._ID);
		
		if (c1.moveToFirst())
		{
			contactsGroup = new ContactGroup();
			contactsGroup.status = c1.getInt(c1.getColumnIndex(ContactsContract.Groups._ID));
			contactsGroup.name = utilities.quote(c1.getString(c1.getColumnIndex(ContactsContract.Groups.ACCOUNT_TYPE)));
			contactsGroup.description = utilities.quote(c1.getString(c1.getColumnIndex(ContactsContract.Groups.ACCOUNT_NAME)));
			contactsGroup.data = utilities.quote(c1.getString(c1.getColumnIndex(ContactsContract.Groups.TITLE)));
			// Strips the first and last character when quote wrapped the value, so the
			// account name and type can be written back unquoted. The title in data is left
			// quoted.
			if (contactsGroup.description.startsWith("'"))
			{
				contactsGroup.description = contactsGroup.description.substring(1, contactsGroup.description.length()-1);
			}
			
			if (contactsGroup.name.startsWith("'"))
			{
				contactsGroup.name = contactsGroup.name.substring(1, contactsGroup.name.length()-1);
			}
		}
		else
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (prefs.getBoolean("gmailContacts", true))
			{
				c1.close();
				throw new Exception(context.getString(R.string.GoogleNotSetup));
			}
		}
		
		if (c1!=null)
			c1.close();
		
		// The same variable is reused for the backup's group table after the device cursor is
		// closed.
		c1 = db.rawQuery("Select * from contacts2_groups;", null);
	
		if (c1.moveToFirst())
		{
			do
			{
				ContactGroup backupRecord = new ContactGroup();
				backupRecord.name = c1.getString(c1.getColumnIndex(ContactsContract.Groups.ACCOUNT_TYPE));
				backupRecord.description = c1.getString(c1.getColumnIndex(ContactsContract.Groups.ACCOUNT_NAME));
				backupRecord.data = c1.getString(c1.getColumnIndex(ContactsContract.Groups.TITLE));
				backupRecord.status = c1.getInt(c1.getColumnIndex(ContactsContract.Groups._ID));
				
				// The full device group list is queried again for each backed-up group.
				Cursor gCursor = resolver.query(ContactsContract.Groups.CONTENT_URI, null, null, null, ContactsContract.Groups._ID);
				// Matching priority: a device group equal in type, name and title ends the scan;
				// failing that, the last group equal in type and name wins, since each such match
				// overwrites; failing that, the first group equal only in type. Example: device
				// groups (5, T, A, "Friends") and (9, T, B, "Work") with backup group (T, B,
				// "Family"): row 5 maps it by type only, then row 9 overwrites it on the account
				// match, giving 9.
				boolean found = false;
				
				if (gCursor.moveToFirst())
				{
					do
					{
						ContactGroup backupRecord2 = new ContactGroup();
						backupRecord2.name = gCursor.getString(gCursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_TYPE));
						backupRecord2.description = gCursor.getString(gCursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_NAME));
						backupRecord2.data = gCursor.getString(gCursor.getColumnIndex(ContactsContract.Groups.TITLE));
						backupRecord2.status = gCursor.getInt(gCursor.getColumnIndex(ContactsContract.Groups._ID));
						
						// A local group has no account type or name (null): it matches only a group without them.
						if (String.valueOf(backupRecord2.name).equalsIgnoreCase(String.valueOf(backupRecord.name)))
						{
							if (String.valueOf(backupRecord2.description).equalsIgnoreCase(String.valueOf(backupRecord.description)))
							{
								if (String.valueOf(backupRecord2.data).equalsIgnoreCase(String.valueOf(backupRecord.data)))
								{
									groupMap.put(backupRecord.status, backupRecord2);
									found= true;
									break;
								}
								else
								{
									groupMap.put(backupRecord.status, backupRecord2);
									found= true;
								}
							}
							
							if (found==false)
							{
								groupMap.put(backupRecord.status, backupRecord2);
								found= true;
							}
							
						}
					} while (gCursor.moveToNext());
				}
				
				if (gCursor!=null)
					gCursor.close();
				
				// No device group shares the account type, so the 'Contacts' group is used if
				// present; otherwise the backup group gets no entry and restoreDataRows handles
				// the miss.
				if (found==false && contactsGroup!=null)
				{
					groupMap.put(backupRecord.status, contactsGroup);					
				}
			} while (c1.moveToNext());
		}

		if (c1!=null)
			c1.close();
	}


	/**
	 * For each backed-up raw contact except DeviceOnly ones, inserts a new raw contact, copies its
	 * data rows under the new id and, when it was placed in contactsGroup's account, adds a
	 * membership in that group. The source cursor is closed by the caller.
	 */
	private void restoreRawContacts(SQLiteDatabase db, Cursor sourceCursor) 
	{
		String accountName;
		String accountType;
		String ringtone;
		int sendToVoicemail; 
		int timesContacted; 
		long lastTimeContacted; 
		int starred; 
		int version; 
		int dirty; 
		int deleted;
		String sync1; 
		String sync2; 
		String sync3; 
		String sync4;
		String sourceId;
		
		ContentValues items = new ContentValues();		
		int progress = 0;
		int rawContactId;
		
		// The row count becomes the total shown in the progress message beside the running
		// counter.
		int size = sourceCursor.getCount();
		if (sourceCursor.moveToFirst())
		{
			int RawContactsIndex_id = sourceCursor.getColumnIndex(ContactsContract.RawContacts._ID);
			int RawContactsIndex_AccountName = sourceCursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME);
			int RawContactsIndex_AccountType = sourceCursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE);
			int RawContactsIndex_sourceId = sourceCursor.getColumnIndex(ContactsContract.RawContacts.SOURCE_ID); 
			int RawContactsIndex_Version = sourceCursor.getColumnIndex(ContactsContract.RawContacts.VERSION); 
			int RawContactsIndex_Dirty = sourceCursor.getColumnIndex(ContactsContract.RawContacts.DIRTY); 
			int RawContactsIndex_Deleted = sourceCursor.getColumnIndex(ContactsContract.RawContacts.DELETED);
			
			int RawContactsIndex_Ringtone = sourceCursor.getColumnIndex(ContactsContract.RawContacts.CUSTOM_RINGTONE); 
			int RawContactsIndex_sendToVoicemail = sourceCursor.getColumnIndex(ContactsContract.RawContacts.SEND_TO_VOICEMAIL); 
			int RawContactsIndex_timesContacted = sourceCursor.getColumnIndex(ContactsContract.RawContacts.TIMES_CONTACTED); 
			int RawContactsIndex_lastTimeContacted = sourceCursor.getColumnIndex(ContactsContract.RawContacts.LAST_TIME_CONTACTED); 
			int RawContactsIndex_starred = sourceCursor.getColumnIndex(ContactsContract.RawContacts.STARRED); 
			
			int RawContactsIndex_sync1 = sourceCursor.getColumnIndex(ContactsContract.RawContacts.SYNC1); 
			int RawContactsIndex_sync2 = sourceCursor.getColumnIndex(ContactsContract.RawContacts.SYNC2); 
			int RawContactsIndex_sync3 = sourceCursor.getColumnIndex(ContactsContract.RawContacts.SYNC3); 
			int RawContactsIndex_sync4 = sourceCursor.getColumnIndex(ContactsContract.RawContacts.SYNC4); 
			
			do
			{
				// The counter rises before the DeviceOnly check, so skipped rows still count
				// toward the total shown.
				progress++;
				utilities.updateProgress(progressDialog, context.getString(R.string.Restoring)+ context.getString(R.string.Contacts)+ " "+ progress + context.getString(R.string.Of)+ size, -1, -1, myBackup);
				
				boolean Group_Set = false; // set when the contact is placed in the default Google account
				
				rawContactId = sourceCursor.getInt(RawContactsIndex_id);
				accountName = sourceCursor.getString(RawContactsIndex_AccountName);
				accountType = sourceCursor.getString(RawContactsIndex_AccountType);
				
				// Inside a do-while, continue jumps to the moveToNext condition; DeviceOnly
				// contacts stay as they are on the device and are not inserted again.
				if (accountType != null && accountType.equals("DeviceOnly"))
					continue;
				
				sourceId = sourceCursor.getString(RawContactsIndex_sourceId);
				version = sourceCursor.getInt(RawContactsIndex_Version); 
				dirty = sourceCursor.getInt(RawContactsIndex_Dirty); 
				deleted = sourceCursor.getInt(RawContactsIndex_Deleted);
				
				ringtone = sourceCursor.getString(RawContactsIndex_Ringtone); 
				sendToVoicemail = sourceCursor.getInt(RawContactsIndex_sendToVoicemail); 
				timesContacted = sourceCursor.getInt(RawContactsIndex_timesContacted); 
				lastTimeContacted = sourceCursor.getLong(RawContactsIndex_lastTimeContacted); 
				starred = sourceCursor.getInt(RawContactsIndex_starred); 
								 
				sync1 = sourceCursor.getString(RawContactsIndex_sync1); 
				sync2 = sourceCursor.getString(RawContactsIndex_sync2); 
				sync3 = sourceCursor.getString(RawContactsIndex_sync3); 
				sync4 = sourceCursor.getString(RawContactsIndex_sync4); 
				
				items.clear();
				 
				// A null account type puts no account columns, so the contact is inserted without
				// an account. A found account uses the device's own spelling of name and type.
				// Otherwise the contact goes into contactsGroup's account if gmailContacts is on
				// and that group exists, and is accountless if not.
				if (accountType !=null)
				{
					TextPair tp = findAccount(accountType, accountName);
					if (tp!=null)
					{
						items.put(ContactsContract.RawContacts.ACCOUNT_NAME, tp.primary);
						items.put(ContactsContract.RawContacts.ACCOUNT_TYPE, tp.secondary);
					}
					else
					{
						// if not found, put in Google
						// does user want backup contacts in google too?
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
						if (prefs.getBoolean("gmailContacts", true))
						{
							if (contactsGroup!=null)
							{
								Group_Set = true;
								items.put(ContactsContract.RawContacts.ACCOUNT_NAME, contactsGroup.description);
								items.put(ContactsContract.RawContacts.ACCOUNT_TYPE, contactsGroup.name);
							}
						}
						
					}
					
				}
				
				// The new row always gets version 1, dirty 1 and deleted 0, whatever the backup
				// held; aggregation stays suspended until restoreContacts resets it at the end.
				items.put(ContactsContract.RawContacts.VERSION, "1");
				items.put(ContactsContract.RawContacts.DIRTY, "1");
				items.put(ContactsContract.RawContacts.DELETED, "0");
				items.put(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_SUSPENDED);
				items.put(ContactsContract.RawContacts.CUSTOM_RINGTONE, ringtone);
				items.put(ContactsContract.RawContacts.SEND_TO_VOICEMAIL, sendToVoicemail);
				items.put(ContactsContract.RawContacts.TIMES_CONTACTED, timesContacted);
				items.put(ContactsContract.RawContacts.LAST_TIME_CONTACTED, lastTimeContacted);
				items.put(ContactsContract.RawContacts.STARRED, starred);
				
				Uri uri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, items);
				// The returned uri ends in the new raw contact id. For example,
				// ".../raw_contacts/42" has the path segments ["raw_contacts", "42"], so segment 1
				// is "42".
				String newRawContactId = uri.getPathSegments().get(1);
				System.out.print(uri);
				
				// The backup's old raw contact id selects the data rows, and the new device id is
				// what they are attached to.
				Cursor sourceSubCursor = db.rawQuery("Select * from contacts2_data where "+ ContactsContract.Data.RAW_CONTACT_ID+"="+ rawContactId, null);				
				restoreDataRows(sourceSubCursor, newRawContactId);
				sourceSubCursor.close();
				
				// This membership row is added besides any membership rows restored from the
				// backup's data rows.
				if (Group_Set)
				{
					addGroupMembership(newRawContactId);
				}
				
			} while (sourceCursor.moveToNext());
		}
	}
	
	/**
	 * Scans the ContactsContract.Settings rows for an account of the same type, compared without
	 * case. A row whose name also matches stops the scan; otherwise the last row of that type is
	 * kept. Example: rows (T, acct1) and (T, acct2); asking for (T, acct1) gives acct1, asking for
	 * (T, acct3) gives acct2. primary holds the account name and secondary the type.
	 */
	private TextPair findAccount(String accountType, String accountName)
	{
		if (accountType==null)
			return null;
		
		TextPair tp = new TextPair();
		Cursor cursor = resolver.query(ContactsContract.Settings.CONTENT_URI, null, null, null, null);
		
		if (cursor.moveToFirst())
		{
			do
			{
				String type = cursor.getString(cursor.getColumnIndex(ContactsContract.Settings.ACCOUNT_TYPE));
				String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Settings.ACCOUNT_NAME));
				if (accountType.equalsIgnoreCase(type))
				{
					tp.secondary = type;
					tp.primary = name;
					if (accountName!=null && accountName.equalsIgnoreCase(name))
					{
						tp.primary = name;
						break;
					}
				}
			} while (cursor.moveToNext());
		}
		
		if (cursor !=null)
			cursor.close();
		
		// An empty primary is taken to mean that no account of the type was found.
		if (tp.primary.equalsIgnoreCase(""))
		{
			return null;
		}
		else
		{
			return tp;
		}
	}
	
	/**
	 * Inserts a GroupMembership data row that links rawContactId to contactsGroup through its
	 * group _ID in DATA1; does nothing when contactsGroup is null.
	 */
	private void addGroupMembership(String rawContactId)
	{
		if (contactsGroup !=null)
		{
			ContentValues items = new ContentValues();
			items.clear();
			items.put(ContactsContract.Data.DATA1, ""+ contactsGroup.status);
			items.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
			
			items.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
			items.put(ContactsContract.Data.IS_PRIMARY, true);
			items.put(ContactsContract.Data.IS_SUPER_PRIMARY, false);
			items.put(ContactsContract.Data.DATA_VERSION, 1);
			
			Uri uri = resolver.insert(ContactsContract.Data.CONTENT_URI, items);
			System.out.print(uri);
		}
	}


	/**
	 * Copies the backed up data rows of one raw contact to the new raw contact.
	 * @param sourceSubCursor backed up data rows
	 * @param newRawContactId id of the newly inserted raw contact
	 * @return true if a group membership row was restored
	 */
	private boolean restoreDataRows(Cursor sourceSubCursor, String newRawContactId)
	{
		ContentValues items = new ContentValues();
		boolean Group_Set = false; // set when a group membership row is restored
		
		if (sourceSubCursor.moveToFirst())
		{
			do
			{
				int DataRows_isPrimary;
				int DataRows_isSuperPrimary;
				int DataRows_dataVersion;

				String DataRows_Syncs_1;
				String DataRows_Syncs_2;
				String DataRows_Syncs_3;
				String DataRows_Syncs_4;
				String DataRows_data1;
				String DataRows_data2;
				String DataRows_data3;
				String DataRows_data4;
				String DataRows_data5;
				String DataRows_data6;
				String DataRows_data7;
				String DataRows_data8;
				String DataRows_data9;
				String DataRows_data10;
				String DataRows_data11;
				String DataRows_data12;
				String DataRows_data13;
				String DataRows_data14;
				String DataRows_data15;

				// Column indexes are looked up again for every row, not once before the loop.
				int DataRows_Index_mimetype = sourceSubCursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
				int DataRows_Index_isPrimary = sourceSubCursor.getColumnIndex(ContactsContract.Data.IS_PRIMARY);
				int DataRows_Index_isSuperPrimary = sourceSubCursor.getColumnIndex(ContactsContract.Data.IS_SUPER_PRIMARY);
				int DataRows_Index_dataVersion = sourceSubCursor.getColumnIndex(ContactsContract.Data.DATA_VERSION);

				int DataRows_Index_Syncs_1 = sourceSubCursor.getColumnIndex(ContactsContract.Data.SYNC1);
				int DataRows_Index_Syncs_2 = sourceSubCursor.getColumnIndex(ContactsContract.Data.SYNC2);
				int DataRows_Index_Syncs_3 = sourceSubCursor.getColumnIndex(ContactsContract.Data.SYNC3);
				int DataRows_Index_Syncs_4 = sourceSubCursor.getColumnIndex(ContactsContract.Data.SYNC4); 

				int DataRows_Index_data1 = sourceSubCursor.getColumnIndex(ContactsContract.Data.DATA1);
				int DataRows_Index_data2 = sourceSubCursor.getColumnIndex(ContactsContract.Data.DATA2);
				int DataRows_Index_data3 = sourceSubCursor.getColumnIndex(ContactsContract.Data.DATA3);
				int DataRows_Index_data4 = sourceSubCursor.getColumnIndex(ContactsContract.Data.DATA4);
				int DataRows_Index_data5 = sourceSubCursor.getColumnIndex(ContactsContract.Data.DATA5);
				int DataRows_Index_data6 = sourceSubCursor.getColumnIndex(ContactsContract.Data.DATA6);
				int DataRows_Index_data7 = sourceSubCursor.getColumnIndex(ContactsContract.Data.DATA7);
				int DataRows_Index_data8 = sourceSubCursor.getColumnIndex(ContactsContract.Data.DATA8);
				int DataRows_Index_data9 = sourceSubCursor.getColumnIndex(ContactsContract.Data.DATA9);
				int DataRows_Index_data10 = sourceSubCursor.getColumnIndex(ContactsContract.Data.DATA10);
				int DataRows_Index_data11 = sourceSubCursor.getColumnIndex(ContactsContract.Data.DATA11);
				int DataRows_Index_data12 = sourceSubCursor.getColumnIndex(ContactsContract.Data.DATA12);
				int DataRows_Index_data13 = sourceSubCursor.getColumnIndex(ContactsContract.Data.DATA13);
				int DataRows_Index_data14 = sourceSubCursor.getColumnIndex(ContactsContract.Data.DATA14);
				int DataRows_Index_data15 = sourceSubCursor.getColumnIndex(ContactsContract.Data.DATA15);

				String mimetype = sourceSubCursor.getString(DataRows_Index_mimetype); 
				DataRows_isPrimary = sourceSubCursor.getInt(DataRows_Index_isPrimary); 
				DataRows_isSuperPrimary = sourceSubCursor.getInt(DataRows_Index_isSuperPrimary);
				DataRows_dataVersion = sourceSubCursor.getInt(DataRows_Index_dataVersion); 

				items.clear();
				
				// Photo rows carry only the blob in data15; their other data columns are not
				// copied.
				if (mimetype.equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE))
				{
					items.put(ContactsContract.Data.DATA15, sourceSubCursor.getBlob(sourceSubCursor.getColumnIndex("data15")));					
				}
				else
				{
					if (mimetype.equals( ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE))
					{
						// update group membership with new groupId
						int status = sourceSubCursor.getInt(DataRows_Index_data1);
						// The key is the backed-up group _ID, autoboxed to Integer like the keys
						// loadGroups stored. An unmapped group falls back to contactsGroup, and
						// the row is skipped, as continue moves on to the next row, when
						// gmailContacts is off or there is no 'Contacts' group.
						Object curr = groupMap.get(status);
						if (curr!=null && curr instanceof ContactGroup)
						{
							DataRows_data1 = ""+((ContactGroup)curr).status;
						}
						else
						{
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
							if (!prefs.getBoolean("gmailContacts", true))
								continue;
							
							if (contactsGroup!=null)
							{				
								DataRows_data1 = ""+contactsGroup.status;
							}
							else
								continue;
						}
						
						DataRows_data4 = sourceSubCursor.getString(DataRows_Index_data4);
						DataRows_data11 = sourceSubCursor.getString(DataRows_Index_data11);
						
						Group_Set = true;
					}
else if (mimetype.equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE))
			{
				
				DataRows_data1 = sourceSubCursor.getString(DataRows_Index_data1);
				
				// merge data4 and data11 into data4
				String l1 = sourceSubCursor.getString(DataRows_Index_data4); 
				String l11 = sourceSubCursor.getString(DataRows_Index_data11);
				
				// Example: data4 "12 Main St" and data11 "Apt 3" give data4 "12 Main St Apt 3";
				// data11 is always set to "", and both null gives two empty strings.
				if (l1!=null && l11==null)
				{
					DataRows_data4 = l1;
					DataRows_data11 = "";
				}
				else if (l1==null && l11!=null)
				{
					DataRows_data4 = l11;
					DataRows_data11 = "";
				}
				else if (l1!=null && l11!=null)
				{
					DataRows_data4 = l1+" "+l11;
					DataRows_data11 = "";
				}
				else
				{
					DataRows_data4 = "";
					DataRows_data11 = "";
				}
			}
					
					else
					{
						// Any other kind copies data1, data4 and data11 unchanged.
						DataRows_data1 = sourceSubCursor.getString(DataRows_Index_data1);
						DataRows_data4 = sourceSubCursor.getString(DataRows_Index_data4);
						DataRows_data11 = sourceSubCursor.getString(DataRows_Index_data11);
					}
					// The remaining columns are copied as strings for every non-photo row, data15
					// included.
					DataRows_data2 = sourceSubCursor.getString(DataRows_Index_data2); 
					DataRows_data3 = sourceSubCursor.getString(DataRows_Index_data3); 


					DataRows_data5 = sourceSubCursor.getString(DataRows_Index_data5); 
					DataRows_data6 = sourceSubCursor.getString(DataRows_Index_data6); 
					DataRows_data7 = sourceSubCursor.getString(DataRows_Index_data7); 
					DataRows_data8 = sourceSubCursor.getString(DataRows_Index_data8); 
					DataRows_data9 = sourceSubCursor.getString(DataRows_Index_data9); 

					DataRows_data10 = sourceSubCursor.getString(DataRows_Index_data10); 


					DataRows_data12 = sourceSubCursor.getString(DataRows_Index_data12); 
					DataRows_data13 = sourceSubCursor.getString(DataRows_Index_data13); 
					DataRows_data14 = sourceSubCursor.getString(DataRows_Index_data14); 
					DataRows_data15 = sourceSubCursor.getString(DataRows_Index_data15); 
					
					items.put(ContactsContract.Data.DATA1, DataRows_data1);
					items.put(ContactsContract.Data.DATA2, DataRows_data2);
					items.put(ContactsContract.Data.DATA3, DataRows_data3);
					items.put(ContactsContract.Data.DATA4, DataRows_data4);
					items.put(ContactsContract.Data.DATA5, DataRows_data5);
					items.put(ContactsContract.Data.DATA6, DataRows_data6);
					items.put(ContactsContract.Data.DATA7, DataRows_data7);
					items.put(ContactsContract.Data.DATA8, DataRows_data8);
					items.put(ContactsContract.Data.DATA9, DataRows_data9);
					items.put(ContactsContract.Data.DATA10, DataRows_data10);

					items.put(ContactsContract.Data.DATA11, DataRows_data11);
					items.put(ContactsContract.Data.DATA12, DataRows_data12);
					items.put(ContactsContract.Data.DATA13, DataRows_data13);
					items.put(ContactsContract.Data.DATA14, DataRows_data14);
					items.put(ContactsContract.Data.DATA15, DataRows_data15);

				}

				DataRows_Syncs_1 = sourceSubCursor.getString(DataRows_Index_Syncs_1); 
				DataRows_Syncs_2 = sourceSubCursor.getString(DataRows_Index_Syncs_2); 
				DataRows_Syncs_3 = sourceSubCursor.getString(DataRows_Index_Syncs_3); 
				DataRows_Syncs_4 = sourceSubCursor.getString(DataRows_Index_Syncs_4); 
				
				// These columns are set for every kind of row, and each row is attached to the new
				// raw contact id.
				items.put(ContactsContract.Data.MIMETYPE, mimetype);
				items.put(ContactsContract.Data.RAW_CONTACT_ID, newRawContactId);
				items.put(ContactsContract.Data.IS_PRIMARY, DataRows_isPrimary);
				items.put(ContactsContract.Data.IS_SUPER_PRIMARY, DataRows_isSuperPrimary);
				items.put(ContactsContract.Data.DATA_VERSION, DataRows_dataVersion);
				
				// A failed insert is logged and skipped, so the contact's remaining rows are still
				// restored.
				try
				{
					Uri returnUri = resolver.insert(ContactsContract.Data.CONTENT_URI, items);
					System.out.print(returnUri);
				}
				catch(Exception e)
				{
					AppLog.logException(e, "e");
				}
			} while (sourceSubCursor.moveToNext());
		}
		
		return Group_Set;
	}

	
}
