/*
 * Separator between day tiles that always draws its default skin and hides itself while selected,
 * so it vanishes next to a selected tile.
 */
package yo.lib.ui.forecastPanel;

import rs.lib.controls.RsSkinnedContainer;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;

public class DayTileSeparator extends RsSkinnedContainer {
	public DisplayObject selectedSkin;
	private boolean myIsSelected = false;
	
	public DayTileSeparator() {
		super(null);
	}

	@Override
	protected void doInit() {
	}

	@Override
	protected DisplayObjectContainer doPickSkin() {
		return myDefaultSkin;
	}
	
	public void setSelected(boolean b) {
		if(myIsSelected == b) return;
		myIsSelected = b;
		// Selection only toggles visibility; the skin choice does not depend on it.
		setVisible(!b);
		invalidateAll();
	}
	
}
