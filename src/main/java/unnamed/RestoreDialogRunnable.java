/*
 * Runs on the UI thread after a restore fetch and shows the backup's contents as a four-group
 * expandable list of apps, photos, music and videos inside a non-cancelable dialog. It reads the
 * child lists that RestoreWorker stored on its owner. Before the dialog opens it dismisses the
 * shared progress dialog and releases the secondary wake lock, plus the Wi-Fi lock when action is
 * 1. In restore mode OK hands off to ConfirmRestoreListener; in view mode OK only closes the
 * dialog.
 */
package unnamed;

import android.widget.ExpandableListView;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupPro.WifiLock;
import com.valratro.android.MyBackupRoot.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RestoreDialogRunnable implements Runnable {
  /**
   * Supplies the context, operation and per-group child lists through its owner, and its action
   * decides whether the Wi-Fi lock is released.
   */
  final RestoreWorker worker;
  RestoreDialogRunnable(RestoreWorker worker) {
    this.worker=worker;
  }
  public void run() {
    // Restore branch; the only other operation handled is "V" below, and any other value shows
    // nothing.
    if (worker.owner.operation == "R")
    {
        
        ExpandableListView expView = new ExpandableListView(worker.owner.mainBackup.context);

        // groupData and childData are parallel lists: entry i of childData is the child list of
        // group i, so the four blocks must keep the same order as the ListItem indexes 0 to 3.
        List groupData = new ArrayList();
        List childData = new ArrayList();
        Map curGroupMap = new HashMap();
        groupData.add(curGroupMap);
        // Each group map holds its ListItem under the key "item", and the ListItem's third
        // argument equals the group's position.
        curGroupMap.put("item",new ListItem("Apps",false,0));
        childData.add(worker.owner.appsList);

        curGroupMap = new HashMap();
        groupData.add(curGroupMap);
        curGroupMap.put("item",new ListItem("Photos",false,1));
        childData.add(worker.owner.photosList);

        curGroupMap = new HashMap();
        groupData.add(curGroupMap);
        curGroupMap.put("item",new ListItem("Music",false,2));
        childData.add(worker.owner.musicList);

        curGroupMap = new HashMap();
        groupData.add(curGroupMap);
        curGroupMap.put("item",new ListItem("Videos",false,3));
        childData.add(worker.owner.videosList);
        // The final argument tells the adapter which operation it serves; the view branch passes
        // Utilities.operation.view with otherwise identical arguments.
        MediaExpandableAdapter adapter =  new MediaExpandableAdapter(
          worker.owner.mainBackup.context, 
          groupData,
          R.layout.media_list_parent,
          new String[] { "NAME","CHECKED" },
          new int[] { R.id.rowText1, R.id.checkGroup },
          childData,
          R.layout.media_list_child,
          new String[] { "NAME", "NUM_PHOTOS" },
          new int[] { R.id.text1, R.id.thumb, R.id.check },
            Utilities.operation.restore);
        expView.setAdapter(adapter);
        // The adapter also handles child clicks, so it is registered as both data source and click
        // listener.
        expView.setOnChildClickListener(adapter);
        // The progress dialog from the fetch is closed before the result dialog opens.
        MainBackup.progressDialog.dismiss();
        // Action 1 is the server download, and only then is the Wi-Fi lock released.
        if (worker.action == 1) {
            WifiLock.release();
        }

        // Release the 2nd wake lock.
        WakeLocks.releaseSecondaryWakeLock(worker.owner.mainBackup.context);


        // The positive button continues into the restore flow; the negative button only dismisses.
        new NonCancelableDialogBuilder(worker.owner.mainBackup.context).
            setTitle(worker.
            owner.mainBackup.context.getString(R.string.
            RestoreQuestionMark)).
            setView(expView).setPositiveButton(worker.owner.mainBackup.context.getString(R.string.OK),
                 new ConfirmRestoreListener(this)).
            setNegativeButton(worker.owner.mainBackup.context.getString(R.string.Cancel),
                              new CancelDialogListener(this)).show();
    } else if (worker.owner.operation == "V")
   {
       // In view mode any exception while building the list or the dialog is only logged, and no
       // dialog is shown.
       try
        {
            ExpandableListView expView = new ExpandableListView(worker.owner.mainBackup.context);
            
            List groupData = new ArrayList();
                    List childData = new ArrayList();
            Map curGroupMap = new HashMap();
                    groupData.add(curGroupMap);
                    curGroupMap.put("item",new ListItem("Apps",false,0));
                    childData.add(worker.owner.appsList);

                    curGroupMap = new HashMap();
                    groupData.add(curGroupMap);
                    curGroupMap.put("item",new ListItem("Photos",false,1));
                    childData.add(worker.owner.photosList);

                    curGroupMap = new HashMap();
                    groupData.add(curGroupMap);
                    curGroupMap.put("item",new ListItem("Music",false,2));
                    childData.add(worker.owner.musicList);

                    curGroupMap = new HashMap();
                    groupData.add(curGroupMap);
                    curGroupMap.put("item",new ListItem("Videos",false,3));
                    childData.add(worker.owner.videosList);
                    MediaExpandableAdapter adapter =  new MediaExpandableAdapter(
                      worker.owner.mainBackup.context,
                      groupData,
                      R.layout.media_list_parent,
                      new String[] { "NAME","CHECKED" },
                      new int[] { R.id.rowText1, R.id.checkGroup },
                      childData,
                      R.layout.media_list_child,
                      new String[] { "NAME", "NUM_PHOTOS" },
                      new int[] { R.id.text1, R.id.thumb, R.id.check },
                              Utilities.operation.view);
                    expView.setAdapter(adapter);
                    expView.setOnChildClickListener(adapter);
                    MainBackup.progressDialog.dismiss();
                    if (worker.action == 1) {
                        WifiLock.release();
                    }
                    // Release the 2nd wake lock.
                    WakeLocks.releaseSecondaryWakeLock(worker.owner.mainBackup.context);
                                  // The title is the backup folder name, and the single OK button
                                  // closes the dialog without restoring anything.
                                  new NonCancelableDialogBuilder(worker.owner.mainBackup.context).setTitle(MainBackup.restoreFolder).setView(expView).setPositiveButton(worker.owner.mainBackup.context.getString(R.string.OK),new DismissViewListener(this)).show();


        }catch (Exception e)
        {
            AppLog.logException(e, "e");
            
        }
    }
  }
}
