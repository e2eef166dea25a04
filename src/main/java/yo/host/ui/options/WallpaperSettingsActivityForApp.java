package yo.host.ui.options;

import yo.wallpaper.ui.options.WallpaperSettingsActivity;

/**
 * Customized WallpaperSettingsActivityForApp class for main activity
 */
public class WallpaperSettingsActivityForApp extends WallpaperSettingsActivity {
}
