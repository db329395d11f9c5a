/*
 * Two public strings that start empty rather than null.
 */
package unnamed;

public class TextPair {
    public String primary;
    public String secondary;

    public TextPair() {
        primary = "";
        secondary = "";
    }
}
