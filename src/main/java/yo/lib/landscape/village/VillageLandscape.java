/*
 * Builds the village scene. The constructor sets parallax. doInit adds the sky to the root, plus a
 * flower foreground. Into a season book on the land it puts hills, a tree, the house, static trees
 * and fence, ground, horses, birds, a snowman and a garland. A wind model, and a sound controller
 * when the stage has a sound manager, follow the content play state and are disposed with the
 * landscape.
 */
package yo.lib.landscape.village;

import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.parts.AirCoveredPart;
import yo.lib.stage.landscape.parts.BirdsPart;
import yo.lib.stage.landscape.parts.FlowerForegroundPart;
import yo.lib.stage.landscape.parts.LandSeasonBook;
import yo.lib.stage.landscape.parts.SnowmanPart;
import yo.lib.stage.landscape.parts.StaticObjectPart;
import yo.lib.stage.landscape.parts.garland.GarlandPart;
import yo.lib.stage.sky.ClassicSkyLandscapePart;
import yo.lib.stage.util.DynamicWindModel;

public class VillageLandscape extends Landscape
{

	/**
	 * The distance to land, shared as the parallax distance of the tree, ground, horses and
	 * snowman.
	 */
	public static final float GROUND_FAR = 500f;
	private static float BIRDS_DISTANCE = 600f;
	public ClassicSkyLandscapePart sky;
	public HousePart house;
	public FlowerForegroundPart foreground;
	private VillageSoundController mySoundController;
	private DynamicWindModel myWindModel;

	public VillageLandscape()
	{
		// Focal length 1, land at distance 500, and parallax moves at 20% of scroll.
		setParallaxFocalLength(1f);
		setParallaxDistanceToLand(GROUND_FAR);
		setParallaxPercentOfScroll(0.2f);
	}

	@Override
	protected void doInit()
	{
		myWindModel = new DynamicWindModel();
		myWindModel.setStageModel(getStageModel());
		// Starts in the current content play state. doContentPlay keeps it in sync afterwards.
		myWindModel.setPlay(myIsContentPlay);

		sky = new ClassicSkyLandscapePart("sky", "land");
		myRootPart.add(sky);

		LandSeasonBook landBook = new LandSeasonBook("landSeasonBook");
		myLandPart.add(landBook);

		landBook.add(new DistantHillsPart());

		TreePart tree = new TreePart("leftArea_mc/singleTreeContainer_mc");
		tree.setParallaxDistance(GROUND_FAR);
		landBook.add(tree);
		
		// The house, static trees, distant fence and garland share this distance, so they move
		// together in parallax.
		float dd = HousePart.DISTANCE;
		house = new HousePart("house_mc");
		house.setParallaxDistance(dd);
		landBook.add(house);
		
		StaticObjectPart staticPart;
		
		staticPart = new StaticObjectPart("trees_mc", dd);
		staticPart.setParallaxDistance(dd);
		staticPart.snowInWinter = true;
		landBook.add(staticPart);

		staticPart = new StaticObjectPart("distantFence_mc", dd);
		staticPart.setParallaxDistance(dd);
		landBook.add(staticPart);
		
		AirCoveredPart ground = new AirCoveredPart("leftArea_mc/ground_mc", 50f, GROUND_FAR);
		ground.setParallaxDistance(GROUND_FAR);
		landBook.add(ground);
		ground.snowInWinter = true;
		
		VillageWalkingHorsesPart horses = new VillageWalkingHorsesPart("leftArea_mc/horses");
		horses.setParallaxDistance(GROUND_FAR);
		landBook.add(horses);

		foreground = new FlowerForegroundPart("foreground");
		// Burdock art is loaded from the stage's clip directory.
		foreground.dir = (getStageModel().clipDir + "/stage/foreground/burdocks");

		// At 200, the foreground is nearer than every other part given a distance here.
		foreground.setParallaxDistance(200f);
		myRootPart.add(foreground);

		// Crows are placed at distance 600 and linked to the "trees_mc" name.
		BirdsPart birds = new BirdsPart(BIRDS_DISTANCE, "birds", "trees_mc");
		birds.birdType = "crow";
		birds.setVectorHeight(125f);
		landBook.add(birds);

		SnowmanPart snowman = new SnowmanPart("snowman");
		// Fixed vector position of the snowman in the land art.
		snowman.vectorX = 440f;
		snowman.vectorY = 1240f;
		landBook.add(snowman);
		snowman.setParallaxDistance(GROUND_FAR);
		
		GarlandPart garland = new GarlandPart("garland_mc");
		garland.setParallaxDistance(HousePart.DISTANCE);
		landBook.add(garland);

		// Without a sound manager there is no sound controller, which is why dispose and content
		// play check it for null.
		if (getStageModel().soundManager != null) {
			this.mySoundController = new VillageSoundController(getStageModel(),myWindModel);
			this.mySoundController.setPlay(this.myIsContentPlay);
			this.mySoundController.start();
		}
	}

	@Override
	protected void doDispose()
	{
		// Assumes doInit ran, since the wind model is created only there.
		myWindModel.dispose();
		myWindModel = null;
		
		if(mySoundController != null) mySoundController.dispose();
	}

	@Override
	protected void doContentPlay(boolean isContentPlay)
	{
		// The base class runs first, then the wind model and any sound controller follow the same
		// play state.
		super.doContentPlay(isContentPlay);
		myWindModel.setPlay(isContentPlay);
		if(mySoundController != null) mySoundController.setPlay(isContentPlay);
	}
}
