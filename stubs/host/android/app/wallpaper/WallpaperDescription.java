// Host stand-in: Robolectric's ShadowWallpaperManager names this class, which android-all 15 lacks.
package android.app.wallpaper;

public class WallpaperDescription {
}
