/*
 * Background thread that fetches the list of backup sets, either from local storage (mode 0,
 * folder chosen by owner.type) or from the server (mode 1). It parses the list through the owner,
 * then posts a SetPickerRunnable to the UI thread. Every exit path dismisses the shared
 * MainBackup.progressDialog, so one must be showing before start(). Failures are reported with
 * showMessage rather than thrown to the caller.
 */
package unnamed;

import android.os.Environment;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupRoot.R;

class SetLoaderThread extends Thread
{
	ManageActionHandler owner;
	int mode;
	String action;
	
	SetLoaderThread(ManageActionHandler parent, int mode, String action)
	{
		owner = parent;
		this.mode = mode;
		this.action = action;
	}
	
	public void run()
	{
		try
		{
			if (mode == 0) //sets on local storage
			{
				try
				{
					// Unavailable storage is sent into the NullPointerException handler, so it and
					// a failing folder read share one reporting path.
					if (MainBackup.storageUnavailable) throw new java.lang.NullPointerException();
					if(owner.type == 0)
					{
						owner.sets = owner.retrieveBackupSet(MainBackup.localFolder);
					}
					else if(owner.type == 1)
					{
						owner.sets = owner.retrieveBackupSet(MainBackup.dataPath);
					}
				}
				catch (java.lang.NullPointerException e)
				{
					if (MainBackup.storageUnavailable)
					{
						AppLog.logException(new Exception("External Storage not mounted."), "e");
						MainBackup.progressDialog.dismiss();
						owner.backup.utilities.showMessage(owner.backup.context, owner.backup.context.getString(R.string.Error), owner.backup.context.getString(R.string.ExternalStorageNotMounted));
						return;
					}
					else if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
					{
						AppLog.logException(new Exception("External Storage not mounted."), "e");
						MainBackup.progressDialog.dismiss();
						owner.backup.utilities.showMessage(owner.backup.context, owner.backup.context.getString(R.string.Error), owner.backup.context.getString(R.string.ExternalStorageNotMounted)+"\n\n"+owner.backup.context.getString(R.string.ErrorGettingSet)+"\n\n"+owner.backup.context.getString(R.string.CurrentLocationPath)+" "+MainBackup.currentLocationPath);
						return;
					}
					else
					{
						// Any other NullPointerException goes to the outer handler, which logs it
						// and shows the generic set error.
						throw e;
					}
				}
				
				// Missing or empty local results give an info message, not an error.
				if(owner.sets == null || owner.sets.length == 0)
				{
					MainBackup.progressDialog.dismiss();
					owner.backup.utilities.showMessage(owner.backup.context,
										owner.backup.context.getString(R.string.Info),
										 	owner.backup.context.getString(R.string.ErrorGettingSet)+"\n\n"+owner.backup.context.getString(R.string.CurrentLocationPath)+" "+MainBackup.currentLocationPath);
					return;
				}
			}
			else if(mode == 1) //sets on the server
			{
				// The backup type is sent as the ad parameter after the auth query.
				owner.sets = owner.backup.utilities.requestLines(
						MainBackup.serverUrl+"/"+MainBackup.serverPath+"/GetBackupSet2.aspx?"+
						owner.backup.utilities.getAuthQuery()+
						"&ad="+
						owner.type);
				
				// A first line starting with ER is a server error, and only the text after those
				// two letters is shown, so "ERNo sets" displays "No sets".
				if(owner.sets[0].startsWith("ER"))
				{
					MainBackup.progressDialog.dismiss();
					owner.backup.utilities.showMessage(owner.backup.context, owner.backup.context.getString(R.string.Info),
							owner.sets[0].substring(2));
					return;
				}
			}
			
			owner.parseSets(owner.sets);
			MainBackup.progressDialog.dismiss();
			
			// The picker is a dialog, so it is built on the UI thread.
			owner.backup.activity.runOnUiThread(new SetPickerRunnable(this));
		}
		catch (Exception e)
		{
			AppLog.logException(e, "e");
			MainBackup.progressDialog.dismiss();

			owner.backup.utilities.showMessage(owner.backup.context, owner.backup.context.getString(R.string.Error), owner.backup.context.getString(R.string.ErrorGettingSet)+"\n\n"+owner.backup.context.getString(R.string.CurrentLocationPath)+" "+MainBackup.currentLocationPath);
		}
	}
}
