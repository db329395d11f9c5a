/*
 * Copies each checkbox toggle from a multi-choice dialog into MainBackup.selectedItems at the
 * clicked item's position.
 */
package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyBackupPro.MainBackup;

public class BackupSelectionListener implements DialogInterface.OnMultiChoiceClickListener {

	final MainBackup backup;

	BackupSelectionListener(final MainBackup backup) {
		this.backup = backup;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
		this.backup.selectedItems[which] = isChecked;
	}
}
