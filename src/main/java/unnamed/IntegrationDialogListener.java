package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.valratro.android.MyBackupPro.AppItem;
import com.valratro.android.MyBackupPro.MyBackup;
import com.valratro.android.MyBackupRoot.R;

public class IntegrationDialogListener implements
		DialogInterface.OnClickListener {

	final MyBackup backup;

	public IntegrationDialogListener(MyBackup backup) {
		this.backup = backup;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Row 0 is email; any other row uses the same index into integrationApps, so dialog rows and
		// integrationApps must stay aligned.
		if (which == 0) // email
		{
			String message = backup.getString(R.string.IntegrationUserMsg);
			String body = backup.getString(R.string.IntegrationEmailBody);
			backup.mainBackup.utilities.showEmailDialog(backup, backup.getString(R.string.IntegrationWithMBP),
					message, backup.getString(R.string.IntegrationWithMBP), body);
		} else // go to the market for the app
		{
			AppItem app = backup.mainBackup.integrationApps.get(which);

			Intent intent;
			// Opens the store listing for the chosen app's package.
			intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id="
							+ app.appPackage));
			backup.startActivity(intent);
		}

	}

}
