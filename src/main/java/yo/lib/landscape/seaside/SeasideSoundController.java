/*
 * Plays a looping crickets sound at the seaside when season, weather and sun allow it. start
 * subscribes a StageModelChangeListener and applies the current model once. On relevant changes
 * the listener caches the sun elevation and calls reflectModel, which decides whether the crickets
 * run and at what volume. setPlay and dispose act on the whole sound context.
 */
package yo.lib.landscape.seaside;

import rs.lib.astro.AstroUtil;
import rs.lib.event.EventListener;
import rs.lib.sound.RsMediaPlayer;
import rs.lib.sound.RsSoundManager;

import yo.lib.model.location.climate.SeasonMap;
import yo.lib.model.weather.model.Precipitation;
import yo.lib.model.weather.model.Weather;
import yo.lib.sound.SoundControllerUtil;
import yo.lib.sound.UniversalSoundContext;
import yo.lib.stage.model.YoStageModel;

public class SeasideSoundController {
	
	private UniversalSoundContext mySoundContext;
	private RsMediaPlayer myCricketsPlayer;
	YoStageModel myStageModel;
	 
	private EventListener onStageModelChange = new StageModelChangeListener(this);
	
	/**
	 * This is the sun elevation last stored by the listener. It stays NaN until the first
	 * qualifying change, and reflectModel reads this cached value, not the live position.
	 */
	float myCurrentSunElevation = Float.NaN;

	public SeasideSoundController (YoStageModel sm) {
		myStageModel = sm;
		RsSoundManager sp = sm.soundManager;
		mySoundContext = new UniversalSoundContext(sp);
		
		myCricketsPlayer = new RsMediaPlayer(sp, "yolib/crickets_loop_1");
		myCricketsPlayer.setLooping(true);
		mySoundContext.add(myCricketsPlayer);
	}
	
	public void dispose(){
		myStageModel.onChange.remove(onStageModelChange);
		mySoundContext.dispose();
		mySoundContext = null;
	}
	
	public void start(){		
		myStageModel.onChange.add(onStageModelChange);
		
		reflectModel();
		
	}
	
	final void reflectModel(){
		String season = myStageModel.momentModel.day.getSeasonId();
		Weather weather = myStageModel.momentModel.weather;
		float temperature = weather.temperature.getValue();
		Precipitation precipitation = weather.sky.precipitation;
		boolean isSnowOrHail = false;
		if(precipitation.isRain()){
			isSnowOrHail = true;
		} else if(precipitation.isHail()) isSnowOrHail = true;

		boolean isSunRising = AstroUtil.isSunRising(myStageModel.momentModel.astro.sunMoonState.sunPosition);
		boolean isWinterNaked = 
				SeasonMap.SEASON_WINTER.equals(season) || 
				SeasonMap.SEASON_NAKED.equals(season);
		
		float cricketsVolume = Float.NaN;
		// Crickets need a season other than winter or naked, a sun that is not rising, no
		// precipitation, no overcast sky and a temperature above 5.
		if(!isWinterNaked && !isSunRising && !precipitation.isPrecipitation() && !weather.sky.isOvercast()){
			if(temperature > 5){
				cricketsVolume = SoundControllerUtil.findDawnVolumeFactor(myCurrentSunElevation);
			}
		}
		// A NaN volume stops the player, whether the conditions failed or findDawnVolumeFactor
		// returned NaN.
		boolean play = !Float.isNaN(cricketsVolume);
		myCricketsPlayer.run(play);
		if(play){
			// For example, a dawn factor of 0.5 gives 0.5 * 0.02 * 4 = 0.04.
			myCricketsPlayer.setVolume(cricketsVolume  * 0.02f * 4);
		} 
	}
	
	public void setPlay(boolean play){
		mySoundContext.setPlay(play);
	}
}
