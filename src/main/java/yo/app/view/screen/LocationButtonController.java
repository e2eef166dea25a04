/*
 * Builds a tappable header control that shows the selected location's name between a geo-location
 * arrow and a down arrow, and keeps it in step with the location manager. Location manager changes
 * are queued onto the header's thread controller. There, update() looks up the LocationInfo, sets
 * the text and the arrow's visibility, and invalidates the container, the view and the header so
 * layout runs again. Motion events drive a pressed state, and a release over the view queues
 * opening the location organizer on the main thread. dispose() detaches both listeners added in
 * the constructor.
 */
package yo.app.view.screen;

import rs.lib.DeviceProfile;
import rs.lib.RsSystemContext;
import rs.lib.controls.RsControl;
import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.RsSkinnedContainer;
import rs.lib.controls.layout.HorizontalLayout;
import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.RsMotionEvent;
import rs.lib.pixi.Sprite;
import rs.lib.texture.TextureAtlas;

import yo.app.App;
import yo.app.view.AppViewController;
import yo.host.Host;
import yo.host.model.options.Options;
import yo.lib.YoLibrary;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;

public class LocationButtonController {
	private App myApp;
	RsSkinnedContainer myView;
	private Sprite myGeoLocationIcon;
	private BitmapText myTxt;
	private RsFlowContainer myContainer;
	private Sprite myDownIcon;
	/**
	 * Sends each motion event to the matching touch handler by phase; while the view is not
	 * interactive, every event is dropped, so neither the pressed state nor the action can change.
	 */
	private EventListener onMotionSignal = new EventListener() {
		@Override
		public void onEvent(Event eventObj) {
			RsMotionEvent e = (RsMotionEvent)eventObj;
			if (!myView.isInteractive()) return;
			if (e.isDown()) {
				onTouchBegan(e);
			} else if (e.isMove()) {
				onTouchMove(e);
			} else if (e.isUp()) {
				onTouchEnd(e);
			}
		}
	};

	/**
	 * Its layout depends on this button's width, so update() invalidates it after every text
	 * change.
	 */
	Header myHeader;

	public LocationButtonController(App app, Header header) {
		myApp = app;
		myHeader = header;
		
		TextureAtlas atlas = YoLibrary.getThreadInstance().uiAtlas;
		HorizontalLayout hl = new HorizontalLayout();
		hl.setVerticalAlign(2);
		// The gap between arrow, text and down arrow is 16 scaled pixels, e.g. 32 at dpiScale 2;
		// the side padding works out to 0 at any scale.
		hl.setGap(16 * DeviceProfile.dpiScale);
		float paddingLR = 0 *DeviceProfile.dpiScale;
		hl.setPaddingLeft(paddingLR);
		hl.setPaddingRight(paddingLR);
		myContainer = new RsFlowContainer(hl);
		myView = new RsSkinnedContainer(myContainer);
		myView.name = "location-button";
		myView.setInteractive(true);

		myGeoLocationIcon = new Sprite(atlas.createTexture("geo-location-arrow"));
		myContainer.addChild(myGeoLocationIcon);
		
		myTxt = DisplayUtil.createSimpleTextField("medium");
		myTxt.setText("?");
		// Long names stop at 450 scaled pixels so the header keeps room for its other controls.
		myTxt.setMaxWidth(450 * DeviceProfile.dpiScale);
		myContainer.addChild(myTxt);

		myDownIcon = new Sprite(atlas.createTexture("down-arrow"));
		myContainer.addChild(myDownIcon);
		
		// The change listener is added before the first update(), which runs synchronously here;
		// later updates are queued.
		Host.geti().getModel().getLocationManager().onChange.add(onLocationManagerChange);
		
		update();
		myView.onMotion.add(onMotionSignal);
	}

	public void dispose() {
		Host.geti().getModel().getLocationManager().onChange.remove(onLocationManagerChange);
		myView.onMotion.remove(onMotionSignal);
	}
	
	final void onTouchBegan(RsMotionEvent e) {
		myView.setPressed(true);
	}

	final void onTouchMove(RsMotionEvent e) {
		// The pressed look follows whether the pointer is still over the view, so dragging off
		// un-highlights it.
		myView.setPressed(myView.isHit());
	}

	final void onTouchEnd(RsMotionEvent e) {
		myView.setPressed(false);
		// The organizer opens only when the release lands on the view; a drag that ends outside
		// does nothing.
		if (myView.isHit()) action();
	}
	
	final void update() {
		LocationManager lm = Host.geti().getModel().getLocationManager();
		String selectedId = lm.getSelectedId();
		String lid = lm.resolveId(selectedId);
		// The name is looked up by the resolved id, while the home check below uses the unresolved
		// selected id.
		LocationInfo info = LocationInfoCollection.geti().get(lid);
		if(info == null){
			// A missing entry is fatal; the exception carries the id and a dump of the options.
			throw new RuntimeException("info missing for locationId=" + lid + ", options...\n" + Options.geti().toString());
		}
		boolean isHome = Location.ID_HOME.equals(selectedId);
		// The geo arrow shows only when home is selected and geo-location is enabled.
		myGeoLocationIcon.setVisible(isHome && lm.isGeoLocationEnabled());
		String name = info.getName();
		myTxt.setText(name);
		myContainer.invalidate();
		myView.invalidate();
		myHeader.invalidate();
	}

	private EventListener onLocationManagerChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			// update() is not run on the notifying thread but queued on the header's thread
			// controller.
			myHeader.getThreadController().queueEvent(new Runnable() {
				@Override
				public void run() {
					update();
					
				}
			});
		}
	};

	private void action() {
		// The view controller is read now, but openLocationOrganizer runs later on the main
		// thread.
		AppViewController viewController = myApp.getController().getViewController();
		
		RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
			@Override
			public void run() {
				viewController.openLocationOrganizer();
			}
		});
	}

	public RsControl getView() {
		return myView;
	}

}
