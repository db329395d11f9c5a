/*
 * Worker thread that looks up a type code in owner.itemIds and calls the matching export method of
 * HtmlExportListener. Every path ends by dismissing the static MainBackup.progressDialog. A
 * success only dismisses it. An unknown code posts UnsupportedInfoDialog, and an export failure
 * posts ErrorDisplayRunnable, both through runOnUiThread.
 */
package unnamed;

import com.valratro.android.MyBackupPro.MainBackup;

/**
 * Runs one HTML export chosen by owner.itemIds[rowId] off the UI thread and dismisses the
 * shared progress dialog when done.
 */
class HtmlExportThread extends Thread
{
	final HtmlExportListener owner;
	final long rowId;
	
	HtmlExportThread(final HtmlExportListener owner, final long rowId)
	{
		this.owner = owner;
		this.rowId = rowId;
	}
	
	@Override
	public void run()
	{
		try
		{
			// rowId is the picked list row, narrowed to int to index itemIds; for example, row 3
			// holding code 7 runs exportCallLog.
			switch(owner.itemIds[(int) rowId])
			{
			// Export errors are logged and handed on to the catch below, which shows them.
			case 0:		try { owner.exportContacts(); }		catch(Exception e) { AppLog.logException(e, "e"); throw e; } break;
			case 2:		try { owner.exportSmsThreads(); }		catch(Exception e) { AppLog.logException(e, "e"); throw e; } break;
			case 7:		try { owner.exportCallLog(); }		catch(Exception e) { AppLog.logException(e, "e"); throw e; } break;
			case 1:		try { owner.exportBookmarks(); }		catch(Exception e) { AppLog.logException(e, "e"); throw e; } break;
			case 4:		try { owner.exportNotepad(); }		catch(Exception e) { AppLog.logException(e, "e"); throw e; } break;
			case 12:	try { owner.exportDictionary(); }		catch(Exception e) { AppLog.logException(e, "e"); throw e; } break;
			case 14:	try { owner.exportCalendar(); }		catch(Exception e) { AppLog.logException(e, "e"); throw e; } break;
			// Only type codes 0, 1, 2, 4, 7, 12 and 14 have an export.
			default:
				MainBackup.progressDialog.dismiss();
				// Dialogs must be shown from the UI thread, not from this worker.
				owner.activity.runOnUiThread(new UnsupportedInfoDialog(this));
				return;
			}
			// Reached only after a supported export returned without throwing.
			MainBackup.progressDialog.dismiss();
		}
		catch (Exception e)
		{
	    	AppLog.logException(e, "e");
			// Dismissed here too, so the progress dialog does not stay up after a failed export.
			MainBackup.progressDialog.dismiss();
			
			owner.activity.runOnUiThread(new ErrorDisplayRunnable(this, e));
		}
	}
}
