package unnamed;

public class StateConstants
{
  public static final Integer zero = Integer.valueOf(0);

    public static final Integer one = Integer.valueOf(1);

    public static final Integer two = Integer.valueOf(2);

    public static final Integer three = Integer.valueOf(3);
}
