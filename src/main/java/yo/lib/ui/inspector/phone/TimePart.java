package yo.lib.ui.inspector.phone;

import rs.lib.pixi.DisplayObject;

import yo.lib.ui.TimeLabel;

/**
 * Clock of the inspector's main page: the moment model's time, in the place of the time indicator,
 * which slides away while the inspector is open.
 */
public class TimePart extends PhoneInspectorPart {
	private TimeLabel myLabel;

	@Override
	public void doAttach() {
		// Made on the first attach only and kept across detaches. getView returns null until the
		// first attach.
		if (myLabel == null) {
			myLabel = new TimeLabel(myHost.getMomentModel().moment);
		}
	}

	@Override
	public void doDetach() {
	}

	/**
	 * The label follows the moment by itself while it is on stage.
	 */
	@Override
	public void update() {
	}

	@Override
	public DisplayObject getView() {
		return myLabel;
	}
}
