/*
 * Runs a scheduled backup as a foreground service. Each start call reads the schedule ID from the
 * intent, posts an ongoing notification and starts a SchedulerThread; onCreate also posts a
 * ManualStartTask five seconds later. loadSchedule fills the backup settings and
 * mainBackup.scheduledApps from mybackup.db and a serialized file. onDestroy leaves the foreground
 * state, releases locks outside root mode and shows a result notification. scheduleId is shared as
 * notification ID, PendingIntent request code, query key and file-name suffix, so initForeground
 * must set it before the other steps use it.
 */
package com.valratro.android.MyBackupPro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.valratro.android.MyBackupRoot.R;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.AppLog;
import unnamed.ManualStartTask;
import unnamed.SchedulerThread;
import unnamed.SchedulerBinder;
import unnamed.WakeLocks;
import unnamed.ModeConstants;

public class SchedulerService extends Service {
    String				backupTypes	= "";
    public int					backupLocation, backupMaxFiles;
    public int				dayOfWeek;
    int							backupFreq;
	public MainBackup		mainBackup;
	/**
	 * Stays -1 until an intent carrying an "ID" extra is handled.
	 */
	public Integer			scheduleId		= -1;
	public Context	 context			= this;

	private NotificationManager	 notificationManager;
	private Method				 setForegroundMethod;
	private Method				 startForegroundMethod;
	private Method				 stopForegroundMethod;
	private final Class[]			 setForegroundParamTypes	= new Class[] {boolean.class};
	private final Class[]			 startForegroundParamTypes	= new Class[] {int.class, Notification.class};
	private final Class[]			 stopForegroundParamTypes	= new Class[] {boolean.class};
	/**
	 * Argument arrays are allocated once and refilled before each reflective call.
	 */
	private Object[]				 setForegroundArgs	= new Object[1];
	private Object[]				 startForegroundArgs	= new Object[2];
	private Object[]				 stopForegroundArgs	= new Object[1];
	private boolean			 started = false;

	/**
	 * These static accessors let code outside the instance reach the private initForeground, the
	 * started flag, the worker start and loadSchedule.
	 */
	static public void handleIntent(SchedulerService who, Intent intent) {
		who.initForeground(intent);
	}
	
	static public boolean isStarted(SchedulerService who) {
		return who.started;
	}
	static public boolean setStarted(SchedulerService who, boolean started) {
		// Returns the value just assigned.
		return who.started = started;
	}

	static public void launchWorker(SchedulerService who) {
		who.startWorkerThread();
	}
	static public boolean tryLoadSchedule(SchedulerService who) {
		return who.loadSchedule();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Any start call sets started, while onCreate clears it, so it is false only between
		// creation and the first start call.
		started = true;
		Log.d(AppLog.tag, "onStart called regulary");
		// With a null intent, initForeground keeps the scheduleId already held.
		if (intent == null)
			Log.d(AppLog.tag, "onStart called again after shutdown");
		
		initForeground(intent);
		
		startWorkerThread();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		started = true;
		Log.d(AppLog.tag, "onStartCommand called regulary");
		if (intent == null)
			Log.d(AppLog.tag, "onStartCommand called again after shutdown");
		
		initForeground(intent);
		
		startWorkerThread();
        // Asks the system to restart the service with the last intent if its process is killed, so
        // the schedule ID arrives again.
        return Service.START_REDELIVER_INTENT;
    }
	  
	@Override
	public void onCreate(){
		started = false;
		Log.d(AppLog.tag, "onCreate called regulary");
        // The Handler binds to the thread calling onCreate, and ManualStartTask runs there 5000 ms
        // later.
        new Handler().postDelayed(
        		new ManualStartTask(this)
        		, 5000
        		);
	}
	
	/**
	 * Each call starts a new SchedulerThread, so two start calls give two worker threads.
	 */
	private synchronized void startWorkerThread() {
		new SchedulerThread(this).start();
	}
	
