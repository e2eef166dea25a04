/*
 * An interactive day timeline for one location. A weather layer sits at the top, temperature
 * labels in the middle and a time layer at the bottom, and a cursor is drawn above them at the
 * moment's time. A touch or drag turns x into a time of the moment's day and sets the owned
 * Moment; whenever the chosen time is not after now, the Moment goes live instead. The layers read
 * that Moment, the location and the MomentModel back through this class's getters. A minute timer,
 * a date change monitor and moment changes reposition the cursor and invalidate the layers. When a
 * limited day count is set and the moment is far enough from today, a disabled notice button
 * replaces the weather and temperature layers.
 */
package yo.lib.ui.timeBar;

import java.util.Date;

import rs.lib.DeviceProfile;
import rs.lib.controls.RsButton;
import rs.lib.controls.RsControl;
import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Point;
import rs.lib.pixi.RsMotionEvent;
import rs.lib.pixi.Sprite;
import rs.lib.texture.TextureAtlas;
import rs.lib.time.DateChangeMonitor;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import rs.lib.util.Timer;

import yo.lib.YoLibrary;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;

public class TimeBar extends RsControl {
	private DisplayObject mySkin;

	private Location myLocation;
	private Moment myMoment;
	private MomentModel myMomentModel;

	/**
	 * Ticks every 60 s while the moment is live, so the cursor and layers follow real time.
	 */
	private Timer myLiveMinuteTimer;
	private DisplayObjectContainer myContent;
	private DisplayObjectContainer myContentContainer;
	TimeLayer myTimeLayer;
	WeatherLayer myWeatherLayer;
	TemperatureLayer myTemperatureLayer;
	private TimeBarCursor myCursor;

	/**
	 * Space kept below the time layer; half of it is used as the bottom margin.
	 */
	public float gap = 8;

	public Signal onDragFinish;
	/**
	 * The drag anchor is set on touch down and cleared on touch end; moves are ignored while it is
	 * null.
	 */
	private Point myDragStartPoint;
	private long myDragStartLocalMs;
	private DateChangeMonitor myDateChangeMonitor;
	/**
	 * -1 until setLight stores a value, so any first value other than -1 is applied.
	 */
	private float myLight = -1;
	/**
	 * Margin on each side; hours 0 to 24 map onto the width minus two side gaps.
	 */
	public float sideGap = 50;
	/**
	 * -1 turns the limited-day notice off.
	 */
	private int myLimitedDayCount = -1;
	private RsButton myLimitedButton;

	private EventListener onMotionSignal = new EventListener() {

		@Override
		public void onEvent(Event e) {
			// Any event that is neither down nor move, such as an up, ends the drag.
			RsMotionEvent me = (RsMotionEvent)e;

			if (me.isDown()) {
				onTouchBegan(me);
			}
			else if (me.isMove()) {
				onMove(me);
			}
			else {
				onTouchEnd(me);
			}

		}
	};

	private EventListener onMinuteTick = new EventListener() {
		@Override
		public void onEvent (Event event) {
			updateCursor();
			myWeatherLayer.invalidate();
			myTemperatureLayer.invalidate();
			invalidateAll();
		}
	};

	private EventListener onMomentChange = new EventListener() {

		// A moment change moves only the live mark and the cursor; the layers refresh on the
		// minute tick or a date change.
		@Override
		public void onEvent(Event event) {
			myTimeLayer.invalidateLiveMark();
			updateCursor();
		}
	};

	private EventListener onDateChange = new EventListener() {

		@Override
		public void onEvent(Event event) {
			updateCursor();
			myTemperatureLayer.invalidate();
			myWeatherLayer.invalidate();
			invalidateAll();
		}
	};

	/**
	 * The cursor is added after the content container, so it draws above every layer.
	 */
	public TimeBar(Location location, MomentModel momentModel) {
		name = "TimeBar";

		myLocation = location;
		myMomentModel = momentModel;
		myMoment = new Moment();

		setInteractive(true);

		myLiveMinuteTimer = new Timer(60000);
		myLiveMinuteTimer.onTick.add(onMinuteTick);

		myContentContainer = new DisplayObjectContainer();
		myContent = new DisplayObjectContainer();
		myContentContainer.addChild(myContent);

		addChild(myContentContainer);
		myTimeLayer = new TimeLayer(this);
		myContent.addChild(myTimeLayer);

		myWeatherLayer = new WeatherLayer(this);
		myContent.addChild(myWeatherLayer);

		myTemperatureLayer = new TemperatureLayer(this);
		myContent.addChild(myTemperatureLayer);

		myCursor = new TimeBarCursor(this);
		addChild(myCursor);

		myMoment.onChange.add(onMomentChange);

		startTouchListening();

		// Starts or stops the minute timer from the new Moment's live state.
		validateMinuteTimer();

		onDragFinish = new Signal();
	}

