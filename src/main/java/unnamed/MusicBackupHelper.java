/*
 * Builds lists of audio entries from the device media store and backs chosen entries up, then
 * brings them back on restore. Each selected file is first copied into the temp Music folder as
 * Music_<ID>, with a matching row in the media_music2 table. From there it is either copied to a
 * local backup folder by backupMusicItem or uploaded by uploadMusicItem. Restore runs the other
 * way: restoreMusicFiles or downloadMusicFiles fill the temp folder, and relocateMusicFiles must
 * run after them to copy the files to their final paths. State is shared through static MainBackup
 * fields, and results come back as arrays whose meaning depends on position.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.MusicItem;
import com.valratro.android.MyBackupPro.MyBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds only static helpers with no fields of its own; folders, cancel flags and space counters
 * are read from and written to MainBackup.
 */
public class MusicBackupHelper {
	/**
	 * Queries the music of the external and the internal storage.
	 * @return Object[] items=new Object[2]; items[0]=musicItems; items[1]=listMusic.
	 */
	static Object[] queryMusicItems(Context context) {

		// Index 0 gets the List of MusicItem and index 1 gets the same items wrapped for list
		// display.
		Object[] items = new Object[2];

		List<MusicItem> musicItems = new ArrayList<MusicItem>();

		ContentResolver cr = context.getContentResolver();

		// A null projection returns every column, and rows are sorted by display name without
		// regard to case.
		Cursor cur = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
				null,
				null,
				null,
				"_display_name  COLLATE NOCASE ASC");

		if (cur != null)
		{
			AppLog.logDebug("Music External Count:" + cur.getCount());
		}

		// moveToFirst returns false on an empty cursor, so the do-while body never runs for zero
		// rows.
		if (cur != null && cur.moveToFirst()) 
		{
			do { 
				int ID = cur.getInt(cur.getColumnIndex(Audio.Media._ID));
				String filePath = cur.getString(cur.getColumnIndex(Audio.Media.DATA));
				String displayName = cur.getString(cur.getColumnIndex(Audio.Media.DISPLAY_NAME));

				// Rows with a null display name are dropped here, but only for external storage;
				// the internal loop below has no such check.
				if (displayName != null)
				{
					MusicItem item = new MusicItem();
					item.ID = ID;
					// Type 1 marks external storage and Type 0 marks internal storage.
					item.Type = 1;
					item.filePath = filePath;
					item.displayName = displayName;
					// The size is read from the file on disk, not from the media store;
					// File.length gives 0 for a missing file.
					item.size = new File(item.filePath).length();

					// External items are only kept when MainBackup.backupExternalMedia is set,
					// while internal items are always added.
					if (MainBackup.backupExternalMedia) musicItems.add(item);
				}
			} while (cur.moveToNext());
		}

		if (cur != null) {
			cur.close();
		}
		
