/*
 * Boxed Integer values 0 and 1 exposed under the names zero and one.
 */
package unnamed;

public class ModeConstants
{
  public static final Integer zero = Integer.valueOf(0);

    public static final Integer one = Integer.valueOf(1);
}
