/*
 * Holds one stage's scene state and owns its thunder, air and light submodels, forwarding moment
 * model changes to them in a fixed order. All changes are merged into one pending
 * YoStageModelDelta that requestDelta creates lazily. Each request invalidates a DeferredAction
 * whose validate runnable dispatches the delta on onChange and clears it, so many requests between
 * validations produce a single event. The class also turns ambient light, air cover and thunder
 * flashes into per-material color transform vectors, and signs the wind speed relative to the view
 * direction.
 */
package yo.lib.stage.model;

import rs.lib.D;
import rs.lib.Range;
import rs.lib.color.ColorModelConverter;
import rs.lib.color.ColorUtil;
import rs.lib.color.HslColor;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.pixi.PixiRenderer;
import rs.lib.sound.RsSoundManager;
import rs.lib.thread.DeferredAction;
import rs.lib.time.Moment;
import rs.lib.time.Ticker;

import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentAstro;
import yo.lib.model.location.moment.MomentDay;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.moment.MomentModelDelta;
import yo.lib.model.weather.model.Weather;
import yo.lib.stage.YoStage;
import yo.lib.stage.YoStageCoreTextures;
import yo.lib.stage.landscape.monitors.NewYearMonitor;

public class YoStageModel {
	public static float DEFAULT_VIEW_ANGLE = 180;

	public static int MOON_LIGHT_COLOR = 0xdbd8a2;