		cur = cr.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, 
				null,
				null,
				null,
				"_display_name  COLLATE NOCASE ASC");
				

		if (cur != null)
		{
			AppLog.logDebug("Music Internal Count:" + cur.getCount());
		}

		if (cur != null && cur.moveToFirst()) 
		{
			do { 

				int ID = cur.getInt(cur.getColumnIndex(Audio.Media._ID));
				String filePath = cur.getString(cur.getColumnIndex(Audio.Media.DATA));
				String displayName = cur.getString(cur.getColumnIndex(Audio.Media.DISPLAY_NAME));

				MusicItem item = new MusicItem();
				item.ID = ID;
				item.Type = 0;
				item.filePath = filePath;
				item.displayName = displayName;
				item.size = new File(item.filePath).length();
				musicItems.add(item);
			} while (cur.moveToNext());
		}

		if(cur!=null) cur.close();

		// ---save to listMusic group by item
		List listMusic = new ArrayList();
		// Each item is wrapped in a one-entry map keyed by its index as a string, e.g. the third
		// item becomes {"2": item}; external items come first, then internal ones.
		for(int i=0; i<musicItems.size();i++){
			HashMap<String, MusicItem> map = new HashMap<String, MusicItem>();
			map.put(Integer.toString(i), musicItems.get(i));
			listMusic.add(map);
		}

		items[0] = musicItems;
		items[1] = listMusic;

		return items;
	}
	
	
	/**
	 * @return 0boolean sucess, 1string detailMsg, 2string buMsg, 3long bytesSent,4int fileNumber
	 */
	static public Object[] backupMusicItems(Context ctx, List<?> items, int sel, int mediaType, MyBackup mb, String remoteDir, Hashtable mdsd, int fileNumber)
	{
		Object[] returno = new Object[5];
		// -10 means nothing has been transferred yet, and the failure test further down
		// deliberately excludes it.
		long bytesSent = -10;
		String detailMsg = "";
		String buMsg = "";
		Context context = ctx;

		String filePath = "";
		// One database handle serves the whole loop and is closed after it.
		SQLiteDatabase db = Utilities.openMediaDatabase(ctx);

		//clean this folder before backing up. 
		Utilities.deleteFolder(MainBackup.tempFolder+ "Music");
		// Deleting and recreating the temp Music folder makes sure no Music_<ID> files are left
		// over from an earlier run.
		File tmpdir = new File(MainBackup.tempFolder+"Music");
		if(!tmpdir.exists()) tmpdir.mkdirs();


		int totalDlgValue=0;
		// If media_music2 is empty, max(_id) is NULL, which getInt reads as 0, so the first new ID
		// is 1.
		int nid = 1;

		for (int i=0; i<items.size(); i++)
		{
			try{

				MusicItem item = (MusicItem) items.get(i);
				// Only checked items are processed; backupNewMusic sets isChecked on its items for
				// this reason.
				if (item.isChecked())
				{
					totalDlgValue++;

					if(sel == StateConstants.INTERACTIVE)
						Utilities.updateProgress(MainBackup.progressDialog,ctx.getString(R.string.BackingUpMusic)+"\n"+item.displayName, 1, 0, mb);

					filePath = item.filePath;
					File f = new File(filePath);
					// This continue also skips the cancellation check at the end of this pass.
					if(f.isDirectory()) continue;
					String filename = filePath.substring(filePath.lastIndexOf("/")+1);

					long sizei = Utilities.getSize(filePath);
					// A zero-byte file is recorded with size 1.
					if(sizei==0) sizei=1;

					// The new ID is the current maximum plus one, e.g. a maximum of 41 gives 42;
					// the query returns a single row.
					Cursor cur = db.rawQuery("select max(_id) as _id from media_music2", null);
					if(cur.moveToFirst()) {
						do {
							nid = cur.getInt(cur.getColumnIndex("_id"))+1;
						}while(cur.moveToNext());
					}
					cur.close();
					// The media-store ID is overwritten, so the temp file name, the database row
					// and the remote name all share this new ID.
					item.ID = nid;
					
					// backupMusicItem and uploadMusicItem both read this staged copy rather than
					// the original path.
					Utilities.copyFile(filePath, MainBackup.tempFolder + "Music/Music_" + item.ID);

					// The row is inserted before the transfer and deleted again through
					// deleteMusicRecord when the transfer fails.
					Utilities.execSql(db, "Insert into media_music2(_id,_data,_display_name, _size)"
							+ "values(" + item.ID + "," + Utilities.quote(item.filePath) + ","+Utilities.quote(item.displayName)+"," +sizei + ")");
					
					// mediaType 0 copies to the local backup folder; any other value uploads to
					// the server.
					if(mediaType == 0) //selected to local
					{
						Object[] osreturn = backupMusicItem(
							ctx, 
							item,  
							remoteDir, 
							sel, 
							MainBackup.progressDialog, 
							fileNumber);


						bytesSent = (Long) osreturn[0];
						fileNumber = (Integer) osreturn[1];
						AppLog.logDebug("Music: bytesSent=" + bytesSent+",filenum="+fileNumber);

						// backupMusicItem returns -10 when the staged file is missing or empty,
						// and that case is treated as success, so the item stays recorded.
						if (bytesSent <= 0 && bytesSent != -10)
						{

							deleteMusicRecord(db, item);

							// -1 means the staged file was larger than free space. fileNumber is
							// already incremented by then, so starting at 0 it becomes 1 and no
							// meta data is saved because nothing was written.
							if (bytesSent == -1)
							{
								buMsg = context.getString(R.string.OutOfSpace) + "\n";
								detailMsg = detailMsg + item.displayName + ": "+ context.getString(R.string.OutOfSpace) + "\n";
								if(fileNumber > 1)
								{
									bytesSent = Utilities.saveMetaLocally(context, remoteDir, sel);
									if (bytesSent <= 0)
									{
										buMsg = buMsg + context.getString(R.string.MetaSaveError) + "\n";
										detailMsg = detailMsg + context.getString(R.string.MetaSaveError) + "\n";
									}
								}

							}
							else
							{
								buMsg = context.getString(R.string.Error) + "\n";
								detailMsg = detailMsg + item.displayName + ": " + context.getString(R.string.Error) + "\n";
							}
							// The first failed item ends the whole loop; its staged temp file is
							// not deleted because the delete below is skipped.
							break;

						}
						else
						{
							buMsg = "";
							detailMsg = detailMsg + item.displayName + "\n";
							buMsg = "";
						}

						
					}
					else
					{
						String[] responses = uploadMusicItem(
								ctx, 
								item,  
								remoteDir,
								sel, 
								mdsd, 
								MainBackup.progressDialog, 
								fileNumber);
						
						// Positions in responses: [0] status ("0" means failure), [1] size, [3]
						// the next file number, [4] the error message.
						bytesSent = Long.parseLong(responses[1]);	
						fileNumber = Integer.parseInt(responses[3]); 
						if(Integer.parseInt(responses[0])==0){
							deleteMusicRecord(db, item);
							if(responses[4].equals("Out of space exception")){
								// -2 tells the caller that the server ran out of space, as opposed
								// to the local -1.
								bytesSent = -2;
								detailMsg = detailMsg + item.displayName + ": " + responses[4] + "\n";
								buMsg = buMsg + responses[4] + "\n";
								// Meta data is uploaded only if at least one earlier file went up.
								if (fileNumber > 1) // if fileNumber == 1 then nothing was uploaded so we will not update meta data.
								{
									String[] metares = Utilities
											.uploadMeta(ctx, remoteDir, mdsd, sel);
									
									
									if (Integer.parseInt(metares[0]) == 0)
									{
										detailMsg = detailMsg + context.getString(R.string.MetaSaveError) + ": " + metares[4] + "\n";
										buMsg = buMsg + context.getString(R.string.MetaSaveError) + ": " + metares[4] + "\n";
									}
								}
								break;
							
							}else{
								// Any other upload failure reports 0 bytes and stops the loop.
								bytesSent = 0;
								detailMsg = detailMsg + item.displayName + ": " + responses[4] + "\n";
								buMsg = buMsg + responses[4] + "\n";
								break;
							}
						}else{
							buMsg = "";
							detailMsg = detailMsg + item.displayName + "\n";
							buMsg = "";
						}
						
						
					}
					
					//remove Music_ID file
					Utilities.deleteFile(MainBackup.tempFolder+"Music/Music_"+item.ID);
				}

			} catch(Exception e){
				// An exception only adds a message, and the next item is still processed.
				AppLog.logException(e, "e");
				detailMsg = detailMsg + ctx.getString(R.string.Music) + ": " + ctx.getString(R.string.Failed) + ": " + e.getMessage() + "."+ ctx.getString(R.string.BreakLine);
				
			}
			// Cancellation is checked once per item, after the current transfer has finished.
			if(MainBackup.backupCancelled) break;
		}
		if(db!=null) {
			try{
				db.close();
			} catch(Exception e){
				AppLog.logException(e, "e");
			}
		}
		// Index 0 is always true here; failures show up only through the messages and bytesSent.
		returno[0] = true;
		returno[1] = detailMsg;
		returno[2] = buMsg;
		returno[3] = bytesSent;
		returno[4] = fileNumber;
		
		return returno;
	}

	/**
	 * Copies the temporary Music_ID file of an item into the local backup folder.
	 * @return 0long bytesSent (-1 when there is not enough free space), 1int fileNumber
	 */
	public static Object[] backupMusicItem(Context ctx, MusicItem item, String remoteDir, int sel, ProgressDialog dlg, int fileNumber)
	{
		// By default 1 byte is reported and the file number is unchanged.
		Object[] returno = {Long.valueOf(1L), fileNumber};
		Utilities util = new Utilities(ctx);
		long bytesSent = -10;

		if(sel == StateConstants.INTERACTIVE.intValue())
		{
			// fileNumber 0 marks the first file of this backup, so any folder or zip with the same
			// remoteDir is removed first.
			if(fileNumber == 0)
			{
				//first file of this backup: remove an earlier backup with the same name
				if(new File(MainBackup.localFolder + remoteDir).exists())
					Utilities.deleteFolder(MainBackup.localFolder + remoteDir);
				File zip = new File(MainBackup.localFolder + remoteDir + ".zip");
				if(zip.exists()) zip.delete();
			}
		}
		else
		{
			// Non-interactive runs always write into the Schedule folder and show no progress.
			remoteDir = "Schedule";
			dlg = null;
		}

		long freeSpace = Utilities.getAvailableSpace();
		// Space is checked against the staged temp copy. When it does not fit, the result is -1
		// and the file number is still advanced.
		if(Utilities.getSize(MainBackup.tempFolder + "Music/Music_" + item.ID) > freeSpace)
		{
			returno[0] = -1L;
			returno[1] = fileNumber + 1;
		}
		else
		{
			new File(MainBackup.localFolder + remoteDir + "/Music/").mkdirs();
			if(item == null)
			{
				returno[0] = 0L;
				returno[1] = fileNumber + 1;
			}
			else
			{
				File f = new File(MainBackup.tempFolder + "Music/Music_" + item.ID);
				// A missing or empty staged file skips the copy, leaves bytesSent at -10 and keeps
				// fileNumber as it is.
				if(f.exists() && Utilities.getFileLength(f, "") != 0)
				{
					if(sel == StateConstants.INTERACTIVE.intValue())
						Utilities.updateProgress(dlg, ctx.getString(R.string.BackingUpMusic)+"\n"+ctx.getString(R.string.Copying)+" "+item.displayName, 100, 0, MyBackup.instance);

					bytesSent = util.copyFileWithProgress(MainBackup.tempFolder + "Music/Music_" + item.ID,
							MainBackup.localFolder + remoteDir + "/Music/Music_" + item.ID, "B", dlg);
					// The file number counts copy attempts, including ones that fail.
					fileNumber++;
					if(bytesSent <= 0)
					{
						AppLog.logDebug("SaveToFromSDCard(), bytesSent==" + bytesSent);
						// A failed copy is reported as 0, which backupMusicItems treats as a
						// general error.
						returno[0] = 0L;
						returno[1] = fileNumber;
						return returno;
					}
				}
				returno[0] = bytesSent;
				returno[1] = fileNumber;
			}
		}
		return returno;
	}
	
	/**
	 * Backs up the music that isn't in the meta data of earlier scheduled backups.
	 * @return 0boolean sucess, 1string detailMsg, 2string buMsg, 3long bytesSent,4int fileNumber
	 */
	static public Object[] backupNewMusic(Context ctx, int accountID, int sel, String remoteDir, Hashtable mdsd, int fileNumber)
	{
		List<MusicItem> existedMusic = new ArrayList<MusicItem>();
		List<MusicItem> toBeBackedUpMusic = new ArrayList<MusicItem>();
		
		List<?> allLocalMusic = new ArrayList<Object>();
		Object[] returno = new Object[5];
		Context context = ctx;
		Utilities util = new Utilities(ctx);
			
		long lReturn = 0;
		try{
			String meta = "";
			// Makes sure the Schedule/Music folder exists before any scheduled copy.
			File sdcard = new File(MainBackup.localFolder+"Schedule/Music/");
			if (!sdcard.exists()) sdcard.mkdirs();

			//fetch the meta data of earlier backups when it isn't there yet
			if (!new File(MainBackup.tempFolder +MainBackup.backupName +MainBackup.dbExtension).exists())
			{
				if (sel != 0)
				{
					lReturn = 0;
					// Up to four download attempts are made, stopping at the first result that is
					// not negative.
					for (int retryCount = 0; retryCount < 4; retryCount++)
					{
						lReturn = util.downloadFile(MainBackup.serverUrl + "/" + MainBackup.serverPath + "/GetMetaData.aspx?"
								+ util.getAuthQuery() + "&ad=" + accountID + "&f=Schedule",
								0L,
								MainBackup.tempFolder,
								MainBackup.backupName + MainBackup.dbExtension,
								null);
						if (lReturn >= 0) break;
					}
					if (lReturn < 0)
					{
						// This is the only path that returns false at index 0.
						returno[0] = false;
						returno[1] = context.getString(R.string.ErrorNetworkDownloadMeta);
						returno[2] = context.getString(R.string.ErrorNetworkDownloadMeta);
						returno[3] = 0l;
						returno[4] = fileNumber;
						return returno;
					}
				}
				else
				{
					// With sel 0 the newest file in the local Schedule folder is used as the meta
					// database; if there is none, nothing is copied.
					meta = Utilities.getLatestFile(MainBackup.localFolder + "Schedule/");
					if (!meta.equals(""))
					{
						util.copyFileWithProgress(MainBackup.localFolder + "Schedule/" + meta, MainBackup.tempFolder +MainBackup.backupName +MainBackup.dbExtension, "B", null);
						lReturn = 0;
					}
				}
			}
			
			Object[] osreturn = loadMusicItemsFromDatabase(ctx, MainBackup.tempFolder +MainBackup.backupName +MainBackup.dbExtension);
			existedMusic = (List<MusicItem>) osreturn[0];
			
			osreturn = queryMusicItems(ctx);
			allLocalMusic = (List<?>) osreturn[0];
	        for (int m = 0;m < allLocalMusic.size(); m++){
	        	MusicItem music = (MusicItem) allLocalMusic.get(m);
	        	boolean isFound = false;
	        	
	        	//check if music is found in existing list
	        	for(int n=0; n<existedMusic.size(); n++){
	        		MusicItem existing = existedMusic.get(n);
	        		// A local file counts as already backed up when its display name and size
	        		// match an entry, whatever its path; e.g. the same song moved to another
	        		// folder is not backed up again.
	        		if(music.displayName.equals(existing.displayName) && music.size == existing.size){
	        			isFound = true;
	        			break;
	        		}
	        	}
	        	
	        	//add item to toBeBackedUpMusic
	        	if(!isFound){
	        		// Items must be checked, or backupMusicItems skips them.
	        		music.isChecked=true;
	        		toBeBackedUpMusic.add(music);
	        	}
	        }  

			// sel is passed on as mediaType, so sel 0 copies locally and any other value uploads;
			// the constant 1 goes in as the sel argument and no MyBackup is given.
			returno = backupMusicItems(ctx, toBeBackedUpMusic, 1, sel, null, remoteDir, mdsd,fileNumber);
			
			// Publishes the whole candidate list, including any items whose transfer failed.
			MainBackup.newMusicItems = toBeBackedUpMusic;
		} catch(Exception e){
			AppLog.logException(e, "e");
			// On an exception index 0 stays true and index 1 holds the exception message.
			returno[0] = true;
			returno[1] = e.getMessage();
			returno[2] = "";
			returno[3] = lReturn;
			returno[4] = fileNumber;
			
			return returno;
		}

		return returno;
	}

	/**
	 * Reads every media_music2 row of the given database file into unchecked MusicItems sorted by
	 * MusicItemNameComparator, and returns them with the same index-keyed map list that
	 * queryMusicItems builds.
	 */
	public static Object[] loadMusicItemsFromDatabase(Context context, String fileName) {
		Object[] returno = new Object[2];

		
		List<MusicItem> musicItems = new ArrayList<MusicItem>();

		// ---save to listMusic group by item		
		List listMusic = new ArrayList();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try{
			db = Utilities.openDatabase(context, fileName);
			
			cursor = db.rawQuery("Select _id,_data,_display_name,_size from media_music2 order by _display_name", null);
			if(cursor.moveToFirst()){
				do{
					MusicItem item=new MusicItem();
					item.ID = cursor.getInt(cursor.getColumnIndex("_id"));
					item.filePath = cursor.getString(cursor.getColumnIndex("_data"));
					item.displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
					item.size = cursor.getLong(cursor.getColumnIndex("_size"));
					item.isChecked=false;
					musicItems.add(item);
				}while(cursor.moveToNext());
			}

			// This sort follows the comparator, whatever order the SQL clause produced.
			Collections.sort(musicItems, new MusicItemNameComparator());


			for(int i=0; i<musicItems.size();i++){
				HashMap<String, MusicItem> map = new HashMap<String, MusicItem>();
				map.put(Integer.toString(i), musicItems.get(i));
				listMusic.add(map);
			}
		}catch(Exception e){
			AppLog.logException(e, "e");
			//a missing media_music2 table just means there is no music yet
			if(!e.getMessage().contains("media_music2")) throw e;
		}finally{
			// The finally block closes both the cursor and the database, ignoring errors on close,
			// whether or not the read succeeded.
			if(cursor!=null){
				try{
					cursor.close();
				}catch(Exception e2){}
			}
			if(db!=null){
				try{
					db.close();
				}catch(Exception e2){}
			}
		}

		returno[0] = musicItems;
		returno[1] = listMusic;


		return returno;
	}

	
	/* uploadMusicItem
	 * 
	 * - Upload music to server
	 * @param ctx:			Instance of context
	 * @param item:			MusicItem object
	 * @param remoteDir:	remoteDir (this is the date/time string that identifies this backup)
	 * @param sel:			backup mode, the progress dialog is only used for StateConstants.INTERACTIVE
	 * @param hshData:		hashtable containing parameters to be sent to server script
	 * @param dlg:			progress dialog
	 * @param fn:			The current file number, sent to the server as filenum
	 * 
	 * @return string array:
	 *  	 			retval[0] = 0 when error occurs during upload or after max retries of upload
	 *  	 			retval[1] = file size
	 *  	 			retval[2] = upload state
	 *  	 			retval[3] = fileNumber
	 *  	 			retval[4] = error message (if applicable)
	 *  	 
	 */
	public static String[] uploadMusicItem(Context ctx, MusicItem item,  String remoteDir, int sel, Hashtable hshData, ProgressDialog dlg, long fn)
	{
		String[] retval = new String[5];
		retval[0] = "1";  //set default state of upload = successful
		retval[1] = "1"; //set default file size
		retval[2] = "1"; //set upload state - default is to upload
		retval[3] = fn + ""; //set file number
		retval[4] = "";
		int retryCount = 0;
		
		Utilities util = new Utilities(ctx);

		// This changes the table passed in by the caller, and the same table carries over to later
		// calls and to the meta upload.
		hshData.put("mediaType", LevelConstants.MUSIC.toString());

		if(sel != StateConstants.INTERACTIVE.intValue()) {
			dlg = null;
			remoteDir = "Schedule";
		}
		
		File f = new File(MainBackup.tempFolder + "Music/Music_" + item.ID);
		// If the staged file is missing or empty, the default success values are returned
		// unchanged, including size "1".
		long len = f.length();

		if(f.exists() && len != 0)
		{
			//Show "Uploading" message in dialog box before uploading the music file.
			if(sel == StateConstants.INTERACTIVE.intValue())
				Utilities.updateProgress(dlg,ctx.getString(R.string.BackingUpMusic)+"\n"+ctx.getString(R.string.Uploading)+" "+item.displayName, 100, 0, MyBackup.instance);


			//Check for available space
			if((MainBackup.usedSpace + len) <= (MainBackup.onlineSpaceTotal - MainBackup.onlineSpaceUsed))
			{
				// The server receives the file number before it is incremented.
				hshData.put("filenum", fn+"");
				fn++;  //increment the file number, used for next call

				//Make sure we make up to 4 attempts to upload the file, after 4 attempts return error.
				while(retryCount < 4)
				{
					hshData.put("retry", retryCount + "");
					// uploadFile's array replaces retval completely, so index 3 has to be set
					// again on the next line.
					retval = util
							.uploadFile(MainBackup.serverUrl + "/" + MainBackup.serverPath + "/UploadFiles5.aspx", 
									MainBackup.tempFolder + "Music"+ "/" + "Music_" + item.ID, 
									MainBackup.backupName+ MainBackup.pathSeparator+ remoteDir + MainBackup.pathSeparator + "Music_"+ item.ID, 
									hshData, 
									dlg);
					retval[3] = fn + "";//update fn
					if(MainBackup.backupCancelled) return retval;
					if(Integer.parseInt(retval[0].toString()) == 0) //if retval[0]==0, then upload failed.  If failed try again.
					{	
						// Out of space from the server returns at once, with no retry and without
						// adding to usedSpace.
						if(retval[4]!= null && retval[4].equals("Out of space exception")){	
							return retval;	
						} else {
							retryCount ++; //increment the retry counter and try again
						}
					} else {
						break;
					}
				}

				//update the amount of space that has been used, will be used to determine if theres enough space for next upload.
				MainBackup.usedSpace+=Long.parseLong(retval[1].toString());


				if(Integer.parseInt(retval[0].toString()) == 0) //if retval[0]==0, then upload failed.
				{
					return retval;
				}
				return retval;
			}
			else  //else there's not enough space, so mark as an error
			{
				retval[0] = "0";
				retval[1] = "0";
				retval[2] = "0";
				// 1 + fn is added as numbers before the string is appended, so fn 3 gives "4".
				retval[3] = 1 + fn+"";
				retval[4] = "Out of space exception";
			}
		}
		return retval;
	}
	
	/**
	 * Copies each checked item's Music_<ID> from the local restore folder into the temp Music
	 * folder. The last copy result is returned: -10 if nothing was checked, 0 on cancel, and a
	 * negative value stops the loop. The hshData argument is not read.
	 */
	public static long restoreMusicFiles(Context ctx, List<?> items, int hshData, ProgressDialog dlg)
	{
		Context context = ctx;
		Utilities util = new Utilities(ctx);
		
		
		long bytesrecd = -10;
		// Clearing the temp folder means relocateMusicFiles only finds the files restored by this
		// call.
		Utilities.deleteFolder(MainBackup.tempFolder+ "Music");
		File tmpdir = new File(MainBackup.tempFolder+"Music");
		if(!tmpdir.exists()) tmpdir.mkdirs();

		for (int i=0; i<items.size(); i++)
		{
			MusicItem item = (MusicItem) items.get(i);
			if(!item.isChecked()) continue;
			
			Utilities.updateProgress(dlg,context.getString(R.string.RestoringMusic)+"\n"+context.getString(R.string.Copying)+" "+item.displayName, 100, 0, MyBackup.instance);
			bytesrecd = util.copyFileWithProgress(MainBackup.localFolder + MainBackup.restoreFolder + "/Music/Music_"+item.ID, MainBackup.tempFolder+"Music" + "/Music_"+item.ID, "R", dlg);
			if (MainBackup.restoreCancelled)
			{
				bytesrecd = 0;
				break;
			}
			if (bytesrecd < 0)
			{
				break;
				
			}
		}

		return bytesrecd;
	}
	
	/**
	 * Downloads each checked item's Music_<ID> from the server into the temp Music folder, trying
	 * up to four times per file. hshData is sent as the ad query value and item.size as the
	 * expected length. The return values are the same as in restoreMusicFiles.
	 */
	public static long downloadMusicFiles(Context ctx, List<?> items, int hshData, ProgressDialog dlg)
	{
		Context context = ctx;
		Utilities util = new Utilities(ctx);
		
		
		long bytesrecd = -10;
		Utilities.deleteFolder(MainBackup.tempFolder+ "Music");
		File tmpdir = new File(MainBackup.tempFolder+"Music");
		if(!tmpdir.exists()) tmpdir.mkdirs();

		for (int i=0; i<items.size(); i++)
		{
			MusicItem item = (MusicItem) items.get(i);
			if(!item.isChecked()) continue;
			
			Utilities.updateProgress(dlg,context.getString(R.string.RestoringMusic)+"\n"+context.getString(R.string.Downloading)+" "+item.displayName, 100, 0, MyBackup.instance);
			
			for(int retryCount = 0; retryCount < 4; retryCount++){
				
				bytesrecd =util.downloadFile(MainBackup.serverUrl + "/" + MainBackup.serverPath + "/GetBackup.aspx?"
					+ util.getAuthQuery() + "&ad=" + hshData 
					+ "&mt="+ LevelConstants.MUSIC + "&f=" + MainBackup.restoreFolder + MainBackup.pathSeparator + "Music_" + item.ID,
					item.size,
					MainBackup.tempFolder + "/Music/", 
					"Music_" + item.ID, dlg);
				if (bytesrecd >= 0) break;
			}
			// Cancellation is checked only after the retry loop, so an item still gets all of its
			// attempts.
			if (MainBackup.restoreCancelled)
			{
				bytesrecd = 0;
				break;
			}
			if (bytesrecd < 0)
			{
				break;
				
			}
		}

		return bytesrecd;
	}
	
	/**
	 * Relocate music to its original folder, or into the Music folder when
	 * the original folder can't be created.
	 * @return the restore messages
	 */
	public static String relocateMusicFiles(Context ctx, List<?> items, ProgressDialog dlg)
	{
		String detailMsg = "";


		Context context = ctx;
		Utilities util = new Utilities(ctx);
		
		MusicItem item = null;
		// Holds directories that could not be created, so later items from the same directory go
		// straight to the Music folder without trying again.
		List<String> createdMusicFolder = new ArrayList<>();
		
		
		for (int i=0; i<items.size(); i++)
		{
			try{
				item = (MusicItem) items.get(i);
				
				if(!item.isChecked()) continue;
				
				Utilities.updateProgress(dlg,context.getString(R.string.RestoringMusic)+"\n"+item.displayName, 100, 0, MyBackup.instance);
				
				//check if the folder for that item is exist or not
				item.filePath = Utilities.resolveRestorePath(item.filePath, LevelConstants.MUSIC.intValue());
				
				// Includes the trailing slash, e.g. "/a/b/song.mp3" gives "/a/b/".
				String dirOfItem= item.filePath.substring(0, item.filePath.lastIndexOf("/")+1);
				
				if(!createdMusicFolder.contains(dirOfItem))
				{
					boolean isDirFail = false;
					try{
						//test to check if directory is exist
						File checkDir = new File(dirOfItem);
						boolean exists = false;
						//if directory existed, nothing to do
						if(checkDir.exists()) exists = true;
						//else try to create directory
						else exists = checkDir.mkdirs();
						
						if(!exists) {
							isDirFail = true;
						}
					} catch(Exception e){
						isDirFail=true;
					}
					
					//redirect into the Music folder
					if(isDirFail) {
						if(!createdMusicFolder.contains(dirOfItem)){
							createdMusicFolder.add(dirOfItem);
							
							File file = new File(MainBackup.storageRoot+"/Music");
							if(!file.exists()) file.mkdirs();
						}
						// replace rewrites every match of the directory, so "/a/b/song.mp3"
						// becomes storageRoot + "/Music/song.mp3".
						item.filePath = item.filePath.replace(dirOfItem, MainBackup.storageRoot+"/Music/");
					}
					
				}else{
					item.filePath = item.filePath.replace(dirOfItem, MainBackup.storageRoot+"/Music/");
				}
				
				
				int retryCount = 0;
				
				//up to 4 attempts to copy the file
				while(retryCount < 4 && util.copyFileWithProgress(MainBackup.tempFolder+"Music" + "/Music_"+item.ID, item.filePath, "R", dlg) <= 0){
					retryCount++;
				}
				if(retryCount < 4)
					detailMsg = detailMsg + item.displayName + "\n";
				else
					detailMsg = detailMsg + item.displayName + ": " + context.getString(R.string.Failed) + "."+ context.getString(R.string.BreakLine);
				
			} catch(Exception e){
				AppLog.logException(e, "e");
				detailMsg = detailMsg + item.displayName + ": " + context.getString(R.string.Failed) + ": " + e.getMessage() + "."+ context.getString(R.string.BreakLine);
				
			}
		}
		
        return detailMsg;
	}

	private static void deleteMusicRecord(SQLiteDatabase db, MusicItem item){						
		// The ID is put straight into the SQL, matching the row that backupMusicItems inserted for
		// this item.
		db.execSQL("delete from media_music2 where  _id = " + item.ID);
		
	}
}
