/*
 * Shows a wait page with a title holding the resolved location's name, the current temperature, a
 * sky icon from a moment model, a logo, an optional provider logo and a loading line. Attaching
 * enables the moment model and subscribes to its change signal and to the screen task's progress
 * signal. Detaching undoes both, and doTaskChange moves the progress subscription when the screen
 * swaps tasks. reflectWeather fills the temperature text and picks the icon frame, then
 * invalidates. doLayout then stacks the top items, pins the loading text to the bottom and centers
 * the logo in the gap.
 */
package yo.lib.ui.screen.wait;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.MovieClip;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Texture;
import rs.lib.task.Task;
import rs.lib.texture.TextureAtlas;
import rs.lib.unit.UnitManager;
import rs.lib.util.RsUtil;

import yo.lib.YoLibrary;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.ui.weather.SkyImageIdPicker;

public class ProgressWaitPage extends WaitScreenPage {
	private BitmapText myTitleTxt;
	private DisplayObjectContainer myWeatherContainer;
	private BitmapText myTemperatureTxt;
	private BitmapText myProgressTxt;
	private MovieClip mySkyIconMc;
	private Sprite myProviderLogoSprite;
	private Sprite myLogoSprite;
	private MomentModel myMomentModel;
	private LocationManager myLocationManager;
	private String myLocationId;

	public ProgressWaitPage(WaitScreen screen, LocationManager locationManager) {
		super(screen);

		// myLocation comes from a field initializer, so it already exists here even though it is
		// declared at the bottom of the class. The moment model reads weather from this same
		// Location.
		myLocation.setLocationManager(locationManager);
		myMomentModel = new MomentModel(myLocation, "WaitScreen");
		myLocationManager = locationManager;

		myTitleTxt = DisplayUtil.createSimpleTextField("medium");
		myTitleTxt.setText(RsLocale.get(defaultMessage));
		addChild(myTitleTxt);

		myWeatherContainer = new DisplayObjectContainer();
		addChild(myWeatherContainer);

		myTemperatureTxt = DisplayUtil.createSimpleTextField("temperature");
		// Placeholder until the first reflectWeather, which replaces it with the formatted value
		// or with an empty string.
		myTemperatureTxt.setText("?");
		myWeatherContainer.addChild(myTemperatureTxt);

		TextureAtlas uiAtlas = YoLibrary.getThreadInstance().uiAtlas;
		myLogoSprite = new Sprite(uiAtlas.createTexture("wait_logo"));
		addChild(myLogoSprite);
		// Kept hidden until doLayout has positioned it, which then turns it on.
		myLogoSprite.setVisible(false);

		myProgressTxt = DisplayUtil.createSimpleTextField("medium");
		myProgressTxt.setText(RsLocale.get("Loading") + "...");
		addChild(myProgressTxt);

		setInteractive(true);
	}
	
	@Override
	protected void doAttach() {
		invalidate();
		myMomentModel.setEnabled(true);
		myMomentModel.onChange.add(onMomentModelChange);
		// The screen may have no task yet when the page attaches; doTaskChange subscribes once one
		// is set.
		if (myScreen.getTask() != null) {
			myScreen.getTask().onProgressSignal.add(onTaskProgress);
		}
		// Changes made before attach were not listened to, so progress, title and weather are all
		// refreshed from their current state.
		reflectTaskProgress();
		updateTitle();
		reflectWeather();
	}

	@Override
	protected void doDetach() {
		// Unsubscribing before disabling mirrors doAttach in reverse, so no change event reaches a
		// detached page.
		myMomentModel.onChange.remove(onMomentModelChange);
		myMomentModel.setEnabled(false);
		if (myScreen.getTask() != null) {
			myScreen.getTask().onProgressSignal.remove(onTaskProgress);
		}
	}

	@Override
	protected void doTaskChange(Task task, Task oldTask) {
		if (oldTask != null) {
			oldTask.onProgressSignal.remove(onTaskProgress);
		}
		if (task != null) {
			task.onProgressSignal.add(onTaskProgress);
		}
		reflectTaskProgress();
		invalidate();
	}

	private EventListener onTaskProgress = new EventListener() {
		public void onEvent(Event e) {
			reflectTaskProgress();
		}
	};
	private EventListener onMomentModelChange = new EventListener() {
		public void onEvent(Event event) {
			reflectWeather();
		}
	};
	
	final void reflectTaskProgress() {
		Task task = myScreen.getTask();
		if (task != null) {
			float totalUnits = task.getTotalUnits();
			if (totalUnits != 0) {
				float units = task.getUnits();
				if (units > totalUnits) {
					D.severe("units > totalUnits, units=" + units + ", task=" + task);
					units = task.getTotalUnits();
				}
			}
		}
	}

