package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class in its methods, and
 * android-all 15 lacks it: without it WallpaperManager fails to load under SDK 35.
 */
public final class WallpaperDescription {
}
