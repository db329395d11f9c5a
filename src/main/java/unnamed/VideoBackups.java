/*
 * Backs up, restores and reselects device videos for a backup app, moving each file through a
 * shared temporary "Videos" folder where it is named Video_<id>. loadVideoLibrary reads the
 * external and internal media stores, and loadVideosFromDatabase reads an earlier backup's
 * media_video2 table. prepareVideoBackup compares the two lists to choose new videos for
 * backupVideos. backupVideos records each chosen file in the media database, stages it in the temp
 * folder, then hands it to backupVideoFile for a local copy or to uploadVideoFile for a network
 * upload. A restore runs restoreVideos or downloadVideos to refill the temp folder, then
 * relocateVideoPaths copies each staged file to its final path; all methods share static state on
 * MainBackup such as folder paths, cancel flags and online space counters.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Thumbnails;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.MyBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupPro.VideoItem;
import com.valratro.android.MyBackupRoot.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class VideoBackups
{
/**
 * Returns a two-element array. Element 0 is the list of VideoItem objects, external entries first
 * and then internal ones, each group ordered case-insensitively by display name. Element 1 is a
 * parallel index list.
 */
static Object[] loadVideoLibrary(Context appContext)
{
	Object[] resultArr = new Object[2];

	List<VideoItem> videoLibraryArray = new ArrayList<VideoItem>();

	String sOrderBy = MediaStore.Images.Media.DISPLAY_NAME+"  COLLATE NOCASE ASC";

	Uri uriImages = Uri.parse("content://media/external/video/media");
	Cursor cursor = appContext.getContentResolver().query(uriImages, null, null, null, sOrderBy);
	if (cursor != null)
		AppLog.logDebug("Video External Count:" + cursor.getCount());

	if (cursor != null && cursor.moveToFirst())
	{
		int ID_idx = cursor.getColumnIndex(MediaStore.Images.Media._ID);
		int filePathIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);		
		int displayNameIdx = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);

		do
		{
			int mediaId = cursor.getInt(ID_idx);
			String urlFilePath = cursor.getString(filePathIndex);
			String displayName = cursor.getString(displayNameIdx);
			VideoItem galleryItem = new VideoItem();	
			galleryItem.ID=mediaId;
			// Type 1 marks items from the external store; the internal loop below uses 0.
			galleryItem.Type=1;
			galleryItem.filePath=urlFilePath;
			galleryItem.displayName=displayName;
			// Size comes from the file on disk rather than from the cursor, so a missing file
			// yields length 0.
			File f = new File(urlFilePath);
			galleryItem.size = f.length();

			// The thumbnail lookup runs one extra query per video, and only when thumbnails are
			// shown. A video with no thumbnail row keeps its icon fields unset, and after any
			// query failure the exception is printed and the item is still added.
			if (MainBackup.showThumbnails)
			{
				try
				{
					Cursor thumbCursor = appContext.getContentResolver().query(Uri.parse("content://media/external/video/thumbnails"), null, Thumbnails.VIDEO_ID +"="+mediaId, null, null);
					if (thumbCursor!=null)
					{
						if (thumbCursor.moveToFirst())
						{
						galleryItem.iconPath=thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
						galleryItem.iconID=thumbCursor.getInt(thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails._ID));
						}
						thumbCursor.close();
						thumbCursor=null;
					}
				}
				catch (Exception e)
				{
					System.out.print(e);
				}
			}
			videoLibraryArray.add(galleryItem);
		} while (cursor.moveToNext());
	}
	if (cursor !=null) 
	{
		cursor.close();
		cursor=null;
	}

	// Second pass over internal storage with the same steps as above, except that thumbnail errors
	// are ignored silently.
	Uri urlint = Uri.parse("content://media/internal/video/media");
	Cursor cursor2 = appContext.getContentResolver().query(urlint, null, null, null, sOrderBy);

	if (cursor2 != null)
		AppLog.logDebug("Video Internal Count:" + cursor2.getCount());

	if (cursor2 != null && cursor2.moveToFirst())
	{
		int ID_idx2 = cursor2.getColumnIndex(MediaStore.Images.Media._ID);
		int filePathIndex2 = cursor2.getColumnIndex(MediaStore.Images.Media.DATA);

		int displayNameIdx2 = cursor2.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);

		do
		{
			int mediaId = cursor2.getInt(ID_idx2);
			String urlFilePath = cursor2.getString(filePathIndex2);
			String displayName = cursor2.getString(displayNameIdx2);
			VideoItem galleryItem = new VideoItem();
			galleryItem.ID=mediaId;
			galleryItem.Type=0;
			galleryItem.filePath=urlFilePath;
			galleryItem.displayName=displayName;
			File f = new File(urlFilePath);
			galleryItem.size = f.length();
			if (MainBackup.showThumbnails)
			{
				try
				{
					Cursor thumbCursor = appContext.getContentResolver().query(Uri.parse("content://media/internal/video/thumbnails"), null, Thumbnails.VIDEO_ID +"="+mediaId, null, null);	
					if (thumbCursor!=null)
					{
						if (thumbCursor.moveToFirst())
						{
						galleryItem.iconPath=thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
							galleryItem.iconID=thumbCursor.getInt(thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails._ID));
						}
						thumbCursor.close();
						thumbCursor=null;
					}
				}
				catch (Exception e){}
			}

			videoLibraryArray.add(galleryItem);

		} while (cursor2.moveToNext());
	}
	if (cursor2 !=null) 
	{
		cursor2.close();
		cursor2=null;
	}
	// Each index entry is a one-key map from the item's position string to the item; for example,
	// the third video becomes {"2": item}.
	List<HashMap<String, ?>> index = new ArrayList<HashMap<String, ?>>();
	for (int i = 0; i < videoLibraryArray.size(); i++)
	{
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put(Integer.toString(i), videoLibraryArray.get(i));
		index.add(item);
	}

	resultArr[0] = videoLibraryArray;
	resultArr[1] = index;

	return resultArr;
}

