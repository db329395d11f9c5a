/*
 * Runs on the UI thread once LoaderThread has finished scanning. It turns the scanned data into an
 * expandable list: groups Apps and Photos always, plus Music and Videos only in mode 0, or in mode
 * 1 when MainBackup.onlineMediaOption is 1. It also stores the media lists in static MainBackup
 * fields. Finally it dismisses the waiting progress dialog and shows the selection dialog, whose
 * OK button hands over to BackupStartListener.
 */
package unnamed;

import android.widget.ExpandableListView;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ShowBackupListDialog implements Runnable
{

	/**
	 * Kept so that BackupStartListener can reach thread.loader for mainBackup, mode and target.
	 */
	final LoaderThread thread;
	
	ShowBackupListDialog(LoaderThread thread)
	{
		this.thread = thread;
	}
	
	public void run() {

		// list of backup items
		final ExpandableListView backupConfirmListView = new ExpandableListView(thread.loader.mainBackup.context);


		// The two lists run in parallel: child list i belongs to group i, so both must be added in
		// the same order.
		List<List<String>> listOfValues=new ArrayList<List<String>>();
		List<Map<String, Object>> groupData=new ArrayList<Map<String, Object>>();
		Map<String, Object> childGroup;
		childGroup=new HashMap<String, Object>();
		groupData.add(childGroup);
		// The last argument is the group id. ChildCheckListener uses it as an index into
		// groupData, so ids 0 to 3 must match the groups' positions.
		childGroup.put("item", new ListItem(thread.loader.mainBackup.context.getString(R.string.Apps),false,0));
		
		// app list
		List childList = (List) thread.loader.loadedData[3];
		// Index 3 of loadedData holds the app child list. LoaderThread already took indexes 0 and
		// 1 for names and items.
		listOfValues.add(childList);
		
		// add photo group item
		childGroup=new HashMap<String, Object>();
		groupData.add(childGroup);
		childGroup.put("item", new ListItem(thread.loader.mainBackup.context.getString(R.string.Photos),false,1));
		
		// add SD card photos
		MainBackup.photoList = (List) thread.loader.photoData[0];
		// photoData index 0 goes to MainBackup.photoList, and index 1 is the list shown under the
		// Photos group.
		childList = (List) thread.loader.photoData[1];
		listOfValues.add(childList);
		
		// music and video groups only for mode 0, or mode 1 when enabled
		if ((thread.loader.mode == 0) ||
				((thread.loader.mode == 1) && (MainBackup.onlineMediaOption == 1))) {
		
			// add music group item
			childGroup=new HashMap<String, Object>();
			// Music and Videos are added right after Apps and Photos, so their positions 2 and 3
			// match ids 2 and 3.
			groupData.add(childGroup);
			childGroup.put("item", new ListItem(thread.loader.mainBackup.context.getString(R.string.Music),false,2));
			
			// add SD card music files
			MainBackup.musicList = (List) thread.loader.musicData[0];
			childList = (List) thread.loader.musicData[1];
			listOfValues.add(childList);
			
			// add VIDEO group item
			childGroup=new HashMap<String, Object>();
			groupData.add(childGroup);
			childGroup.put("item", new ListItem(thread.loader.mainBackup.context.getString(R.string.Videos),false,3));
			
			// add SD card videos
			MainBackup.videoList = (List) thread.loader.videoData[0];
			childList = (List) thread.loader.videoData[1];
			listOfValues.add(childList);
		} else {
			// no music or videos for this mode
			MainBackup.musicList = new ArrayList();
			MainBackup.videoList = new ArrayList();
		}
		
		final MediaExpandableAdapter adapter = new MediaExpandableAdapter(
			thread.loader.mainBackup.context,		
		    groupData,
		    R.layout.media_list_parent,
		    new String[] {"NAME", "CHECKED" },
		    new int[] { R.id.rowText1, R.id.checkGroup },
		    listOfValues,
		    R.layout.media_list_child,
		    new String[] {"NAME", "NUM_PHOTOS" },
		    new int[] { R.id.text1, R.id.thumb, R.id.check },
		    Utilities.operation.backup
		);


		backupConfirmListView.setAdapter(adapter);
		// The adapter also handles child clicks, besides supplying the rows.
		backupConfirmListView.setOnChildClickListener(adapter);


		// Closed here, on the UI thread, only after the list is built. LoaderThread's root failure
		// path closes it itself and never reaches this runnable.
		MainBackup.progressDialog.dismiss();

		NonCancelableDialogBuilder dialog = new NonCancelableDialogBuilder(thread.loader.mainBackup.context);

		dialog
		.setTitle(thread.loader.mainBackup.context.getString(R.string.BackupScroll))
		.setView(backupConfirmListView)
		.setPositiveButton(thread.loader.mainBackup.context.getString(R.string.OK), new BackupStartListener(this))
		.setNegativeButton(thread.loader.mainBackup.context.getString(R.string.Cancel), new DismissOnClickListener())
		.show();



	}
	
}
