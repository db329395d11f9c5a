/*
 * Holds one checkable list entry: either an installed app with its package, paths, version, sizes
 * and icon, or a data item that fills only AppID and the names. getIcon uses the live
 * ApplicationInfo first and the stored PNG bytes second, and iconAvailable checks the same two
 * sources, so the two methods must change together.
 */
package com.valratro.android.MyBackupPro;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.Serializable;

import unnamed.CheckableItem;

/**
 * One installed application of a backup or restore list, or one data item of the data list
 * (AppID and appName only). Schedules keep their item lists serialized, so the platform's
 * ApplicationInfo is not written.
 */
public class AppItem implements CheckableItem, Serializable {
	/**
	 * Fixed so that item lists stored earlier still deserialize; changing it makes them
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;
	public int AppID;
	public String appName;
	public String appPackage;
	public String appPath;
	public String appVersion;
	public int appVersionCode;
	public String dataDir;
	public String displayName;
	// 0 user, 1 forward locked (/app-private/), 2 system
	public int appType;
	// 0 APK, 1 data, 2 both
	public int backupType;
	public int appSize;
	public int dataSize;
	public boolean appChecked;
	public byte[] iconBytes;
	/**
	 * Because it is transient, a deserialized item has this null, and getIcon then falls back to
	 * iconBytes.
	 */
	public transient ApplicationInfo ai;

	@Override
	public String getDisplayText() {
		return displayName;
	}

	@Override
	public void getIcon(Context context, ImageView iv) {
		if (ai != null)
			iv.setImageDrawable(ai.loadIcon(context.getPackageManager()));
		else if (iconBytes != null)
			iv.setImageBitmap(BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length));
	}

	@Override
	public boolean iconAvailable() {
		return ai != null || iconBytes != null;
	}

	@Override
	public boolean isChecked() {
		return appChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		appChecked = checked;
	}

	@Override
	public int getID() {
		return AppID;
	}
}
