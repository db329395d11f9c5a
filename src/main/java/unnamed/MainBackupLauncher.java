/*
 * Starts MainBackup with the target's backup when run, so the launch can be posted as a Runnable.
 */
package unnamed;

import com.valratro.android.MyBackupPro.LicenseCallback;
import com.valratro.android.MyBackupPro.MainBackup;

public class MainBackupLauncher implements Runnable
{
	final LicenseCallback target;

	public MainBackupLauncher(LicenseCallback target)
	{
		this.target = target;
	}
	
	public void run()
	{
		MainBackup.start(target.backup);
	}

}
