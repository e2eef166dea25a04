package rs.lib.texture;

import rs.lib.pixi.PixiRenderer;
import rs.lib.task.CompositeTask;

/**
 * Base of the tasks that load a SpriteTree; a subclass adds the loading tasks in doInit() and
 * builds mySpriteTree when they have finished.
 */
public abstract class SpriteTreeLoadTask extends CompositeTask {

	/**
	 * Kept for subclasses; this base class never reads it.
	 */
	protected PixiRenderer myRenderer;
	/**
	 * Set by the subclass once its loading tasks are done.
	 */
	protected SpriteTree mySpriteTree;

	public SpriteTreeLoadTask(PixiRenderer renderer) {
		myRenderer = renderer;
	}

	/**
	 * Null until the task has finished successfully.
	 */
	public SpriteTree getSpriteTree() {
		return mySpriteTree;
	}
}