/**
 * Backs up every checked VideoItem in chosenMediaFiles and returns [result Boolean, msg, smsg,
 * last bytesSent Long, filenum Integer]. msg collects one line per video for display, while smsg
 * holds only the latest failure text. howUpload 0 copies to local storage and any other value
 * uploads. filenum is passed through each call so that numbering continues from the value the
 * caller supplies.
 */
public static Object[] backupVideos(Context appContext,List chosenMediaFiles, int oldBK, int howUpload, MyBackup mb, 
		String deviceNickName,Hashtable<String,String> parameters, int filenum) 
{
	Object [] resultArr = new Object[5];

	boolean result = true;
	String msg="";
	String smsg="";
	int cntFiles=0;

	SQLiteDatabase database=null;
	// The open media database receives one media_video2 row per staged video, and that row is
	// removed again if the video's transfer fails.
	database = Utilities.openMediaDatabase(appContext);

	// Clearing the staging folder first means that only files staged in this run are found under
	// Video_<id>.
	Utilities.deleteFolder(MainBackup.tempFolder+"Videos");
	File chk = new File(MainBackup.tempFolder+"Videos");
	if (!chk.exists()) chk.mkdirs();

	// -10 stands for "no transfer attempted"; it reaches the result unchanged when no item is
	// checked.
	long bytesSent=-10;

	for (int vg = 0; vg < chosenMediaFiles.size(); vg++)
	{
		try
		{
			VideoItem mediaFile = (VideoItem) chosenMediaFiles.get(vg);

			if (mediaFile.isChecked())
			{
				cntFiles++;

				if (oldBK==StateConstants.INTERACTIVE.intValue())
					Utilities.updateProgress(MainBackup.progressDialog, appContext.getString(R.string.BackingUpVideos) + "\n"+mediaFile.displayName, 1, 0, mb);

				String filePath=mediaFile.filePath;
				String fileName=filePath.substring(filePath.lastIndexOf("/")+1);
				long bs=Utilities.getSize(filePath);
				// A zero size is stored as 1, so a recorded row never carries size 0.
				if (bs==0)
					bs=1;
				// The new id is max(_id)+1 over media_video2. If the highest id is 7, the video
				// gets row _id 8 and is staged as Video_8. Because the id also names the temp
				// file, the copy must follow the id assignment.
				int nextmediaid=1;
				Cursor maxIdCursor = database.rawQuery("select max(_id) as _id from media_video2", null);
				if (maxIdCursor.moveToFirst())
					do
					{
						nextmediaid=maxIdCursor.getInt(maxIdCursor.getColumnIndex("_id"))+1; 
					}
					while (maxIdCursor.moveToNext());
				maxIdCursor.close();
				mediaFile.ID=nextmediaid;
				// Path and name go through Utilities.quote because the statement is built as text.
				String insertmedia="Insert into media_video2(_id,_data,_display_name, _size)values("+nextmediaid+","+Utilities.quote(mediaFile.filePath)+","+Utilities.quote(mediaFile.displayName)+","+bs+")";
				Utilities.copyFile(filePath, MainBackup.tempFolder+"Videos/Video_" + mediaFile.ID);
				Utilities.execSql(database,insertmedia);
				// backup file
				if (howUpload == 0)
				{
					// via card
					Object[] bkvfReturnValues =backupVideoFile(appContext,mediaFile,deviceNickName,oldBK,MainBackup.progressDialog,filenum);
					bytesSent = (Long) bkvfReturnValues[0];
					filenum = (Integer) bkvfReturnValues[1];

					AppLog.logDebug("Video: bytesSent=" + bytesSent + ",filenum=" + filenum);

					// -10 from backupVideoFile means the staged file was missing or empty; that
					// case is listed as done, the same as a positive byte count.
					if (bytesSent>0||bytesSent==-10)
					{
						smsg="";
						msg+=mediaFile.displayName+"\n";
						smsg="";
					}
					else
					{
						// Any failure removes the just-inserted row and stops the whole loop
						// through break, so later videos are not attempted.
						deleteVideoRecord(database,mediaFile);

						if (bytesSent==-1)
						{
							msg+="" + mediaFile.displayName+": "+appContext.getString(R.string.OutOfSpace)+"\n";
							smsg=appContext.getString(R.string.OutOfSpace)+"\n";
							// When an earlier file was already written (filenum above 1), the
							// metadata gathered so far is saved locally so the partial backup
							// keeps its index.
							if (filenum>1)
							{
								bytesSent=Utilities.saveMetaLocally(appContext,deviceNickName,oldBK);
								if (bytesSent<=0)
								{
									msg+=appContext.getString(R.string.MetaSaveError)+"\n";
									smsg+=appContext.getString(R.string.MetaSaveError)+"\n";
								}
							}
						}
						else
						{
							msg+="" + mediaFile.displayName+": "+appContext.getString(R.string.Error)+"\n";
							smsg=appContext.getString(R.string.Error)+"\n";
						}
						break;
					}
				}
				else
				{
					// via Internet upload
					String[] uvReturnValues =uploadVideoFile(appContext,mediaFile,deviceNickName,oldBK,parameters,MainBackup.progressDialog,filenum);
					// uploadVideoFile returns strings: [0] is nonzero on success, [1] holds the
					// bytes, [3] the updated filenum and [4] the error text.
					bytesSent = Long.parseLong(uvReturnValues[1]);
					filenum = Integer.parseInt(uvReturnValues[3]);


					if (Integer.parseInt(uvReturnValues[0])!=0)
					{
						smsg="";
						msg+=mediaFile.displayName+"\n";
						smsg="";
					}
					else
					{
						deleteVideoRecord(database,mediaFile);
						// The out-of-space case is recognized by its exact message text and
						// reported as bytesSent -2; other upload failures report 0.
						if (uvReturnValues[4].equals("Out of space exception"))
						{
							bytesSent=-2;
							msg+="" + mediaFile.displayName+": "+uvReturnValues[4]+"\n";
							smsg+=uvReturnValues[4]+"\n";
							if (filenum>1)
							{
								String[] msvReturnValues = Utilities.uploadMeta(appContext, deviceNickName,parameters,oldBK);
								if (Integer.parseInt(msvReturnValues[0])==0)
								{
									msg+=appContext.getString(R.string.MetaSaveError)+": "+msvReturnValues[4]+"\n";
									smsg+=appContext.getString(R.string.MetaSaveError)+": "+msvReturnValues[4]+"\n";
								}
							}
						}
						else
						{
							bytesSent=0;
							msg+="" + mediaFile.displayName+": "+uvReturnValues[4]+"\n";
							smsg+=uvReturnValues[4]+"\n";
						}
						break;
					}
				}
				// The staged copy is removed after a successful transfer. On failure the break
				// above skips this line, so the file stays in the temp folder.
				Utilities.deleteFile(MainBackup.tempFolder + "Videos/Video_" + mediaFile.ID);
			}
		}
		catch (Exception updateE)
		{
			// An exception for one video is added to msg, and the loop goes on with the next item.
			AppLog.logException(updateE, "e");
			msg+=appContext.getString(R.string.Videos)+": "+appContext.getString(R.string.Failed)+": "+updateE.getMessage()+"."+appContext.getString(R.string.BreakLine);
		}

		// Cancellation is checked after each item, so the current file finishes before the loop
		// stops.
		if (MainBackup.backupCancelled)
			break;
	}
	if (database!=null)
		try
	{
		database.close();
	}
	catch (Exception updateE)
	{
		AppLog.logException(updateE, "e");
	}
	resultArr[0] = result;
	resultArr[1] = msg;
	resultArr[2] = smsg;
	resultArr[3] = bytesSent;
	resultArr[4] = filenum;
	return (resultArr);
}

