package yo.lib.stage.sky.model;

import java.util.ArrayList;

import rs.lib.ColorInterpolator;
import rs.lib.astro.HorizontalPosition;
import rs.lib.color.AlphaColor;
import rs.lib.color.ColorUtil;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.graph.GradientControlPoint;
import rs.lib.pixi.Point;
import rs.lib.thread.DeferredAction;

import yo.lib.stage.model.YoStageModel;
import yo.lib.stage.model.YoStageModelDelta;

/**
 * Geometry and colors of the sky, in sky units (the sky boxes are drawn scaled by getScale()).
 *
 * The sun and moon are placed by their position seen from the stage's view direction: the
 * azimuth 90 degrees left of the view direction is at the left edge of a band sunAzimuthWidth
 * wide in the middle of the sky, 90 degrees right at its right edge; elevation 0 is at the
 * horizon (the sky bottom) and MAX_VIEW_ELEVATION at topY, higher bodies stay at topY.
 *
 * Stage model changes are passed on at once on onChange as a DeltaEvent with a SkyModelDelta
 * holding the stage delta; geometry changes are gathered and sent deferred, with size set.
 */
public class SkyModel {
	/**
	 * Width of the sky in sky units; the landscapes scale the sky so it is this wide.
	 */
	public static final float DEFAULT_WIDTH = 800;

	/**
	 * Color of the lower side of the overcast sheet (before the light is applied).
	 */
	public static final int BOTTOM_OVERCAST_COLOR = 0xb4bec8;

	/**
	 * Elevation in degrees drawn at topY.
	 */
	private static final float MAX_VIEW_ELEVATION = 60;

	private static final float SUN_DIAMETER = 24;
	private static final float MOON_DIAMETER = 20;

	/**
	 * Parallax distance of the sky, far behind any land.
	 */
	private static final float DISTANCE = 10000;

	/**
	 * Share of the sky height kept above the horizon under the sun and moon with
	 * useHackScreenGap, so they set before reaching the screen bottom.
	 */
	private static final float HACK_SCREEN_GAP = 0.1f;

	/**
	 * Gradient ratio (0..255) of the middle color, between the zenith and the horizon colors.
	 */
	private static final int MIDDLE_RATIO = 170;

	/**
	 * Sky color overhead by sun elevation in degrees.
	 */
	private static final ColorInterpolator ZENITH_COLOR = new ColorInterpolator(
			new float[] {-18, -8, -3, 0, 8, 30},
			new int[] {0x05070f, 0x0c1230, 0x2a3a70, 0x3a5a98, 0x4a7cc4, 0x3f78d0});

	/**
	 * Color of the sun disc by sun elevation in degrees: red at the horizon, nearly white high up.
	 */
	private static final ColorInterpolator SUN_COLOR = new ColorInterpolator(
			new float[] {-2, 2, 10, 25},
			new int[] {0xff6030, 0xffa060, 0xffe0b0, 0xfffff0});

	public YoStageModel stageModel;
	public Signal onChange = new Signal();

	/**
	 * Keeps a gap of HACK_SCREEN_GAP of the height under the horizon of the sun and moon.
	 */
	public boolean useHackScreenGap = true;

	private float myX = 0;
	private float myY = 0;
	private float myScale = 1;
	private float myWidth = DEFAULT_WIDTH;
	private float myHeight = DEFAULT_WIDTH / 2;
	private float mySunAzimuthWidth = DEFAULT_WIDTH;

	/**
	 * Top of the sun and moon band in stage pixels.
	 */
	private float myTopY = 0;

	private ArrayList<GradientControlPoint> myGradient = new ArrayList<GradientControlPoint>();
	private SkyMistCover myMistCover;
	private AlphaColor myTempAlphaColor = new AlphaColor();

	private SkyModelDelta myDelta = null;
	private DeferredAction myValidateAction;

