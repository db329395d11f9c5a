/*
 * Lists installed packages as AppItem records for either user or system apps. getInstalledApps
 * filters the package manager's list by the system flag, a label check and a fixed set of excluded
 * package names, then sorts the rest by name. fillAppItems then copies them into parallel name and
 * item arrays, and a list of single-entry maps is built from the same sorted list. getAllApps runs
 * this once per group.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valratro.android.MyToolbox.AppItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppListBuilder
{
	// Returns 4 objects (as an array of Object): the display names (String[]), copies of the
	// matching apps (AppItem[]), the list of AppItems, and a list of maps that each map the
	// item's position (as a string) to one AppItem.
	//
	// All items are sorted by app name, ignoring case.
	//
	// getUserApps == true selects apps whose flags lack the FLAG_SYSTEM bit; false selects the others.
	
	public static Object[] getInstalledApps(Context context, boolean getUserApps) 
	{ 
		Object[] retval;
		List<AppItem> installedApps;
		AppItem app;
		List<PackageInfo> packList;
		boolean addInfo;
		HashMap<String, AppItem> hashAppItem;
		List<Map<String, AppItem>> gListItems;
		AppItem[] appItems;
		String[] stringItems;
		
	    retval = new Object[4];
		
		installedApps = new ArrayList<AppItem>();

	    final PackageManager pm = context.getPackageManager();
	    packList = pm.getInstalledPackages(0);
	    
	    int fillPos = 0;
	    
	    // Each package is handled in its own try, so one that throws is logged and skipped instead
	    // of ending the scan.
	    for (int i=0; i < packList.size(); i++) 
	    { 
	        PackageInfo pi = packList.get(i);
	        try
	        {
		        addInfo = false;
		        app = new AppItem();
		        
			    ApplicationInfo appItemInfo = pi.applicationInfo;
			    // flags % 2 keeps the lowest bit, ApplicationInfo.FLAG_SYSTEM; flags 0x81 give 1
			    // and count as a system app, while 0x80 give 0 and count as a user app.
			    int pFlags = appItemInfo.flags % 2;
			    
		        if (getUserApps)
		        {
			        if (pFlags == 0)
		        	{
			        	addInfo = true;
		        	}
		        	else addInfo = false;
		        }
		        else
		        {
			        if (pFlags != 0)
		        	{
		        		addInfo = true;
		        	}
		        	else addInfo = false;
		        }
		        
		        // Packages without a label are dropped, since the label becomes the app name used
		        // for sorting and display.
		        if (addInfo && appItemInfo.loadLabel(pm) == null) addInfo = false;
		        if (addInfo && appItemInfo.loadLabel(pm).equals(null)) addInfo = false;
		        
			    // The exclusions below apply to both groups and match names ignoring case; a match
			    // clears addInfo even when the flag test set it.
			    String pPackageName = appItemInfo.packageName;
			    if (pPackageName.equalsIgnoreCase("com.google.android.googleapps")) addInfo = false; 
			    if (pPackageName.equalsIgnoreCase("com.valratro.android.MyBackup")) addInfo = false;
			    if (pPackageName.equalsIgnoreCase("com.valratro.android.MyBackupPro")) addInfo = false;
			    if (pPackageName.equalsIgnoreCase("com.valratro.android.MyBackupRoot")) addInfo = false;
			    if (pPackageName.equalsIgnoreCase("com.valratro.android.MyToolbox")) addInfo = false;
			    if (pPackageName.equalsIgnoreCase("org.zenthought.android.su")) addInfo = false;
				
				// Ignore system services and apps
				if (pPackageName.equalsIgnoreCase("com.android.providers.settings")) addInfo = false;
				if (pPackageName.equalsIgnoreCase("com.android.providers.subscribedfeeds")) addInfo = false;
				if (pPackageName.equalsIgnoreCase("com.android.certinstaller")) addInfo = false;
				if (pPackageName.equalsIgnoreCase("com.google.android.server.checkin")) addInfo = false;
				if (pPackageName.equalsIgnoreCase("com.android.providers.applications")) addInfo = false;
				if (pPackageName.equalsIgnoreCase("com.google.android.syncadapters.contacts")) addInfo = false;
				if (pPackageName.equalsIgnoreCase("com.android.providers.downloads")) addInfo = false;
				if (pPackageName.equalsIgnoreCase("com.android.providers.drm")) addInfo = false;
				if (pPackageName.equalsIgnoreCase("com.android.launcher2")) addInfo = false;
				if (pPackageName.equalsIgnoreCase("com.google.android.apps.uploader")) addInfo = false;
				if (pPackageName.equalsIgnoreCase("com.android.packageinstaller")) addInfo = false;
				if (pPackageName.equalsIgnoreCase("com.google.android.providers.subscribedfeeds")) addInfo = false;
				if (pPackageName.equalsIgnoreCase("com.google.android.systemupdater")) addInfo = false;
				if (pPackageName.equalsIgnoreCase("android")) addInfo = false;
				
				if (pPackageName.equalsIgnoreCase("com.htc.launcher")) addInfo = false;
				if (pPackageName.equalsIgnoreCase("com.motorola.usb")) addInfo = false;
					
				if (addInfo)
				{
				    // loadLabel returns a CharSequence, a styled one too; its text is the name.
				    app.appName = appItemInfo.loadLabel(pm).toString();
				    app.appPath = appItemInfo.sourceDir;
				    app.enabled = appItemInfo.enabled;
				    app.appPackage = appItemInfo.packageName;
				    app.appVersion = packList.get(i).versionName;
				    app.appVersionCode = packList.get(i).versionCode;
				    app.dataDir = appItemInfo.dataDir;
				    app.ai = appItemInfo;
				    
				    // The version suffix is added only for a non-empty versionName, so an app
				    // named Mail at version 2.1 is shown as Mail (v2.1).
				    if (app.appVersion != null && !app.appVersion.equals(""))
				    	app.displayName = app.appName + " (v" + app.appVersion + ")";
				    else app.displayName = app.appName + "";
				    
				    installedApps.add(app);
				    // fillPos counts the added items and sizes the output arrays below.
				    fillPos++;
				}
	        } 
	        catch (Exception e)
	        {
	        	Logger.logException(e);
	        	System.out.print(e.getMessage());
	        }
	    } 
	    
	    // Sorting comes before the copy, so the arrays, the list and the map keys all follow the
	    // same name order.
	    Collections.sort(installedApps, new AppItemComparator());
	    
	    appItems = new AppItem[fillPos];
	    stringItems = new String[fillPos];
	    fillAppItems(installedApps, appItems, stringItems); 
	    
	    hashAppItem = null;
	    gListItems = new ArrayList<Map<String, AppItem>>(); 
	    // Each map holds one entry keyed by the item's position as a string, so the third item
	    // sits under key "2".
	    for (int i=0; i<installedApps.size(); i++) 
	    {
	    	hashAppItem = new HashMap<String, AppItem>(); 
	    	hashAppItem.put(Integer.toString(i), installedApps.get(i)); 
	    	gListItems.add(hashAppItem);
	    } 
	    
	    retval[0] = stringItems;
	    retval[1] = appItems;
	    retval[2] = installedApps;
	    retval[3] = gListItems;
	    
	    return retval;
	 } 
	
	/**
	 * Returns the user-app result at index 0 and the system-app result at index 1, each the
	 * four-element array from getInstalledApps; the package list is read again for each of the two
	 * calls.
	 */
	public static Object[] getAllApps(Context context)
	{
		Object[] userApps;
		Object[] systemApps;
		Object[] retval;
		
		retval = new Object[2];
		
		userApps = getInstalledApps(context, true);
		systemApps = getInstalledApps(context, false);
		
		retval[0] = userApps;
		retval[1] = systemApps;
		
		return retval;
	}
	
	/**
	 * Fills appItems and stringItems with new AppItem objects copied field by field from the
	 * sorted list, so the arrays hold objects separate from the list's, though ai still refers to
	 * the same ApplicationInfo.
	 */
	private static void fillAppItems(List<AppItem> installedApps, AppItem[] appItems, String[] stringItems)
	{
	    // count advances only for copied items and gives the next free array slot, apart from the
	    // list index i.
	    int count = 0;
	    
	    for (int i=0; i<installedApps.size(); i++)
	    {
	    	try	{
		    	AppItem app = installedApps.get(i);
		    	
		    	if (app.appName != "")
		    	{
		    		appItems[count] = new AppItem();
		    		appItems[count].appName = app.appName;
		    		appItems[count].appPath = app.appPath;
		    		appItems[count].enabled = app.enabled;
		    		appItems[count].appPackage = app.appPackage;
		    		appItems[count].appVersion = app.appVersion;
		    		appItems[count].appVersionCode = app.appVersionCode;
		    		appItems[count].appChecked = app.appChecked;
		    		appItems[count].ai = app.ai;
		    		appItems[count].dataDir = app.dataDir;
		    		appItems[count].backupType = app.backupType;
		    		
		    		// displayName and stringItems get the same text, built by the rule used in
		    		// getInstalledApps.
		    		if (appItems[count].appVersion != null && !appItems[count].appVersion.equals(""))
		    		{
		    			stringItems[count] = appItems[count].appName + " (v" + appItems[count].appVersion + ")";
		    			appItems[count].displayName = appItems[count].appName + " (v" + appItems[count].appVersion + ")";
		    		}
		    		else 
		    		{
		    			stringItems[count] = appItems[count].appName + "";
		    			appItems[count].displayName = appItems[count].appName + "";
		    		}
		    		
		    		count++;
		    	}
	    	}
	    	catch (Exception e)
	        {
	        	Logger.logException(e);
	        	System.out.print(e.getMessage());
	        }
	    }
		
	}

}
