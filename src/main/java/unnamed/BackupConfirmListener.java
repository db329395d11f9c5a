package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

/**
 * Handles the destination choice: which 0 is local, 1 online. target is the backup type picked
 * before. For target 0 the messages refer to applications.
 */
public class BackupConfirmListener implements DialogInterface.OnClickListener {

	final MainBackup mainBackup;

	int target;

	String backupKind;

	public BackupConfirmListener(MainBackup m, int target, String kind) {
		this.mainBackup = m;
		this.target = target;
		this.backupKind = kind;
	}

	/**
	 * Checks run in order, and the first failing one shows a message and stops: enabled flags,
	 * mounted storage for local, license, device id, network rules for online, then application
	 * and trial limits.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

		// first check, is local backup enabled?
		if (which == 0) {
			if (MainBackup.localBackupEnabled == false) {

				mainBackup.utilities
						.showAlert(mainBackup.context, mainBackup.context
								.getString(R.string.Info), mainBackup.context
								.getString(R.string.LocalBackupDisabled));
				return;
			}
		}

		// then check, is online storage support for backup is enabled?
		if (which == 1) {
			if (MainBackup.onlineBackupEnabled == false) {

				mainBackup.utilities
						.showAlert(mainBackup.context, mainBackup.context
								.getString(R.string.Info), mainBackup.context
								.getString(R.string.OnlineBackupDisabled));
				return;
			}
		}

		// okay, we come to the point to check if external storage is mounted/available at all, we need this
		// in order to write or read a backup file
		if ((which == 0) && (MainBackup.storageUnavailable == true)) {
			
			// first re-check if sd card or other storage might have become available in the meantime...
			MainBackup.checkStorage(mainBackup.context); 

			// if still not available ....
			if (MainBackup.storageUnavailable == true) {

				mainBackup.utilities
						.showAlert(mainBackup.context, mainBackup.context
								.getString(R.string.Error), mainBackup.context
								.getString(R.string.ExternalStorageNotMounted));
				
				return;
			}
		}

		// License type 2 only gets a purchase prompt for online backup, and nothing else runs.
		if ((which == 1) && (MainBackup.licenseType == 2)) {


			mainBackup.utilities.showPurchaseDialog(mainBackup.context
					.getString(R.string.PurchaseMBP), mainBackup.context
					.getString(R.string.PurchaseMessage));
			
		} 
		// without a user id, online backup needs a valid device id
		else if ((Utilities.hasUserId(mainBackup.context) == false) && (which == 1)
				&& (Utilities.isInvalidDeviceId(MainBackup.deviceId) == true)) {

			Utilities.showAlert(mainBackup.context, mainBackup.context.getString(R.string.Info),
					mainBackup.context.getString(R.string.DeviceIDInvalid));

		} else {

			// Before we start online or other network operation,
			// check flag for WIFI
			if (which == 1) {

				// getNetworkType is queried again for the roaming check below instead of being
				// kept.
				if ((MainBackup.wifiOnly == true)
						&& (mainBackup.utilities.getNetworkType() != NetworkType.WIFI
								.intValue())) {

					Utilities.showAlert(mainBackup.context, mainBackup.context
									.getString(R.string.Info), mainBackup.context
									.getString(R.string.ErrorWifionly));

					return;
				}

				// WIFI Only error was not thrown, now check roaming flag on
				// data connection
				if ((MainBackup.connectWhenRoaming == false)
						&& (mainBackup.utilities.getNetworkType() == NetworkType.ROAMING
								.intValue())) {

					Utilities.showAlert(mainBackup.context, mainBackup.context
									.getString(R.string.Info), mainBackup.context
									.getString(R.string.ErrorRoaming));

					return;

				}

				// check authentication disabled through admin
				if (MainBackup.authenticationState == 1) {

					Utilities.showAlert(mainBackup.context, mainBackup.context
									.getString(R.string.Info), mainBackup.context
									.getString(R.string.ErrorNoAuthentication));
					return;
				}

				// Check if Account Manager check is needed
				if (MainBackup.accountCheck == 1) {

					// The account check ends this click. The backup does not continue from here.
					mainBackup.utilities.showChangePasswordDialog("", "", "", "", "");
					return;
				}

				// End network statement block
			}

			// if online backup of applications is disabled, abort the backup and show message
			// dialog
			if ((which == 1) && (target == 0)
					&& (MainBackup.onlineAppBackup == 0)) {

				Utilities.showAlert(mainBackup.context, mainBackup.context
								.getString(R.string.Info), mainBackup.context
								.getString(R.string.ApplicationsOnlineBackupDisabled));

			} else {

				// trial version: block online backup of applications
				if ((MainBackup.licenseType == 1) && (which == 1) && (target == 0)) {
					// block backup of online for trials + show dialog
					
					final Utilities uu = mainBackup.utilities;
					uu.showAlert(mainBackup.context, mainBackup.context
									.getString(R.string.Info), mainBackup.context
									.getString(R.string.ApplicationsOnlineBackupRestoreTrial));

				} else {

					// special case: this backup type loads its own item list
					if (target == 1) {
						
						// Target 1 loads its own list through ItemListLoader and skips the
						// big-data warning.
						ItemListLoader listLoader = new ItemListLoader(this,which, backupKind);
						listLoader.loadItems();
						return;
					}

					// to avoid big traffic and connection losses, issue a warning
					// box for big backups over the Internet
					if (backupKind.equals("B") && (which == 1)) {
						// prepare preferences... 
						SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(mainBackup.context);

						// Defaults to true, so the warning shows until the neutral button saves
						// false.
						if (prefs.getBoolean("showBigDataOnlineWarning", true) == true) {
							// issue a little warning...
							new NonCancelableDialogBuilder(mainBackup.context)
							.setTitle(mainBackup.context.getString(R.string.Warning))
							.setMessage(mainBackup.context.getString(R.string.BackupBigDataWarning))
							.setPositiveButton(
									mainBackup.context.getString(R.string.Continue),
									new PositiveWarningListener(this, which))
									.setNeutralButton(
											mainBackup.context.getString(R.string.DontAskAgain),
											new NeutralWarningListener(this, which))
											.setNegativeButton(
													mainBackup.context.getString(R.string.Cancel),
													new CancelListener(this)).show();

						} else {
							// skip warning, go directly into backup
							// start app list loader with given mode
							new BackupListLoader(mainBackup,which,backupKind).start();
						}

					} else {
						// avoid big data warning and proceed
						new BackupListLoader(mainBackup,which,backupKind).start();
					}


				}

			}

		}

	}

}
