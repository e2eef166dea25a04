/*
 * Shows the weather visibility as one text field in the phone inspector, refilled from the host's
 * moment weather on each update.
 */
package yo.lib.ui.inspector.phone;

import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObject;

import yo.lib.model.weather.WeatherUtil;

public class VisibilityPart extends PhoneInspectorPart {
	private BitmapText myTxt;
	@Override
	public void doAttach() {
		if (myTxt == null) {
			// The null check keeps one field across repeated attaches.
			myTxt = myHost.createSimpleTextField("[visibility]");
		}
	}

	@Override
	public void doDetach() {
		
	}

	@Override
	public void update() {
		String s = WeatherUtil.formatVisibility(myHost.getMomentModel().weather);
		myTxt.setText(s);
	}

	@Override
	public DisplayObject getView() {
		return myTxt;
	}

}
