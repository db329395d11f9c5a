package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.valratro.android.MyBackupPro.MyBackup;

public class BackupArrayAdapter extends ArrayAdapter
{
	final MyBackup backupActivity;
	
	
	public BackupArrayAdapter(MyBackup backupActivity, Context context, int autoCompleteId, String[] backupStrings)
	{
	 super(context,autoCompleteId,backupStrings);
	 this.backupActivity = backupActivity;
	 
	}
}
