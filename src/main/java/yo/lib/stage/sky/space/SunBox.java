/*
 * Draws the sun's body and crown and redraws them after each sky change through invalidate and
 * doValidate; init builds the sun and requests the first validation. When the model says the sun
 * is visible, update places the sun at its point and scales the body to the model diameter. It
 * then sizes the crown from the sun's elevation and tints both with the sun colour mixed with the
 * mist cover at the sun's height. Set the atlas through setAtlas before init.
 */
package yo.lib.stage.sky.space;

import rs.lib.D;
import rs.lib.color.AlphaColor;
import rs.lib.color.ColorUtil;
import rs.lib.color.CtvUtil;
import rs.lib.event.DeltaEvent;
import rs.lib.pixi.Point;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Stage;
import rs.lib.texture.TextureAtlas;

import yo.lib.stage.sky.SkyPartBox;
import yo.lib.stage.sky.model.SkyModel;
import yo.lib.stage.sky.model.SunCrownAlphaInterpolator;

public class SunBox extends SkyPartBox {
	private AlphaColor myTempAlphaColor = new AlphaColor();
	private Sun mySun;

	public SunBox(SkyModel skyModel) {
		super(skyModel);
		this.name = "SunBox";
		mySun = new Sun();
		addChild(mySun);
	}
	
	public void init() {
		mySun.init();
		invalidate();
	}
	
	@Override
	protected void doSkyChange(DeltaEvent e) {
		invalidate();
	}

	@Override
	protected void doValidate() {
		update();
	}

	private void update() {
		boolean isVisible = getModel().isSunVisible();
		mySun.setVisible(isVisible);
		if (!isVisible) return;
		
		Point sunPoint = getModel().getSunPoint();
		// A missing point is logged and replaced with (100, 10), so placement can still go ahead.
		if (sunPoint == null) {
            D.severe("SunBox, skyModel.sunPoint missing, set to 100, 10");
			sunPoint = new Point(100.0f, 10.0f);
		}
		mySun.setX(sunPoint.x);
		mySun.setY(sunPoint.y);
		
		// Maps the model diameter onto the body's own diameter, for example 40/80 = 0.5; changes
		// of 0.01 or less are skipped.
		float scale = getModel().getSunDiameter()/mySun.bodyDiameter;
		if (Math.abs(mySun.getScaleX() - scale) > 0.01) {
			mySun.setScaleX(scale);
			mySun.setScaleY(scale);
		}
		updateCrownScale();
		updateColorTransform();
	}
	
	private void updateCrownScale() {
		float sunElevation = getStageModel().momentModel.astro.sunMoonState.sunPosition.elevation;
		Sprite crown = mySun.getCrown();
		// The crown follows the interpolated value for the sun's elevation, enlarged by 1.2, and
		// is set again on every update.
		float scale = (Float)SunCrownAlphaInterpolator.instance.get(sunElevation) * 1.2f;
		crown.setScaleX(scale);
		crown.setScaleY(scale);
	}
	
	private void updateColorTransform() {
		int sunColor = getModel().getSunColor();
		// No fallback point is used here: a null point is only logged, and the previous colour
		// transform stays in place.
		Point sunPoint = getModel().getSunPoint();
		int cover = 0;

		if (sunPoint == null)
            D.severe("getModel().getSunPoint() is null");
		else if (getModel() == null)
            D.severe("SunBox, getModel() is null");
		else if (getModel().getMistCover() == null)
            D.severe("SunBox, getModel().getMistCover() is null");
		else {
			
	
			AlphaColor coverData = getModel().getMistCover().getAlphaColorForY(sunPoint.y, myTempAlphaColor);
			if (coverData != null && coverData.alpha != 0) {
				// The raw mist alpha is mapped through SkyModel.getSunCoverAlpha before it is
				// packed with the mist colour.
				float coverAlpha = SkyModel.getSunCoverAlpha(coverData.alpha);
				cover = ColorUtil.buildColor24(coverData.color, coverAlpha);
			}
			float[] v = Stage.getThreadInstance().v;
			// The stage's shared vector v is overwritten and applied at once, so body and crown
			// get one identical tint.
			CtvUtil.fillVectorWithLightAndCover(v, sunColor, cover);
			mySun.getBody().setColorTransform(v);
			mySun.getCrown().setColorTransform(v);
			
		}
	}

	public void setAtlas(TextureAtlas atlas) {
		mySun.atlas = atlas;
	}

	public Sun getSun() {
		return mySun;
	}
}
