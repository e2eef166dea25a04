/*
 * Shows the day length from the host's moment model as one text field. doAttach creates the field
 * only once, so it survives repeated attach and detach, and update() must not run before the first
 * attach.
 */
package yo.lib.ui.inspector.phone;

import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObject;

import yo.lib.model.location.moment.MomentModelUtil;

public class DayLengthPart extends PhoneInspectorPart {
	private BitmapText myTxt;
	
	@Override
	public void doAttach () {
		if (myTxt == null) {
			myTxt = myHost.createSimpleTextField("[dayLength]");
		}
	}
	
	@Override
	public void doDetach () {
	}

	@Override
	public void update () {
		String text = MomentModelUtil.formatDayLength(myHost.getMomentModel());
		myTxt.setText(text);
	}
	
	@Override
	public DisplayObject getView () {
		return myTxt;
	}

}
