/*
 * Plain data holder with a label, a ticked flag and a group index, all public and changed in
 * place.
 */
package unnamed;

/**
 * A group row of the toolbox list: index 0 the non-system apps, 1 the system apps.
 */
public class GroupItem {
	public String name;
	public boolean checked;
	public int index;

	public GroupItem(String name, boolean checked, int index) {
		this.name = name;
		this.checked = checked;
		this.index = index;
	}
}