/**
 * Copies one staged video from the temp folder into localFolder/<device>/Videos and returns [bytes
 * Long, filenum Integer]. It returns -1 with filenum+1 when free space is short, -10 with filenum
 * unchanged when the staged file is missing or empty, and 0 when the copy writes nothing;
 * otherwise it returns the copied byte count. filenum goes up by one once a copy is attempted.
 */
public static Object[] backupVideoFile(Context appContext,VideoItem mediaFile, String deviceNickName, int oldBK, ProgressDialog dialog,
		int filenum) 
{

	Object [] resultArr = new Object[2];
	// The defaults are 1 byte and the incoming filenum.
	resultArr[0] = new Long(1);
	resultArr[1] = filenum;

	long bytesSent=-10;

	Utilities u=new Utilities(appContext);

	if (oldBK==StateConstants.INTERACTIVE.intValue())	
	{
		// In interactive mode the first file of a run (filenum 0) clears the device's earlier
		// folder and zip, so older files do not mix into this backup.
		if (filenum==0)
		{
			if ((new File(MainBackup.localFolder+deviceNickName)).exists())
				Utilities.deleteFolder(MainBackup.localFolder+deviceNickName);
			File zf=new File(MainBackup.localFolder+deviceNickName+".zip");
			if (zf.exists())
				zf.delete();
		}
	}
	else
	{
		// Non-interactive runs always write under "Schedule" and show no progress.
		deviceNickName="Schedule";
		dialog=null;
	}

	long filespace = Utilities.getAvailableSpace();
	long requestSpace = 0;
	String fileName = "Video_"+mediaFile.ID;
	requestSpace += Utilities.getSize(MainBackup.tempFolder+"Videos/"+fileName);

	// Compares the staged file's size with the free space. For example, a 50 MB video with 40 MB
	// free returns -1 before any folder is created.
	if (requestSpace > filespace)
	{
		resultArr[0] = new Long(-1);
		resultArr[1] = filenum + 1;
		return (resultArr);
	}

	// backup file
	File dir=new File(MainBackup.localFolder+deviceNickName+"/Videos/");
	if (!dir.exists())
		dir.mkdirs();

	if (mediaFile==null)
	{
		bytesSent=0;
		resultArr[0] = new Long(bytesSent);
		resultArr[1] = filenum + 1;
		return (resultArr);
	}
	else
	{
		String fn=MainBackup.tempFolder+"Videos/Video_"+mediaFile.ID;
		File fromFile = new File(fn);

		long sz = 0;
		if (fromFile.exists())
			sz = Utilities.getFileLength(fromFile, "");

		if (!fromFile.exists() || sz == 0)
		{
			resultArr[0] = new Long(bytesSent);
			resultArr[1] = filenum;
			return (resultArr);
		}

		// record is ok
		if (oldBK==StateConstants.INTERACTIVE.intValue())	
			Utilities.updateProgress(dialog,appContext.getString(R.string.BackingUpVideos)+"\n"+appContext.getString(R.string.Copying)+" "+mediaFile.displayName, 100, 0, MyBackup.instance);

		// "B" is passed as the mode to copyFileWithProgress; the restore paths pass "R".
		bytesSent=u.copyFileWithProgress(MainBackup.tempFolder+"Videos/Video_"+mediaFile.ID,
				MainBackup.localFolder+deviceNickName+"/Videos/Video_"+mediaFile.ID,"B",dialog);

		filenum++;
		if (bytesSent<=0)
		{
			AppLog.logDebug("SaveToFromSDCard(), bytesSent==" + bytesSent);
			resultArr[0] = new Long(0);
			resultArr[1] = filenum;
			return (resultArr);
		}
	}

	resultArr[0] = new Long(bytesSent);
	resultArr[1] = filenum;
	return (resultArr);
}

