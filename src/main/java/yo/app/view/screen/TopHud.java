package yo.app.view.screen;

import rs.lib.controls.RsControl;

/**
 * HUD controls at the top of the screen. The screen sizes it over the area they take, and it
 * keeps touches in that area, between and around the controls, from reaching the stage; while the
 * full HUD is hidden the screen sizes it to nothing.
 */
public class TopHud extends RsControl {
	public TopHud() {
		// Interactive, so touches land on the HUD and do not pass through to the stage.
		setInteractive(true);
	}
}
