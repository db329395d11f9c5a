/*
 * Records each tap in the item dialog into checkedItems by position and keeps the shared
 * checkedItemCount in step, adding one on check and subtracting one on uncheck.
 */
package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyBackupPro.MainBackup;

public class ItemCheckListener  implements android.content.DialogInterface.OnMultiChoiceClickListener {

     final MainBackup backup;

ItemCheckListener(MainBackup backup)
{
	this.backup = backup;
}

public void onClick(DialogInterface dialog, int which, boolean isChecked)
{
    this.backup.checkedItems.put(which,isChecked);

    if (isChecked)
    	MainBackup.checkedItemCount++;
    else
    	MainBackup.checkedItemCount--;

}
}