/**
 * Runs a scheduled video backup. It makes sure the last backup's metadata database is in the temp
 * folder, works out which library videos that database does not yet list, and backs those up
 * through backupVideos. It returns the same five-element array as backupVideos. On an exception it
 * returns result true, the exception message, and the bytes and filenum known so far.
 */
public static Object[] prepareVideoBackup(Context appContext,int accountid, int howUpload,
		String deviceNickName,Hashtable<String,String> parameters, int filenum) 
{
	String msg="";
	String smsg="";
	long bytesSent=0;
	Utilities u=new Utilities(appContext);
	try 
	{
		List VideoList = new ArrayList();
		List selectedVideo = new ArrayList();

		Object [] resultArr = new Object[5];

		File pp = new File(MainBackup.localFolder+"Schedule/Videos/");
		if (!pp.exists()) pp.mkdirs();
		// The metadata file is fetched or copied only when no copy exists in the temp folder yet,
		// so an existing copy is reused.
		boolean metaExist = (new File(MainBackup.tempFolder+MainBackup.backupName+MainBackup.dbExtension).exists());
		if (!metaExist)
		{
			if (howUpload!=0)
			{
				
				// Makes up to four download attempts, and any non-negative result stops the loop.
				// Only four negative results give up, with an error array whose result is false.
				for (int ia = 0; ia < 4; ia++)
				{
		
					bytesSent=u.downloadFile(MainBackup.serverUrl+"/"+MainBackup.serverPath+"/GetMetaData.aspx?"+u.getAuthQuery()+
						"&ad="+accountid+"&f=Schedule",
						0,MainBackup.tempFolder,MainBackup.backupName+MainBackup.dbExtension,null);
					if (bytesSent==0||bytesSent>0)
						break;
				}
				if (bytesSent<0)
				{
					msg=appContext.getString(R.string.ErrorNetworkDownloadMeta);
					smsg=appContext.getString(R.string.ErrorNetworkDownloadMeta);
					resultArr[0] = false;
					resultArr[1] = msg;
					resultArr[2] = smsg;
					resultArr[3] = new Long(0);
					resultArr[4] = filenum;
					return(resultArr);

				}
			}
			else
			{
				// For local backups the newest file in the Schedule folder is copied in as
				// metadata. If that folder has no file, nothing is copied.
				String files = Utilities.getLatestFile(MainBackup.localFolder+"Schedule/"); 
				if (!files.equals(""))
				{
					u.copyFileWithProgress(MainBackup.localFolder+"Schedule/"+files,MainBackup.tempFolder+MainBackup.backupName+MainBackup.dbExtension,"B",null);
					bytesSent=0;
				}
			}
		}

		Object [] vv = loadVideosFromDatabase(appContext,MainBackup.tempFolder+MainBackup.backupName+MainBackup.dbExtension);

		List schedAllVideoList = (List) vv[0];

		vv = loadVideoLibrary(appContext);

		List allVideoList = (List) vv[0];
		for (int z=0; z<allVideoList.size(); z++)
		{

			VideoItem ci = (VideoItem) allVideoList.get(z);
			boolean foundinlib=false;

			for (int zz=0;zz<schedAllVideoList.size();zz++)
			{

				VideoItem SchedVideoItem=(VideoItem) schedAllVideoList.get(zz);

				// A library video counts as already backed up when an entry has the same display
				// name and the same size. For example, clip.mp4 at 1,000 bytes is skipped, but the
				// same name at 1,200 bytes is backed up again.
				if (ci.displayName.equals(SchedVideoItem.displayName)
						&& (ci.size == SchedVideoItem.size))
				{
					foundinlib=true;
					break;
				}
			}
			if (foundinlib==false) 
			{
				// Unmatched videos are marked checked, because backupVideos handles only checked
				// items.
				ci.isChecked=true;
				VideoList.add(ci);
			}
		}
		// Passes 1 for oldBK and no MyBackup, and keeps the chosen list in
		// MainBackup.scheduledVideos.
		resultArr=backupVideos(appContext,VideoList, 1,howUpload,null,deviceNickName,parameters,filenum);
		MainBackup.scheduledVideos=VideoList;
		return(resultArr);
	} 
	catch (Exception e) 
	{
		Object [] resultArra = new Object[5];
		AppLog.logException(e, "e");
		msg=e.getMessage();
		resultArra[0] = true;
		resultArra[1] = msg;
		resultArra[2] = "";
		resultArra[3] = new Long(bytesSent);
		resultArra[4] = filenum;
		return(resultArra);
	}
}
/**
 * Reads media_video2 from the database file at fileName into VideoItems, skipping rows with a null
 * display name. It returns [list, index], with the index built the same way as in
 * loadVideoLibrary. Items come back unchecked and sorted by VideoItemComparator.
 */
