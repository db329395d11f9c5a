/*
 * Drives a restore from the user's selection to the worker thread. showOverwriteWarning checks
 * backup.selectedItems against backup.appItems and builds the warning view. Its Yes button leads
 * through StartRestoreListener to startRestore, which takes the locks, replaces the shared
 * progress dialog and starts DataRestoreThread. That thread then reads and writes this object's
 * itemCount, extraWarning and has* fields to build its summary.
 */
package unnamed;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupPro.WifiLock;
import com.valratro.android.MyBackupRoot.R;

/**
 * Checks the selected items, shows a warning listing which data will be overwritten, and on Yes
 * starts DataRestoreThread with a horizontal progress dialog.
 */
public class DataRestoreController
{
    /**
     * The owning screen. Its selectedItems, appItems, context and activity are read throughout,
     * here and in DataRestoreThread.
     */
    final MainBackup backup;

    /**
     * Warning texts start empty; showOverwriteWarning only appends to overwriteWarning.
     */
    String overwriteWarning;
    /**
     * extraWarning collects the result line of each item, which DataRestoreThread writes.
     */
    String extraWarning;
    String pendingWarning;

    boolean hasContacts;
    boolean hasCalendar;
    boolean hasApn;
    boolean hasSelection;
    /**
     * hasOtherData and hasOtherSettings are set by DataRestoreThread, not by this class.
     */
    boolean hasOtherData;
    boolean hasOtherSettings;

    /**
     * itemCount counts items restored successfully. Only this constructor resets it, so each
     * controller serves a single restore.
     */
    int itemCount;
    int mode;

    public DataRestoreController(MainBackup backup, int mode)
    {
        this.backup = backup;

        overwriteWarning = "";
        extraWarning = "";
        pendingWarning = "";

        hasContacts = false;
        hasCalendar = false;
        hasApn = false;
        hasSelection = false;
        hasOtherData = false;
        hasOtherSettings = false;

        itemCount = 0;

        this.mode = mode;
    }

    /**
     * Shows nothing and returns silently when no item is selected.
     */
    public void showOverwriteWarning()
    {    
        // The first pass stops at the first selected item. With none selected, no dialog appears
        // and no restore can start.
        for(int i = 0; i < backup.selectedItems.length; i++)
        {
            if (backup.selectedItems[i])
            {
                hasSelection = true;
                break;
            }
        }

        if (hasSelection)
        {
            // selectedItems and appItems are read by the same index, so appItems needs at least
            // selectedItems.length entries. Only selected items set the flags.
            for(int i = 0; i < backup.selectedItems.length; i++)
            {
                if (backup.selectedItems[i])
                {
                    // 0, 14 and 18 are the AppIDs that DataRestoreThread sends to the contacts,
                    // calendar and APN restores.
                    if (backup.appItems.get(i).AppID == 0) hasContacts = true;
                    if (backup.appItems.get(i).AppID == 14) hasCalendar = true;
                    if (backup.appItems.get(i).AppID == 18) hasApn = true;
                }
            }
            
            LinearLayout ll = new LinearLayout(backup.context);
            ll.setOrientation(LinearLayout.VERTICAL);
    		TextView tv = new TextView(backup.context);
    		TextView tv1 = new TextView(backup.context);
    		// The first view always holds the overwrite notice, whatever was selected.
    		tv.setText(backup.context.getString(R.string.OverwriteData) + backup.context.getString(R.string.BreakLine));
            ll.addView(tv);
            
            if (hasCalendar)
            {
            	String calendarName = CalendarBackup.getCalendarName(backup.context.getContentResolver());
            	
            	// Without a calendar name, no calendar line is added even when a calendar item is
            	// selected.
            	if(calendarName != null)
            	{
            		overwriteWarning += (backup.context.getString(R.string.calendarWarning) + " " + calendarName + backup.context.getString(R.string.BreakLine));
            	}
            	
            }

            if (hasApn)
            {
                // The APN line also gets a break in front. With both items selected, the text is
                // the calendar line, a break, a break, the APN line and a final break.
                overwriteWarning += (backup.context.getString(R.string.BreakLine) + backup.context.getString(R.string.apnWarning) + backup.context.getString(R.string.BreakLine));
            }

            // The red warning view is added only if some warning text was built.
            if (!overwriteWarning.equals(""))
            {
                tv1.setText(overwriteWarning);
                tv1.setTextColor(Color.RED);
                ll.addView(tv1);
            }
            
            NonCancelableDialogBuilder overwriteWarningBuilder = new NonCancelableDialogBuilder(backup.context);
            overwriteWarningBuilder.setTitle(backup.context.getString(R.string.Info));
            overwriteWarningBuilder.setView(ll);
            // Yes starts the restore through StartRestoreListener. No only dismisses the dialog,
            // so no lock has been taken at that point.
            overwriteWarningBuilder.setPositiveButton(backup.context.getString(R.string.Yes), new StartRestoreListener(this));
            overwriteWarningBuilder.setNeutralButton(backup.context.getString(R.string.No), new DismissOnClickListener());

            overwriteWarningBuilder.show();
        }
    }

    /**
     * syncFlag 1 also takes the Wi-Fi lock. The wake lock is taken on every call.
     */
    final void startRestore(int syncFlag)
	{
		// DataRestoreThread releases this wake lock at its end on both paths. It releases the
		// Wi-Fi lock only for mode 1, which matches the condition below.
		WakeLocks.acquireSecondaryWakeLock(backup.context);

		if(syncFlag == 1)
		{
			WifiLock.acquire(backup.context);
		}
		    	
		// A new dialog replaces the shared static one on each run. The worker updates and
		// dismisses whatever MainBackup.progressDialog holds at that time.
		MainBackup.progressDialog = new NonCancelableProgressDialog(backup.context);
    	MainBackup.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	MainBackup.progressDialog.setCancelable(false);
    	
    	// selectedCount is static, so it is reset first to keep counts from an earlier run from
    	// adding up.
    	MainBackup.selectedCount=0;
    	// The progress maximum is the number of selected items. For example, 3 of 10 selected
    	// gives a bar out of 3.
    	for (int i=0; i<backup.selectedItems.length;i++) { if (backup.selectedItems[i]) MainBackup.selectedCount++; }
    	
		// Sets the maximum to selectedCount and the position to 0. DataRestoreThread later moves
		// the position to itemCount.
		Utilities.updateProgress(MainBackup.progressDialog, backup.context.getString(R.string.RestoringData), MainBackup.selectedCount, 0, backup.activity);
		MainBackup.progressDialog.show();

		// The dialog is set up and shown before the worker starts, so the worker can update it.
		new DataRestoreThread(this, syncFlag).start();
		
	}
}
