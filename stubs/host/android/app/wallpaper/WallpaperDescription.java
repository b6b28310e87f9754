// Test-only stand-in: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class,
// which android-all 15 (SDK 35) lacks, so any WallpaperManager use would fail to load the shadow.
package android.app.wallpaper;

public final class WallpaperDescription {
}
