/*
 * Builds a '~'-separated list of the backup sets marked in selectedSets and hands it to
 * DeleteSetThread, which deletes them while a progress dialog shows. Type 0 lists plain set names
 * and type 1 adds ".zip" to each. Target is passed on to the thread, where 0 means local and 1
 * means the server.
 */
package unnamed;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupRoot.R;

public class DeleteSetTask {

     Boolean hasSelection;

    String fileList;

    String resultMessage;

    int type;

    int target;

    String[] selectedNames;

    final MainBackup backup;

	public DeleteSetTask(MainBackup backup, int type, int target)
	{
		this.backup = backup;
		this.hasSelection = false;
	    this.fileList = "";
		this.resultMessage = "";
	    this.type = type;
	    this.target = target;
	}

	public void startDelete()
	{
	    // When no set is marked, nothing happens at all, not even a message.
	    for(int counter=0; counter < this.backup.selectedSets.length; counter++)
	    {
	    	if (this.backup.selectedSets[counter])
	    	{
	    		this.hasSelection = true;
	    		break;
	    	}
	    }

	    if (hasSelection)
	    {
		    // Set names are taken from setNames at the same index as their flag in selectedSets.
		    for(int counter=0; counter < this.backup.selectedSets.length; counter++)
		    {
		    	if (this.backup.selectedSets[counter])
		    	{
		    		if (this.type == 0)
		    		{
		    			if (this.target == 0)
		    				this.fileList += this.backup.setNames[counter] + "~";
		    			else
		    				this.fileList += this.backup.setNames[counter] + "~";
		    		}
		    		else if (this.type == 1)
		    			this.fileList += this.backup.setNames[counter] + ".zip~";
		    	}
		    }

		    if (this.fileList != "")
		    {
                // Drops the trailing '~'; for example, "A~B~" becomes "A~B".
                this.fileList = this.fileList.substring(0, this.fileList.length() - 1);

				MainBackup.progressDialog = NonCancelableProgressDialog.showProgress(this.backup.context, this.backup.context.getString(R.string.PleaseWait), this.backup.context.getString(R.string.DeletingSets), true);
		        new DeleteSetThread(this).start();
		    }
	    }
	}
}
