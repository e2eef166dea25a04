/*
 * Assembles the airport scene. The constructor fixes the land's parallax distance and a stepped
 * skyline outline, and doInit builds the part tree. The sky part goes directly on the root part.
 * Ground, trees, signs, beacons, lanterns, poles, wind sock, city, terminal, runway and birds all
 * go into one LandSeasonBook, which is then added to the land. Most parts get a parallax distance
 * from the class constants. An ambient sound controller is created only when the stage model has a
 * sound manager, and disposal and play changes are forwarded to it.
 */
package yo.lib.landscape.airport;

import rs.lib.pixi.Point;

import yo.lib.landscape.airport.city.City;
import yo.lib.landscape.airport.runaway.Runaway;
import yo.lib.landscape.airport.terminal.Terminal;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.landscape.SkyLine;
import yo.lib.stage.landscape.parts.AirCoveredPart;
import yo.lib.stage.landscape.parts.BirdsPart;
import yo.lib.stage.landscape.parts.LandSeasonBook;
import yo.lib.stage.landscape.parts.StaticObjectPart;
import yo.lib.stage.sky.ClassicSkyLandscapePart;

public class AirportLandscape extends Landscape {

	public static final float DISTANCE_GROUND_FRONT = 10;
	public static final float DISTANCE_TREES = 400;
	
	/**
	 * Parallax distance of the land itself, also reused for ground, signs, beacons and the wind
	 * sock so they move together.
	 */
	private static final float DISTANCE_PARALLAX_FRONT = 200;
	private static final float DISTANCE_GROUND_BACK = 250;
	private static final float BIRDS_DISTANCE = 400;
	
	public ClassicSkyLandscapePart sky;
	private AirportSoundController mySoundController;

	public AirportLandscape() {
		setParallaxDistanceToLand(DISTANCE_PARALLAX_FRONT);
		// Skyline outline as x,y points; repeated x values make vertical steps, e.g. (150,680)
		// followed by (150,760) jumps from 680 to 760 at x=150 before running flat to x=225.
		skyLine = new SkyLine(new Point[] {
				new Point(0, 680),
				new Point(150, 680),
				new Point(150, 760),
				new Point(225, 760),
				new Point(225, 620),
				new Point(328, 620),
				new Point(328, 730),
				new Point(390, 730),
				new Point(460, 740),
				new Point(460, 780),
				new Point(520, 780),
				new Point(520, 700),
				new Point(640, 700),
				new Point(640, 770),
				new Point(690, 770),
				new Point(690, 670),
				new Point(757, 670),
				new Point(757, 800),
				new Point(757, 810),
				new Point(960, 810)
				});
	}
	
	protected void doInit()
	{
		// Added to the root part before the land book is built; the two strings are names handed
		// to ClassicSkyLandscapePart.
		sky = new ClassicSkyLandscapePart("sky", "land");
		getRootPart().add(sky);
		
		LandSeasonBook book = new LandSeasonBook("landSeasonBook");
		// Ground spans front distance 10 to back distance 250 for its cover, but its parallax uses
		// the land's 200.
		AirCoveredPart ground = new AirCoveredPart("ground_mc", DISTANCE_GROUND_FRONT, DISTANCE_GROUND_BACK);
		ground.snowInWinter = true;
		book.add(ground);
		ground.setParallaxDistance(DISTANCE_PARALLAX_FRONT);
		
		LandscapePart trees = new StaticObjectPart("trees_mc", DISTANCE_TREES);
		trees.setParallaxDistance(DISTANCE_TREES);
		book.add(trees);
		
		LandscapePart signs = new Signs();
		signs.setParallaxDistance(DISTANCE_PARALLAX_FRONT);
		book.add(signs);
		
		LandscapePart beacons = new Beacons();
		beacons.setParallaxDistance(DISTANCE_PARALLAX_FRONT);
		book.add(beacons);
		
		LandscapePart lanterns = new Lanterns();
		// Lanterns and poles are placed at distance 400 for coloring, yet scroll with the
		// ground-back parallax of 250.
		lanterns.setParallaxDistance(DISTANCE_GROUND_BACK);
		book.add(lanterns);

		LandscapePart poles = new Poles();
		poles.setParallaxDistance(DISTANCE_GROUND_BACK);
		book.add(poles);

		LandscapePart windSock = new WindSockPart();
		windSock.setParallaxDistance(DISTANCE_PARALLAX_FRONT);
		book.add(windSock);
		
		book.add(new City());
		
		LandscapePart terminal = new Terminal();
		// Literal parallax 280 sits between the ground back (250) and the trees (400).
		terminal.setParallaxDistance(280);
		book.add(terminal);
		
		LandscapePart runway = new Runaway();
		runway.setParallaxDistance(DISTANCE_GROUND_BACK);
		book.add(runway);
		
		// Birds reference the "ground_mc" name; their vector height is set after they are already
		// in the book.
		BirdsPart birds = new BirdsPart(BIRDS_DISTANCE, "birds", "ground_mc");
		birds.setParallaxDistance(BIRDS_DISTANCE);
		book.add(birds);
		
		birds.setVectorHeight(1000);
				
		// The book is attached to the land only after all its children are added.
		getLand().add(book);

			
		// Without a sound manager no controller exists, which is why doDispose and doContentPlay
		// test it for null.
		if(getStageModel().soundManager != null) {
			mySoundController = new AirportSoundController(getStageModel());
			// The play state is copied before start, so the first reflectModel call already runs
			// under the current play setting.
			mySoundController.setPlay(isPlay());
			mySoundController.start();
		}

	}


	protected void doDispose()
	{
		if(mySoundController != null) {
			mySoundController.dispose();
		}
	}	
	
	protected void doContentPlay(boolean play)
	{
		// Base handling runs first; the sound controller is not a landscape part, so it is told
		// separately.
		super.doContentPlay(play);
		if(mySoundController != null) {
			mySoundController.setPlay(play);
		}
	}

	
}
