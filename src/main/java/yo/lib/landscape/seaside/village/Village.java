package yo.lib.landscape.seaside.village;

import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;

import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

/**
 * The white village on the hillside, "village_mc": the houses "body_mc", the roofs' "snow_mc" in
 * winter, and the window sprites in "windows_mc", about two in three of them lit in the dark. The
 * lit windows are drawn again on each full change, so a new moment shows new ones.
 */
public class Village extends LandscapePart {
	private static final float DISTANCE = 500;
	/**
	 * Each window is lit with this chance on its own, so about two in three are lit.
	 */
	private static final double LIT_SHARE = 0.65;

	public Village() {
		super("village_mc");
	}

	@Override
	protected void doAttach() {
		// Windows are picked before the first update, so the first paint already shows a set.
		randomizeWindows();
		update();
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		// Only a full change picks new windows. Light and day changes keep the same ones, so
		// windows do not flicker.
		if (delta.all) randomizeWindows();
		if (delta.all || delta.light || delta.day) update();
	}

	private void update() {
		updateBuilding(DISTANCE, "windows_mc");
	}

	private void randomizeWindows() {
		DisplayObject windows = getContentDob().getChildByName("windows_mc");
		// With no container of windows there is nothing to pick.
		if (!(windows instanceof DisplayObjectContainer)) return;
		DisplayObjectContainer c = (DisplayObjectContainer)windows;
		for (int i = 0, n = c.children.size(); i < n; i++) {
			c.getChildAt(i).setVisible(Math.random() < LIT_SHARE);
		}
	}
}
