/*
 * Assembles the valley scene and owns the state its parts share. doInit creates a wind model and
 * adds the sky to the root part and a land season book to the land. It then fills the book with
 * scenery, firs, wind mill, river, birds, village, snowman and mountains, each with a depth
 * distance and a parallax distance. The wind model and the optional sound controller live from
 * doInit to doDispose and follow the content's play state. Firs reads the wind model through
 * getWindModel when it attaches.
 */
package yo.lib.landscape.valley;

import yo.lib.sound.ValleySoundController;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.landscape.parts.BirdsPart;
import yo.lib.stage.landscape.parts.LandSeasonBook;
import yo.lib.stage.landscape.parts.SeasonBook;
import yo.lib.stage.landscape.parts.SnowmanPart;
import yo.lib.stage.landscape.parts.StaticObjectPart;
import yo.lib.stage.sky.ClassicSkyLandscapePart;
import yo.lib.stage.util.DynamicWindModel;

public class ValleyLandscape extends Landscape {
	private static final float DISTANCE_HILL_LEFT = 500;
	/**
	 * Public because Firs takes its color transforms at this distance.
	 */
	public static final float DISTANCE_FRONT = 150;
	private static final float DISTANCE_BIRDS = 800;
	private static final float DISTANCE_FENCE = 400;
	private static final float DISTANCE_WIND_MILL = 550;
	public static final float DISTANCE_HILL_BACK = 800;
	private static final float DISTANCE_HAYSTACKS = 500;
	private static final float DISTANCE_BRIDGE = 800;
	/**
	 * The four parallax distances form the layers used below: the front objects at 1000, the
	 * middle ground at 1200, birds, village and woodland at 1500, and mountains at 2000.
	 */
	private static final float DISTANCE_PARALLAX_1 = 1000;
	private static final float DISTANCE_PARALLAX_2 = 1200;
	private static final float DISTANCE_PARALLAX_3 = 1500;
	private static final float DISTANCE_PARALLAX_4 = 2000;
	private DynamicWindModel myWindModel;
	private SeasonBook myLandSeasonBook;
	private ValleySoundController mySoundController;

	public ValleyLandscape() {
		// The land as a whole moves at the middle-ground parallax distance of 1200.
		setParallaxDistanceToLand(DISTANCE_PARALLAX_2);
	}
	
