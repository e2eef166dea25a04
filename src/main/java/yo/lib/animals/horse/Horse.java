package yo.lib.animals.horse;

import rs.lib.actor.Actor2d;
import rs.lib.display.MovieClipPlayer;
import rs.lib.display.TargetAndAnchor;
import rs.lib.display.TrackScript;
import rs.lib.display.TrackStack;
import rs.lib.pixi.MovieClip;
import rs.lib.pixi.Texture;

import yo.lib.animals.horse.script.HorseBrowseScriptAlpha;
import yo.lib.animals.horse.script.HorseStopScript;

public class Horse extends Actor2d {
	private int myRole = 0;
	
	public Texture debugTexture;

	/**
	 * Where the horse is placed; set by its owner when it puts the horse there.
	 */
	public final GroundInfo groundInfo = new GroundInfo();


	/**
	 * role is ROLE_HORSE or ROLE_COW; the clips become the track stack that is held as this
	 * actor's content.
	 */
	public Horse(int role, MovieClip[] graphics) {
		super(createTrackStack(graphics));
		myRole = role;
	}


	public final static float PIXELS_PER_METER = 20;
	public final static float BODY_WIDTH = 50;
	public final static int WALK_FRAME_COUNT = 33;
	public final static int WALK_HEAD_DOWN_FRAME_COUNT = 81;
	public static int ROLE_COUNT = 2;
	public final static int ROLE_HORSE = 0;
	public final static int ROLE_COW = 1;
	
	public final static String STOP_WALK_HEAD_DOWN_LEFT = "stop_walk_head_down_left";

	public final static String STOP_WALK_HEAD_DOWN_RIGHT = "stop_walk_head_down_right";
	
	public final static String TURN = "turn";
	public final static String START_WALK_RIGHT = "start_walk_right";
	public final static String STOP_WALK_RIGHT = "stop_walk_right";
	public final static String START_WALK_HEAD_DOWN_LEFT = "start_walk_head_down_left";
	public final static String START_WALK_HEAD_DOWN_RIGHT = "start_walk_head_down_right";

	public final static String HEAD_DOWN = "head_down";
	public final static String STOP_WALK_LEFT = "stop_walk_left";
	public final static String GRAZE_RIGHT = "graze_right";
	public final static String START_WALK_LEFT = "start_walk_left";
	public final static String WALK_HEAD_DOWN = "walk_head_down";
	public final static String WALK = "walk";
	public final static String GRAZE_LEFT = "graze_left";
	

	public final static String[] TRACK_NAMES = new String[] {
		"walk", "walk_head_down", "turn", "start_walk_left", "start_walk_right", 
		"start_walk_head_down_left", "start_walk_head_down_right", "stop_walk_left", "stop_walk_right", 
		"stop_walk_head_down_left", "stop_walk_head_down_right", "graze_left", "graze_right", "head_down"};

	/**
	 * Frame count per track for the horse. The WALK and WALK_HEAD_DOWN counts match
	 * WALK_FRAME_COUNT (33) and WALK_HEAD_DOWN_FRAME_COUNT (81).
	 */
	public final static TrackInfo[] HORSE_TRACKS_INFO = new TrackInfo[] {
		new TrackInfo(GRAZE_LEFT, 81),
		new TrackInfo(GRAZE_RIGHT, 81),
		new TrackInfo(HEAD_DOWN, 21),
		new TrackInfo(START_WALK_HEAD_DOWN_LEFT, 25),
		new TrackInfo(START_WALK_HEAD_DOWN_RIGHT, 24),
		new TrackInfo(STOP_WALK_HEAD_DOWN_LEFT, 25),
		new TrackInfo(STOP_WALK_HEAD_DOWN_RIGHT, 25),
		new TrackInfo(START_WALK_LEFT, 16),
		new TrackInfo(START_WALK_RIGHT, 16),
		new TrackInfo(STOP_WALK_LEFT, 16),
		new TrackInfo(STOP_WALK_RIGHT, 15),
		new TrackInfo(TURN, 161),
		new TrackInfo(WALK, 33),
		new TrackInfo(WALK_HEAD_DOWN, 81)
	};

	
	/**
	 * Cow tracks use the same names but different lengths, e.g. TURN is 283 frames against the
	 * horse's 161.
	 */
	public final static TrackInfo[] COW_TRACKS_INFO = new TrackInfo[] {
		new TrackInfo(GRAZE_LEFT, 51),
		new TrackInfo(GRAZE_RIGHT, 51),
		new TrackInfo(HEAD_DOWN, 21),
		new TrackInfo(START_WALK_HEAD_DOWN_LEFT, 31),
		new TrackInfo(START_WALK_HEAD_DOWN_RIGHT, 31),
		new TrackInfo(STOP_WALK_HEAD_DOWN_LEFT, 31),
		new TrackInfo(STOP_WALK_HEAD_DOWN_RIGHT, 31),
		new TrackInfo(START_WALK_LEFT, 15),
		new TrackInfo(START_WALK_RIGHT, 15),
		new TrackInfo(STOP_WALK_LEFT, 29),
		new TrackInfo(STOP_WALK_RIGHT, 29),
		new TrackInfo(TURN, 283),
		new TrackInfo(WALK, 49),
		new TrackInfo(WALK_HEAD_DOWN, 101)
		};
	
	
	public final static float BODY_TURN_WIDTH = 50;
	
