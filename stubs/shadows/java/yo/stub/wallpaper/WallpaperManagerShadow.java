package yo.stub.wallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's wallpaper service (a host part: Robolectric 4.18.1's own
 * WallpaperManager shadow names a class of SDK 36, so WallpaperManager cannot load on SDK 35). No
 * live wallpaper is set. Named in src/test/resources/robolectric.properties.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {

	@Implementation
	protected WallpaperInfo getWallpaperInfo() {
		// Always null, as on a device without a live wallpaper.
		return null;
	}
}
