/*
 * Orders File objects by last-modified time, newest first, for sorts that accept a raw Comparator;
 * every argument must be a File.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

public final class LastModifiedComparator implements Comparator 
{
    public int compare(Object first, Object second)
    {
    	// A file modified at 200 against one at 100 gives -1, so the newer one sorts first; equal
    	// times give 0.
    	if (((File)first).lastModified() > ((File)second).lastModified())
    	{
    		return -1;
    	}
    	
    	else if (((File)first).lastModified() < ((File)second).lastModified())
    	{
    		return 1;
    	}
    	
    	else
    	{
    	return 0;
    	}
    }
    
    
}
