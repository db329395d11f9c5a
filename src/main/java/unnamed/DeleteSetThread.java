/*
 * Deletes the sets named in the task's fileList on a background thread and reports the result.
 * Target 0 deletes locally: with type 0 it removes a folder under localFolder, or otherwise that
 * name plus ".zip", and with type 1 it removes a file under dataPath. Target 1 sends the whole
 * list to the server, then fetches used and total online space for the message. Each path,
 * including an exception, dismisses the shared progress dialog before it shows a message.
 */
package unnamed;

import android.net.Uri;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupRoot.R;

import java.io.File;

class DeleteSetThread extends Thread {

     final DeleteSetTask owner;

 DeleteSetThread(DeleteSetTask owner) {
        super();
        this.owner = owner;
    }

public void run() {

	   	try
	   	{
	   		String[] deleteResponse;

		   	if (owner.target == 0)
		   	{
		   		owner.selectedNames = owner.fileList.split("~");

		   		for(int counter=0; counter < owner.selectedNames.length; counter++)
		   		{
		   			if (owner.type == 0)
			   		{
		   	            File setFile = new File(MainBackup.localFolder + owner.selectedNames[counter]);

		   	            if ( setFile.isDirectory())
		   	            	owner.backup.utilities.deleteFolder(MainBackup.localFolder + owner.selectedNames[counter]);
		   	            else
		   	            	owner.backup.utilities.deleteFile(MainBackup.localFolder + owner.selectedNames[counter] + ".zip");
			   		}
		   			else if (owner.type == 1)
		   				owner.backup.utilities.deleteFile(MainBackup.dataPath + owner.selectedNames[counter]);
		   		}

		   		owner.resultMessage = owner.backup.context.getString(R.string.SuccessDelete);

		   	    MainBackup.progressDialog.dismiss();
		        owner.backup.utilities.showMessage(owner.backup.context,owner.backup.context.getString(R.string.Done), owner.resultMessage);
		   	}
		    else if (owner.target == 1)
		    {
	   		    // The whole list goes URL-encoded in one request, together with the auth query and
	   		    // the type as "ad".
	   		    deleteResponse = owner.backup.utilities.requestLines(MainBackup.serverUrl + "/" + MainBackup.serverPath + "/DeleteBackupSet2.aspx?" + owner.backup.utilities.getAuthQuery() + "&ad=" + owner.type + "&f=" + Uri.encode(owner.fileList));
	   		    // A reply whose first line starts with "ER" is an error; the text after those two
	   		    // letters is shown.
	   		    if (!deleteResponse[0].startsWith("ER")) 	 {
	   		    	// Asks for space up to four times, with counter 0 to 3, and stops as soon as a
	   		    	// nonzero total arrives.
	   		    	for(int counter=0; counter <= 3; counter++)
	   		    	{
	   		            owner.backup.utilities.requestUsedSpace(MainBackup.serverUrl + "/" + MainBackup.serverPath + "/GetUsedOnlineSpace.aspx?" + owner.backup.utilities.getAuthQuery());

	   		    		if (MainBackup.onlineSpaceTotal != 0)
	   		    			break;
	   		    	}
					// Sizes use MB of 1,000,000 bytes. Used space is rounded up and free space
					// down; for example, 2,500,000 bytes used shows as 3MB.
					owner.resultMessage = owner.backup.context.getString(R.string.SuccessDelete) +  owner.backup.context.getString(R.string.BreakLine) +  owner.backup.context.getString(R.string.BreakLine) + owner.backup.context.getString(R.string.UsedSpaceOnline) + (long)Math.ceil(MainBackup.onlineSpaceUsed / 1000000.0) + "MB" + owner.backup.context.getString(R.string.BreakLine) + owner.backup.context.getString(R.string.FreeSpaceOnline) + (long)Math.floor((MainBackup.onlineSpaceTotal - MainBackup.onlineSpaceUsed) / 1000000L) + "MB" + owner.backup.context.getString(R.string.BreakLine) + owner.backup.context.getString(R.string.BreakLine);
					MainBackup.progressDialog.dismiss();
					// Edition 1 appends the ProHasMoreSpace note.
					if (MainBackup.appType == 1)
						owner.resultMessage += owner.backup.context.getString(R.string.ProHasMoreSpace);
					owner.backup.utilities.showMessage(owner.backup.context,owner.backup.context.getString(R.string.Done), owner.resultMessage);
	   		     }
	   		     else
	   		     {
	   		    	 MainBackup.progressDialog.dismiss();
	   		        owner.backup.utilities.showMessage(owner.backup.context, owner.backup.context.getString(R.string.Error), deleteResponse[0].substring(2));
	   		     }
			}

	   	}
	   	catch (Exception e)
	   	{
	   		// Any failure, local or online, ends in the same FailedDelete alert.
	   		AppLog.logException(e, "e");
	   		MainBackup.progressDialog.dismiss();
	   	    owner.backup.utilities.showMessage(owner.backup.context,owner.backup.context.getString(R.string.Error), owner.backup.context.getString(R.string.FailedDelete));
	   	}

	}
}