	@Override
	protected void doInit() {
		myWindModel = new DynamicWindModel();
		myWindModel.setStageModel(getStageModel());
		// The wind model is created before any part is added, so parts that read getWindModel on
		// attach find it.
		myWindModel.setPlay(isPlay());

		LandscapePart c;
		ClassicSkyLandscapePart skyPart = new ClassicSkyLandscapePart("sky", "land");
		getRootPart().add(skyPart);
	
		c = new LandSeasonBook("landSeasonBook");
		myLandSeasonBook = (SeasonBook)c;
		// c still refers to the season book at the next add, so the front part goes into the book
		// like every later part.
		getLand().add(c);
		
		// The front layer uses distance 150 for coloring and parallax 1000 for scrolling; these
		// are two separate settings.
		StaticObjectPart front = new StaticObjectPart("front", DISTANCE_FRONT);
		front.snowInWinter = true;
		front.setParallaxDistance(DISTANCE_PARALLAX_1);
		c.add(front);
		
		c = new Firs();
		c.setParallaxDistance(DISTANCE_PARALLAX_1);
		myLandSeasonBook.add(c);
		
		front = new StaticObjectPart("stump", DISTANCE_FRONT);
		front.snowInWinter = true;
		front.setParallaxDistance(DISTANCE_PARALLAX_1);
		myLandSeasonBook.add(front);
		
		LandscapePart item1 = new StaticObjectPart("hillLeft", DISTANCE_HILL_LEFT);
		((StaticObjectPart)item1).snowInWinter = true;
		item1.setParallaxDistance(DISTANCE_PARALLAX_2);
		myLandSeasonBook.add(item1);
		
		item1 = new StaticObjectPart("haystack1", DISTANCE_HAYSTACKS);
		myLandSeasonBook.add(item1);
		item1.setParallaxDistance(DISTANCE_PARALLAX_2);
		
		item1 = new StaticObjectPart("haystack2", DISTANCE_HAYSTACKS);
		myLandSeasonBook.add(item1);
		item1.setParallaxDistance(DISTANCE_PARALLAX_2);
		
		item1 = new StaticObjectPart("fence", DISTANCE_FENCE);
		myLandSeasonBook.add(item1);
		item1.setParallaxDistance(DISTANCE_PARALLAX_2);
		
		// The barn shares the wind mill's distance of 550, so both get the same distance coloring.
		item1 = new StaticObjectPart("barn", DISTANCE_WIND_MILL);
		myLandSeasonBook.add(item1);
		item1.setParallaxDistance(DISTANCE_PARALLAX_2);

		// WindMill adds its own house child at this same distance of 550.
		item1 = new WindMill("windMill", DISTANCE_WIND_MILL);
		myLandSeasonBook.add(item1);
		item1.setParallaxDistance(DISTANCE_PARALLAX_2);

		item1 = new StaticObjectPart("bridge", DISTANCE_BRIDGE);
		((StaticObjectPart)item1).snowInWinter = true;
		myLandSeasonBook.add(item1);
		item1.setParallaxDistance(DISTANCE_PARALLAX_2);

		
		item1 = new StaticObjectPart("bridgeShadow", DISTANCE_BRIDGE);
		((StaticObjectPart)item1).snowInWinter = true;
		myLandSeasonBook.add(item1);
		item1.setParallaxDistance(DISTANCE_PARALLAX_2);
		
		myLandSeasonBook.add(new RiverWaterPart());
		// item1 still refers to the bridge shadow here; this method does not set a parallax
		// distance on the river part.
		item1.setParallaxDistance(DISTANCE_PARALLAX_2);
		
		item1 = new StaticObjectPart("riverBushRight", DISTANCE_BRIDGE);
		((StaticObjectPart)item1).snowInWinter = true;
		item1.setParallaxDistance(DISTANCE_PARALLAX_2);
		myLandSeasonBook.add(item1);
		
		item1 = new StaticObjectPart("riverBushLeft", DISTANCE_BRIDGE);
		((StaticObjectPart)item1).snowInWinter = true;
		item1.setParallaxDistance(DISTANCE_PARALLAX_2);
		myLandSeasonBook.add(item1);
		
		BirdsPart birds = new BirdsPart(DISTANCE_BIRDS, "birds", "hillLeft");
		myLandSeasonBook.add(birds);
		birds.setParallaxDistance(DISTANCE_PARALLAX_3);
		// Birds are placed farther back, at parallax 1500, than the hill named alongside them.
		birds.setVectorHeight(500);

		item1 = new StaticObjectPart("villageHill", DISTANCE_BRIDGE);
		((StaticObjectPart)item1).snowInWinter = true;
		item1.setParallaxDistance(DISTANCE_PARALLAX_3);
		myLandSeasonBook.add(item1);
		
		item1 = new Village("village");
		item1.setParallaxDistance(DISTANCE_PARALLAX_3);
		myLandSeasonBook.add(item1);

		item1 = new StaticObjectPart("woodland", DISTANCE_BRIDGE);
		((StaticObjectPart)item1).snowInWinter = true;
		item1.setParallaxDistance(DISTANCE_PARALLAX_3);
		myLandSeasonBook.add(item1);
		
		item1 = new StaticObjectPart("hillRight", DISTANCE_HILL_BACK);
		((StaticObjectPart)item1).snowInWinter = true;
		item1.setParallaxDistance(DISTANCE_PARALLAX_2);
		myLandSeasonBook.add(item1);
		
		item1 = new StaticObjectPart("hillRightFrontForest", DISTANCE_HILL_BACK);
		((StaticObjectPart)item1).snowInWinter = true;
		item1.setParallaxDistance(DISTANCE_PARALLAX_2);
		myLandSeasonBook.add(item1);
		
		item1 = new StaticObjectPart("hillRightBackForest", DISTANCE_HILL_BACK);
		((StaticObjectPart)item1).snowInWinter = true;
		item1.setParallaxDistance(DISTANCE_PARALLAX_2);
		myLandSeasonBook.add(item1);
		
		// DistantFirs sets its own per-tree distances, from 400 to 800; only the parallax distance
		// is set here.
		c = new DistantFirs();
		c.setParallaxDistance(DISTANCE_PARALLAX_2);
		myLandSeasonBook.add(c);
		
		SnowmanPart snowman = new SnowmanPart("snowman");
		// The snowman is positioned by fixed vector coordinates rather than by a distance.
		snowman.vectorX = 333.33334f;
		snowman.vectorY = 1266.6667f;
		snowman.setParallaxDistance(DISTANCE_PARALLAX_1);
		myLandSeasonBook.add(snowman);

		item1 = new Mountains();
		myLandSeasonBook.add(item1);
		item1.setParallaxDistance(DISTANCE_PARALLAX_4);
		
		// Sound is optional: with no sound manager, mySoundController stays null, which is why
		// dispose and play check it.
		if (getStageModel().soundManager != null) {
			mySoundController = new ValleySoundController(getStageModel(), myWindModel);
			mySoundController.setPlay(isPlay());
			mySoundController.start();
		}
	}
	
	protected void doDispose() {
		// Assumes doInit has run, since the wind model is dereferenced without a null check.
		myWindModel.dispose();
		myWindModel = null;
		if (mySoundController != null) {
			mySoundController.dispose();
			mySoundController = null;
		}
	}
	
	protected void doContentPlay(boolean value) {
		// The wind model and sound follow the same play flag as the rest of the content, so wind
		// changes stop while paused.
		super.doContentPlay(value);
		myWindModel.setPlay(value);
		if (mySoundController != null) {
			mySoundController.setPlay(value);
		}
	}
	
	/**
	 * Returns null after doDispose.
	 */
	public DynamicWindModel getWindModel() {
		return myWindModel;
	}


}
