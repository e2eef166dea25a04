/*
 * A named landscape part holds the land's pixel size, sky horizon level and allowed sky level
 * range, and hands hit testing to an optional checker. Each setter only marks the part invalid.
 * apply() then invalidates and re-applies myLandscape once, so a batch of setters costs one
 * relayout.
 */
package yo.lib.stage.landscape;

import rs.lib.Range;

import yo.lib.stage.IHitPointChecker;

public class LandPart extends LandscapePart  {
	protected IHitPointChecker myHitPointChecker;
	/**
	 * -1 means unset; Landscape.doLayout checks for -1 and then lays out only the sky.
	 */
	private int myWidth = -1;
	private int myHeight = -1;
	private int mySkyHorizonLevel = -1;
	private Range mySkyLevelRange = null;
	private boolean myIsValid = true;

	public LandPart(String name) {
		super(name);
	}
	
	public final boolean hitTestPoint(float x, float y) {
		// Without a checker, no point hits the land.
		return (myHitPointChecker == null) ? false : myHitPointChecker.hitTestPoint(x, y);
	}
	
	public final void setSize(int width, int height) {
		myWidth = width;
		myHeight = height;
		invalidate();
	}
	
	public final void setSkyHorizonLevel(int skyHorizonLevel) {
		mySkyHorizonLevel = skyHorizonLevel;
		invalidate();
	}
	
	/**
	 * Falls back to the part height when no sky horizon level is set.
	 */
	public final int getSkyHorizonLevel() {
		return (mySkyHorizonLevel == -1) ? myHeight : mySkyHorizonLevel;
	}
	
	public final void setSkyLevelRange(Range range) {
		mySkyLevelRange = range;
		invalidate();
	}
	
	public final Range getSkyLevelRange() {
		return mySkyLevelRange;
	}
	
	public final float getWidth() {
		return myWidth;
	}
	
	public final float getHeight() {
		return myHeight;
	}

	public void invalidate() {
		myIsValid = false ;
	}

	public void apply() {
		// Returns early when nothing has changed since the last apply, so calling it repeatedly is
		// cheap.
		if (myIsValid) return;
		myIsValid = true;
		myLandscape.invalidate();
		myLandscape.apply();
	}

	public void setHitPointChecker(IHitPointChecker hitPointChecker) {
		if (myHitPointChecker == hitPointChecker) return;
		myHitPointChecker = hitPointChecker;
	}
	
	
	
}
