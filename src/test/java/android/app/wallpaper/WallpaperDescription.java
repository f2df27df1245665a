package android.app.wallpaper;

/**
 * Test-only stand-in for a class that Android added after SDK 35. Robolectric 4.18.1's
 * ShadowWallpaperManager names it in its method signatures, so on SDK 35 the shadow can't be
 * loaded (and WallpaperManager can't be used) unless some class of this name is on the class path.
 */
public final class WallpaperDescription {
}
