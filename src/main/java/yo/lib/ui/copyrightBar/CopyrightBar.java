/*
 * Shows two tappable labels: a link label chosen at random once in doInit on the left, and a
 * forecast-provider credit on the right. The credit's text and interactivity are recomputed on
 * each layout. The constructor subscribes to the location, so a weather change invalidates the
 * bar, and doLayout then calls updateProviderText with the width left over beside the first label.
 * Taps are handled on mouse-up and hand an OpenYoWindowUrlTask or OpenUrlTask to the stage to open
 * the link.
 */
package yo.lib.ui.copyrightBar;

import android.net.Uri;

import rs.lib.DeviceProfile;
import rs.lib.controls.IconLabel;
import rs.lib.controls.RsControl;
import rs.lib.display.DisplayUtil;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.MotionEvent;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.UiMotionEvent;
import rs.lib.util.RsUtil;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationDelta;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.model.WeatherLink;

public class CopyrightBar extends RsControl {
	public String fontName;

	IconLabel myProviderLabel;
	IconLabel myYoWindowLabel;
	/**
	 * URL picked in doInit together with the label text; OpenYoWindowUrlTask reads it at the
	 * moment it runs.
	 */
	String myYoWindowUrl;

	Location myLocation;

	/**
	 * Only location changes that carry a weather delta invalidate the bar; the next layout then
	 * refreshes the provider text and link state.
	 */
	private EventListener onLocationChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			DeltaEvent e = (DeltaEvent)event;
			LocationDelta d = (LocationDelta)e.delta;
			if (d.weather != null) {
				invalidate();
			}
		}
	};

	public CopyrightBar (Location location) {
		myLocation = location;
		// Height scales with dpiScale, e.g. 88 px when dpiScale is 2.
		setHeight(44 * DeviceProfile.dpiScale);
		if (DeviceProfile.isTablet) {
			setHeight(44 * DeviceProfile.dpiScale);
		}
		// The subscription is removed again in doDispose.
		location.onChange.add(onLocationChange);
	}

	@Override
	protected void doInit() {
		String url = "http://yowindow.com?ref=android";
		String text = "YoWindow.com";
		// One random draw picks the link: below 0.5 gives the social page (with a variant for the
		// Russian locale), 0.5 up to 0.6 gives the Twitter page, and anything higher gives the
		// site; e.g. r = 0.55 gives @YoWindow.
		double r = Math.random();
		if (r < 0.5) {
			text = "f/YoWindow";
			url = "http://facebook.com/yowindow";
			String lang = RsLocale.getLocaleLang(RsLocale.getLocale());
			if (RsUtil.equal(lang, "ru")) {
				text = "vk/YoWindow";
				url = "http://vk.com/yowindow";
			}
		} else if (r < 0.6) {
			text = "@YoWindow";
			url = "http://twitter.com/yowindow";
		}
		myYoWindowUrl = url;
		BitmapText textField = DisplayUtil.createSimpleTextField("small");
		textField.setText(text);
		textField.setColor(0x7dB0);
		IconLabel label = new IconLabel(null, textField);
		myYoWindowLabel = label;
		addChild(label);
		label.setInteractive(true);
		label.buttonMode = true;
		// Makes the hit area 88 dp tall, twice the 44 dp bar height.
		label.minTouchHeight = 88 * DeviceProfile.dpiScale;
		label.onMotion.add(onYoWindowLabelMotion);

		// The provider label starts interactive with its listener attached but with no text;
		// updateProviderText sets the text and detaches the listener if the forecast has no link.
		textField = DisplayUtil.createSimpleTextField("small");
		textField.setColor(0x7dB0);
		label = new IconLabel(null, textField);
		myProviderLabel = label;
		addChild(label);
		label.setInteractive(true);
		label.buttonMode = true;
		label.minTouchHeight = 88 * DeviceProfile.dpiScale;
		label.onMotion.add(onForecastLabelMotion);
	}


	@Override
	protected void doDispose() {
		myYoWindowLabel.onMotion.remove(onYoWindowLabelMotion);
		myYoWindowLabel = null;
		myLocation.onChange.remove(onLocationChange);
		myLocation = null;
	}

	private EventListener onYoWindowLabelMotion = new EventListener() {
		@Override
		public void onEvent(Event event) {
			MotionEvent e = (MotionEvent)event;
			if (e.type == UiMotionEvent.MOUSE_UP && myYoWindowLabel.isHit()) {
				// Opening the link is handed to the stage's runWhenFrameEnds rather than started
				// inside the motion handler.
				getStage().runWhenFrameEnds(new OpenYoWindowUrlTask(CopyrightBar.this));
			}
		}
	};

	@Override
	protected void doLayout() {
		// Labels are centred on half the height, pushed down 4 dp on phones; e.g. height 88 and
		// dpiScale 2 give dy = 44 + 8 = 52.
		float paddingTop = DeviceProfile.isTablet ? 0 : 4 * DeviceProfile.dpiScale;
		float dy = getHeight()/2 + paddingTop;

		IconLabel label = myYoWindowLabel;
		if (label != null) {
			label.apply();
			label.setX((float)Math.floor(4 * DeviceProfile.dpiScale));
			label.setY((float)Math.floor(dy - label.getHeight() / 2));
		}
		int left = (int)(label.getX() + label.getWidth());

		label = myProviderLabel;
		if (label == null) return;
		// The space left for the provider text is the bar width minus the first label's right edge
		// and two 10 dp margins; e.g. width 400, right edge 100 and dpiScale 1 give 280.
		updateProviderText((int)(getWidth() - (left + 10 * DeviceProfile.dpiScale * 2)));
		label.apply();
		// Right-aligned against actualWidth with a 10 dp margin.
		label.setX((float)Math.floor(actualWidth - label.getWidth() - 10 * DeviceProfile.dpiScale));
		label.setY((float)Math.floor(dy - label.getHeight() / 2));
	}

	private void updateProviderText (int maxWidth) {
		String providerName = "";
		String id = myLocation.getResolvedId();
		// The provider id comes from WeatherManager, which resolves the location's resolved id
		// against the forecast's own provider id.
		String provider = WeatherManager.geti().resolveForecastProviderId(id, myLocation.weather.forecast.findProviderId());
		// For yrno the long name is set and applied only to measure it; if it is wider than
		// maxWidth the shorter name is used. Any provider other than yrno, nws or owm leaves the
		// text empty.
		if ("yrno".equals(provider)) {
			providerName = RsLocale.format("Forecast from {0}", "MET Norway");
			myProviderLabel.setText(providerName);
			myProviderLabel.apply();
			if (maxWidth < myProviderLabel.getWidth()) {
				providerName = RsLocale.format("Forecast from {0}", "met.no");
			}
		}
		if ("nws".equals(provider)) {
			providerName = RsLocale.format("Forecast from {0}", "NWS");

		}
		if ("owm".equals(provider)) {
			providerName = RsLocale.format("Forecast from {0}", "OWM");
		}
		myProviderLabel.setText(providerName);
		WeatherLink link = myLocation.weather.forecast.getWeatherLink();
		String linkUri = link != null ? link.getUrl() : null;
		boolean isInteractive = linkUri != null;

		// The listener and styling change only when interactivity flips, which keeps
		// onForecastLabelMotion from being added twice on repeated layouts.
		if (myProviderLabel.isInteractive() == isInteractive) return;
		if (isInteractive) {
			myProviderLabel.onMotion.add(onForecastLabelMotion);
		} else {
			myProviderLabel.onMotion.remove(onForecastLabelMotion);
		}
		myProviderLabel.setInteractive(isInteractive);
		myProviderLabel.buttonMode = isInteractive;
		myProviderLabel.minTouchHeight = 88 * DeviceProfile.dpiScale;
		// Linked credits use the same colour as the first label; unlinked credits get a different
		// colour.
		int color = isInteractive ? 0x7dB0 : 0x505050;
		myProviderLabel.getTxt().setColor(color);
	}

	private EventListener onForecastLabelMotion = new EventListener() {
		@Override
		public void onEvent(Event event) {
			MotionEvent e = (MotionEvent)event;
			if (e.type == UiMotionEvent.MOUSE_UP && myProviderLabel.isHit()) {
				// The link is read again at tap time, so a forecast that has lost its link since
				// the last layout opens nothing.
				WeatherLink link = myLocation.weather.forecast.getWeatherLink();
				String uri = link != null ? link.getUrl() : null;
				if (uri == null) return;
				String url = uri.toString();
				getStage().runWhenFrameEnds(new OpenUrlTask(url));
			}
		}
	};
}
