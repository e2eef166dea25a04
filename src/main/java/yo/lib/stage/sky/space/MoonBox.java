/*
 * Draws the moon in the sky and redraws it after each sky change through invalidate and
 * doValidate. The moon is hidden when clouds cover the sky or when the sky at the moon's elevation
 * is too bright. Otherwise it is placed, scaled, rotated, set to the current phase and tinted with
 * the mist cover at its height and a fade alpha. Pass the atlas through setAtlas before init.
 */
package yo.lib.stage.sky.space;

import rs.lib.color.AlphaColor;
import rs.lib.color.ColorUtil;
import rs.lib.color.CtvUtil;
import rs.lib.event.DeltaEvent;
import rs.lib.pixi.Point;
import rs.lib.pixi.Stage;
import rs.lib.texture.TextureAtlas;

import yo.lib.stage.sky.SkyPartBox;
import yo.lib.stage.sky.model.SkyModel;

public class MoonBox extends SkyPartBox {
	/**
	 * At or above INVISIBLE sky luminance the moon's alpha is 0, below FULL_VISIBLE it is 1, and
	 * between the two it falls linearly.
	 */
	private static float INVISIBLE_SKY_LUMINANCE = 0.6f;
	private static float FULL_VISIBLE_SKY_LUMINANCE = 0.05f;
	private float myAlpha;
	private AlphaColor myTempAlphaColor = new AlphaColor();
	private Moon myMoon;

	public MoonBox(SkyModel skyModel) {
		super(skyModel);
		this.name = "moonBox";
		myMoon = new Moon();
		addChild(myMoon);
	}
	
	public void init() {
		myMoon.init();
	}

	@Override
	protected void doSkyChange(DeltaEvent e) {
		invalidate();
	}
	
	@Override
	protected void doValidate() {
		update();
	}
	
	private void update () {
		boolean isVisible = true;
		boolean isClear = !getModel().isCoveredWithClouds();
		if (!isClear)  {
			isVisible = false;
			myMoon.setVisible(isVisible);
			return;
		}	
		myAlpha = computeMoonAlpha();
		isVisible = myAlpha > 0;
		myMoon.setVisible(isVisible);
		if (!isVisible) return;
		
		
		Point p = getModel().getMoonPoint();
		myMoon.setX(p.x);
		myMoon.setY(p.y);
		// Treats the moon as 2*RADIUS = 64 units across, then enlarges it by 1.5; for example,
		// diameter 32 gives 32/64*1.5 = 0.75.
		float scale = getModel().getMoonDiameter()/(2*Moon.RADIUS)*1.5f;
		// Changes of 0.005 or less are skipped, so the scale is only reset when it moves
		// noticeably.
		if (Math.abs(myMoon.getScaleX() - scale) > 0.005) {
			myMoon.setScaleX(scale);
			myMoon.setScaleY(scale);
		}
		myMoon.setDarkSideColor(getModel().createMoonDarkColor());
		myMoon.setPhase(getStageModel().getAstro().sunMoonState.moonPhase);
		// The astronomical angle in degrees is negated and offset by 270, then converted to
		// radians for setRotation.
		float rotation = -getStageModel().getAstro().sunMoonState.moonAngle - 270;
		myMoon.setRotation((float)(rotation*Math.PI/180));
		
		// Stays 0 when there is no mist at the moon's height; otherwise it packs the mist colour
		// with its alpha.
		int coverColor = 0;
		AlphaColor cover = getModel().getMistCover().getAlphaColorForY(myMoon.getY(), myTempAlphaColor);
		if (cover != null && cover.alpha > 0) {
			coverColor = ColorUtil.buildColor24(cover.color, cover.alpha);
		}
		float[] v = Stage.getThreadInstance().v;
		// The body is lit white, mixed with the mist cover and faded by myAlpha, while the dark
		// side keeps its own tint.
		CtvUtil.fillVectorWithLightAndCover(v, 0xffffff, coverColor, myAlpha);
		myMoon.getBody().setColorTransform(v);
	}
	
	private float computeMoonAlpha() {
		float elevation = getModel().getMoonScreenElevation();
		int skyColor = getModel().getSkyColor(elevation);
		
		float humanLuminance = ColorUtil.getHumanLuminance(skyColor);
		float alpha;
		
		// Example: luminance 0.325 gives 1 - (0.325-0.05)/0.55 = 1 - 0.5 = 0.5.
		if (humanLuminance < FULL_VISIBLE_SKY_LUMINANCE) alpha = 1.0f;
		else if (humanLuminance >= INVISIBLE_SKY_LUMINANCE) alpha = 0;
		else alpha = 1.0f - ((humanLuminance - FULL_VISIBLE_SKY_LUMINANCE)
				/(INVISIBLE_SKY_LUMINANCE - FULL_VISIBLE_SKY_LUMINANCE));
		
		return alpha;
	}

	public Moon getMoon() {
		return myMoon;
	}

	public void setAtlas(TextureAtlas atlas) {
		myMoon.atlas = atlas;
	}
}
