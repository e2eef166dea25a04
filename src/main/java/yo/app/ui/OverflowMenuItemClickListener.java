/*
 * Handles a tap on an overflow menu row. It looks up the Item at the tapped position, dispatches
 * on its id to the app controller, its view controller or the menu controller's helpers, and then
 * dismisses the popup. Separator rows return early and leave the popup open.
 */
package yo.app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ellenix.alarmclock.AlarmListActivity;

import rs.lib.D;

import yo.app.AppController;
import yo.app.view.AppViewController;

class OverflowMenuItemClickListener implements AdapterView.OnItemClickListener {
	final OverflowMenuController overflowMenu;
	
	OverflowMenuItemClickListener(OverflowMenuController overflowMenu) {
		this.overflowMenu = overflowMenu;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int which, long rowId) {
		D.p("onItemClick()");
		AppController controller = overflowMenu.myApp.getController();
		AppViewController viewController = controller != null ? controller.getViewController() : null;
		// The tapped position indexes myItems directly, because the adapter shows that list in
		// order.
		OverflowMenuController.Item item = (OverflowMenuController.Item)overflowMenu.myItems.get(which);
		if (item.type == OverflowMenuController.TYPE_SEPARATOR) return;
		int id = item.id;
		if (id == OverflowMenuController.ID_SETTINGS) {
			viewController.openOptionsActivity();
		}

		if (id == OverflowMenuController.ID_SHARE) {
			controller.getShareController().share();
		}
		else if (id == OverflowMenuController.ID_ADD_LOCATION) {
			viewController.openLocationOrganizer();
		}
		else if (id == OverflowMenuController.ID_UPDATE_WEATHER) {
			controller.updateWeather();
		}
		else if (id == OverflowMenuController.ID_RATE) {
			overflowMenu.rate();
		}
		else if (id == OverflowMenuController.ID_WALLPAPER_PICKER) {
			overflowMenu.openWallpaperPickerJellyBean();
		}
		else if (id == OverflowMenuController.ID_IOS) {
			overflowMenu.visitUrl("https://itunes.apple.com/app/idAPP_ID_PLACEHOLDER");
		}
		else if (id == OverflowMenuController.ID_WINDOWS) {
			overflowMenu.visitUrl("http://downloads.example/download?os=win&ref=android_about");
		}
		else if (id == OverflowMenuController.ID_MAC) {
			overflowMenu.visitUrl("http://downloads.example/download?os=mac&ref=android_about");
		}
		// Debug-only row: the alarm list opens with CLEAR_TOP, so an existing instance in the task
		// is brought forward and the activities above it are finished.
		if (id == OverflowMenuController.ID_ALARM) {
			Intent intent = new Intent(overflowMenu.myApp, AlarmListActivity.class);
			intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        overflowMenu.myApp.startActivity(intent);			
		}
		if (id == OverflowMenuController.ID_OPEN_PICTURE_LANDSCAPE) {
			overflowMenu.myApp.getController().testOpenLandscape();
		}
		// Every non-separator tap ends here, including ids with no matching branch.
		overflowMenu.dismissPopup();
	}
}