static Object[] loadVideosFromDatabase(Context appContext,String fileName)
{

	Cursor myBKCursor = null;
	SQLiteDatabase database=null;
	Object[] resultArr = new Object[2];
	List<VideoItem> videoList = new ArrayList<VideoItem>();
	List<HashMap<String, ?>> index = new ArrayList<HashMap<String, ?>>();

	try
	{
		database = Utilities.openDatabase(appContext,fileName);

		myBKCursor = database.rawQuery("Select _id,_data,_display_name,_size from media_video2 order by _display_name", null);

		if (myBKCursor.moveToFirst())
			do
				{
					VideoItem galleryItem = new VideoItem();
					galleryItem.ID=myBKCursor.getInt(myBKCursor.getColumnIndex("_id"));
					galleryItem.filePath=myBKCursor.getString(myBKCursor.getColumnIndex("_data"));

					String n= myBKCursor.getString(myBKCursor.getColumnIndex("_display_name"));
					// Rows that fail this null check are never added to the list, and so they are
					// absent from the index too.
					if (n!=null)
					{
						galleryItem.displayName=myBKCursor.getString(myBKCursor.getColumnIndex("_display_name"));
						galleryItem.size=myBKCursor.getLong(myBKCursor.getColumnIndex("_size"));
						galleryItem.isChecked=false;
						videoList.add(galleryItem);
					}
				}
			while (myBKCursor.moveToNext());
		Collections.sort(videoList, new VideoItemComparator());
		for (int i = 0; i < videoList.size(); i++)
		{
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put(Integer.toString(i), videoList.get(i));
			index.add(item);
		}
	}
	catch (Exception e)
	{
		AppLog.logException(e, "e");
		// a missing media_video2 table just means there is nothing to list
		if (!e.getMessage().contains("media_video2"))
			throw e;
	}
	finally
	{
		// The cursor and the database are closed in finally even when an exception is thrown, and
		// errors on close are ignored.
		if (myBKCursor!=null)
			try
		{
			myBKCursor.close();
		}
		catch (Exception e2)
		{
		}
		if (database!=null)
			try
		{
			database.close();
		}
		catch (Exception e2)
		{
		}
	}


	resultArr[0] = videoList;
	resultArr[1] = index;

	return resultArr;
}


