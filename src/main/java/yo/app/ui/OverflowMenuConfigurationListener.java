/*
 * Closes the overflow popup when the device orientation changes. It compares each configuration
 * event's orientation with the last one stored on the controller and dismisses any open popup when
 * they differ.
 */
package yo.app.ui;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

class OverflowMenuConfigurationListener implements EventListener {
	final OverflowMenuController overflowMenu;
	
	OverflowMenuConfigurationListener(OverflowMenuController overflowMenu) {
		this.overflowMenu = overflowMenu;
	}
	
	@Override
	public void onEvent(Event event) {
		ConfigurationChangeEvent e = (ConfigurationChangeEvent)event;
		if (overflowMenu.myLastOrientation != e.newConfig.orientation) {
			overflowMenu.myLastOrientation = e.newConfig.orientation;
			if (overflowMenu.myPopupWindow != null) {
				overflowMenu.dismissPopup();
			}
		}
	}
}
