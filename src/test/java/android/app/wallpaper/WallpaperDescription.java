package android.app.wallpaper;

/**
 * Stand-in for a platform class of a later Android than the SDK 35 that the tests run on.
 * Robolectric 4.18.1's WallpaperManager shadow names it, so without it WallpaperManager cannot
 * load under Robolectric. Nothing uses it.
 */
public final class WallpaperDescription {
}