/**
 * Uploads one staged video and returns a five-string result. The defaults of "1" mean that a
 * missing or empty staged file reports success with 1 byte and the unchanged filenum. Each call
 * edits the shared parameters table, setting mediaType, filenum and retry.
 */
public static String[] uploadVideoFile(Context appContext,VideoItem v, String deviceNickname, int oldBK, 
		Hashtable<String,String> parameters,ProgressDialog dialog, long filenum) 
{

	String[] resultArr = new String[5];


	resultArr[0] = "1";
	resultArr[1] = "1"; // bytesSent
	resultArr[2] = "1";
	resultArr[3] = "" + filenum; // filenum
	resultArr[4] = "";


	Utilities u = new Utilities(appContext);

	parameters.put("mediaType", LevelConstants.VIDEOS.toString());

	if (oldBK != StateConstants.INTERACTIVE.intValue())
	{
		deviceNickname = "Schedule";
		dialog = null;
	}

	File fromFile = new File(MainBackup.tempFolder + "Videos/Video_" + v.ID);

	long sz = fromFile.length();

	if (!fromFile.exists() || sz == 0)
	{
		return resultArr;
	}


	if (oldBK == StateConstants.INTERACTIVE.intValue())
	{
		Utilities.updateProgress(dialog, appContext.getString(R.string.BackingUpVideos) + "\n" +
			appContext.getString(R.string.Uploading) + " " + v.displayName, 100, 0,
			MyBackup.instance);
	}

	// Quota check: onlineSpaceTotal 1000, onlineSpaceUsed 600, usedSpace 300 and a 150-byte file
	// give 450 > 400. The upload is then refused, and filenum still goes up by one.
	if (MainBackup.usedSpace + sz > (MainBackup.onlineSpaceTotal - MainBackup.onlineSpaceUsed))
	{
		resultArr[0] = "0";
		resultArr[1] = "0";
		resultArr[2] = "0";
		resultArr[3] = "" + (filenum + 1);
		resultArr[4] = "Out of space exception";
		return (resultArr);
	}

	// The server receives the filenum before it is incremented, while the caller gets back the
	// incremented one.
	parameters.put("filenum", "" + (filenum));

	filenum++;

	// Makes up to four attempts, each tagged with its retry number 0 to 3. The loop stops on
	// success, on cancellation, or when the server reports out of space.
	for (int ia = 0; ia < 4; ia++)
	{
		parameters.put("retry", "" + ia);


		resultArr =
			u.uploadFile(MainBackup.serverUrl + "/" + MainBackup.serverPath + "/UploadFiles5.aspx",
			MainBackup.tempFolder + "Videos/Video_" + v.ID,
			MainBackup.backupName + MainBackup.pathSeparator + deviceNickname + MainBackup.pathSeparator + "Video_" +
			v.ID,
			parameters, dialog);

		// The uploader's result replaces the whole array, so the filenum is written back into slot
		// 3 after each attempt.
		resultArr[3] = "" + filenum;

		if (MainBackup.backupCancelled)
			return (resultArr);

		if (Integer.parseInt(resultArr[0].toString()) != 0)
			break;

		if (resultArr[4] != null)
		{
			if (resultArr[4].equals("Out of space exception"))
				return (resultArr);
		}
	}

	// The reported byte count is added to the running usedSpace, so the quota check above counts
	// files already sent in this run.
	MainBackup.usedSpace += Long.parseLong(resultArr[1].toString());


	if (Integer.parseInt(resultArr[0].toString()) != 0)
		return (resultArr);

	return (resultArr);
}

