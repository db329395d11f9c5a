/*
 * Moves contact card rows with the columns _id, type, subtype, data, data2 and blobdata in two
 * directions. copyContactCards inserts each cursor row through a ContentResolver.
 * backupContactCards writes each row into table myContactCard_hero of a SQLite database, between
 * BEGIN and END. Both look up column indexes once, then walk the cursor with moveToFirst and
 * moveToNext, so an empty cursor writes nothing.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.valratro.android.MyBackupPro.Utilities;

public class ContactCardTransfer {

	/**
	 * Reuses one ContentValues for all rows. It is cleared at the start of each row so no column
	 * carries over from the previous row.
	 */
	public static void copyContactCards(Cursor cursor, Context context, ContentResolver cr) {

        ContentValues cv = new ContentValues();

        Uri uri;
                            
        

        if (cursor.moveToFirst()) {
        	
        	// columns  "_id", "type", "subtype","data", "data2", "blobdata"
        	
           int i_id = cursor.getColumnIndex("_id");
           int i_type = cursor.getColumnIndex("type");
           int i_subtype = cursor.getColumnIndex("subtype");
           int i_data = cursor.getColumnIndex("data");
           int i_data2 = cursor.getColumnIndex("data2");
           int i_blob = cursor.getColumnIndex("blobdata");
           
          do {
        	  
        	  int _id = cursor.getInt(i_id);
        	  int type = cursor.getInt(i_type);
        	  int subtype = cursor.getInt(i_subtype);
        	  String sdata = cursor.getString(i_data);
        	  // The null checks below test the results of Utilities.toSqlValue, not the raw column
        	  // strings.
        	  sdata = Utilities.toSqlValue(sdata);
        	  
        	  String sdata2 = cursor.getString(i_data2);
        	  sdata2 = Utilities.toSqlValue(sdata2);
        	  
        	  byte [] blobdata = cursor.getBlob(i_blob);
        	  
        	  // clear content values
                cv.clear();

                cv.put("_id",_id);
                
                cv.put("type",type);
                
                cv.put("subtype",subtype);
                
                // only add if the value is not null
                if (sdata != null) {
                	cv.put("data",sdata);
                }
                
              // A null data or data2 is left out of the insert entirely rather than stored as an
              // explicit value.
              if (sdata2 != null) {
            	  cv.put("data2",sdata2);
              }
              // blobdata is put even when it is null.
              cv.put("blobdata", blobdata);

              // One provider insert per row. The returned uri is only printed.
              uri = cr.insert(Uri.parse("content://contacts/myContactCard"), cv);
                
              System.out.print(uri);
              
          
          } while (cursor.moveToNext()); // end cursor
        }
		
	}

	/**
	 * Expects a writable database that has table myContactCard_hero. Each row is first inserted
	 * under the cursor's own _id.
	 */
	public static void backupContactCards(SQLiteDatabase db, Cursor f) {
		
		// columns  "_id", "type", "subtype","data", "data2", "blobdata"
    	
		if (f.moveToFirst()) {
        	
		    int i_id = f.getColumnIndex("_id");
		    int i_type = f.getColumnIndex("type");
		    int i_subtype = f.getColumnIndex("subtype");
		    int i_data = f.getColumnIndex("data");
		    int i_data2 = f.getColumnIndex("data2");
		    int i_blob = f.getColumnIndex("blobdata");

		    // BEGIN and END wrap every row of this pass in one transaction, committed when END
		    // runs after the loop.
		    Utilities.execSql(db,"BEGIN;"); // start db operation update
		    
		     do {
		        	
		    	  int _id = f.getInt(i_id);
		    	  int type = f.getInt(i_type);
		    	  int subtype = f.getInt(i_subtype);
		    	  String sdata = f.getString(i_data);
		    	  
		    	  String sdata2 = f.getString(i_data2);
		    	  
		    	  byte [] blobdata = f.getBlob(i_blob);
		    	  // the row the blob goes to: the cursor's _id, or the one the fallback insert gets
		    	  long rowId = _id;
		    	  
		    	  try {
		    		  // Values are bound through placeholders, so quotes in data or data2 need no
		    		  // escaping here.
		    		  String sSQL = "Insert into myContactCard_hero(_id,type,subtype,data,data2" + ") values(?,?,?,?,?);";
		    		  db.execSQL(sSQL, new Object[] { Integer.valueOf(_id), Integer.valueOf(type), Integer.valueOf(subtype), sdata, sdata2 });
		    		 
		    	    } catch (Exception e) {
		    	    	// If the insert with the original _id fails, for example because that _id
		    	    	// is already taken, the row is retried without _id so SQLite assigns a new
		    	    	// one.
		    	    	AppLog.logException(e, "e");
		    	    	// Stays -1 if the retry also fails, in which case the blob update below
		    	    	// looks for _id=-1.
		    	    	rowId = -1;
		    	    	try {
		    	    		db.execSQL("Insert into myContactCard_hero(type,subtype,data,data2" + ") values(?,?,?,?);",
		    	    				new Object[] { Integer.valueOf(type), Integer.valueOf(subtype), sdata, sdata2 });
		    	    		// Reads the id the fallback insert just got, so the blob goes to that
		    	    		// new row instead of the original _id.
		    	    		rowId = DatabaseUtils.longForQuery(db, "select last_insert_rowid()", null);
		    	    	} catch (Exception e2) {
		    	    		AppLog.logException(e2, "e");
		    	    	}
		    	    }
		    	    
		    	    
		    	    // now we need BLOB to be inserted
		    	    if (blobdata != null) {
		    	    	// Neither insert carries the blob, so it is written by a separate update,
		    	    	// and only when it is not null.
		    	    	ContentValues cv = new ContentValues();
		    	    	cv.put("blobdata", blobdata);
		    	    	// The where clause is built from the long, e.g. rowId 42 gives "_id=42".
		    	    	db.update("myContactCard_hero", cv, "_id" + "=" + rowId, null);
		    	    }
		        
		    	  
		     } while (f.moveToNext()); // end cursor

		     Utilities.execSql(db,"END;"); // end db operation update
	
		} // end move to first!
		
	}
}
