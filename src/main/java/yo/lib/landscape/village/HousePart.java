/*
 * Drives the village house's lit windows and its chimney smoke. doStart builds a sleep monitor and
 * a date-change monitor on the stage moment, a light-switch timer and a HouseSmoke child. doAttach
 * subscribes to those monitors, and doDetach unsubscribes. Windows show only when it is dark for
 * humans and the sleep state is not "sleep". While they show and the part plays, the timer fires
 * after a random one to three minutes to recheck visibility. A day change rerolls the lit windows
 * and rebuilds the sleep schedule, which runs later on weekends.
 */
package yo.lib.landscape.village;

import java.util.ArrayList;
import java.util.List;

import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.time.DateChangeMonitor;
import rs.lib.time.LocalTimeMonitor;
import rs.lib.time.LocalTimeMonitorEvent;
import rs.lib.time.Moment;
import rs.lib.util.RsUtil;
import rs.lib.util.Timer;

import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class HousePart extends LandscapePart {
	private static final String STATE_SLEEP = "sleep";
	/**
	 * HouseSmoke and VillageLandscape use this value for the smoke tint, the static trees and
	 * fence, and the garland, so they stay in step with the house.
	 */
	public static float DISTANCE = 700.0F;
	/**
	 * Each number in each group names a child "window<N>_mc" under lights_mc.
	 * randomizeWindowLights lights each one independently with a 50% chance, so the grouping does
	 * not affect the result.
	 */
	private static final int[][] ROOMS = { { 1 }, { 2 }, { 6 }, { 3, 4, 5 } };
	private LocalTimeMonitor mySleepMonitor;
	private DateChangeMonitor myDateChangeMonitor;
	private Timer mySwitchLightTimer;
	private EventListener tickSwitchLight = new SwitchLightTickListener(this);
	private EventListener onDateChange = new DateChangeListener(this);
	private HouseSmoke mySmoke;

	public HousePart(String id) {
		super(id);
	}

	/**
	 * All monitors, the timer and the smoke exist only after this runs, and the attach, detach and
	 * update methods depend on them.
	 */
	protected void doStart() {
		Moment m = this.stageModel.momentModel.moment;
		this.mySleepMonitor = new LocalTimeMonitor(m);
		this.myDateChangeMonitor = new DateChangeMonitor(m);

		this.mySwitchLightTimer = new Timer(1000L, 1);
		this.mySwitchLightTimer.onTick.add(this.tickSwitchLight);

		this.mySmoke = new HouseSmoke();
		add(this.mySmoke);
	}

	/**
	 * doStart creates the sleep monitor together with the date monitor and timer, so its null
	 * check covers all three.
	 */
	protected void doDispose() {
		if (this.mySleepMonitor != null) {
			this.mySleepMonitor.dispose();
			this.myDateChangeMonitor.dispose();
			this.mySwitchLightTimer.onTick.remove(this.tickSwitchLight);
			this.mySwitchLightTimer = null;
		}
	}

	protected void doAttach() {
		// The schedule must be set before update() reads the sleep state in updateWindowLights.
		updateSleepMonitor();
		this.mySleepMonitor.onEvent.add(this.onSleepChange);
		this.myDateChangeMonitor.onChange.add(this.onDateChange);

		update();
		randomizeWindowLights();
		// Last, so the timer gets a fresh delay and starts only if the lights are visible and the
		// part is playing.
		randomizeSwitchLightTimer();
	}

	protected void doDetach() {
		this.mySleepMonitor.onEvent.remove(this.onSleepChange);
		this.mySwitchLightTimer.stop();
		this.myDateChangeMonitor.onChange.remove(this.onDateChange);
	}

	protected void doPlay(boolean play) {
		updateSwitchLightTimer();
	}

	/**
	 * A full change rerolls the windows and redoes all colors. A light-only change just recolors
	 * and rechecks window visibility.
	 */
	protected void doStageModelChange(YoStageModelDelta delta) {
		if (delta.all) {
			randomizeWindowLights();
			update();
		} else if (delta.light) {
			updateLight();
		}
	}

	private void update() {
		updateLight();
	}

	private void updateLight() {
		String groundType = VillageUtil.getSnowWhenWinter(this.stageModel);
		setDistanceColorTransform(DisplayUtil.findImage(getContentDob(),
				"body_mc"), DISTANCE, groundType);
		updateWindowLights();
	}

	final void updateWindowLights() {
		DisplayObjectContainer parent = (DisplayObjectContainer) getDob();
		DisplayObjectContainer lights = (DisplayObjectContainer) parent
				.getChildByName("lights_mc");
		// The lights are hidden while the sleep monitor is in "sleep". Any other state counts as
		// awake.
		boolean visible = (this.stageModel.light.isDarkForHuman())
				&& (!RsUtil.equal(this.mySleepMonitor.getState(), "sleep"));
		if (visible != lights.isVisible()) {
			lights.setVisible(visible);
		}
		// Hidden lights need no switching, so the timer stops. Visible lights restart it and get
		// the "light" tint at DISTANCE.
		if (!visible) {
			this.mySwitchLightTimer.stop();
		} else {
			updateSwitchLightTimer();
			int len = lights.children.size();
			for (int i = 0; i < len; i++) {
				DisplayObject item = lights.getChildAt(i);
				setDistanceColorTransform(item, DISTANCE, "light");
			}
		}
	}

	final void randomizeWindowLights() {
		DisplayObjectContainer parent = (DisplayObjectContainer) getDob();
		DisplayObjectContainer lights = (DisplayObjectContainer) parent
				.getChildByName("lights_mc");
		for (int i = 0; i < ROOMS.length; i++) {
			int[] room = ROOMS[i];
			for (int j = 0; j < room.length; j++) {
				int roomIndex = room[j];
				boolean visible = Math.random() < 0.5D;
				lights.getChildByName("window" + roomIndex + "_mc")
						.setVisible(visible);
			}
		}
	}

	final void randomizeSwitchLightTimer() {
		// Gives a random 60 to 180 seconds. The cast truncates to whole seconds, so a random value
		// of 0.5 gives 120 s, a 120000 ms delay.
		double diff = 60.0D + Math.random() * 2.0D * 60.0D;
		this.mySwitchLightTimer.setDelay((long) diff * 1000L);

		// Resetting makes the new delay count from now. updateSwitchLightTimer then starts the
		// timer only if the part plays and the lights show.
		this.mySwitchLightTimer.reset();
		updateSwitchLightTimer();
	}

	private void updateSwitchLightTimer() {
		DisplayObjectContainer parent = (DisplayObjectContainer) getDob();
		DisplayObjectContainer lights = (DisplayObjectContainer) parent
				.getChildByName("lights_mc");
		boolean visible = (isPlay()) && (lights.isVisible());
		if (visible)
			this.mySwitchLightTimer.start();
		else
			this.mySwitchLightTimer.stop();
	}

	/**
	 * The "sleep" event marks bedtime and the other event marks waking. Weekdays sleep from hour
	 * 23.5 to hour 7; weekends sleep from hour 2 to hour 10.
	 */
	final void updateSleepMonitor() {
		float h1 = 23.5F;
		float h2 = 7.0F;
		if (this.stageModel.momentModel.day.isWeekend()) {
			h1 = 2.0F;
			h2 = 10.0F;
		}
		List<LocalTimeMonitorEvent> events = new ArrayList<LocalTimeMonitorEvent>();
		events.add(new LocalTimeMonitorEvent(h1, "sleep"));
		events.add(new LocalTimeMonitorEvent(h2, ""));
		this.mySleepMonitor.setEvents((ArrayList) events);
	}

	/**
	 * A change of sleep state only rechecks window visibility and the timer. It does not reroll
	 * which windows are lit.
	 */
	private EventListener onSleepChange = new EventListener() {
		public void onEvent(Event event) {
			HousePart.this.updateWindowLights();
		}
	};
}