// iterate through selected media list
public static long restoreVideos(Context appContext,List chosenMediaFiles, int oldBK, ProgressDialog d) 
{
	// Copies each checked video from localFolder/restoreFolder/Videos back into the emptied temp
	// folder. It returns 0 on cancel and the first negative copy result on failure. Otherwise it
	// returns the last copy's result, or -10 when nothing was checked.
	Utilities u=new Utilities(appContext);
	
	Utilities.deleteFolder(MainBackup.tempFolder+"Videos");
	File chk = new File(MainBackup.tempFolder+"Videos");
	if (!chk.exists()) chk.mkdirs();
	
	long bytesSent=-10;
	
	for (int vg = 0; vg < chosenMediaFiles.size(); vg++)
	{
		VideoItem mediaFile = (VideoItem) chosenMediaFiles.get(vg);

		if (!mediaFile.isChecked())
			continue;

		Utilities.updateProgress(d,appContext.getString(R.string.RestoringVideos)+"\n"+appContext.getString(R.string.Copying)+" "+mediaFile.displayName, 100, 0, MyBackup.instance);
		bytesSent=u.copyFileWithProgress(MainBackup.localFolder+MainBackup.restoreFolder+"/Videos/Video_"+mediaFile.ID,
				MainBackup.tempFolder+"Videos/Video_"+mediaFile.ID,"R",d);

		if (MainBackup.restoreCancelled)
			return 0;

		if (bytesSent<0)
			return (bytesSent);
	}
	return bytesSent;
}

// iterate through selected media list
public static long downloadVideos(Context appContext,List chosenMediaFiles, int accountid, ProgressDialog d) 
{
	// Downloads each checked video from the server into the emptied temp folder as Video_<id>,
	// passing the item's size as the expected length. It returns 0 on cancel and the negative
	// result after four failed attempts. Otherwise it returns the last result, or -10 when nothing
	// was checked.
	Utilities u = new Utilities(appContext);
	long bytesSent = -10;

	Utilities.deleteFolder(MainBackup.tempFolder + "Videos");
	File chk = new File(MainBackup.tempFolder + "Videos");
	if (!chk.exists())
		chk.mkdirs();
	for (int vg = 0; vg < chosenMediaFiles.size(); vg++)
	{
		VideoItem mediaFile = (VideoItem) chosenMediaFiles.get(vg);

		if (!mediaFile.isChecked())
			continue;

		Utilities.updateProgress(d, appContext.getString(R.string.RestoringVideos) + "\n" +
			appContext.getString(R.string.Downloading) + " " + mediaFile.displayName, 100, 0,
			MyBackup.instance);

		for (int ia = 0; ia < 4; ia++)
		{
			bytesSent =
				u.downloadFile(MainBackup.serverUrl + "/" + MainBackup.serverPath + "/GetBackup.aspx?" + u.getAuthQuery() +
				"&ad=" + accountid + "&mt=" + LevelConstants.VIDEOS + "&f=" + MainBackup.restoreFolder + MainBackup.pathSeparator +
				"Video_" + mediaFile.ID, mediaFile.size, MainBackup.tempFolder +
				"/Videos/", "Video_" + mediaFile.ID, d);

			// Any non-negative result counts as success, including 0 bytes.
			if (bytesSent >= 0)
				break;
		}
		
		if (MainBackup.restoreCancelled)
			return 0;

		if (bytesSent < 0)
			return (bytesSent);
	}

	return bytesSent;
}