	private void initForeground(Intent intent) {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        try {
            // getMethod finds public methods inherited from Service, here startForeground(int,
            // Notification) and stopForeground(boolean).
            startForegroundMethod = getClass().getMethod("startForeground", startForegroundParamTypes);
            stopForegroundMethod = getClass().getMethod("stopForeground", stopForegroundParamTypes);
        } catch (NoSuchMethodException e) {
            // Running on an older platform: setForeground is used instead.
            startForegroundMethod = stopForegroundMethod = null;
        }
        try {
            if (startForegroundMethod == null)
                setForegroundMethod = getClass().getMethod("setForeground", setForegroundParamTypes);
        } catch (NoSuchMethodException e) {
            // If neither API exists, the start call fails with this exception and no notification
            // is posted.
            throw new IllegalStateException("OS doesn't have Service.startForeground OR Service.setForeground!");
        }

        Bundle params = intent == null ? null : intent.getExtras();
		// Concatenating with "" accepts Integer or String extras, so Integer 3 becomes "3" and
		// then 3. A bundle without "ID" yields "null", and parseInt throws NumberFormatException.
		if (params != null)
			scheduleId = Integer.parseInt((params.get("ID") + ""));
		
		CharSequence textString = getText(R.string.ScheduleServiceStarted);
		Notification noti = new Notification(R.drawable.icon_36x36, textString, System.currentTimeMillis());
        
        // Sets an activity to be launched to view the scheduled info
        Intent progress = new Intent(context, MyBackup.class);
        progress.putExtra("ID", scheduleId);
        // A time-based data URI makes each Intent distinct, so the system does not reuse an
        // earlier PendingIntent with other extras.
        progress.setData(Uri.parse("custom://" + System.currentTimeMillis()));
        progress.putExtra("MainBackupFlags", ModeConstants.one);
        // FLAG_ONE_SHOT lets this PendingIntent be sent once only.
        PendingIntent contentIntent = PendingIntent.getActivity(context, scheduleId, progress, PendingIntent.FLAG_ONE_SHOT);
        noti.setLatestEventInfo(context, context.getText(R.string.ScheduleService), textString, contentIntent); // TRIGGER OF INTENT ON CLICK
        postForegroundNotification(scheduleId, noti);
	}

	/**
	 * Returns true only when backupFreq is 0, or backupFreq is 1 with dayOfWeek 1. Any
	 * exception returns false. mainBackup must already be set.
	 */
	private boolean loadSchedule(){
		Cursor c = null;
		SQLiteDatabase db = null;
		FileInputStream fis = null;
		boolean reschedule = false;

		try {
			Utilities utilities = mainBackup.utilities;
			db = utilities.openDatabase(context, "mybackup.db");
			// Query the schedule row and return cursor
			c = db.rawQuery("Select * from schedule where _id = " + scheduleId, null);
			int columnBackupLocation = c.getColumnIndex("whichBackupLocation");
			int columnBackupTypes = c.getColumnIndex("whichBackupTypes");
			int columnBackupFreq = c.getColumnIndex("BackupFreq");
			int columnBackupMaxFiles = c.getColumnIndex("BackupMaxFiles");

			// When several rows match, the last row's values win. With no row, the fields keep
			// their previous values.
			if (c.moveToFirst()) {
				do {
					backupLocation = c.getInt(columnBackupLocation);
					backupTypes = c.getString(columnBackupTypes);
					backupFreq = c.getInt(columnBackupFreq);
					backupMaxFiles = c.getInt(columnBackupMaxFiles);
				} while (c.moveToNext());
			}

			// Now load the list of scheduled apps
			System.out.println("Creating File/Object input stream...");
			// The file name is the prefix followed by the ID, so ID 4 reads ScheduledApps.ser4.
			fis = context.openFileInput("ScheduledApps.ser"
					+ scheduleId);
			ObjectInputStream is = new ObjectInputStream(fis);
			System.out.println("Loading Hashtable Object...");
			// If readObject throws, scheduledApps is left as this empty list.
			mainBackup.scheduledApps = new ArrayList<>();
			mainBackup.scheduledApps = (List) is.readObject();
			System.out.println("Closing all input streams...\n");
			// close the input streams
			is.close();
			fis.close();
			if (backupFreq == 0) {
				reschedule = true;
			} else {
				if (backupFreq == 1) {
					if (dayOfWeek == Calendar.SUNDAY) { reschedule = true; }
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing file or an unknown class, is logged and returns
			// false. Fields read before the failure stay set.
			AppLog.logException(e, "e");
		} finally {
			// Always want to close the database.
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e) {
				// do nothing
			}
			try {
				if (db != null) {
					db.close();
				}
			} catch (Exception e) {
				// do nothing
			}
			// Closes the schedule's file too when readObject threw.
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
				// do nothing
			}
		}
		return reschedule;
	}
	
	private String getStatusMessage() {
		String[] fields;

		// A first field of "-1" marks a failed read; otherwise index 7 holds the status text,
		// where empty means success.
		fields = mainBackup.utilities.getScheduleFields(this.scheduleId);

		if (!fields[0].equals("-1")) {
			return fields[7];
		} else {
			return "Could not open Schedule DB";
		}

	} // getStatusMessage
	
