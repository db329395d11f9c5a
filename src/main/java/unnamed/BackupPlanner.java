/*
 * Decides how a backup run starts and then launches it. For interactive runs, startBackup first
 * returns quietly if nothing is selected. Source "S" opens a schedule dialog instead of running.
 * An interactive run asks for a name, and the OK button reaches beginBackup or showTypeDialog
 * through NameInputListener. Scheduled and push runs check expiry and the device id, build a dated
 * name and call BackupOperation directly. beginBackup resets the shared static progress dialog and
 * cancel flag in MainBackup, then starts BackupThread, which reads this planner's fields.
 */
package unnamed;

import android.app.ProgressDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

import java.util.Calendar;

/**
 * Plans one backup run. Category 0 uses the static app, photo, music and video lists; category 1
 * uses checkedItems. Action StateConstants.INTERACTIVE prompts for a name, while actions SCHEDULED and PUSH run
 * at once and record schedule results.
 */
public class BackupPlanner {

     int category;

    int option;

    /**
     * Compared with "S" in startBackup, so it must not be null.
     */
    String source;

    int action;

    /**
     * Stays empty until NameInputListener or the scheduled path sets it; BackupThread copies it
     * when it runs, so it must be set before beginBackup.
     */
    String backupName;

    final MainBackup backup;

public BackupPlanner(MainBackup backup, int category, int option, String source, int action)
{
	this.backup = backup;

	this.backupName = "";
	this.action = StateConstants.INTERACTIVE;

	this.category = category;
	this.option = option;
	this.source = source;
	this.action = action;

}

public void startBackup()
{
		if (this.action == StateConstants.INTERACTIVE)
		{
			// Any one checked app, photo, music or video item is enough. Each of the four loops
			// stops at its first hit, and later loops still run but can only set the flag again.
			if (this.category == 0)
			{
				boolean isDataChecked = false;

				for(int counter=0; counter < MainBackup.installedApps.length; counter++)
				{
					if (MainBackup.installedApps[counter].appChecked)
					{
						isDataChecked=true;
						break;
					}
				}

				for(int counter=0; counter < MainBackup.photoList.size(); counter++)
				{
					if (MainBackup.photoList.get(counter).isChecked())
					{
						isDataChecked=true;
						break;
					}
				}

				for(int counter=0; counter < MainBackup.musicList.size(); counter++)
				{
					if (MainBackup.musicList.get(counter).isChecked())
					{
						isDataChecked=true;
						break;
					}
				}

				for(int counter=0; counter < MainBackup.videoList.size(); counter++)
				{
					if (MainBackup.videoList.get(counter).isChecked())
					{
						isDataChecked=true;
						break;
					}
				}

				// With nothing checked the method returns without any message, and no dialog
				// opens.
				if (!isDataChecked)
				{
					return;
				}

			}
			else if (this.category == 1)
			{
			   	// Category 1 reads checkedItems by position from 0 to size()-1, as filled by
			   	// ItemCheckListener or CheckAllListener.
			   	boolean hasSelection = false;

				for (int counter=0; counter < this.backup.checkedItems.size(); counter++)
				{
					if (this.backup.checkedItems.get(counter))
					{
						hasSelection = true;
						break;
					}
				}

		        if (!hasSelection)
		        {
		        	return;
		        }

			}
		}

	// The selection check above still runs first for interactive runs, even when the source is
	// "S".
	if (this.source.equals("S"))
	{
			ScheduleDialog sd = new ScheduleDialog(this.backup, this.option );
			sd.showDialog();
	}
	else
	{
		if (this.action == StateConstants.INTERACTIVE)
		{
			LinearLayout ll = new LinearLayout(this.backup.context );
			ll.setOrientation(LinearLayout.VERTICAL);

		    TextView tv = new TextView(this.backup.context );

		    EditText backupNameEditText = new EditText(this.backup.context );
		    backupNameEditText.setInputType(InputType.TYPE_CLASS_TEXT);


		    // Calendar months start at 0, hence the +1. Month and day are padded to two characters
		    // with '0', so month 3 becomes "03" in the suggested "AppsMedia_" or "Data_" name.
		    Calendar cal=Calendar.getInstance();

		    int curDay=cal.get(Calendar.DAY_OF_MONTH);
		    int curMonth=cal.get(Calendar.MONTH) + 1;
		    int curYear=cal.get(Calendar.YEAR);

		    InputFilter[] FilterArray = new InputFilter[1];
		    // The 50-character input limit matches the cut to 50 that NameInputListener applies
		    // after cleaning.
		    FilterArray[0] = new InputFilter.LengthFilter(50);

		    backupNameEditText.setFilters(FilterArray);

		    if (this.category == 0)
		    	backupNameEditText.setText("AppsMedia_" + curYear + "_" + Utilities.padString("" + curMonth , 2, '0', true) + "_" + Utilities.padString("" + curDay , 2, '0', true));
		    else if (this.category == 1)
		    	backupNameEditText.setText("Data_" + curYear + "_" + Utilities.padString("" + curMonth , 2, '0', true) + "_" + Utilities.padString("" + curDay , 2, '0', true));

		    tv.setText(this.backup.context.getString(R.string.NameBackup));

		    ll.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		    ll.addView(backupNameEditText,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		    NonCancelableDialogBuilder alert = new NonCancelableDialogBuilder(this.backup.context);

		    alert.setView(ll);

		    alert.setTitle(this.backup.context.getString(R.string.BackupName));

		    // OK cleans and stores the name and may start the backup. Cancel only closes the
		    // dialog and starts nothing.
		    alert.setPositiveButton(this.backup.context.getString(R.string.OK), new NameInputListener(this, backupNameEditText));

		    alert.setNeutralButton(this.backup.context.getString(R.string.Cancel), new CancelNameListener(this));

		    alert.show();

		}
		else if (this.action == StateConstants.SCHEDULED || this.action == StateConstants.PUSH)
		{
			// Scheduled and push runs show no progress dialog, so the shared static one is cleared
			// first.
			MainBackup.progressDialog = null;

			this.backup.expired = false;
			this.backup.utilities.checkExpired(this.backup.expired);

			// On expiry the run logs an "Expired" error and marks scheduleFailed only for
			// SCHEDULED runs. For both actions it then stops the schedule.
			if (this.backup.expired)
			{
				this.backup.utilities.logScheduleResult(this.backup.context, this.backup.scheduleId, this.backup.context.getString(R.string.ErrorBackup) + ": Expired", "Replace", this.action);
				if (this.action == StateConstants.SCHEDULED) this.backup.scheduleFailed = true;
				this.backup.utilities.stopSchedule(this.backup.scheduleId, this.backup.context, this.action);
			}

			else if (!Utilities.hasUserId(this.backup.context) && this.option == 1 && this.backup.utilities.isInvalidDeviceId(MainBackup.deviceId))
			{
				// With option 1, no stored user id and an invalid device id, the run fails the
				// same way as on expiry, with the DeviceIDInvalid text.
				this.backup.utilities.logScheduleResult(this.backup.context, this.backup.scheduleId, this.backup.context.getString(R.string.DeviceIDInvalid), "Replace", this.action);
				if (this.action == StateConstants.SCHEDULED) this.backup.scheduleFailed = true;
				this.backup.utilities.stopSchedule(this.backup.scheduleId, this.backup.context, this.action);
			}

			else
			{
			    Calendar cal=Calendar.getInstance();

			    int curDay=cal.get(Calendar.DAY_OF_MONTH);
			    int curMonth=cal.get(Calendar.MONTH) + 1;
			    int curYear=cal.get(Calendar.YEAR);

			    // The name is the schedule name, a space, then year_MM_dd; for example, month 11
			    // and day 4 give "..._11_04".
			    this.backupName = this.backup.scheduleName + " " + curYear + "_" + Utilities.padString("" + curMonth , 2, '0', true) + "_" + Utilities.padString("" + curDay , 2, '0', true);

			    this.backup.utilities.writeScheduleStart(this.backup.context, this.backup.scheduleId, this.action);

				BackupOperation mbf = new BackupOperation(this.backup, this.category, this.option, this.source, this.action, this.backupName);
			    // The retry flags below are read as soon as execute returns.
			    mbf.execute();

			    // run again with category 0 when any retry flag was set
			    if (mbf.retryApps || mbf.retryPhotos || mbf.retryMusic || mbf.retryVideos)
			    {
			    	// The flags are cleared on the old operation. A second operation then runs
			    	// with category 0 and the same option, source, action and name, after a new
			    	// wake lock is taken.
			    	mbf.retryApps = false;
			    	mbf.retryPhotos = false;
			    	mbf.retryMusic = false;
			    	mbf.retryVideos = false;

			    	WakeLocks.acquireWakeLock(this.backup.context);

			    	mbf = new BackupOperation(this.backup, 0, this.option, this.source, this.action, this.backupName);
			    	mbf.execute();
			    }
			}
		}
	}
}

/**
 * Replaces the shared progress dialog and gives it a key listener that knows the category, option
 * and name. backupCancelled is reset before the thread starts so that an earlier cancel does not
 * carry into this run.
 */
public void beginBackup()
{
	MainBackup.progressDialog = new NonCancelableProgressDialog(this.backup.context );

	MainBackup.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

	BackupCancelListener kl = new BackupCancelListener(this.backup.context, this.category, this.option, this.backupName);
	MainBackup.progressDialog.setOnKeyListener(kl);

	MainBackup.backupCancelled = false;

	MainBackup.backupThread = new BackupThread(this);
	MainBackup.backupThread.start();
}

/**
 * Writes the same type to every installed app; the listeners use 0 for APKs only, 1 for data only
 * and 2 for both.
 */
final void setBackupType(int type)
{
	for(int counter=0; counter < MainBackup.installedApps.length; counter++)
        MainBackup.installedApps[counter].backupType = type;
}

/**
 * The three buttons map to ApkOnlyListener, DataOnlyListener and ApkAndDataListener. Each one
 * saves the two preferences, sets the type and calls beginBackup.
 */
public void showTypeDialog()
{
    LinearLayout ll = new LinearLayout(this.backup.context );
    ll.setOrientation(LinearLayout.VERTICAL);

    TextView tv = new TextView(this.backup.context );

    String msg =  this.backup.context.getString(R.string.RootAppsBackupType)  + this.backup.context.getString(R.string.BreakLine);

    tv.setText(msg);

    ll.addView(tv);

    NonCancelableDialogBuilder alert = new NonCancelableDialogBuilder(this.backup.context);

    alert.setTitle(this.backup.context.getString(R.string.Info));

    alert.setView(ll);

    alert.setPositiveButton(this.backup.context.getString(R.string.Apks), new ApkOnlyListener(this));

    alert.setNeutralButton(this.backup.context.getString(R.string.DataCaps), new DataOnlyListener(this));

    alert.setNegativeButton(this.backup.context.getString(R.string.ApksData), new ApkAndDataListener(this));

    alert.show();

}

}
