/*
 * Builds the oriental scene: a sky, a seasonal land group holding the parts, a wind model and,
 * when sound is available, an ambient sound controller. `doInit` creates the wind model first,
 * because the sound controller reads it, then fills the land group. `doContentPlay` and
 * `doDispose` pass play state and disposal on to the wind model and to the sound controller if it
 * exists.
 */
package yo.lib.landscape.oriental;

import java.util.ArrayList;

import rs.lib.pixi.Point;
import rs.lib.sound.RsSoundManager;

import yo.lib.landscape.oriental.house.House;
import yo.lib.landscape.oriental.mountains.MountainsPart;
import yo.lib.landscape.oriental.pine.Pine;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.landscape.SkyLine;
import yo.lib.stage.landscape.parts.AirCoveredPart;
import yo.lib.stage.landscape.parts.BirdsPart;
import yo.lib.stage.landscape.parts.LandSeasonBook;
import yo.lib.stage.landscape.parts.SnowmanPart;
import yo.lib.stage.landscape.parts.StaticObjectPart;
import yo.lib.stage.landscape.parts.horse.HorseWalkingArea;
import yo.lib.stage.landscape.parts.horse.WalkingHorsesPart;
import yo.lib.stage.sky.ClassicSkyLandscapePart;
import yo.lib.stage.util.DynamicWindModel;

public class OrientalLandscape extends Landscape {

	/**
	 * Parallax distance shared by the far forest, far field and far right forest.
	 */
	private static final float DISTANCE_FAR_PARALLAX = 600;
	/**
	 * Object distance (not parallax) passed to the constructors of the far forest and far field
	 * parts.
	 */
	private static final float DISTANCE_FAR_FOREST_FIELD = 800;
	private static final float DISTANCE_RIGHT_GROUND_FRONT = 400;
	
	private static final float DISTANCE_RIGHT_GROUND_BACK = 600;
	
	private static final float DISTANCE_BIRDS = 400;
	
	private static final float DISTANCE_SMALL_TREES = 600;
	
	/**
	 * Public distance, used here for the house, the pine, the pond water and the bridge-area
	 * static parts.
	 */
	public static final float DISTANCE_BRIDGE = 400;

	public ClassicSkyLandscapePart sky;
	private DynamicWindModel myWindModel;
    public Pine pine;
	/**
	 * Passed to the walking horses part as `distanceScale`.
	 */
	private static final float HORSE_DISTANCE_SCALE = 1.2f;
	/**
	 * Stays null when the stage model has no sound manager, which is why every use of it is
	 * guarded.
	 */
	private OrientalSoundController mySoundController;

	public OrientalLandscape() {
		setParallaxDistanceToLand(200);
		// Outline of the land's top edge as (x, y) points from x = 0 to x = 960; y varies between
		// 680 and 760.
		skyLine = new SkyLine(new Point[] { //
						new Point(0, 745), new Point(105, 745), new Point(230, 680), //
							new Point(320, 680), new Point(480, 760), new Point(630, 730), //
								new Point(710, 740), new Point(770, 690), new Point(960, 726) });
	}

