/*
 * Builds a landscape from a picture file on external storage. It looks up the LandscapeInfo for
 * the path or registers a new one with a photo directory and file name and no sky. It then creates
 * a PictureLandscape and adds that landscape's preload task as a subtask.
 */
package yo.lib.stage.landscape;

import android.os.Environment;

import java.io.File;

import yo.lib.YoLibrary;
import yo.lib.stage.model.YoStageModel;

public class PictureFileLoadTask extends LandscapeLoadTask {
	
	private String myPath;
	
	public PictureFileLoadTask(YoStageModel stageModel, String path) {
		super(stageModel, path);
		myPath = path;
		myName = "PictureFileLoadTask, picture path:" + path;
	}

	@Override
	protected void doInit() {
		super.doInit();
		
		// Registered infos are kept in the shared collection, so this path-derived setup runs only
		// for the first load of a path.
		LandscapeInfo landscapeInfo = LandscapeInfoCollection.geti().get(myPath);
		if(landscapeInfo == null) {
			landscapeInfo = new LandscapeInfo();
			landscapeInfo.setId(myPath);
			landscapeInfo.setUrl(myPath);
			String prefix = "picture."; 
			if (!myPath.startsWith(prefix)) {
				throw new RuntimeException("Unexpected picture path");
			}
			// For a path "picture.abc.jpg", the prefix is dropped and "abc.jpg" is joined under
			// the external storage cache directory; the split then gives that directory and
			// "abc.jpg".
			String fullPath = Environment.getExternalStorageDirectory() + "/" + YoLibrary.landscapePictureCacheExternalStoragePath + "/" + myPath.substring(prefix.length());
			int splt = fullPath.lastIndexOf(File.separator);
			if (splt == -1) {
				throw new RuntimeException("File separator missing");
			}
			String dir = fullPath.substring(0, splt);
			String path = fullPath.substring(splt + 1);
			landscapeInfo.setDirUrl(dir);
			landscapeInfo.setPhotoPath(path);
			landscapeInfo.setWantSky(false);
			LandscapeInfoCollection.geti().put(landscapeInfo);
		}
	
		landscape = new PictureLandscape();
		
		landscape.init(myStageModel, landscapeInfo);
		add(landscape.createPreloadTask(myStageModel), true);
	}
	
	
	
}
