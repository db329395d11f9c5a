/*
 * Runnable that shows the license-not-valid info alert on the given MyBackup activity, using that
 * activity for both the dialog and its strings.
 */
package unnamed;

import com.valratro.android.MyBackupPro.MyBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

public final class LicenseInvalidNotifier implements Runnable {
    final MyBackup activity;

    public LicenseInvalidNotifier(MyBackup activity2)
    {
        activity = activity2;
    }

    public void run()
    {
    	Utilities.showAlert(activity, activity.getString(R.string.Info), activity.getString(R.string.LicneseNotValid));

    }
}
