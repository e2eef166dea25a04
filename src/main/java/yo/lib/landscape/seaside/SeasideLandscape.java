/*
 * Builds the seaside scene. A classic sky sits under the root part. Inside a land season book set
 * to the Mediterranean climate sit the mountains, front land, back land, village, sea and
 * seagulls. A sound controller is created only when the stage model has a sound manager, and the
 * landscape's content play state is forwarded to it.
 */
package yo.lib.landscape.seaside;

import yo.lib.landscape.seaside.sea.Sea;
import yo.lib.landscape.seaside.village.Village;
import yo.lib.model.location.climate.ClimateUtil;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.parts.BirdsPart;
import yo.lib.stage.landscape.parts.LandSeasonBook;
import yo.lib.stage.sky.ClassicSkyLandscapePart;

public class SeasideLandscape extends Landscape {
	public ClassicSkyLandscapePart sky;
	public Sea sea;
	
	private static final float BIRDS_DISTANCE = 300;
	
	private SeasideSoundController mySoundController;

	public SeasideLandscape () {
		setParallaxFocalLength(1);
		setParallaxDistanceToLand(200);
	}

	protected void doInit () {
		sky = new ClassicSkyLandscapePart("sky", "land");
		getRootPart().add(sky);
		LandSeasonBook land = new LandSeasonBook("landSeasonBook");
		land.setClimateId(ClimateUtil.MEDITERRANIAN);
		getLand().add(land);
		land.add(new MountainsPart());
		land.add(new FrontLand());
		BackLand backLand = new BackLand();
		// The back land uses the same distance as the birds, so both shift together under
		// parallax.
		backLand.setParallaxDistance(BIRDS_DISTANCE);
		land.add(backLand);
		Village v = new Village();
		v.setParallaxDistance(500);
		land.add(v);
		sea = new Sea();
		land.add(sea);
		BirdsPart birds = new BirdsPart(BIRDS_DISTANCE, "birds", "sea_mc");
		birds.birdType = "seagull";
		land.add(birds);
		birds.setVectorHeight(20);
		
		// mySoundController stays null without a sound manager, which is why doDispose and
		// doContentPlay check for null.
		if(getStageModel().soundManager != null){
			mySoundController = new SeasideSoundController(getStageModel());
			mySoundController.setPlay(isPlay()); 
			mySoundController.start();
		}
	}
	
	@Override
	protected void doDispose(){
		if(mySoundController != null) mySoundController.dispose();
	}
	
	@Override
	protected void doContentPlay (boolean value) {
		super.doContentPlay(value);
		
		if(mySoundController != null) mySoundController.setPlay(value);
	}
}
