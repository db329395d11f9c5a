/*
 * Runnable that binds the loaded app lists to the activity's expandable list. It stores both
 * AppItem arrays in static MyToolbox fields and builds one group row each for non-system and
 * system apps, each with its child list. It then installs an AppListAdapter as both adapter and
 * child-click listener. Last, it resets the page count, closes the shared progress dialog and
 * starts a license-state check, so it needs the loader's results and a showing
 * MyToolbox.progressDialog.
 */
package unnamed;

import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valratro.android.MyBackupRoot.R;
import com.valratro.android.MyToolbox.AppItem;
import com.valratro.android.MyToolbox.MyToolbox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AppListPopulator implements Runnable {
	final ToolboxAppListLoader loader;
	final Object[] results;
	AppListPopulator(ToolboxAppListLoader loader, Object[] results) {
		this.loader = loader;
		this.results = results;
	}

		public void run() {
			// results[0] holds the non-system apps and results[1] the system apps
			// (AppListBuilder.getAllApps). In each, index 1 is the AppItem array and index 3 the
			// child list.
			Object[] userResults = (Object[])results[0];
			Object[] sysResults = (Object[])results[1];
			MyToolbox.userApps = (AppItem[])(userResults[1]);
			MyToolbox.systemApps = (AppItem[])(sysResults[1]);
			
			ExpandableListView lv =(ExpandableListView) loader.activity.findViewById(R.id.list);
			TextView emptyView = new TextView(loader.activity);
			emptyView.setText(loader.activity.getString(R.string.noAppsFound));
			lv.setEmptyView(emptyView);

			List groupData = new ArrayList();
			List childData = new ArrayList();
			Map curGroupMap = null;
			
			curGroupMap = new HashMap();
			groupData.add(curGroupMap);
			// Each group row is a map with a single "item" key holding a GroupItem; this one gets
			// 0 and the system group gets 1.
			curGroupMap.put("item", new GroupItem(loader.activity.getString(R.string.nonSysApps), false, 0));
			if (userResults != null) {
				List children = (List) userResults[3];
				childData.add(children);
			}
			
			curGroupMap = new HashMap();
			groupData.add(curGroupMap);
			curGroupMap.put("item", new GroupItem(loader.activity.getString(R.string.sysApps), false, 1));
			if (sysResults != null) {
				List children = (List)sysResults[3];
				childData.add(children);
			}
			
			// Parent rows map NAME and CHECKED to rowText1 and checkGroup, while child rows pass
			// two keys but four view ids, leaving the extra views to AppListAdapter.
			AppListAdapter adapter = new AppListAdapter(
					loader.activity,
					groupData,
					R.layout.mytoolbox_media_list_parent,
					new String[] {"NAME", "CHECKED"},
					new int[] {R.id.rowText1, R.id.checkGroup},
					childData,
					R.layout.mytoolbox_media_list_child,
					new String[] {"NAME", "NUM_APPS"},
					new int[] {R.id.text1, R.id.thumb, R.id.check, R.id.freezeImg}
					);
			
			lv.setAdapter(adapter);
			lv.setOnChildClickListener(adapter);
			
			// Cleanup comes only after the adapter is set, so the progress dialog stays up for the
			// whole binding.
			MyToolbox.pageCount = 0;
			MyToolbox.progressDialog.dismiss();
			ActivationHelper.checkLicenseState();
		}
}
