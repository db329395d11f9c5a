/*
 * Holds one video entry for a checkable list and is Serializable. Display text, ID and checked
 * state come straight from public fields. The icon comes from a held Drawable, or from the
 * platform's default app icon when none is held.
 */
package com.valratro.android.MyBackupPro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.Serializable;

import unnamed.CheckableItem;

public class VideoItem implements CheckableItem, Serializable {
	public int ID;
	public String displayName;
	public int Type;
	public String filePath;
	public int iconID;
	public String iconPath = "";
	public long size;
	public Boolean isChecked = false;
	private Drawable icon;
	
	@Override
	public String getDisplayText(){
		return displayName;
	};

	@Override
	public void getIcon(Context context, ImageView imageView){
			if (this.icon != null){
				imageView.setImageDrawable(icon);
				// CENTER_CROP is set only for the held icon; the default icon keeps the view's
				// current scale type.
				imageView.setScaleType (ImageView.ScaleType.CENTER_CROP);
			} else {
				imageView.setImageDrawable(context.getResources().getDrawable(android.R.drawable.sym_def_app_icon));
			}
	};	

	@Override
	public boolean iconAvailable(){
		// Returns true when the Drawable is held or iconPath is non-empty, even though getIcon
		// draws only the held Drawable.
		return (icon!=null || !iconPath.equalsIgnoreCase(""));
	};

	@Override
	public boolean isChecked(){
		return isChecked;
	};
	
	@Override
	public void setChecked(boolean checked){
		isChecked = checked;
	};
	
	@Override
	public int getID(){
		return ID;
	};
}
