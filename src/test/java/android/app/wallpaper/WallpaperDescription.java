package android.app.wallpaper;

/**
 * Only lets the host's wallpaper shadow load: Robolectric 4.18.1's ShadowWallpaperManager names
 * this class, which SDK 35 lacks, so without it every WallpaperManager call throws
 * NoClassDefFoundError. The app does not use it.
 */
public class WallpaperDescription {
}
