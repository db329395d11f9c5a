/*
 * Shows an info dialog, when run, listing the data types the viewer does not support: the
 * ErrorViewerUnsupported text followed by localized type names joined by commas, with a fixed,
 * untranslated name as the last entry.
 */
package unnamed;

import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

class UnsupportedInfoDialog implements Runnable
{
	final HtmlExportThread worker;
	
	UnsupportedInfoDialog(final HtmlExportThread worker)
	{
		this.worker = worker;
	}

	public void run()
	{
		String unsupportedTypes;
		
		unsupportedTypes = worker.owner.activity.getString(R.string.ErrorViewerUnsupported) + 
		worker.owner.activity.getString(R.string.Contacts) + "," + 
		worker.owner.activity.getString(R.string.CallLog) + "," + 
		worker.owner.activity.getString(R.string.Bookmarks) + "," + 
		worker.owner.activity.getString(R.string.SMS) + "," + 
		worker.owner.activity.getString(R.string.Dictionary) + "," + 
		worker.owner.activity.getString(R.string.Calendar) + "," + 
		"AKNotepad";
		
		Utilities.showMessage(worker.owner.activity, worker.owner.activity.getString(R.string.Info), unsupportedTypes);
	}
}
