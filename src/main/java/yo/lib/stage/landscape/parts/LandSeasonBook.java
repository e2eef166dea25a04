/*
 * Sizes the landscape's land part from the landscape info before the season is attached, falling
 * back to the season root sprite's size when the info has no width. Sizes and levels are
 * multiplied by the dpi scale, and values of -1 or null are skipped.
 */
package yo.lib.stage.landscape.parts;

import rs.lib.DeviceProfile;
import rs.lib.Range;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Sprite;

import yo.lib.stage.landscape.LandPart;
import yo.lib.stage.landscape.LandscapeInfo;

public class LandSeasonBook extends SeasonBook {
	protected Range mySkyLevelRange = null;
	
	public LandSeasonBook (String name) {
		this(name, null);
	}
	
	public LandSeasonBook (String name, String baseUrl) {
		super(name, baseUrl);
	}

	/**
	 * The land's season trees lie in the landscape's texture folder unless a dir was given.
	 */
	protected void doInit () {
		if(dir == null) dir = this.getLandscape().getTextureDir();
	}

	protected void doAttach () {
		// Runs before super.doAttach() so the land part is sized before the season attaches and
		// the landscape is applied.
		this.updateLandPart();
		super.doAttach();
	}
	
	private void updateLandPart () {
		LandPart landPart = this.getLandscape().getLand();
		String dpiKey = DeviceProfile.screenType;
		LandscapeInfo stageInfo = this.getLandscape().info;
		int sw = stageInfo.getWidth();
		int sh = stageInfo.getHeight();
		// A width of -1 means the info has none; a root Sprite then supplies both width and
		// height.
		if(mySeasonSpriteTree != null && sw == -1) {
			DisplayObjectContainer root = mySeasonSpriteTree.getRoot();
			if(root instanceof Sprite) {
				sw = (int)((Sprite)root).getWidth();
				sh = (int)((Sprite)root).getHeight();
			}
		}
			
		// Example: a 1000 x 600 stage at dpi scale 2 sets the land part to 2000 x 1200.
		if(sw != -1 && sh != -1) landPart.setSize((int)(sw * this.getDpiScale()), (int)(sh * this.getDpiScale()));
		int horizonLevel = stageInfo.getHorizonLevel();
		if(horizonLevel != -1) landPart.setSkyHorizonLevel((int)(horizonLevel * this.getDpiScale()));
		Range skyRange = stageInfo.getSkyLevelRange(); 
		if(skyRange != null) landPart.setSkyLevelRange(new Range(skyRange.getStart() * this.getDpiScale(), skyRange.getEnd() * this.getDpiScale()));
		landPart.apply();
		landPart.setHitPointChecker(this);
	}

	
	protected void doBeforeDetachSeason() {
	}
	

	
	public final void setSkyLevelRange (Range range) {
		mySkyLevelRange = range;
	}
	
	
}
