/*
 * Sorts AppItem objects alphabetically by appName, ignoring letter case.
 */
package unnamed;

import com.valratro.android.MyBackupPro.AppItem;

import java.util.Comparator;

public class AppItemNameComparator implements Comparator<AppItem> {
	@Override
	public int compare(AppItem first, AppItem second) {
        return compareByAppName(first, second);
	}
	public int compareByAppName (AppItem first, AppItem second) {
		// Names that differ only in letter case compare as equal (0).
		return first.appName.compareToIgnoreCase(second.appName);
	}
}
