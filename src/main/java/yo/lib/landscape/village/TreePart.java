package yo.lib.landscape.village;

import rs.lib.color.CtvUtil;
import rs.lib.util.RsUtil;

import yo.lib.effects.fir.Fir;
import yo.lib.model.location.climate.SeasonMap;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

/**
 * The lone tree in the field. Its content's "spray..." children are branches that sway with the
 * wind, its "snow_mc" layers show in winter.
 */
public class TreePart extends LandscapePart {
	private static final float DISTANCE = 400;

	private Fir myTree;
	private float[] myCtv = CtvUtil.createVector();
	private float[] mySnowCtv = CtvUtil.createVector();
	private float[] myLampCtv = CtvUtil.createVector();

	public TreePart(String path) {
		super(path);
	}

	@Override
	protected void doAttach() {
		// The season is read here; a season change brings a new sprite tree and so a new attach.
		boolean isWinter = RsUtil.equal(stageModel.getDay().getSeasonId(), SeasonMap.SEASON_WINTER);
		// The Fir is built once per attach with the season fixed, and detach disposes it.
		myTree = new Fir(getContentDob(), stageModel.ticker, isWinter, stageModel.newYearMonitor);
		// doPlay only reports changes, so the current play state is passed here.
		myTree.setPlay(isPlay());
		update();
	}

	@Override
	protected void doDetach() {
		myTree.dispose();
		myTree = null;
	}

	@Override
	protected void doPlay(boolean play) {
		myTree.setPlay(play);
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		// A weather change sets the wind and then relights. A light change only relights.
		if (delta.all || delta.weather) update();
		else if (delta.light) updateLight();
	}

	private void update() {
		myTree.setWindSpeedMs(stageModel.getWindSpeed2d());
		updateLight();
	}

	private void updateLight() {
		stageModel.findColorTransform(myCtv, DISTANCE);
		stageModel.findColorTransform(mySnowCtv, DISTANCE, "snow");
		// All three tints and the dark flag go to the Fir together, on every relight.
		stageModel.findColorTransform(myLampCtv, DISTANCE, "light");
		myTree.updateLight(myCtv, mySnowCtv, myLampCtv, stageModel.light.isDarkForHuman());
	}
}
