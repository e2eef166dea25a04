/*
 * Applies a widget's selection to the wallpaper on the GL thread. It copies the event's moment
 * into the moment model, invalidates and reapplies it, and, when the event names another location,
 * cancels any pending location task and selects that location.
 */
package yo.wallpaper;

import rs.lib.util.RsUtil;

import yo.host.WidgetMomentChangeEvent;
import yo.lib.model.location.moment.MomentModel;

class WidgetSelectionChangeRunnable implements Runnable {

	private WidgetMomentChangeEvent event;
	private WallpaperController owner;

	WidgetSelectionChangeRunnable(WallpaperController o, WidgetMomentChangeEvent e) {
		owner = o;
		event = e;
	}

	@Override
	public void run() {
		MomentModel momentModel = owner.myEngine.getModel().getMomentModel();
		momentModel.moment.assign(event.moment);
		momentModel.invalidateAll();
		momentModel.apply();
		if (!RsUtil.equal(owner.myEngine.getModel().getLocation().getLocationId(), event.locationId)) {
			if (owner.mySelectLocationTask != null) {
				owner.mySelectLocationTask.cancel();
			}
			owner.atomicSelectLocation(event.locationId);
		}
	}
}
