/*
 * Binds the toolbox's two-group app list and handles its ticks. Each tick is written twice: into
 * the list's AppItem and into MyToolbox.userApps or systemApps at the same index, so both must
 * stay in step. Group check boxes carry their group index as a tag, which onClick reads to tick or
 * clear every child of that group before redrawing.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.valratro.android.MyBackupRoot.R;
import com.valratro.android.MyToolbox.AppItem;
import com.valratro.android.MyToolbox.MyToolbox;

import java.util.List;
import java.util.Map;

/**
 * The toolbox's two-group app list. Group maps hold a GroupItem under "item", child maps one
 * AppItem under the child's index; the rows are bound here. A tick goes to the list's item and to
 * MyToolbox.userApps (group 0) or systemApps (group 1), which are copies of them in the same order.
 */
public class AppListAdapter extends SimpleExpandableListAdapter implements
		ExpandableListView.OnChildClickListener, View.OnClickListener {
	final MyToolbox activity;

	public AppListAdapter(MyToolbox ctx, List groupData, int groupLayout, String[] groupFrom,
			int[] groupTo, List childData, int childLayout, String[] childFrom, int[] childTo) {
		super(ctx, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom,
				childTo);
		activity = ctx;
	}

	GroupItem getGroupItem(int groupPosition) {
		return (GroupItem) ((Map) getGroup(groupPosition)).get("item");
	}

	AppItem getAppItem(int groupPosition, int childPosition) {
		return (AppItem) ((Map) getChild(groupPosition, childPosition)).get(Integer
				.toString(childPosition));
	}

	/**
	 * apps[childPosition] holds only while the static array has the list's order and length; group
	 * 0 maps to userApps, any other group to systemApps.
	 */
	void setChecked(int groupPosition, int childPosition, boolean checked) {
		getAppItem(groupPosition, childPosition).appChecked = checked;
		AppItem[] apps = groupPosition == 0 ? MyToolbox.userApps : MyToolbox.systemApps;
		apps[childPosition].appChecked = checked;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		// Recycled rows are rebound fully, so no state from the row's earlier use is left on it.
		View v = convertView != null ? convertView : newGroupView(isExpanded, parent);
		GroupItem group = getGroupItem(groupPosition);
		((TextView) v.findViewById(R.id.rowText1)).setText(group.name);
		CheckBox check = (CheckBox) v.findViewById(R.id.checkGroup);
		check.setChecked(group.checked);
		// The tag is the only link from the box back to its group when onClick fires.
		check.setTag(Integer.valueOf(groupPosition));
		check.setOnClickListener(this);
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : newChildView(isLastChild, parent);
		AppItem app = getAppItem(groupPosition, childPosition);
		((TextView) v.findViewById(R.id.text1)).setText(app.displayName);
		((ImageView) v.findViewById(R.id.thumb)).setImageDrawable(app.ai.loadIcon(activity
				.getPackageManager()));
		((CheckBox) v.findViewById(R.id.check)).setChecked(app.appChecked);
		// The freeze mark shows only for an app whose enabled flag is false.
		v.findViewById(R.id.freezeImg).setVisibility(app.enabled ? View.GONE : View.VISIBLE);
		return v;
	}

	/** A tap on an app's row flips its tick. */
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		// The tick is flipped through setChecked so that both copies change, then read back so the
		// row's box matches it.
		setChecked(groupPosition, childPosition, !getAppItem(groupPosition, childPosition).appChecked);
		((CheckBox) v.findViewById(R.id.check)).setChecked(getAppItem(groupPosition, childPosition).appChecked);
		// Returning true reports the click as handled.
		return true;
	}

	/** The group's check box ticks or clears all of its apps. */
	public void onClick(View v) {
		int groupPosition = ((Integer) v.getTag()).intValue();
		GroupItem group = getGroupItem(groupPosition);
		// The box has already toggled itself, so its new state becomes the group's. For example,
		// ticking group 1 with three apps sets systemApps[0..2] to checked.
		group.checked = ((CheckBox) v).isChecked();
		for (int i = 0; i < getChildrenCount(groupPosition); i++)
			setChecked(groupPosition, i, group.checked);
		// Redraws the child rows so their boxes show the new ticks.
		notifyDataSetChanged();
	}
}
