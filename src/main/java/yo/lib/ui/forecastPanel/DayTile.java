/*
 * One tappable tile of a ForecastPanel, which has two forms. The today tile shows "Today" and the
 * date. A forecast tile shows a short date title, a sky icon and the temperature for its own
 * Moment, or a lock stub on limited days. Content is rebuilt lazily: invalidateContent and
 * validateActivity set myIsContentInvalid, and the next doLayout runs updateContent before laying
 * out. The tile counts as active only while it is on stage and visible; activation subscribes to
 * the host location's changes and to touch, and deactivation removes them. On release, the tile
 * moves the host moment to its day, or to live for today, and reports the tap to the host.
 */
package yo.lib.ui.forecastPanel;

import java.util.Date;

import rs.lib.DeviceProfile;
import rs.lib.color.CtvUtil;
import rs.lib.controls.RsControl;
import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.RsSkinnedContainer;
import rs.lib.controls.layout.HorizontalLayout;
import rs.lib.controls.layout.VerticalLayout;
import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;
import rs.lib.locale.TimeLocale;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.MovieClip;
import rs.lib.pixi.Point;
import rs.lib.pixi.RsMotionEvent;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Stage;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import rs.lib.unit.UnitManager;
import rs.lib.util.RsUtil;

import yo.lib.YoLibrary;
import yo.lib.model.location.weather.ForecastPoint;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.weather.model.Weather;
import yo.lib.model.yodata.YoNumber;
import yo.lib.ui.weather.SkyImageIdPicker;

public class DayTile extends RsSkinnedContainer {

	public static int HOLIDAY_RED = 0xf52d07;
	public static float HOLIDAY_ALPHA = 0.8f;
	private DisplayObjectContainer mySelectedSkin;
	private BitmapText myTitleTxt;
	private BitmapText myTemperatureTxt;
	/**
	 * When set, the next doLayout calls updateContent once before laying out.
	 */
	boolean myIsContentInvalid = false;
	/**
	 * Layout of the row holding the sky icon, temperature and lock stub; the today tile gives it
	 * extra top padding.
	 */
	private HorizontalLayout myHackContentLayout;
	private MovieClip mySkyMc;
	private Weather myWeather;
	private EventListener onLocationChange = new EventListener() {
		public void onEvent(Event e) {
			invalidateContent();
		}
	};

	/**
	 * Routes each motion event to the began, move or end handler by its phase.
	 */
	private EventListener onMotionSignal = new EventListener() {
		public void onEvent(Event e) {
			RsMotionEvent event = (RsMotionEvent) e;
			if(event.isDown()) {
				onTouchBegan(event);
			}
			else
			if(event.isMove()) {
				onTouchMove(event);
			}
			else
			if(event.isUp()) {
				onTouchEnd(event);
			}
		}
	};

	

	/**
	 * fontName, bigFontName and temperatureGap are read in doInit, so they only take effect if set
	 * before the tile is initialised.
	 */
	public String fontName = "medium";

	public String bigFontName = "medium";

	public float temperatureGap = 10;
	
	/**
	 * On limited days the temperature and sky icon are hidden and the lock stub is shown.
	 */
	public boolean limitedDay = false;
	
	private DisplayObjectContainer mySelectedSkinRoundTop;
	
	public boolean isTomorrow = false;
	
	/**
	 * Read in doInit to choose the label font and whether a lock stub is created, so it has to be
	 * set before init.
	 */
	public boolean isToday = false;
	private boolean myIsActive = false;
	private boolean myIsSelected = false;
	private Point myDragStartPoint;
	private Moment myMoment;
	private DisplayObject myLimitedWeatherStub;
	/**
	 * Reused by findForecastTemperature on every call.
	 */
	private YoNumber myTempYoNumber = new YoNumber();
	ForecastPanel myHost;


	

	
	
	/**
	 * createLayout is static because it runs inside the super() call, where instance methods
	 * cannot yet be used.
	 */
	DayTile(ForecastPanel host) {
		super(new RsFlowContainer(createLayout()));
		myHost = host;
		myMoment = new Moment(null);
		name = "dayTile";
		setInteractive(true);
		buttonMode = true;
	}
	
