/*
 * Loads a landscape by id. It looks up its info in the shared collection and ends the task with an
 * error if the id is unknown. Unless the info names StubLandscape, it creates the landscape class,
 * calls init, and adds that landscape's preload task as a subtask. For a stub, landscape stays as
 * it was and nothing is preloaded.
 */
package yo.lib.stage.landscape;

import yo.lib.stage.model.YoStageModel;

public class LandscapeClassLoadTask extends LandscapeLoadTask {

	private String myLandscapeId;

	public LandscapeClassLoadTask(YoStageModel spaceModel, String landscapeId) {
		super(spaceModel, landscapeId);
		
		myStageModel = spaceModel;
		myLandscapeId = landscapeId;
		myName = "LandscapeClassLoadTask, landscapeId=" + landscapeId;
	}

	@Override
	protected void doInit() {
		super.doInit();
		
		LandscapeInfo info = LandscapeInfoCollection.geti().get(myLandscapeId);
		if (info == null) {
			Exception e = new Exception("Landcape not found, id=" + myLandscapeId);
			errorFinish(e);
			return;
		}
		Class<? extends Landscape> c = info.getLandscapeClass();
		if (c != StubLandscape.class) {
			try {
				// newInstance needs an accessible no-arg constructor. If it fails, the task ends
				// with the error and a RuntimeException is thrown as well.
				landscape = c.newInstance();
			} catch (InstantiationException e) {
				errorFinish(e);
				e.printStackTrace();
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				errorFinish(e);
				e.printStackTrace();
				throw new RuntimeException(e);
			}			
			landscape.init(myStageModel, info);
			add(landscape.createPreloadTask(myStageModel), true);			
		}
	}

}
