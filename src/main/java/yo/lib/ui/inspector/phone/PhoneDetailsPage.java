/*
 * Builds a phone inspector page that lays out sunrise, sunset, day length, moon phase, visibility,
 * dew point and weather age in rows of up to two items. The constructor creates every widget and
 * registers it in myDetailedWeatherRows. While the page is on stage it listens to the moment
 * model's change event and rebuilds all texts through update(). doLayout then places each row's
 * first item at the left edge, any second item at the right edge, and spreads the rows evenly down
 * the page height.
 */
package yo.lib.ui.inspector.phone;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import rs.lib.DeviceProfile;
import rs.lib.RsSystemContext;
import rs.lib.controls.IconLabel;
import rs.lib.controls.RsControl;
import rs.lib.controls.layout.HorizontalLayout;
import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Sprite;
import rs.lib.time.TimeUtil;
import rs.lib.unit.UnitManager;
import rs.lib.util.Timer;

import yo.lib.YoLibrary;
import yo.lib.model.weather.model.Visibility;
import yo.lib.model.weather.model.Weather;
import yo.lib.model.yodata.YoNumber;

public class PhoneDetailsPage extends PhoneInspectorPage {

	/**
	 * Redraws every text whenever the moment model reports a change; it is added in doStageAdded
	 * and removed in doStageRemoved.
	 */
	private EventListener onMomentModelChange = new EventListener() {

		@Override
		public void onEvent (Event e) {
			update();
		}
	};
	/**
	 * Each entry is a DisplayObject array holding one row: a left item and an optional right item.
	 * doLayout reads these arrays, so the order of entries is the top-to-bottom order on screen.
	 */
	private ArrayList myDetailedWeatherRows;
	private RsControl myDetailsBox;
	private IconLabel mySunriseLb;
	private IconLabel mySunsetLb;
	private BitmapText myDayLengthTxt;
	private BitmapText myMoonPhaseTxt;
	private BitmapText myVisibilityTxt;
	private BitmapText myDewPointTxt;
	private BitmapText myUpdateTimeTxt;
	private Timer myUpdateTimer;

	public PhoneDetailsPage (PhoneInspector inspector) {
		super(inspector);
		
		myDetailedWeatherRows = new ArrayList();
		myDetailsBox = new RsControl();
		// myDetailsBox has to be attached here, because doLayout returns early while the box has
		// no parent.
		addChild(myDetailsBox);

		float gap = 10 * DeviceProfile.dpiScale;
		BitmapText mySunriseTxt = DisplayUtil.createSimpleTextField("small");
		Sprite mySunriseIcon = YoLibrary.getThreadInstance().uiAtlas.createImage("sunrise");
		mySunriseLb = new IconLabel(mySunriseIcon, mySunriseTxt);
		mySunriseLb.setGap(gap);
		((HorizontalLayout) mySunriseLb.getLayout()).setVerticalAlign(2);
		myDetailsBox.addChild(mySunriseLb);

		BitmapText mySunsetTxt = DisplayUtil.createSimpleTextField("small");
		Sprite mySunsetIcon = YoLibrary.getThreadInstance().uiAtlas.createImage("sunset");
		IconLabel sunsetLb = new IconLabel(mySunsetIcon, mySunsetTxt);
		((HorizontalLayout) sunsetLb.getLayout()).setVerticalAlign(2);
		mySunsetLb = sunsetLb;
		
		mySunsetLb.setGap(gap);
		myDetailsBox.addChild(mySunsetLb);

		myDayLengthTxt = DisplayUtil.createSimpleTextField("small");
		myDetailsBox.addChild(myDayLengthTxt);
		
		myMoonPhaseTxt = DisplayUtil.createSimpleTextField("small");
		myDetailsBox.addChild(myMoonPhaseTxt);
		
		myVisibilityTxt = DisplayUtil.createSimpleTextField("small");
		myDetailsBox.addChild(myVisibilityTxt);
		
		myDewPointTxt = DisplayUtil.createSimpleTextField("small");
		myDetailsBox.addChild(myDewPointTxt);
		
		myUpdateTimeTxt = DisplayUtil.createSimpleTextField("small");
		myDetailsBox.addChild(myUpdateTimeTxt);

		// These four rows set the screen order: sunrise with day length, sunset with moon phase,
		// visibility with dew point, and the update time alone.
		myDetailedWeatherRows.add(new DisplayObject[] { mySunriseLb, myDayLengthTxt });
		myDetailedWeatherRows.add(new DisplayObject[] { mySunsetLb, myMoonPhaseTxt });
		myDetailedWeatherRows.add(new DisplayObject[] { myVisibilityTxt, myDewPointTxt });
		myDetailedWeatherRows.add(new DisplayObject[] { myUpdateTimeTxt });
		
		invalidate();
		
		// The one-second delay is only a starting value; updateUpdateTime sets the real delay
		// before each start.
		myUpdateTimer = new Timer(1000);
	}
	
