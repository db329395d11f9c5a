/*
 * Copies the device's contacts provider into the backup database. It reads groups, raw contacts,
 * data rows and account settings through a ContentResolver and inserts each row into the matching
 * contacts2_ table. backupContacts drives the run: it opens one cursor per provider table, hands
 * it to the matching write method, and closes it before opening the next. So groups, raw contacts,
 * data and settings are copied in that order, and the contact card follows when the static flag is
 * set. Each write method wraps its rows in one BEGIN/END transaction through utilities and
 * compiles one insert statement per row. The setters must run before any write method, since those
 * methods read context, utilities, backup and progressMode.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.ContactsContract;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.MyBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/* Copies the device's contact groups, raw contacts, contact data and
 * contact settings into the tables of the backup database.
 */

public class ContactsBackupWriter
{
 /**
  * Supplies the ContentResolver for every query and the localized strings used in progress
  * messages.
  */
 Context context;
 /**
  * Only passed on to utilities.updateProgress with each progress message.
  */
 MyBackup backup;
 /**
  * Read only by setMainBackup, to pick up its utilities object; progressDialog, myContactCardFlag
  * and sdkVersion are read statically from the MainBackup class instead.
  */
 MainBackup mainBackup;
 /**
  * Compared with ProgressModes.SHOW_PROGRESS.intValue() once per raw contact and once per data
  * row; any other value copies the rows without posting progress.
  */
 int progressMode; 
 /**
  * Issues BEGIN and END and posts progress for every write method, so setMainBackup must have been
  * called first.
  */
 Utilities utilities;
 
 public void setContext(Context context)
 {
     this.context = context;
 }

 public void setBackup(MyBackup backup)
 {
     this.backup = backup;
 }
 
 public void setMainBackup(MainBackup mainBackup)
 {
     this.mainBackup = mainBackup;
     // Copies the reference once; a utilities object assigned to mainBackup later is not seen
     // here.
     utilities = mainBackup.utilities;
 }

 public void setProgressMode(int progressMode)
 {
     this.progressMode = progressMode;
 }

 /**
  * Runs the whole contacts copy against an already open writable database. It returns
  * writeRawContacts' result, which is the row count of the non-deleted raw contacts cursor. With
  * 120 such raw contacts it returns 120, whether or not progress is shown.
  */
 public int backupContacts(SQLiteDatabase writableDB)
 {
  final ContentResolver resolver = context.getContentResolver();   
  Cursor CU_groups;
  int contactCount = 0;
  
  // Groups are read in _id order, and only rows with deleted=0. Raw contacts get the same filter
  // below, while data and settings rows are read with no selection.
  CU_groups = resolver.query(ContactsContract.Groups.CONTENT_URI, null, "deleted=0", null,
                             ContactsContract.Groups._ID);

  // Each cursor is closed as soon as its table is written, so only one provider cursor is open at
  // a time.
  writeGroups(writableDB, CU_groups);
 
  CU_groups.close();
  
  final Cursor rawContactsCursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, null, "deleted=0", null, null);

  // This count becomes the method's return value.
  contactCount = writeRawContacts(writableDB, rawContactsCursor);

  rawContactsCursor.close();
  
  // Every data row is read whatever its mimetype; writeData treats photo rows separately.
  final Cursor dataCursor = resolver.query(ContactsContract.Data.CONTENT_URI, null, null, null, null);

  writeData(writableDB, dataCursor);

  dataCursor.close();

  final Cursor settingsCursor = resolver.query(ContactsContract.Settings.CONTENT_URI, null, null, null, null);

  writeSettings(writableDB, settingsCursor);

  settingsCursor.close();

  // The contact card is copied only when the static flag equals 1, using a fixed content URI. The
  // rows are written by ContactCardTransfer.
  if (MainBackup.myContactCardFlag == 1)
  {
        final Cursor contactCardCursor = resolver.query(Uri.parse("content://contacts/myContactCard"), null, null, null, null);

        ContactCardTransfer.backupContactCards(writableDB, contactCardCursor);

        contactCardCursor.close();
  }
  
