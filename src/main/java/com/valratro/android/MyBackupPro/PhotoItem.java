/*
 * Models one photo entry in a checkable list. It keeps its checked state in a boxed flag, supplies
 * its display name as its text, and draws either a cached drawable or the platform default app
 * icon.
 */
package com.valratro.android.MyBackupPro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.Serializable;

import unnamed.CheckableItem;

public class PhotoItem implements CheckableItem, Serializable 
{
   public int ID;
   public int iconID;
   public String displayName;
   public String filePath;
   public int Type;
   public long size;
   public String iconPath = "";
   /**
    * The checked state is boxed. setChecked autoboxes into it and isChecked unboxes it.
    */
   public Boolean isChecked = false;
   private Drawable icon = null;
   @Override
   public String getDisplayText() {
      return displayName;
   }
   @Override
   public void getIcon(Context context, ImageView imgView) 
   {
      // A cached drawable is center-cropped to fill the view; without one, the stock app icon is
      // shown unscaled.
      if (icon != null)
      {
         imgView.setImageDrawable(icon);
         imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      }
      else
         imgView.setImageDrawable(
               context.getResources().getDrawable(android.R.drawable.sym_def_app_icon));
   }
   @Override
   public boolean iconAvailable() {
      // This returns true as soon as iconPath is non-empty, even before any drawable has been
      // cached.
      return (icon != null) || (! iconPath.equalsIgnoreCase(""));
   }

   @Override
   public boolean isChecked() {
      return isChecked;
   }

   @Override
   public void setChecked(boolean isChecked) {
      this.isChecked = isChecked;
   }

   @Override
   public int getID() {
      return ID;
   }
}
