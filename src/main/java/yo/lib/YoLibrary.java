/*
 * Keeps one YoLibrary per thread in a static map guarded by the class lock. instantiate(thread)
 * creates and registers an instance, getThreadInstance() finds the calling thread's one, and
 * dispose(thread) drops the entry. Each instance holds a weather UI, a UI atlas and a sky image id
 * picker.
 */
package yo.lib;

import java.util.HashMap;

import rs.lib.texture.TextureAtlas;

import yo.lib.ui.weather.SkyImageIdPicker;
import yo.lib.ui.weather.WeatherUi;

public class YoLibrary {
	public static String yowindowExternalStoragePath = "YoWindow";
	
	/**
	 * These paths are built from the base path once, at class load, so a later change to
	 * yowindowExternalStoragePath does not reach them.
	 */
	public static String landscapeGalleryExternalStoragePath = yowindowExternalStoragePath + "/landscape";
	public static String landscapePictureCacheExternalStoragePath = yowindowExternalStoragePath + "/landscape_picture_cache";
	
	
	private static HashMap ourThreadToInstance = new HashMap();
	
	public WeatherUi weaterUi = new WeatherUi();
	public TextureAtlas uiAtlas;
	private SkyImageIdPicker mySkyImageIdPicker = new SkyImageIdPicker();
	
 	public static synchronized YoLibrary instantiate(Thread thread) {
		YoLibrary result = new YoLibrary();
		// A second call for the same thread replaces its earlier instance.
		ourThreadToInstance.put(thread, result);

		return result;
	}

	public static synchronized void dispose(Thread thread) {
		ourThreadToInstance.remove(thread);
	}

	public SkyImageIdPicker getSkyImageIdPicker () {
		return mySkyImageIdPicker;
	}

	public static synchronized YoLibrary getThreadInstance() {
		// Gives null if the current thread was never registered or has been disposed.
		return (YoLibrary)ourThreadToInstance.get(Thread.currentThread());
	}
}
