/*
 * Shows the moon phase as a localized label followed by a whole percentage. The field is created
 * once in doAttach, and update() assumes it exists.
 */
package yo.lib.ui.inspector.phone;

import rs.lib.locale.RsLocale;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObject;

public class MoonPhasePart extends PhoneInspectorPart {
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
		String text = RsLocale.get("Moon Phase");
		// The phase is multiplied by 100 and rounded, so 0.456 becomes "46%".
		String valueText = Math.round(myHost.getMomentModel().day.getMoonPhase() * 100) + "%";
		text += ": " + valueText;
		myTxt.setText(text);
	}
	
	@Override
	public DisplayObject getView () {
		return myTxt;
	}

}
