/*
 * Builds the settings screen in code and mirrors the user's changes into the static fields of
 * MainBackup. onCreate assembles four categories of checkbox and text preferences, seeding several
 * of them from MainBackup's current values. While the activity is resumed it listens for
 * shared-preference changes and copies each handled key back into MainBackup. A new backup
 * location is accepted only if the path exists; otherwise an error dialog is shown and the stored
 * value is rewritten from the backupLocation field, which callers set through setBackupLocation.
 */
package com.valratro.android.MyBackupPro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.valratro.android.MyBackupRoot.R;

import java.io.File;

import unnamed.AppLog;
import unnamed.CheckBoxGroupToggleListener;
import unnamed.NonCancelableDialogBuilder;
import unnamed.OptionsConfirmListener;
import unnamed.PreferenceTextListener;

/**
 * Serves both as the preference screen and as the listener that pushes stored preference values
 * into MainBackup's static fields.
 */
public class Options extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Holds the location restored when a newly entered path fails the existence check; it changes
	 * only through setBackupLocation.
	 */
	private String backupLocation = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        // The hierarchy is built in code, so the keys set below are the names under which values
        // are stored and the names onSharedPreferenceChanged matches on.
        setPreferenceScreen(buildPreferenceScreen());
	}
   private PreferenceScreen buildPreferenceScreen()
   {
      PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
      PreferenceCategory cat = new PreferenceCategory(this);
      cat.setKey("lbl");
      cat.setTitle(R.string.GeneralSettings);
      cat.setSelectable(false);
      root.addPreference(cat);

      EditTextPreference bkupLoc = new EditTextPreference(this);
      bkupLoc.setKey("optionBackupLocation");
      bkupLoc.setTitle(R.string.optionBackupLocation);
      // Shows the path MainBackup currently uses, so the edit box opens with the active location.
      bkupLoc.setText(MainBackup.backupPath);
      bkupLoc.setSummary(R.string.optionBackupLocationSummary);
      bkupLoc.setOnPreferenceClickListener(new PreferenceTextListener(this, null));
      cat.addPreference(bkupLoc);
      // The password-change prompt option is added only when MainBackup.edition equals 1; in every
      // other case the general category holds just the backup location.
      if (MainBackup.edition == 1)
      {
         CheckBoxPreference ask = new CheckBoxPreference(this);
         ask.setKey("askChangePW");
         ask.setTitle(R.string.askPwChange);
         ask.setChecked(true);
         ask.setSummary(R.string.askPwChangeSmry);
         cat.addPreference(ask);
      }

      cat = new PreferenceCategory(this);
      cat.setKey("lbl");
      cat.setTitle(R.string.RestoreSettings);
      cat.setSelectable(false);
      root.addPreference(cat);

      // The restore category starts with this checkbox on; each checkbox after it starts off.
      CheckBoxPreference chk = new CheckBoxPreference(this);
      chk.setKey("gmailContacts");
      chk.setTitle(R.string.pGmailContacts);
      chk.setChecked(true);
      chk.setSummary(R.string.pGmailContactsMsg);
      cat.addPreference(chk);

      chk = new CheckBoxPreference(this);
      chk.setKey("appendContacts");
      chk.setTitle(R.string.pAppendContacts);
      chk.setChecked(false);
      cat.addPreference(chk);

      chk = new CheckBoxPreference(this);
      chk.setKey("appendCallLog");
      chk.setTitle(R.string.pAppendCallLog);
      chk.setChecked(false);
      cat.addPreference(chk);

      chk = new CheckBoxPreference(this);
      chk.setKey("appendBookmarks");
      chk.setTitle(R.string.pAppendBookmarks);
      chk.setChecked(false);
      cat.addPreference(chk);

      chk = new CheckBoxPreference(this);
      chk.setKey("appendSMS");
      chk.setTitle(R.string.pAppendSMS);
      chk.setChecked(false);
      cat.addPreference(chk);

      chk = new CheckBoxPreference(this);
      chk.setKey("appendMMS");
      chk.setTitle(R.string.pAppendMMS);
      chk.setChecked(false);
      cat.addPreference(chk);

      chk = new CheckBoxPreference(this);
      chk.setKey("appendAlarms");
      chk.setTitle(R.string.pAppendAlarms);
      chk.setChecked(false);
      cat.addPreference(chk);

      chk = new CheckBoxPreference(this);
      chk.setKey("appendDictionary");
      chk.setTitle(R.string.pAppendDictionary);
      chk.setChecked(false);
      cat.addPreference(chk);

      chk = new CheckBoxPreference(this);
      chk.setKey("appendCalendar");
      chk.setTitle(R.string.pAppendCalendar);
      chk.setChecked(false);
      cat.addPreference(chk);

      chk = new CheckBoxPreference(this);
      chk.setKey("insertCalendarAttendees");
      chk.setTitle(R.string.IncludeCalendarAttendees);
      chk.setChecked(false);
      chk.setSummary(R.string.IncludeCalendarAttendeesSummary);
      cat.addPreference(chk);
      
      cat = new PreferenceCategory(this);
      cat.setKey("lbl");
      cat.setTitle(R.string.MiscSettings);
      cat.setSelectable(false);
      root.addPreference(cat);

      // Changing this key starts or stops AppLog through the debug branch of
      // onSharedPreferenceChanged.
      chk = new CheckBoxPreference(this);
      chk.setKey("debug");
      chk.setTitle(R.string.pDebug);
      chk.setChecked(false);
      cat.addPreference(chk);

      chk = new CheckBoxPreference(this);
      chk.setKey("showBigDataOnlineWarning");
      chk.setTitle(R.string.optnBigDataOnline);
      chk.setChecked(true);
      cat.addPreference(chk);

      chk = new CheckBoxPreference(this);
      chk.setKey("showScheduleSuccess");
      chk.setTitle(R.string.Schedule);
      chk.setChecked(false);
      chk.setSummary(R.string.optnScheduleSuccess);
      cat.addPreference(chk);

      chk = new CheckBoxPreference(this);
      chk.setKey("runSchedonAConly");
      chk.setTitle(R.string.runSchedonAConlyTitle);
      chk.setChecked(false);
      chk.setSummary(R.string.runSchedonAConlySummary);
      cat.addPreference(chk);

      chk = new CheckBoxPreference(this);
      chk.setKey("loadIcons");
      chk.setTitle(R.string.loadIcons);
      chk.setChecked(true);
      chk.setSummary(R.string.loadIconsSummary);
      cat.addPreference(chk);

      chk = new CheckBoxPreference(this);
      chk.setKey("wifionly");
      chk.setTitle(R.string.wifionly);
      chk.setChecked(false);
      chk.setSummary(R.string.wifionlySummary);
      cat.addPreference(chk);

      chk = new CheckBoxPreference(this);
      chk.setKey("connectWhenRoaming");
      chk.setTitle(R.string.connectWhenRoaming);
      chk.setChecked(false);
      chk.setSummary(R.string.connectWhenRoamingSummary);
      cat.addPreference(chk);

      cat = new PreferenceCategory(this);
      cat.setKey("lbl");
      cat.setTitle(R.string.RootSettings);
      root.addPreference(cat);

      chk = new CheckBoxPreference(this);
      chk.setKey("useRoot");
      chk.setTitle(R.string.useRoot);
      // Without root the checkbox is greyed out and cannot be tapped, yet the line below still
      // sets its checked state from MainBackup.useRoot.
      if (!MainBackup.rootAvailable)
      {
         chk.setEnabled(false);
         chk.setSelectable(false);
      }
      chk.setChecked(MainBackup.useRoot);
      chk.setSummary(R.string.OnlyForRoot);
      cat.addPreference(chk);
      // References to the root-dependent checkboxes are kept so that the click listener on the
      // root checkbox can enable or disable them as a group.
      CheckBoxPreference useRootPref = chk;

      chk = new CheckBoxPreference(this);
      chk.setKey("useBusyBox");
      chk.setTitle(R.string.useBusyBox);
      chk.setSummary(R.string.useBusyBoxSummary);
      chk.setChecked(MainBackup.useBusyBox);
      // Each root-only option is enabled and selectable only if root use was on when the screen
      // was built; after that the group listener keeps them in step.
      chk.setEnabled(MainBackup.useRoot);
      chk.setSelectable(MainBackup.useRoot);
      cat.addPreference(chk);
      CheckBoxPreference busyBoxPref = chk;

      chk = new CheckBoxPreference(this);
      chk.setKey("usePMforRestore");
      chk.setTitle(R.string.usePMforRestore);
      chk.setSummary(R.string.usePMforRestoreSummary);
      chk.setChecked(false);
      chk.setEnabled(MainBackup.useRoot);
      chk.setSelectable(MainBackup.useRoot);
      cat.addPreference(chk);
      CheckBoxPreference pmRestorePref = chk;

      chk = new CheckBoxPreference(this);
      chk.setKey("restoreMarket");
      chk.setTitle(R.string.restoreMarket);
      chk.setSummary(R.string.restoreMarketSummary);
      chk.setChecked(true);
      chk.setEnabled(MainBackup.useRoot);
      chk.setSelectable(MainBackup.useRoot);
      cat.addPreference(chk);
      CheckBoxPreference restoreMarketPref = chk;

      chk = new CheckBoxPreference(this);
      chk.setKey("schedAppAPKs");
      chk.setTitle(R.string.schedAppAPKs);
      chk.setSummary(R.string.schedAppAPKsSummary);
      chk.setChecked(true);
      chk.setEnabled(MainBackup.useRoot);
      chk.setSelectable(MainBackup.useRoot);
      cat.addPreference(chk);
      CheckBoxPreference schedApksPref = chk;

      chk = new CheckBoxPreference(this);
      chk.setKey("schedAppData");
      chk.setTitle(R.string.schedAppData);
      chk.setSummary(R.string.schedAppDataSummary);
      chk.setChecked(true);
      chk.setEnabled(MainBackup.useRoot);
      chk.setSelectable(MainBackup.useRoot);
      cat.addPreference(chk);
      CheckBoxPreference schedDataPref = chk;

      chk = new CheckBoxPreference(this);
      chk.setKey("showSysApps");
      chk.setTitle(R.string.showSysApps);
      chk.setSummary(R.string.showSysAppsSummary);
      chk.setChecked(false);
      chk.setEnabled(MainBackup.useRoot);
      chk.setSelectable(MainBackup.useRoot);
      cat.addPreference(chk);
      CheckBoxPreference sysAppsPref = chk;

      // Toggling root use enables or disables the root-only options
      useRootPref.setOnPreferenceClickListener(new CheckBoxGroupToggleListener(this, sysAppsPref, schedApksPref, schedDataPref, restoreMarketPref, busyBoxPref, pmRestorePref));

      // The finished hierarchy is installed by onCreate through setPreferenceScreen.
      return root;
   }
   @Override
	protected void onResume() 
	{
		super.onResume();
		// Listen for preference changes while visible
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		// Stop listening for preference changes while paused
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);    
	}
	/**
	 * Dispatches on the changed key and copies its new value into MainBackup or AppLog. Keys with
	 * no branch here, such as the append options, are only stored and are read elsewhere. Fallback
	 * defaults apply only when the key is missing from the store.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
											String key)
	{
   		// The marker line is logged before AppLog.enabled is updated, so it is written while the
   		// old logging state is still in effect.
   		if (key.equals("debug"))
   		{
   			if (!sharedPreferences.getBoolean(key, false))
   				AppLog.logError("END LOG");
   			else
   				AppLog.logError("START LOG");
   			AppLog.enabled = sharedPreferences.getBoolean(key, false);
            // Turning debug off offers to send the collected logs. Any exception from the dialog
            // is printed and swallowed, so the preference change still completes.
            if (!AppLog.enabled)
            {
               try
               {
                  AppLog.showSendLogsDialog(this);
               } catch (Exception e)
               {
                  System.out.print(e.getMessage());               
               }
            }
   		}
   		else if (key.equals("useRoot"))
   			MainBackup.useRoot = sharedPreferences.getBoolean(key, true);
   		else if (key.equals("useBusyBox"))
   			MainBackup.useBusyBox = sharedPreferences.getBoolean(key, true);
   		else if (key.equals("loadIcons"))
   			MainBackup.loadIcons = sharedPreferences.getBoolean(key, true);
         else if (key.equals("wifionly"))
            MainBackup.wifiOnly = sharedPreferences.getBoolean(key, false);
   		else if (key.equals("runSchedonAConly"))
   			MainBackup.runScheduleOnAcOnly = sharedPreferences.getBoolean(key, false);
         else if (key.equals("connectWhenRoaming"))
            MainBackup.connectWhenRoaming = sharedPreferences.getBoolean(key, false);
   		else if (key.equals("optionBackupLocation"))
   		{
   			// The trailing slash is removed only for the existence check. For example,
   			// "/sdcard/backup/" is tested as "/sdcard/backup", while the stored string keeps its
   			// slash.
   			String text = sharedPreferences.getString("optionBackupLocation", "");
   			if (text.endsWith("/"))
   				text = text.substring(0, text.length()-1);
   			// File.exists is true for a regular file as well as a directory, so any existing path
   			// passes this test.
   			if (new File(text).exists())
   			{
   				// MainBackup receives this activity so it can act on the screen, for example
   				// through restart or setBackupLocation.
   				MainBackup.backupLocationChanged(this);
   			}
   			else
   			{
   				// The error message comes from the application context, and the dialog's OK button
   				// is handled by OptionsConfirmListener.
   				showErrorDialog(MyBackup.appContext.getString(R.string.LocalPathError));
   				
   				// Reset to what it really was...
			      SharedPreferences.Editor editor = sharedPreferences.edit();
			      // The listener is still registered, so if this value differs from the rejected
			      // one, commit calls this method again with the restored path and the check runs
			      // on that path.
			      editor.putString("optionBackupLocation", backupLocation);
			      editor.commit();
   			}
   		}
	}
	/**
	 * Relaunches the same activity with its original intent and closes this instance, so onCreate
	 * rebuilds the screen from current MainBackup values.
	 */
	private void restartActivity() 
	{
	   Intent intent = getIntent();
	   startActivity(intent);
	   finish();
	}
	/**
	 * A static entry point that lets code holding an Options reference trigger the private
	 * restart.
	 */
	public static void restart(Options opt)
	{
		opt.restartActivity();
	}
	
	/**
	 * Stores the path the reset branch falls back to and returns that same value.
	 */
	public static String setBackupLocation(Options opt, String location)
	{
		return opt.backupLocation = location;
	}
	/**
	 * The dialog is non-cancelable, so the user must press OK, which is handled by
	 * OptionsConfirmListener.
	 */
	private void showErrorDialog(String msg)
	{
		NonCancelableDialogBuilder alert = new NonCancelableDialogBuilder(this);
    	alert.setTitle(MyBackup.appContext.getString(R.string.Error));
    	alert.setMessage(msg);
   	alert.setPositiveButton(MyBackup.appContext.getString(R.string.OK),
   								new OptionsConfirmListener(this));
   	alert.show();
	}
}
