/*
 * Backs up installed Android apps and restores them. App lists come either from the PackageManager
 * or from a backup database. The selected apks, and with root the app data folders, are copied
 * into MainBackup.tempFolder as <package>_<versionCode>.apk and .zip files. Each is recorded as
 * one row per package and version code in the Apps table, then copied to a local folder or
 * uploaded with up to four attempts. Restore brings the files back into tempFolder by download or
 * local copy, unzips the data, and installs through restoreApps, installNextApk or
 * copyApksToSystem, optionally writing a row into the market app's asset database. Shared state
 * lives in static MainBackup fields, and backupType and mode always use 0 for apk only, 1 for data
 * only and 2 for both.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.valratro.android.MyBackupPro.AppItem;
import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.MyBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import lombok.SneakyThrows;

/**
 * Stateless holder of static methods; every call reads preferences and static MainBackup fields at
 * call time, so the same call behaves differently once those fields change.
 */
public class AppBackupManager {

	/**
	 * Lists installed non-system apps for the non-root path and returns four views of the same
	 * sorted selection: [0] display strings, [1] field copies made by fillAppItems, [2] the sorted
	 * AppItem list and [3] a list of one-entry maps keyed by the item's index as a string. dataDir
	 * is not set here, so code that later needs the data folder reads it from item.ai instead.
	 */
	public static Object[] getUserApps(Context context) {
		Object[] result = new Object[4];
		List apps = new ArrayList();

		PackageManager pm = context.getPackageManager();

		// Flags 0 asks only for basic package info; applicationInfo, versionName and versionCode
		// are all this method reads from each entry.
		List pkgAppsList = pm.getInstalledPackages(0);

		// Counts accepted apps and later sizes the two output arrays; it rises only after an item
		// is added, so it always equals apps.size() at the end of the loop.
		int cnt = 0;
		for (int i = 0; i < pkgAppsList.size(); i++) {
			try {
				ApplicationInfo ai = ((PackageInfo) pkgAppsList.get(i)).applicationInfo;
				// Bit 0 of ApplicationInfo.flags is FLAG_SYSTEM, so an even value means the system
				// bit is clear and the app was installed by the user.
				if (ai.flags % 2 == 0) { // avoid system apps
					String strPackage = ai.packageName;
					// This app's own package variants are skipped so the tool never lists or backs
					// itself up.
					if (strPackage != null
							&& (strPackage.equalsIgnoreCase("com.valratro.android.MyBackup")
									|| strPackage.equalsIgnoreCase("com.valratro.android.MyBackupPro") || strPackage
									.equalsIgnoreCase("com.valratro.android.MyBackupRoot"))) {
						continue;
					}

					// Apps with no label, or whose apk sits under /app-private/, are left out of
					// this list; backupApps would classify such a path as appType 1.
					if (ai.loadLabel(pm) == null || ai.sourceDir.indexOf("/app-private/") != -1)
						continue;

					AppItem item = new AppItem();
					item.appName = ai.loadLabel(pm).toString();
					item.appPath = ai.sourceDir;
					item.appPackage = ai.packageName;
					item.appVersion = ((PackageInfo) pkgAppsList.get(i)).versionName;
					item.appVersionCode = ((PackageInfo) pkgAppsList.get(i)).versionCode;
					item.ai = ai;

					// Display example: label "Notes" with versionName "2.1" gives "Notes (v2.1)";
					// with no version name it is just "Notes".
					if (item.appVersion != null && item.appVersion != "") {
						item.displayName = item.appName + " (v" + item.appVersion + ")";
					} else {
						item.displayName = "" + item.appName;
					}

					apps.add(item);
					cnt++;
				}
			} catch (Exception e) {
				AppLog.logException(e, "e");
				System.out.print(e.getMessage());
			}
		}
		// Sorting happens before the arrays and maps are built, so index i refers to the same app
		// in all four result slots.
		Collections.sort(apps, new AppItemNameComparator());

		AppItem appsFinal[] = new AppItem[cnt];
		String appsName[] = new String[cnt];
		fillAppItems(apps, appsFinal, appsName);

		// Each map holds a single entry whose key is the index as a string, "0", "1" and so on,
		// pointing at the AppItem in that position.
		List appsDisplay = new ArrayList();
		for (int i = 0; i < apps.size(); i++) {
			HashMap mapName = new HashMap();
			mapName.put(((Integer) i).toString(), apps.get(i));
			appsDisplay.add(mapName);
		}

		result[0] = appsName;
		result[1] = appsFinal;
		result[2] = apps;
		result[3] = appsDisplay;

		return result;
	}

