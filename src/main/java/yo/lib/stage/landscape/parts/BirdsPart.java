package yo.lib.stage.landscape.parts;

import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Texture;

import yo.lib.effects.birds.Bird;
import yo.lib.effects.birds.BirdHost;
import yo.lib.stage.landscape.LandPart;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

/**
 * Flock flying in a band above the horizon, as wide as the land and setVectorHeight() units high.
 * Birds fly by day and without precipitation, tinted for their distance. Frames come from the
 * "landscape_share" atlas, named after the bird type ("crow...", "seagull...").
 */
public class BirdsPart extends LandscapePart {
	public String birdType = Bird.TYPE_CROW;
	private float myDistance;
	private float myVectorHeight = 100;
	private BirdHost myHost;

	public BirdsPart(float distance, String path, String anchor) {
		super(path, anchor);
		myDistance = distance;
	}

	/**
	 * Height of the flight band in unscaled land units; read at attach.
	 */
	public void setVectorHeight(float value) {
		myVectorHeight = value;
	}

	@Override
	protected void doAttach() {
		float dpiScale = getDpiScale();
		Texture[] textures = stageModel.getCoreTextures().landscapeShareAtlasTask.getAtlas().createTextures(birdType);
		myHost = new BirdHost(textures, getSoundManager());
		myHost.setBirdType(birdType);
		myHost.birdsScale = dpiScale;

		LandPart land = getLandscape().getLand();
		float width = land.getWidth();
		// A width of -1 means the land has none of its own; the landscape info width is unscaled,
		// so 1000 at dpiScale 2 gives 2000.
		if (width == -1) width = getLandscape().info.getWidth() * dpiScale;
		float height = myVectorHeight * dpiScale;
		// The band's bottom is the land's horizon, given in the land's own coordinates.
		myHost.setX(-getDob().getX());
		// The band's bottom sits on the horizon: a horizon at 300, height 100 * 1.5 = 150 and a
		// dob y of 20 give 130.
		myHost.setY(land.getSkyHorizonLevel() - height - getDob().getY());
		myHost.init(width, height, dpiScale);
		((DisplayObjectContainer)getDob()).addChild(myHost);
		// Play state, visibility and tint are set right after adding, so the first frame already
		// follows the model.
		myHost.setPlay(isPlay());
		update();
	}

	@Override
	protected void doDetach() {
		myHost.parent.removeChild(myHost);
		myHost.dispose();
		myHost = null;
	}

	@Override
	protected void doPlay(boolean play) {
		myHost.setPlay(play);
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		// The other deltas (air, day) leave birds as they are.
		if (delta.all || delta.light || delta.weather) update();
	}

	private void update() {
		boolean visible = !stageModel.light.isDarkForHuman() && !stageModel.getWeather().sky.precipitation.isPrecipitation();
		myHost.setVisible(visible);
		stageModel.findColorTransform(myHost.ctv, myDistance);
		myHost.ctvUpdated();
	}
}
