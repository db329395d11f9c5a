/*
 * Plain mutable record of one installed app: its names, path, package, version, data folder,
 * ApplicationInfo, list tick and enabled state; isChecked only reads the tick.
 */
package com.valratro.android.MyToolbox;

import android.content.pm.ApplicationInfo;

/**
 * One installed app of the toolbox list (AppListBuilder fills it).
 */
public class AppItem {
	public String appName;
	public String appPath;
	public String appPackage;
	public String appVersion;
	public int appVersionCode;
	public String dataDir;
	public String displayName;
	public boolean appChecked;
	// false for a disabled ("frozen") app
	public boolean enabled;
	public ApplicationInfo ai;
	public int backupType;

	public boolean isChecked() {
		return appChecked;
	}
}
