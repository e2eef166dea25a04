/*
 * Builds the full sky as a stack of child boxes sharing one SkyModel: gradient sheet, stars, moon,
 * sun, planes, clouds, overcast and lightning. Children are added in that order, so later ones
 * draw over earlier ones. After construction, init hands the shared sky atlas to the sun, moon,
 * horizon clouds and plane before initializing the boxes that need it. Layout stretches every box
 * child to the sky's full bounds, and size and scale follow the model whenever it reports a size
 * change or the content becomes visible again.
 */
package yo.lib.stage.sky;

import rs.lib.event.DeltaEvent;
import rs.lib.texture.TextureAtlas;

import yo.lib.stage.sky.clouds.CloudsBox;
import yo.lib.stage.sky.clouds.OvercastBox;
import yo.lib.stage.sky.lightening.LighteningBox;
import yo.lib.stage.sky.model.SkyModel;
import yo.lib.stage.sky.model.SkyModelDelta;
import yo.lib.stage.sky.planes.PlaneBox;
import yo.lib.stage.sky.planes.PlaneBoxContainer;
import yo.lib.stage.sky.space.MoonBox;
import yo.lib.stage.sky.space.SunBox;
import yo.lib.stage.sky.star.StarBox;

public class ClassicSky extends SkyPartBox {

	public SkySheetBox sheet;
	public StarBox starBox;
	public MoonBox moonBox;
	public SunBox sunBox;
	public PlaneBox planeBox;
	public CloudsBox cloudsBox;
	public OvercastBox overcastBox;
	public LighteningBox lightening;
	
	
	public ClassicSky (SkyModel model) {
		super(model);
		name = "ClassicSky";
		
		sheet = new SkySheetBox(model);
		addChild(sheet);

		starBox = new StarBox(model);
		addChild(starBox);

		moonBox = new MoonBox(model);
		addChild(moonBox);
		
		sunBox = new SunBox(model);
		addChild(sunBox);

		// The plane box is wrapped in its own container, so the container, not the plane box, is
		// the direct child that layout stretches.
		PlaneBoxContainer planeBoxes = new PlaneBoxContainer(model);
		addChild(planeBoxes);

		planeBox = new PlaneBox(model);
		planeBoxes.addChild(planeBox);

		cloudsBox = new CloudsBox(model);
		addChild(cloudsBox);
		
		overcastBox = new OvercastBox(model);
		addChild(overcastBox);
		
		lightening = new LighteningBox(model);
		addChild(lightening);

	}
	
	/**
	 * Must be called after construction and before drawing; every box here gets the same atlas
	 * object from the stage's core textures.
	 */
	public void init () {

		TextureAtlas atlas = getStageModel().getCoreTextures().skyAtlasTask.getAtlas();
		
		if (sunBox != null)
			sunBox.setAtlas(atlas);

		if (moonBox != null)
			moonBox.setAtlas(atlas);

		// Clouds
		cloudsBox.horizonClouds.atlas = atlas;
		
		planeBox.atlas = atlas;

		if (sunBox != null)
			sunBox.init();

		if (moonBox != null)
			moonBox.init();
		
		cloudsBox.init();

		overcastBox.init();
		
	}

	@Override
	protected void doLayout () {
		layoutExpandChildren();
	}

	@Override
	protected void doDisposeBox () {
	}

	@Override
	protected void doSkyChange (DeltaEvent e) {
		// Only size deltas matter here; children subscribe to the model themselves and handle
		// their own changes.
		SkyModelDelta delta = (SkyModelDelta)e.delta;
		if (delta.size) {
			setSize(myModel.getWidth(), myModel.getHeight());
			setScale(myModel.getScale());
		}
	}
	
	/**
	 * Size changes that happen while hidden are missed, because the model listener is detached
	 * then, so size and scale are re-read from the model on becoming visible.
	 */
	@Override
	protected void doContentVisible (boolean visible) {
		if (visible) {
			setSize(myModel.getWidth(), myModel.getHeight());
			setScale(myModel.getScale());
		}
	}

}
