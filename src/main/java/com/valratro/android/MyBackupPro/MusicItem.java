/*
 * Holds one music file as a checkable list entry with its path, size and tick. It never supplies
 * an icon.
 */
package com.valratro.android.MyBackupPro;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

import unnamed.CheckableItem;

/**
 * Checkable list entry for one music file; Type 1 is external storage, 0 internal.
 */
public class MusicItem implements CheckableItem, Serializable {
	public int ID;
	public int Type;
	public String filePath;
	public String displayName;
	public long size;
	/**
	 * Boxed, but starts at false. isChecked() unboxes it, so it must never be set to null.
	 */
	public Boolean isChecked = false;

	@Override
	public String getDisplayText() {
		return displayName;
	}

	/**
	 * Leaves the view untouched, which matches iconAvailable returning false.
	 */
	@Override
	public void getIcon(Context context, ImageView iv) {
	}

	@Override
	public boolean iconAvailable() {
		return false;
	}

	@Override
	public boolean isChecked() {
		return isChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		isChecked = checked;
	}

	@Override
	public int getID() {
		return ID;
	}
}