	private EventListener onStageModelChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			// The gradient is updated before the delta goes out, so listeners read the new colors.
			updateGradient();
			// A pending size change is in the same myDelta, so it goes out with this stage delta;
			// an earlier stageDelta not yet sent is replaced.
			requestDelta().stageDelta = (YoStageModelDelta) ((DeltaEvent) e).delta;
			myValidateAction.apply();
		}
	};

	private Runnable validate = new Runnable() {
		@Override
		public void run() {
			if (myDelta == null) return;
			// myDelta is cleared before dispatch, so a listener that changes geometry starts a new
			// delta instead of altering the one being sent.
			SkyModelDelta delta = myDelta;
			myDelta = null;
			onChange.dispatch(new DeltaEvent(Event.CHANGE, delta));
		}
	};

	public SkyModel(YoStageModel stageModel) {
		this.stageModel = stageModel;
		myMistCover = new SkyMistCover(this);
		// Three points, for top, middle and bottom; updateGradient sets indexes 0 to 2 by
		// position.
		for (int i = 0; i < 3; i++) {
			myGradient.add(new GradientControlPoint());
		}
		updateGradient();
		myValidateAction = new DeferredAction(validate, "SkyModel.validate()");
		// Subscribed last, because the listener uses myValidateAction.
		stageModel.onChange.add(onStageModelChange);
	}

	public void dispose() {
		stageModel.onChange.remove(onStageModelChange);
		// Cancelled so no deferred dispatch follows dispose.
		myValidateAction.cancel();
	}

	private SkyModelDelta requestDelta() {
		// One delta gathers every change until validate sends it.
		if (myDelta == null) myDelta = new SkyModelDelta();
		myValidateAction.invalidate();
		return myDelta;
	}

	/**
	 * Zenith color at the top, the air color at the horizon; the zenith turns to the overcast
	 * color as the sky gets overcast (the air color is already overcast).
	 */
	private void updateGradient() {
		float sunElevation = stageModel.getAstro().sunMoonState.sunPosition.elevation;
		int top = ZENITH_COLOR.get(sunElevation);
		int overcast = ColorUtil.multiply(BOTTOM_OVERCAST_COLOR, stageModel.light.getOvercastSheetLightColor());
		// Overcast phase 0 keeps the zenith color, 1 gives the overcast color.
		top = ColorUtil.tintColor(top, overcast, stageModel.getWeather().sky.getOvercastTransitionPhase());
		int bottom = stageModel.air.airColor;

		setGradientPoint(0, top, 0);
		// The middle point is the half-way color, set at ratio 170 rather than 127.5, so the upper
		// part of the sky changes more slowly.
		setGradientPoint(1, ColorUtil.tintColor(top, bottom, 0.5f), MIDDLE_RATIO);
		setGradientPoint(2, bottom, 255);
	}

	private void setGradientPoint(int index, int color, float ratio) {
		GradientControlPoint point = myGradient.get(index);
		point.color = color;
		point.ratio = ratio;
	}

	/**
	 * Points from top (ratio 0) to bottom (ratio 255).
	 */
	public ArrayList<GradientControlPoint> getGradient() {
		return myGradient;
	}

	/**
	 * Sky color (mist not included) at the height of the given screen elevation.
	 */
	public int getSkyColor(float elevation) {
		// For example y 200 in a sky 400 high gives ratio 127.5, between the top and middle
		// points. The point ratios 0, 170 and 255 differ, so no division below is by zero.
		float ratio = Math.max(0, Math.min(255, getYForElevation(elevation) / myHeight * 255));
		GradientControlPoint p0 = myGradient.get(0);
		for (int i = 1; i < myGradient.size(); i++) {
			GradientControlPoint p1 = myGradient.get(i);
			if (ratio <= p1.ratio) {
				return ColorUtil.tintColor(p0.color, p1.color, (ratio - p0.ratio) / (p1.ratio - p0.ratio));
			}
			p0 = p1;
		}
		return p0.color;
	}

	public SkyMistCover getMistCover() {
		return myMistCover;
	}

	/************
	 *** SUN ***
	 ************/

	/**
	 * True while the top of the sun disc is above the horizon and the sky is not fully overcast.
	 */
	public boolean isSunVisible() {
		if (isCoveredWithClouds()) return false;
		// y grows downward: the disc top is y minus the radius. The horizon here includes the
		// screen gap.
		return getSunPoint().y - SUN_DIAMETER / 2 < getHorizonY();
	}

	/**
	 * A new point on every call, so callers may change it.
	 */
	public Point getSunPoint() {
		return getPoint(stageModel.getAstro().sunMoonState.sunPosition);
	}

	public float getSunDiameter() {
		return SUN_DIAMETER;
	}

	public int getSunColor() {
		return SUN_COLOR.get(stageModel.getAstro().sunMoonState.sunPosition.elevation);
	}

	/**
	 * Elevation in degrees at which the sun is drawn.
	 */
	public float getSunScreenElevation() {
		return Math.min(MAX_VIEW_ELEVATION, stageModel.getAstro().sunMoonState.sunPosition.elevation);
	}

	/**
	 * The bright sun shines through thin mist: the mist alpha is squared, e.g. 0.5 gives 0.25.
	 */
	public static float getSunCoverAlpha(float mistAlpha) {
		return mistAlpha * mistAlpha;
	}

	/************
	 *** MOON ***
	 ************/

	public Point getMoonPoint() {
		return getPoint(stageModel.getAstro().sunMoonState.moonPosition);
	}

	public float getMoonDiameter() {
		return MOON_DIAMETER;
	}

	/**
	 * Elevation in degrees at which the moon is drawn.
	 */
	public float getMoonScreenElevation() {
		return Math.min(MAX_VIEW_ELEVATION, stageModel.getAstro().sunMoonState.moonPosition.elevation);
	}

	/**
	 * Color of the dark side of the moon: the misty sky behind it, so the disc hides the stars
	 * without showing.
	 */
	public int createMoonDarkColor() {
		int color = getSkyColor(getMoonScreenElevation());
		// myTempAlphaColor is shared, so the result is read before the next call that uses it.
		AlphaColor mist = myMistCover.getAlphaColorForY(getMoonPoint().y, myTempAlphaColor);
		if (mist != null && mist.alpha > 0) {
			// Mist alpha is capped at 1 before it is applied.
			color = ColorUtil.applyAlphaCover(color, Math.min(1, mist.alpha), mist.color);
		}
		return color;
	}

	/**
	 * True when the overcast sheet covers the whole sky.
	 */
	public boolean isCoveredWithClouds() {
		// Exact comparison: any phase below 1 still shows the sun.
		return stageModel.getWeather().sky.getOvercastTransitionPhase() == 1;
	}

	/****************
	 *** GEOMETRY ***
	 ****************/

	/**
	 * For example with view direction 180 and azimuth width 400 in a sky 800 wide, azimuth 135
	 * gives x 300.
	 */
	private Point getPoint(HorizontalPosition position) {
		float d = position.azimuth - stageModel.getViewDirection();
		// Wraps d into -180..180, since Java's % keeps the sign. For example azimuth 10 seen from
		// 350 gives -340, then 20, so 20 degrees right.
		d = ((d + 180) % 360 + 360) % 360 - 180;
		// d of plus or minus 90 lands on the band edges; beyond that the body is outside the band,
		// at most sunAzimuthWidth from the middle.
		float x = myWidth / 2 + d / 90 * mySunAzimuthWidth / 2;
		return new Point(x, getYForElevation(position.elevation));
	}

	private float getHorizonY() {
		return useHackScreenGap ? myHeight * (1 - HACK_SCREEN_GAP) : myHeight;
	}

	/**
	 * topY in sky units, kept in the upper half of the sky.
	 */
	private float getBandTopY() {
		// myTopY is in stage pixels, so it is divided by the scale. For example topY 120 at scale
		// 0.5 gives 240, but a horizon at 360 caps it at 180.
		return Math.min(myTopY / myScale, getHorizonY() / 2);
	}

	float getYForElevation(float elevation) {
		float horizonY = getHorizonY();
		// Only the top is clamped: a negative elevation gives a y below the horizon.
		elevation = Math.min(MAX_VIEW_ELEVATION, elevation);
		return horizonY - (horizonY - getBandTopY()) * elevation / MAX_VIEW_ELEVATION;
	}

	float getElevationForY(float y) {
		float horizonY = getHorizonY();
		// The inverse of getYForElevation without the clamp, so a y above the band top gives more
		// than 60. The divisor is at least half the horizon y, never zero while the height is
		// positive.
		return (horizonY - y) / (horizonY - getBandTopY()) * MAX_VIEW_ELEVATION;
	}

	public void setSize(float width, float height) {
		// An unchanged size sends no delta.
		if (myWidth == width && myHeight == height) return;
		myWidth = width;
		myHeight = height;
		requestDelta().size = true;
	}

	public float getWidth() {
		return myWidth;
	}

	public float getHeight() {
		return myHeight;
	}

	public void setScale(float value) {
		if (myScale == value) return;
		myScale = value;
		requestDelta().size = true;
	}

	public float getScale() {
		return myScale;
	}

	/**
	 * Position of the sky on the stage, in stage pixels.
	 */
	public void setLocation(float x, float y) {
		// No delta is requested, so listeners aren't told of a move.
		myX = x;
		myY = y;
	}

	public float getX() {
		return myX;
	}

	public float getY() {
		return myY;
	}

	/**
	 * Top of the sun and moon band in stage pixels, e.g. to keep them out from under the screen's
	 * top panel.
	 */
	public void setTopY(float value) {
		if (myTopY == value) return;
		myTopY = value;
		requestDelta().size = true;
	}

	/**
	 * Width in sky units of the band where the azimuths 90 degrees left and right of the view
	 * direction are.
	 */
	public void setSunAzimuthWidth(float value) {
		if (mySunAzimuthWidth == value) return;
		mySunAzimuthWidth = value;
		requestDelta().size = true;
	}

	public float getDistance() {
		return DISTANCE;
	}
}