	@Override
	protected void doStageAdded () {
		// Subscribing and then updating at once means the page shows current data without waiting
		// for the next change event.
		myHost.getMomentModel().onChange.add(onMomentModelChange);
		
		update();
	}
	
	@Override
	protected void doStageRemoved () {
		// This must remove the same listener instance that doStageAdded added, so a detached page
		// stops reacting to model changes.
		myHost.getMomentModel().onChange.remove(onMomentModelChange);
	}
	
	/**
	 * Refreshes every text from the model and then calls invalidate(), so doLayout runs again with
	 * the new text widths.
	 */
	final void update () {
		updateSunrise();
		updateSunset();
		updateDayLength();
		updateMoonPhase();
		updateVisibility();
		updateDewPoint();
		updateUpdateTime();
		invalidate();
	}

	private void updateSunrise () {
		Date sr = myHost.getMomentModel().day.getSunRiseSetTime().getRiseTime();
		String text;
		if (sr != null) {
			text = RsSystemContext.geti().getTimeFormat().format(sr, false);
		}
		else {
			 // When there is no sunrise time, the localized "Absent" is shown in lower case.
			 text = RsLocale.get("Absent").toLowerCase(Locale.getDefault());
		}
		mySunriseLb.getTxt().setText(text);
	}
	
	private void updateSunset () {
		Date ss = myHost.getMomentModel().day.getSunRiseSetTime().getSetTime();
		String text;
		if (ss != null) {
			text = RsSystemContext.geti().getTimeFormat().format(ss, false);
		}
		else {
			 text = RsLocale.get("Absent").toLowerCase(Locale.getDefault());
		}
		mySunsetLb.getTxt().setText(text);
	}
	
	private void updateDayLength () {
		String text = RsLocale.get("Day Length");
		String valueText;
		Date sr = myHost.getMomentModel().day.getSunRiseSetTime().getRiseTime();
		Date ss = myHost.getMomentModel().day.getSunRiseSetTime().getSetTime();
		if (sr != null && ss != null) {
			// Only hours and minutes of each time are used. The gap is taken modulo a day so that
			// a sunset earlier on the clock than sunrise still gives a positive length. For
			// example, rise 22:00 (1320) and set 02:00 (120) give (1440+120-1320)%1440 = 240
			// minutes, which is 4 hours; rise 06:30 and set 20:15 give 825 minutes, which is 13.75
			// hours.
			float srm = sr.getHours() * 60 + sr.getMinutes();
			float ssm = ss.getHours() * 60 + ss.getMinutes();
			float ml = (1440 + ssm - srm) % 1440;
			valueText = TimeUtil.formatTimeInterval(ml / 60);
		}
		else {
			 valueText = RsLocale.get("Absent").toLowerCase(Locale.getDefault());
		}
		text += ": " + valueText;
		myDayLengthTxt.setText(text);
	}
	
	private void updateMoonPhase () {
		String text = RsLocale.get("Moon Phase");
		String valueText = Math.round(myHost.getMomentModel().day.getMoonPhase() * 100) + "%";
		text += ": " + valueText;
		myMoonPhaseTxt.setText(text);
	}
	
	private void updateVisibility () {
		Weather tr = myHost.getMomentModel().weather;
		Visibility visibility = tr.visibility.raw;
		String text = RsLocale.get("Visibility");
		// A question mark is shown instead of a value when the visibility reading has an error,
		// when there is no weather data, or when the data has expired.
		if (visibility.error != null || !tr.have || tr.isExpired()) {
			 text += ": ?";
		}
		else {
			String valueText;
			if (visibility.isUnlimited()) {
				valueText = RsLocale.get("Unlimited");
			}
			else {
				float v = visibility.getDistance();
				valueText = UnitManager.geti().formatAspect("distance", v, true);
			}
			text += ": " + valueText;
		}
		myVisibilityTxt.setText(text);
	}
	
