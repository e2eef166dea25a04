/*
 * Shows which weather provider supplied the current data as a transparent button that opens the
 * host's weather panel when tapped. update reads the host's moment model. When weather is present
 * and not expired, it labels the button with the provider name and an antenna icon, or with a logo
 * alone for the "wunderground" id, and enables the button only when the weather carries a link
 * URL; otherwise it hides the button. While attached, the button also follows the host's
 * horizontal swipe scrolling, so doAttach and doDetach must add and remove both listeners as a
 * pair.
 */
package yo.lib.ui.inspector.classic;

import rs.lib.DeviceProfile;
import rs.lib.controls.RsButton;
import rs.lib.controls.RsControl;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Sprite;

import yo.lib.YoLibrary;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.model.Weather;
import yo.lib.model.weather.model.WeatherLink;

public class ProviderLine extends TabletInspectorLine {
	private Sprite myAntennaImage;
	private Sprite myWundergroundImage;
	RsButton myButton;


	/**
	 * Moves the button with the host's horizontal swipe, using the third element of the event's
	 * float array as the new x. The first event freezes the button's current height as a fixed
	 * height before any move.
	 */
	private EventListener onContainerSwipeScroll = new EventListener() {
		public void onEvent (Event e) {
			if (!myButton.isFixedHeight()) {
				myButton.setFixedHeight(myButton.getHeight());
			}
			myButton.setX(((float[])e.data)[2]);
			myButton.invalidate(RsControl.LAYOUT_INVALID);
		}
	};

	/**
	 * Asks the host to open the weather panel, which needs myHost to be set; that only holds
	 * between attach and detach.
	 */
	private EventListener onAction = new EventListener() {
		public void onEvent(Event e) {
			myHost.openWeatherPanel();
		}
	};
	
	public ProviderLine() {
		myButton = new RsButton();
		myButton.name = "yo-transparent-button";
		myButton.init();
		myButton.fontName = "small";
		myButton.setIconAlign(RsButton.ICON_ALIGN_LEFT);
		
		// Scales the same padding on all four sides by screen density, e.g. 4 pixels at a dpiScale
		// of 2.
		float padding = 2 * DeviceProfile.dpiScale;
		myButton.setPaddingTop(padding);
		myButton.setPaddingBottom(padding);
		myButton.setPaddingLeft(padding);
		myButton.setPaddingRight(padding);

		// Both minimums are zero, while minTouchHeight below separately sets a touch height of 100
		// scaled pixels.
		myButton.setMinHeight(0);
		myButton.setMinWidth(0);

		myButton.minTouchHeight = 100 * DeviceProfile.dpiScale;
	}

	@Override
	public void doAttach() {
		myButton.onAction.add(onAction);
		myHost.getSwipeController().onScrollX.add(onContainerSwipeScroll);
	}

	@Override
	public void doDetach() {
		myButton.onAction.remove(onAction);
		
		myHost.getSwipeController().onScrollX.remove(onContainerSwipeScroll);
	}

	@Override
	public void update() {
		Weather weather = myHost.getMomentModel().weather;
		// Expired weather counts as unavailable, so the button is hidden for it just as for
		// missing weather.
		boolean weatherAvailable = weather.have && !weather.isExpired();
		if (weatherAvailable) {
			String id = weather.providerId;
			WeatherLink link = myHost.getMomentModel().weather.link;
			String url = link != null ? link.getUrl() : null;
			// Without a link URL the button is still shown, but disabled.
			myButton.setEnabled(url != null);
			// The "wunderground" provider shows a logo with no text. It returns early, so
			// visibility is set on this path before returning.
			if ("wunderground".equals(id)) {
				myButton.requestLabel().setText("");
				setImage(requestWundergroundImage());
				myButton.setVisible(true);
				return;
			}
			// An id with no known provider name falls back to the localized "Unknown" label.
			String name = WeatherManager.getProviderName(id);
			if (name == null) {
				name = RsLocale.get("Unknown");
			}
			myButton.requestLabel().setText(name);
			Sprite image = requestAntennaImage();
			myButton.setDefaultIcon(image);
			myButton.validate();
		}
		myButton.setVisible(weatherAvailable);
	}

	@Override
	public DisplayObject getView() {
		return myButton;
	}
	
	/**
	 * Clears the current icon first, so a null image leaves the button with no icon rather than
	 * the previous one.
	 */
	private void setImage(Sprite image) {
		myButton.setDefaultIcon(null);
		if (image == null) return;
		myButton.setDefaultIcon(image);
		myButton.validate();
	}

	/**
	 * Creates the antenna sprite from the UI atlas on the first request and reuses it on every
	 * later update.
	 */
	private Sprite requestAntennaImage() {
		if (myAntennaImage == null) {
			myAntennaImage = YoLibrary.getThreadInstance().uiAtlas.createImage("antenna");
			myAntennaImage.filtering = 1;
		}
		return myAntennaImage;
	}

	/**
	 * Creates the logo lazily in the same way; unlike the antenna, it also gets keepAspectRatio.
	 */
	private Sprite requestWundergroundImage() {
		if (myWundergroundImage == null) {
			Sprite image = YoLibrary.getThreadInstance().uiAtlas.createImage("wunderground_logo");
			myWundergroundImage = image;
			image.keepAspectRatio = true;
			image.filtering = 1;
		}
		return myWundergroundImage;
	}
}
