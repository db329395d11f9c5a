package unnamed;

import com.valratro.android.MyBackupPro.MusicItem;

import java.util.Comparator;

public class MusicItemNameComparator implements Comparator
{
	public MusicItemNameComparator()
	{
	}
	
	@Override
	public int compare(Object arg0, Object arg1)
	{
		return compareByDisplayName((MusicItem) arg0, (MusicItem) arg1);
	}
	
	public int compareByDisplayName(MusicItem arg0, MusicItem arg1)
	{
		return arg0.displayName.compareToIgnoreCase(arg1.displayName);
	}

}
