/*
 * Plain holder of a restore entry's content, title and index.
 */
package unnamed;

public class RestoreItem {
    public String content;
    public String title;
    public int index;
}
