/*
 * Draws a glow sprite around the sun. It listens for the sky model's onChange only while its
 * content is visible, and each change invalidates it. doValidate decides visibility from the sun's
 * visibility, the landscape's wantSky, how much of the sun shines through the landscape, and the
 * overcast phase. It then sets the glow's scale, position, alpha and a desaturated tint. init must
 * run before validation, because it creates the sprite.
 */
package yo.lib.stage.sky.space;

import rs.lib.color.ColorModelConverter;
import rs.lib.color.CtvUtil;
import rs.lib.color.HslColor;
import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.Point;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Stage;
import rs.lib.util.MathUtil;

import yo.lib.stage.StagePartBox;
import yo.lib.stage.model.ILandscapeModel;
import yo.lib.stage.model.YoStageModel;
import yo.lib.stage.sky.model.SkyModel;
import yo.lib.stage.sky.model.SunGlowAlphaInterpolator;
import yo.lib.stage.sky.model.SunGlowScaleInterpolator;

public class SunGlowBox extends StagePartBox {
	private Sprite myGlow;
	/**
	 * A single listener instance, so that exactly this object can be removed from and re-added to
	 * the sky model.
	 */
	private EventListener onSkyChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			invalidate();
		}
	};
	
	private SkyModel mySkyModel = null;
	private HslColor myTempHsl = new HslColor();

	public SunGlowBox(YoStageModel model) {
		super(model);
	}
	
	public void init() {
		myGlow = new Sprite(myModel.getCoreTextures().skyAtlasTask.getAtlas().createTexture("glow"));
		myGlow.setPivotX(myGlow.getWidth()/2);
		myGlow.setPivotY(myGlow.getHeight()/2);
		if (myGlow != null) {
			myGlow.setVisible(false);
			addChild(myGlow);
		}
	}
	
	@Override
	protected void doDisposeBox() {
		setSkyModel(null);
	}
	
	public void setSkyModel (SkyModel skyModel) {
		// Same model: nothing changes and the listener is not added a second time.
		if (mySkyModel == skyModel) return;
		if (mySkyModel != null)
			mySkyModel.onChange.remove(onSkyChange);
		mySkyModel = skyModel;
		// The listener is attached only while content is visible; otherwise doContentVisible
		// attaches it later.
		if (skyModel != null && isContentVisible())
			skyModel.onChange.add(onSkyChange);
		invalidate();
	}

	@Override
	protected void doContentVisible(boolean isVisible) {
		if (mySkyModel != null) {
			// Removing and then re-adding only when visible leaves the listener attached exactly
			// while content is visible.
			mySkyModel.onChange.remove(onSkyChange);
			if (isVisible)
				mySkyModel.onChange.add(onSkyChange);
		}
	}

	@Override
	protected void doLayout() {
		
	}

	@Override
	protected void doValidate() {
		// With no sky model set, validation leaves the glow as it was.
		if (mySkyModel == null) return;
		ILandscapeModel landscapeModel = myModel.getLandscapeModel();
		
		boolean isVisible = mySkyModel.isSunVisible();
		if (isVisible && landscapeModel != null)
			isVisible = landscapeModel.wantSky();
		if (!isVisible) {
			myGlow.setVisible(false);
			return;
		}
		Point sunPoint = mySkyModel.getSunPoint();
		// The sun point is scaled by the model scale into this box's local coordinates, which
		// localToGlobal below expects.
		sunPoint.x *= mySkyModel.getScale();
		sunPoint.y *= mySkyModel.getScale();
		float seenLevel = 1;
		if (landscapeModel != null) {
			Point globalSunPoint = DisplayUtil.localToGlobal(this, sunPoint);
			// The sun radius is converted the same way, so the landscape tests the disc in the
			// same global space as the point.
			float sunRadius = DisplayUtil.distanceLocalToGlobal(this, mySkyModel.getSunDiameter()*mySkyModel.getScale()/2);
			seenLevel = landscapeModel.getSunShineThroughLevel(globalSunPoint.x, globalSunPoint.y, sunRadius);
			if (seenLevel <= 0) isVisible = false;
		}
		// A value of 1 hides the glow; below that, alpha fades by 1 - min(1, 2*clearness),
		// reaching zero at 0.5.
		float clearness = myModel.getWeather().sky.getOvercastTransitionPhase();
		if (clearness == 1) isVisible = false;
		myGlow.setVisible(isVisible);
		if (!isVisible) return;
		
		float elevationFactor = mySkyModel.getSunScreenElevation();
		float seenFactor = seenLevelToShineLevel(seenLevel);
		// The top byte of the ARGB mist colour is its alpha, as a value from 0 to 255.
		int coverColor  = myModel.air.distanceMistCover(4500.0f);
		float coverAlpha = (coverColor >> 24) & 0x000000ff;
		float coverFactor = 1;
		// With no mist the factor stays 1; otherwise the alpha is remapped over the 180 to 255
		// range from 1 toward 0.
		if (coverAlpha > 0)
			coverFactor = MathUtil.linearReflection(coverAlpha, 180, 255, 1, 0);
		
		// Example: interpolated value 1, seen and cover factors 1, clearness 0.25 gives 0.8 * (1 -
		// 0.5) = 0.4.
		float glowAlpha = 0.8f*(Float)SunGlowAlphaInterpolator.instance.get(elevationFactor)*seenFactor*coverFactor;
		glowAlpha = glowAlpha*(1-Math.min(1, clearness*2));
		float glowScale = (Float)SunGlowScaleInterpolator.instance.get(elevationFactor);
		// Glow size follows the elevation interpolator, the sky scale and a fixed enlargement of
		// 15.
		myGlow.setScaleX(glowScale*mySkyModel.getScale()*15);
		myGlow.setScaleY(glowScale*mySkyModel.getScale()*15);
		myGlow.setX(sunPoint.x);
		myGlow.setY(sunPoint.y);
		int sunColor = mySkyModel.getSunColor();
		ColorModelConverter.colorToHsl(sunColor, myTempHsl);
		// Overcast drains colour: saturation is scaled by 1 - 2*clearness, so a clearness of 0.25
		// halves it.
		myTempHsl.setS((1 - 2*clearness)*myTempHsl.getS());
		sunColor = ColorModelConverter.hslToColor(myTempHsl);
		float[] v = Stage.getThreadInstance().v;
		CtvUtil.fillVectorWithLightAndCover(v, sunColor, 0, glowAlpha);
		myGlow.setColorTransform(v);
	}

	/**
	 * Examples: a seen level of 0.35 gives 0.5; 0.14 gives 0.2, which is raised to 0.4; 0 stays 0;
	 * anything above 0.7 gives 1.
	 */
	private float seenLevelToShineLevel(float seenLevel) {
		float level;
		float minGlowLevel = 0.7f;   // glow is visible when sun is this shone through
		if (seenLevel > minGlowLevel) level = 1;
		else level = seenLevel / minGlowLevel;
		
		float minLevel = 0.4f;       // minimal perceived glow level (bright sun behind tree trunk)
		if (level != 0 && level < minLevel) level = minLevel;
		return level;
	}

}