	@Override
	protected void doStageAdded() {
		super.doStageAdded();
		// The monitor is created on each stage add and disposed in doStageRemoved, so it exists
		// only while on stage.
		myDateChangeMonitor = new DateChangeMonitor(myMoment);
		myDateChangeMonitor.onChange.add(onDateChange);

	}


	@Override
	protected void doStageRemoved() {
		myDateChangeMonitor.onChange.remove(onDateChange);
		myDateChangeMonitor.dispose();
		super.doStageRemoved();
	}

	public void startTouchListening() {
		onMotion.add(onMotionSignal);
	}

	public void stopTouchListening() {
		onMotion.remove(onMotionSignal);
	}

	@Override
	protected void doLayout() {
		super.doLayout();

		// Repositions children only on a full or size invalidation.
		if (myIsAllInvalid || myIsSizeInvalid) {
			if (mySkin != null) DisplayUtil.hackSetSize(mySkin, getWidth(), getHeight());
			float sg = 4 * DeviceProfile.dpiScale;
			if (DeviceProfile.isTablet) {}
			// The weather layer spans only the track, offset by sideGap; the temperature and time
			// layers take the full width and apply sideGap themselves.
			myWeatherLayer.setWidth(getWidth() - sideGap * 2);
			myWeatherLayer.validate();
			myWeatherLayer.setX((float)Math.floor(sideGap));
			myWeatherLayer.setY((float)Math.floor(sg));

			float y = sg + myWeatherLayer.getHeight();

			myTemperatureLayer.setWidth(getWidth());
			myTemperatureLayer.apply();

			myTimeLayer.setWidth(getWidth());
			myTimeLayer.validate();
			myTimeLayer.setX(0);
			// Stacks upward from the bottom: the time layer sits above a gap/2 margin, and the
			// temperature layer sits directly above it.
			myTimeLayer.setY((float)Math.floor(getHeight() - myTimeLayer.getHeight() - gap / 2));

			myTemperatureLayer.setX(0);
			myTemperatureLayer.setY((float)Math.floor(myTimeLayer.getY() - myTemperatureLayer.getHeight()));

			Date momentDate = myMoment.requestLocalTime();
			Date todayDate = TimeUtil.createLocalTime(myMoment.getTimeZone());

			boolean isLimitedDay = false;

			// A day delta equal to the count already counts as limited; -1 skips the check
			// entirely.
			if (myLimitedDayCount != -1) {
				int dayDelta = (int)TimeUtil.getDayDelta(momentDate, todayDate);
				isLimitedDay = dayDelta >= myLimitedDayCount;
			}

			if (isLimitedDay) {
				// The button is created once on demand and kept; after that only its visibility
				// changes.
				if (myLimitedButton == null) {
					myLimitedButton = createLimitedButton();
					addChild(myLimitedButton);
				}
				myLimitedButton.validate();

				myLimitedButton.setX(getWidth() / 2 - myLimitedButton.getWidth() / 2);
				// Centres the button vertically over the area from the top down to the temperature
				// layer's bottom.
				myLimitedButton.setY((myTemperatureLayer.getY() + myTemperatureLayer.getHeight()) / 2 - myLimitedButton.getHeight() / 2);
			}

			if (myLimitedButton != null) {
				myLimitedButton.setVisible(isLimitedDay);
			}
			myWeatherLayer.setVisible(!isLimitedDay);
			myTemperatureLayer.setVisible(!isLimitedDay);

			updateCursor();
		}
	}


	final void updateCursor() {
		// The skin is switched before validate and before the y position, because both depend on
		// the skin's size.
		Date localTime = myMoment.createLocalTime();

		myCursor.setLive(myMoment.isLive());
		myCursor.validate();

		float x = getXForTime(localTime);

		myCursor.setX((float)Math.floor(x - 3 * DeviceProfile.dpiScale));
		myCursor.setY((float)Math.floor(getHeight() - myTimeLayer.getHeight() / 2 - myCursor.getHeight() / 2));
	}


	/**
	 * A disabled button used only as a notice, with a faded lock icon to the right of the text.
	 */
	private RsButton createLimitedButton() {
		RsButton button = new RsButton();
		button.setEnabled(false);
		button.name = "yo-transparent-button";
		button.requestLabel().setText(RsLocale.get("Weather forecast is limited"));

		TextureAtlas atlas = YoLibrary.getThreadInstance().uiAtlas;
		Sprite lockIcon = new Sprite(atlas.createTexture("lock"));
		lockIcon.setAlpha(0.2F);
		button.setDefaultIcon(lockIcon);
		button.setGap(10 * DeviceProfile.dpiScale);
		button.setIconAlign(RsButton.ICON_ALIGN_RIGHT);

		return button;
	}


