/*
 * Reacts to a child checkbox in the expandable backup list. It updates the item bound to that box,
 * updates the owner's selection for that item's group, and clears the group's own check when a
 * child is unchecked.
 */
package unnamed;

import android.widget.CompoundButton;

import java.util.Map;

class ChildCheckListener implements CompoundButton.OnCheckedChangeListener
{
    final MediaExpandableAdapter owner;
    final int action;

    ChildCheckListener(MediaExpandableAdapter _owner, int _action)
    {
        owner = _owner;
        action = _action;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // While owner.suppressChildEvents is true, the change is ignored entirely: no item state,
        // totals or group check are touched.
        if (!owner.suppressChildEvents)
        {
            // childChecks maps each checkbox view to the CheckableItem it shows.
            CheckableItem item = (CheckableItem) owner.childChecks.get(buttonView);

            item.setChecked(isChecked);

            //update totals
            if (action==0)
            {
                owner.updateAppSelection(item);
            }
            else if (action==1)
            {
                owner.updatePhotoSelection(item);
            }
            else if (action==2)
            {
                owner.updateMusicSelection(item);
            }
            else if (action==3)
            {
                owner.updateVideoSelection(item);
            }

            // Unchecking one child clears the group ListItem at groupData index action, then
            // invalidates the adapter so the group box redraws. Checking a child never sets the
            // group back on.
            if (!isChecked)
            {
            	ListItem group = (ListItem) ((Map) owner.groupData.get(action)).get("item");
            	group.checked = false;
            	owner.notifyDataSetInvalidated();
            }
        }
    }
}
