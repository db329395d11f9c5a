/*
 * Orders PhotoItems alphabetically by displayName, ignoring case. As a raw Comparator it casts
 * both arguments, so any other type throws ClassCastException.
 */
package unnamed;

import com.valratro.android.MyBackupPro.PhotoItem;

import java.util.Comparator;

public class PhotoDisplayNameComparator implements Comparator
{
	 @Override
	 public int compare(Object o1, Object o2) {
		
	        return compareDisplayNames((PhotoItem)o1, (PhotoItem)o2);
	    }
		
		 public int compareDisplayNames(PhotoItem p1,PhotoItem p2)
		 {		
			 return p1.displayName.compareToIgnoreCase(p2.displayName);
		 }
}
