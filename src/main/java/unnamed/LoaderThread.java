package unnamed;

import com.valratro.android.MyBackupPro.AppItem;
import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupRoot.R;

class LoaderThread extends Thread
{

	final BackupListLoader loader;
	
	LoaderThread(BackupListLoader m)
	{
		this.loader = m;
	}

	/**
	 * Runs off the UI thread. Results are stored on the loader, and the list dialog is posted back
	 * with runOnUiThread because views may only be touched on the UI thread.
	 */
	public void run()
    {

    	if (MainBackup.rootMode == true) {
    		loader.loadedData = AppBackupManager.getAppsIncludingSystem(loader.mainBackup.context);
    		// In root mode, null means the app query failed. The progress dialog is dismissed and
    		// photos, music and videos are not loaded.
    		if (loader.loadedData == null) {
    			// dismiss waiting dialog
        		MainBackup.progressDialog.dismiss();
    			// problems with root
	    		loader.mainBackup.utilities.showAlert(loader.mainBackup.context, loader.mainBackup.context.getString(R.string.Info), loader.mainBackup.context.getString(R.string.noOptionsOnForRoot));
	    		return;
    		}
    		// app names
    		loader.appNames = (String[]) loader.loadedData[0];
    		// app items
    		MainBackup.installedApps = (AppItem[]) loader.loadedData[1];
       	} else {
        	loader.loadedData = AppBackupManager.getUserApps(loader.mainBackup.context);
    		// app names
    		loader.appNames = (String[]) loader.loadedData[0];
    		// app items
    		MainBackup.installedApps = (AppItem[]) loader.loadedData[1];
       	}
    	
    	
    	// scan photo library on this new thread as well
        loader.photoData = PhotoBackupHelper.scanPhotoLibrary(loader.mainBackup.context);

        
        // scan the music library
        loader.musicData = MusicBackupHelper.queryMusicItems(loader.mainBackup.context);

        
        // get videos
        loader.videoData = VideoBackups.loadVideoLibrary(loader.mainBackup.context);

        // show the dialog on UI thread
        loader.mainBackup.activity.runOnUiThread(new ShowBackupListDialog(this));
    }
        

    
}
