/*
 * Declares the type with only a private constructor, so nothing creates one.
 */
package android.app.wallpaper;

/** Android 16 class that Robolectric 4.18.1's wallpaper shadow refers to; android-all 15 lacks it. */
public final class WallpaperDescription {
    private WallpaperDescription() {}
}
