/*
 * Drives the oriental scene's ambient sound from the stage model. A shared sound context holds the
 * current season, weather and sun values, along with a timer queue. Wind, bird and pond
 * controllers are built on that context, and a brook loop and a looping crickets player are added
 * to it. `start` subscribes to model changes and applies the model once;
 * `StageModelChangeListener` calls `reflectModel` again on later changes. `dispose` unsubscribes
 * and disposes the context.
 */
package yo.lib.landscape.oriental;

import rs.lib.astro.AstroUtil;
import rs.lib.event.EventListener;
import rs.lib.sound.RsGaplessLoop;
import rs.lib.sound.RsMediaPlayer;
import rs.lib.sound.RsSoundManager;
import rs.lib.time.TimerQueue;

import yo.lib.model.location.climate.SeasonMap;
import yo.lib.model.weather.model.Precipitation;
import yo.lib.model.weather.model.Weather;
import yo.lib.sound.BirdMultiSoundController1;
import yo.lib.sound.PondSoundController;
import yo.lib.sound.SoundControllerUtil;
import yo.lib.sound.UniversalSoundContext;
import yo.lib.sound.WindSoundController;
import yo.lib.stage.model.YoStageModel;
import yo.lib.stage.util.DynamicWindModel;

public class OrientalSoundController {
	YoStageModel myStageModel;
	/**
	 * Starts as NaN and is set only by `StageModelChangeListener`, so the first `reflectModel`
	 * from `start` passes NaN to the context.
	 */
	float myCurrentSunElevation = Float.NaN;
	private UniversalSoundContext mySoundContext;
	private BirdMultiSoundController1 myBirdMultiController;
	private PondSoundController myPondController;
	private RsGaplessLoop myBrookLoop;
	private RsMediaPlayer myCricketsPlayer;
	private EventListener onStageModelChange = new StageModelChangeListener(this);

	public OrientalSoundController(YoStageModel stageModel, DynamicWindModel windModel) {
		myStageModel = stageModel;
		
		RsSoundManager soundManager = stageModel.soundManager;
		
		mySoundContext = new UniversalSoundContext(soundManager);
		mySoundContext.timerQueue = new TimerQueue();
		
		myWindController = new WindSoundController(mySoundContext, windModel);

		myBirdMultiController = new BirdMultiSoundController1(mySoundContext);
		myPondController = new PondSoundController(mySoundContext);
		
		myBrookLoop = new RsGaplessLoop(soundManager, "yolib/brook_loop_1.ogg");
		mySoundContext.add(myBrookLoop);
		
		myCricketsPlayer = new RsMediaPlayer(soundManager, "yolib/crickets_loop_1");
		myCricketsPlayer.setLooping(true);
		mySoundContext.add(myCricketsPlayer);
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
		reflectModel();
	}

	final void reflectModel() {
		YoStageModel stageModel = myStageModel;

		String season = stageModel.momentModel.day.getSeasonId();
		Weather weather = stageModel.momentModel.weather;
		float temperature = weather.temperature.getValue();
		float windSpeed = weather.wind.speed.getValue();
		Precipitation precipitation = weather.sky.precipitation;
		// The rain intensity is passed on only for rain or hail; any other sky gives null.
		String rain = precipitation.isRain() || precipitation.isHail() ? precipitation.intensity : null;
		// The "naked" season counts as winter here, for the crickets.
		boolean isWinter = SeasonMap.SEASON_WINTER.equals(season) || SeasonMap.SEASON_NAKED.equals(season);
		boolean isSunRising = AstroUtil.isSunRising(stageModel.momentModel.astro.sunMoonState.sunPosition);


		UniversalSoundContext soundContext = mySoundContext;

		// The timer queue is reset before the pass and applied at its end, so the controller
		// updates between the two calls go into a single batch.
		soundContext.timerQueue.reset();
		soundContext.sunElevation = myCurrentSunElevation;
		soundContext.tem = temperature;
		soundContext.windSpeed = windSpeed;
		soundContext.seasonId = season;
		soundContext.rainIntensity = rain;
		soundContext.isSunRising = isSunRising;
		
		// The context fields are filled above before any controller sharing that context is
		// updated.
		myWindController.update();
		
		{
			RsGaplessLoop loop = myBrookLoop;
			// brook is silent only when the temperature is known and at or below -2
			float v = Float.isNaN(temperature) || temperature > -2 ? 1 : Float.NaN;
			boolean isOn = !Float.isNaN(v);
			loop.run(isOn);
			if(isOn) {
				loop.setPan(1);
				// With v = 1, the brook plays at volume 0.2 × 1 × 4 = 0.8, panned fully to one
				// side.
				loop.setVolume(0.2f * v * 4);
			}
		}
		
		{
			RsMediaPlayer player = myCricketsPlayer;
			// Crickets play only when it is not winter, the sun is not rising, there is no
			// precipitation, the sky is not overcast and the temperature is above 5. An unknown
			// temperature (NaN) fails that last test. When they play, the volume is 0.02 × 4 × the
			// dawn factor, which is 0.08 at factor 1.
			float v = !isWinter && !isSunRising && !precipitation.isPrecipitation() && !weather.sky.isOvercast() && temperature > 5 ? SoundControllerUtil.findDawnVolumeFactor(myCurrentSunElevation) : Float.NaN;
			boolean isOn = !Float.isNaN(v);
			player.run(isOn);
			if(isOn) {
				player.setVolume(0.02f * v * 4);
			}
		}
		
		myBirdMultiController.update();
		myPondController.update();

		soundContext.timerQueue.apply();
	}

	private WindSoundController myWindController;

	public void setPlay(boolean value) {
		mySoundContext.setPlay(value);
	}

}