// iterate through selected media list
public static String relocateVideoPaths(Context appContext,List videoCopyList, ProgressDialog d) 
{
	// Copies each checked staged video to the path given by Utilities.resolveRestorePath and
	// returns a message with one line per video. alreadyDone holds directories that could not be
	// created. Once a directory is listed there, later videos in it skip the mkdirs attempt and go
	// straight to storageRoot/Videos.
	List<String> alreadyDone = new ArrayList();
	String msg="";
	Utilities u=new Utilities(appContext);	
	VideoItem vv = null;
	for (int vg = 0; vg < videoCopyList.size(); vg++)
	{
		try
		{
			vv = (VideoItem) videoCopyList.get(vg);

			if (!vv.isChecked())
				continue;

			Utilities.updateProgress(d,appContext.getString(R.string.RestoringVideos)+"\n"+vv.displayName, 100, 0, MyBackup.instance);

			vv.filePath = Utilities.resolveRestorePath(vv.filePath,LevelConstants.VIDEOS.intValue());
			long bytesSent =-10;
			boolean dirFailed = false;
			// The directory is the path up to and including its last slash; for example,
			// /sdcard/DCIM/a.mp4 gives /sdcard/DCIM/.
			String dirOfItem = vv.filePath.substring(0, vv.filePath.lastIndexOf("/") + 1);
			if (!alreadyDone.contains(dirOfItem))
			{
				try
				{
					File f = new File(dirOfItem);
					if (!f.exists())
						dirFailed = !f.mkdirs();

					// When the directory cannot be made, the fallback storageRoot/Videos is
					// created and the file's directory part is swapped for it. The a.mp4 above
					// then becomes storageRoot/Videos/a.mp4.
					if (dirFailed)
					{
						if (!alreadyDone.contains(dirOfItem))
						{
							alreadyDone.add(dirOfItem);
							f = new File((MainBackup.storageRoot + "/Videos"));
							if (!f.exists())
								f.mkdirs();
						}
						vv.filePath = vv.filePath.replace(dirOfItem,MainBackup.storageRoot + "/Videos/");
					}
				}
				catch (Exception js)
				{
					if (!alreadyDone.contains(dirOfItem))
					{
						alreadyDone.add(dirOfItem);
						File f = new File((MainBackup.storageRoot + "/Videos"));
						if (!f.exists())
							f.mkdirs();
					}
						vv.filePath = vv.filePath.replace(dirOfItem,MainBackup.storageRoot + "/Videos/");

				}
			}
			else
			{
				vv.filePath = vv.filePath.replace(dirOfItem,MainBackup.storageRoot + "/Videos/");
			}
			// Makes up to four copy attempts, and only a positive byte count counts as restored.
			for (int ia = 0; ia < 4; ia++)
			{
				bytesSent = u.copyFileWithProgress(MainBackup.tempFolder + "Videos/Video_" + vv.ID, vv.filePath,"R", d);
				if (bytesSent > 0)
					break;
			}
			if (bytesSent > 0)
				msg+=vv.displayName+"\n";
			else
				msg+=vv.displayName+": "+appContext.getString(R.string.Failed)+"."+appContext.getString(R.string.BreakLine);
		}
		catch (Exception e)
		{
			// An exception on one item is logged and added to msg, and the loop continues.
			AppLog.logException(e, "e");
			msg+=vv.displayName+": "+appContext.getString(R.string.Failed)+": "+e.getMessage()+"."+appContext.getString(R.string.BreakLine);
		}
	}
	return msg;
}

/**
 * Removes the row inserted for a failed video, matched by the id that backupVideos assigned.
 */
private static void deleteVideoRecord(SQLiteDatabase database,VideoItem updmediaFile)
{
	database.execSQL("delete from media_video2 where  _id = "+updmediaFile.ID);

}
}