	/**
	 * Clamps x to the track and turns it into an hour of the moment's day, e.g. track 960 with
	 * sideGap 50: x 530 gives 480/960*24 = 12 hours. That hour is set only if it lies after now;
	 * otherwise the moment goes live.
	 */
	final void onTouchBegan(RsMotionEvent me) {
		Point p = new Point(me.getX(), me.getY());
		DisplayUtil.globalToLocal(this, p, p);

		float trackWidth = getWidth() - sideGap * 2;
		float curTimeRealHour = Math.min(1, Math.max(0, p.x - sideGap) / trackWidth) * 24;


		Date date = getMoment().createLocalTime();
		TimeUtil.floorToDate(date);
		date.setTime(date.getTime() + (long)Math.floor(curTimeRealHour * 3600000));
		Date nowDate = TimeUtil.createLocalTime(getMoment().getTimeZone());

		if (date.getTime() > nowDate.getTime()) {
			getMoment().setLocalRealHour(curTimeRealHour);
		}
		else {
			getMoment().goLive();
		}

		myMoment.apply();
		myDragStartPoint = p;
		// The drag base is the moment's resulting time, not the tapped time, so drags that start
		// after a snap to live begin from now.
		myDragStartLocalMs = getMoment().requestLocalTime().getTime();
	}

	/**
	 * One full track width of drag equals 24 hours, e.g. half the track moves 12 hours from the
	 * drag start; a result not after now goes live.
	 */
	final void onMove(RsMotionEvent me) {
		Point p = new Point(me.getX(), me.getY());
		DisplayUtil.globalToLocal(this, p, p);

		if (myDragStartPoint != null) {

			float dx = p.x - myDragStartPoint.x;

			float trackWidth = getWidth() - sideGap * 2;
			float dragHours = dx / trackWidth * 24;
			float dragrFraction = dragHours / 24;

			long dragDelayMs = (long)(dragrFraction * 24 * 1000 * 3600);

			long dragMs = myDragStartLocalMs + dragDelayMs;
			Date nowDate = TimeUtil.createLocalTime(getMoment().getTimeZone());

			if (dragMs > nowDate.getTime()) {
				getMoment().setLocalTimeMs(dragMs);
			}
			else {
				getMoment().goLive();
			}
			myMoment.apply();
		}
	}

	final void onTouchEnd(RsMotionEvent me) {
		myDragStartPoint = null;
		// Signals listeners that a drag ended; the payload is always null.
		onDragFinish.dispatch(null);
	}

	/**
	 * Example: width 1060 and sideGap 50 put 18:00 at 0.75*960+50 = 770.
	 */
	public float getXForTime(Date time) {
		float timePortion = TimeUtil.getRealHour(time) / 24;

		float x = (timePortion * (getWidth() - sideGap * 2) + sideGap);

		return x;
	}

	private void validateMinuteTimer() {
		if (myMoment.isLive()) {
			myLiveMinuteTimer.start();
		}
		else {
			myLiveMinuteTimer.stop();
		}
	}


	/**
	 * A value equal to the stored one does nothing.
	 */
	public void setLight(int value) {
		if (myLight != value) {
			myLight = value;
			updateBackLight();
			myTemperatureLayer.setColor(0);
			myTimeLayer.setColor(0);
		}
	}

	private void updateBackLight() {
	}


	public Location getLocation() {
		return myLocation;
	}

	public Moment getMoment() {
		return myMoment;
	}

	/**
	 * The owned Moment instance is never replaced, so the listeners attached to it stay in place.
	 */
	public void setMoment(Moment moment) {
		myMoment.assign(moment);
	}

	public MomentModel getMomentModel() {
		return myMomentModel;
	}

	/**
	 * The skin goes in at index 0 of the content, so it draws behind the layers; doLayout sizes it
	 * to the bar.
	 */
	public void setSkin(DisplayObject skin) {
		if (mySkin != skin) {
			if (mySkin != null) {
				myContent.removeChild(mySkin);
			}

			mySkin = skin;
			if (mySkin != null) {
				myContent.addChildAt(mySkin, 0);
			}
		}
	}

	/**
	 * Invalidates everything so that doLayout re-checks whether the notice button is shown.
	 */
	public void setLimitedDayCount(int value) {
		if (myLimitedDayCount != value) {
			myLimitedDayCount = value;
			invalidateAll();
		}
	}

	public int getLimitedDayCount() {
		return myLimitedDayCount;
	}


	public TemperatureLayer getTemperatureLayer() {
		return myTemperatureLayer;
	}

	public TimeLayer getTimeLayer() {
		return myTimeLayer;
	}

	public WeatherLayer getWeatherLayer() {
		return myWeatherLayer;
	}

	public TimeBarCursor getCursor() {
		return myCursor;
	}
}
