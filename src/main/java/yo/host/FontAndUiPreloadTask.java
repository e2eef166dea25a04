/*
 * Loads the UI texture atlas and five font JSON descriptors as one composite task, from a folder
 * chosen by locale and device type. Once it has loaded, glRegisterFonts pairs each JSON with the
 * atlas texture of the same name and registers the pair with the current thread's Stage font
 * manager. getAtlas exposes the loaded atlas. release drops the task references, so it belongs
 * after registration and after any use of getAtlas.
 */
package yo.host;

import java.util.HashMap;

import org.json.JSONObject;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.json.JsonDiskLoadTask;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.Stage;
import rs.lib.pixi.Texture;
import rs.lib.task.CompositeTask;
import rs.lib.task.TaskEvent;
import rs.lib.texture.TextureAtlas;
import rs.lib.texture.TextureAtlasLoadTask;
import rs.lib.util.RsUtil;

public class FontAndUiPreloadTask extends CompositeTask {

	/**
	 * Keyed by font name, which is also the texture name that registerFont looks up in the atlas.
	 */
	private HashMap myFontJsonTasks;
	private TextureAtlasLoadTask myUiAtlasTask;
	private PixiRenderer myRenderer;

	public FontAndUiPreloadTask(PixiRenderer renderer) {
		myRenderer = renderer;
	}
	
	@Override
	protected void doInit() {
		setName("fontAndUiPreload");

		String locale = RsLocale.getLocaleLang(RsLocale.getLocale());
		String path = "ui/";
		
		// Only ja, chs and ko get their own folder, and every other language uses "main". For
		// example, ko on a tablet gives the atlas path "ui/ko/tablet/ui" and font files under
		// "ui/ko/tablet/<dpiId>/".
		if (RsUtil.equal(locale, "ja") || RsUtil.equal(locale, "chs") || RsUtil.equal(locale, "ko")) {
			path += locale;
		}
		else {
			path += "main";
		}
		
		final String baseFolder = path + "/" + (DeviceProfile.isTablet ? "tablet" : "phone");
		String basePath = baseFolder + "/ui";
		myUiAtlasTask = new TextureAtlasLoadTask(myRenderer, basePath);
		myUiAtlasTask.dpiId = DeviceProfile.dpiId;
		add(myUiAtlasTask);
		
		myFontJsonTasks = new HashMap();
		// The font JSON files sit in a per-dpiId subfolder, while the atlas path gets its dpi
		// variant through myUiAtlasTask.dpiId.
		String jsonBasePath = baseFolder + "/" + DeviceProfile.dpiId;
		JsonDiskLoadTask task = new JsonDiskLoadTask(jsonBasePath + "/small.js");
		myFontJsonTasks.put("small", task);
		add(task);

		task = new JsonDiskLoadTask(jsonBasePath + "/medium.js");
		myFontJsonTasks.put("medium", task);
		add(task);

		task = new JsonDiskLoadTask(jsonBasePath + "/temperature.js");
		myFontJsonTasks.put("temperature", task);
		add(task);

		task = new JsonDiskLoadTask(jsonBasePath + "/time.js");
		myFontJsonTasks.put("time", task);
		add(task);

		task = new JsonDiskLoadTask(jsonBasePath + "/mini-time.js");
		myFontJsonTasks.put("mini-time", task);
		add(task);
	}
	
	@Override
	protected void doFinish(TaskEvent e) {
		super.doFinish(e);
		
		if (e.getTask().isCancelled()) {
			return;
		}				
	}
	
	/**
	 * Uses Stage.getThreadInstance, so the fonts go to the Stage of whichever thread calls this.
	 * The check on "medium" only logs when its size is 0.
	 */
	public void glRegisterFonts() {
		registerFont("temperature");
		registerFont("small");
		registerFont("medium");
		registerFont("time");
		registerFont("mini-time");
		
		Stage stage = Stage.getThreadInstance();

		// all fonts are registered at this point
		if(stage.getFontManager().getFont("medium").size == 0)
			D.severe("App.onFontPreloadFinish(), medium font size is 0");
	}

	public void release() {
		myUiAtlasTask = null;
		myFontJsonTasks.clear();
		myFontJsonTasks = null;
	}
	
	/**
	 * A name with no loaded JSON task is logged and skipped, but a missing atlas texture throws a
	 * RuntimeException that includes the JSON path.
	 */
	private void registerFont(String name) {
		JsonDiskLoadTask task = (JsonDiskLoadTask)myFontJsonTasks.get(name);
		if(task == null) {
			D.severe("Program.registerFont(), fontDom task not found, name: " + name + ", skipped");
			return;
		}
		JSONObject json = task.getJson();
		TextureAtlas atlas = myUiAtlasTask.getAtlas();
		Texture texture = atlas.createTexture(name);
		if(texture == null)
			throw new RuntimeException("FontAndUiPreloadTask.registerFont(), texture not found, name=" + name + ", path=" + task.getPath());
		
		Stage.getThreadInstance().getFontManager().registerFont(name, json, texture);
	}

	public TextureAtlas getAtlas() {
		return myUiAtlasTask.getAtlas();
	}
}
