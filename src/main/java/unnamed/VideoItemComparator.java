/*
 * Orders VideoItem objects by displayName, ignoring case; both arguments are cast, so comparing
 * anything but a VideoItem throws ClassCastException.
 */
package unnamed;

import com.valratro.android.MyBackupPro.VideoItem;

import java.util.Comparator;

public class VideoItemComparator implements Comparator
{
	public int compare(Object o1, Object o2) 
	{
	    VideoItem p1 = (VideoItem) o1;
	    VideoItem p2 = (VideoItem) o2;
	    return compareDisplayNames(p1, p2);

	}

	public int compareDisplayNames(VideoItem lhs, VideoItem rhs)
	{
		return lhs.displayName.compareToIgnoreCase(rhs.displayName);
	}
}
