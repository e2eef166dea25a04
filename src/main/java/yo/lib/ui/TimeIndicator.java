/*
 * Wraps a TimeLabel for the given Moment in a skinned container and switches between the default
 * and a transparent skin; both setters return early when nothing changes and otherwise invalidate
 * the skin.
 */
package yo.lib.ui;

import rs.lib.controls.RsSkinnedContainer;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.time.Moment;

public class TimeIndicator extends RsSkinnedContainer {
	private boolean myIsTransparent = false;
	private DisplayObjectContainer myTransparentSkin;

	public TimeIndicator(Moment moment) {
		super(new TimeLabel(moment));
	}
	
	public void setTransparent(boolean value) {
		if(myIsTransparent == value) return;
		
		myIsTransparent = value;
		invalidateSkin();
	}

	protected DisplayObjectContainer doPickSkin() {
		DisplayObjectContainer skin = myDefaultSkin;
		if(myIsTransparent) skin = myTransparentSkin;
		return skin;
	}
	public void setTransparentSkin(DisplayObjectContainer value) {
		if(myTransparentSkin == value) return;
		myTransparentSkin = value;
		invalidateSkin();
	}

}
