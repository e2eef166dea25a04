/*
 * Plays the village ambience, driven by the stage model. The constructor builds one shared
 * UniversalSoundContext with its own TimerQueue and registers the sub-controllers, a white-noise
 * loop and a looping crickets player in it. start() subscribes to stage-model changes and pushes
 * the current state once. Each later weather change, full change or change in sun elevation
 * re-runs reflectModel(). That method copies the model into the context, starts and stops the two
 * players, and updates the sub-controllers.
 */
package yo.lib.landscape.village;

import rs.lib.astro.AstroUtil;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.sound.RsGaplessLoop;
import rs.lib.sound.RsMediaPlayer;
import rs.lib.sound.RsSoundManager;
import rs.lib.time.TimerQueue;

import yo.lib.model.location.climate.SeasonMap;
import yo.lib.model.weather.model.Precipitation;
import yo.lib.model.weather.model.Weather;
import yo.lib.sound.BirdMultiSoundController1;
import yo.lib.sound.DogMultiSoundController;
import yo.lib.sound.SoundControllerUtil;
import yo.lib.sound.UniversalSoundContext;
import yo.lib.sound.WindSoundController;
import yo.lib.stage.model.YoStageModel;
import yo.lib.stage.model.YoStageModelDelta;
import yo.lib.stage.util.DynamicWindModel;

public class VillageSoundController {
	private UniversalSoundContext mySoundContext;
	private WindSoundController myWindController;
	private BirdMultiSoundController1 myBirdMultiController;
	private DogMultiSoundController myDogMultiController;
	private VillageAnimalMultiSoundController myAnimalMultiController;
	private RsGaplessLoop myWhiteNoiseLoop;
	private RsMediaPlayer myCricketsPlayer;
	
	/**
	 * Nothing listens to the model until start(); the constructor only wires every player and
	 * sub-controller into the one context.
	 */
	public VillageSoundController(YoStageModel stageModel, DynamicWindModel wind) {
		myStageModel = stageModel;
		RsSoundManager sm = stageModel.soundManager;
		mySoundContext = new UniversalSoundContext(sm);
		mySoundContext.timerQueue = new TimerQueue();
		myWindController = new WindSoundController(mySoundContext, wind);
		myBirdMultiController = new BirdMultiSoundController1(mySoundContext);
		myDogMultiController = new DogMultiSoundController(mySoundContext);
		myAnimalMultiController = new VillageAnimalMultiSoundController(mySoundContext);
		
		myWhiteNoiseLoop = new RsGaplessLoop(sm, "yolib/naked_loop_2.ogg");
		mySoundContext.add(myWhiteNoiseLoop);
		
		RsMediaPlayer crickets = new RsMediaPlayer(sm, "yolib/crickets_loop_1");
		crickets.setLooping(true);
		myCricketsPlayer = crickets;
		mySoundContext.add(myCricketsPlayer);
	}
	
	public void dispose() {
		// The listener is removed before the context is disposed and nulled, so no change event
		// can reach reflectModel() afterwards.
		myStageModel.onChange.remove(onStageModelChange);
		
		myWindController.dispose();
		myWindController = null;
		
		mySoundContext.dispose();
		mySoundContext = null;
		
	}
	
	public void start() {
		myStageModel.onChange.add(onStageModelChange);
		// The first reflect runs right away, so the sounds match the model before any change
		// arrives.
		reflectModel();
	}

	/**
	 * Cached sun elevation, NaN until the first change event sets it; astro-only changes compare
	 * against it.
	 */
	float myCurrentSunElevation = Float.NaN;	
	YoStageModel myStageModel;
	
	private EventListener onStageModelChange = new EventListener() {
		
		@Override
		public void onEvent(Event e) {
			DeltaEvent de = (DeltaEvent)e;
			YoStageModelDelta delta = (YoStageModelDelta)de.delta;
			// A full or weather change always re-reflects and refreshes the cached elevation.
			if (delta.all || delta.weather) {
				myCurrentSunElevation = myStageModel.momentModel.astro.sunMoonState.sunPosition.elevation;
				reflectModel();
			}
			else if (delta.momentModelDelta != null && delta.momentModelDelta.astro) {
				float elevation = myStageModel.momentModel.astro.sunMoonState.sunPosition.elevation;
				// Exact float comparison: an astro change that leaves the elevation identical is
				// ignored.
				if (myCurrentSunElevation == elevation) return;
				myCurrentSunElevation = elevation;
				reflectModel();
			}
		}
	};
	
	final void reflectModel() {
        String seasonId = myStageModel.momentModel.day.getSeasonId();
        Weather weather = myStageModel.momentModel.weather;
        float temperature = weather.temperature.getValue();
        float windSpeed = weather.wind.speed.getValue();
        Precipitation precipitation = weather.sky.precipitation;
        // Only rain or hail carry an intensity into the context; any other precipitation gives
        // null.
        String rainIntensity = (precipitation.isRain() || precipitation.isHail()) ? precipitation.intensity : null;
        boolean isNaked = SeasonMap.SEASON_WINTER.equals(seasonId) || SeasonMap.SEASON_NAKED.equals(seasonId);
        boolean isRising = AstroUtil.isSunRising(myStageModel.momentModel.astro.sunMoonState.sunPosition);
        
        UniversalSoundContext c = mySoundContext;
        c.sunElevation = myCurrentSunElevation;
        c.tem = temperature;
        c.windSpeed = windSpeed;
        c.seasonId = seasonId;
        c.rainIntensity = rainIntensity;
        // Every context field is written before the sub-controllers update, because they read from
        // the context.
        c.msGmt = myStageModel.moment.requestGmt().getTime();
        
        myWindController.update();
        
        RsGaplessLoop p = myWhiteNoiseLoop;
        // The white noise always runs, centred, at a fixed volume of 0.04.
        p.run(true);
        p.setPan(0f);
        p.setVolume(0.04f);
        
        float cricketsVolumeFactor = Float.NaN;
        // Crickets need a non-winter, non-naked season, a sun that is not rising, no
        // precipitation, no overcast and more than 5 degrees; exactly 5 stays silent. NaN means
        // off.
        if (!isNaked && !isRising && !precipitation.isPrecipitation() && !weather.sky.isOvercast() && temperature > 5) {
        	cricketsVolumeFactor = SoundControllerUtil.findDawnVolumeFactor(myCurrentSunElevation);
        }
        RsMediaPlayer p2 = myCricketsPlayer;
        boolean isCricketsPlayback = !Float.isNaN(cricketsVolumeFactor);
        p2.run(isCricketsPlayback);
        if (isCricketsPlayback) {
        	// The factor is scaled by 0.08, so a factor of 1 plays at 0.08 and 0.5 at 0.04.
        	p2.setVolume(cricketsVolumeFactor * 0.02f * 4f);
        }
        
        // The timer queue is reset before the bird, dog and animal updates and applied after them;
        // updates outside this bracket would not be collected.
        c.timerQueue.reset();
        
		myBirdMultiController.update();
		myDogMultiController.update();
		myAnimalMultiController.update();
		
        c.timerQueue.apply();
	}
	
	public void setPlay(boolean isPlay) {
		mySoundContext.setPlay(isPlay);
	}
}
