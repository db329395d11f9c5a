/*
 * Boxed Integer values 1 and 2 exposed under the names one and two.
 */
package unnamed;

public class OffsetConstants
{
  public static final Integer one = Integer.valueOf(1);

    public static final Integer two = Integer.valueOf(2);
}
