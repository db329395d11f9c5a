/*
 * Backs up device photos by copying each image into a temporary Photos folder, recording it as a
 * row in the media_images2 table of a separate media database, and then either copying the file to
 * local storage or uploading it to a server; the restore methods run the same path in reverse.
 * scanPhotoLibrary and loadPhotoDatabase build the photo lists that the other methods consume, and
 * prepareScheduledPhotos compares those lists and passes the new photos to sendPhotos, which calls
 * copyPhotoToSdCard or uploadPhoto for each photo. Shared state lives in static MainBackup fields:
 * the temp and local folder roots, the cancellation flags, and the used and total online space.
 * Every per-photo step expects the file at tempFolder + "Photos/Photo_" + ID, so the copy into
 * that folder must come before the copy or upload, and for restore, restorePhotosFromSdCard or
 * downloadPhotos must run before restorePhotoPaths. Results go back as Object or String arrays
 * whose slots callers read by position.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.MyBackup;
import com.valratro.android.MyBackupPro.PhotoItem;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class PhotoBackupHelper{

    /**
     * Copies every external-storage image into a freshly emptied temp Photos folder as
     * Photo_<MediaStore id>, after loadPhotoItems has inserted one media_images2 row per image,
     * and then records backup info. Any exception is logged and rethrown as a plain Exception that
     * carries only the message, so callers never see the original exception type. The media
     * database is closed in finally on every path.
     */
    public static void backupPhotos(Context context, ProgressDialog ad, int fb) throws Exception{
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try{
            db = Utilities.openMediaDatabase(context);
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
                                                        null, //projection
                                                        null, //selection
                                                        null, //selection args
            		  									null); //sort

            // loadPhotoItems reads the cursor to its end, so the cursor can be closed right after;
            // if the query or load throws, the catch below closes it instead.
            List<PhotoItem> items = loadPhotoItems(db, cursor);
            cursor.close();

            // backup photos
            Utilities.deleteFolder(MainBackup.tempFolder + "Photos");
            // The folder was just deleted, so this recreates it empty and no Photo_ file from an
            // earlier run survives; mkdirs also creates missing parent folders.
            File photosFolder = new File(MainBackup.tempFolder + "Photos");
            if(!photosFolder.exists()) photosFolder.mkdirs();
        
            for(int i=0; i<items.size(); i++){
                // Progress is shown only for interactive runs, and i+1 makes the count one-based,
                // so the third of ten images reads as the BackingUpPhotos text, then 3, the Of
                // text and 10.
                if(fb == StateConstants.INTERACTIVE){
                    Utilities.updateProgress(ad, 
                    				 context.getString(R.string.BackingUpPhotos)+(i+1)+context.getString(R.string.Of)+items.size(), 
                                     -1, 
                                     -1, 
                                     MyBackup.instance);
                }
                PhotoItem item = items.get(i);
                String src = item.filePath;
                src.substring(src.lastIndexOf("/")+1);
                // The target name uses the MediaStore _ID rather than the display name, so two
                // images that share a name do not overwrite each other, and the name matches the
                // _id stored by loadPhotoItems.
                String target = MainBackup.tempFolder+"Photos/Photo_" + item.ID;
                Utilities.copyFile(src, target);
            }        
    
            // A failure here is logged, rethrown, and then logged a second time by the outer catch
            // before it reaches the caller.
            try{
                Utilities.saveBackupInfo(db, 
                			17, 
                			context.getString(R.string.Photos), 
                			13);
            }catch(Exception e2){
                AppLog.logException(e2,"e");
                throw new Exception(e2.getMessage());
            }
            
        }catch(Exception e){
            AppLog.logException(e,"e");
            if(cursor != null){
                cursor.close();
            }
            throw new Exception(e.getMessage());
        }finally{
            if (db != null)
            {
              try{db.close();}catch(Exception e){AppLog.logException(e, "e");}
            }
        }
    }
    
    /**
     * Walks the cursor from its first row, building one PhotoItem per row and inserting the same
     * id, path and display name into media_images2, so the returned list and the table stay
     * row-for-row aligned. An empty cursor yields an empty list and no inserts. Column indices are
     * looked up by name on every row, so the method works with the full-projection cursor that
     * backupPhotos passes in.
     */
    private static List<PhotoItem> loadPhotoItems(SQLiteDatabase db, Cursor cursor){

		List<PhotoItem> photos = new ArrayList<PhotoItem>();
		// iterates through all rows
        if (cursor.moveToFirst()) {
            do {
                PhotoItem item = new PhotoItem();
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                item.ID = id;
                item.filePath = data;
                item.displayName = name;
                photos.add(item);

        		// The id is numeric and goes in unquoted, while both text values pass through
        		// Utilities.quote; no _size is written here, unlike the insert in sendPhotos.
        		String sql = "Insert into media_images2(_id,_data,_display_name)values(" + 
        					 id + "," + 
        					 Utilities.quote(data) + "," +
        					 Utilities.quote(name) + ");";
                Utilities.execSql(db,sql);
            } while (cursor.moveToNext());
        }

        return photos;
	}

    /**
     * Queries the external image collection and then the internal one, giving each PhotoItem Type
     * 1 or 0 respectively and a size read from the file on disk. Returns a two-slot array: slot 0
     * holds the photo list, and slot 1 holds a list of single-entry maps keyed by each item's
     * position as a string, so the third photo becomes {"2": item}. A null cursor skips that
     * collection instead of failing.
     */
    static Object[] scanPhotoLibrary(Context ctx){

        Object[] objs = new Object[2];
        List<PhotoItem> photos = new ArrayList<PhotoItem>();
        Cursor cursor1, cursor2;
               
        // external
        cursor1 = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if(cursor1!=null) AppLog.logDebug("Photos External Count:"+cursor1.getCount());
        if(cursor1 != null && cursor1.moveToFirst()){
            do {
                PhotoItem item = new PhotoItem();
                int id = cursor1.getInt(cursor1.getColumnIndex(MediaStore.Images.Media._ID));
                String data = cursor1.getString(cursor1.getColumnIndex(MediaStore.Images.Media.DATA));
                String name = cursor1.getString(cursor1.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                item.ID = id;
                item.Type = 1;
                item.filePath = data;
                item.displayName = name;
                File file = new File(data);
                // File.length returns 0 for a file that does not exist, so an image whose recorded
                // path is gone gets size 0 and stays in the list.
                item.size = file.length();
                
                // Runs one extra query per image, filtered by IMAGE_ID, and reads only the first
                // thumbnail row. Any exception is swallowed, so a failed lookup leaves iconPath
                // and iconID unset but keeps the photo.
                if(MainBackup.loadThumbnails)
            	{
	                Cursor thumbCursor = null;
	                try
	                {
	                	thumbCursor = ctx.getContentResolver().query(
	                							MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, 
	                							null, 
	                							MediaStore.Images.Thumbnails.IMAGE_ID + "=" + id, 
	                							null, 
	                							null);
	                	if(thumbCursor != null)
	                	{
	            			if(thumbCursor.moveToFirst())
	            			{
	            				// The Images.Media DATA and _ID constants name the same _data and
	            				// _id columns that the thumbnail table has.
	            				item.iconPath = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Images.Media.DATA));
	            				item.iconID = thumbCursor.getInt(thumbCursor.getColumnIndex(MediaStore.Images.Media._ID));
	            			}
	            			thumbCursor.close();
	                	}
	                }
	                catch(Exception e){}
            	}
                photos.add(item);
            } while (cursor1.moveToNext());
        }
        if(cursor1!=null) cursor1.close();
        
        // internal
        cursor2 = ctx.getContentResolver().query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, null, null, null, null);
        if(cursor2!=null) AppLog.logDebug("Photos Internal Count:"+cursor2.getCount());
        if(cursor2 != null && cursor2.moveToFirst()){
            do {
                PhotoItem item = new PhotoItem();
                int id = cursor2.getInt(cursor2.getColumnIndex(MediaStore.Images.Media._ID));
                String data = cursor2.getString(cursor2.getColumnIndex(MediaStore.Images.Media.DATA));
                String name = cursor2.getString(cursor2.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                item.ID = id;
                item.Type = 0;
                item.filePath = data;
                item.displayName = name;
                File file = new File(data);
                item.size = file.length();
                
                if(MainBackup.loadThumbnails)
            	{
	                Cursor thumbCursor = null;
	                try
	                {
	                	thumbCursor = ctx.getContentResolver().query(
	                							MediaStore.Images.Thumbnails.INTERNAL_CONTENT_URI, 
	                							null, 
	                							MediaStore.Images.Thumbnails.IMAGE_ID + "=" + id, 
	                							null, 
	                							null);
	                	if(thumbCursor != null)
	                	{
	            			if(thumbCursor.moveToFirst())
	            			{
	            				item.iconPath = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Images.Media.DATA));
	            				item.iconID = thumbCursor.getInt(thumbCursor.getColumnIndex(MediaStore.Images.Media._ID));
	            			}
	            			thumbCursor.close();
	                	}
	                }
	                catch(Exception e){}
            	}
                photos.add(item);
            } while (cursor2.moveToNext());
        }
        if(cursor2!=null) cursor2.close();
        
        // The maps are built after both collections are read, so the keys run continuously from
        // the external items through the internal ones.
        List<HashMap> hmlist = new ArrayList<HashMap>();
        for(int i=0; i<photos.size(); i++){
            HashMap<String, PhotoItem> hm = new HashMap<String, PhotoItem>();
            hm.put(Integer.toString(i), photos.get(i));
            hmlist.add(hm);
        }
        objs[0] = photos;
        objs[1] = hmlist;
        return objs;
    
    }
    
    /**
     * For each checked item, reads its size, takes max(_id)+1 from media_images2 as a new ID,
     * copies the file into temp as Photo_<ID>, inserts a row with that size, and then copies the
     * file locally when mt is 0 or uploads it otherwise. On a copy or upload failure the row is
     * deleted and the loop stops. Returns five slots: true, the cumulative message, the
     * last-status message, the last bytesSent and the updated file number.
     */
    public static Object[] sendPhotos
    	(
    		Context ctx, 
    		List<PhotoItem> photos, 
    		int fgbg, 
    		int mt, 
    		MyBackup activity, 
    		String path, 
    		Hashtable ht, 
    		int mNum
    	)
    {
        Object[] objs = new Object[5];
        String msg = "";
        String lmsg = "";
        // -10 is the starting value, and the failure test below excludes it, so a result that
        // leaves it unchanged is not treated as a failure.
        long bytesSent = -10;
        // id keeps this value only if the max query yields no row; otherwise it is recomputed for
        // every photo.
        int id = 1;
        int photosCnt = 0;
        
        SQLiteDatabase db = Utilities.openMediaDatabase(ctx);
        
        Utilities.deleteFolder(MainBackup.tempFolder + "Photos");
        File photosFolder = new File(MainBackup.tempFolder + "Photos");
        if(!photosFolder.exists()) photosFolder.mkdirs();
        for(int i=0; i<photos.size(); i++){
            try{ 
                PhotoItem item = photos.get(i);
                if(item.isChecked()){
                    photosCnt++;
                    if(fgbg == StateConstants.INTERACTIVE)
                        Utilities.updateProgress(MainBackup.progressDialog, 
                        				 ctx.getString(R.string.BackingUpPhotos)+"\n"+item.displayName, 
                                         1, 
                                         0, 
                                         activity);
	                String src = item.filePath;
	                src.substring(src.lastIndexOf("/")+1);
	    	        long fileSize = Utilities.getSize(src);
	                // A zero size is stored as 1, so the _size column never holds 0 for a photo
	                // recorded here.
	                if(fileSize == 0){
	                	fileSize = 1;
	                }
	                // query max id 
	                Cursor cursor = db.rawQuery("select max(_id) as _id from media_images2" , null);
	        		if(cursor.moveToFirst()){
	        			do{
	        				id = cursor.getInt(cursor.getColumnIndex("_id"));
	        				id = id + 1;
	        			}while(cursor.moveToNext());
	        		}
	        		cursor.close();
	        		item.ID = id;
	        		
	                // copyPhotoToSdCard and uploadPhoto both look for exactly this file name,
	                // built from the renumbered ID.
	                String nameInZipFolder = MainBackup.tempFolder + "Photos/Photo_" + item.ID; 
	                Utilities.copyFile(src, nameInZipFolder);
	                
	                // insert to a temp table
	        		String sql = "Insert into media_images2(_id,_data,_display_name, _size)values(" + 
	        					 item.ID + "," + 
	        					 Utilities.quote(item.filePath) + "," + 
	        					 Utilities.quote(item.displayName) + "," +
	        					 fileSize + ")";
	        		Utilities.execSql(db,sql);
               
	        		// An mt of 0 copies to local storage; any other value uploads to the server.
	        		if(mt==0){
	                    Object[] copyResult = copyPhotoToSdCard(ctx, 
	                    										item, 
	                    										path, 
	                    										fgbg, 
	                    										MainBackup.progressDialog, 
	                    										mNum);
	                    // copyResult slot 0 is the byte count as a Long, and slot 1 is the updated
	                    // file number.
	                    bytesSent = Long.valueOf((Long)copyResult[0]).longValue();
	                    mNum = Integer.parseInt(copyResult[1].toString());
	                    AppLog.logDebug("Photos: bytesSent="+bytesSent+",filenum="+mNum);
	                    // A result of -10 comes back when the temp file was missing or empty and
	                    // no copy ran, so that photo is still reported as done. Any other result
	                    // of zero or less counts as a failure.
	                    if(bytesSent <= 0 && bytesSent != -10){
	                        // delete photo record from temp db.
	                        deletePhotoRecord(db, item);
	                    	// -1 comes from copyPhotoToSdCard's free-space check, which also
	                    	// advances mNum. Starting from mNum 0, one photo copied gives 1, and
	                    	// an out-of-space result on the next photo returns 2, which passes the
	                    	// mNum>1 test below and saves the meta locally.
	                    	if(bytesSent == -1){
	                    		msg = msg + item.displayName + ": " + ctx.getString(R.string.OutOfSpace)+"\n";
	                    		lmsg = ctx.getString(R.string.OutOfSpace)+"\n";
	                    		if(mNum>1){
	                    			// meta folder beyond the first folder
	                    			// save database table to meta folder 
	                    			bytesSent = Utilities.saveMetaLocally(ctx, path, fgbg);
	                    			if(bytesSent<=0){
	                    				msg = msg + ctx.getString(R.string.MetaSaveError)+"\n";
	                    				lmsg = lmsg + ctx.getString(R.string.MetaSaveError)+"\n";
	                    			}
	                    		}
	                    		// Breaking here ends the whole loop, so later checked photos are
	                    		// not tried, and the per-photo temp-file cleanup below is skipped
	                    		// for this photo.
	                    		break;
	                    	}else{
	                    		msg = msg + item.displayName + ": " + ctx.getString(R.string.Error)+"\n";
	                    		lmsg = ctx.getString(R.string.Error)+"\n";
	                    		break;
	                    	}
	                    }else{
	                        // On success lmsg is cleared, so lmsg holds text only when the loop
	                        // ended on a failure.
	                        lmsg = "";
	                        msg = msg + item.displayName + "\n";
	                        lmsg = "";
	                    }
	        		}
	        		else
	        		{
	       				// In the returned values, slot 0 holds "0" for failure, slot 1 the bytes
	       				// sent, slot 3 the next file number and slot 4 the error text.
	       				String[] values = uploadPhoto(ctx, item, path, fgbg, ht, MainBackup.progressDialog, mNum);
				        bytesSent = Long.parseLong(values[1]);
				        mNum = Integer.parseInt(values[3]);
				        if(Integer.parseInt(values[0]) == 0){
                            // delete photo record from temp db.
                            deletePhotoRecord(db, item);
			        		// This exact text is set by uploadPhoto's own quota check or returned
			        		// by uploadFile, and it is mapped to bytesSent -2 so the caller can
			        		// tell it apart from other upload failures, which report 0.
			        		if(values[4].equals("Out of space exception")){
			        			bytesSent = -2;
			        			msg = msg + item.displayName + ": " + values[4] + "\n";
		        				lmsg = lmsg + values[4] + "\n";
			                    if(mNum>1){
	    							// save meta data to meta folder, this will eliminate the last/current photo.
	                    			String[] metaValues = Utilities.uploadMeta(ctx, path, ht, fgbg);
	                    			if(Integer.parseInt(metaValues[0]) == 0){
		        						msg = msg + ctx.getString(R.string.MetaSaveError)+ ": " + metaValues[4] + "\n";
		        						lmsg = lmsg + ctx.getString(R.string.MetaSaveError)+ ": " + metaValues[4] + "\n";
	                    			}
			                    }
		        				break;
			        		}else{
		        				// send failed
		        				bytesSent = 0;
			        			msg = msg + item.displayName + ": "+ values[4] + "\n";
		        				lmsg = lmsg + values[4] + "\n";
		        				break;
			        		}
			        	}else{
		        			lmsg = "";
				            msg = msg + item.displayName + "\n";
		        			lmsg = "";
			        	}
	        		}
      
	                // clean up copied photo files in Photos folder 
	                Utilities.deleteFile(MainBackup.tempFolder+"Photos/Photo_"+item.ID);
                }
            }catch(Exception e1){
        		// An exception here affects only this photo: it is logged, added to msg, and the
        		// loop moves on, whereas copy and upload failures that return a result break the
        		// loop.
        		AppLog.logException(e1,"e");
                msg = msg + ctx.getString(R.string.PhotosFail)+e1.getMessage()+"." +ctx.getString(R.string.BreakLine);
            }
            
            // Cancellation is checked after every item, including unchecked ones, so it takes
            // effect even in a run of skipped photos.
            if(MainBackup.backupCancelled) break;
        }

        if(db!=null){
            try{
                db.close();
            }catch(Exception e){
    			AppLog.logException(e,"e");
            }
        }

        // Slot 0 is always true here; failures are reported only through msg, lmsg and bytesSent.
        objs[0] = true;
        objs[1] = msg;
        objs[2] = lmsg;
        objs[3] = bytesSent;
        objs[4] = mNum;
        return objs;
    
    }
    
    /**
     * Copies temp Photo_<ID> into localFolder+path+"/Photos/" and returns the byte count as a Long
     * in slot 0 and the updated mNum in slot 1. Slot 0 holds -1 when free space is short, 0 for a
     * null item or a failed copy, -10 when the temp file is missing or empty, and otherwise the
     * bytes copied. Scheduled runs always write under "Schedule" with no dialog.
     */
    public static Object [] copyPhotoToSdCard(Context ctx, PhotoItem item, String path, int fgbg, ProgressDialog ad1, int mNum){
        long bytesSent = -10;
        Object[] obj = new Object[2];
        obj[0] = Long.valueOf(1); 
        obj[1] = mNum;
        
        Utilities u = new Utilities(ctx);
        // check its mNum, if == 0, delete sd card mybackup folder
    	if(fgbg == StateConstants.INTERACTIVE){
    		// An mNum of 0 marks the first file of an interactive backup, so any earlier folder
    		// and .zip under the same path are removed once, not on every photo.
    		if(mNum == 0){
    			File dir1 = new File(MainBackup.localFolder+path);
    			if(dir1.exists()){
    				Utilities.deleteFolder(MainBackup.localFolder+path);
    			}
    			
    			dir1 = new File(MainBackup.localFolder+path+".zip");
    			if(dir1.exists()){
    				dir1.delete();
    			}
    		}
    	}else{
    		path = "Schedule";
    		ad1 = null;
    	}
                
        long freeSpace = Utilities.getAvailableSpace();
        long fileSize = 0;
        
        // make sure there is enough free space for the file
        String fileName = MainBackup.tempFolder+"Photos/Photo_"+item.ID;
    	// Only this one file's size is compared with the currently available space; nothing is
    	// reserved for later files.
    	fileSize += Utilities.getSize(fileName);
        if(fileSize > freeSpace){
        	
        	obj[0] = Long.valueOf(-1).longValue();
        	// mNum is advanced even though nothing was copied, which lets sendPhotos's mNum>1 test
        	// count this attempt.
        	obj[1] = mNum+1;
        }
        else
        {
	    	File photosFolder = new File(MainBackup.localFolder+path+"/Photos/");
	        if(!photosFolder.exists()) photosFolder.mkdirs();
	        if(item == null)
	        {
	            obj[0] = Long.valueOf(0).longValue();
	            obj[1] = mNum+1;
	        }
	        else
	        {
	            File file = new File(MainBackup.tempFolder+"Photos/Photo_"+item.ID);
                if(file.exists()){
        			if(Utilities.getFileLength(file, "") != 0){
        				if(fgbg==StateConstants.INTERACTIVE){
        					Utilities.updateProgress(ad1, 
        											ctx.getString(R.string.BackingUpPhotos)+"\n"+ctx.getString(R.string.Copying)+" "+item.displayName, 
        											100, 
        											0, 
        											MyBackup.instance);
        				}
	                    bytesSent = u.copyFileWithProgress(MainBackup.tempFolder+"Photos/Photo_"+item.ID, 
												      MainBackup.localFolder + path + "/Photos/Photo_" + item.ID,
												      "B", 
												      ad1);
	                    // mNum counts every copy attempt and is incremented before the result is
	                    // checked, so a failed copy still advances it.
	                    mNum += 1;
	            		if (bytesSent <= 0)
	            		{
	    	            	AppLog.logDebug("SaveToFromSDCard(), bytesSent=="+bytesSent);
	    	            	obj[0] = Long.valueOf(0).longValue();
	    	            	obj[1] = mNum;
	    	            	return obj;
	            		}
                	}
                }
	            
	            obj[0] = bytesSent;
	            obj[1] = mNum;
	        }   
        }	
        return obj;
    }    
    
	/**
	 * Makes sure the meta database exists in the temp folder, downloading it for online media
	 * types with up to four attempts or copying the latest file from the local Schedule folder. It
	 * then loads the recorded photos, scans the library, and sends every local photo with no
	 * recorded match via sendPhotos, also keeping them in MainBackup.scheduledPhotos. A failed
	 * download returns false in slot 0; an exception returns true with its message.
	 */
	public static Object[] prepareScheduledPhotos
		(
			Context ctx, 
			int adID, 
			int mediaType, 
			String path, 
			Hashtable ht, 
			int mNum
		)
	{
		List<PhotoItem> existingPhotos = new ArrayList<PhotoItem>();
		List<PhotoItem> newPhotos = new ArrayList<PhotoItem>();
		Object[] obj3 = new Object[5]; 
		
		Utilities u = new Utilities(ctx);
		long bytesSent = 0;
		boolean photoMetaDataExisted = false;
		
		try
		{
			File dir = new File(MainBackup.localFolder+"Schedule/Photos/");
			if (!dir.exists()) dir.mkdirs();
			
			// A meta file already in the temp folder is reused as is, and neither fetch runs.
			photoMetaDataExisted = new File(MainBackup.tempFolder + MainBackup.backupName + MainBackup.dbExtension).exists();
			
			if(!photoMetaDataExisted)
			{
				if(mediaType != 0)
				{
					// backup to online
					int retry = 0;
					// The loop stops on the first non-negative result; otherwise retry reaches 4
					// after the fourth failed attempt, so there are at most four downloads.
					while(true)
					{
						bytesSent = u.downloadFile(MainBackup.serverUrl + "/" + MainBackup.serverPath + "/GetMetaData.aspx?"+ 
																	u.getAuthQuery() + "&ad="+adID+"&f=Schedule", 
																	0, 
																	MainBackup.tempFolder, 
																	MainBackup.backupName + MainBackup.dbExtension, 
																	null);
						if (bytesSent == 0 || bytesSent > 0)
						{
							break;
						}
						
						retry++;
    					if(retry>=4){
							break;
    					}
					}

					if(bytesSent<0)
					{
		    			obj3[0] = false;
		    			obj3[1] = ctx.getString(R.string.ErrorNetworkDownloadMeta);
		    			obj3[2] = ctx.getString(R.string.ErrorNetworkDownloadMeta);
		    			obj3[3] = Long.valueOf(0);
		    			obj3[4] = mNum;
						return obj3; 	
					}
					
				}
				else // backup to sd card
				{
					String latestFile = Utilities.getLatestFile(MainBackup.localFolder + "Schedule/");
	        		// An empty name means no schedule file was found, and nothing is copied.
	        		if(!latestFile.equals(""))
	        		{
	        			u.copyFileWithProgress(MainBackup.localFolder+"Schedule/"+latestFile, 
	        									MainBackup.tempFolder+MainBackup.backupName + MainBackup.dbExtension, 
	        									"B", 
	    										null);
	        			// The copy's byte count is discarded, and bytesSent is set to 0 here,
	        			// which a failed copy would not change.
	        			bytesSent = 0;
	        		}
				}
			}
			
			// check if new photos have been added to local meta file
			existingPhotos = (List<PhotoItem>) loadPhotoDatabase(ctx, MainBackup.tempFolder + MainBackup.backupName + MainBackup.dbExtension)[0];
			List<PhotoItem> localPhotos = (List<PhotoItem>) scanPhotoLibrary(ctx)[0];
			for(int l=0; l<localPhotos.size(); l++)
			{
				PhotoItem item = localPhotos.get(l);
				boolean itemExisted = false;
				
				// compare photos list in sd card to photos in photos meta file, flag exists removed from news photos list
				for(int f=0; f<existingPhotos.size(); f++)
				{
					PhotoItem existing = existingPhotos.get(f);
					// Photos are matched by display name and size, not by ID, because sendPhotos
					// renumbers IDs. IMG_1.jpg recorded at 2048 bytes matches a local 2048-byte
					// IMG_1.jpg, but if the local file is now 3000 bytes it is sent again. A photo
					// stored with _size 1 because its size read as 0 never matches a local size of
					// 0.
					if(item.displayName.equals(existing.displayName) && 
					   item.size == existing.size)
					{
						itemExisted = true;
						break;
					}
				}
				if(!itemExisted)
				{
					// sendPhotos skips unchecked items, so marking the item checked is what makes
					// it get sent.
					item.isChecked = true;
					newPhotos.add(item);
				}
			}

			// obj3 is replaced by sendPhotos's five-slot result, which callers read exactly like
			// the early-return arrays above.
			obj3 = sendPhotos(ctx, newPhotos, 1, mediaType, null, path, ht, mNum);
			MainBackup.scheduledPhotos = newPhotos;
		}
		catch(Exception e)
		{ 	    
			AppLog.logException(e,"e");
			// Slot 0 is true here, as in sendPhotos's own result, so callers find the failure only
			// through the message in slot 1.
			obj3[0] = true;
			obj3[1] = e.getMessage();
			obj3[2] = "";
			obj3[3] = bytesSent;
			obj3[4] = mNum;
		}
		
		return obj3;
	}

	/**
	 * Reads media_images2 from the given database file, skips rows whose display name is null, and
	 * returns the same two slots as scanPhotoLibrary: the photo list and the position-keyed maps.
	 * Every item comes back unchecked, so callers must mark the photos they want. The cursor and
	 * database are closed in finally on every path, with close errors ignored.
	 */
	public static Object[] loadPhotoDatabase(Context ctx, String dbName)
	{
		Object[] objs = new Object[2];
		Cursor cursor = null;
		List<PhotoItem> photos = new ArrayList<PhotoItem>();
		SQLiteDatabase db = null;
		List<HashMap> hmlist = new ArrayList<HashMap>();
		try
		{
			try
			{
				db = Utilities.openDatabase(ctx, dbName);
				cursor = db.rawQuery("Select _id,_data,_display_name,_size from media_images2 order by _display_name", null);
		        if (cursor.moveToFirst())
		        {
		            do
		            {
		                PhotoItem item = new PhotoItem();
		                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
		                String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
		                if(name != null)
		                {
			                item.ID = id;
			                item.filePath = data;
			                item.displayName = name;
			                // The Images.Media SIZE constant names the _size column selected
			                // above, just as _ID, DATA and DISPLAY_NAME name the other selected
			                // columns.
			                item.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
			                item.isChecked = false;
			                photos.add(item);
		                }
		            } while(cursor.moveToNext());
		        }
		        
		        // The list is sorted again with PhotoDisplayNameComparator before the maps are
		        // built, so the map keys follow that order rather than the SQL order.
		        Collections.sort(photos, new PhotoDisplayNameComparator());
		        
		        for(int i=0; i<photos.size(); i++)
		        {
		        	HashMap<String, PhotoItem> hm = new HashMap<String, PhotoItem>();
		        	hm.put(Integer.toString(i), photos.get(i));
		        	hmlist.add(hm);
		        }
			}
			catch(Exception e)
			{
				AppLog.logException(e, "e");
				// a database without the media_images2 table yields the lists read so far
				if(!e.getMessage().contains("media_images2"))
				{
					// Every other failure escapes as the original exception, even though the
					// method declares no checked exceptions; the finally block still closes the
					// cursor and database.
					rethrowUnchecked(e);
				}
			}
		}
		finally
		{
			if (cursor != null)
			{
				try
				{
					cursor.close();
				}
				catch (Exception e) {}
			}
			
			if (db != null)
			{
				try
				{
					db.close();
				}
				catch (Exception e) {}
			}
		}
		
		objs[0] = photos;
		objs[1] = hmlist;
		return objs;
	}
	
	/**
	 * Uploads temp Photo_<ID> and returns five strings: the status, where "0" means failure, the
	 * bytes sent, a third slot, the next file number and the error text. The defaults
	 * "1","1","1",num,"" come back unchanged when the temp file is missing or empty, so sendPhotos
	 * counts that case as success. The caller's ht is modified, since mediaType, filenum and retry
	 * are written into it.
	 */
	public static String[] uploadPhoto
		(
			Context ctx, 
			PhotoItem item, 
			String path, 
			int fgbg, 
			Hashtable ht, 
			ProgressDialog ad, 
			long num
		)
	{
		Utilities u = new Utilities(ctx);
		ProgressDialog ad1 = null;
		String[] values = {"1","1","1","" + num, ""};

        ht.put("mediaType",LevelConstants.PHOTOS.toString());
        if(fgbg==StateConstants.INTERACTIVE)
        	ad1 = ad;
        else
        	path = "Schedule";
        
        File file = new File(MainBackup.tempFolder+"Photos/Photo_"+item.ID);
        long fileLength = file.length();
		if(file.exists() && fileLength != 0)
		{
			if(fgbg==StateConstants.INTERACTIVE)
			{
				Utilities.updateProgress(ad1, 
										ctx.getString(R.string.BackingUpPhotos)+"\n"+ctx.getString(R.string.Uploading)+" "+item.displayName, 
										100, 
										0, 
										MyBackup.instance);
			}
	            
			// check if the space enough
			if(MainBackup.usedSpace + fileLength > (MainBackup.onlineSpaceTotal - MainBackup.onlineSpaceUsed))
			{
				// The quota check adds the bytes already uploaded in this session to this file's
				// size and compares the total with the remaining quota, so no request is made when
				// it would not fit. For example, a total of 1000, 700 used and usedSpace 200
				// leaves 100, so a 150-byte file stops here.
				values[0] = "0"; // for outOfSpace
				values[1] = "0";
				values[2] = "0";
				// num is advanced even though nothing was uploaded, matching how copyPhotoToSdCard
				// reports a space failure.
				values[3] = (num + 1) + "";
				values[4] = "Out of space exception";
			}
			else
			{	
	            // filenum is sent before the increment, and every retry reuses that same number.
	            ht.put("filenum", num+"");
	            num += 1;
	            // There are at most four attempts: a non-zero status breaks out as success, while
	            // cancellation or an out-of-space failure returns at once, and any other failure
	            // retries with the next retry value in ht.
	            for(int i=0;i<4;i++)
	            {
		            ht.put("retry", i+"");
					values = u.uploadFile(
									MainBackup.serverUrl + "/" + MainBackup.serverPath + "/UploadFiles5.aspx", 
									MainBackup.tempFolder + "Photos/Photo_" + item.ID, 
									MainBackup.backupName + MainBackup.pathSeparator + path + MainBackup.pathSeparator + "Photo_" + item.ID, 
									ht, 
									ad1);
					// Slot 3 from uploadFile is always replaced with the incremented file number.
					values[3] = num+"";
					if(MainBackup.backupCancelled) return values;
					if(Integer.parseInt(values[0].toString()) == 0)
					{
						if(values[4]!=null && values[4].equals("Out of space exception"))
						{
							return values;
						}
					}
					else
					{
						break;
					}
	            }

				// usedSpace grows by whatever byte count the last attempt reported, even when that
				// attempt failed.
				MainBackup.usedSpace += Long.parseLong(values[1].toString());
				if(Integer.parseInt(values[0].toString()) == 0)
				{
					// the caller quits uploading and saves the meta data
					return values;
				}
			}
		}
		
		return values;
	}
	
	/**
	 * Copies Photo_<ID> for each checked item from localFolder+restoreFolder+"/Photos/" into an
	 * emptied temp Photos folder, where restorePhotoPaths expects to find it. Returns the last
	 * copy's byte count, -10 when no item is checked, 0 on cancellation, and the first negative
	 * result, which stops the loop at once.
	 */
	public static long restorePhotosFromSdCard(Context ctx, List<PhotoItem> photos, int mt, ProgressDialog ad)
	{
        String src;
        String target;
        Utilities u = new Utilities(ctx);
       
        Utilities.deleteFolder(MainBackup.tempFolder+"Photos");
    	File photosFolder = new File(MainBackup.tempFolder+"Photos");
        if(!photosFolder.exists()) photosFolder.mkdirs();
        long bytesSent = -10;
        for(int i=0; i<photos.size(); i++){
        	PhotoItem item = photos.get(i);
            if(item.isChecked()){
            	// Progress is updated without an interactive check, so this method always reports
            	// through the dialog it is given.
            	Utilities.updateProgress(ad, 
		    				 ctx.getString(R.string.RestoringPhoto)+ctx.getString(R.string.Copying)+" "+item.displayName, 
		                     100, 
		                     0, 
		                     MyBackup.instance);
                src = MainBackup.localFolder+MainBackup.restoreFolder+"/Photos/Photo_"+item.ID;
                target = MainBackup.tempFolder+"Photos/Photo_"+item.ID;
                bytesSent = u.copyFileWithProgress(src, target, "R", ad);
                if(MainBackup.restoreCancelled) return 0;
                if(bytesSent < 0) return bytesSent;
            }
        }   
	    
	    return bytesSent;
	}
	
	/**
	 * Downloads Photo_<ID> for each checked item from the server into an emptied temp Photos
	 * folder, passing item.size as the expected length and trying each photo up to four times.
	 * Returns -10 when no item is checked, 0 on cancellation, the first negative result after
	 * retries, or otherwise the last byte count.
	 */
	public static long downloadPhotos(Context ctx, List<PhotoItem> photos, int adID, ProgressDialog ad)
	{
	    Utilities u = new Utilities(ctx);
	    long bytesSent = -10;
	    
	    Utilities.deleteFolder(MainBackup.tempFolder+"Photos");
	    File photosFolder = new File(MainBackup.tempFolder+"Photos");
	    if(!photosFolder.exists()) photosFolder.mkdirs();
	
	    int retry;
	    for(int i=0; i<photos.size(); i++)
	    {
	        PhotoItem item = photos.get(i);
            if(item.isChecked())
            {
                Utilities.updateProgress(ad, 
		    				 ctx.getString(R.string.RestoringPhoto)+ctx.getString(R.string.Downloading)+" "+item.displayName, 
		                     100, 
		                     0, 
		                     MyBackup.instance);
	            
	            retry = 0;
	            while(true)
	            {
		            bytesSent = u.downloadFile(
							            MainBackup.serverUrl + "/" + MainBackup.serverPath + "/GetBackup.aspx?" + u.getAuthQuery() + 
							            "&ad=" + adID + "&mt=" + LevelConstants.PHOTOS + "&f=" + MainBackup.restoreFolder + MainBackup.pathSeparator + "Photo_" + item.ID, 
							            item.size,
							            MainBackup.tempFolder + "/Photos/", 
							            "Photo_" + item.ID, 
							            ad);

		            // The first non-negative result ends the retries; after four negative results
		            // the loop exits and the negative value aborts the whole restore below.
		            if(bytesSent >= 0)
					{
		                break;
					}
		            
		            retry++;
		        	if(retry>=4){
						break;
		        	}
	            }
	            
	            // If being cancelled, quit restore
	            if(MainBackup.restoreCancelled) return 0;
	            
	            // If having error, need to quit.
	            if(bytesSent < 0) return bytesSent;
         	}
	    }
	
	    return bytesSent;
	}
	
	/**
	 * For each checked photo, resolves its original path, makes sure the directory exists, and
	 * copies the temp file there with up to four attempts. If a directory cannot be created, the
	 * path is redirected to storageRoot+"/Photos/" and the directory is remembered so later photos
	 * from it are redirected without retrying. Returns one line per photo, adding the Failed text
	 * when it was not copied.
	 */
	public static String restorePhotoPaths(Context ctx, List<PhotoItem> photos, ProgressDialog ad){
		
		List<String> dirs = new ArrayList<String>();
		String msg = "";

		Utilities u = new Utilities(ctx);
		
        PhotoItem item = null;
        // Need to resolve the file path
        for(int i=0; i<photos.size(); i++){
        	try{
	            item = photos.get(i);
	            if(item.isChecked()){
	
	            	Utilities.updateProgress(ad, 
			    				 ctx.getString(R.string.RestoringPhoto)+item.displayName, 
			                     100, 
			                     0, 
			                     MyBackup.instance);
		
		            item.filePath = Utilities.resolveRestorePath(item.filePath, LevelConstants.PHOTOS.intValue());
		            // key is the directory part including the trailing slash, so
		            // "/sdcard/DCIM/Camera/a.jpg" gives "/sdcard/DCIM/Camera/".
		            String key = item.filePath.substring(0, item.filePath.lastIndexOf("/")+1);
		            
		            // dirs holds only directories that could not be created; directories that
		            // exist or were created are not recorded and are checked again for each photo.
		            if(!dirs.contains(key)){
		            	// check if the directory exists
		            	try{
		            		File dir = new File(key);
		            		if(!dir.exists()){
		            			if(!dir.mkdirs()){
		        					if(!dirs.contains(key)){
		        						dirs.add(key);
		        			            File file = new File(MainBackup.storageRoot+"/Photos");
		        			
		        			            if(!file.exists()) file.mkdirs();
		        					}
		            				// replace swaps the unusable directory prefix for the fallback
		            				// folder, keeping the file name.
		            				item.filePath = item.filePath.replace(key, MainBackup.storageRoot+"/Photos/");
		            			}
		            		}
		            	}
		            	catch(Exception e){
		        			if(!dirs.contains(key)){
		        				dirs.add(key);
		        	            File file = new File(MainBackup.storageRoot+"/Photos");
		        	
		        	            if(!file.exists()) file.mkdirs();
		        			}
		    				item.filePath = item.filePath.replace(key, MainBackup.storageRoot+"/Photos/");
		            	}
		            }
		            else{
		    			item.filePath = item.filePath.replace(key, MainBackup.storageRoot+"/Photos/");
					}
		    			
		            int retry = 0;
		            while(true){
						long bytesSent = u.copyFileWithProgress(
									            MainBackup.tempFolder + "Photos/Photo_" + item.ID, 
									            item.filePath, 
									            "R", 
									            ad);
		            	// Negative results are clamped to 0, so only a positive byte count counts
		            	// as success, and an empty temp file uses up all four attempts.
		            	bytesSent = bytesSent>=0 ? bytesSent : 0;
	            		if(bytesSent>0) break;
	                	retry++;
	                	if(retry>=4){
    						break;
	                	}
	            	}
		            // retry stays below 4 only when a copy succeeded within four attempts.
		            if(retry<4)
		            	msg = msg + item.displayName + "\n";
		            else
		            	msg = msg + item.displayName + ": " + ctx.getString(R.string.Failed) + "." + ctx.getString(R.string.BreakLine);
	            }
        	}catch(Exception ex1){
    			// An exception affects only this photo: it is logged, reported with its message,
    			// and the loop continues with the next photo.
    			AppLog.logException(ex1,"e");
                msg = msg + item.displayName + ": " + ctx.getString(R.string.Failed) + ": " + ex1.getMessage()+"." + ctx.getString(R.string.BreakLine);
        	}
        }

        return msg;
	}	

	/**
	 * Deletes by the renumbered ID, so after a failed copy or upload the table keeps only the
	 * photos that were not rejected.
	 */
	private static void deletePhotoRecord(SQLiteDatabase db, PhotoItem item){
		String sql = "delete from media_images2 where "+
			         " _id = " + item.ID;
        db.execSQL(sql);		
	}	

	// rethrows any throwable without declaring it
	private static <T extends Throwable> void rethrowUnchecked(Throwable thrown) throws T {
		// The cast to T has no effect at runtime because of type erasure, so a checked exception
		// is rethrown without the caller having to declare it.
		throw (T) thrown;
	}

}
