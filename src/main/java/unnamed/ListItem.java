/*
 * Mutable holder whose fields are package-private; MediaExpandableAdapter reads name and checked
 * for the row, and group to pick the counter it changes.
 */
package unnamed;

/**
 * A group row of the media lists: its label, whether the whole group is ticked, and its number
 * (0 apps, 1 photos, 2 music, 3 videos).
 */
public class ListItem {
	String name;
	boolean checked;
	int group;

	ListItem(String name, boolean checked, int group) {
		this.name = name;
		this.checked = checked;
		this.group = group;
	}
}
