/*
 * Runs a license check on its own thread only when the API level is 3 or higher and
 * Utilities.isLicensed reports backup as unlicensed. It first points the target's callback at the
 * replacement, then builds the target's checker from its backup's context, package name and device
 * id before calling checkLicense; any exception is only printed.
 */
package unnamed;

import com.android.vending.licensing.bbbb;
import com.android.vending.licensing.dddd;
import com.android.vending.licensing.qqqq;
import com.valratro.android.MyBackupPro.LicenseCallback;
import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.MyBackup;
import com.valratro.android.MyBackupPro.Utilities;

public class LicenseCheckThread extends Thread
{
	final LicenseCallback target;
	private final MyBackup backup;
	private final LicenseCallback replacement;
	
	public LicenseCheckThread(LicenseCallback target, MyBackup backup, LicenseCallback c)
	{
		this.target = target;
		this.backup = backup;
		this.replacement = c;
	}
	
	public void run() 
	{
	   	if (MainBackup.sdkVersion >= 3 && !Utilities.isLicensed(backup))
	   	{
			try
			{
				target.callback = replacement;
				
				target.licenseChecker = new bbbb(1, target.backup.getApplicationContext(), 2,
						new dddd(target.backup, new qqqq(MyBackup.dataBytes, target.backup.getPackageName(), MainBackup.deviceId)), 6,
						"YOUR_BASE64_PUBLIC_KEY");
				target.checkLicense();
			}
			catch (Exception e)
			{
				System.out.print(e);
			}				
		}
	}
}
