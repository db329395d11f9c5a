package unnamed;

import android.view.View;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

public class BackupButtonListener implements View.OnClickListener {

	final MainBackup mainBackup;
	
	public BackupButtonListener(MainBackup mainBackup) {
		this.mainBackup = mainBackup;
	}
	
	@Override
	public void onClick(View v) {
		
		// Does nothing unless utilities.isReady returns true.
		if (mainBackup.utilities.isReady() == true) {
           

            // get the device id number
            MainBackup.deviceId = Utilities.getDeviceId(mainBackup.context);

            MainBackup.dbExtension = ".mbp";

            // reset counters
            MainBackup.appCount = 0;
            MainBackup.photoCount = 0;
            MainBackup.musicCount = 0;
            MainBackup.videoCount = 0;
            MainBackup.dataCount = 0;
            // root mode: su works and the user allowed it
            MainBackup.rootMode = MainBackup.rootAvailable && MainBackup.useRoot;

            // open a new dialog present the selections for the backup type
            new NonCancelableDialogBuilder(mainBackup.context)
                    .setTitle(mainBackup.context.getString(R.string.BackupQuestionMark))
                    .setItems(R.array.BackupAppsData, new BackupTargetListener(mainBackup))
                    .show();
          
		}
		
	}

}