	@Override
	protected void doInit() {
		BitmapText title = DisplayUtil.createSimpleTextField(fontName, 0.7f);
		title.setPivotY(DeviceProfile.dpiScale * 0.0f);
		title.name = "title";
		myTitleTxt = title;
		getContent().addChild(title);
		
		
		
		
		HorizontalLayout hc_layout = new HorizontalLayout();
		RsFlowContainer hc_container = new RsFlowContainer(hc_layout);
		hc_container.name = "hc";
		
		hc_layout.setPaddingTop(DeviceProfile.dpiScale * 0.0f);
		hc_layout.setPaddingBottom(DeviceProfile.dpiScale * 0.0f);
		
		hc_layout.setGap(temperatureGap);
		hc_layout.setVerticalAlign(2);
		
		
		
		myHackContentLayout = hc_layout;
		getContent().addChild(hc_container);
		
		
		
		
		// Sky icon frames come from the "weather_icon" textures at 70% alpha; updateSkyImage later
		// picks the frame.
		MovieClip mc = new MovieClip(YoLibrary.getThreadInstance().uiAtlas.createTextures("weather_icon"));
		mc.name = "sky_icon";
		float[] t = Stage.getThreadInstance().v;
		CtvUtil.alphaTransform(t, 0.7f);
		mc.setColorTransform(t);
		
		
		
		mySkyMc = mc;
		hc_container.addChild(mc);
		
		
		// The today tile uses fontName for its date text, and forecast tiles use bigFontName for
		// the temperature.
		BitmapText temperature = DisplayUtil.createSimpleTextField(isToday ? fontName : bigFontName, 0.6f);
		temperature.name = "temperature";
		myTemperatureTxt = temperature;
		temperature.setColor(0x00000000);
		
		if(isToday && DeviceProfile.isTablet) {
			temperature.setPivotY((float)Math.floor(-10.0f * DeviceProfile.dpiScale));
		}
		hc_container.addChild(temperature);
		
		// Only forecast tiles get the stub, and updateForecastTile relies on it, so that path
		// needs isToday to have been false at init.
		if(!isToday) {
			myLimitedWeatherStub = createLimitedWeatherStub();
			hc_container.addChild(myLimitedWeatherStub);	
		}
		
		
		
		
		
		// Marks the content invalid so that the first layout fills the labels.
		myIsContentInvalid = true;
		invalidateAll();		
	}
	
	private static VerticalLayout createLayout() {
		VerticalLayout layout = new VerticalLayout();
		layout.setPaddingTop(0.0f * DeviceProfile.dpiScale);

		layout.setHorizontalAlign(5);
		layout.setVerticalAlign(2);
		return layout;
	}
	
	@Override
	protected void doDispose() {
		// The location listener is removed only when active, because validateActivity adds it only
		// on activation.
		if(myIsActive) {
			myHost.getLocation().onChange.remove(onLocationChange);
		}
		stopTouchListening();
		myWeather = null;
	}
	
	@Override
	protected void doStageAdded() {
		super.doStageAdded();
		validateActivity();
	}

	@Override
	protected void doStageRemoved() {
		super.doStageRemoved();
		validateActivity();
	}
	
	@Override
	public void setVisible(boolean b) {
		// The early return keeps validateActivity from running when visibility does not change.
		if(isVisible() == b) return;
		super.setVisible(b);
		validateActivity();
	}
	
	private void validateActivity() {
		boolean isActive = stage != null && isVisible();
		// Only transitions act, so the listeners are added or removed once per change.
		if(myIsActive == isActive) return;
		myIsActive = isActive;
		if(isActive) {
			myHost.getLocation().onChange.add(onLocationChange);
			startTouchListening();
			// Content is rebuilt on activation because location changes are not heard while the
			// tile is inactive.
			myIsContentInvalid = true;
			invalidateAll();
		}
		else {
			myHost.getLocation().onChange.remove(onLocationChange);
			stopTouchListening();
		}
	}
	
	public void startTouchListening() {
		onMotion.add(onMotionSignal);
	}
	
	public void stopTouchListening() {
		onMotion.remove(onMotionSignal);
	}
	
	final void onTouchBegan(RsMotionEvent event) {
		myDragStartPoint = new Point(event.getX(), event.getY());
		setPressed(true);
	}
	
	final void onTouchMove(RsMotionEvent event) {
		
		// The drag start point is only checked for presence here; no movement is handled.
		if(myDragStartPoint == null) return;
		
		
	}
	
	final void onTouchEnd(RsMotionEvent event) {
		setPressed(false);
		// The host re-evaluates this tile's visibility before the tap is acted on, and action runs
		// only if isHit reports true.
		myHost.updateTileVisibility(this);
		if(isHit()) {
			action();
		}
	}
	
	
	
	
	@Override
	public void validate() {
		// Invisible tiles skip validation entirely, so pending content stays invalid until the
		// tile is shown.
		if(!isVisible()) return;
		super.validate();
	}

