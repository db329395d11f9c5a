package unnamed;

import android.content.Intent;
import android.view.View;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.MyBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyToolbox.MyToolbox;

public class MyToolboxClickListener implements View.OnClickListener
{
	final MyBackup backup;
	
	public MyToolboxClickListener(MyBackup backup)
	{
		this.backup = backup;
	}
	
	@Override
	public void onClick(View v)
	{
		try
		{
			if (backup.mainBackup.utilities.isReady())
			{
			 Intent myIntent = new Intent(backup,MyToolbox.class);
			 myIntent.putExtra("Active", backup.mainBackup.licenseValid);
			 myIntent.putExtra("localTempPath", MainBackup.localTempPath);
			
			 if (MainBackup.backupMode == 2)
			 {
			  boolean installed = Utilities.isPackageInstalled(MyBackup.appContext,"com.valratro.android.MyToolbox");
			  myIntent.putExtra("isInstalled", installed);
			 } else
			 {
			  myIntent.putExtra("isInstalled", true);
			 }
			
			 myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 backup.startActivity(myIntent);
			}
	   } catch (Exception e)
	   {
	 	System.out.print(e.getMessage());
	   }
	}	
}