	@Override
	protected void doLayout() {
		BitmapText t;
		float y;
		float x;
		float k = DeviceProfile.dpiScale;
		float bottom;

		y = 30 * k;
		x = myWidth/2 - myTitleTxt.getWidth()/2;
		myTitleTxt.setX((float)Math.floor(x));
		myTitleTxt.setY((float)Math.floor(y));
		y += myTitleTxt.getHeight();

		// On phones the weather block shows only in portrait; on other devices it always shows.
		boolean showWeatherContainer = !DeviceProfile.isPhone || stage.isPortraitOrientation();
		
		myWeatherContainer.setVisible(showWeatherContainer);
		if (myWeatherContainer.isVisible()) {
			t = myTemperatureTxt;
			// An empty temperature, which reflectWeather leaves for NaN or expired weather, takes
			// no space, so the icon moves up.
			if (t.getText() != null && !t.getText().equals("")) {
				y += 10 * k;
				x = myWidth/2 - t.getWidth()/2;
				t.setX((float)Math.floor(x));
				t.setY((float)Math.floor(y));
				y += t.getHeight();
			}

			MovieClip skyIconMc = mySkyIconMc;

			if (skyIconMc != null) {
				// Inside this branch showWeatherContainer is true, so this keeps whatever
				// visibility reflectWeather gave the icon.
				skyIconMc.setVisible(showWeatherContainer && skyIconMc.isVisible());
			}

			if (skyIconMc != null && skyIconMc.isVisible()) {
				y += 10 * k;
				x = myWidth/2 - skyIconMc.getWidth()/2;
				skyIconMc.setX((float)Math.floor(x));
				skyIconMc.setY((float)Math.floor(y));
				y += skyIconMc.getHeight();
			}
		}

		t = myProgressTxt;
		// bottom starts as the top edge of the loading text, 30*k above the page bottom, and the
		// provider logo may move it higher.
		bottom = (myHeight - t.getHeight() - 30 * k);
		x = myWidth/2 - t.getWidth()/2;
		t.setX((float)Math.floor(x));
		t.setY((float)Math.floor(bottom));

		boolean isWunderground = "wunderground".equals(myLocation.weather.current.findProviderId());

		// The provider sprite is created on the first layout that needs it and kept afterwards;
		// later layouts only show or hide it.
		if (isWunderground && myProviderLogoSprite == null) {
			TextureAtlas uiAtlas = YoLibrary.getThreadInstance().uiAtlas;
			myProviderLogoSprite = new Sprite(uiAtlas.createTexture("wunderground_logo_wait_screen"));
			addChild(myProviderLogoSprite);
		}
		if (myProviderLogoSprite != null) myProviderLogoSprite.setVisible(isWunderground);
		if (isWunderground) {
			Sprite pl = myProviderLogoSprite;
			pl.setX((float)Math.floor(myWidth/2 - pl.getWidth()/2));
			float padding = 40;
			// With k = 2, bottom = 900 and a logo height of 50, this gives floor(900 - 50 - 80) =
			// 770 for the logo top and the new bottom.
			bottom = (float)Math.floor(bottom - pl.getHeight() - padding * k);	
			pl.setY(bottom);
		}

		Sprite logo = myLogoSprite;

		// Logo is centered between the top content and the bottom elements
		if (!logo.isVisible()) logo.setVisible(true);
		logo.setX((float)Math.floor(myWidth/2 - logo.getWidth()/2));
		// y is the lower edge of the top stack. With y = 300, bottom = 770 and a logo height of
		// 100, the top is (300 + 770)/2 - 50 = 485.
		logo.setY((float)Math.floor((y + bottom)/2 - logo.getHeight()/2));
	}

	private void updateTitle() {
		LocationInfoCollection lic = LocationInfoCollection.geti();
		LocationInfo li = lic.get(myLocation.getResolvedId());
		// A location id with no entry in the collection falls back to defaultMessage.
		if (li == null) {
			myTitleTxt.setText(defaultMessage);
		} else {
			String s = li.getName();
			myTitleTxt.setText(s);
		}
	}

	final void reflectWeather() {
		float temp = myMomentModel.weather.temperature.getValue();
		String s = "";
		// NaN or expired weather leaves s empty, which doLayout treats as no temperature line.
		if (!Float.isNaN(temp) && !myMomentModel.weather.isExpired()) {
			UnitManager um = UnitManager.geti();
			s = um.formatAspect("temperature", temp);
			s = " " + s;
		}

		SkyImageIdPicker skyPicker = YoLibrary.getThreadInstance().getSkyImageIdPicker();
		String iconId = skyPicker.pickForDayTime(myMomentModel.weather, myMomentModel.isNight());
		MovieClip moviClip = mySkyIconMc;
		// A missing or unsupported icon id only hides the clip; the clip is kept for reuse.
		if (iconId == null || "unsupported".equals(iconId)) {
			if (moviClip != null) {
				moviClip.setVisible(false);
			}
		} else {
			TextureAtlas uiAtlas = YoLibrary.getThreadInstance().uiAtlas;
			if (uiAtlas == null) {
				D.severe("ProgressWaitPage, atlas missing, create weather icon skipped");
			} else {
				if (moviClip == null) {
					// The clip is built once from every frame of the icon sequence; later calls
					// only switch the frame.
					Texture[] textures = uiAtlas.createTextures("weather_icons_large");
					moviClip = new MovieClip(textures);
					mySkyIconMc = moviClip;
					myWeatherContainer.addChild(moviClip);
				}
				moviClip.setVisible(true);
				moviClip.gotoAndStop(skyPicker.getSkyIconIndex(iconId));
			}
		}
		
		// Expired weather hides the icon even when the picker returned an id.
		if (myMomentModel.weather.isExpired() && moviClip != null) moviClip.setVisible(false);

		myTemperatureTxt.setText(s);

        // The text width may have changed, so the page is invalidated and centering is redone in
        // doLayout.
        invalidate();
	}

    public void setLocationId(String id) {
        // Setting the same id again does nothing, so the title is not recomputed needlessly.
        if (!RsUtil.equal(myLocationId, id)) {
            myLocationId = id;
            if (myLocation != null) {
                myLocation.setLocationId(id);
            }
            updateTitle();
        }
    }

	public String defaultMessage = "You will love the weather";
    private Location myLocation = new Location("ProgressWaitPage");
}
