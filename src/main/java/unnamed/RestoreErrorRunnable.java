package unnamed;

import com.valratro.android.MyBackupRoot.R;

class RestoreErrorRunnable implements Runnable
{
	final RestoreThread2 parent;
	final Exception error;
	RestoreErrorRunnable(RestoreThread2 parent, Exception error)
	{
		this.parent = parent;
		this.error = error;
	}
	
	public void run()
	{
		// The exception message is appended directly after ErrorRestore; a null message appears as
		// "null".
		parent.parent.backup.utilities.showMessage(parent.parent.backup.context, parent.parent.backup.context.getString(R.string.Error),
				parent.parent.backup.context.getString(R.string.ErrorRestore)+error.getMessage());
	}
	
}
