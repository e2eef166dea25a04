/*
 * Shows the weather data provider as a transparent button. For one specific provider id the button
 * shows a logo image with no text; for any other id it shows the provider's name next to an
 * antenna icon. The button exists from construction. attach and detach add and remove its action
 * listener and a swipe-scroll listener on the host. update reselects the label and icon, and
 * enables the button only when the weather has a link URL.
 */
package yo.lib.ui.inspector.phone;

import rs.lib.DeviceProfile;
import rs.lib.controls.RsButton;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Sprite;

import yo.lib.YoLibrary;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.model.Weather;
import yo.lib.model.weather.model.WeatherLink;

public class ProviderPart extends PhoneInspectorPart {
    private Sprite myAntennaImage;
    private Sprite myWundergroundImage;
    private EventListener onContainerSwipeScroll = new EventListener() {
        @Override
        public void onEvent(Event event) {
        }
    };
    private EventListener onAction = new EventListener() {
        @Override
        public void onEvent(Event event) {
        }
    };
    RsButton myButton;

    public ProviderPart() {
        myButton = new RsButton();
        myButton.name = "yo-transparent-button";
        myButton.init();
        myButton.fontName = PhoneInspector.FONT_NAME;
        myButton.setIconAlign(RsButton.ICON_ALIGN_LEFT);
        // A 2 dp padding on every side and zero minimum sizes let the button shrink to its
        // content, while the touch height stays 100 dp.
        float p = 2 * DeviceProfile.dpiScale;
        myButton.setPaddingTop(p);
        myButton.setPaddingBottom(p);
        myButton.setPaddingLeft(p);
        myButton.setPaddingRight(p);
        myButton.setMinHeight(0);
        myButton.setMinWidth(0);
        myButton.minTouchHeight = 100 * DeviceProfile.dpiScale;
    }

    @Override
    public void doAttach() {
        myButton.onAction.add(onAction);
        // These subscriptions are removed in doDetach, so every attach needs a matching detach.
        myHost.getSwipeController().onScrollX.add(onContainerSwipeScroll);
    }

    @Override
    public void doDetach() {
        myButton.onAction.remove(onAction);
        myHost.getSwipeController().onScrollX.remove(onContainerSwipeScroll);
    }

    @Override
    public void update() {
        Weather providerInfo = myHost.getMomentModel().weather;
        String providerId = providerInfo.providerId;
        WeatherLink link = myHost.getMomentModel().weather.link;
        String url = link != null ? link.getUrl() : null;
        // Without a link, or with a link whose URL is null, the button is disabled.
        myButton.setEnabled(url != null);
        if ("wunderground".equals(providerId)) {
            myButton.requestLabel().setText("");
            setImage(requestWundergroundImage());
        } else {
            String providerName = WeatherManager.getProviderName(providerId);
            // Provider ids that WeatherManager cannot name fall back to the localized "Unknown"
            // label.
            if (providerName == null) providerName = RsLocale.get("Unknown");
            myButton.requestLabel().setText(providerName);
            Sprite icon = requestAntennaImage();
            myButton.setDefaultIcon(icon);
            myButton.validate();
        }


    }

    @Override
    public DisplayObject getView () {
        return myButton;
    }

    private void setImage(Sprite icon) {
        // The current icon is cleared first, so a null argument leaves the button without one.
        myButton.setDefaultIcon(null);
        if (icon != null) {
            myButton.setDefaultIcon(icon);
            myButton.validate();
        }
    }


    /**
     * Each image is created once per part and reused on every later update.
     */
    private Sprite requestAntennaImage () {
        if (myAntennaImage == null) {
            myAntennaImage = YoLibrary.getThreadInstance().uiAtlas.createImage("antenna");
            myAntennaImage.filtering = 1;
        }
        return myAntennaImage;
    }

    private Sprite requestWundergroundImage () {
        if (myWundergroundImage == null) {
            myWundergroundImage = YoLibrary.getThreadInstance().uiAtlas.createImage("wunderground_logo");
            myWundergroundImage.keepAspectRatio = true;
            myWundergroundImage.filtering = 1;
        }
        return myWundergroundImage;
    }
}
