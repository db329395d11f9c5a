/*
 * Boxed Integer codes 0 to 3 under the names INTERACTIVE, SCHEDULED, PUSH and three.
 */
package unnamed;

public class StateConstants
{
  public static final Integer INTERACTIVE = Integer.valueOf(0);

    public static final Integer SCHEDULED = Integer.valueOf(1);

    public static final Integer PUSH = Integer.valueOf(2);

    public static final Integer three = Integer.valueOf(3);
}