	/**
	 * Root-mode variant of getUserApps that fills dataDir and returns the same four-slot layout.
	 * When the showSysApps preference is on it also admits system apps and labels them "(DATA)",
	 * because backupApps stores them as data-only.
	 */
	public static Object[] getAppsIncludingSystem(Context context) {
		Object[] result = new Object[4];
		List apps = new ArrayList();

		PackageManager pm = context.getPackageManager();

		List pkgAppsList = pm.getInstalledPackages(0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to false, so unless the user opts in, the result matches getUserApps apart from
		// the extra exclusions and the dataDir field.
		boolean showSysApps = prefs.getBoolean("showSysApps", false);
		int cnt = 0;
		for (int i = 0; i < pkgAppsList.size(); i++) {
			try {
				ApplicationInfo ai = ((PackageInfo) pkgAppsList.get(i)).applicationInfo;
				if (showSysApps || ai.flags % 2 == 0) {
					// Filter out android system components and apps
					if (ai.loadLabel(pm) == null || ai.loadLabel(pm).equals(null))
						continue;
					// These framework, provider, launcher, installer and self packages, plus one
					// extra package prefix, are dropped even when system apps are shown.
					String strPackage = ai.packageName;
					if (strPackage.equalsIgnoreCase("com.google.android.googleapps")
							|| strPackage.equalsIgnoreCase("com.valratro.android.MyBackup")
							|| strPackage.equalsIgnoreCase("com.valratro.android.MyBackupPro")
							|| strPackage.equalsIgnoreCase("com.valratro.android.MyBackupRoot")
							|| strPackage.equalsIgnoreCase("org.zenthought.android.su")
							|| strPackage.equalsIgnoreCase("com.android.providers.subscribedfeeds")
							|| strPackage.equalsIgnoreCase("com.android.certinstaller")
							|| strPackage.equalsIgnoreCase("com.google.android.server.checkin")
							|| strPackage.equalsIgnoreCase("com.android.providers.applications")
							|| strPackage.equalsIgnoreCase("com.google.android.syncadapters.contacts")
							|| strPackage.equalsIgnoreCase("com.android.providers.downloads")
							|| strPackage.equalsIgnoreCase("com.android.providers.drm")
							|| strPackage.equalsIgnoreCase("com.android.launcher2")
							|| strPackage.equalsIgnoreCase("com.google.android.apps.uploader")
							|| strPackage.equalsIgnoreCase("com.android.packageinstaller")
							|| strPackage.equalsIgnoreCase("com.google.android.providers.subscribedfeeds")
							|| strPackage.equalsIgnoreCase("com.google.android.systemupdater")
							|| strPackage.equalsIgnoreCase("android") || strPackage.equalsIgnoreCase("com.htc.launcher")
							|| strPackage.equalsIgnoreCase("com.motorola.usb") || strPackage.contains("com.keramidas")) {
						continue;
					}
					AppItem item = new AppItem();
					item.appName = ai.loadLabel(pm).toString();
					item.appPath = ai.sourceDir;
					item.appPackage = ai.packageName;
					item.appVersion = ((PackageInfo) pkgAppsList.get(i)).versionName;
					item.appVersionCode = ((PackageInfo) pkgAppsList.get(i)).versionCode;
					// Only this root listing copies dataDir into the item; backupApps reads it to
					// copy the data folder, and restoreApps later splits it into a folder name and
					// a parent path.
					item.dataDir = ai.dataDir;
					item.ai = ai;
					// Example: a system app "Clock" at version "1.0" is displayed as "Clock (DATA)
					// (v1.0)", matching the data-only backupType that backupApps will store for
					// it.
					final String data = item.ai.flags % 2 != 0 ? " (DATA)" : "";

					if (item.appVersion != null && item.appVersion != "") {
						item.displayName = item.appName + data + " (v" + item.appVersion + ")";
					} else {
						item.displayName = item.appName + data;
					}
					apps.add(item);
					cnt++;
				}
			} catch (Exception e) {
				AppLog.logException(e, "e");
				System.out.print(e.getMessage());
			}
		}
		// Sorted before fillAppItems so that the name and copy arrays keep the same order as the
		// list.
		Collections.sort(apps, new AppItemNameComparator());

		AppItem appsFinal[] = new AppItem[cnt];
		String appsName[] = new String[cnt];
		fillAppItems(apps, appsFinal, appsName);

		List appsDisplay = new ArrayList();
		for (int i = 0; i < apps.size(); i++) {
			HashMap mapName = new HashMap();
			mapName.put(((Integer) i).toString(), apps.get(i));
			appsDisplay.add(mapName);
		}

		result[0] = appsName;
		result[1] = appsFinal;
		result[2] = apps;
		result[3] = appsDisplay;

		return result;

	}

	/**
	 * Copies every list item whose appName is not the empty string into a fresh AppItem at the
	 * next free slot of appsFinal, and puts its display string at the same index of appsName. Both
	 * arrays must be at least apps.size() long. The copy is shallow, since ai is shared with the
	 * source item. appChecked and backupType carry over, which is how scheduleBackup passes its
	 * choices into the backup methods.
	 */
	private static void fillAppItems(List apps, AppItem[] appsFinal, String[] appsName) {
		int cnt = 0;
		for (int i = 0; i < apps.size(); i++) {

			try {
				AppItem item = (AppItem) apps.get(i);
				final String data;

				// cnt advances only when an item is copied, so any skipped item leaves unused null
				// slots at the end of the arrays rather than gaps in the middle.
				if (item.appName != "") {
					appsFinal[cnt] = new AppItem();
					appsFinal[cnt].appName = item.appName;
					appsFinal[cnt].appPath = item.appPath;
					appsFinal[cnt].appPackage = item.appPackage;
					appsFinal[cnt].appVersion = item.appVersion;
					appsFinal[cnt].appVersionCode = item.appVersionCode;
					appsFinal[cnt].appChecked = item.appChecked;
					appsFinal[cnt].ai = item.ai;
					appsFinal[cnt].dataDir = item.dataDir;
					appsFinal[cnt].backupType = item.backupType;

					// Recomputes the "(DATA)" suffix from the system flag so the copy's
					// displayName follows the same format as getAppsIncludingSystem even when the
					// source list came from elsewhere.
					data = item.ai.flags % 2 != 0 ? " (DATA)" : "";
					if (appsFinal[cnt].appVersion != null && appsFinal[cnt].appVersion != "") {
						appsName[cnt] = appsFinal[cnt].appName + data + " (v" + appsFinal[cnt].appVersion + ")";
						appsFinal[cnt].displayName = appsFinal[cnt].appName + data + " (v"
								+ appsFinal[cnt].appVersion + ")";
					} else {
						appsName[cnt] = appsFinal[cnt].appName + data;
						appsFinal[cnt].displayName = appsFinal[cnt].appName + data;
					}
					cnt++;
				}
			} catch (Exception e) {
				AppLog.logException(e, "e");
				System.out.print(e.getMessage());
			}
		}
	}

	/**
	 * Root backup of the checked entries of appsBackup. For each app it copies the apk and/or the
	 * data folder into tempFolder through the su shell, and inserts an Apps row, including the
	 * app's market asset row when one is found. It then zips the data, copies the files locally
	 * when bkLocally is 0 or uploads them otherwise, and deletes the temp apk and zip. Returns [0]
	 * true, [1] the full report, [2] the short failure text, [3] the last size or error code and
	 * [4] the next file number. The loop stops at the first transfer failure or on
	 * MainBackup.backupCancelled.
	 */
	@SneakyThrows
	public static Object[] backupApps(Context context, AppItem[] appsBackup, int adhoc, int bkLocally, MyBackup main,
			String outputFolder, Hashtable parameters, int filenum) {

		SQLiteDatabase db;
		SQLiteDatabase dbMarket = null;
		boolean foundMarketAssets = false;
		boolean foundData = false;
		Cursor cursorAssets = null;
		Object[] result = new Object[5];
		String message = "";
		String message_short = "";
		// -10 is the "nothing transferred" value. It survives when no app is checked or when
		// copyAppFilesLocally copies neither file, since -5 plus -5 gives -10.
		long size = -10;
		final RootChecker rootChecker = new RootChecker();
		int cntApps = 0;

		// openBackupDatabase throws if the file cannot be opened and creates the Apps table when
		// absent. The meta value under key 4 is parsed as dbVersion, which decides whether inserts
		// carry the icon slot (>= 257) and the auto_update slot (>= 262).
		db = openBackupDatabase(context);
		String version = Utilities.getMetaValue(db, 4);
		final int dbVersion = Integer.parseInt(version);
		// Default location of the market app's databases; the column names below match the
		// assets10 and assets15 tables and are remapped when only asset_versions exists.
		String sDBPath = "/data/data/com.android.vending/databases/";
		String assetDBName = "";
		String serverStringID_col = "server_string_id";
		String contentUri_col = "content_uri";
		String state_col = "state";
		String downloadPendingTime_col = "download_pending_time";
		String downloadStartTime_col = "download_start_time";
		String installTime_col = "install_time";
		String uninstallTime_col = "uninstall_time";
		String size_col = "size";
		String type_col = "type";
		String packageName_col = "package_name";
		String forwardLocked_col = "is_forward_locked";
		String signature_col = "signature";
		String refundTimeout_col = "refund_timeout";
		String versionCode_col = "version_code";

		// On device types 2, 3 and 4, an empty listing or a "No such file or directory" reply for
		// the default folder switches to the /dbdata/databases path instead.
		if (MainBackup.deviceType == 2 || MainBackup.deviceType == 3 || MainBackup.deviceType == 4) {
			String listing = "ls " + "/data/data/com.android.vending/databases/";
			listing = Utilities.runCommandForOutput(listing);
			if (listing.equals("") || listing.contains("No such file or directory")) {
				sDBPath = "/dbdata/databases/com.android.vending/";
			}
		}
		// An empty name means no known market database was found; foundMarketAssets then stays
		// false and every market step below is skipped.
		assetDBName = findMarketDatabaseName(sDBPath);
		foundMarketAssets = !assetDBName.equals("") ? true : false;

		// mode reuses the backupType codes: 0 apk only, 1 data only, 2 both.
		int mode = 0;
		if (adhoc == StateConstants.INTERACTIVE.intValue()) {
			if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("supportAppAPKs", true)
					&& foundMarketAssets) {
				// The market app is disabled before its database is opened and is not re-enabled
				// anywhere in this method.
				AppItem marketApp = Utilities.getInstalledApp(context, "com.android.vending");

				if (marketApp != null) {
					Utilities.setAppState(context, marketApp, false);
				}

				if (MainBackup.useBusyBox) {

					// Opens permissions on the directory, the database and its -shm, -wal and
					// -journal companions, so that openSharedDatabase can read them from this
					// process.
					rootChecker.suShell.executeAndCollect("busybox chmod 0777 " + sDBPath);
					rootChecker.suShell.executeAndCollect("busybox chmod 0777 " + sDBPath + assetDBName);
					rootChecker.suShell.executeAndCollect("busybox chmod 0777 " + sDBPath + assetDBName + "-shm");
					rootChecker.suShell.executeAndCollect("busybox chmod 0777 " + sDBPath + assetDBName + "-wal");
					rootChecker.suShell.executeAndCollect("busybox chmod 0777 " + sDBPath + assetDBName + "-journal");
				} else {
					rootChecker.suShell.executeAndCollect("chmod 0777 " + sDBPath);
					rootChecker.suShell.executeAndCollect("chmod 0777 " + sDBPath + assetDBName);
					rootChecker.suShell.executeAndCollect("chmod 0777 " + sDBPath + assetDBName + "-shm");
					rootChecker.suShell.executeAndCollect("chmod 0777 " + sDBPath + assetDBName + "-wal");
					rootChecker.suShell.executeAndCollect("chmod 0777 " + sDBPath + assetDBName + "-journal");
				}

				// A null handle only adds an error line to the report; the backup continues
				// without market rows.
				dbMarket = Utilities.openSharedDatabase(context, sDBPath + assetDBName, false);

				if (dbMarket == null) {
					message = context.getString(R.string.errCantOpenDBForMarketLink) + "\n";
				}
			}

			// With both the apk and the data preference off, the method returns at once, and all
			// five result slots are still null, so callers must tolerate a null message and size.
			if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("supportAppAPKs", true)
					&& PreferenceManager.getDefaultSharedPreferences(context).getBoolean("supportAppData", true)) {
				mode = 2;
			} else if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("supportAppAPKs", true)) {
				mode = 0;
			} else if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("supportAppData", true)) {
				mode = 1;
			} else {
				return result;
			}
		} else {
			// The scheduled path repeats the interactive setup but reads the sched* preference
			// keys instead of the support* ones.
			if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("schedAppAPKs", true)
					&& foundMarketAssets) {
				AppItem marketApp = Utilities.getInstalledApp(context, "com.android.vending");
				if (marketApp != null) {
					Utilities.setAppState(context, marketApp, false);
				}

				if (MainBackup.useBusyBox) {
					rootChecker.suShell.executeAndCollect("busybox chmod 0777 " + sDBPath);
					rootChecker.suShell.executeAndCollect("busybox chmod 0777 " + sDBPath + assetDBName);
					rootChecker.suShell.executeAndCollect("busybox chmod 0777 " + sDBPath + assetDBName + "-shm");
					rootChecker.suShell.executeAndCollect("busybox chmod 0777 " + sDBPath + assetDBName + "-wal");
					rootChecker.suShell.executeAndCollect("busybox chmod 0777 " + sDBPath + assetDBName + "-journal");
				} else {
					rootChecker.suShell.executeAndCollect("chmod 0777 " + sDBPath);
					rootChecker.suShell.executeAndCollect("chmod 0777 " + sDBPath + assetDBName);
					rootChecker.suShell.executeAndCollect("chmod 0777 " + sDBPath + assetDBName + "-shm");
					rootChecker.suShell.executeAndCollect("chmod 0777 " + sDBPath + assetDBName + "-wal");
					rootChecker.suShell.executeAndCollect("chmod 0777 " + sDBPath + assetDBName + "-journal");
				}
				dbMarket = Utilities.openSharedDatabase(context, sDBPath + assetDBName, false);

				if (dbMarket == null) {
					message = context.getString(R.string.errCantOpenDBForMarketLink) + "\n";
				}

			}

			if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("schedAppAPKs", true)
					&& PreferenceManager.getDefaultSharedPreferences(context).getBoolean("schedAppData", true)) {
				mode = 2;
			} else if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("schedAppAPKs", true)) {
				mode = 0;
			} else if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("schedAppData", true)) {
				mode = 1;
			} else {
				return result;
			}

		}

		// Market database layouts differ by store version; the table name chosen below is spliced
		// into the per-app queries together with the column-name variables.
		final String assets10 = "assets10";
		final String assets15 = "assets15";
		final String assetsVersion = "asset_versions";
		String assetDBTableNameToUse = assets10;
		// Detect which asset table the market database uses
		try {
			// Probes assets10, then assets15, then asset_versions, each failure falling to the
			// next. When no market database was opened, every probe throws, so foundData stays
			// false and no market query runs later. The asset_versions layout uses upper-case
			// column names and has no type column, which is why type_col becomes empty.
			cursorAssets = dbMarket.rawQuery("SELECT count(*) as [cnt] FROM assets10", null);

			if (cursorAssets.moveToFirst()) {
				foundData = true;
				AppLog.logDebug(assets10);
			}
		} catch (Exception e) {
			AppLog.logException(e, "e");
			try {
				cursorAssets = dbMarket.rawQuery("SELECT count(*) as [cnt] FROM assets15", null);

				if (cursorAssets.moveToFirst()) {
					foundData = true;
					assetDBTableNameToUse = assets15;
					AppLog.logDebug(assets15);
				}
			} catch (Exception ext) {
				try {
					cursorAssets = dbMarket.rawQuery("SELECT count(*) as [cnt] FROM asset_versions", null);

					if (cursorAssets.moveToFirst()) {
						AppLog.logDebug(assetsVersion);
						foundData = true;
						assetDBTableNameToUse = assetsVersion;
						serverStringID_col = "ID";
						contentUri_col = "URI";
						state_col = "STATE";
						downloadPendingTime_col = "DOWNLOAD_PENDING_TIME";
						downloadStartTime_col = "DOWNLOAD_TIME";
						installTime_col = "INSTALL_TIME";
						uninstallTime_col = "UNINSTALL_TIME";
						size_col = "SIZE";
						type_col = "";
						packageName_col = "PACKAGE";
						forwardLocked_col = "FORWARD_LOCKED";
						signature_col = "SIGNATURE";
						refundTimeout_col = "REFUND_PERIOD_END_TIME";
						versionCode_col = "VERSION_CODE";
					}
				} catch (Exception e22) {
				}
			}
		} finally {
			// The probe cursor is closed on every path, including when all three probes fail.
			if (cursorAssets != null) {
				try {
					cursorAssets.close();
				} catch (Exception e) {
				}
			}
		}

		if (mode == 0) {
			context.getString(R.string.Apks);
		} else if (mode == 1) {
			context.getString(R.string.DataCaps);
		} else if (mode == 2) {
			context.getString(R.string.ApksData);
		}

		// Unchecked entries are skipped but still pass the cancel check at the bottom of the loop.
		for (int i = 0; i < appsBackup.length; i++) {
			if (appsBackup[i].appChecked) {
				cntApps++;
				try {
					// Progress is shown only for interactive runs; scheduled runs pass no dialog.
					if (adhoc == StateConstants.INTERACTIVE.intValue()) {
						Utilities.updateProgress(MainBackup.progressDialog, context.getString(R.string.BackingUpApplication) + "\n"
								+ appsBackup[i].appName, 1, 0, main);
					}

					// appType 1 marks an apk under /app-private/, 0 a user app, and 2 a system
					// app; system apps never have their apk copied.
					int appType = 0;
					if (appsBackup[i].appPath.indexOf("/app-private/") != -1) {
						appType = 1;
					} else if (appsBackup[i].ai.flags % 2 == 0) {
						appType = 0;
					} else {
						appType = 2;
					}

					boolean foundApk = false;
					// Fourteen Null placeholders stand for content_uri through server_string_id,
					// plus one for auto_update when dbVersion is at least 262. This keeps the
					// positional insert filled even when no market row is found.
					String dbFields = "Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null, Null";
					if (dbVersion >= 262)
						dbFields = dbFields + ", Null";
					boolean foundMarketLink = false;
					// The apk is copied only when the run includes apks, the item's backupType
					// asks for one, and the app is not a system app.
					if ((mode == 0 || mode == 2)
							&& (appsBackup[i].backupType == 0 || appsBackup[i].backupType == 2)
							&& appType != 2) {
						String target = "";

						// Temp name example: package com.example.app with version code 42 becomes
						// tempFolder + "com.example.app_42.apk"; the zip, upload and cleanup steps
						// all rebuild this same stem.
						if (MainBackup.useBusyBox) {
							target = "busybox cp -r " + appsBackup[i].appPath + " "
									+ MainBackup.tempFolder + appsBackup[i].appPackage + "_"
									+ appsBackup[i].appVersionCode + ".apk";
						} else {
							target = "cat " + appsBackup[i].appPath + " > "
									+ MainBackup.tempFolder + appsBackup[i].appPackage + "_"
									+ appsBackup[i].appVersionCode + ".apk";
						}
						rootChecker.suShell.executeAndCollect(target);
						// Set as soon as the copy command has been issued; the command's output is
						// not inspected.
						foundApk = true;

						// All three conditions are needed: a handle, a known database file, and a
						// probe that matched a table layout.
						if (dbMarket != null && foundMarketAssets && foundData) {
							// Counting first lets the row loop below recognise the last row by
							// counting down.
							Cursor countCursor = dbMarket.rawQuery("SELECT count(*) as [cnt] FROM "
									+ assetDBTableNameToUse + " WHERE " + packageName_col + "='"
									+ appsBackup[i].appPackage + "'", null);

							if (countCursor.moveToFirst()) {
								int rows = countCursor.getInt(countCursor.getColumnIndex("cnt"));
								countCursor.close();

								// With zero rows, dbFields keeps its Null placeholders and
								// foundMarketLink stays false, which later adds the "link not
								// found" note.
								if (rows > 0) {

									Cursor assetCursor = dbMarket.rawQuery("SELECT * FROM "
											+ assetDBTableNameToUse + " WHERE " + packageName_col
											+ "='" + appsBackup[i].appPackage + "'", null);

									if (assetCursor.moveToFirst()) {
										// Use the first row with a server id, or the last row
										while (true) {
											// rows counts the rows still unread. Trace with three
											// rows: after the first it is 2, after the second 1,
											// and on the third it reaches 0, so the last row is
											// taken even if its id does not qualify.
											rows--;
											String serverId = assetCursor.getString(assetCursor
													.getColumnIndex(serverStringID_col));
											// && binds tighter than ||, so a row qualifies when
											// its id is non-empty and not ten characters long, or
											// when it is the last row. Ten characters is the
											// length of the ids resolveServerStringId generates.
											if (serverId != null && !serverId.equalsIgnoreCase("")
													&& serverId.length() != 10 || rows <= 0) {
												// The values are appended in the same order as the
												// market columns of the Apps table (content_uri,
												// state, the four times, size) because the insert is
												// positional.
												dbFields = Utilities.quote(assetCursor
														.getString(assetCursor.getColumnIndex(contentUri_col)))
														+ ", "
														+ Utilities.quote(assetCursor
																.getString(assetCursor.getColumnIndex(state_col)))
														+ ", "
														+ assetCursor.getInt(assetCursor
																.getColumnIndex(downloadPendingTime_col))
														+ ", "
														+ assetCursor.getInt(assetCursor
																.getColumnIndex(downloadStartTime_col))
														+ ", "
														+ assetCursor.getInt(assetCursor
																.getColumnIndex(installTime_col))
														+ ", "
														+ assetCursor.getInt(assetCursor
																.getColumnIndex(uninstallTime_col))
														+ ", "
														+ assetCursor.getInt(assetCursor.getColumnIndex(size_col));

												// asset_versions has no type column, so an empty
												// string literal fills that slot instead.
												if (type_col.equals("")) {
													dbFields = dbFields + ",''";
												} else {
													dbFields = dbFields
															+ ", "
															+ Utilities.quote(assetCursor.getString(assetCursor
																	.getColumnIndex(type_col)));
												}
												dbFields = dbFields
														+ ", "
														+ Utilities.quote(assetCursor.getString(assetCursor
																.getColumnIndex(packageName_col)))
														+ ", "
														+ Utilities.quote(assetCursor.getString(assetCursor
																.getColumnIndex(forwardLocked_col)))
														+ ", "
														+ Utilities.quote(assetCursor.getString(assetCursor
																.getColumnIndex(signature_col)))
														+ ", "
														+ assetCursor.getInt(assetCursor
																.getColumnIndex(refundTimeout_col))
														+ ", "
														+ assetCursor.getInt(assetCursor
																.getColumnIndex(versionCode_col))
														+ ", "
														+ Utilities.quote(assetCursor.getString(assetCursor
																.getColumnIndex(serverStringID_col)));
												// Only schemas from 262 have the auto_update slot;
												// when the market table lacks the column, 0 is
												// stored so the value count still matches.
												if (dbVersion >= 262) {
													if (assetCursor.getColumnIndex("auto_update") != -1)
														dbFields = dbFields
																+ ", "
																+ assetCursor.getInt(assetCursor
																		.getColumnIndex("auto_update"));
													else
														dbFields = dbFields + ", 0";
												}

												// A link counts as found only when a row was
												// actually copied into dbFields.
												foundMarketLink = true;
											} else if (assetCursor.moveToNext()) {
												continue;
											}
											// The cursor is closed after a row is taken, or when
											// moveToNext finds no further row, and the loop ends
											// either way.
											assetCursor.close();
											break;
										}
									}
								}
							}
						}
					}

					boolean dataCopied;
					// Data is copied only in modes 1 and 2; the item's backupType is not consulted
					// here, unlike the apk step.
					if (mode != 1 && mode != 2) {
						dataCopied = false;
					} else {
						String dataDir = appsBackup[i].dataDir;

						// cp -r into tempFolder creates tempFolder/<last path segment>; the
						// copyDirectory target is built the same way. For example,
						// /data/data/com.example.app ends up as tempFolder + "com.example.app",
						// which zipAppData then looks for.
						if (MainBackup.useBusyBox) {
							rootChecker.suShell.executeAndCollect("busybox cp -r " + dataDir + " " + MainBackup.tempFolder);
						} else {
							copyDirectory(
									dataDir,
									MainBackup.tempFolder
											+ dataDir.substring(dataDir.lastIndexOf('/') + 1));
						}

						// Set after the copy is issued, whether or not any file was actually
						// copied.
						dataCopied = true;
					}

					// Report format: "<name>: -APK -DATA" followed by optional notes and a line
					// break from R.string.BreakLine.
					message += appsBackup[i].appName + ":";

					if (!foundApk && !dataCopied) {
						message += " " + context.getString(R.string.NoSelectedBackup)
								+ context.getString(R.string.BreakLine);
					}
					if (foundApk || dataCopied) {
						if (foundApk) {
							message += " -APK";
						}
						if (dataCopied) {
							message += " -" + context.getString(R.string.DataCaps);
						}
						// The missing-link note appears only when a market database exists, so
						// devices without one get no warning.
						if (foundApk && !foundMarketLink && foundMarketAssets) {
							message += ": " + context.getString(R.string.errMarketLinkNotFound);
						}
						message += context.getString(R.string.BreakLine);

						// A system app in an apk mode is stored as 1 because its apk was skipped.
						// For example, mode 2 with appType 2 stores 1; every other case stores the
						// mode itself.
						int storedBackupType;
						if (appType == 2 && (mode == 0 || mode == 2)) {
							storedBackupType = 1;
						} else {
							storedBackupType = mode;
						}

						// Positional insert in table column order: name, package, path, appSize 1,
						// dataSize 1, dataDir, version, version code, appType and backupType. The
						// two size placeholders of 1 are later replaced by updateAppSize and
						// updateDataSize.
						String insert = "Insert into Apps Select "
								+ Utilities.quote(appsBackup[i].appName)
								+ ","
								+ Utilities.quote(appsBackup[i].appPackage)
								+ ","
								+ Utilities.quote(appsBackup[i].appPath)
								+ ",1,1,"
								+ Utilities.quote(appsBackup[i].dataDir)
								+ ","
								+ Utilities.quote(appsBackup[i].appVersion)
								+ ","
								+ appsBackup[i].appVersionCode
								+ ","
								+ appType
								+ ","
								+ storedBackupType;

						final String sql;
						// From schema 257 the icon column exists, so a null fills its position
						// before the market fields.
						if (dbVersion >= 257) {
							sql = insert + ",null";
						} else {
							sql = insert;
						}

						// Sizes alone decide column alignment: 10 app values, plus 1 for the icon,
						// plus 14 or 15 market values, must equal the table width.
						insert = sql + "," + dbFields;

						// The not-exists guard keeps one row per package and version code; a
						// repeat backup of the same version keeps the first row's market data.
						insert = insert
								+ " Where not exists (Select appName from Apps where appPackage = "
								+ Utilities.quote(appsBackup[i].appPackage);
						insert = insert + " And appVersionCode = "
								+ appsBackup[i].appVersionCode + ")";

						// When the row already existed, updateBackupType merges the two types; for
						// example, a stored 0 plus a new 1 becomes 2.
						try {
							Utilities.execSql(db, insert);
							updateBackupType(db, appsBackup[i].appPackage, appsBackup[i].appVersionCode,
									storedBackupType);
						} catch (Exception e) {
							AppLog.logException(e, "e");
							// The rethrow is caught by the per-app handler below, which deletes
							// the temp files, reports "Failed" and moves on to the next app.
							throw new Exception(e.getMessage());
						}

						// The icon is written into the row just inserted or kept; with version 256
						// or lower there is no icon column to fill.
						if (MainBackup.saveIcons && dbVersion >= 257) {
							saveAppIcon(context, db, appsBackup[i]);
						}
					}
					// zipAppData acts only in root mode and only when the copied data folder
					// exists with a non-zero size.
					zipAppData(context, appsBackup[i], MainBackup.progressDialog, adhoc);
					// bkLocally 0 selects copying to the local folder; any other value uploads to
					// the server.
					if (bkLocally == 0) {
						Object[] msg = copyAppFilesLocally(context, db, appsBackup[i], outputFolder, adhoc,
								MainBackup.progressDialog, filenum);
						// Slot 0 holds a Long size or error code and slot 1 the updated file
						// number, which is carried into the next app's call.
						size = (Long) msg[0];
						filenum = (Integer) msg[1];
						AppLog.logDebug("Apps: bytesSent=" + size + ",filenum=" + filenum);

						// -10 means neither file needed copying and is not treated as an error. -1
						// means local space ran out, and other values of zero or below are copy
						// errors; each of these ends the run.
						if (size <= 0 && size != -10) {
							if (size == -1) {
								message += appsBackup[i].appName + ": "
										+ context.getString(R.string.OutOfSpace) + "\n";
								message_short = context.getString(R.string.OutOfSpace) + "\n";

								// After the first app, the metadata is saved so that the apps
								// already copied remain described by the local backup.
								if (cntApps != 1) {
									size = Utilities.saveMetaLocally(context, outputFolder, adhoc);
									if (size <= 0) {
										message = message + context.getString(R.string.MetaSaveError)
												+ "\n";
										message_short = message_short
												+ context.getString(R.string.MetaSaveError) + "\n";
									}
								}
							} else {
								message += appsBackup[i].appName + ": " + context.getString(R.string.Error)
										+ "\n";
								message_short = context.getString(R.string.Error) + "\n";
							}
							// Stops processing the remaining apps; the temp files of this app are
							// not deleted on this path.
							break;
						} else {
							// Clearing after each success means message_short describes only the
							// failure that ended the run.
							message_short = "";
						}

					} else {
						// values[0] is "0" on failure, values[1] the bytes sent, values[3] the
						// next file number, and values[4] the error text.
						String values[] = uploadAppFiles(context, db, appsBackup[i], outputFolder, adhoc,
								parameters, MainBackup.progressDialog, filenum);
						size = Long.parseLong(values[1]);
						filenum = Integer.parseInt(values[3]);
						AppLog.logDebug("Apps: bytesSent=" + size + ",filenum=" + filenum);

						// The exact text "Out of space exception" is the only way this caller
						// tells server space errors apart from other upload failures.
						if (Integer.parseInt(values[0]) == 0) {
							if (values[4].equals("Out of space exception")) {
								// -2 marks server space exhaustion in the returned size, and 0
								// marks any other upload failure.
								size = -2;
								message += appsBackup[i].appName + ": " + values[4] + "\n";
								message_short += values[4] + "\n";

								// As with the local path, metadata is uploaded only when earlier
								// apps in this run were already sent.
								if (cntApps != 1) {
									values = Utilities.uploadMeta(context, outputFolder, parameters, adhoc);
									if (Integer.parseInt(values[0]) == 0) {
										message += context.getString(R.string.MetaSaveError) + ": "
												+ values[4] + "\n";
										message_short += context.getString(R.string.MetaSaveError) + ": "
												+ values[4] + "\n";
									}
								}
							} else {
								size = 0;
								message += appsBackup[i].appName + ": " + values[4] + "\n";
								message_short += values[4] + "\n";
							}
							break;
						} else {
							message_short = "";
						}
					}

					// Removes this app's temp apk and zip so the next app starts clean; the copied
					// data folder in tempFolder is left in place.
					Utilities.deleteFile(MainBackup.tempFolder + appsBackup[i].appPackage + "_"
							+ appsBackup[i].appVersionCode + ".apk");
					Utilities.deleteFile(MainBackup.tempFolder + appsBackup[i].appPackage + "_"
							+ appsBackup[i].appVersionCode + ".zip");

				} catch (Exception e) {
					AppLog.logException(e, "e");
					Utilities.deleteFile(MainBackup.tempFolder + appsBackup[i].appPackage + "_"
							+ appsBackup[i].appVersionCode + ".apk");
					Utilities.deleteFile(MainBackup.tempFolder + appsBackup[i].appPackage + "_"
							+ appsBackup[i].appVersionCode + ".zip");
					message += appsBackup[i].appName + ": " + context.getString(R.string.Failed)
							+ e.getMessage() + "." + context.getString(R.string.BreakLine);
				}
			}

			// Cancellation is checked after each entry, so the app in progress always finishes
			// before the loop stops.
			if (MainBackup.backupCancelled)
				break;

		}

		// Both databases are closed after the loop, including when it ended early through a break.
		try {
			db.close();
		} catch (Exception e) {
			AppLog.logException(e, "e");
		}

		if (dbMarket != null) {
			try {
				dbMarket.close();
			} catch (Exception e) {
			}
		}

		// [0] is true whenever the loop ran, even if apps failed; callers must read the messages
		// and size to detect failure.
		result[0] = true;
		result[1] = message;
		result[2] = message_short;
		result[3] = size;
		result[4] = filenum;

		return result;

	}

	/**
	 * Checks candidate names in a fixed order with a root ls and returns the first that exists:
	 * market_assets.db, then assets15.db, assets14.db and assets.db. An empty string means none
	 * was found.
	 */
	private static String findMarketDatabaseName(String dir) {
		String name = "";
		RootChecker rootChecker = new RootChecker();
		// succeeded() reflects the shell command's result, so a missing file makes ls fail and
		// moves on to the next name.
		if (rootChecker.suShell.executeAndCollect("ls " + dir + "market_assets.db").succeeded()) {
			name = "market_assets.db";
			AppLog.logDebug("market_assets.db");
		} else if (rootChecker.suShell.executeAndCollect("ls " + dir + "assets15.db").succeeded()) {
			name = "assets15.db";
			AppLog.logDebug("assets15.db");
		} else if (rootChecker.suShell.executeAndCollect("ls " + dir + "assets14.db").succeeded()) {
			name = "assets14.db";
			AppLog.logDebug("assets14.db");
		} else if (rootChecker.suShell.executeAndCollect("ls " + dir + "assets.db").succeeded()) {
			name = "assets.db";
			AppLog.logDebug("assets.db");
		}
		return name;
	}

	/**
	 * Stores the app's launcher icon as bytes in the icon column of the row with the same package
	 * and version code. Failures are logged and the row keeps a null icon.
	 */
	private static void saveAppIcon(Context context, SQLiteDatabase db, AppItem item) {
		try {
			ContentValues values = new ContentValues();
			// The cast assumes a BitmapDrawable; any other drawable type throws, the exception is
			// logged, and no icon is stored.
			final Drawable icon = item.ai.loadIcon(context.getPackageManager());
			Bitmap bmp = ((BitmapDrawable) icon).getBitmap();
			byte[] byteIcon = Utilities.bitmapToBytes(bmp);
			values.put("icon", byteIcon);
			// db.update returns without error when no row matches, so calling this before the row
			// exists stores nothing.
			db.update("Apps",
					values,
					" appPackage = " + Utilities.quote(item.appPackage) + " And appVersionCode = "
							+ item.appVersionCode, null);
		} catch (Exception e) {
			AppLog.logException(e, "e");
		}
	}

	// Merges the stored backup type of an app with the newly backed up type
	private static void updateBackupType(SQLiteDatabase db, String appPackage, int code, int type) {
		// Reads every row for the package and version code; normally there is just one, because
		// inserts are guarded by not-exists.
		Cursor cursor = null;

		try {
			cursor = db.rawQuery(
					"select backupType from Apps where appPackage = " + Utilities.quote(appPackage)
							+ " And appVersionCode = " + code, null);

			if (cursor.moveToFirst()) {
				int backupType = -1;
				do {
					int existingType = cursor.getInt(cursor.getColumnIndex("backupType"));
					// Merge rules: stored 0 with new 1 or 2, and stored 1 with new 0 or 2, all
					// become 2. Equal types or a stored 2 leave the row unchanged.
					if (existingType != type) {
						if (existingType == 0 && type == 1) {
							backupType = 2;
						}
						if (existingType == 0 && type == 2) {
							backupType = 2;
						}
						if (existingType == 1 && type == 0) {
							backupType = 2;
						}
						if (existingType == 1 && type == 2) {
							backupType = 2;
						}
					}
					// backupType is declared outside the loop, so once one row triggers an update,
					// later rows for the same key are updated as well.
					if (backupType != -1) {
						db.execSQL("update Apps set backupType = " + backupType
								+ " where appPackage = " + Utilities.quote(appPackage)
								+ " And appVersionCode = " + code);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			AppLog.logException(e, "e");
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
					cursor = null;
				} catch (Exception e) {
					cursor = null;
				}
			}
		}
	}

	// Copies a file or folder tree with root shell commands, skipping "cache" folders
	private static void copyDirectory(String src, String dest) {
		// Each recursion level opens its own RootChecker and runs one command per file or folder,
		// so deep trees issue many shell calls.
		String entry = null;
		RootChecker rootCheck = new RootChecker();
		StringTokenizer entries = Utilities.listDirectory(src);

		// A null or empty listing leaves entry null, so only mkdir runs and the destination
		// becomes an empty folder.
		if (entries != null && entries.hasMoreTokens())
			entry = entries.nextToken();

		// If the listing returns the path itself, it is a file, so no more recursion
		if (entry != null && entry.equalsIgnoreCase(src)) {
			rootCheck.suShell.executeAndCollect("cat " + shellQuote(src) + " > " + shellQuote(dest));
			return;
		}

		// Create the folder level
		rootCheck.suShell.executeAndCollect("mkdir " + shellQuote(dest));

		// Copy the first entry
		if (entry != null && !entry.equalsIgnoreCase("cache"))
			copyDirectory(src + "/" + entry, dest + "/" + entry);

		// Copy the remaining entries
		while (entries != null && entries.hasMoreTokens()) {
			entry = entries.nextToken();
			// The "cache" match ignores case and applies at every depth; for example, both
			// src/cache and src/files/Cache are skipped.
			if (!entry.equalsIgnoreCase("cache"))
				copyDirectory(src + "/" + entry, dest + "/" + entry);

		}
	}

	// Wraps a value in single quotes so the shell passes it as one literal argument
	private static String shellQuote(String value) {
		// Example: it's becomes 'it'\''s': the quote closes, an escaped quote follows, and a new
		// quote reopens. A null value becomes 'null'.
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}

	/**
	 * Non-root backup: copies each checked apk that is not data-only with a plain file copy,
	 * records it through saveAppRecord as backupType 0, then copies it locally or uploads it.
	 * Returns the same five-slot layout as backupApps, and each success is reported as "<name>:
	 * -APK".
	 */
	public static Object[] backupApkFiles(Context context, AppItem[] appsBackup, int adhoc, int bkLocally,
			MyBackup main, String outputFolder, Hashtable parameters, int filenum) {

		Object[] result = new Object[5];
		String message = "";
		String message_short = "";
		long size = -10;
		int cntApps = 0;

		// openBackupDatabase throws when the file cannot be opened, so this method does not catch
		// that case.
		SQLiteDatabase db = openBackupDatabase(context);

		String version = Utilities.getMetaValue(db, 4);
		final int dbVersion = Integer.parseInt(version);

		for (int i = 0; i < appsBackup.length; i++) {
			// Entries stored as data-only (backupType 1) are skipped, since without root there is
			// no data to copy.
			if (appsBackup[i].appChecked && appsBackup[i].backupType != 1) {
				cntApps++;
				try {

					if (adhoc == StateConstants.INTERACTIVE.intValue()) {
						Utilities.updateProgress(MainBackup.progressDialog, context.getString(R.string.BackingUpApplication) + "\n"
								+ appsBackup[i].appName, 1, 0, main);
					}

					// Same temp name as the root path, <package>_<versionCode>.apk, so the upload,
					// copy and cleanup code can be shared.
					Utilities.copyFile(appsBackup[i].appPath, MainBackup.tempFolder + appsBackup[i].appPackage + "_"
							+ appsBackup[i].appVersionCode + ".apk");

					// Create record in Apps table in backup Db
					saveAppRecord(context, db, appsBackup[i], dbVersion);

					// zipAppData does nothing outside root mode; it is called so the flow matches
					// backupApps.
					zipAppData(context, appsBackup[i], MainBackup.progressDialog, adhoc);
					if (bkLocally == 0) {

						Object[] msg = copyAppFilesLocally(context, db, appsBackup[i], outputFolder, adhoc,
								MainBackup.progressDialog, filenum);
						size = (Long) msg[0];
						filenum = (Integer) msg[1];
						AppLog.logDebug("Apps: bytesSent=" + size + ",filenum=" + filenum);

						// Same outcome rules as backupApps: -10 passes, -1 is out of space, and
						// other values of zero or below are errors that stop the run.
						if (size <= 0 && size != -10) {
							if (size == -1) {
								message += appsBackup[i].appName + ": "
										+ context.getString(R.string.OutOfSpace) + "\n";
								message_short = context.getString(R.string.OutOfSpace) + "\n";

								if (cntApps != 1) {
									size = Utilities.saveMetaLocally(context, outputFolder, adhoc);
									if (size <= 0) {
										message = message + context.getString(R.string.MetaSaveError)
												+ "\n";
										message_short = message_short
												+ context.getString(R.string.MetaSaveError) + "\n";
									}
								}
							} else {
								message += appsBackup[i].appName + ": " + context.getString(R.string.Error)
										+ "\n";
								message_short = context.getString(R.string.Error) + "\n";
							}
							break;
						} else {
							// message_short is set twice here; the only effect is that it ends up
							// empty after a successful app.
							message_short = "";
							message += appsBackup[i].appName + ": " + "-APK" + "\n";
							message_short = "";
						}

					} else {
						String values[] = uploadAppFiles(context, db, appsBackup[i], outputFolder, adhoc,
								parameters, MainBackup.progressDialog, filenum);
						size = Long.parseLong(values[1]);
						filenum = Integer.parseInt(values[3]);

						// Upload outcome handling mirrors backupApps: -2 for server space errors,
						// 0 for other failures, and the loop stops either way.
						if (Integer.parseInt(values[0]) == 0) {
							if (values[4].equals("Out of space exception")) {
								size = -2;
								message += appsBackup[i].appName + ": " + values[4] + "\n";
								message_short += values[4] + "\n";

								if (cntApps != 1) {
									values = Utilities.uploadMeta(context, outputFolder, parameters, adhoc);
									if (Integer.parseInt(values[0]) == 0) {
										message += context.getString(R.string.MetaSaveError) + ": "
												+ values[4] + "\n";
										message_short += context.getString(R.string.MetaSaveError) + ": "
												+ values[4] + "\n";
									}
								}
							} else {
								size = 0;
								message += appsBackup[i].appName + ": " + values[4] + "\n";
								message_short += values[4] + "\n";
							}
							break;
						} else {
							message_short = "";
							message += appsBackup[i].appName + ": " + "-APK" + "\n";
							message_short = "";
						}
					}

					Utilities.deleteFile(MainBackup.tempFolder + appsBackup[i].appPackage + "_"
							+ appsBackup[i].appVersionCode + ".apk");
				} catch (Exception e) {
					AppLog.logException(e, "e");
					Utilities.deleteFile(MainBackup.tempFolder + appsBackup[i].appPackage + "_"
							+ appsBackup[i].appVersionCode + ".apk");
					message += appsBackup[i].appName + ": " + e.getMessage() + "\n";
				}

			}
			if (MainBackup.backupCancelled)
				break;

		}

		if (db != null) {
			try {
				db.close();
			} catch (Exception e) {
				AppLog.logException(e, "e");
			}
		}

		result[0] = true;
		result[1] = message;
		result[2] = message_short;
		result[3] = size;
		result[4] = filenum;

		return result;

	}

	/**
	 * Scheduled backup. It makes sure a backup database is in tempFolder, fetching the latest
	 * metadata from the server or copying the newest local schedule file. It then compares
	 * installed apps with rows already stored and backs up only what is new, or, in root mode,
	 * also refreshes data for apps whose version is already stored. It delegates to backupApps in
	 * root mode and to backupApkFiles otherwise, and publishes the selection in
	 * MainBackup.selectedApps.
	 */
	public static Object[] scheduleBackup(Context context, int adhoc, int bkLocally, String outputFolder,
			Hashtable parameters, int filenum) {
		List userAppsRaw;
		List userApps = new ArrayList();

		Object[] result = new Object[5];

		Utilities u = new Utilities(context);

		long size = 0;

		try {
			// The Schedule/Apps folder under localFolder is created up front so later local copies
			// have a destination.
			File schedule = new File(MainBackup.localFolder + "Schedule/Apps/");
			if (!schedule.exists()) {
				schedule.mkdirs();
			}

			// An existing backup database in tempFolder is reused as is; it is only fetched when
			// absent.
			File localBackup = new File(MainBackup.tempFolder + MainBackup.backupName + MainBackup.dbExtension);
			if (!localBackup.exists()) {
				if (bkLocally != 0) {
					size = 0;
					// Up to four download attempts; a size of zero or more ends the retries.
					for (int c = 0; c < 4; c++) {
						size = u.downloadFile(MainBackup.serverUrl + "/" + MainBackup.serverPath + "/" + "GetMetaData.aspx?"
								+ u.getAuthQuery() + "&ad=" + adhoc + "&f=Schedule",
								0L, MainBackup.tempFolder, MainBackup.backupName
										+ MainBackup.dbExtension, null);
						if (size == 0 || size > 0) {
							break;
						}
					}

					// Only here does [0] become false; the size slot holds a Long 0.
					if (size < 0) {
						result[0] = false;
						result[1] = context.getString(R.string.ErrorNetworkDownloadMeta);
						result[2] = context.getString(R.string.ErrorNetworkDownloadMeta);
						result[3] = new Long(0l);
						result[4] = filenum;

						return result;
					}
				} else {
					// An empty name means there is no earlier schedule file, so nothing is copied
					// and the apps read below come from whatever database opens at that path.
					String sFile = Utilities.getLatestFile(MainBackup.localFolder + "Schedule/");

					if (!sFile.equals("")) {
						// Get last schedule file info
						u.copyFileWithProgress(MainBackup.localFolder + "Schedule/" + sFile, MainBackup.tempFolder
								+ MainBackup.backupName + MainBackup.dbExtension, "B", null);
						size = 0;
					}
				}
			}

			// Rows already in the backup, used to tell new apps from versions that were stored
			// earlier.
			List apps = readAppsFromDatabase(context, MainBackup.tempFolder + MainBackup.backupName
					+ MainBackup.dbExtension);

			// The root list includes system apps when that preference is on; the non-root list
			// never does.
			if (MainBackup.rootMode) {
				Object[] initResult = AppBackupManager.getAppsIncludingSystem(context);
				userAppsRaw = (List) initResult[2];
			} else {
				Object[] initResult = AppBackupManager.getUserApps(context);
				userAppsRaw = (List) initResult[2];
			}

			boolean found = false;
			for (int i = 0; i < userAppsRaw.size(); i++) {
				found = false;
				AppItem scheduleApp = (AppItem) userAppsRaw.get(i);

				for (int j = 0; j < apps.size(); j++) {
					AppItem existApp = (AppItem) apps.get(j);

					// A match needs the same package and the same version code. For example, a
					// stored version 41 does not match an installed version 42, so version 42
					// counts as new.
					if (scheduleApp.appPackage.equals(existApp.appPackage)
							&& scheduleApp.appVersionCode == existApp.appVersionCode) {
						found = true;
						// In root mode a stored version is backed up again as data only, since its
						// apk is already in the backup. Without root the match is simply skipped.
						if (MainBackup.rootMode) {
							scheduleApp.appChecked = true;
							scheduleApp.backupType = 1;
							userApps.add(scheduleApp);
							break;
						}
					}
				}
				// New apps are backed up as both apk and data (2) in root mode, and as apk only
				// (0) otherwise.
				if (!found) {
					scheduleApp.appChecked = true;
					if (MainBackup.rootMode) {
						scheduleApp.backupType = 2;
					} else {
						scheduleApp.backupType = 0;
					}
					userApps.add(scheduleApp);
				}

			}

			// fillAppItems copies appChecked and backupType, which is what carries the choices
			// made above into the backup methods.
			if (MainBackup.rootMode) {
				final AppItem[] appSelected = new AppItem[userApps.size()];
				final String[] appsDisplayed = new String[userApps.size()];
				AppBackupManager.fillAppItems(userApps, appSelected, appsDisplayed);

				// Uses a fixed adhoc of 1 instead of the caller's value and passes no MyBackup, so
				// no progress object is handed on.
				result = backupApps(context, appSelected, 1, bkLocally, null, outputFolder,
						parameters, filenum);
				MainBackup.selectedApps = appSelected;
				return result;
			}
			final AppItem[] appSelected = new AppItem[userApps.size()];
			final String[] appsDisplayed = new String[userApps.size()];
			AppBackupManager.fillAppItems(userApps, appSelected, appsDisplayed);

			result = backupApkFiles(context, appSelected, 1, bkLocally, null, outputFolder,
					parameters, filenum);
			MainBackup.selectedApps = appSelected;
			return result;
		} catch (Exception e) {
			AppLog.logException(e, "e");
			result[0] = true;
			result[1] = e.getMessage();
			result[2] = "";
			result[3] = size;
			result[4] = filenum;
			return result;
		}
	}

	@SneakyThrows
	private static List readAppsFromDatabase(Context context, String fileName) {
		List apps = new ArrayList();
		SQLiteDatabase db = null;
		Cursor cursorApp = null;

		try {
			db = Utilities.openDatabase(context, fileName);
			// Select * with name lookups keeps this working on databases created before appSize
			// and dataSize existed; those two are read only when present.
			cursorApp = db.rawQuery("Select * from Apps order by appName", null);

			if (cursorApp.moveToFirst()) {
				do {

					AppItem item = new AppItem();
					item.appName = cursorApp.getString(cursorApp.getColumnIndex("appName"));
					item.appPackage = cursorApp.getString(cursorApp.getColumnIndex("appPackage"));
					item.appPath = cursorApp.getString(cursorApp.getColumnIndex("appPath"));
					item.appPath = cursorApp.getString(cursorApp.getColumnIndex("appPath"));
					item.dataDir = cursorApp.getString(cursorApp.getColumnIndex("dataDir"));
					item.appVersion = cursorApp.getString(cursorApp.getColumnIndex("appVersion"));
					item.appVersionCode = cursorApp.getInt(cursorApp.getColumnIndex("appVersionCode"));
					item.appType = cursorApp.getInt(cursorApp.getColumnIndex("appType"));
					item.backupType = cursorApp.getInt(cursorApp.getColumnIndex("backupType"));

					if (cursorApp.getColumnIndex("appSize") != -1)
						item.appSize = cursorApp.getInt(cursorApp.getColumnIndex("appSize"));
					if (cursorApp.getColumnIndex("dataSize") != -1)
						item.dataSize = cursorApp.getInt(cursorApp.getColumnIndex("dataSize"));
					item.appChecked = false;
					apps.add(item);

				} while (cursorApp.moveToNext());
			}
		} catch (Exception e) {
			// A missing Apps table means an empty list
			if (!e.getMessage().contains("Apps"))
				throw e;
		} finally {
			if (cursorApp != null) {
				try {
					cursorApp.close();
					cursorApp = null;
				} catch (Exception e) {
					cursorApp = null;
				}

			}
			if (db != null) {
				try {
					db.close();
					db = null;
				} catch (Exception e) {
					db = null;
				}
			}
		}
		return apps;
	}

	@SneakyThrows
	private static SQLiteDatabase openBackupDatabase(Context context) {
		SQLiteDatabase db;
		db = Utilities.openDatabase(context, MainBackup.tempFolder + MainBackup.backupName + MainBackup.dbExtension);
		if (db == null)
			throw new Exception(context.getString(R.string.ErrorOpenDB));

		Utilities.prepareDatabase(context, db);

		try {
			// The column order here is a contract: backupApps inserts by position, so adding or
			// moving a column means changing the value list built in backupApps as well.
			db.execSQL("CREATE TABLE Apps"
					+ " (appName TEXT, "
					+ "appPackage TEXT,"
					+ "appPath TEXT,"
					+ "appSize LONG,"
					+ "dataSize LONG, "
					+ "dataDir TEXT,appVersion TEXT, "
					+ "appVersionCode INTEGER, "
					+ "appType INTEGER, "
					+ "backupType INTEGER, "
					+ "icon TEXT,"
					+
					// asset db fields
					"content_uri TEXT, " + "state TEXT, "
							+ "download_pending_time INTEGER, "
							+ "download_start_time INTEGER, "
							+ "install_time INTEGER, " + "uninstall_time INTEGER, "
							+ "size INTEGER, " + "type TEXT, " + "package_name TEXT, "
							+ "is_forward_locked TEXT, " + "signature TEXT, "
							+ "refund_timeout INTEGER, " + "version_code INTEGER, "
							+ "server_string_id TEXT, " + "auto_update INTEGER" + ")");
		} catch (Exception e) {
			// table already exists
		}

		return db;
	}

	/* From archive */
	public static Object[] getArchiveApps(Context context) {
		// Builds a restore list from the apk files currently in tempFolder, reading each package's
		// details from the archive itself. Returns [0] display strings, [1] the AppItem list and
		// [2] one-entry index maps.
		Object[] result = new Object[3];
		// Every file name is tried; getPackageArchiveInfo returns null for anything that is not a
		// readable apk, and that file is skipped.
		String[] appFiles = new File(MainBackup.tempFolder).list();
		List apps = new ArrayList();

		PackageManager pm = context.getPackageManager();
		for (int i = 0; i < appFiles.length; i++) {
			try {
				PackageInfo pi = pm.getPackageArchiveInfo(MainBackup.tempFolder + appFiles[i], 0);

				if (pi == null)
					continue;

				ApplicationInfo ai = pi.applicationInfo;

				String strPackage = pi.packageName;
				// This app's own packages are skipped so it never offers to reinstall itself.
				if (strPackage != null
						&& (strPackage.equalsIgnoreCase("com.valratro.android.MyBackup")
								|| strPackage.equalsIgnoreCase("com.valratro.android.MyBackupPro") || strPackage
								.equalsIgnoreCase("com.valratro.android.MyBackupRoot"))) {
					continue;
				}

				if (pi == null)
					continue;

				AppItem item = new AppItem();
				// If the label cannot be loaded, the package name is shown instead.
				if (ai.loadLabel(pm) != null)
					item.appName = ai.loadLabel(pm).toString();
				else
					item.appName = ai.packageName;

				item.appPackage = ai.packageName;
				// appPath points at the archive in tempFolder, not at an installed location.
				item.appPath = MainBackup.tempFolder + appFiles[i];
				item.appVersion = pi.versionName;
				item.appVersionCode = pi.versionCode;
				item.appChecked = false;
				item.ai = ai;
				apps.add(item);
			} catch (Exception e) {
				AppLog.logException(e, "e");
				System.out.print(e.getMessage());
			}
		}

		String appsDisplay[] = new String[apps.size()];
		for (int i = 0; i < apps.size(); i++) {
			AppItem item = (AppItem) apps.get(i);
			if (item.appVersion != null && item.appVersion != "") {
				item.displayName = item.appName + " (v" + item.appVersion + ")";
				appsDisplay[i] = item.appName + " (v" + item.appVersion + ")";
			} else {
				item.displayName = item.appName;
				appsDisplay[i] = item.appName;
			}
		}
		// The list and the string array are sorted separately, each by its own ordering.
		Collections.sort(apps, new AppItemNameComparator());
		Arrays.sort(appsDisplay, String.CASE_INSENSITIVE_ORDER);

		List appsF = new ArrayList();
		for (int i = 0; i < apps.size(); i++) {
			HashMap mapName = new HashMap();
			mapName.put(((Integer) i).toString(), apps.get(i));
			appsF.add(mapName);
		}

		result[0] = appsDisplay;
		result[1] = apps;
		result[2] = appsF;

		return result;
	}

	/**
	 * Reads the backup database named by MainBackup.dbName in tempFolder; reInstall is passed
	 * through to readApps unchanged.
	 */
	public static Object[] readBackupApps(Context context, boolean reInstall) throws Exception {

		return readApps(context, MainBackup.tempFolder + MainBackup.dbName + MainBackup.dbExtension, reInstall);
	}

	/**
	 * Reads apps from the first file in the tempFolder listing that ends with the database
	 * extension. Returns null when there is none; the listing order comes from File.list.
	 */
	public static Object[] findAndReadBackupApps(Context context, boolean reInstall) throws Exception {
		File file = new File(MainBackup.tempFolder);
		String appFiles[] = file.list();
		Object[] result = null;

		for (int i = 0; i < appFiles.length; i++) {
			if (appFiles[i].endsWith(MainBackup.dbExtension)) {
				result = AppBackupManager.readApps(context, MainBackup.tempFolder + appFiles[i], reInstall);
				break;
			}
		}

		return result;
	}

	/**
	 * synchronized serializes callers, so two screens cannot read databases through this method at
	 * the same time. Returns [0] display strings, [1] AppItems and [2] index maps. Rows that fail
	 * to parse are logged and skipped, and a failed query leaves [0] null.
	 */
	public static synchronized Object[] readApps(Context context, String fileName, boolean reInstall)
			throws Exception {
		final Object[] result = new Object[3];
		String appsDisplay[] = null;
		List apps = new ArrayList();
		List appsF = new ArrayList();
		// The handle is closed in the finally block below, even when the query fails.
		final SQLiteDatabase db = Utilities.openDatabase(context, fileName);
		Cursor cursorApp = null;

		if (db == null)
			throw new Exception(context.getString(R.string.ErrorOpenDB));

		try {
			cursorApp = db.rawQuery("Select * from Apps order by appName", null);

			if (cursorApp.moveToFirst()) {
				do {
					try {
						// The same system and self packages excluded when listing are left out of
						// restore lists too.
						String sPackage = cursorApp.getString(cursorApp.getColumnIndex("appPackage"));
						if (sPackage.equalsIgnoreCase("com.google.android.googleapps")
								|| sPackage.equalsIgnoreCase("com.valratro.android.MyBackup")
								|| sPackage.equalsIgnoreCase("com.valratro.android.MyBackupPro")
								|| sPackage.equalsIgnoreCase("com.valratro.android.MyBackupRoot")
								|| sPackage.equalsIgnoreCase("org.zenthought.android.su")
								|| sPackage.equalsIgnoreCase("com.android.providers.subscribedfeeds")
								|| sPackage.equalsIgnoreCase("com.android.certinstaller")
								|| sPackage.equalsIgnoreCase("com.google.android.server.checkin")
								|| sPackage.equalsIgnoreCase("com.android.providers.applications")
								|| sPackage
										.equalsIgnoreCase("com.google.android.syncadapters.contacts")
								|| sPackage.equalsIgnoreCase("com.android.providers.downloads")
								|| sPackage.equalsIgnoreCase("com.android.providers.drm")
								|| sPackage.equalsIgnoreCase("com.android.launcher2")
								|| sPackage.equalsIgnoreCase("com.google.android.apps.uploader")
								|| sPackage.equalsIgnoreCase("com.android.packageinstaller")
								|| sPackage
										.equalsIgnoreCase("com.google.android.providers.subscribedfeeds")
								|| sPackage
										.equalsIgnoreCase("com.google.android.systemupdater")
								|| sPackage.equalsIgnoreCase("android")
								|| sPackage.equalsIgnoreCase("com.htc.launcher")) {
							// Inside a do-while, continue jumps to the moveToNext condition, so
							// the excluded row is skipped without stopping the loop.
							continue;
						}
						AppItem item = new AppItem();
						item.appName = cursorApp.getString(cursorApp.getColumnIndex("appName"));
						item.appPackage = sPackage;
						item.appPath = cursorApp.getString(cursorApp.getColumnIndex("appPath"));
						item.dataDir = cursorApp.getString(cursorApp.getColumnIndex("dataDir"));
						item.appVersion = cursorApp.getString(cursorApp.getColumnIndex("appVersion"));
						item.appVersionCode = cursorApp
								.getInt(cursorApp.getColumnIndex("appVersionCode"));
						item.appType = cursorApp.getInt(cursorApp.getColumnIndex("appType"));
						item.backupType = cursorApp.getInt(cursorApp.getColumnIndex("backupType"));

						// A stored size of 0 is shown as 1, so any size that is present stays
						// positive.
						if (cursorApp.getColumnIndex("appSize") != -1) {
							item.appSize = cursorApp.getInt(cursorApp.getColumnIndex("appSize"));
							if (item.appSize == 0)
								item.appSize = 1;
						}

						if (cursorApp.getColumnIndex("dataSize") != -1) {
							item.dataSize = cursorApp.getInt(cursorApp.getColumnIndex("dataSize"));
							if (item.dataSize == 0)
								item.dataSize = 1;
						}

						// Icons are loaded only when saveIcons is on and the column exists; a null
						// blob leaves iconBytes unset.
						if (MainBackup.saveIcons && cursorApp.getColumnIndex("icon") != -1) {
							if (!cursorApp.isNull(cursorApp.getColumnIndex("icon")))
								item.iconBytes = cursorApp.getBlob(cursorApp.getColumnIndex("icon"));
						}

						item.appChecked = false;

						apps.add(item);
					} catch (Exception e) {
						AppLog.logException(e, "e");
						System.out.print(e.getMessage());
					}

				} while (cursorApp.moveToNext());

			}
			appsDisplay = new String[apps.size()];
			for (int i = 0; i < apps.size(); i++) {
				String displayValue = "";
				AppItem item = (AppItem) apps.get(i);
				// Suffix from backupType: 0 gives " (APK)", 1 gives " (DATA)", 2 gives "
				// (APK+DATA)", and any other value gives no suffix.
				switch (item.backupType) {
				case 0:
					displayValue = " (APK)";
					break;
				case 1:
					displayValue = " (DATA)";
					break;
				case 2:
					displayValue = " (APK+DATA)";
					break;
				}
				// Example: "Maps" with backupType 2 and version "5.0" becomes "Maps (APK+DATA)
				// (v5.0)".
				if (item.appVersion != null && item.appVersion != "") {
					item.displayName = item.appName + displayValue + " (v" + item.appVersion + ")";
					appsDisplay[i] = item.appName + displayValue + " (v" + item.appVersion + ")";
				} else {
					item.displayName = item.appName + displayValue;
					appsDisplay[i] = item.appName + displayValue;
				}

			}

			Collections.sort(apps, new AppItemNameComparator());
			Arrays.sort(appsDisplay, String.CASE_INSENSITIVE_ORDER);

			for (int i = 0; i < apps.size(); i++) {
				HashMap mapName = new HashMap();
				mapName.put(((Integer) i).toString(), apps.get(i));
				appsF.add(mapName);
			}
		} catch (Exception e) {
			AppLog.logException(e, "e");
		} finally {

			if (cursorApp != null) {
				try {
					cursorApp.close();
					cursorApp = null;
				} catch (Exception e) {
					AppLog.logException(e, "e");
					cursorApp = null;
				}

			}

			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
					AppLog.logException(e, "e");
				}
			}
		}

		result[0] = appsDisplay;
		result[1] = apps;
		result[2] = appsF;

		return result;
	}

	/**
	 * Restores the checked entries of appsRestore from files already placed in tempFolder. Per app
	 * it installs the apk through pm or a direct root copy, and writes or updates a market asset
	 * row whose state is INSTALLED. When data is selected, it waits for the package, clears its
	 * data, copies the saved folder back and opens its permissions. Returns the accumulated
	 * report, or an empty string when nothing was checked or the restore was cancelled.
	 */
	public static String restoreApps(Context context, List appsRestore, MyBackup main) throws Exception {

		int apps = 0;
		int count = 0;
		Cursor cursor = null;
		Cursor cursorAssets = null;
		Cursor cursorProbe = null;
		String message;
		SQLiteDatabase dbBackup;
		SQLiteDatabase dbMarket;

		final PackageManager pm = context.getPackageManager();
		// Same database location and device-type fallback as backupApps, but this path decides by
		// the exit status of ls.
		String sDBPath = "/data/data/com.android.vending/databases/";
		String assetDB;
		boolean useAssetsDB = false;
		boolean foundData = false;
		boolean autoUpdate = false;
		boolean assetVersionsTable = false;

		String serverStringID_col = "server_string_id";
		String state_col = "state";
		String downloadPendingTime_col = "download_pending_time";
		String downloadStartTime_col = "download_start_time";
		String installTime_col = "install_time";
		String uninstallTime_col = "uninstall_time";
		String size_col = "size";
		String type_col = "type";
		String packageName_col = "package_name";
		String forwardLocked_col = "is_forward_locked";
		String signature_col = "signature";
		String refundTimeout_col = "refund_timeout";
		String versionCode_col = "version_code";

		final String assets10 = "assets10";
		final String assets15 = "assets15";
		final String assetsVersion = "asset_versions";
		String assetDBTableNameToUse = assets10;

		int mode = 0;
		final RootChecker rootChecker = new RootChecker();
		if ((MainBackup.deviceType == 2 || MainBackup.deviceType == 3 || MainBackup.deviceType == 4)
				&& !rootChecker.suShell.executeAndCollect("ls " + "/data/data/com.android.vending/databases/").succeeded()) {
			sDBPath = "/dbdata/databases/com.android.vending/";
		}

		// When this preference is set, apks are reinstalled through the pm command; otherwise the
		// file is copied straight into the app folder.
		boolean isUsePMForRestore = Utilities.getPrefBoolean(context, "usePMforRestore");
		assetDB = findMarketDatabaseName(sDBPath);
		if (!assetDB.equals(""))
			useAssetsDB = true;

		// Only these two database names get the auto_update column in the SQL written below.
		if (assetDB.equals("assets14.db") || assetDB.equals("assets15.db"))
			autoUpdate = true;

		// If both the apk and the data preference are off, the restore stops at once with the
		// noOptionsOnForRoot text as its report.
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("supportAppAPKs", true)
				&& PreferenceManager.getDefaultSharedPreferences(context).getBoolean("supportAppData", true)) {
			mode = 2;
		} else if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("supportAppAPKs", true)) {
			mode = 0;
		} else if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("supportAppData", true)) {
			mode = 1;
		} else {
			return context.getString(R.string.noOptionsOnForRoot);
		}

		// The backup database is opened only when market rows will be restored. Otherwise dbMarket
		// is null too, so the market steps never touch a null dbBackup.
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("supportAppAPKs", true)
				&& PreferenceManager.getDefaultSharedPreferences(context).getBoolean("restoreMarket", true)) {
			dbBackup = Utilities.openDatabase(context, MainBackup.tempFolder + MainBackup.dbName
					+ MainBackup.dbExtension);
			if (dbBackup == null) {
				throw new Exception(context.getString(R.string.ErrorOpenDB));
			}

			// As in backup, the market app is disabled and its files opened up before its database
			// is opened; it is re-enabled after the loop.
			if (useAssetsDB) {
				AppItem marketApp = Utilities.getInstalledApp(context, "com.android.vending");
				if (marketApp != null) {
					Utilities.setAppState(context, marketApp, false);
				}

				if (MainBackup.useBusyBox) {
					rootChecker.suShell.execute("busybox chmod 0777 " + sDBPath);
					rootChecker.suShell.execute("busybox chmod 0777 " + sDBPath + assetDB);
					rootChecker.suShell.execute("busybox chmod 0777 " + sDBPath + assetDB + "-shm");
					rootChecker.suShell.execute("busybox chmod 0777 " + sDBPath + assetDB + "-wal");
					rootChecker.suShell.execute("busybox chmod 0777 " + sDBPath + assetDB + "-journal");
				} else {
					rootChecker.suShell.execute("chmod 0777 " + sDBPath);
					rootChecker.suShell.execute("chmod 0777 " + sDBPath + assetDB);
					rootChecker.suShell.execute("chmod 0777 " + sDBPath + assetDB + "-shm");
					rootChecker.suShell.execute("chmod 0777 " + sDBPath + assetDB + "-wal");
					rootChecker.suShell.execute("chmod 0777 " + sDBPath + assetDB + "-journal");

				}
				dbMarket = Utilities.openSharedDatabase(context, sDBPath + assetDB, false);

				if (dbMarket == null) {
					message = context.getString(R.string.errCantOpenDBForMarketLink) + "\n";
				} else {
					message = "";
				}
			} else {
				dbMarket = null;
				message = "";
			}
		} else {
			dbBackup = null;
			dbMarket = null;
			message = "";
		}

		// Detect which asset table the market database uses
		try {
			// Same three-step table probe as backupApps; with a null dbMarket every probe fails
			// and foundData stays false. assetVersionsTable additionally records that the
			// asset_versions layout is in use.
			cursorProbe = dbMarket.rawQuery("SELECT count(*) as [cnt] FROM assets10", null);

			if (cursorProbe.moveToFirst()) {
				foundData = true;
				AppLog.logDebug(assets10);
			}
		} catch (Exception e) {
			AppLog.logException(e, "e");
			try {
				cursorProbe = dbMarket.rawQuery("SELECT count(*) as [cnt] FROM assets15", null);

				if (cursorProbe.moveToFirst()) {
					foundData = true;
					assetDBTableNameToUse = assets15;
					AppLog.logDebug(assets15);
				}
			} catch (Exception ext) {
				try {
					cursorProbe = dbMarket.rawQuery("SELECT count(*) as [cnt] FROM asset_versions", null);
					if (cursorProbe.moveToFirst()) {
						AppLog.logDebug(assetsVersion);
						assetVersionsTable = true;
						foundData = true;
						assetDBTableNameToUse = assetsVersion;
						serverStringID_col = "ID";
						state_col = "STATE";
						downloadPendingTime_col = "DOWNLOAD_PENDING_TIME";
						downloadStartTime_col = "DOWNLOAD_TIME";
						installTime_col = "INSTALL_TIME";
						uninstallTime_col = "UNINSTALL_TIME";
						size_col = "SIZE";
						type_col = "";
						packageName_col = "PACKAGE";
						forwardLocked_col = "FORWARD_LOCKED";
						signature_col = "SIGNATURE";
						refundTimeout_col = "REFUND_PERIOD_END_TIME";
						versionCode_col = "VERSION_CODE";
					}
				} catch (Exception e2) {
				}
			}
		} finally {
			if (cursorProbe != null) {
				try {
					cursorProbe.close();
				} catch (Exception e) {
				}
			}
		}

		if (mode == 0) {
			context.getString(R.string.Apks);
		} else if (mode == 1) {
			context.getString(R.string.DataCaps);
		} else if (mode == 2) {
			context.getString(R.string.ApksData);
		}

		for (int i = 0; i < appsRestore.size(); i++) {
			final AppItem ar = (AppItem) appsRestore.get(i);

			if (ar.appChecked) {
				boolean addEntry = false;

				try {
					// The item's stored backupType limits what can be restored, whatever mode the
					// preferences select.
					int backupType = ar.backupType;
					count++;
					// count is the position among checked apps, used for the progress display.
					Utilities.updateProgress(MainBackup.progressDialog, context
							.getString(R.string.RestoringApplication) + ar.appName,
							-1, count, main);

					boolean apkBackup = false;
					boolean marketLinked = false;
					if ((backupType == 0 || backupType == 2) && (mode == 0 || mode == 2)) {
						String apkName;
						String metadataPath;
						boolean apkRemove;

						// From build 255 the temp apk is named <package>.apk, matching what
						// downloadAppFiles and copyAppFilesFromLocal write. Earlier builds use the
						// original file name. Example: appPath /data/app/com.example.app-1.apk
						// gives com.example.app.apk from build 255, and com.example.app-1.apk
						// before it.
						if (MainBackup.buildNumber >= 255) {
							apkName = ar.appPackage + ".apk";
							// An /asec/ path is redirected to /data/app/<package>.apk and sets
							// apkRemove. Otherwise the target is <package>.apk in the original
							// folder, for example /data/app/com.example.app.apk.
							if (ar.appPath.contains("/asec/")) {
								metadataPath = "/data/app/" + apkName;
								apkRemove = true;
							} else {
								metadataPath = ar.appPath.substring(0,
										ar.appPath.lastIndexOf("/") + 1)
										+ apkName;
								apkRemove = false;
							}
						} else {
							apkName = ar.appPath.substring(ar.appPath.lastIndexOf("/") + 1);
							if (ar.appPath.contains("/asec/")) {
								metadataPath = "/data/app/" + ar.appPackage + ".apk";
								apkRemove = true;
							} else {
								metadataPath = ar.appPath.substring(0,
										ar.appPath.lastIndexOf("/") + 1)
										+ ar.appPackage + ".apk";
								apkRemove = false;
							}
						}
						// When the temp apk is missing, the apk step is skipped silently and the
						// report shows no -APK for this app.
						File apkFile = new File(MainBackup.tempFolder + apkName);

						if (apkFile.exists()) {
							if (isUsePMForRestore) {
								// Reinstall through the package manager shell command
								if (apkRemove) {
									// Each pm command is written to tmp.sh and run with sh under
									// su, with /system/lib added to LD_LIBRARY_PATH. The uninstall
									// runs before the install, and -s is used only for apps that
									// were on an /asec/ path.
									AppLog.logDebug("Uninstall:" + ar.appPackage);
									Utilities.writeFile(MainBackup.filesFolder + "/tmp.sh",
											"LD_LIBRARY_PATH=\"$LD_LIBRARY_PATH:/system/lib\" pm uninstall "
													+ shellQuote(ar.appPackage));
									rootChecker.suShell.execute("sh " + MainBackup.filesFolder + "/tmp.sh");

									AppLog.logDebug("Install:" + MainBackup.tempFolder + apkName);
									Utilities
											.writeFile(MainBackup.filesFolder + "/tmp.sh",
													"LD_LIBRARY_PATH=\"$LD_LIBRARY_PATH:/system/lib\" pm install -s -r "
															+ shellQuote(MainBackup.tempFolder + apkName));
									rootChecker.suShell.execute("sh " + MainBackup.filesFolder + "/tmp.sh");

								} else {
									// The non-asec path also uninstalls first, then reinstalls
									// with -r but without -s.
									AppLog.logDebug("Uninstall:" + ar.appPackage);
									Utilities.writeFile(MainBackup.filesFolder + "/tmp.sh",
											"LD_LIBRARY_PATH=\"$LD_LIBRARY_PATH:/system/lib\" pm uninstall "
													+ shellQuote(ar.appPackage));
									rootChecker.suShell.execute("sh " + MainBackup.filesFolder + "/tmp.sh");

									AppLog.logDebug("Install:" + MainBackup.tempFolder + apkName);
									Utilities
											.writeFile(MainBackup.filesFolder + "/tmp.sh",
													"LD_LIBRARY_PATH=\"$LD_LIBRARY_PATH:/system/lib\" pm install -r "
															+ shellQuote(MainBackup.tempFolder + apkName));
									rootChecker.suShell.execute("sh " + MainBackup.filesFolder + "/tmp.sh");
								}
							} else {
								// This path copies the file into metadataPath and gives it mode
								// 0777 instead of going through the package manager.
								AppLog.logDebug("Install Old way:" + MainBackup.tempFolder + apkName);
								// Copy the apk directly into the app folder
								if (MainBackup.useBusyBox) {
									rootChecker.suShell
											.execute("busybox cp -r " + shellQuote(MainBackup.tempFolder + apkName) + "  "
													+ shellQuote(metadataPath));
									rootChecker.suShell.execute("busybox chmod 0777 " + shellQuote(metadataPath));
								} else {
									rootChecker.suShell.execute("cat " + shellQuote(MainBackup.tempFolder + apkName)
											+ " > " + shellQuote(metadataPath));
									rootChecker.suShell.execute("chmod 0777 " + shellQuote(metadataPath));
								}
							}

							// Set once the install commands have been issued; their results are
							// not checked.
							apkBackup = true;

							// Market rows are written only when a market database was opened and
							// one of the table layouts matched.
							if (dbMarket != null && useAssetsDB && foundData) {
								Calendar calendar = Calendar.getInstance();
								String shellCommand;

								// The backup row is found by its package_name market column, which
								// backup fills only when it captured a market row. A match
								// therefore means saved market data exists.
								cursor = dbBackup.rawQuery("SELECT * FROM Apps WHERE package_name=?",
										new String[] { ar.appPackage });

								if (cursor.moveToFirst()) {
									cursorAssets = dbMarket.rawQuery("SELECT * FROM "
											+ assetDBTableNameToUse + " WHERE " + packageName_col + "=?",
											new String[] { ar.appPackage });

									// The market already has a row for the package, so its fields
									// are overwritten from the backup rather than a second row
									// being added.
									if (cursorAssets.moveToFirst()) {
										// With a non-empty saved id this returns it directly; the
										// UPDATE built below does not set the id column either
										// way.
										resolveServerStringId(dbMarket,
												cursor.getString(cursor.getColumnIndex("server_string_id")),
												assetDBTableNameToUse, serverStringID_col);

										// Sets state to INSTALLED and copies the saved times,
										// size, optional type, forward-lock flag, signature,
										// refund time and version code, all keyed by package.
										// auto_update is added only for assets14 or assets15
										// databases whose backup row has that column.
										shellCommand = "UPDATE  " + assetDBTableNameToUse + "  SET "
												+ state_col + "='INSTALLED'" + ","
												+ downloadPendingTime_col + "="
												+ cursor.getInt(cursor.getColumnIndex("download_pending_time")) + ","
												+ downloadStartTime_col + "="
												+ cursor.getInt(cursor.getColumnIndex("download_start_time")) + ","
												+ installTime_col + "="
												+ cursor.getInt(cursor.getColumnIndex("install_time")) + ","
												+ uninstallTime_col + "="
												+ cursor.getInt(cursor.getColumnIndex("uninstall_time")) + ","
												+ size_col + "="
												+ cursor.getInt(cursor.getColumnIndex("size"));

										if (!type_col.equals("")) {
											shellCommand = shellCommand
													+ ","
													+ type_col
													+ "="
													+ Utilities.quote(cursor.getString(cursor
															.getColumnIndex("type")));
										}

										shellCommand = shellCommand
												+ "," + forwardLocked_col + "="
												+ Utilities.quote(cursor.getString(cursor.getColumnIndex("is_forward_locked")))
												+ "," + signature_col + "="
												+ Utilities.quote(cursor.getString(cursor.getColumnIndex("signature")))
												+ "," + refundTimeout_col + "="
												+ cursor.getInt(cursor.getColumnIndex("refund_timeout"))
												+ "," + versionCode_col + "="
												+ cursor.getInt(cursor.getColumnIndex("version_code"));

										if (autoUpdate && cursor.getColumnIndex("auto_update") != -1) {
											shellCommand = shellCommand + ", auto_update="
													+ cursor.getInt(cursor.getColumnIndex("auto_update"));
										}

										shellCommand += " WHERE " + packageName_col + "="
												+ Utilities.quote(ar.appPackage);

									} else {
										// No market row yet, so a new one is inserted from the
										// saved values, using the saved id or a freshly generated
										// unused one.
										String serverStringID_temp = resolveServerStringId(dbMarket,
												cursor.getString(cursor.getColumnIndex("server_string_id")),
												assetDBTableNameToUse, serverStringID_col);

										String sql = "INSERT INTO " + assetDBTableNameToUse + " ("
												+ state_col + "," + downloadPendingTime_col + ","
												+ downloadStartTime_col + "," + installTime_col + ","
												+ uninstallTime_col + "," + size_col + ",";

										if (!type_col.equals("")) {
											sql = sql + type_col + ",";
										}

										sql = sql + packageName_col + "," + forwardLocked_col + ","
												+ signature_col + "," + refundTimeout_col + ","
												+ versionCode_col + "," + serverStringID_col;

										// The column list and the VALUES list must grow together;
										// auto_update and type are each added to both or to
										// neither.
										if (autoUpdate)
											sql = sql + ",auto_update)";
										else
											sql = sql + ")";

										sql = sql + "VALUES('INSTALLED',"
												+ cursor.getInt(cursor.getColumnIndex("download_pending_time"))
												+ ","
												+ cursor.getInt(cursor.getColumnIndex("download_start_time"))
												+ ","
												+ cursor.getInt(cursor.getColumnIndex("install_time"))
												+ ","
												+ cursor.getInt(cursor.getColumnIndex("uninstall_time"))
												+ "," + cursor.getInt(cursor.getColumnIndex("size"));

										if (!type_col.equals("")) {
											sql = sql
													+ ","
													+ Utilities.quote(cursor.getString(cursor
															.getColumnIndex("type")));
										}

										sql = sql
												+ ","
												+ Utilities.quote(cursor.getString(cursor
														.getColumnIndex("package_name")))
												+ ","
												+ Utilities.quote(cursor.getString(cursor
														.getColumnIndex("is_forward_locked")))
												+ ","
												+ Utilities.quote(cursor.getString(cursor
														.getColumnIndex("signature")))
												+ "," + cursor.getInt(cursor.getColumnIndex("refund_timeout"))
												+ "," + cursor.getInt(cursor.getColumnIndex("version_code"))
												+ "," + Utilities.quote(serverStringID_temp);

										if (autoUpdate) {
											if (cursor.getColumnIndex("auto_update") != -1)
												sql = sql + ","
														+ cursor.getInt(cursor.getColumnIndex("auto_update"))
														+ ")";
											else
												sql = sql + ",0)";
										} else
											sql = sql + ")";

										shellCommand = sql;

									}
								} else {
									// No saved market data: an existing market row is only marked
									// INSTALLED, and a missing one is generated.
									cursorAssets = dbMarket.rawQuery("SELECT * FROM  " + assetDBTableNameToUse
											+ "  WHERE " + packageName_col + "=?",
											new String[] { ar.appPackage });

									if (cursorAssets.moveToFirst()) {
										shellCommand = "UPDATE  " + assetDBTableNameToUse + "  SET "
												+ state_col + "='INSTALLED'" + " WHERE " + packageName_col
												+ "=" + Utilities.quote(ar.appPackage);

									} else {
										// An empty id makes resolveServerStringId generate a
										// ten-digit id not yet present in the table.
										String serverStringID_temp = resolveServerStringId(dbMarket, "",
												assetDBTableNameToUse, serverStringID_col);

										String sql = "INSERT INTO " + assetDBTableNameToUse + " ("
												+ state_col + "," + downloadPendingTime_col + ","
												+ downloadStartTime_col + "," + installTime_col + ","
												+ uninstallTime_col + "," + size_col + ",";

										if (!type_col.equals("")) {
											sql = sql + type_col + ",";
										}

										sql = sql + packageName_col + "," + forwardLocked_col + ","
												+ signature_col + "," + refundTimeout_col + ","
												+ versionCode_col + "," + serverStringID_col;

										if (autoUpdate)
											sql = sql + ",auto_update)";
										else
											sql = sql + ")";

										// The generated row uses the current time in milliseconds
										// for the pending, start and install times, Null for
										// uninstall, and the apk size taken from appPath. It also
										// writes 'false' for forward lock, Null for signature and
										// refund, the item's version code, and 0 for auto_update.
										sql = sql + "VALUES('INSTALLED'," + calendar.getTimeInMillis()
												+ "," + calendar.getTimeInMillis() + ","
												+ calendar.getTimeInMillis()
												+ ",Null" + "," + Utilities.getSize(ar.appPath);

										if (!type_col.equals("")) {
											sql = sql + ",Null";
										}

										sql = sql
												+ ","
												+ Utilities.quote(ar.appPackage)
												+ ",'false'"
												+ ",Null"
												+ ",Null"
												+ "," + ar.appVersionCode + "," + Utilities.quote(serverStringID_temp);

										if (autoUpdate) {
											sql = sql + ",0)";
										} else
											sql = sql + ")";
										// Marks the row as generated, which the check after
										// execution uses.
										addEntry = true;
										shellCommand = sql;
									}
								}

								// A failed statement is logged and only clears marketLinked; the
								// apk result and the data restore still go ahead.
								try {
									dbMarket.execSQL(shellCommand);
									marketLinked = true;
									// A generated entry in asset_versions is not a real market link
									if (assetVersionsTable && addEntry) {
										marketLinked = false;
									}
								} catch (Exception e) {
									AppLog.logException(e, "e");
									marketLinked = false;
								}
							}
						}
					}

					// Cursors are closed after every app because the same variables are reused by
					// the next one.
					try {
						if (cursor != null) {
							cursor.close();
						}
						if (cursorAssets != null) {
							cursorAssets.close();
						}
					} catch (Exception e) {
						AppLog.logException(e, "e");
					}

					boolean dataBackup = false;
					boolean appNotInstalled = false;
					boolean versionMismatch = false;
					// Data is restored only when the item has data and the run includes data.
					if ((backupType == 1 || backupType == 2) && (mode == 1 || mode == 2)) {
						PackageInfo pinfo;
						try {
							// getPackageInfo throws for a package that is not installed; that case
							// becomes a null pinfo.
							pinfo = pm.getPackageInfo(ar.appPackage, 0);
						} catch (Exception e) {
							AppLog.logException(e, "e");
							pinfo = null;
						}

						if (mode == 2) {
							// Wait for the apk install to finish
							int existingCheckTimes = 0;
							// Polls once a second up to ten times, so an apk install has about ten
							// seconds to register before the data step gives up.
							while (existingCheckTimes < 10 && pinfo == null) {
								Thread.sleep(1000L);
								existingCheckTimes++;
								try {
									pinfo = pm.getPackageInfo(ar.appPackage, 0);
								} catch (Exception e) {
								}
							}
						}

						// A missing package still sets dataBackup, but only so that the report
						// shows the not-installed note; no files are copied.
						if (pinfo == null) {
							appNotInstalled = true;
							dataBackup = true;
						} else {
							// A different installed version code is still restored; only the
							// report flags the data as possibly incompatible.
							if (pinfo.versionCode != ar.appVersionCode) {
								versionMismatch = true;
							}

							// Example: dataDir /data/data/com.example.app gives dataPath
							// "com.example.app" and dstPath "/data/data/", and the source is
							// tempFolder + "com.example.app".
							String dataPath = ar.dataDir.substring(ar.dataDir
									.lastIndexOf("/") + 1);
							String dstPath = ar.dataDir.substring(0,
									ar.dataDir.lastIndexOf("/") + 1);
							File df = new File(MainBackup.tempFolder + dataPath);

							// The folder must already be unzipped into tempFolder by one of the
							// download or copy methods; otherwise nothing is copied and no DATA
							// note is added.
							if (df.exists() && df.isDirectory()) {
								// Existing data is cleared first so the copied folder fully
								// replaces it.
								Utilities.clearAppData(context, ar, true);

								// After the copy, the whole tree gets mode 0777 so the app can
								// read its restored files.
								if (MainBackup.useBusyBox) {
									rootChecker.suShell.execute("busybox cp -r " + shellQuote(MainBackup.tempFolder
											+ dataPath) + " " + shellQuote(dstPath));
									rootChecker.suShell.execute("busybox chmod -R 0777 " + shellQuote(dstPath
											+ dataPath));
								} else {
									copyDirectory(MainBackup.tempFolder + dataPath, dstPath + dataPath);
									rootChecker.suShell.execute("chmod -R 0777 " + shellQuote(dstPath + dataPath));
								}

								// The app is disabled and then enabled again once its files have
								// been replaced.
								Utilities.setAppState(context, ar, false);
								Utilities.setAppState(context, ar, true);
								dataBackup = true;
							}
						}
					}
					message += ar.appName + ":";

					// Both flags false means neither part applied, which is reported with the
					// NoSelectedRestored text.
					if (!apkBackup && !dataBackup) {
						message = message + " "
								+ context.getString(R.string.NoSelectedRestored);
					}

					if (apkBackup) {
						message += " -APK";
					}
					// For data notes, a version mismatch takes priority over not installed, and
					// the plain DATA note appears only when neither applies.
					if (dataBackup) {
						if (versionMismatch) {
							message = message + " -"
									+ context.getString(R.string.DataIssueIncompatible2);
						} else if (appNotInstalled) {
							message += " -" + context.getString(R.string.DataIssueNotInstalled);
						} else {
							message += " -" + context.getString(R.string.DataCaps);
						}
					}
					// The missing-link note needs an apk install, no link written, the
					// restoreMarket preference on and a market database found.
					if (apkBackup
							&& !marketLinked
							&& PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
									"restoreMarket", true) && useAssetsDB) {
						message += ": " + context.getString(R.string.errMarketLinkNotFound);
					}

					message += context.getString(R.string.BreakLine);

					// Marks that at least one checked app was processed; without it the report is
					// discarded below.
					apps = 1;
				} catch (Exception e) {
					AppLog.logException(e, "e");
					message += ar.appName + ": " + context.getString(R.string.Failed)
							+ e.getMessage() + "." + context.getString(R.string.BreakLine);
					apps = 1;
				}

			}

			// Cancellation is checked after each entry, so the app in progress always finishes
			// first.
			if (MainBackup.restoreCancelled)
				break;
		}
		if (dbBackup != null) {
			dbBackup.close();
		}
		// The market database is closed and the market app re-enabled only when a market database
		// was in use.
		if (useAssetsDB && dbMarket != null) {
			try {
				dbMarket.close();
			} catch (Exception e) {
			}
			AppItem marketApp = Utilities.getInstalledApp(context, "com.android.vending");

			if (marketApp != null) {
				Utilities.setAppState(context, marketApp, true);
			}
		}
		// A cancelled restore returns an empty report even if some apps were already restored.
		if (apps == 0 || MainBackup.restoreCancelled) {
			message = "";
		}

		return message;
	}

	// Returns the given id, or a random ten-digit id not yet used in the asset table
	private static String resolveServerStringId(SQLiteDatabase dbMarket, String serverStringID_temp,
			String assetDBTableNameToUse, String serverStringID_col) {
		// A null or empty id triggers generation; any other id is returned unchanged without
		// checking the table.
		if (serverStringID_temp == null || serverStringID_temp.equals("")) {
			while (true) {
				// Math.random() * 9E09, floored, lies between 0 and 8999999999, so adding
				// 1000000000 gives 1000000000 to 9999999999, always ten digits.
				long roundNumber = (long) Math.floor(Math.random() * 9E09) + 1000000000L;

				// The loop repeats until an id is found that no row uses, closing each probe
				// cursor before the next attempt.
				Cursor cursor = dbMarket.rawQuery("SELECT * FROM " + assetDBTableNameToUse + " WHERE "
						+ serverStringID_col + "='" + roundNumber + "'", null);

				if (!cursor.moveToFirst()) {
					cursor.close();
					serverStringID_temp = "" + roundNumber;
					return serverStringID_temp;
				}

				cursor.close();
			}
		}

		return serverStringID_temp;
	}

	// Starts the package installer for the next checked apk; shows the summary after the last one
	public static void installNextApk(Context context, Activity activity, int currentApk) {

		// The null check only adds logging; the loop below still calls size() on the list.
		try {
			if (MainBackup.externalAppsRestore == null) {
				AppLog.logDebug("externalAppsRestore is null");
			} else {
				AppLog.logDebug("externalAppsRestore size" + MainBackup.externalAppsRestore.size());
			}

			AppLog.logDebug("AppBeingRestored:" + currentApk);
			// Starts at currentApk and stops after launching one installer. The loop index then
			// stays on that app, so the summary shows only after a pass that launches nothing.
			for (; currentApk < MainBackup.externalAppsRestore.size(); currentApk++) {
				MainBackup.appBeingRestored = currentApk;
				AppItem item = (AppItem) MainBackup.externalAppsRestore.get(currentApk);

				// Unchecked entries, and checked ones whose temp apk is missing, are passed over
				// without a report line.
				if (item.appChecked) {
					try {
						String apkPath;
						// Same naming rule as restoreApps: <package>.apk from build 255, otherwise
						// the original file name.
						if (MainBackup.buildNumber >= 255) {
							apkPath = MainBackup.tempFolder + item.appPackage + ".apk";
						} else {
							String apkName = item.appPath.substring(item.appPath.lastIndexOf("/") + 1);
							apkPath = MainBackup.tempFolder + apkName;
						}
						File tempApk = new File(apkPath);
						if (tempApk.exists()) {
							// An ACTION_VIEW intent with a file URI and the package-archive MIME
							// type opens the system installer for the apk.
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse("file://" + apkPath),
									"application/vnd.android.package-archive");
							// The result comes back to the activity under the SCREEN_RESTORE
							// request code.
							activity.startActivityForResult(intent,
									ConstantProvider.SCREEN_RESTORE.intValue());
							// Success is recorded when the installer is launched, before the user
							// has completed the install.
							MainBackup.restoreMessage += item.appName + ": "
									+ context.getString(R.string.Success) + "\n";
							break;
						}
					} catch (Exception e) {
						MainBackup.restoreMessage += item.appName + ": " + context.getString(R.string.Failed) + "\n";
					}

				}

			}
			// Reached when the loop ran to the end without launching an installer; it shows the
			// restart instructions and then the collected report.
			if (currentApk == MainBackup.externalAppsRestore.size()) {
				Utilities.showAlert(context, context.getString(R.string.Info),
						context.getString(R.string.RestartInstructions));
				Utilities.showMessageDialog(context, context.getString(R.string.Done), MainBackup.restoreMessage);
			}
		} catch (Exception e) {
			AppLog.logException(e, "e");
			System.out.print(e);
		}

	}

	/**
	 * Non-root fallback that copies each checked apk from tempFolder into /data/app with a root
	 * cat command. The report starts with the notice that market links are not restored.
	 */
	public static String copyApksToSystem(Context context, List appsRestore, MyBackup main) {

		String message = context.getString(R.string.NoMarketRestoreForNonRootBackupMsg) + "\n\n";

		try {
			String apkName = "";
			int count = 0;

			for (int i = 0; i < appsRestore.size(); i++) {
				MainBackup.appBeingRestored = i;
				AppItem ar = (AppItem) appsRestore.get(i);

				if (ar.appChecked) {
					Utilities.updateProgress(MainBackup.progressDialog, context.getString(R.string.RestoringApplication)
							+ ar.appName, -1, ++count, main);
					// The temp file and the destination both use the original apk file name taken
					// from appPath.
					apkName = ar.appPath.substring(ar.appPath.lastIndexOf("/") + 1);

					// Both paths are single-quoted through shellQuote, so names containing spaces
					// or quotes reach cat as single arguments.
					Utilities.runRootCommand("cat " + shellQuote(MainBackup.tempFolder + apkName) + " > "
							+ shellQuote("/data/app/" + apkName));

					// Success is recorded once the command has run; its result is not inspected.
					message += ar.appName + ": " + context.getString(R.string.Success) + "\n";

					if (MainBackup.restoreCancelled)
						break;
				}
			}
		} catch (Exception e) {
			AppLog.logException(e, "e");
			System.out.print(e);
		}

		return message;
	}

	/**
	 * In root mode, zips the app's data folder in tempFolder, named by the last segment of
	 * ai.dataDir, into <package>_<versionCode>.zip. A missing or empty folder produces no zip, and
	 * uploadAppFiles and copyAppFilesLocally then skip the data part.
	 */
	public static void zipAppData(Context context, AppItem userApp, ProgressDialog p, int adhoc) {
		ZipOutputStream zip = null;
		Utilities u = new Utilities(context);

		if (MainBackup.rootMode) // if apps with data
		{
			try {
				String dataDir = userApp.ai.dataDir;

				String dataFolder = dataDir.substring(dataDir.lastIndexOf('/') + 1);
				File f = new File(MainBackup.tempFolder + dataFolder);

				// The size check keeps an empty folder from producing an empty archive.
				if (f.exists() && Utilities.getSize(MainBackup.tempFolder + dataFolder) > 0) {
					if (adhoc == StateConstants.INTERACTIVE.intValue()) {
						Utilities.updateProgress(p,
								context.getString(R.string.BackingUpApplication) + "\n"
										+ context.getString(R.string.Zipping) + " "
										+ userApp.appName, 100,
								-1, MyBackup.instance);
					}

					// The total size is passed to zipFolder, which uses it for progress.
					long size = Utilities.getSize(MainBackup.tempFolder + dataFolder + "/");

					zip = new ZipOutputStream(new FileOutputStream(MainBackup.tempFolder + userApp.appPackage
							+ "_" + userApp.appVersionCode + ".zip"));

					// When cancelled, an empty zip file is still created and closed, and the later
					// copy steps skip it by its length.
					if (!MainBackup.backupCancelled) {
						u.zipFolder(true, true, dataFolder, MainBackup.tempFolder + dataFolder + "/", MainBackup.tempFolder + dataFolder
								+ "/", zip, p, size);
					}
					// Closing finishes the archive; the error path below closes it as well so the
					// file handle is released.
					zip.close();
				}
			} catch (Exception e) {
				AppLog.logException(e, "e");
				if (zip != null) {
					try {
						zip.close();
					} catch (Exception e2) {

					}
				}
			}
		}
	}

	/**
	 * Uploads the temp apk and/or zip of one app to UploadFiles5.aspx. Each file is first checked
	 * against the remaining online space and then gets up to four attempts. The return values are
	 * [0] "1" or "0" for success or failure, [1] the bytes of the last upload, [3] the next file
	 * number and [4] the error text. On failure the Apps row is reduced or removed through
	 * updateRecordOnFailure.
	 */
	public static String[] uploadAppFiles(Context context, SQLiteDatabase db, AppItem item,
			String outputFolder, int adhoc, Hashtable parameters, ProgressDialog p, long filenum) {
		String[] values = new String[5];
		Utilities u = new Utilities(context);
		long size = -5;

		// Defaults describe a success with nothing sent, which is the result when neither file
		// exists or qualifies.
		values[0] = "1";
		values[1] = "1";
		values[2] = "1";
		values[3] = "" + filenum;
		values[4] = "";

		try {

			parameters.put("mediaType", LevelConstants.APPS.toString());
			boolean allowSupportApps = false;
			boolean allowSupportData = false;

			// Interactive runs read the support* preferences; scheduled runs read sched*, drop the
			// progress dialog and upload into the Schedule folder.
			if (adhoc == StateConstants.INTERACTIVE.intValue()) {
				allowSupportApps = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
						"supportAppAPKs", true);
				allowSupportData = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
						"supportAppData", true);
			} else {
				allowSupportApps = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
						"schedAppAPKs", true);
				allowSupportData = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
						"schedAppData", true);

				p = null;
				outputFolder = "Schedule";
			}

			// Without root the apk is always uploaded; with root it needs the apk preference and a
			// backupType of 0 or 2.
			if ((allowSupportApps && (item.backupType == 0 || item.backupType == 2) || !MainBackup.rootMode)) {
				File f1 = new File(MainBackup.tempFolder + item.appPackage + "_" + item.appVersionCode
						+ ".apk");
				long size1 = f1.length();

				// A missing or zero-length file is skipped, leaving the defaults in place.
				if (f1.exists() && size1 != 0) {
					if (adhoc == StateConstants.INTERACTIVE.intValue()) {
						Utilities.updateProgress(p, context.getString(R.string.BackingUpApplication) + "\n"
								+ context.getString(R.string.Uploading) + " " + item.appName + " APK",
								100, 0, MyBackup.instance);
					}

					// Example: total 100, used 90 and 8 already sent this run leave room for 2, so
					// a 3-unit apk fails the check because 11 is more than 10.
					if (MainBackup.usedSpace + size1 > MainBackup.onlineSpaceTotal - MainBackup.onlineSpaceUsed) {
						values[0] = "0";
						values[1] = "0";
						values[2] = "0";
						values[3] = "" + ++filenum;
						values[4] = "Out of space exception";
						updateRecordOnFailure(db, item, 0);
						return values;
					}

					// The current number goes into the request and the counter moves on, so each
					// file gets its own number.
					parameters.put("filenum", "" + filenum);
					filenum++;
					for (int i = 0; i < 4; i++) {
						parameters.put("retry", ((Integer) i).toString());

						values = u.uploadFile(MainBackup.serverUrl + "/" + MainBackup.serverPath + "/UploadFiles5.aspx",
								MainBackup.tempFolder + item.appPackage + "_" + item.appVersionCode + ".apk",
								MainBackup.backupName + MainBackup.pathSeparator + outputFolder
										+ MainBackup.pathSeparator + item.appPackage + "_"
										+ item.appVersionCode + ".apk", parameters, p);
						// uploadFile's result replaces the whole array, so the local file number
						// is written back into slot 3 after every call.
						values[3] = "" + filenum;

						size = Long.parseLong(values[1]);

						// On cancel, the result of the last attempt is returned at once.
						if (MainBackup.backupCancelled)
							return values;

						// A failed attempt retries unless it was out of space; a success ends the
						// retry loop.
						if (Integer.parseInt(values[0].toString()) == 0) {
							if (values[4] != null && values[4].equals("Out of space exception")) {
								updateRecordOnFailure(db, item, 0);
								return values;
							}
						} else {
							break;
						}
					}

					// usedSpace grows even when all four attempts failed, by the size reported in
					// the last result.
					MainBackup.usedSpace += size;

					// A failure that remains after the retries removes or reduces the row, so the
					// database never claims an apk that was not stored.
					if (Integer.parseInt(values[0].toString()) == 0) {
						updateRecordOnFailure(db, item, 0);
						return values;
					}

					// The stored appSize becomes the uploaded size, with 0 or -5 stored as 1.
					updateAppSize(context, db, item.appPackage, item.appVersionCode, size);
				}
			}

			// Data is uploaded only in root mode, with the data preference on and a backupType of
			// 1 or 2.
			if ((MainBackup.rootMode && allowSupportData && (item.backupType == 1 || item.backupType == 2))) {

				File f1 = new File(MainBackup.tempFolder + item.appPackage + "_" + item.appVersionCode
						+ ".zip");
				final long size1 = f1.length();

				if (f1.exists() && size1 != 0) {
					if (adhoc == StateConstants.INTERACTIVE.intValue()) {
						Utilities.updateProgress(p, context.getString(R.string.BackingUpApplication) + "\n"
								+ context.getString(R.string.Uploading) + " " + item.appName + " DATA",
								100, 0, MyBackup.instance);
					}

					// The data zip gets the same space check and retries as the apk; on failure
					// the row is reduced with type 1.
					if (MainBackup.usedSpace + size1 > MainBackup.onlineSpaceTotal - MainBackup.onlineSpaceUsed) {
						values[0] = "0";
						values[1] = "0";
						values[2] = "0";
						values[3] = "" + ++filenum;
						values[4] = "Out of space exception";
						updateRecordOnFailure(db, item, 1);
						return values;
					}

					parameters.put("filenum", "" + filenum);
					filenum++;
					for (int i = 0; i < 4; i++) {
						parameters.put("retry", ((Integer) i).toString());

						values = u.uploadFile(MainBackup.serverUrl + "/" + MainBackup.serverPath + "/UploadFiles5.aspx",
								MainBackup.tempFolder + item.appPackage + "_" + item.appVersionCode + ".zip",
								MainBackup.backupName + MainBackup.pathSeparator + outputFolder
										+ MainBackup.pathSeparator + item.appPackage + "_"
										+ item.appVersionCode + ".zip", parameters, p);
						values[3] = "" + filenum;

						size = Long.parseLong(values[1]);

						if (MainBackup.backupCancelled)
							return values;

						if (Integer.parseInt(values[0].toString()) == 0) {
							if (values[4] != null && values[4].equals("Out of space exception")) {
								updateRecordOnFailure(db, item, 1);
								return values;
							}
						} else {
							break;
						}

					}

					// After the data upload, usedSpace and then dataSize are updated in the same
					// way as for the apk.
					MainBackup.usedSpace += size;

					if (Integer.parseInt(values[0].toString()) == 0) {
						updateRecordOnFailure(db, item, 1);
						return values;
					}

					updateDataSize(context, db, item.appPackage, item.appVersionCode, size);
				}
			}

		} catch (Exception e) {
			AppLog.logException(e, "e");
			throw e;
		}

		return values;
	}

	/**
	 * Copies one app's temp apk and/or zip into localFolder/<outputFolder>/Apps and returns [0] a
	 * Long result and [1] the next file number. The result is -1 when local space is short, a
	 * non-positive copy result on failure, and otherwise the sum of the apk and data byte counts.
	 * When neither file is copied, -5 plus -5 gives -10, which backupApps treats as nothing
	 * transferred.
	 */
	public static Object[] copyAppFilesLocally(Context context, SQLiteDatabase db, AppItem item,
			String outputFolder, int adhoc, ProgressDialog p, int filenum) {
		Object[] values = new Object[2];
		Utilities u = new Utilities(context);

		long bytesSentApk = -5;
		long bytesSentData = -5;
		// Starts as a success so that an early path has a positive size in slot 0.
		values[0] = new Long(1);
		values[1] = filenum;
		boolean allowSupportApps = false;
		boolean allowSupportData = false;

		if (adhoc == StateConstants.INTERACTIVE.intValue()) {
			allowSupportApps = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
					"supportAppAPKs", true);
			allowSupportData = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
					"supportAppData", true);
			// The first interactive file of a run removes the previous output folder and its zip,
			// so a new backup does not mix with the old one.
			if (filenum == 0) {
				File file = new File(MainBackup.localFolder + outputFolder);
				if (file.exists()) {
					Utilities.deleteFolder(MainBackup.localFolder + outputFolder);
				}
				file = new File(MainBackup.localFolder + outputFolder + ".zip");
				if (file.exists()) {
					file.delete();
				}
			}
		} else {
			// Scheduled runs always write into the Schedule folder and show no progress.
			allowSupportApps = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
					"schedAppAPKs", true);
			allowSupportData = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
					"schedAppData", true);
			outputFolder = "Schedule";
			p = null;
		}

		// Both temp files must fit together; for example, 40 plus 30 against 60 available fails,
		// with -1 in slot 0 and the file number advanced.
		long availableSpace = Utilities.getAvailableSpace();
		File f1 = new File(MainBackup.tempFolder + item.appPackage + "_" + item.appVersionCode + ".apk");
		File f2 = new File(MainBackup.tempFolder + item.appPackage + "_" + item.appVersionCode + ".zip");

		if (Utilities.getSize(f1.toString()) + Utilities.getSize(f2.toString()) > availableSpace) {
			values[0] = new Long(-1).longValue();
			values[1] = ++filenum;

		} else {

			// mkdirs creates the whole Apps path and is harmless when the folder already exists.
			new File(MainBackup.localFolder + outputFolder + '/' + "Apps" + '/').mkdirs();

			try {
				// Same apk rule as uploadAppFiles: always without root, and with root only when
				// the preference is on and the backupType includes the apk.
				if (((allowSupportApps && (item.backupType == 0 || item.backupType == 2)) || !MainBackup.rootMode)) {
					File f3 = new File(MainBackup.tempFolder + item.appPackage + "_" + item.appVersionCode
							+ ".apk");
					// A zero-length apk is skipped, so bytesSentApk stays -5 for this part.
					if (f3.exists() && Utilities.getFileLength(f3, "") != 0) {
						if (adhoc == StateConstants.INTERACTIVE.intValue()) {
							Utilities.updateProgress(p, context.getString(R.string.BackingUpApplication) + "\n"
									+ context.getString(R.string.Copying) + " " + item.appName + " APK",
									100, 0, MyBackup.instance);
						}

						AppLog.logDebug("Copying " + item.appPackage + "_" + item.appVersionCode
								+ ".apk");
						bytesSentApk = u.copyFileWithProgress(MainBackup.tempFolder + item.appPackage + "_"
								+ item.appVersionCode + ".apk", MainBackup.localFolder + outputFolder
								+ '/' + "Apps" + '/' + item.appPackage + "_" + item.appVersionCode + ".apk", "B", p);

						// The file number advances for each file attempted, whether or not the
						// copy succeeded.
						filenum++;

						// On failure the Apps row is reduced or removed, and the copy result is
						// returned as the size.
						if (bytesSentApk <= 0) {
							updateRecordOnFailure(db, item, 0);
							AppLog.logDebug("SaveToFromSDCard(), bytesSentApk==" + bytesSentApk);
							values[0] = bytesSentApk;
							values[1] = filenum;
							return values;
						} else {
							updateAppSize(context, db, item.appPackage, item.appVersionCode, bytesSentApk);
						}
					}
				}

				// Same data rule as the upload path: root mode, the data preference on, and a
				// backupType of 1 or 2.
				if (MainBackup.rootMode && allowSupportData
						&& (item.backupType == 1 || item.backupType == 2)) {
					File f4 = new File(MainBackup.tempFolder + item.appPackage + "_" + item.appVersionCode
							+ ".zip");
					if (f4.exists() && Utilities.getFileLength(f4, "") != 0) {
						if (adhoc == StateConstants.INTERACTIVE.intValue()) {
							Utilities.updateProgress(p, context.getString(R.string.BackingUpApplication) + "\n"
									+ context.getString(R.string.Copying) + " " + item.appName + " DATA",
									100, 0, MyBackup.instance);
						}

						AppLog.logDebug("Copying " + item.appPackage + "_" + item.appVersionCode
								+ ".zip");
						bytesSentData = u.copyFileWithProgress(MainBackup.tempFolder + item.appPackage + "_"
								+ item.appVersionCode + ".zip", MainBackup.localFolder + outputFolder
								+ '/' + "Apps" + '/' + item.appPackage + "_" + item.appVersionCode + ".zip", "B", p);

						filenum++;

						if (bytesSentData <= 0) {
							updateRecordOnFailure(db, item, 1);
							AppLog.logDebug("SaveToFromSDCard(), bytesSentApk==" + bytesSentApk);
							values[0] = bytesSentData;
							values[1] = filenum;
							return values;
						} else {
							updateDataSize(context, db, item.appPackage, item.appVersionCode, bytesSentData);
						}
					}
				}
			} catch (Exception e) {
				AppLog.logException(e, "e");
				throw e;
			}

			// The sum of both parts; any part that was skipped still contributes its -5.
			values[0] = bytesSentApk + bytesSentData;
			values[1] = filenum;
		}

		return values;
	}

	/**
	 * Restore for backups stored as one zip per package: downloads every checked <package>.zip
	 * into tempFolder first, then unzips each into tempFolder. Returns the last download size, 0
	 * on cancel, a negative size on the first download failure, or -10 when nothing is checked.
	 */
	public static long downloadAndUnzipApps(Context context, List appsRestore, int adhoc,
			ProgressDialog p) {
		long size = -10;
		Utilities u = new Utilities(context);

		for (int i = 0; i < appsRestore.size(); i++) {

			AppItem item = (AppItem) appsRestore.get(i);

			if (item.appChecked) {
				Utilities.updateProgress(p, context.getString(R.string.RestoringApplication)
						+ context.getString(R.string.Downloading) + " " + item.appName,
						100, 0, MyBackup.instance);

				// Up to four attempts per package, stopping at the first non-negative size;
				// item.appSize is passed as the expected size.
				for (int j = 0; j < 4; j++) {
					size = u.downloadFile(MainBackup.serverUrl + "/" + MainBackup.serverPath + "/" + "GetBackup.aspx?"
							+ u.getAuthQuery() + "&ad=" + adhoc + "&f=" + MainBackup.restoreFolder
							+ MainBackup.pathSeparator + item.appPackage, item.appSize,
							MainBackup.tempFolder, item.appPackage + ".zip", p);
					if (size >= 0)
						break;
				}

				// Cancel is checked before the size, so a cancelled download returns 0 rather than
				// an error.
				if (MainBackup.restoreCancelled)
					return 0;
				if (size < 0)
					return size;
			}
		}

		// Unzipping starts only after every download has succeeded, so a failed download leaves no
		// partial unzip.
		for (int i = 0; i < appsRestore.size(); i++) {

			AppItem item = (AppItem) appsRestore.get(i);

			if (item.appChecked) {
				File f = new File(MainBackup.tempFolder + item.appPackage + ".zip");
				if (f.exists()) {
					Utilities.updateProgress(p, context.getString(R.string.RestoringApplication)
							+ context.getString(R.string.UnZipping) + " " + item.appName,
							100, 0, MyBackup.instance);
					try {

						u.unzip(MainBackup.tempFolder + item.appPackage + ".zip", MainBackup.tempFolder, p);
						if (MainBackup.restoreCancelled) {
							size = 0;
							break;
						}

					} catch (ZipException e) {
						// A corrupt archive is logged and skipped, and the remaining packages are
						// still unzipped.
						AppLog.logException(e, "e");
						continue;
					} catch (Exception e) {
						AppLog.logException(e, "e");
						continue;
					}
				}
			}
		}

		return size;

	}

	/**
	 * Restore for backups stored as separate files: downloads <package>_<versionCode>.apk as
	 * tempFolder/<package>.apk and the data zip as tempFolder/<package>.zip, then unzips the data.
	 * Return values follow downloadAndUnzipApps: 0 on cancel, the negative size on failure, or -10
	 * if nothing was downloaded.
	 */
	public static long downloadAppFiles(Context context, List appsRestore, int adhoc,
			ProgressDialog p) {
		long size = -10;
		Utilities u = new Utilities(context);

		for (int i = 0; i < appsRestore.size(); i++) {

			AppItem item = (AppItem) appsRestore.get(i);

			if (item.appChecked) {
				// The apk is downloaded only with the apk preference on and a backupType of 0 or
				// 2, matching what restoreApps will install.
				if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
						"supportAppAPKs", true)
						&& (item.backupType == 0 || item.backupType == 2)) {
					Utilities.updateProgress(p, context.getString(R.string.RestoringApplication)
							+ context.getString(R.string.Downloading) + " " + item.appName
							+ " APK", 100, 0,
							MyBackup.instance);

					for (int j = 0; j < 4; j++) {
						// The local name drops the version code, which is the <package>.apk name
						// restoreApps and installNextApk look for from build 255.
						size = u.downloadFile(MainBackup.serverUrl + "/" + MainBackup.serverPath + "/" + "GetBackup.aspx?"
								+ u.getAuthQuery() + "&ad=" + adhoc + "&f=" + MainBackup.restoreFolder
								+ MainBackup.pathSeparator + item.appPackage + "_"
								+ item.appVersionCode + ".apk", item.appSize, MainBackup.tempFolder,
								item.appPackage + ".apk", p);
						if (size >= 0)
							break;
					}

					if (MainBackup.restoreCancelled)
						return 0;
					if (size < 0)
						return size;
				}

				// The data zip is downloaded only in root mode with the data preference on and a
				// backupType of 1 or 2; item.dataSize is the expected size.
				if (MainBackup.rootMode
						&& PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
								"supportAppData", true)
						&& (item.backupType == 1 || item.backupType == 2)) {
					Utilities.updateProgress(p, context.getString(R.string.RestoringApplication)
							+ context.getString(R.string.Downloading) + " " + item.appName
							+ " DATA", 100, 0,
							MyBackup.instance);

					for (int j = 0; j < 4; j++) {
						size = u.downloadFile(MainBackup.serverUrl + "/" + MainBackup.serverPath + "/" + "GetBackup.aspx?"
								+ u.getAuthQuery() + "&ad=" + adhoc + "&f=" + MainBackup.restoreFolder
								+ MainBackup.pathSeparator + item.appPackage + "_"
								+ item.appVersionCode + ".zip", item.dataSize, MainBackup.tempFolder,
								item.appPackage + ".zip", p);
						if (size >= 0)
							break;
					}
					if (MainBackup.restoreCancelled)
						return 0;
					if (size < 0)
						return size;
				}
			}
		}

		for (int i = 0; i < appsRestore.size(); i++) {

			AppItem item = (AppItem) appsRestore.get(i);

			if (item.appChecked) {
				// The unzip pass does not check root mode; it unzips any <package>.zip present for
				// an item whose backupType includes data.
				if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
						"supportAppData", true)
						&& (item.backupType == 1 || item.backupType == 2)) {
					File f = new File(MainBackup.tempFolder + item.appPackage + ".zip");
					if (f.exists()) {
						Utilities.updateProgress(p, context.getString(R.string.RestoringApplication)
								+ context.getString(R.string.UnZipping) + " " + item.appName,
								100, 0, MyBackup.instance);
						try {

							u.unzip(MainBackup.tempFolder + item.appPackage + ".zip", MainBackup.tempFolder, p);
							if (MainBackup.restoreCancelled) {
								size = 0;
								break;
							}

						} catch (ZipException e) {
							AppLog.logException(e, "e");
							continue;
						} catch (Exception e) {
							AppLog.logException(e, "e");
							continue;
						}
					}
				}
			}
		}

		return size;

	}

	/**
	 * Local counterpart of downloadAppFiles: copies the files from
	 * localFolder/<restoreFolder>/Apps into tempFolder under the same <package>.apk and
	 * <package>.zip names, then unzips the data. Return values follow the download methods.
	 */
	public static long copyAppFilesFromLocal(Context context, List appsRestore, int adhoc,
			ProgressDialog p) {
		long size = -10;
		Utilities u = new Utilities(context);

		for (int i = 0; i < appsRestore.size(); i++) {

			AppItem item = (AppItem) appsRestore.get(i);

			if (item.appChecked) {
				if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
						"supportAppAPKs", true)
						&& (item.backupType == 0 || item.backupType == 2)) {
					Utilities.updateProgress(p, context.getString(R.string.RestoringApplication)
							+ context.getString(R.string.Copying) + " " + item.appName + " APK",
							100, 0, MyBackup.instance);
					// The apk is copied without a prior existence check, so a missing file
					// surfaces only through a negative copy result, which ends the method.
					size = u.copyFileWithProgress(MainBackup.localFolder + MainBackup.restoreFolder + '/' + "Apps" + '/'
							+ item.appPackage + "_" + item.appVersionCode + ".apk", MainBackup.tempFolder
							+ item.appPackage + ".apk", "R", p);
					if (MainBackup.restoreCancelled)
						return 0;
					if (size < 0)
						return size;
				}

				if (MainBackup.rootMode
						&& PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
								"supportAppData", true)
						&& (item.backupType == 1 || item.backupType == 2)) {
					// The data zip is optional here; a missing file is skipped without error.
					File f = new File(MainBackup.localFolder + MainBackup.restoreFolder + '/' + "Apps" + '/'
							+ item.appPackage + "_" + item.appVersionCode + ".zip");
					if (f.exists()) {
						Utilities.updateProgress(p, context.getString(R.string.RestoringApplication)
								+ context.getString(R.string.Copying) + " " + item.appName
								+ " DATA", 100, 0,
								MyBackup.instance);
						size = u.copyFileWithProgress(MainBackup.localFolder + MainBackup.restoreFolder + '/' + "Apps" + '/'
								+ item.appPackage + "_" + item.appVersionCode + ".zip",
								MainBackup.tempFolder + item.appPackage + ".zip", "R", p);
						if (MainBackup.restoreCancelled)
							return 0;
						if (size < 0)
							return size;
					}
				}
			}
		}

		// Unzipping again runs only after every copy has finished without error or cancel.
		for (int i = 0; i < appsRestore.size(); i++) {

			AppItem item = (AppItem) appsRestore.get(i);

			if (item.appChecked) {
				if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
						"supportAppData", true)
						&& (item.backupType == 1 || item.backupType == 2)) {
					File f = new File(MainBackup.tempFolder + item.appPackage + ".zip");
					if (f.exists()) {
						Utilities.updateProgress(p, context.getString(R.string.RestoringApplication)
								+ context.getString(R.string.UnZipping) + " " + item.appName,
								100, 0, MyBackup.instance);
						try {

							u.unzip(MainBackup.tempFolder + item.appPackage + ".zip", MainBackup.tempFolder, p);
							if (MainBackup.restoreCancelled) {
								size = 0;
								break;
							}

						} catch (ZipException e) {
							AppLog.logException(e, "e");
							continue;
						} catch (Exception e) {
							AppLog.logException(e, "e");
							continue;
						}
					}
				}
			}
		}
		return size;
	}

	/**
	 * Writes the stored apk size for one package and version code; errors are logged and ignored.
	 */
	private static void updateAppSize(Context context, SQLiteDatabase db, String appPackage,
			int code, long size) {

		// 0 and -5 (the "not sent" start value in the transfer methods) are stored as 1, so a row
		// whose apk was handled always has a positive size.
		if (size == 0 || size == -5)
			size = 1;

		String sql = "Update Apps set appSize=" + size + " where appPackage = "
				+ Utilities.quote(appPackage) + " and appVersionCode = " + code;

		try {
			db.execSQL(sql);
		} catch (Exception e) {
			AppLog.logException(e, "e");
		}
	}

	/**
	 * Same rule as updateAppSize, applied to the dataSize column.
	 */
	private static void updateDataSize(Context context, SQLiteDatabase db, String appPackage,
			int code, long size) {

		if (size == 0 || size == -5)
			size = 1;

		String sql = "Update Apps set dataSize=" + size + " where appPackage = "
				+ Utilities.quote(appPackage) + " and appVersionCode = " + code;

		try {
			db.execSQL(sql);
		} catch (Exception e) {
			AppLog.logException(e, "e");
		}
	}

	/**
	 * Undoes the part of an Apps row whose file failed to transfer; backupType names the failed
	 * part, 0 for the apk and 1 for the data. A row left with nothing is deleted, and an apk+data
	 * row that lost its data falls back to apk only.
	 */
	private static void updateRecordOnFailure(SQLiteDatabase db, AppItem item, int backupType) {

		Cursor cursor = null;

		try {
			cursor = db.rawQuery("select backupType from Apps where appPackage = "
					+ Utilities.quote(item.appPackage) + " And appVersionCode = "
					+ item.appVersionCode, null);

			if (cursor.moveToFirst()) {
				do {
					int existingType = cursor.getInt(cursor.getColumnIndex("backupType"));

					// An apk-only row whose apk failed has nothing left and is deleted; a
					// data-only row whose data failed is deleted in the same way.
					if (existingType == 0 && backupType == 0) {
						db.execSQL("delete from Apps where  appPackage = "
								+ Utilities.quote(item.appPackage) + " And appVersionCode = "
								+ item.appVersionCode);
					}

					if (existingType == 1 && backupType == 1) {
						db.execSQL("delete from Apps where  appPackage = "
								+ Utilities.quote(item.appPackage) + " And appVersionCode = "
								+ item.appVersionCode);
					}
					// An apk+data row whose apk failed is deleted as a whole, not reduced to data
					// only.
					if (existingType == 2 && backupType == 0) {
						db.execSQL("delete from Apps where  appPackage = "
								+ Utilities.quote(item.appPackage) + " And appVersionCode = "
								+ item.appVersionCode);
					}
					// An apk+data row whose data failed keeps the apk and becomes type 0.
					if (existingType == 2 && backupType == 1) {
						db.execSQL("update Apps set backupType = 0 where appPackage = "
								+ Utilities.quote(item.appPackage) + " And appVersionCode = "
								+ item.appVersionCode);
					}

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			AppLog.logException(e, "e");
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
					cursor = null;
				} catch (Exception e) {
					cursor = null;
				}
			}
		}
	}

	/**
	 * Inserts the non-root Apps row for an app whose apk is in tempFolder, with dataSize 1,
	 * appType 0 and backupType 0. It skips the insert when the package and version code already
	 * exist, merges the type, and optionally stores the icon.
	 */
	private static void saveAppRecord(Context context, SQLiteDatabase db, AppItem item, int version) {

		// The apk length is measured before upload, and a 0 becomes 1; a missing file also
		// measures 0 and is stored as 1.
		long size = new File(MainBackup.tempFolder + item.appPackage + "_" + item.appVersionCode + ".apk").length();
		if (size == 0)
			size = 1;

		// Unlike backupApps, this names its columns, so the market columns and the icon are left
		// NULL; dataDir comes from item.ai because the non-root listing does not fill
		// item.dataDir.
		String sql = "Insert into Apps ("
				+ "appName, appPackage, appPath, appSize, dataSize, dataDir, appVersion, appVersionCode, appType, backupType) "
				+ " select " + Utilities.quote(item.appName) + "," + Utilities.quote(item.appPackage) + ","
				+ Utilities.quote(item.appPath) + "," + size + "," + "1"
				+ "," + Utilities.quote(item.ai.dataDir) + "," + Utilities.quote(item.appVersion) + ","
				+ item.appVersionCode + "," + "0" + "," + "0"
				+ " Where not exists (Select appName from Apps where appPackage = "
				+ Utilities.quote(item.appPackage) + " And appVersionCode = " + item.appVersionCode + ")";

		db.execSQL(sql);
		// For an existing row, merging with type 0 turns a stored 1 into 2 and leaves 0 or 2
		// unchanged.
		updateBackupType(db, item.appPackage, item.appVersionCode, 0);
		if (MainBackup.saveIcons && version >= 257)
			saveAppIcon(context, db, item);
	}
}