	@Override
	protected void doLayout() {
		// The flag is cleared before rebuilding, and super.doLayout then lays out the updated
		// labels.
		if(myIsContentInvalid) {
			myIsContentInvalid = false;
			updateContent();
		}
		super.doLayout();
	}

	@Override
	protected DisplayObjectContainer doPickSkin() {
		// A pressed or selected tile uses the round-top selected skin when the host is round-top
		// and that skin is set, otherwise the plain selected skin if set; all other cases fall
		// back to the default skin.
		boolean isSelectedSkin = myIsPressed || myIsSelected;
		DisplayObjectContainer skin = null;

		if(isSelectedSkin && mySelectedSkinRoundTop != null && myHost.isRoundTop()) {
			skin = mySelectedSkinRoundTop;
		}
		else
		if(isSelectedSkin && mySelectedSkin != null) {
			skin = mySelectedSkin;
		}
		else {
			skin = myDefaultSkin;
		}
		return skin;
	}
	
	/**
	 * Today sends the host moment live; other tiles set the host's local day from this tile's
	 * moment. Both cases then apply the change and notify the host of the tap.
	 */
	private void action() {
		if(isToday) {
			myHost.getMoment().goLive();
			myHost.getMoment().apply();
		}
		else {
			myHost.getMoment().setLocalDay(getMoment().requestLocalTime());
			myHost.getMoment().apply();
		}
		myHost.onTileTap(this);
	}

	private void updateContent() {
		if(isToday) {
			updateTodayTile();
		}
		else {
			updateForecastTile();
		}
	}
	
	private void updateTodayTile() {
		Date localMoment = myMoment.requestLocalTime();
		
		myTitleTxt.setText(RsLocale.get("Today"));
		
		int mainCr = 0;
		float mainAlpha = 0.7f;
		// Weekend days get the holiday colour and alpha on the title, and other days get black at
		// 0.7.
		if(TimeUtil.isWeekend(localMoment)) {
			mainCr = HOLIDAY_RED;
			mainAlpha = HOLIDAY_ALPHA;
		}

		myTitleTxt.setColor(mainCr);
		myTitleTxt.setAlpha(mainAlpha);

		BitmapText temperature = myTemperatureTxt;

		
		// Date.getMonth is zero-based and getDay counts from Sunday as 0; the locale name lists
		// are indexed with them directly.
		int month = localMoment.getMonth();
		String monthName = TimeLocale.getShortMonthNames().get(month);
		
		String weekday = TimeLocale.getTwoLetterDayNames().get(localMoment.getDay());
		String num = localMoment.getDate() + "";
		String lang = RsLocale.getLocaleLang(RsLocale.getLocale());
		String date  = TimeUtil.formatDateTextParts(weekday, monthName, num, lang);
		myHackContentLayout.setPaddingTop(5.0f * DeviceProfile.dpiScale);
		temperature.setX(0.0f);

		// the today tile shows the date in place of the temperature
		temperature.setText(date);
		
		
		
		// The today tile never shows a sky icon.
		mySkyMc.setVisible(false);
		
		((RsControl)myTemperatureTxt.parent).invalidate();
		
		getContent().invalidate();
	}
	
	private void updateForecastTile() {
		ForecastWeather forecast = myHost.getLocation().weather.forecast;
		

		myWeather = null;
		// The forecast point covering the tile moment's GMT time supplies the weather, and
		// myWeather stays null when no point is found.
		ForecastPoint p = forecast.findForecastPointForGmt(myMoment.requestGmt());
		if(p != null) {
			myWeather = p.getWeather();
		}
		
		Date localMoment = myMoment.requestLocalTime();
		
		myTitleTxt.setText(formatTitle(localMoment));

		int mainCr = 0;
		float mainAlpha = 0.7f;

		
		
		
		if(TimeUtil.isWeekend(localMoment)) {
			mainCr = HOLIDAY_RED;
			mainAlpha = HOLIDAY_ALPHA;
		}

		myTitleTxt.setColor(mainCr);
		myTitleTxt.setAlpha(mainAlpha);
		
		updateTemperatureLabel(p);
		
		updateSkyImage();
		
		
		
		
		
		
		// The lock stub is visible only on limited days, replacing the temperature and icon, which
		// are hidden there.
		myLimitedWeatherStub.setVisible(limitedDay);
		
		getContent().invalidate();
		((RsFlowContainer)myLimitedWeatherStub.parent).invalidate();
		

	}
	
	
	