	private static TrackStack createTrackStack(MovieClip[] mcArray) {
		TrackStack w = new TrackStack(mcArray);
		w.name = "horse";
		
		// Selects HEAD_DOWN so a track is current before any script runs.
		w.selectTrackByName(HEAD_DOWN);
		return w;
	}
	
	@Override
	public void dispose() {
		super.dispose();
		
		// The actor is disposed first, then the track stack it was built around.
		getTrackStack().dispose();
	}
	
	public void stop() {
		runScriptSmooth(new HorseStopScript(this));
	}

	/**
	 * Starts the named animation as runScriptSmooth() does. "idle" is the horse's life when
	 * nothing else drives it: browsing (grazing and walking a few steps).
	 */
	public void startAnimation(String name) {
		if ("idle".equals(name)) runScriptSmooth(new HorseBrowseScriptAlpha(this));
	}

	/**
	 * The transform of the horse's location (its own x) to the screen: x on screen is the own x
	 * times it, as Actor2d's zScale.
	 */
	public void setLocationTransform(float value) {
		setZScale(value);
	}

	public TrackStack getTrackStack() {
		// The cast holds because the constructor always passes the stack from createTrackStack.
		return (TrackStack)myContent;
	}
	
	//-----------------------scripts----------------------
	
	public boolean headDown = false;
	/**
	 * Null means no leading leg, i.e. standing. Start scripts set it, and it is cleared after a
	 * completed stop track.
	 */
	public String firstLeg = null; // left , right
	public float bodyScale = 1;
	
	/**
	 * Chooses the stop track by head pose and leading leg. Any firstLeg other than "left",
	 * including null, gives the right variant.
	 */
	public TrackScript createStopTrackScript()
	{
		String trackName;
		if (headDown)
			trackName = firstLeg == "left" ? STOP_WALK_HEAD_DOWN_LEFT : STOP_WALK_HEAD_DOWN_RIGHT;
		else trackName = firstLeg == "left" ? STOP_WALK_LEFT : STOP_WALK_RIGHT;
		
		MovieClipPlayer mcp = getTrackStack().selectTrackByName(trackName);
		return new TrackScript(mcp);
	}
	
	public int getRole () {
		return myRole;
	}
	
	/**
	 * Every role other than ROLE_HORSE is reported as "cow".
	 */
	public static String getRoleName (int role) {
		if (role == Horse.ROLE_HORSE) {
			return "horse";
		} else {
			return "cow";
		}
	}
	
	/**
	 * Applies a color transform to the track stack.
	 */
	public void setColorTransform(float[] cf) {
		this.getTrackStack().setColorTransform(cf);
	}

	/**
	 * The container the horse stands in, with that container's x on the screen.
	 */
	public static class GroundInfo {
		public TargetAndAnchor targetAndAnchor;
	}

	/**
	 * One clip of the horse or cow: its name and frame count. Its frames are the atlas textures
	 * name_00, name_01 ... up to nframes - 1.
	 */
	public static class TrackInfo {
		public String name;
		public int nframes;

		public TrackInfo(String name, int nframes) {
			this.name = name;
			this.nframes = nframes;
		}
	}
}
