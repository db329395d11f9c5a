/*
 * Runs on the UI thread and turns the loaded set names into a dialog chosen by the loader's
 * action. R and V show a single-choice list handled by OpenSetController. M shows a multi-choice
 * list whose Delete button goes to DeleteConfirmListener.
 */
package unnamed;

import com.valratro.android.MyBackupRoot.R;

class SetPickerRunnable implements Runnable
{
	SetLoaderThread loader;

	SetPickerRunnable(SetLoaderThread loader)
	{
		this.loader = loader;
	}

	public void run()
	{
		// Actions are compared by reference, so the caller must pass the same "R", "M" or "V"
		// literal. Any other action string shows no dialog.
		if(loader.action == "R")
		{
			OpenSetController controller = new OpenSetController(loader.owner.backup, loader.owner.type, loader.mode, loader.action);
			NonCancelableDialogBuilder builder = new NonCancelableDialogBuilder(loader.owner.backup.context);
			builder.setTitle(loader.owner.backup.context.getString(R.string.WhichSet));
			builder.setItems(loader.owner.backup.setNames, controller);
			
			builder.show();
		}
		
		if(loader.action == "M") //pick sets to delete
		{
			new NonCancelableDialogBuilder(loader.owner.backup.context)
				.setTitle(loader.owner.backup.context.getString(R.string.WhichSets))
				.setMultiChoiceItems(loader.owner.backup.setNames,
									null,
									new AppSelectionListener(loader.owner.backup))
				.setPositiveButton(loader.owner.backup.context.getString(R.string.Delete),
								new DeleteConfirmListener(this))
				.setNegativeButton(loader.owner.backup.context.getString(R.string.Cancel),
									new DismissClickListener(this))
				.show();
		}
		
		if(loader.action == "V")
		{
			OpenSetController controller = new OpenSetController(loader.owner.backup, loader.owner.type, loader.mode, loader.action);
			NonCancelableDialogBuilder builder = new NonCancelableDialogBuilder(loader.owner.backup.context);
			builder.setTitle(loader.owner.backup.context.getString(R.string.WhichSet));
			builder.setItems(loader.owner.backup.setNames, controller);
			
			builder.show();
		}
	}
}