	private void updateDewPoint () {
		Weather tr = myHost.getMomentModel().weather;
		YoNumber dewPoint = tr.dewPoint;
		String text = RsLocale.get("Dew point");
		// Uses the same rule as visibility: the value is shown only when the dew point has no
		// error and the weather data is present and not expired.
		if (dewPoint.error != null || !tr.have || tr.isExpired()) {
			 text += ": ?";
		}
		else {
			String valueText = UnitManager.geti().formatAspect("temperature", dewPoint.getValue(), true);
			text += ": " + valueText;
		}
		myDewPointTxt.setText(text);
	}
	
	private void updateUpdateTime () {
		// The timer is stopped first, so it stays stopped whenever the label ends up hidden.
		myUpdateTimer.stop();
		
		boolean visible = true;
		String text;
		String src = myHost.getMomentModel().weather.getSource();
		if (src == "current") {
			text = RsLocale.get("Observed");
		}
		else
		if (src == "forecast") {
			text = RsLocale.get("Forecast issued");
		}
		else {
			visible = false;
			text = "";
		}
		
		// An age of -1 means there is no update time, which also hides the label.
		long ageSec = getWeatherAgeSec();
		if (ageSec == -1) {
			visible = false;
		}
		
		myUpdateTimeTxt.setVisible(visible);
		if (!visible) {
			return;
		}

		String valueText = TimeUtil.formatAge(ageSec);
		text +=  ": " + valueText;
		myUpdateTimeTxt.setText(text);
		
		// The delay lands one second after the age passes its next whole minute. For example, an
		// age of 125 s gives 125 % 60 = 5, so r = 55 and the delay is 56 s.
		long r = 60 - ageSec % 60;
		long delaySec = r + 1;
		myUpdateTimer.setDelay(delaySec * 1000);
		myUpdateTimer.start();
	}
	
	/**
	 * Returns whole seconds since the weather update time, rounded down, measured from a GMT "now"
	 * from TimeUtil. It returns -1 when there is no update time and 0 when the update time lies in
	 * the future.
	 */
	private long getWeatherAgeSec () {
		long r = 0;
		Date ut = myHost.getMomentModel().weather.updateTime.value;
		if (ut == null) {
			r = -1;
		}
		else {
			Date now = TimeUtil.createGmt();
			float d = (float)Math.floor((now.getTime() - ut.getTime()) / 1000f);
			r = (long)d;
			if (r < 0) r = 0;
		}
		return r;
	}
	

	@Override
	protected void doLayout () {
		// Only the first item of the first row is measured for height. That height, and the
		// vertical gap computed from it, then apply to every row.
		float rowHeight = Float.NaN;
		if (myDetailsBox.parent == null) return;
		float padding = 5 * DeviceProfile.dpiScale;
		float rowCount = myDetailedWeatherRows.size();
		float vGap = Float.NaN;
		for (int j = 0; j < rowCount; j++) {
			DisplayObject[] row = (DisplayObject[])myDetailedWeatherRows.get(j);
			for (int i = 0; i < row.length; i++) {
				DisplayObject dob = row[i];
				if (dob instanceof RsControl) {
					((RsControl)dob).validate();
				}
				if (i == 0) {
					dob.setX((float)Math.floor(padding));
				}
				else {
					dob.setX((float)Math.floor(getWidth() - DisplayUtil.hackGetWidth(dob) - padding));
				}
				if (Float.isNaN(vGap)) {
					rowHeight = DisplayUtil.hackGetHeight(dob);
					// The spare height is split into rowCount + 1 equal gaps, and it is clamped to
					// zero when the rows do not fit. For example, a height of 200 with 4 rows 20
					// high gives 120 / 5 = 24, so row 0 sits at y = 24 and row 1 at y = 68.
					float gapsSum = getHeight() - rowCount * rowHeight;
					if (gapsSum < 0) gapsSum = 0;
					vGap = gapsSum / (1 + rowCount);
				}
				dob.setY((float)Math.floor((j + 1) * vGap + j * rowHeight));
			}
		}
	}

}
