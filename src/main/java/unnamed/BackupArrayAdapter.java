package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.valratro.android.MyBackupPro.MyBackup;

public class BackupArrayAdapter extends ArrayAdapter
{
	final MyBackup backupActivity;
	
	
	public BackupArrayAdapter(MyBackup backupActivity, Context context, int layoutId, String[] backupStrings)
	{
	 super(context,layoutId,backupStrings);
	 this.backupActivity = backupActivity;
	 
	}
}
