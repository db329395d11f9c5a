/*
 * Receives the repeating schedule alarm and either starts the scheduler service for the schedule
 * ID carried in the intent or, if a scheduler is already running, marks that schedule as scheduled
 * and logs that it could not start. It takes a wake lock first, and any exception ends the
 * broadcast silently.
 */
package com.valratro.android.MyBackupPro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.valratro.android.MyBackupRoot.R;

import unnamed.StateConstants;
import unnamed.WakeLocks;

public class RepeatingAlarm extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		try
		{
			WakeLocks.acquireWakeLock(context);
			// Stays -1 when the intent carries no extras, and that ID is then passed on to the
			// status update or the service.
			int ID = -1;
			Bundle extras = intent.getExtras();
			if (extras != null)
			{
				Object obj = extras.get("ID");
				// Concatenating with an empty string turns an Integer or String extra into text
				// before parsing; for example, Integer 7 becomes "7" and then 7. Text that is not
				// an integer throws and drops to the catch.
				String sID = "" + obj;
        		ID = Integer.parseInt(sID);
			}
        	// The toast is shown before the running check, so it appears in both branches.
        	Toast.makeText(context, context.getString(R.string.ScheduleServiceStarted), Toast.LENGTH_SHORT).show();

        	// A schedule is already running: report it instead of
        	// starting the scheduler service again.
        	if (Utilities.isSchedulerRunning())
        	{
             // Keeps the status at SCHEDULED and records the rejection with the "Replace" mode,
             // instead of starting a second scheduler.
             Utilities.setScheduleStatus(context, ID, StateConstants.SCHEDULED);                     
             Utilities.logScheduleResult(context, ID,
            	 context.getString(R.string.ErrorInitializingScheduler) +
            	 ":" + context.getString(R.string.SchedulerAlreadyRunning), "Replace", StateConstants.SCHEDULED);
        	}
        	else
        	{
        	   Intent i = new Intent(context, SchedulerService.class);
        	   // SchedulerService receives the ID under the same "ID" key this receiver reads.
        	   i.putExtra("ID", ID);
         	context.startService(i);
        	}
		}
		catch(Exception ex)
		{
		   // Errors are ignored
		}
	}
}
