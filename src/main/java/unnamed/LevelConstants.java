/*
 * Boxed Integer codes 0 to 3 under the names APPS, PHOTOS, MUSIC and VIDEOS.
 */
package unnamed;

public class LevelConstants
{
  public static final Integer APPS = Integer.valueOf(0);

    public static final Integer PHOTOS = Integer.valueOf(1);

    public static final Integer MUSIC = Integer.valueOf(2);

    public static final Integer VIDEOS = Integer.valueOf(3);
}