	/**
	 * Shared counter; each constructed model takes the next value as its uin, starting at 1.
	 */
	private static long ourUin = 0;
	public PixiRenderer renderer;
	public Ticker ticker;
	public MomentModel momentModel;
	public Moment moment;
	public RsSoundManager soundManager;
	public String name;
	/**
	 * The stage this model is of; set by YoStage.
	 */
	public YoStage stage;
	/**
	 * Kept as a field so the same listener instance can be removed in dispose.
	 */
	private EventListener onMomentModelChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			onMomentModelChange((DeltaEvent)e);
		}
	};
	// Dispatches the accumulated delta to onChange listeners
	private Runnable validate = new Runnable() {
		@Override
		public void run() {
			// Nothing is dispatched when no delta is pending. The field is cleared before
			// dispatching, so a listener that calls requestDelta starts a fresh delta and
			// schedules another validation.
			if (myDelta == null) return;
			YoStageModelDelta delta = myDelta;
			myDelta = null;
			onChange.dispatch(new DeltaEvent("change", delta));
		}
	};

	public Signal onChange;
	public ThunderModel thunder;
	public AirModel air;

	public LightModel light;

	private ILandscapeModel myLandscapeModel;

	public NewYearMonitor newYearMonitor;

	/**
	 * Default clip subdirectory
	 */
	public String clipDir = "clip";

	private Range myWidthRange = null;

	private boolean myIsFun = true;

	YoStageModelDelta myDelta = null;
	private boolean myIsPlay = false;

	private DeferredAction myValidateAction;

	private float myViewDirection = DEFAULT_VIEW_ANGLE;

	private YoStageCoreTextures myCoreTextures;

	public long uin = 0;

	private HslColor myTempHsl = new HslColor();

	public YoStageModel (MomentModel momentModel, PixiRenderer renderer, Range widthRange, RsSoundManager soundManager)
	{
		ourUin ++;
		uin = ourUin;

		this.renderer = renderer;
		myWidthRange = widthRange;
		ticker = new Ticker();
		this.momentModel = momentModel;
		this.soundManager = soundManager;
		soundManager.setStage(renderer.stage);
		this.moment = momentModel.moment;
		myCoreTextures = new YoStageCoreTextures(renderer);
		onChange = new Signal();

		// The listener is added first, but the initial change below runs only after thunder, air
		// and light exist, because onMomentModelChange calls into all three.
		this.momentModel.onChange.add(onMomentModelChange);

		this.thunder = new ThunderModel(this);
		this.air = new AirModel(this);
		this.light = new LightModel(this);
		myLandscapeModel = null;

		newYearMonitor = new NewYearMonitor(this);
		myValidateAction = new DeferredAction(validate, "YoStageModel.validate()");

		// A synthetic all-changed delta initializes the submodels and queues a full delta for the
		// first validation.
		MomentModelDelta delta = new MomentModelDelta();
		delta.all = true;
		DeltaEvent e = new DeltaEvent("change", delta);
		onMomentModelChange(e);
	}

	public void dispose ()
	{
		ticker.dispose();
		ticker = null;


		newYearMonitor.dispose();
		newYearMonitor = null;

		momentModel.onChange.remove(onMomentModelChange);
		thunder.dispose();
		air.dispose();
		light.dispose();
	}


	final void onMomentModelChange(DeltaEvent delta)
	{
		// Without location info, nothing is updated and no delta is requested.
		if (momentModel.location.getInfo() == null) return;

		thunder.onMomentModelChange(null);
		// The sheet light is invalidated and the mist color refreshed before
		// light.onMomentModelChange, because the ambient color computed there uses air.mistColor.
		light.invalidateOvercastSheetLight();
		air.updateMistColor();

		light.onMomentModelChange();
		air.onMomentModelChange();

		// Flags are ORed into the pending delta, while momentModelDelta is replaced by the latest
		// one.
		MomentModelDelta modelDelta = (MomentModelDelta)delta.delta;

		YoStageModelDelta thisDelta = requestDelta();
		if (modelDelta.all) thisDelta.all = true;
		thisDelta.momentModelDelta = modelDelta;
		if (modelDelta.weather) thisDelta.weather = true;
		if (modelDelta.day) thisDelta.day = true;
	}


	void onThunderChange ()
	{
		// The mist color is refreshed before the light reacts, for the same reason as in
		// onMomentModelChange.
		air.updateMistColor();

		light.onThunderChange();
		air.onThunderChange();
	}


	public void setLandscapeModel(ILandscapeModel value)
	{
		// Setters here request a full delta only when the value really changes.
		if (myLandscapeModel != value) {
			myLandscapeModel = value;
			requestDelta().all = true;
		}
	}


	public ILandscapeModel getLandscapeModel()
	{
		return myLandscapeModel;
	}


	public float getWindSpeed2d ()
	{
		float speed = getWeather().wind.speed.getValue();
		// An unknown wind speed is treated as calm.
		if (Float.isNaN(speed)) speed = 0;

		float sign = computeWindSpeedSign();
		if (Float.isNaN(sign)) D.severe("wind sign instanceof missing");
		else speed = speed * sign;
		return speed;
	}


	private float computeWindSpeedSign ()
	{
		float windDirection = getWeather().wind.direction.getValue();
		float dix = windDirection - myViewDirection;
		// The result folds into [-180, 180). For example, wind 90 with view 180 gives
		// (-90+360)%360-180 = 90, so the sign is +1; wind 270 gives 90%360-180 = -90, so the sign
		// is -1.
		dix = (dix + 360) % 360 - 180;
		float sign = dix >= 0 ? 1 : -1;
		return sign;
	}


	public void setViewDirection (float value)
	{
		if (myViewDirection != value) {
			myViewDirection = value;
			YoStageModelDelta d = requestDelta();
			d.all = true;
		}
	}


	public void setFun (boolean value)
	{
		if (myIsFun != value) {
			myIsFun = value;
			requestDelta().all = true;
		}
	}


	public boolean getFun ()
	{
		return myIsFun;
	}


	public float getViewDirection ()
	{
		return myViewDirection;
	}


	public void findColorTransform (float[] out, float distance)
	{
		findColorTransform(out, distance, LightModel.MATERIAL_GROUND);
	}


	public void findColorTransform (float[] out, float distance, String material)
	{
		findColorTransform(out, distance, material, 0xffffff);
	}


	/**
	 * Fills out with eight floats: a light multiplier, alpha, and an additive cover color, as laid
	 * out in fillVectorWithLightAndCover.
	 */
	public void findColorTransform (float[] out, float distance, String material, int zoneColor)
	{
		int ll = 0xffffff;
		float factor = getWeather().sky.getOvercastTransitionPhase();

		boolean thunderFlash = thunder.isFlash();
		int cover = air.findDistanceAirCover(distance);
		// During a flash the material is ignored and the light stays white. The air cover's RGB is
		// blended with white by the air cover alpha, and the result takes the larger of the air
		// and flash alphas.
		if (thunderFlash) {
			float thunderCoverAlpha = thunder.findFlashCoverAlpha();
			float airCoverAlpha = (cover >> 24 & 0xff) / 255.0f;
			cover = ColorUtil.applyAlphaCover(0xffffff, airCoverAlpha, cover & 0xffffff);
			cover = ColorUtil.buildColor24(cover, Math.max(airCoverAlpha, thunderCoverAlpha));
		}
		else if (!LightModel.MATERIAL_LIGHT.equals(material)) {
			if (zoneColor == 0xffffff) ll = light.getAmbientLightColor();
			else ll = ColorUtil.multiply(zoneColor, light.getAmbientLightColor());
			if (LightModel.MATERIAL_AIR_SNOW.equals(material)) {
				float airSnowRatio = LightModel.DEFAULT_AIR_SNOW_REFLECTION_RATIO;
				if (getWeather().sky.isOvercast()) airSnowRatio = LightModel.OVERCAST_AIR_SNOW_REFLECTION_RATIO;
				myTempHsl = ColorModelConverter.colorToHsl(ll, myTempHsl);
				// Lightness is scaled and capped at 1. For example, L 0.2 becomes 0.9 with ratio
				// 4.5, or 0.5 with the overcast ratio 2.5.
				myTempHsl.setL(Math.min(1, airSnowRatio * myTempHsl.getL()));
				ll = ColorModelConverter.hslToColor(myTempHsl);
			}
			else if (LightModel.MATERIAL_SNOW.equals(material)) {
				myTempHsl = ColorModelConverter.colorToHsl(ll, myTempHsl);
				myTempHsl.setL(Math.min(1, myTempHsl.getL() * LightModel.DEFAULT_SNOW_REFLECTION_RATIO));
				int cc = ColorModelConverter.hslToColor(myTempHsl);
				// The snow color is brightened by 2.5, then tinted toward the unbrightened ambient
				// color by the overcast phase, in the same call pattern as the ambient overcast
				// blend.
				ll = ColorUtil.tintColor(cc, ll, factor);
			}
		}

		fillVectorWithLightAndCover(out, ll, cover);
	}


	private static void fillVectorWithLightAndCover (float[] out, int ll, int cover)
	{
		fillVectorWithLightAndCover(out, ll, cover, 1);
	}


	/**
	 * The cover alpha is divided by 256, so 128 gives 0.5. Indices 0 to 2 hold the light RGB times
	 * (1 - ca*alpha)*alpha/256 (255 gives about 0.498 at ca 0.5), index 3 holds alpha, indices 4
	 * to 6 hold the cover RGB premultiplied by ca*alpha/255, and index 7 is 0.
	 */
	private static void fillVectorWithLightAndCover (float[] out, int ll, int cover, float alpha)
	{
		float ca = (cover >> 24 & 0xff) / 256.0f;
		int lr = ll >>16 & 0xff;
		int lg =ll >>8 & 0xff;
		int lb = ll & 0xff;
		float colorFactor = (1 - ca * alpha) * alpha / 256.0f;
		out[0] = lr* colorFactor; out[1] = lg * colorFactor; out[2] = lb * colorFactor; out[3] = alpha;
		float ca2 = ca * alpha / 255.0f;
		out[4] = (cover >> 16 & 0xff) * ca2;
		out[5] = (cover >> 8 & 0xff) * ca2;
		out[6] = (cover & 0xff) * ca2;
		out[7] = 0;
	}


	/**
	 * The moment model is applied before the deferred validate action, so changes it reports
	 * through onMomentModelChange can join the pending delta.
	 */
	public void apply ()
	{
		momentModel.apply();
		myValidateAction.apply();
	}


	/**
	 * Every call invalidates the deferred action, even when a delta is already pending.
	 */
	public YoStageModelDelta requestDelta ()
	{
		if (myDelta == null) myDelta = new YoStageModelDelta();
		myValidateAction.invalidate();
		return myDelta;
	}


	public YoStageCoreTextures getCoreTextures ()
	{
		return myCoreTextures;
	}


	/**
	 * Play state is forwarded to the ticker and thunder only when it changes.
	 */
	public void setPlay (boolean value)
	{
		if (myIsPlay != value) {
			myIsPlay = value;
			ticker.setPlay(value);
			thunder.setPlay(value);
		}
	}


	public Location getLocation()
	{
		return momentModel.location;
	}


	public Weather getWeather()
	{
		return momentModel.weather;
	}


	public MomentDay getDay()
	{
		return momentModel.day;
	}


	public MomentAstro getAstro()
	{
		return momentModel.astro;
	}


	public Range getWidthRange ()
	{
		return myWidthRange;
	}


	@Override
	public String toString ()
	{
		return super.toString() + ", name=" + name;
	}
}
