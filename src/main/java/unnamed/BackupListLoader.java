/*
 * Holds one list request for LoaderThread: the storage choice, the backup kind and the arrays for
 * the loaded lists. start puts a non-cancellable progress dialog into MainBackup.progressDialog
 * before the thread runs, so the dialog exists by the time the thread begins.
 */
package unnamed;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupRoot.R;

/**
 * load various selectable/restorable lists such as
 * applications, photos, music, videos
 * shows a non cancelable progress dialog
 *
 */
public class BackupListLoader {


	final MainBackup mainBackup;
	
	/**
	 * mode is the storage choice from BackupConfirmListener: 0 local, 1 online. target is the
	 * backup kind string.
	 */
	int mode;
	
	String target;
	Object[] loadedData;
	String[] appNames;
	
	Object[] photoData;
	Object[] musicData;
	Object[] videoData;
	
	public BackupListLoader(MainBackup mainBackup, int mode, String target) {
		
		this.mainBackup = mainBackup;
		this.mode = mode;
		
		this.target = target;
	}

	/**
	 * Shows the progress dialog before the thread starts. The thread, or the list dialog it posts,
	 * dismisses it.
	 */
	public void start()
	{
		
		MainBackup.progressDialog = NonCancelableProgressDialog.showProgress(mainBackup.context, mainBackup.context.getString(R.string.PleaseWait), mainBackup.context.getString(R.string.GettingApps),true);
        
        // The thread gets this object, which carries mode, target and the result fields.
        Thread t = new LoaderThread(this);
        t.start();
	}
}