	private void updateTemperatureLabel(ForecastPoint forecastPoint) {
		BitmapText temperatureLabel = myTemperatureTxt;
		
		float temperature = findForecastTemperature(forecastPoint);
		// NaN means there is no point, no weather or a limited day, and the label is then hidden
		// rather than showing a placeholder.
		boolean isVisible = !Float.isNaN(temperature) && !limitedDay;
		temperatureLabel.setVisible(isVisible);
		
		if(isVisible) {
			temperatureLabel.setText(UnitManager.geti().formatAspect("temperature", temperature, false));
			((RsControl)temperatureLabel.parent).invalidate();
		}
	}

	private float findForecastTemperature(ForecastPoint forecastPoint) {
		float out = Float.NaN;
		if(!limitedDay && forecastPoint != null && forecastPoint.getWeather() != null) {
			YoNumber yn = myTempYoNumber;
			yn.setNumber(forecastPoint.getWeather().temperature);
			// The temperature starts from the current point and blends towards the next point's
			// value; for example, an interval of 12:00 to 18:00 with the moment at 15:00 gives
			// frac = 3/6 = 0.5.
			if(forecastPoint.getNext() != null && forecastPoint.getNext().getWeather() != null) {
				// interpolate towards the next point by the position of the moment inside the current interval
				float frac = (float)(myMoment.requestGmt().getTime() - forecastPoint.getStart().getTime()) / (float)(forecastPoint.getEnd().getTime() - forecastPoint.getStart().getTime());
				yn.interpolate(forecastPoint.getNext().getWeather().temperature, frac);
			}
			out = yn.getValue();
		}
		return out;
	}
	
	
	
	private void updateSkyImage() {
		// The icon is hidden on limited days, when there is no weather, and when the picker
		// returns "unsupported".
		boolean doShowIcon = limitedDay  ? false : (myWeather != null);
		if(!doShowIcon) {
			mySkyMc.setVisible(false);
			return;
		}
		SkyImageIdPicker packageMap = YoLibrary.getThreadInstance().getSkyImageIdPicker();
		String id = packageMap.pickForDayTime(myWeather, false);
		doShowIcon = !RsUtil.equal(id, "unsupported");
		mySkyMc.setVisible(doShowIcon);
		if(doShowIcon) {
			int index = packageMap.getSkyIconIndex(id);
			mySkyMc.gotoAndStop(index);
			((RsControl)mySkyMc.parent).invalidate();
		}
		
	}

	/**
	 * The lock sprite is drawn at 20% alpha.
	 */
	private DisplayObject createLimitedWeatherStub() {
		Sprite stub = new Sprite(YoLibrary.getThreadInstance().uiAtlas.createTexture("lock"));
		float[] t = Stage.getThreadInstance().v;
		CtvUtil.alphaTransform(t, 0.2f);
		stub.setColorTransform(t);
		
		return stub;
	}

	private String formatTitle(Date localTime) {
		String lang = RsLocale.getLocaleLang(RsLocale.getLocale());
		return TimeUtil.formatDateShort(localTime, lang);
	}

	public Moment getMoment() {
		return myMoment;
	}

	public void setSelected(boolean b) {
		if(myIsSelected == b) return;
		myIsSelected = b;
		// Selection adds floor(4 × dpiScale) padding on both sides, for example 6 at dpiScale 1.5;
		// the today tile keeps its left padding at 0.
		paddingRight = paddingLeft = (float)(b ? Math.floor(4.0f * DeviceProfile.dpiScale) : 0);
		if(isToday) {
			paddingLeft = 0;
		}
		invalidateAll();
	}
	
	public boolean getSelected() {
		return myIsSelected;
	}

	public void setSelectedSkin(DisplayObjectContainer skin) {
		// An unchanged skin is ignored, so the skin is re-picked only when it really changes.
		if(mySelectedSkin == skin) return;
		mySelectedSkin = skin;
		invalidateSkin();
	}
	
	public void setSelectedSkinRoundTop(
			DisplayObjectContainer skin) {
		if(mySelectedSkinRoundTop == skin) return;
		mySelectedSkinRoundTop = skin;
		invalidateSkin();
		
	}
	
	public BitmapText getTitleLabel() {
		return myTitleTxt;
	}
	
	public BitmapText getTemperatureLabel() {
		return myTemperatureTxt;
	}
	
	/**
	 * Requests a content rebuild on the next layout, which is skipped while the tile is invisible.
	 */
	public void invalidateContent() {
		myIsContentInvalid = true;
		invalidate();

	}




}
