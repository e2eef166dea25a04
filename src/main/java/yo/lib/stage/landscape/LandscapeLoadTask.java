package yo.lib.stage.landscape;

import rs.lib.task.CompositeTask;

import yo.lib.stage.model.YoStageModel;

/**
 * Base for landscape loading; subclasses set the landscape field once it is created.
 */
public class LandscapeLoadTask extends CompositeTask {
	public String landscapeString;
	protected YoStageModel myStageModel;
	public Landscape landscape;
	
	public LandscapeLoadTask(YoStageModel spaceModel, String landcapeString) {
		myStageModel = spaceModel;
		this.landscapeString = landcapeString;
	}

	/**
	 * Shows the load error on the stage the landscape was loading for.
	 */
	public void riseError() {
		myStageModel.stage.setLandscapeError(getError());
	}
}
