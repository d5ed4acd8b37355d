// Test host only: Robolectric 4.18.1's ShadowWallpaperManager names this class, which came after
// SDK 35, so the SDK 35 android-all that the tests run on lacks it and WallpaperManager cannot
// load. The shadow only keeps and null-checks references to it; none is ever made here.
package android.app.wallpaper;

public final class WallpaperDescription {
}
