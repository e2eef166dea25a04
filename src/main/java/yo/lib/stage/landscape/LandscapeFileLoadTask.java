/*
 * Loads a landscape from a JSON file path. It reads the file into a new LandscapeInfo and records
 * the file's absolute path and folder. It registers the info in the shared collection, then
 * creates a PictureLandscape for it and adds that landscape's preload task as a subtask.
 */
package yo.lib.stage.landscape;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.json.JsonUtil;

import yo.lib.stage.model.YoStageModel;

public class LandscapeFileLoadTask extends LandscapeLoadTask {
	private String myLandscapeFilePath;
	private YoStageModel myStageModel;

	public LandscapeFileLoadTask(YoStageModel spaceModel, String landscapeFilePath) {
		super(spaceModel, landscapeFilePath);

		myStageModel = spaceModel;
		myLandscapeFilePath = landscapeFilePath;
		myName = "LandscapeFileLoadTask, landscape path:" + landscapeFilePath;
	}

	@Override
	protected void doInit() {
		super.doInit();
		
		String url = myLandscapeFilePath;
		File file = new File(url);
		JSONObject json;
		try {
			json = JsonUtil.load(file);
		} catch (IOException e) {
			D.severe(e);
			// IO and JSON failures are logged and end the task with a short message instead of the
			// original exception.
			errorFinish(new Exception("file not found"));
			return;
		}
		catch (JSONException e) {
			D.severe(e);
			errorFinish(new Exception("json load error"));
			return;
		}

		LandscapeInfo info = new LandscapeInfo();
		info.readJson(json);
		info.setUrl(file.getAbsolutePath());
		// The file's folder becomes the dir URL, which Landscape.init copies into dir for
		// resolving textures.
		info.setDirUrl(file.getParent());
		LandscapeInfoCollection.geti().put(info);
	
		landscape = new PictureLandscape();
		landscape.init(myStageModel, info);
		add(landscape.createPreloadTask(myStageModel), true);
	}

}