  return contactCount;
 }

 
 /**
  * Opens the backup database through Utilities with this object's context, passing the flag on
  * unchanged; backupContacts itself expects the caller to supply the database.
  */
 public SQLiteDatabase openDatabase(boolean set)  throws java.lang.Exception
 {
     return Utilities.openBackupDatabase(context, set);
 }
 
 /**
  * Copies each row of a groups cursor into contacts2_groups, keeping the provider _id as the
  * stored _id. All rows share one transaction, opened before the loop and committed after the last
  * row.
  */
 public void writeGroups(SQLiteDatabase writableDB, Cursor cursor)
 {
  int _idColumn;
  
  
  int contactDeleteColumn;
  
  int inVisibleColumn;
  
  int syncedColumn;
  
  int dirtyColumn;
  
  int versionColumn;
  
  int notesColumn;
  
  int systemIDColumn;
  
  int titleColumn;

  int accountNameColumn;
  
  int accountTypeColumn;
  
  int sourceIDColumn;
  
  SQLiteStatement contactsInsertion;

  String accountName;
  
  String accountType;
  
  String sourceID;
  
  String notes;
  
  String systemID;
  
  String title;
  
  String sync1;
  
  String sync2;
  
  String sync3;
  
  String sync4;


  // moveToFirst is false for an empty cursor, so nothing is written and no transaction is opened.
  if (cursor.moveToFirst())
  {  
   utilities.execSql(writableDB, "BEGIN;");
  
   do
   {
    // Column indexes are looked up again on every row; they depend only on the cursor's columns,
    // so each row gets the same values.
    _idColumn = cursor.getColumnIndex(ContactsContract.Groups._ID);
    int _id = cursor.getInt(_idColumn);

    contactDeleteColumn = cursor.getColumnIndex(ContactsContract.Groups.DELETED);
    int deleted = cursor.getInt(contactDeleteColumn);

    inVisibleColumn = cursor.getColumnIndex(ContactsContract.Groups.GROUP_VISIBLE);
    int visible = cursor.getInt(inVisibleColumn);

    syncedColumn = cursor.getColumnIndex(ContactsContract.Groups.SHOULD_SYNC);
    int shouldSync = cursor.getInt(syncedColumn);

    dirtyColumn = cursor.getColumnIndex(ContactsContract.Groups.DIRTY);
    int dirty = cursor.getInt(dirtyColumn);

    versionColumn = cursor.getColumnIndex(ContactsContract.Groups.VERSION);
    int version = cursor.getInt(versionColumn);

    notesColumn = cursor.getColumnIndex(ContactsContract.Groups.NOTES);
    notes = cursor.getString(notesColumn);

    systemIDColumn = cursor.getColumnIndex(ContactsContract.Groups.SYSTEM_ID);
    systemID = cursor.getString(systemIDColumn);

    titleColumn = cursor.getColumnIndex(ContactsContract.Groups.TITLE);
    title = cursor.getString(titleColumn);

    accountNameColumn = cursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_NAME);
    accountName = cursor.getString(accountNameColumn);

    accountTypeColumn = cursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_TYPE);
    accountType = cursor.getString(accountTypeColumn);

    sourceIDColumn = cursor.getColumnIndex(ContactsContract.Groups.SOURCE_ID);
    sourceID = cursor.getString(sourceIDColumn);

    int sync1Column = cursor.getColumnIndex(ContactsContract.Groups.SYNC1);
    sync1 = cursor.getString(sync1Column);

    int sync2Column = cursor.getColumnIndex(ContactsContract.Groups.SYNC2);
    sync2 = cursor.getString(sync2Column);

    int sync3Column = cursor.getColumnIndex(ContactsContract.Groups.SYNC3);
    sync3 = cursor.getString(sync3Column);

    int sync4Column = cursor.getColumnIndex(ContactsContract.Groups.SYNC4);
    sync4 = cursor.getString(sync4Column);

    // The insert is compiled afresh for each row. Its sixteen placeholders follow the column list
    // in order, so adding a column means changing the list, the placeholder count and the bind
    // positions together.
    contactsInsertion = writableDB.compileStatement
    ("Insert into contacts2_groups" +
    "(" + "_id" + "," + "account_name" + "," + "account_type" + "," + "sourceid" + "," + "version" + ", " + "dirty" + "," + "title" + "," + "notes" + "," + "system_id" + "," + "deleted" + ","
    +"group_visible"+ ","+"should_sync"+ "," + "sync1" + "," + "sync2" + ","+"sync3" + ","+"sync4"+")" +
    "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

    // Nullable text values go through bindNull when absent because bindString does not accept
    // null; integer values are bound directly.
    contactsInsertion.bindLong(1, _id);

    if(accountName != null)
    {
     contactsInsertion.bindString(2, accountName);
    }
    else
    {
     contactsInsertion.bindNull(2);
    }

    if(accountType != null)
    {
     contactsInsertion.bindString(3, accountType);
    }
    else
    {
     contactsInsertion.bindNull(3);
    }

    if(sourceID != null)
    {
     contactsInsertion.bindString(4, sourceID);
    }
    else
    {
     contactsInsertion.bindNull(4);
    }

    // Positions 5 and 6 are version and dirty, in column-list order rather than in the order the
    // values were read.
    contactsInsertion.bindLong(5, version);

    contactsInsertion.bindLong(6, dirty);
    
    if(title != null)
    {
     contactsInsertion.bindString(7, title);
    }
    else
    {
     contactsInsertion.bindNull(7);
    }
    
    if(notes != null)
    {
     contactsInsertion.bindString(8, notes);
    }
    else
    {
     contactsInsertion.bindNull(8);
    }
    
    if(systemID != null)
    {
     contactsInsertion.bindString(9, systemID);
    }
    else
    {
     contactsInsertion.bindNull(9);
    }
    
    // Positions 10 to 12 take deleted, group_visible and should_sync, matching the column list.
    contactsInsertion.bindLong(10, deleted);
    contactsInsertion.bindLong(11, visible);
    contactsInsertion.bindLong(12, shouldSync);
    
    // The four sync columns fill the last positions, 13 to 16, each bound as NULL when the
    // provider has no value.
    if(sync1 != null)
    {
     contactsInsertion.bindString(13, sync1);
    }
    else
    {
     contactsInsertion.bindNull(13);
    }
    
    if(sync2 != null)
    {
     contactsInsertion.bindString(14, sync2);
    }
    else
    {
     contactsInsertion.bindNull(14);
    }
    
    if(sync3 != null)
    {
     contactsInsertion.bindString(15, sync3);
    }
    else
    {
     contactsInsertion.bindNull(15);
    }

    if(sync4 != null)
    {
     contactsInsertion.bindString(16, sync4);
    }
    else
    {
     contactsInsertion.bindNull(16);
    }

    // Closing after execute releases this row's compiled statement before the next row compiles
    // its own.
    contactsInsertion.execute();
    contactsInsertion.close();
   }
   while (cursor.moveToNext() == true);

   // END commits every group insert made since BEGIN in one step.
   utilities.execSql(writableDB, "END;");
  }
 }

 /* The cursor should be one over the "raw contacts" table.
  * Return the number of contacts found.
  */
 public int writeRawContacts(SQLiteDatabase writableDB, Cursor cursor)
 {
  int idColumn;
  int contactIdColumn;
  int sendToVoicemailColumn;
  int starredColumn;
  int timesContactedColumn;
  int lastContactedTsColumn;
  int aggregationModeColumn;
  int deletedColumn;
  int dirtyColumn;
  int versionColumn;
  int customRingtoneColumn;
  int sync1Column;
  int sync2Column;
  int sync3Column;
  int sync4Column;
  int _id;
  int contactId;
  int sendToVoicemail;
  int starred;
  int timesContacted;
  long lastContactedTS;
  int aggregationMode;
  int deleted;
  int dirty;
  int version;
  String customRingtone;
  String accountName;
  String accountType;
  String sourceID;
  String sync1;
  String sync2;
  String sync3;
  String sync4;
  SQLiteStatement contactsInsertion;
  // Advanced only while progress is shown, giving the 1-based position used in the message.
  int rawCount = 0;
  int nContacts;

  // Taken before iterating and returned as the method's result; for an empty cursor it is 0.
  nContacts = cursor.getCount();

  if (cursor.moveToFirst())
  {  
   utilities.execSql(writableDB, "BEGIN;");
   
   do
   {
	   
	// Progress is posted before each raw contact is copied. With 120 rows, the third message is
	// the BackingUpContacts string, 3, the Of string, then 120; the two -1 arguments go to
	// updateProgress unchanged.
	if (this.progressMode == ProgressModes.SHOW_PROGRESS.intValue())
	{
	 rawCount++;

     utilities.updateProgress(MainBackup.progressDialog, 
				context.getString(R.string.BackingUpContacts) +
				rawCount + context.getString(R.string.Of) +
				nContacts, -1, -1, backup);		
    }
	   
    idColumn = cursor.getColumnIndex(ContactsContract.RawContacts._ID);
    _id = cursor.getInt(idColumn);

    sendToVoicemailColumn = cursor.getColumnIndex(ContactsContract.RawContacts.SEND_TO_VOICEMAIL);
    sendToVoicemail = cursor.getInt(sendToVoicemailColumn);

    starredColumn = cursor.getColumnIndex(ContactsContract.RawContacts.STARRED);
    starred = cursor.getInt(starredColumn);

    timesContactedColumn = cursor.getColumnIndex(ContactsContract.RawContacts.TIMES_CONTACTED);
    timesContacted = cursor.getInt(timesContactedColumn);

    aggregationModeColumn = cursor.getColumnIndex(ContactsContract.RawContacts.AGGREGATION_MODE);
    aggregationMode = cursor.getInt(aggregationModeColumn);

    contactIdColumn = cursor.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID);
    contactId = cursor.getInt(contactIdColumn);

    deletedColumn = cursor.getColumnIndex(ContactsContract.RawContacts.DELETED);
    deleted = cursor.getInt(deletedColumn);

    dirtyColumn = cursor.getColumnIndex(ContactsContract.RawContacts.DIRTY);
    dirty = cursor.getInt(dirtyColumn);

    versionColumn = cursor.getColumnIndex(ContactsContract.RawContacts.VERSION);
    version = cursor.getInt(versionColumn);

    // The last-contacted time is read with getLong and bound as a long so that millisecond
    // timestamps are not narrowed to int like the other integer columns.
    lastContactedTsColumn = cursor.getColumnIndex(ContactsContract.RawContacts.LAST_TIME_CONTACTED);
    lastContactedTS = cursor.getLong(lastContactedTsColumn);

    customRingtoneColumn = cursor.getColumnIndex(ContactsContract.RawContacts.CUSTOM_RINGTONE);
    customRingtone = cursor.getString(customRingtoneColumn);

    accountName = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME));

    accountType = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));

    sourceID = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.SOURCE_ID));
    sync1Column = cursor.getColumnIndex(ContactsContract.RawContacts.SYNC1);
    sync1 = cursor.getString(sync1Column);

    sync2Column = cursor.getColumnIndex(ContactsContract.RawContacts.SYNC2);
    sync2 = cursor.getString(sync2Column);

    sync3Column = cursor.getColumnIndex(ContactsContract.RawContacts.SYNC3);
    sync3 = cursor.getString(sync3Column);

    sync4Column = cursor.getColumnIndex(ContactsContract.RawContacts.SYNC4);
    sync4 = cursor.getString(sync4Column);

    // Eighteen placeholders match the eighteen listed columns in order. contact_id is stored as
    // read, keeping each raw contact tied to its aggregate contact id.
    contactsInsertion = writableDB.compileStatement
    ("Insert into contacts2_raw_contacts" +
    "(" + "_id" + ","+"account_name" + "," + "account_type" + "," + "sourceid"+","+ "version" + "," + "dirty" + "," + "deleted" + "," + "contact_id" + ", "
    + "aggregation_mode" + "," + "custom_ringtone" + "," + "send_to_voicemail" + "," + "times_contacted" + "," + "last_time_contacted" + "," 
        + "starred" + "," + "sync1" + "," + "sync2" + "," + "sync3" + "," +"sync4"  +")" +
    "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

    contactsInsertion.bindLong(1, _id);

    if (accountName != null)    {
     contactsInsertion.bindString(2, accountName);
    }
    else
    {
     contactsInsertion.bindNull(2);
    }
    
    
    if (accountType != null)    {
     contactsInsertion.bindString(3, accountType);
    }
    else
    {
     contactsInsertion.bindNull(3);
    }

    if(sourceID != null)
    {
     contactsInsertion.bindString(4, sourceID);
    }
    else
    {
    contactsInsertion.bindNull(4);
    }

    // Positions 5 to 9 hold version, dirty, deleted, contact_id and aggregation_mode, in
    // column-list order.
    contactsInsertion.bindLong(5, version);
    contactsInsertion.bindLong(6, dirty);
    contactsInsertion.bindLong(7, deleted);
    contactsInsertion.bindLong(8, contactId);
    contactsInsertion.bindLong(9, aggregationMode);

    if(customRingtone != null)
    {
     contactsInsertion.bindString(10, customRingtone);
    }
    else
    {
    contactsInsertion.bindNull(10);
    }

    // Positions 11 to 14 take send_to_voicemail, times_contacted, last_time_contacted and starred.
    contactsInsertion.bindLong(11, sendToVoicemail);
    contactsInsertion.bindLong(12, timesContacted);
    contactsInsertion.bindLong(13, lastContactedTS);
    contactsInsertion.bindLong(14, starred);

    if (sync1 != null)    {
     contactsInsertion.bindString(15, sync1);
    }
    else
    {
     contactsInsertion.bindNull(15);
    }
    
    if(sync2 != null)
    {
     contactsInsertion.bindString(16, sync2);
    }
    else
    {
    contactsInsertion.bindNull(16);
    }


    if(sync3 != null)
    {
     contactsInsertion.bindString(17, sync3);
    }
    else
    {
     contactsInsertion.bindNull(17);
    }
    if(sync4!= null)
    {
     contactsInsertion.bindString(18, sync4);
    }
    else
    {
     contactsInsertion.bindNull(18);
    }

    // Each row's statement is executed and closed before the loop moves on, just as for groups.
    contactsInsertion.execute();
    contactsInsertion.close();
   }
   while (cursor.moveToNext() == true);

   // Commits all raw contact inserts together.
   utilities.execSql(writableDB, "END;");
  }

  return nContacts;
 }

 
 /**
  * Copies each data row in two steps: an insert of the id, mimetype, raw contact id, primary
  * flags, version and sync columns into contacts2_data, then an update of that row by _id that
  * fills the DATA columns. Photo rows read DATA1 to DATA15 as blobs and may swap DATA15 for the
  * full display photo. Other rows read DATA1 to DATA14 as text and leave DATA15 unset.
  */
 public void writeData(SQLiteDatabase writableDB, Cursor cursor)
 {
  int contactDataIDColumn;
  int rawContactIDColumn;
  int mimeTypeColumn;
  int isPrimaryColumn;
  int isSuperPrimaryColumn;
  int dataVersionColumn;
  int dataSync1Column;
  int dataSync2Column;
  int dataSync3Column;
  int dataSync4Column;
  int contactDataID;
  int rawContactID;
  int isPrimary;
  int isSuperPrimary;
  int dataVersion;
  String dataSync1;
  String dataSync2;
  String dataSync3;
  String dataSync4;
  SQLiteStatement contactsInsertion;
  String mimeType;
  int contactsDataCount;
  int currentDataIndex;

  // For Android 4 photos.
  InputStream inputStream;
  ByteArrayOutputStream bos;
  Uri photoUri;

  // Stays 0 when progress is hidden, since it is advanced only inside the progress branch.
  currentDataIndex = 0;

  // The total shown in each progress message, fixed before the loop starts.
  contactsDataCount = cursor.getCount();

  if (cursor.moveToFirst())
  {  
   utilities.execSql(writableDB, "BEGIN;");

   do
   {
	// Same message layout as for raw contacts, using the BackingUpContactsData string; row 5 of
	// 900 shows 5 and 900.
	if (this.progressMode == ProgressModes.SHOW_PROGRESS.intValue())
	{
	 currentDataIndex++;

     utilities.updateProgress(MainBackup.progressDialog, 
				context.getString(R.string.BackingUpContactsData) +
				currentDataIndex + context.getString(R.string.Of) +
                contactsDataCount, -1, -1, backup);		  
	}
	  
    contactDataIDColumn = cursor.getColumnIndex(ContactsContract.Data._ID);
    contactDataID = cursor.getInt(contactDataIDColumn);

    rawContactIDColumn = cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
    rawContactID = cursor.getInt(rawContactIDColumn);
	   
    isPrimaryColumn = cursor.getColumnIndex(ContactsContract.Data.IS_PRIMARY);
    isPrimary = cursor.getInt(isPrimaryColumn);
    
    isSuperPrimaryColumn = cursor.getColumnIndex(ContactsContract.Data.IS_SUPER_PRIMARY);
    isSuperPrimary = cursor.getInt(isSuperPrimaryColumn);

    dataVersionColumn = cursor.getColumnIndex(ContactsContract.Data.DATA_VERSION);
    dataVersion = cursor.getInt(dataVersionColumn);

    dataSync1Column = cursor.getColumnIndex(ContactsContract.Data.SYNC1);

    dataSync1 = cursor.getString(dataSync1Column);

    dataSync2Column = cursor.getColumnIndex(ContactsContract.Data.SYNC2);

    dataSync2 = cursor.getString(dataSync2Column);

    dataSync3Column = cursor.getColumnIndex(ContactsContract.Data.SYNC3);

    dataSync3 = cursor.getString(dataSync3Column);

    dataSync4Column = cursor.getColumnIndex(ContactsContract.Data.SYNC4);

    dataSync4 = cursor.getString(dataSync4Column);

    mimeTypeColumn = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
    mimeType = cursor.getString(mimeTypeColumn);   

    // The DATA columns are not in this insert; the update further down fills them, so if that
    // update fails the row keeps only these columns.
    contactsInsertion = writableDB.compileStatement
    ("Insert into contacts2_data" +
    "(" + "_id" + "," + "mimetype" + "," + "raw_contact_id" + "," + "is_primary" + "," + "is_super_primary" + "," +
    "data_version" + "," + "data_sync1" + "," + "data_sync2" + "," + "data_sync3" + "," + "data_sync4"  + ")" +
    "values(?,?,?,?,?,?,?,?,?,?)");

    contactsInsertion.bindLong(1, contactDataID);

    if(mimeType != null)
    {
     contactsInsertion.bindString(2, mimeType);
    }
    else
    {
     contactsInsertion.bindNull(2);
    }

    // raw_contact_id links the data row to the raw contact copied earlier under the same id.
    contactsInsertion.bindLong(3, rawContactID);

    contactsInsertion.bindLong(4, isPrimary);
    contactsInsertion.bindLong(5, isSuperPrimary);
    contactsInsertion.bindLong(6, dataVersion);

    if(dataSync1 != null)
    {
     contactsInsertion.bindString(7, dataSync1);
    }
    else
    {
     contactsInsertion.bindNull(7);
    }

    if(dataSync2 != null)
    {
     contactsInsertion.bindString(8, dataSync2);
    }
    else
    {
     contactsInsertion.bindNull(8);
    }

    if(dataSync3 != null)
    {
     contactsInsertion.bindString(9, dataSync3);
    }
    else
    {
     contactsInsertion.bindNull(9);
    }

    if(dataSync4 != null)
    {
     contactsInsertion.bindString(10, dataSync4);
    }
    else
    {
     contactsInsertion.bindNull(10);
    }

    contactsInsertion.execute();
    contactsInsertion.close();

    // An exact match on the photo item mimetype selects the blob branch; every other mimetype
    // takes the text branch.
    if (mimeType.equals("vnd.android.cursor.item/photo") == true)
    {
        byte [] data1;
        byte [] data2;
        byte [] data3;
        byte [] data4;
        byte [] data5;
        byte [] data6;
        byte [] data7;
        byte [] data8;
        byte [] data9;
        byte [] data10;
        byte [] data11;
        byte [] data12;
        byte [] data13;
        byte [] data14;
        byte [] data15;
        byte [] displayPhoto = null;
        
        // All fifteen DATA columns are read as blobs, so DATA15, where the provider keeps the
        // photo thumbnail, is kept byte for byte.
        data1 = cursor.getBlob(cursor.getColumnIndex("data1"));
        data2 = cursor.getBlob(cursor.getColumnIndex("data2"));
        data3 = cursor.getBlob(cursor.getColumnIndex("data3"));
        data4 = cursor.getBlob(cursor.getColumnIndex("data4"));
        data5 = cursor.getBlob(cursor.getColumnIndex("data5"));
        data6 = cursor.getBlob(cursor.getColumnIndex("data6"));
        data7 = cursor.getBlob(cursor.getColumnIndex("data7"));
        data8 = cursor.getBlob(cursor.getColumnIndex("data8"));
        data9 = cursor.getBlob(cursor.getColumnIndex("data9"));
        data10 = cursor.getBlob(cursor.getColumnIndex("data10"));
        data11 = cursor.getBlob(cursor.getColumnIndex("data11"));
        data12 = cursor.getBlob(cursor.getColumnIndex("data12"));
        data13 = cursor.getBlob(cursor.getColumnIndex("data13"));
        data14 = cursor.getBlob(cursor.getColumnIndex("data14"));
        data15 = cursor.getBlob(cursor.getColumnIndex("data15"));

        // Android 3.2 and below read the photo record, but above, we have to read it separately.
        if (MainBackup.sdkVersion  >= 14)
        {
            try
            {
                // the display photo of this row's own raw contact
                photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI,
                                                                                   rawContactID),
                                                        ContactsContract.RawContacts.DisplayPhoto.CONTENT_DIRECTORY);
                // Any exception while opening or reading the display photo leaves displayPhoto
                // null, and the thumbnail from DATA15 is kept.
                AssetFileDescriptor afd = context.getContentResolver().openAssetFileDescriptor(photoUri, "r");
                inputStream = afd.createInputStream();
                bos = new ByteArrayOutputStream();
                // The stream is copied into memory in 1024-byte chunks until read returns -1 at
                // end of stream.
                byte[] pBa = new byte[1024];
                int bytesRead;
                while ((bytesRead = inputStream.read(pBa)) != -1)
                {
                    bos.write(pBa, 0, bytesRead);
                }
                inputStream.close();
                afd.close();

                displayPhoto = bos.toByteArray();

                // A zero-length result counts as no display photo, so DATA15 falls back to the
                // thumbnail.
                if ((displayPhoto != null) && (displayPhoto.length < 1))
                {
                    displayPhoto = null;
                }
            }
            catch (Exception ex)
            {
                displayPhoto = null;
            }
        }

        // DATA1 to DATA14 are stored as read. DATA15 takes the display photo when one was read,
        // otherwise the original thumbnail blob.
        try
        {
         ContentValues cv = new ContentValues();

         cv.put("DATA1", data1);
         cv.put("DATA2", data2);
         cv.put("DATA3", data3);
         cv.put("DATA4", data4);
         cv.put("DATA5", data5);
         cv.put("DATA6", data6);
         cv.put("DATA7", data7);
         cv.put("DATA8", data8);
         cv.put("DATA9", data9);
         cv.put("DATA10", data10);
         cv.put("DATA11", data11);
         cv.put("DATA12", data12);
         cv.put("DATA13", data13);
         cv.put("DATA14", data14);

         if (displayPhoto != null)
         {
             cv.put("DATA15", displayPhoto);
         }
         else
         {
             cv.put("DATA15", data15);
         }
         
         // Targets only the row inserted just above, by matching its _id, which is concatenated
         // into the where clause as a number.
         writableDB.update("contacts2_data", 
        		           cv, 
        		           "_id=" + contactDataID, 
        		           null);
        }
        
        catch (Exception ex)
        {
            // Failures are logged and the loop carries on with the next row inside the same
            // transaction.
            AppLog.logException(ex, "e");
        }
    }
    else
    {      
    String data1;
    String data2;
    String data3;
    String data4;
    String data5;
    String data6;
    String data7;
    String data8;
    String data9;
    String data10;
    String data11;
    String data12;
    String data13;
    String data14;

    // Values are read as text here, and DATA15 is neither read nor put for non-photo rows.
    data1 = cursor.getString(cursor.getColumnIndex("data1"));
    data2 = cursor.getString(cursor.getColumnIndex("data2"));
    data3 = cursor.getString(cursor.getColumnIndex("data3"));
    data4 = cursor.getString(cursor.getColumnIndex("data4"));
    data5 = cursor.getString(cursor.getColumnIndex("data5"));
    data6 = cursor.getString(cursor.getColumnIndex("data6"));
    data7 = cursor.getString(cursor.getColumnIndex("data7"));
    data8 = cursor.getString(cursor.getColumnIndex("data8"));
    data9 = cursor.getString(cursor.getColumnIndex("data9"));
    data10 = cursor.getString(cursor.getColumnIndex("data10"));
    data11 = cursor.getString(cursor.getColumnIndex("data11"));
    data12 = cursor.getString(cursor.getColumnIndex("data12"));
    data13 = cursor.getString(cursor.getColumnIndex("data13"));
    data14 = cursor.getString(cursor.getColumnIndex("data14"));

    try
     {
     ContentValues cv = new ContentValues();
     
     cv.put("DATA1", data1);
     cv.put("DATA2", data2);
     cv.put("DATA3", data3);
     cv.put("DATA4", data4);
     cv.put("DATA5", data5);
     cv.put("DATA6", data6);
     cv.put("DATA7", data7);
     cv.put("DATA8", data8);
     cv.put("DATA9", data9);
     cv.put("DATA10", data10);
     cv.put("DATA11", data11);
     cv.put("DATA12", data12);
     cv.put("DATA13", data13);
     cv.put("DATA14", data14);
     // Fills the DATA columns of the row inserted above, again matched by _id.
     writableDB.update("contacts2_data", 
    		           cv, 
    		           "_id=" + contactDataID, 
    		           null);
    } 
    catch (Exception ex)
    {
      AppLog.logException(ex, "e");
    }
    }
   }
   
   while (cursor.moveToNext() == true);

   // Commits every data insert and update made since BEGIN together.
   utilities.execSql(writableDB, "END;");
  }
 }

 /**
  * Copies each account settings row into contacts2_settings as account name, account type,
  * ungrouped_visible and should_sync. No provider id is copied, so the stored rows are told apart
  * only by their account name and type. An empty cursor writes nothing.
  */
 public void writeSettings(SQLiteDatabase writableDB, Cursor cursor)
 {
  int inVisibleColumn;
  int syncedColumn;
  int accountNameColumn;
  int accountTypeColumn;
  int ungroupedVisible;
  int shouldSync;
  SQLiteStatement contactsInsertion;
  String accountName;
  String accountType;

  if (cursor.moveToFirst())
  {  
   utilities.execSql(writableDB, "BEGIN;");
     
   do
   {
    inVisibleColumn = cursor.getColumnIndex(ContactsContract.Settings.UNGROUPED_VISIBLE);
    ungroupedVisible = cursor.getInt(inVisibleColumn);

    syncedColumn = cursor.getColumnIndex(ContactsContract.Settings.SHOULD_SYNC);
    shouldSync = cursor.getInt(syncedColumn);

    accountNameColumn = cursor.getColumnIndex(ContactsContract.Settings.ACCOUNT_NAME);
    accountName = cursor.getString(accountNameColumn);

    accountTypeColumn = cursor.getColumnIndex(ContactsContract.Settings.ACCOUNT_TYPE);
    accountType = cursor.getString(accountTypeColumn); 

    // Four placeholders match the four listed columns; the leading space before account_name has
    // no effect on the SQL.
    contactsInsertion = writableDB.compileStatement
    ("Insert into contacts2_settings" +
    "(" + " account_name" + "," + "account_type" + "," + "ungrouped_visible" + ","
    + "should_sync" + ")" +
    "values(?,?,?,?)");

    if(accountName != null)
    {
     contactsInsertion.bindString(1, accountName);
    }
    else
    {
     contactsInsertion.bindNull(1);
    }

    if(accountType != null)
    {
     contactsInsertion.bindString(2, accountType);
    }
    else
    {
     contactsInsertion.bindNull(2);
    }

    // Both flags are bound as integers after the two nullable account strings.
    contactsInsertion.bindLong(3, ungroupedVisible);
    contactsInsertion.bindLong(4, shouldSync);

    contactsInsertion.execute();
    contactsInsertion.close();
   }
   while (cursor.moveToNext() == true);

   // Commits all settings rows at once.
   utilities.execSql(writableDB, "END;");
  }
 }
}
