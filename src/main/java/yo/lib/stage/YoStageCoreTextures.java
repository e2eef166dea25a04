/*
 * Holds the texture load tasks for the stage's shared art. The horse and cow atlas tasks are
 * created in the constructor but not started here. The sky and landscape atlases and five single
 * textures are built on the first requestLoadTask() call and grouped into one CompositeTask, which
 * is returned again on later calls. Until that first call, the public fields for those tasks are
 * null; horse and cow are not part of the composite.
 */
package yo.lib.stage;

import rs.lib.DeviceProfile;
import rs.lib.pixi.PixiRenderer;
import rs.lib.task.CompositeTask;
import rs.lib.texture.TextureAtlasLoadTask;
import rs.lib.texture.TextureLoadTask;

public class YoStageCoreTextures {
	public CompositeTask myLoadTask;
	public TextureAtlasLoadTask skyAtlasTask;
	public TextureAtlasLoadTask landscapeShareAtlasTask;
	public TextureLoadTask overcastTextureTask;
	public TextureLoadTask starTextureTask;
	public TextureLoadTask waveTextureTask;
	public TextureLoadTask rainTextureTask;
	public TextureLoadTask snowTextureTask;
	
	/**
	 * Index 0 is the horse atlas and index 1 the cow atlas, as YoStage reads them.
	 */
	public TextureAtlasLoadTask[] horseAtlasTasks = new TextureAtlasLoadTask[2];
	private PixiRenderer myRenderer;
	
	public YoStageCoreTextures(PixiRenderer renderer) {
		myRenderer = renderer;
		String dpiId = null;
		// Only xxhdpi devices get an explicit dpi id here, which makes the horse and cow atlases
		// load at xhdpi; on every other device dpiId stays null.
		if ("xxhdpi".equals(DeviceProfile.dpiId)) {
			dpiId = "xhdpi";
		}
		
		TextureAtlasLoadTask task;
		task = new TextureAtlasLoadTask(renderer, "horse");
		task.dpiId = dpiId;
		task.filtering = 2;
		horseAtlasTasks[0] = task;
        
		task = new TextureAtlasLoadTask(renderer, "cow");
		task.dpiId = dpiId;
		task.filtering = 2;
		horseAtlasTasks[1] = task;
		
	}
	
	public CompositeTask requestLoadTask() {
		// The composite is built once; later calls return the same instance whether or not it has
		// already run.
		if (myLoadTask == null) {
			TextureAtlasLoadTask task;
			myLoadTask = new CompositeTask();
			myLoadTask.setName("YoStageTextures");
	
			
			task = new TextureAtlasLoadTask(myRenderer, "sky");
			task.filtering = 2;
			// Each task is added to the composite and also kept in its own field, so callers can
			// read single results after the composite finishes.
			myLoadTask.add(task);
			skyAtlasTask = task;
			
			task = new TextureAtlasLoadTask(myRenderer, "landscape_share");
			task.filtering = 2;
			myLoadTask.add(task);
			landscapeShareAtlasTask = task;
			
			TextureLoadTask textureTask;
			
			textureTask = new TextureLoadTask(myRenderer, "oc1.png");
			myLoadTask.add(textureTask);
			overcastTextureTask = textureTask;

			
			textureTask = new TextureLoadTask(myRenderer, "star.png");
			myLoadTask.add(textureTask);
			starTextureTask = textureTask;

			
			textureTask = new TextureLoadTask(myRenderer, "wave.png");
			myLoadTask.add(textureTask);
			waveTextureTask = textureTask;

			
			textureTask = new TextureLoadTask(myRenderer, "rain.png");
			myLoadTask.add(textureTask);
			rainTextureTask = textureTask;

			
			textureTask = new TextureLoadTask(myRenderer, "snow.png");
			myLoadTask.add(textureTask);
			snowTextureTask = textureTask;
		}
		
		return myLoadTask;
	}
}