	@Override
	protected void doInit() {
		myWindModel = new DynamicWindModel();
		// The wind model needs the stage model before it is used, and it starts in the landscape's
		// current play state.
		myWindModel.setStageModel(getStageModel());
		myWindModel.setPlay(isPlay());
		
		// The sky goes on the root part. The other scenery goes into the land season book, so it
		// sits under the land part.
		sky = new ClassicSkyLandscapePart("sky", "land");
	    myRootPart.add(sky);

		LandSeasonBook landSeasonBook = new LandSeasonBook("landSeasonBook");
		myLandPart.add(landSeasonBook);
		
		Foreground foreground = new Foreground();
		landSeasonBook.add(foreground);

		MountainsPart mountains = new MountainsPart();
		landSeasonBook.add(mountains);
		
		House house = new House();
		house.setParallaxDistance(DISTANCE_BRIDGE);
		landSeasonBook.add(house);
		
        pine = new Pine();
        pine.setParallaxDistance(DISTANCE_BRIDGE);
        landSeasonBook.add(pine);
        
		// Each `StaticObjectPart` gets an object distance in its constructor and a separate
		// parallax distance afterward; the two can differ.
		StaticObjectPart farForest = new StaticObjectPart("farForest_mc", DISTANCE_FAR_FOREST_FIELD);
		farForest.setParallaxDistance(DISTANCE_FAR_PARALLAX);
		farForest.snowInWinter = true;
		landSeasonBook.add(farForest);
		
		StaticObjectPart farField = new StaticObjectPart("farField_mc", DISTANCE_FAR_FOREST_FIELD);
		farField.setParallaxDistance(DISTANCE_FAR_PARALLAX);
		farField.snowInWinter = true;
		landSeasonBook.add(farField);
		
		StaticObjectPart farRightForest = new StaticObjectPart("farRightForest_mc", DISTANCE_FAR_FOREST_FIELD);
		farRightForest.setParallaxDistance(DISTANCE_FAR_PARALLAX);
		farRightForest.snowInWinter = true;
		landSeasonBook.add(farRightForest);
		
		//center ground
		StaticObjectPart staticObjectPart = new StaticObjectPart("centerGround_mc", DISTANCE_SMALL_TREES);
		staticObjectPart.setParallaxDistance(DISTANCE_SMALL_TREES);
		staticObjectPart.snowInWinter = true; 
		landSeasonBook.add(staticObjectPart);

		//small trees
		staticObjectPart = new StaticObjectPart("smallTrees_mc", DISTANCE_SMALL_TREES);
		// The small trees are built with distance 600 but scroll with parallax distance 400, like
		// the nearer ground.
		staticObjectPart.setParallaxDistance(DISTANCE_RIGHT_GROUND_FRONT);
		landSeasonBook.add(staticObjectPart);
		
        staticObjectPart = new StaticObjectPart("pagoda_mc", DISTANCE_SMALL_TREES);
        staticObjectPart.setParallaxDistance(DISTANCE_RIGHT_GROUND_FRONT);
        landSeasonBook.add(staticObjectPart);

        staticObjectPart = new StaticObjectPart("bridgeReflection_mc", DISTANCE_BRIDGE);
        staticObjectPart.setParallaxDistance(DISTANCE_RIGHT_GROUND_FRONT);
        landSeasonBook.add(staticObjectPart);

		staticObjectPart = new StaticObjectPart("leftWaterStones_mc", DISTANCE_BRIDGE);
		staticObjectPart.setParallaxDistance(DISTANCE_RIGHT_GROUND_FRONT);
		landSeasonBook.add(staticObjectPart);

		staticObjectPart = new StaticObjectPart("rightWaterStones_mc", DISTANCE_BRIDGE);
		staticObjectPart.setParallaxDistance(DISTANCE_RIGHT_GROUND_FRONT);
		landSeasonBook.add(staticObjectPart);

		staticObjectPart = new StaticObjectPart("piles_mc", DISTANCE_BRIDGE);
		staticObjectPart.setParallaxDistance(DISTANCE_RIGHT_GROUND_FRONT);
		landSeasonBook.add(staticObjectPart);

		staticObjectPart = new StaticObjectPart("bridge_mc", DISTANCE_BRIDGE);
		staticObjectPart.setParallaxDistance(DISTANCE_RIGHT_GROUND_FRONT);
		landSeasonBook.add(staticObjectPart);


		PondWaterPart waterPart = new PondWaterPart();
		waterPart.setParallaxDistance(DISTANCE_BRIDGE);
		landSeasonBook.add(waterPart);
		
		//right ground
		AirCoveredPart partRightGround = new AirCoveredPart("rightGround_mc", DISTANCE_RIGHT_GROUND_FRONT, DISTANCE_RIGHT_GROUND_BACK);
		partRightGround.setParallaxDistance(DISTANCE_RIGHT_GROUND_FRONT);
		partRightGround.snowInWinter = true;
		landSeasonBook.add(partRightGround);

		//birds
		BirdsPart birdsPart = new BirdsPart(DISTANCE_BIRDS, "birds_mc", "bridge_mc");
		birdsPart.setParallaxDistance(DISTANCE_RIGHT_GROUND_BACK);
		landSeasonBook.add(birdsPart);
		birdsPart.setVectorHeight(150);
		
		SnowmanPart snowmanPart = new SnowmanPart("snowman");
		// Anchor point of the snowman in vector coordinates.
		snowmanPart.vectorX = 960;
		snowmanPart.vectorY = 1133.3334f;
		landSeasonBook.add(snowmanPart);
		snowmanPart.setParallaxDistance(DISTANCE_RIGHT_GROUND_BACK);
		
		//horses
		addHorseHost(landSeasonBook);
		
		RsSoundManager soundManager = getStageModel().soundManager;
		// The sound controller is created and started only when a sound manager exists.
		if(soundManager != null) {
			OrientalSoundController soundController = new OrientalSoundController(getStageModel(), myWindModel);
			
			mySoundController = soundController;
			// Play state is set before `start`, so the first `reflectModel` pass runs in the right
			// play mode.
			mySoundController.setPlay(isPlay());
			mySoundController.start();
		}
	}

	@Override
	protected void doDispose() {
		// The wind model is disposed and its field cleared, so the landscape must not be played
		// after disposal.
		myWindModel.dispose();
		myWindModel = null;
		
		if(mySoundController != null) mySoundController.dispose();
	}

	@Override
	protected void doContentPlay(boolean value) {
		super.doContentPlay(value);
		myWindModel.setPlay(value);
		if(mySoundController != null) mySoundController.setPlay(value);
	}
	
	public DynamicWindModel getWindModel() {
		return myWindModel;
	}

	/**
	 * Adds one walking area for horses. Horses may enter only from the left, and the area runs
	 * from x = 0 to about 666.67 at y = 1100.
	 */
	private void addHorseHost(LandscapePart landSeasonBook) {
		WalkingHorsesPart walkingHorsesPart = new WalkingHorsesPart("horse_mc", "bridge_mc");
	
		ArrayList<HorseWalkingArea> areas = new ArrayList<HorseWalkingArea>();
		HorseWalkingArea area = new HorseWalkingArea();
		area.leftEntrance = true;
		area.rightEntrance = false;
		area.leftBorder = 0;
		area.rightBorder = 666.6667f;
		area.y = 1100;
		areas.add(area);

		walkingHorsesPart.areas = areas;
		walkingHorsesPart.setDistance(DISTANCE_RIGHT_GROUND_BACK);
		walkingHorsesPart.setParallaxDistance(DISTANCE_RIGHT_GROUND_BACK);
		walkingHorsesPart.distanceScale = HORSE_DISTANCE_SCALE;

		landSeasonBook.add(walkingHorsesPart);
	}
}
