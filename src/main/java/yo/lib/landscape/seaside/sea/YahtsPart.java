/*
 * Keeps the sea populated with yacht child parts. The target count comes from temperature and
 * thunderstorms, and the parts are only wanted while a local-time monitor reports the wake state.
 * That monitor is built from the day's sunrise and sunset. When yachts become wanted, the sea is
 * filled at once, and a timer then adds one more per tick while fewer than the target exist.
 * doStart must run before doAttach because it creates the monitor, and myNeed and myExpectedCount
 * are shared by the listeners and update().
 */
package yo.lib.landscape.seaside.sea;

import java.util.ArrayList;
import java.util.Date;

import rs.lib.astro.RiseSetTime;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.time.LocalTimeMonitor;
import rs.lib.time.LocalTimeMonitorEvent;
import rs.lib.time.TimeUtil;
import rs.lib.util.MathUtil;
import rs.lib.util.RsUtil;
import rs.lib.util.Timer;

import yo.lib.model.weather.model.Weather;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class YahtsPart extends LandscapePart {

	private LocalTimeMonitor mySleepMonitor;
	private EventListener tickSpawn = new EventListener() {

		@Override
		public void onEvent(Event event) {
			updateNextSpawn();
			// The timer is re-armed first, so a tick that is skipped here still schedules the next
			// one.
			if (!myNeed) return;
			if (myExpectedCount <= myChildren.size()) return;
			float t = stageModel.getWeather().temperature.getValue();
			// Freezing weather blocks spawning at once, even before the expected count has been
			// recomputed.
			if (!Float.isNaN(t) && t <= 0) return;
			addYahtPart().startMotion();
		}

	};
	private EventListener onSleepChange = new EventListener() {

		@Override
		public void onEvent(Event event) {
			boolean need = findNeed();
			if (myNeed != need) {
				myNeed = need;
				if (!myNeed)
					removeAll();
				else
					saturate();
			}
		}
	};
	private boolean myNeed = false;
	private int myExpectedCount = 0;
	private Timer mySpawnTimer = new Timer(1000, 1);

	@Override
	protected void doStart() {
		mySleepMonitor = new LocalTimeMonitor(stageModel.moment);
	}

	@Override
	protected void doDispose() {
		if (mySleepMonitor != null)
			mySleepMonitor.dispose();
	}

	@Override
	protected void doAttach() {
		updateSleepMonitor();
		myExpectedCount = findExpectedCount();
		myNeed = findNeed();
		if (myNeed)
			saturate();

		mySleepMonitor.onEvent.add(onSleepChange);

		mySpawnTimer.onTick.add(tickSpawn);
		updateNextSpawn();
	}

	@Override
	protected void doDetach() {
		removeAll();

		mySleepMonitor.onEvent.remove(onSleepChange);
		mySpawnTimer.onTick.remove(tickSpawn);
		mySpawnTimer.stop();
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		if (delta.all || delta.day) {
			updateSleepMonitor();
			update();
		}
	}

	final void update() {
		boolean dirty = false;
		int count = findExpectedCount();
		if (myExpectedCount != count) {
			myExpectedCount = count;
			dirty = true;
		}

		boolean need = findNeed();
		if (myNeed != need) {
			myNeed = need;
			dirty = true;
		}
		// Any change to the count or the need clears every yacht and refills from scratch instead
		// of adjusting the difference.
		if (dirty) {
			removeAll();
			if (myNeed)
				saturate();
			updateNextSpawn();
		}
	}

	private boolean findNeed() {
		return RsUtil.equal(mySleepMonitor.getState(), "wake") && myExpectedCount != 0;
	}

	final void updateNextSpawn() {
		boolean start = isPlay() && myNeed && myExpectedCount > myChildren.size();
		// Stopping first makes a new delay take effect and halts spawning whenever the start
		// condition fails.
		mySpawnTimer.stop();

		if (start) {

			float speedPpf = Math.abs(getDpiScale() * findYahtSpeedMps());
			// Wind 2 is raised to 4, giving 16 times 0.05, or 0.8. At dpi scale 1 and 4 expected
			// yachts, this is 1/0.8 times 50000 divided by 4, or 15625 ms.
			long spawnPeriod = (long)(1f / speedPpf * 50f * 1000f / myExpectedCount);
			mySpawnTimer.setDelay(spawnPeriod);
			mySpawnTimer.reset();
			mySpawnTimer.start();
		}
	}

	private int findExpectedCount() {
		Weather weather = stageModel.getWeather();
		int num = 0;

		// Temperature
		float t = weather.temperature.getValue();
		// An unknown temperature is treated as a mild 10 degrees, so yachts still appear.
		if (Float.isNaN(t))
			t = 10;
		if (t <= 0)
			return 0;
		double alpha = MathUtil.linearReflection(t, 1f, 30f, 1f, 12f);
		num = Math.round((float)alpha);

		if (weather.sky.thunderstorm.have() && num > 2)
			num = 2;

		return num;
	}

	private void updateSleepMonitor() {
		RiseSetTime rst = stageModel.getDay().getSunRiseSetTime();

		Date riseTime = rst.getRiseTime();
		Date setTime = rst.getSetTime();
		ArrayList<LocalTimeMonitorEvent> events = new ArrayList<LocalTimeMonitorEvent>();

		// sometimes sun does not set
		if (riseTime != null && setTime != null) {
			// Sleep begins one hour after the sunset hour, and wake begins at the sunrise hour.
			events.add(new LocalTimeMonitorEvent(TimeUtil.getRealHour(setTime) + 1, "sleep"));
			events.add(new LocalTimeMonitorEvent(TimeUtil.getRealHour(riseTime), "wake"));
		}
		mySleepMonitor.setEvents(events);
	}

	@Override
	protected void doPlay(boolean play) {
		updateNextSpawn();
	}

	void onYahtFloatFinish(YahtPart yahtPart) {
		yahtPart.dispose();
		if (myExpectedCount > myChildren.size())
			addYahtPart().startMotion();
	}

	final YahtPart addYahtPart() {
		return addYahtPart(-1);
	}

	private YahtPart addYahtPart(int channel) {
		if (channel == -1)
			channel = randomizeChannelIndex();
		YahtPart yahtPart = new YahtPart(channel);
		add(yahtPart);

		// A yacht that gets no date of birth once added is detached again, and null is returned.
		if (yahtPart.getDob() == null) {
			remove(yahtPart);
			yahtPart = null;
		}
		return yahtPart;
	}

	private void saturate() {
		int count = myExpectedCount;
		for (int i = 0; i < count; i++) {
			YahtPart yaht = addYahtPart();
			if (yaht != null)
				yaht.startMotion(true);
		}
	}

	private int randomizeChannelIndex() {
		int index = 0;
		float r = (float)Math.random();
		// This gives channel 2 with a 20% chance, channel 1 with 40% and channel 0 with 40%.
		if (r < 0.2f)
			index = 2;
		else if (r < 0.6f)
			index = 1;
		return index;
	}

	float findYahtSpeedMps() {
		float windSpeed = stageModel.getWindSpeed2d();

		// Wind below magnitude 4 is raised to 4 with its sign kept, and zero wind becomes -4.
		if (Math.abs(windSpeed) < 4) {
			windSpeed = windSpeed > 0 ? 4 : -4;
		}
		float speed = windSpeed;
		// Multiplying by the absolute value squares the magnitude but keeps the direction's sign.
		float speed2 = speed * Math.abs(speed);
		return speed2 * 0.05f;
	}

	public Sea getSea() {
		return (Sea)myParent;
	}
}