	@Override
	public synchronized void onDestroy() {
		String status = "";
		try {
			// This runs before any result notification. On the old API it cancels this ID, and
			// cancelling afterwards would remove the result just posted under the same ID.
			stopForegroundNotification(scheduleId);

			Log.d(AppLog.tag, "onDestroy called regulary for schedID:" + scheduleId);
			Log.d(AppLog.tag, "onDestroy SchedListSize = " + MainBackup.schedsList.size());

			if (!Utilities.isRootMode()){
			    // reset the backup directory
				MainBackup.tempFolder = MainBackup.basePath
				+ "/valratro/MyBackup/temp/";
				
				WifiLock.release();
			}

			// The result is shown only when mainBackup exists and the schedule finished.
			if (mainBackup != null && mainBackup.scheduleFinished) {

				status = getStatusMessage();

				if (status.equals("")) {
					// This is the same frequency test as in loadSchedule. Success is announced
					// only when the showScheduleSuccess preference is true, which defaults to
					// false.
					if (backupFreq == 0 ||
							(backupFreq == 1 && dayOfWeek == Calendar.SUNDAY)) {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
						boolean scheduleSuccess = prefs.getBoolean("showScheduleSuccess", false);
						if (scheduleSuccess)
							showNotification(context.getString(R.string.ScheduleSuccess), R.drawable.icon_36x36);
					}
				} else {
					if (backupFreq == 0 ||
							(backupFreq == 1 && dayOfWeek == Calendar.SUNDAY))
						showNotification(status, R.drawable.iconerror);
				}

				if (!Utilities.isRootMode())
					WakeLocks.releaseWakeLock(context);
				
			}
		} catch (Exception e) {
			// On any exception the foreground notification is cancelled. The error notification
			// shows the status if one was read, otherwise ErrorBackup plus the exception message.
			notificationManager.cancel(scheduleId);
			showNotification("".equals(status) ? context.getString(R.string.ErrorBackup) + ": " + e.getMessage() : status, R.drawable.iconerror);
		}

		// Tell the user we stopped.
		Toast.makeText(context, R.string.ScheduleServiceStopped, Toast.LENGTH_SHORT).show();
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
        // Every bind returns the same SchedulerBinder, created with this service when the instance
        // is built.
        return binder;
	}
	
	   private final IBinder binder = new SchedulerBinder(this);

	private void showNotification(String text, int iconType) {
		CharSequence tickerText = text;
        CharSequence textString = context.getText(R.string.ScheduleServiceStarted);
        
        // Empty text falls back to the ScheduleServiceStarted string as ticker.
        if (tickerText.equals(""))
        	tickerText = textString;
		Notification noti = new Notification(iconType, tickerText, System.currentTimeMillis());
		// FLAG_AUTO_CANCEL removes the notification once it is tapped.
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
        
        // Launch completed activity
        Intent progress = new Intent(context, MyBackup.class);
        progress.putExtra("ID", scheduleId);
        progress.setData(Uri.parse("custom://" + System.currentTimeMillis()));
        progress.putExtra("MainBackupFlags", ModeConstants.one);
		PendingIntent contentIntent = PendingIntent.getActivity(context, scheduleId, progress, PendingIntent.FLAG_ONE_SHOT);
        noti.setLatestEventInfo(context, context.getText(R.string.ScheduleService), tickerText, contentIntent); // TRIGGER OF INTENT ON CLICK
        // Uses the same ID as the foreground notification, so it replaces that entry.
        this.notificationManager.notify(scheduleId, noti);
	}

	//
	// Reflextion functions...
	//
	
	void invokeMethod(Method method, Object[] args) {
	   try {
	       // Only these two checked exceptions are dropped; runtime exceptions from invoke still
	       // propagate.
	       method.invoke(this, args);
	   } catch (InvocationTargetException e) {
	       // Should not happen.
	   } catch (IllegalAccessException e) {
	       // Should not happen.
	   }
	}

	/**
	 * This is a wrapper around the new startForeground method, using the older
	 * APIs if it is not available.
	 */
	void postForegroundNotification(int id, Notification notification) {
	   // startForeground both promotes the service and shows the notification. The old path sets
	   // the foreground flag and then posts the notification itself.
	   if (startForegroundMethod != null) {
	       startForegroundArgs[0] = Integer.valueOf(id);
	       startForegroundArgs[1] = notification;
	       invokeMethod(startForegroundMethod, startForegroundArgs);
	       return;
	   }

	   // Fall back on the old API.
	   setForegroundArgs[0] = Boolean.TRUE;
	   // setForegroundMethod is set here, because initForeground either finds it whenever
	   // startForegroundMethod is null or throws.
	   invokeMethod(setForegroundMethod, setForegroundArgs);
	   notificationManager.notify(id, notification);
	}

	/**
	 * This is a wrapper around the new stopForeground method, using the older
	 * APIs if it is not available.
	 */
	void stopForegroundNotification(int id) {
		if (stopForegroundMethod != null) {
			// TRUE also removes the foreground notification.
			stopForegroundArgs[0] = Boolean.TRUE;
			try {
				stopForegroundMethod.invoke(this, stopForegroundArgs);
			} catch (InvocationTargetException e) {
				// Should not happen.
			} catch (IllegalAccessException e) {
				// Should not happen.
			}
			return;
		}

		// Fall back on the old API. Cancel before changing the foreground state.
		notificationManager.cancel(id);
		setForegroundArgs[0] = Boolean.FALSE;
		invokeMethod(setForegroundMethod, setForegroundArgs);
	}
}
