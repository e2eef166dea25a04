/*
 * Keeps the valley's wind sound in step with the stage model. It listens to stage model changes
 * and copies season, temperature, wind speed, rain intensity and sun state into a shared
 * UniversalSoundContext. It then lets a WindSoundController pick and run its loop, with the update
 * wrapped between a timer queue reset and apply. start() must be called to subscribe and push the
 * first state, and dispose() unsubscribes and then disposes the wind controller and the context.
 */
package yo.lib.sound;

import rs.lib.astro.AstroUtil;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.time.TimerQueue;

import yo.lib.model.weather.model.Precipitation;
import yo.lib.model.weather.model.Weather;
import yo.lib.stage.model.YoStageModel;
import yo.lib.stage.model.YoStageModelDelta;
import yo.lib.stage.util.DynamicWindModel;

public class ValleySoundController {
	private UniversalSoundContext mySoundContext;
	private WindSoundController myWindController;
	private EventListener onStageModelChange = new EventListener() {

		@Override
		public void onEvent(Event e) {
			// A full or weather delta always reflects the model; an astro-only delta reflects it
			// only when the sun elevation actually changed, so repeated astro ticks with the same
			// elevation cause no sound update.
			boolean updateSound = false;
			YoStageModelDelta d = (YoStageModelDelta)((DeltaEvent)e).delta;
			if (d.all || d.weather) {
				myCurrentSunElevation = myStageModel.momentModel.astro.sunMoonState.sunPosition.elevation;
				updateSound = true;
			} else {
				if (d.momentModelDelta != null && d.momentModelDelta.astro) {
					float e2 = myStageModel.momentModel.astro.sunMoonState.sunPosition.elevation;
					if (myCurrentSunElevation != e2) {
						myCurrentSunElevation = e2;
						updateSound = true;
					}
				}
			}
			if (!updateSound) return;
			reflectModel();
		}


	};	
	YoStageModel myStageModel;
	
	/**
	 * Sun elevation last pushed to the sound context; NaN compares unequal to every float, so the
	 * first astro delta always counts as a change.
	 */
	float myCurrentSunElevation;
	
	public ValleySoundController (YoStageModel stageModel, DynamicWindModel wm) {
		myCurrentSunElevation = Float.NaN;
		myStageModel = stageModel;
		mySoundContext = new UniversalSoundContext(stageModel.soundManager);
		mySoundContext.timerQueue = new TimerQueue();
		myWindController = new WindSoundController(mySoundContext, wm);
		// With leaves support off, WindSoundController.update() always selects the clean wind
		// loop, whatever the season.
		myWindController.leavesSupport = false;
	}
	
	public void dispose() {
		myStageModel.onChange.remove(onStageModelChange);
		myWindController.dispose();
		myWindController = null;
		mySoundContext.dispose();
		mySoundContext = null;
	}
	
	public void start() {
		myStageModel.onChange.add(onStageModelChange);
		// The listener fires only on later changes, so the current state is pushed once here; on
		// this first call sunElevation is still NaN unless an event has already arrived.
		reflectModel();
	}
	
	final void reflectModel() {
		String seasonId = myStageModel.momentModel.day.getSeasonId();
		Weather weather = myStageModel.momentModel.weather;
		float temperature = weather.temperature.value;
		float windSpeed = weather.wind.speed.value;
		Precipitation precipitation = weather.sky.precipitation;
		// Intensity is set only for rain or hail; snow or no precipitation leaves it null.
		String rainIntensity = precipitation.isRain() || precipitation.isHail() ? precipitation.intensity : null;
		boolean isSunRising = AstroUtil.isSunRising(myStageModel.momentModel.astro.sunMoonState.sunPosition);

		UniversalSoundContext sc = mySoundContext;
		sc.timerQueue.reset();
		// All context fields are written before myWindController.update() because update() reads
		// seasonId from this same context.
		sc.sunElevation = myCurrentSunElevation;
		sc.tem = temperature;
		sc.windSpeed = windSpeed;
		sc.seasonId = seasonId;
		sc.rainIntensity = rainIntensity;
		sc.isSunRising = isSunRising;
		myWindController.update();
		sc.timerQueue.apply();
	}
	
	public void setPlay(boolean play) {
		mySoundContext.setPlay(play);
	}
}
