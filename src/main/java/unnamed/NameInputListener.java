/*
 * Handles OK in the backup name dialog: it cleans the typed name, rejects an empty or reserved
 * one, and otherwise starts the backup. In root mode with category 0 and at least one app, it
 * first asks through showTypeDialog for APKs, data or both. In every other case it calls
 * beginBackup directly. The name is stored on the planner, where BackupThread reads it later.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

class NameInputListener implements android.content.DialogInterface.OnClickListener {

     final BackupPlanner owner;

    final EditText nameInput;

 NameInputListener(BackupPlanner owner, EditText nameInput) {
         this.owner = owner;
         this.nameInput = nameInput;
     }

 public void onClick(DialogInterface dialog, int id) {

 	 // Trims spaces, then removes every listed punctuation character anywhere in the name; for
 	 // example, " My-Backup.1 " becomes "MyBackup1".
 	 owner.backupName = nameInput.getText().toString().trim();
 	 owner.backupName = owner.backupName.replace("~", "");
 	 owner.backupName = owner.backupName.replace("<", "");
 	 owner.backupName = owner.backupName.replace(">", "");

 	 owner.backupName = owner.backupName.replace("=", "");
 	 owner.backupName = owner.backupName.replace("+", "");
 	 owner.backupName = owner.backupName.replace("\"", "");
 	 owner.backupName = owner.backupName.replace("/", "");
 	 owner.backupName = owner.backupName.replace("\\", "");
 	 owner.backupName = owner.backupName.replace("'", "");
 	 owner.backupName = owner.backupName.replace(",", "");
 	 owner.backupName = owner.backupName.replace(".", "");
 	 owner.backupName = owner.backupName.replace(":", "");
 	 owner.backupName = owner.backupName.replace(";", "");

 	 owner.backupName = owner.backupName.replace("!", "");
 	 owner.backupName = owner.backupName.replace("@", "");
 	 owner.backupName = owner.backupName.replace("#", "");
 	 owner.backupName = owner.backupName.replace("$", "");
 	 owner.backupName = owner.backupName.replace("%", "");
 	 owner.backupName = owner.backupName.replace("^", "");
 	 owner.backupName = owner.backupName.replace("&", "");
 	 owner.backupName = owner.backupName.replace("*", "");
 	 owner.backupName = owner.backupName.replace("(", "");
 	 owner.backupName = owner.backupName.replace(")", "");
 	 owner.backupName = owner.backupName.replace("-", "");
 	 owner.backupName = owner.backupName.replace("+", "");
 	 owner.backupName = owner.backupName.replace("[", "");
 	 owner.backupName = owner.backupName.replace("]", "");
 	 owner.backupName = owner.backupName.replace("{", "");
 	 owner.backupName = owner.backupName.replace("}", "");

 	 // A name that is empty after cleaning, such as "...", starts no backup and shows no message.
 	 if (!owner.backupName.equals(""))
 	 {
 		 // The test ignores case, so "Schedule" is also rejected with an alert.
 		 if (owner.backupName.toLowerCase().equals("schedule"))
             Utilities.showAlert(owner.backup.context,owner.backup.context.getString(R.string.Error), owner.backup.context.getString(R.string.ScheduleReserved));
         else
         {
             // Keeps at most 50 characters; removing characters can only shorten the name that the
             // dialog's filter limited to 50.
             if (owner.backupName.length() > 50)
                 owner.backupName = owner.backupName.substring(0, 50);

             // ask type
             if (MainBackup.rootMode)
                 if (owner.category == 0)
                     if (MainBackup.appCount > 0)
                         owner.showTypeDialog();
                     else
                         owner.beginBackup();
                 else
                     owner.beginBackup();
             else
                 owner.beginBackup();
         }
 	 }
}
}
