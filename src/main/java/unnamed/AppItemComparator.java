/*
 * Orders AppItem objects by appName, ignoring case, for sorting app lists; both arguments are
 * cast, so only AppItem values may be compared.
 */
package unnamed;

import com.valratro.android.MyToolbox.AppItem;

import java.util.Comparator;

public class AppItemComparator implements Comparator
{
	public int compare(Object o1, Object o2) 
	{
	    AppItem p1 = (AppItem) o1;
	    AppItem p2 = (AppItem) o2;
	    return compareAppNames(p1, p2);

	}

	public int compareAppNames(AppItem lhs, AppItem rhs)
	{
		return lhs.appName.compareToIgnoreCase(rhs.appName);
	}
}
