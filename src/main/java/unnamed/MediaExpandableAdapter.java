/*
 * Reads groups and children straight from the caller's lists of maps and binds them into recycled
 * row views. The group checkbox and the child checkboxes write ticks back into the ListItem and
 * CheckableItem objects. Every real tick change goes through updateSelection. That call adjusts
 * the static per-group counters on MainBackup and, for apps during a backup, the matching
 * installedApps entries. In view mode the checkboxes are hidden and child clicks do nothing, so
 * the counters stay unchanged.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valratro.android.MyBackupPro.AppItem;
import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The grouped Apps / Photos / Music / Videos list of the backup, restore and view dialogs. Each
 * group map holds its ListItem under "item"; each child map holds one CheckableItem under its own
 * position. The adapter also takes the child clicks, which toggle the child's checkbox.
 */
public class MediaExpandableAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {

	final Context context;
	final List groupData;
	final List childData;
	final int groupLayout;
	final int[] groupTo;
	final int childLayout;
	final int[] childTo;
	/**
	 * operation decides whether checkboxes are visible, whether child clicks toggle, and whether
	 * app ticks are mirrored into installedApps.
	 */
	final Utilities.operation operation;
	// checkbox view -> the item it shows now
	final Map childChecks = new HashMap();
	// set while views are bound, so the checkbox changes made then touch no item
	boolean suppressChildEvents;

	/**
	 * groupFrom and childFrom are not stored; row views are found only through the groupTo and
	 * childTo ids.
	 */
	public MediaExpandableAdapter(Context context, List groupData, int groupLayout, String[] groupFrom, int[] groupTo,
			List childData, int childLayout, String[] childFrom, int[] childTo, Utilities.operation operation) {
		this.context = context;
		this.groupData = groupData;
		this.groupLayout = groupLayout;
		this.groupTo = groupTo;
		this.childData = childData;
		this.childLayout = childLayout;
		this.childTo = childTo;
		this.operation = operation;
	}

	ListItem getGroupItem(int groupPosition) {
		return (ListItem) ((Map) groupData.get(groupPosition)).get("item");
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List children = (List) childData.get(groupPosition);
		// A null children list counts as an empty group.
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Example: child 2 of group 1 is the value under key "2" in the third map of group 1's
		// list.
		return ((Map) ((List) childData.get(groupPosition)).get(childPosition)).get(Integer.toString(childPosition));
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds reports false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : LayoutInflater.from(context).inflate(groupLayout, parent, false);
		final ListItem group = getGroupItem(groupPosition);
		((TextView) v.findViewById(groupTo[0])).setText(group.name);
		CheckBox check = (CheckBox) v.findViewById(groupTo[1]);
		// The old listener is removed first, so setting a recycled checkbox to this group's state
		// does not fire a handler bound to another group.
		check.setOnCheckedChangeListener(null);
		check.setChecked(group.checked);
		check.setVisibility(operation == Utilities.operation.view ? View.GONE : View.VISIBLE);
		// Ticking a group ticks all of its children.
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				group.checked = isChecked;
				for (int i = 0; i < getChildrenCount(groupPosition); i++) {
					CheckableItem item = (CheckableItem) getChild(groupPosition, i);
					// Only items whose state differs are changed, so counters move by real
					// changes; ticking a group of 5 with 2 already ticked adds 3.
					if (item.isChecked() != isChecked) {
						item.setChecked(isChecked);
						updateSelection(group.group, item);
					}
				}
				// Refreshes the list so the child checkboxes are re-bound to their new states.
				notifyDataSetChanged();
			}
		});
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : LayoutInflater.from(context).inflate(childLayout, parent, false);
		CheckableItem item = (CheckableItem) getChild(groupPosition, childPosition);
		((TextView) v.findViewById(childTo[0])).setText(item.getDisplayText());
		ImageView thumb = (ImageView) v.findViewById(childTo[1]);
		// Cleared first, so a recycled row does not keep the previous item's icon while getIcon
		// fills it.
		thumb.setImageDrawable(null);
		if (item.iconAvailable())
			item.getIcon(context, thumb);
		CheckBox check = (CheckBox) v.findViewById(childTo[2]);
		suppressChildEvents = true;
		// The same view is put again on every bind, so it maps to the item it shows now.
		childChecks.put(check, item);
		// The group number passed here picks the counter that updateSelection changes for this
		// child.
		check.setOnCheckedChangeListener(new ChildCheckListener(this, getGroupItem(groupPosition).group));
		check.setChecked(item.isChecked());
		check.setVisibility(operation == Utilities.operation.view ? View.GONE : View.VISIBLE);
		suppressChildEvents = false;
		return v;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// In view mode, returning false leaves the click to the list itself.
		if (operation == Utilities.operation.view)
			return false;
		((CheckBox) v.findViewById(childTo[2])).toggle();
		return true;
	}

	void updateSelection(int group, CheckableItem item) {
		// Group numbers outside 0 to 3 change nothing.
		if (group == 0)
			updateAppSelection(item);
		else if (group == 1)
			updatePhotoSelection(item);
		else if (group == 2)
			updateMusicSelection(item);
		else if (group == 3)
			updateVideoSelection(item);
	}

	/**
	 * The backup list shows the loader's own items while the run reads MainBackup.installedApps, copies
	 * made from them in the same order: the tick goes to the copy too.
	 */
	void updateAppSelection(CheckableItem item) {
		// The counter moves by the item's new state, so this must run once per real change; a
		// second call for the same change counts it twice.
		MainBackup.appCount += item.isChecked() ? 1 : -1;
		if (operation == Utilities.operation.backup && MainBackup.installedApps != null)
			for (int i = 0; i < MainBackup.installedApps.length; i++)
				if (MainBackup.installedApps[i].appPackage.equals(((AppItem) item).appPackage))
					MainBackup.installedApps[i].appChecked = item.isChecked();
	}

	void updatePhotoSelection(CheckableItem item) {
		MainBackup.photoCount += item.isChecked() ? 1 : -1;
	}

	void updateMusicSelection(CheckableItem item) {
		MainBackup.musicCount += item.isChecked() ? 1 : -1;
	}

	void updateVideoSelection(CheckableItem item) {
		MainBackup.videoCount += item.isChecked() ? 1 : -1;
	}
}
