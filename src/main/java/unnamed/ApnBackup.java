/*
 * Copies the device's APN settings between the telephony carriers content provider and a carriers
 * table in a backup SQLite file. backupApns opens that file through openApnDatabase, clears the
 * table and passes a provider cursor to writeCarriers, which inserts the rows inside one
 * transaction; if writing fails, backupApns rolls that transaction back. restoreApns works the
 * other way: it wipes the provider's rows, then insertCarriers reads the backup table and inserts
 * each row back through the content resolver. Both paths report progress through
 * MainBackup.progressDialog and close the database in a finally block.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.MyBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

public class ApnBackup
{
	/**
	 * Returns an open backup database that holds a carriers table, or throws when
	 * Utilities.openDatabase gives null.
	 */
	private static SQLiteDatabase openApnDatabase(Context callingCtx) throws Exception
	{
		String apnDatabasePath;

    	SQLiteDatabase myDatabase;
    	
		myDatabase = null;
		// The backup database path is the work folder, the device id and the database suffix
		// joined; restoreApns opens the picked set's database, named after the device that made it.
		apnDatabasePath = MainBackup.tempFolder + MainBackup.deviceId + MainBackup.dbExtension;
		
		myDatabase = Utilities.openDatabase(callingCtx, apnDatabasePath);
		if (myDatabase == null)
			throw new Exception(callingCtx.getString(R.string.ErrorOpenDB));
		
		// CREATE TABLE fails when the table already exists, so that error is only logged and an
		// existing file is reused with its current schema.
		try
		{
			myDatabase.execSQL("CREATE TABLE carriers(_id INTEGER PRIMARY KEY,name TEXT,numeric TEXT,mcc TEXT,mnc TEXT,apn TEXT,user TEXT,server TEXT,password TEXT,proxy TEXT,port TEXT,mmsproxy TEXT,mmsport TEXT,mmsc TEXT,authtype INTEGER,type TEXT,current INTEGER,protocol TEXT,roaming_protocol TEXT);");
		}
		catch(Exception e) { AppLog.logException(e, "e"); }
		
		return myDatabase;
	}
	
	/**
	 * Replaces the backup's carriers rows with the device's current APNs and returns the provider
	 * cursor's row count, 0 when it was empty. Any failure is logged, an open transaction is
	 * rolled back and the error is rethrown as a plain Exception that carries only the message.
	 */
	public static int backupApns(Context callingCtx, int backupMode) throws Exception
	{
		Cursor mainCursor;
		SQLiteDatabase myDatabase;
		
		mainCursor = null;
		myDatabase = null;
		
    	try
    	{
    		int numItems;
    		
    		myDatabase = ApnBackup.openApnDatabase(callingCtx);
    		try
    		{
    			// Clearing first keeps rows from an earlier backup out of this one; a failure here
    			// is only logged.
    			myDatabase.execSQL("Delete from carriers");
    		}
    		catch(Exception e) { AppLog.logException(e, "e"); }
    		
    		// A null projection asks the provider for all its columns, so writeCarriers can look
    		// up the optional ones by name.
    		mainCursor = callingCtx.getContentResolver().query(Uri.parse("content://telephony/carriers/"), null, null, null, null);
    		
    		numItems = ApnBackup.writeCarriers(callingCtx, myDatabase, mainCursor, backupMode);
    		
    		mainCursor.close();
    
	        try
	        {
	        	// Records the backup's metadata in the same database; a failure here fails the
	        	// whole backup.
	        	Utilities.saveBackupInfo(myDatabase, 18, "APNs", 15);
	        }
	        catch (Exception e) 
	        {     
	        	AppLog.logException(e, "e");
	    		throw new Exception( e.getMessage() );
	        }
	        
	        return numItems;
    	}
    	catch (Exception e) 
    	{
    		AppLog.logException(e, "e");
			// writeCarriers opens a transaction with BEGIN and leaves it open when a row fails, so
			// it is rolled back here before the cursor and database close.
			try { Utilities.execSql(myDatabase, "ROLLBACK;"); } catch (Exception e2) { AppLog.logException(e, "e"); }
			if (mainCursor != null) try { mainCursor.close(); } catch (Exception e2) { }
    		throw new Exception( e.getMessage() );
    	}  
        finally      	
        {
        	// The empty catch also absorbs the case where opening failed and myDatabase is still
        	// null.
        	try { myDatabase.close(); } catch (Exception e) { }
        }
	}
	
	/**
	 * Copies every cursor row into the backup carriers table and returns the row count, taken
	 * before the loop runs.
	 */
	private static int writeCarriers(Context callingCtx, SQLiteDatabase myDatabase, Cursor mainCursor, int backupMode)
	{
		SQLiteStatement stmt;
		int numItems;
		String apnString;
		
		numItems = mainCursor.getCount();
		// An empty cursor skips the whole block, so no transaction is started and 0 is returned.
		if (mainCursor.moveToFirst())
		{
			int idCol;
			int nameCol;
			int numericCol;
			int mccCol;
			int mncCol;
			int apnCol;
			int userCol;
			int serverCol;
			int passwordCol;
			int proxyCol;
			int portCol;
			int mmsproxyCol;

			int mmsportCol;
			int mmscCol;
			int authtypeCol;
			int typeCol;
			int currentCol;
			int protocolCol;
			int roamingProtocolCol;
			
			int id;
			String name;
			String numeric;
			String mcc;
			String mnc;
			String apn;
			String user;
			String server;
			String password;
			String proxy;
			String port;
			String mmsproxy;
			String mmsport;
			String mmsc;
			// Defaults for the four columns the provider may lack; when a column is absent its
			// default is written for every row.
			int authtype = -1;
			String type;
			int current = -1;
			String protocol = "";
			String roamingProtocol = "";
			int pos;
			int numDone = 0;
			
			// Indexes are looked up once; getColumnIndex returns -1 for a column the provider
			// lacks, which the guarded reads below test for.
			idCol = mainCursor.getColumnIndex("_id");
			nameCol = mainCursor.getColumnIndex("name");
			numericCol = mainCursor.getColumnIndex("numeric");
			mccCol = mainCursor.getColumnIndex("mcc");
			mncCol = mainCursor.getColumnIndex("mnc");
			apnCol = mainCursor.getColumnIndex("apn");
			userCol = mainCursor.getColumnIndex("user");
			serverCol = mainCursor.getColumnIndex("server");
			passwordCol = mainCursor.getColumnIndex("password");
			proxyCol = mainCursor.getColumnIndex("proxy");
			portCol = mainCursor.getColumnIndex("port");
			mmsproxyCol = mainCursor.getColumnIndex("mmsproxy");
			mmsportCol = mainCursor.getColumnIndex("mmsport");
			mmscCol = mainCursor.getColumnIndex("mmsc");
			authtypeCol = mainCursor.getColumnIndex("authtype");
			typeCol = mainCursor.getColumnIndex("type");
			currentCol = mainCursor.getColumnIndex("current");
			protocolCol = mainCursor.getColumnIndex("protocol");
			roamingProtocolCol = mainCursor.getColumnIndex("roaming_protocol");
			
			// All inserts share one transaction closed by END, the SQLite synonym for COMMIT,
			// rather than one commit per row.
			Utilities.execSql(myDatabase, "BEGIN;");
			apnString = callingCtx.getString(R.string.BackingUp) + "APNs ";
			do
			{
				// Progress is shown only in interactive mode; numDone counts from 1, so the third
				// of twelve rows shows the BackingUp text, APNs 3, the Of text and 12.
				if (backupMode == StateConstants.INTERACTIVE.intValue())
					Utilities.updateProgress(MainBackup.progressDialog, apnString + (++numDone) + callingCtx.getString(R.string.Of) + numItems, -1, -1, MyBackup.instance);
				
				
	    	  	id = mainCursor.getInt(idCol);
	    	  	name = mainCursor.getString(nameCol);
	    	  	numeric = mainCursor.getString(numericCol);
	    	  	mcc = mainCursor.getString(mccCol);
	    	  	mnc = mainCursor.getString(mncCol);
	    	  	apn = mainCursor.getString(apnCol);
	    	  	user = mainCursor.getString(userCol);
	    	  	server = mainCursor.getString(serverCol);
	    	  	password = mainCursor.getString(passwordCol);
	    	  	proxy = mainCursor.getString(proxyCol);
	    	  	port = mainCursor.getString(portCol);
	    	  	mmsproxy = mainCursor.getString(mmsproxyCol);
	    	  	mmsport = mainCursor.getString(mmsportCol);
	    	  	mmsc = mainCursor.getString(mmscCol);
	    	  	if (authtypeCol != -1) authtype = mainCursor.getInt(authtypeCol);
	    	  	type = mainCursor.getString(typeCol);
	    	  	if (currentCol != -1) current = mainCursor.getInt(currentCol);
	    	  	if (protocolCol != -1) protocol = mainCursor.getString(protocolCol);
	    	  	if (roamingProtocolCol != -1) roamingProtocol = mainCursor.getString(roamingProtocolCol);
				
	    	  	// _id is left out of the column list, so each backup row gets a new key from the
	    	  	// table's INTEGER PRIMARY KEY.
	    	  	stmt = myDatabase.compileStatement("Insert into carriers(name, numeric, mcc, mnc, apn, user, server, password, proxy, port, mmsproxy, mmsport, mmsc, authtype, type, current, protocol, roaming_protocol)  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
	    	  	// Parameters are numbered from 1 and each bind helper returns the next position,
	    	  	// so the 18 calls must stay in the order of the column list.
	    	  	pos = 1;
	    	  	pos = Utilities.bindString(name, pos, stmt);
	    	  	pos = Utilities.bindString(numeric, pos, stmt);
	    	  	pos = Utilities.bindString(mcc, pos, stmt);
	    	  	pos = Utilities.bindString(mnc, pos, stmt);
	    	  	pos = Utilities.bindString(apn, pos, stmt);
	    	  	pos = Utilities.bindString(user, pos, stmt);
	    	  	pos = Utilities.bindString(server, pos, stmt);
	    	  	pos = Utilities.bindString(password, pos, stmt);
	    	  	pos = Utilities.bindString(proxy, pos, stmt);
	    	  	pos = Utilities.bindString(port, pos, stmt);
	    	  	pos = Utilities.bindString(mmsproxy, pos, stmt);
	    	  	pos = Utilities.bindString(mmsport, pos, stmt);
	    	  	pos = Utilities.bindString(mmsc, pos, stmt);
	    	  	pos = Utilities.bindInteger(Integer.valueOf(authtype), pos, stmt);
	    	  	pos = Utilities.bindString(type, pos, stmt);
	    	  	pos = Utilities.bindIntegerFlagged(Integer.valueOf(current), Integer.valueOf(pos), stmt, true);
	    	  	pos = Utilities.bindString(protocol, pos, stmt);
	    	  	pos = Utilities.bindString(roamingProtocol, pos, stmt);
	    	  	stmt.execute();
	    	  	// The statement is compiled and closed once per row.
	    	  	stmt.close();
			}
			while(mainCursor.moveToNext());

			Utilities.execSql(myDatabase, "END;");
		}
		
		return numItems;
	}
	
	/**
	 * Replaces the device's APNs with the rows of the backup carriers table. An open failure
	 * throws before the try, so the finally block only ever closes a database that did open.
	 */
	public static void restoreApns(Context callingCtx, ContentResolver myResolver) throws Exception
	{
		Cursor mainCursor;
		SQLiteDatabase myDatabase;
		String apnDatabasePath;
		
		mainCursor = null;
		myDatabase = null;
		apnDatabasePath = MainBackup.tempFolder + MainBackup.dbName + MainBackup.dbExtension;
		
		myDatabase = Utilities.openDatabase(callingCtx, apnDatabasePath);
		if (myDatabase == null)
			throw new Exception(callingCtx.getString(R.string.ErrorOpenDB));
		
		try
    	{
	        Utilities.updateProgress(MainBackup.progressDialog, callingCtx.getString(R.string.Removing) + "APNs", -1, -1, MyBackup.instance);
            // A null selection deletes every provider row, so APNs not in the backup are gone
            // after the restore.
            myResolver.delete(Uri.parse("content://telephony/carriers/"),null,null);
	        
            mainCursor = myDatabase.rawQuery("Select * from carriers;", null);
	        ApnBackup.insertCarriers(callingCtx, mainCursor, myResolver);
	        mainCursor.close();
    	}
		catch(SecurityException se)
		{
			// On API level 14 and later the provider's SecurityException becomes an error with a
			// readable message; on earlier levels it is swallowed and the method returns normally.
			if (MainBackup.sdkVersion >= 14) // ICS (API level 14) and later
			{
				throw new Exception(callingCtx.getString(R.string.NoRestoreApnIcs));
			}
		}
	    catch (Exception e) 
	    {     
	    	AppLog.logException(e, "e");
			// The cursor is closed before rethrowing, and again only the message is kept.
			if (mainCursor != null) mainCursor.close();
	    	throw new Exception(e.getMessage() );
	    }
		finally
		{
			if (myDatabase != null) try { myDatabase.close(); } catch (Exception e) { }
		}
	}
	
	/**
	 * Inserts each backup row into the carriers provider, showing progress as pos of numItems for
	 * every row.
	 */
	private static void insertCarriers(Context callingCtx, Cursor mainCursor, ContentResolver myResolver)
	{
		int numItems;
		int pos;
		ContentValues cv;
		
		String name;
		String numeric;
		String mcc;
		String mnc;
		String apn;
		String user;
		String server;
		String password;
		String proxy;
		String port;
		String mmsproxy;

		String mmsport;
		String mmsc;
		int authtype;
		String type;
		int current;
		String protocol;
		String roaming_protocol;
		
		numItems = mainCursor.getCount();
		pos = 0;
		// One ContentValues is reused; clear() at the start of each row keeps the previous row's
		// values out of the insert.
		cv = new ContentValues();
    	
		if (mainCursor.moveToFirst())
		{
			do
			{
		        Utilities.updateProgress(MainBackup.progressDialog, callingCtx.getString(R.string.Restoring) + "APNs " + (++pos) + callingCtx.getString(R.string.Of) + numItems, -1, -1, MyBackup.instance);
        		
    	  		// Indexes are looked up again for every row, by the column names of the schema
    	  		// created in openApnDatabase.
    	  		name = mainCursor.getString(mainCursor.getColumnIndex("name"));
    	  		numeric = mainCursor.getString(mainCursor.getColumnIndex("numeric"));
    	  		mcc = mainCursor.getString(mainCursor.getColumnIndex("mcc"));
    	  		mnc = mainCursor.getString(mainCursor.getColumnIndex("mnc"));
    	  		apn = mainCursor.getString(mainCursor.getColumnIndex("apn"));
    	  		user = mainCursor.getString(mainCursor.getColumnIndex("user"));
    	  		server = mainCursor.getString(mainCursor.getColumnIndex("server"));
    	  		password = mainCursor.getString(mainCursor.getColumnIndex("password"));
    	  		proxy = mainCursor.getString(mainCursor.getColumnIndex("proxy"));
    	  		port = mainCursor.getString(mainCursor.getColumnIndex("port"));
    	  		mmsproxy = mainCursor.getString(mainCursor.getColumnIndex("mmsproxy"));
    	  		mmsport = mainCursor.getString(mainCursor.getColumnIndex("mmsport"));
    	  		mmsc = mainCursor.getString(mainCursor.getColumnIndex("mmsc"));
    	  		// authtype and current hold -1 when the backed-up device had no such column, and
    	  		// that -1 is inserted as is.
    	  		authtype = mainCursor.getInt(mainCursor.getColumnIndex("authtype"));
    	  		type = mainCursor.getString(mainCursor.getColumnIndex("type"));
    	  		current = mainCursor.getInt(mainCursor.getColumnIndex("current"));
    	  		protocol = mainCursor.getString(mainCursor.getColumnIndex("protocol"));
    	  		roaming_protocol = mainCursor.getString(mainCursor.getColumnIndex("roaming_protocol"));
    	  		
    	  		cv.clear();
    	  		cv.put("name", name);
    	  		cv.put("numeric", numeric);
    	  		cv.put("mcc", mcc);
    	  		cv.put("mnc", mnc);
    	  		cv.put("apn", apn);
    	  		cv.put("user", user);
    	  		cv.put("server", server);
    	  		cv.put("password", password);
    	  		cv.put("proxy", proxy);
    	  		cv.put("port", port);
    	  		cv.put("mmsproxy", mmsproxy);
    	  		cv.put("mmsport", mmsport);
    	  		cv.put("mmsc", mmsc);
    	  		cv.put("authtype", authtype);
    	  		cv.put("type", type);
    	  		cv.put("current", current);
    	  		cv.put("protocol", protocol);
    	  		cv.put("roaming_protocol", roaming_protocol);
    	  		
	    	  	// _id is not put, so the provider assigns new ids; the returned Uri is not used.
	    	  	myResolver.insert(Uri.parse("content://telephony/carriers/"), cv);
			}
			while(mainCursor.moveToNext());
		}
		
	}

}
