/*
 * Shows a row of temperature labels across the host time bar for the moment's day. On layout it
 * takes the forecast minimum and maximum, limited to the rest of the day when the moment is today,
 * as anchor labels. It then fills the gaps between anchors with evenly spaced labels whose values
 * are interpolated between forecast points. Last, it shows all of them through BitmapText children
 * that are reused by index. Hours map to x linearly: sideGap plus hour/24 of the track, which is
 * the width minus two side gaps. While on stage, listeners on the host location and the unit
 * system only invalidate the layer, so the next layout recomputes everything.
 */
package yo.lib.ui.timeBar;

import java.util.ArrayList;
import java.util.Date;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.controls.RsControl;
import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.BitmapText;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import rs.lib.unit.UnitManager;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.weather.ForecastPoint;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.TemperaturePointRange;
import yo.lib.model.weather.model.Weather;
import yo.lib.model.yodata.YoNumber;

public class TemperatureLayer extends RsControl {
	private EventListener onLocationChange = new EventListener () {
		public void onEvent(Event e) {
			invalidate();
		}
	};
	private TimeBar myHost;
	private EventListener onUnitSystemChange = new EventListener() {

		@Override
		public void onEvent(Event e) {
			// Units change on the settings' (main) thread; the layer is laid out on its own.
			getThreadController().queueEvent(new Runnable() {
				public void run() {
					invalidate();
				}
			});
		}
	};
	public String fontName = "medium";
	private int myColor = 0xffffff;
	/**
	 * Scratch value reused for every interpolated label, so a layout pass creates no YoNumber per
	 * label.
	 */
	private YoNumber myTempYoNumber = new YoNumber();

	public TemperatureLayer(TimeBar container) {
		myHost = container;
		name = "temperatureLayer";
	}

	@Override
	protected void doStageAdded () {
		// Both subscriptions exist only while on stage; doStageRemoved removes the same two
		// listeners, so additions and removals must stay paired.
		super.doStageAdded();

		long startMs = System.currentTimeMillis();

		myHost.getLocation().onChange.add(onLocationChange);
		UnitManager.geti().onChange.add(onUnitSystemChange);

		if (D.BENCH_STARTUP) D.p("TemperatureLayer, enabled, ms=" + (System.currentTimeMillis() - startMs));


	}

	@Override
	protected void doStageRemoved() {
		myHost.getLocation().onChange.remove(onLocationChange);
		UnitManager.geti().onChange.remove(onUnitSystemChange);
		super.doStageRemoved();
	}


	@Override
	protected void doLayout() {
		long ms = System.currentTimeMillis();
		updateAndLayoutTemperatureLabels();
		if (D.BENCH_STARTUP) D.p("TemperatureLayer.doLayout() ms=" + (System.currentTimeMillis() - ms));
	}


	/**
	 * Builds a time-ordered list of items (anchors plus fill labels) and hands it to layoutItems;
	 * nothing is drawn here.
	 */
	private void updateAndLayoutTemperatureLabels() {

		Moment moment = myHost.getMoment();

		float locationTimeZone = moment.getTimeZone();
		Date localTime = TimeUtil.createLocalTime(locationTimeZone);
		Date momentLocalDate = moment.createLocalDate();

		float trackWidth = getWidth() - myHost.sideGap * 2;

		// Label slot width is 115 scaled units, but at least a sixth of the track; e.g. track 900
		// at scale 1 gives 150, which replaces 115.
		float prefferedTempLabelWidth = 115 * DeviceProfile.dpiScale;
		float minTempLabelWight = trackWidth / 6;
		if (prefferedTempLabelWidth < minTempLabelWight) prefferedTempLabelWidth = minTempLabelWight;

		float definiteItemTimeHalfWidth = prefferedTempLabelWidth;

		float sideGap = myHost.sideGap;

		// For today, labels start only after now plus the current-weather radius; for other days
		// nowHours stays 0, which removes that left limit.
		float nowHours = 0;
		if (moment.isToday()) {
			nowHours = TimeUtil.getRealHour(localTime) + Weather.CURRENT_WEATHER_ADVANTAGE_RADIUS_HOURS;
		}

		TemperaturePointRange forecastTempRange = findForecastTemperatureRange();

		ArrayList<TemperatureItem> items = new ArrayList<TemperatureItem>();

		if (forecastTempRange != null) {
			float minTemp = forecastTempRange.min.number;
			float minTempRealHour = TimeUtil.getRealHour(forecastTempRange.min.time);
			float maxTempRealHour = TimeUtil.getRealHour(forecastTempRange.max.time);

			TemperatureItem minTempItem = new TemperatureItem(minTempRealHour, minTemp);
			TemperatureItem maxTempItem = null;

			// Equal min and max give one label; otherwise the max gets its own label only when it
			// lies more than 0.7 slot widths from the min, e.g. slot 150 on track 900 needs more
			// than 2.8 hours between them.
			if (forecastTempRange.max.number != minTemp) {
				float x1 = minTempRealHour / 24 * trackWidth;
				float x3 = maxTempRealHour / 24 * trackWidth;

				if (Math.abs(x3 - x1) > definiteItemTimeHalfWidth * 0.7F) {
					maxTempItem = new TemperatureItem(maxTempRealHour, forecastTempRange.max.number);

					// swapping min and max
					if (maxTempRealHour < minTempRealHour) {
						// Keeps the anchors in hour order, because the fill loop walks the gaps
						// from left to right.
						TemperatureItem temp = minTempItem;
						minTempItem = maxTempItem;
						maxTempItem = temp;
					}
				}
			}

			items.add(minTempItem);
			if (maxTempItem != null) items.add(maxTempItem);
		}

		moment.createLocalTime();

		// Working date for the fill labels; only its time of day is changed, so it stays on the
		// moment's day.
		Date itemLocalDate = TimeUtil.clone(momentLocalDate);

		// labels are not placed to the left of this x
		float endLeftX = nowHours != 0 ? nowHours / 24 * trackWidth + myHost.sideGap : 0;

		int itemIndex = 0; // index, under which new item should be inserted
		YoNumber tempYo = myTempYoNumber;
		ForecastPoint forecastPoint;

		ForecastWeather forecast = myHost.getLocation().weather.forecast;
		int savedItemsLength = items.size();
		float temperature = 25;

		float itemsRightX = 0;

		// Runs one pass more than there are anchors, so the last pass fills from the final anchor
		// to the layer's right edge.
		for (int i = 0; i <= savedItemsLength; i++) {


			// The gap starts at the previous anchor's right edge, or at the now limit if that lies
			// further right.
			if (itemsRightX > endLeftX) endLeftX = itemsRightX;

			float itemLeftX;
			if (i == savedItemsLength) {
				itemLeftX = getWidth();
			}
			else {
				// Indexed by itemIndex rather than i, because fill labels inserted before this
				// anchor have shifted it to the right.
				TemperatureItem item = items.get(itemIndex);
				float itemRealHour = item.realHour;
				float itemTimeWidth = prefferedTempLabelWidth;
				float itemX = itemRealHour / 24 * trackWidth + sideGap;
				itemsRightX = itemX + itemTimeWidth / 2;
				itemLeftX = itemX - itemTimeWidth / 2;
			}

			// When an anchor overlaps the gap start, no fill labels are added, but the anchor
			// itself is still kept.
			if (itemLeftX >= endLeftX) {

				float xRange = (itemLeftX - endLeftX);
				float xStep = prefferedTempLabelWidth;
				// Counts whole slots that fit in the gap, e.g. a 400-wide gap with 150 slots gives
				// 2.
				int entriesBetweenWidth = (int) Math.floor(xRange / xStep);

				for (int j = 0; j < entriesBetweenWidth; j++) {

					// Centres each label in its share of the gap: 2 labels over 400 sit at 100 and
					// 300 from the gap start.
					float xx = endLeftX + (((float)j + 0.5F) / (float)entriesBetweenWidth) * xRange;

					// Inverse of the hour-to-x mapping used for the anchors.
					float realHour = (xx - myHost.sideGap) / trackWidth * 24F;

					TimeUtil.setRealHour(itemLocalDate, realHour);
					// Local wall time minus the zone offset gives GMT, e.g. zone 3 at local 12:00
					// gives 09:00 GMT.
					long gmtMs = itemLocalDate.getTime() - (long)(locationTimeZone * 3600000);

					int indexOfPoint = forecast.findForecastPointIndexForGmtMs(gmtMs);
					// A time outside the forecast adds no label and does not advance itemIndex.
					if (indexOfPoint != -1) {
						forecastPoint = forecast.forecastPoints.get(indexOfPoint);
						// NaN marks a missing point; layoutItems hides NaN entries instead of
						// drawing them.
						temperature = Float.NaN;
						if (forecastPoint != null) {
							tempYo.setNumber(forecastPoint.getWeather().temperature);
							if (forecastPoint.getNext() != null) {
								// Fraction of the current point's interval already passed, e.g. 90
								// minutes into a 3-hour point gives 0.5, halfway toward the next
								// point's temperature.
								float nextTimePortion = (float)(gmtMs - forecastPoint.getStart().getTime()) / (forecastPoint.getEnd().getTime() - forecastPoint.getStart().getTime());
								tempYo.interpolate(forecastPoint.getNext().getWeather().temperature, nextTimePortion);
							}
							temperature = tempYo.getValue();
						}
						items.add(itemIndex, new TemperatureItem(realHour, temperature));
						// Keeps itemIndex on the current anchor after each insertion.
						itemIndex++;
					}
				}
			}
			// Steps past the anchor just handled, ready for the next gap.
			itemIndex++;
		}

		layoutItems(items);
	}


	/**
	 * Labels are matched to entries by the name txt_ plus the index, so each position reuses its
	 * label across layouts; all children are hidden first, and only entries with a number are
	 * shown again.
	 */
	private void layoutItems(ArrayList<TemperatureItem> entries) {

		int childCount = children.size();
		float sideGap = myHost.sideGap;
		float trackWidth = (getWidth() - 2 * myHost.sideGap);

		for (int i = 0; i < childCount; i++) {
			BitmapText text = (BitmapText)getChildAt(i);
			text.setVisible(false);
		}

		BitmapText entryView;
		String entryName;
		TemperatureItem entry;
		int entriesLength = entries.size();
		for (int i = 0; i < entriesLength; i++) {
			entry = entries.get(i);

			entryName = "txt_" + i;
			entryView = (BitmapText)getChildByName(entryName);

			float temperature = entry.temperature;

			if (Float.isNaN(temperature)) {
				if (entryView != null) entryView.setVisible(false);
				continue;
			}

			// Formatting goes through UnitManager, which is why a unit system change has to
			// invalidate this layer.
			String textString = UnitManager.geti().formatAspect("temperature", temperature, false) + "°";

			if (entryView == null) {
				entryView = DisplayUtil.createSimpleTextField(fontName, 0.6F);
				entryView.name = entryName;
				entryView.setText(textString);
				addChild(entryView);
			}
			else {
				entryView.setText(textString);
				entryView.setVisible(true);
			}
			entryView.setColor(myColor);
			// Centres the label on its hour, floored to whole pixels; the width is read after
			// setText so it matches the new text.
			entryView.setX((float)(sideGap + Math.floor((entry.realHour / 24F) * trackWidth - (entryView.getWidth()) / 2)));
		}
	}

	/**
	 * For today only the rest of the day counts; for other days model.day is applied and its
	 * whole-day range is returned.
	 */
	public TemperaturePointRange findForecastTemperatureRange() {
		MomentModel model = myHost.getMomentModel();
		if (myHost.getMoment().isToday()) return findTodayForecastTemperatureRange();
		else {
			model.day.apply();
			return model.day.getTemperatureRange();
		}
	}


	/**
	 * The range runs from now plus the current-weather radius to 23:00 of the moment's day, both
	 * in GMT. It is null once that start is past 23:00 or when no forecast range is found. A found
	 * range is shifted back to location-local times, so callers can take real hours from it.
	 */
	private TemperaturePointRange findTodayForecastTemperatureRange() {
		MomentModel model = myHost.getMomentModel();
		Moment moment = myHost.getMoment();
		float locationTimeZone = moment.getTimeZone();
		Date localTime = TimeUtil.createLocalTime(locationTimeZone);
		Date momentLocalDate = moment.createLocalDate();
		Date rangeStartLocal = TimeUtil.clone(localTime);

		TimeUtil.toGmt(rangeStartLocal, locationTimeZone);
		rangeStartLocal.setTime((long)(rangeStartLocal.getTime() + Weather.CURRENT_WEATHER_ADVANTAGE_RADIUS_HOURS * 3600000));

		Date rangeEndLocal = TimeUtil.clone(momentLocalDate);
		TimeUtil.setRealHour(rangeEndLocal, 23);
		TimeUtil.toGmt(rangeEndLocal, locationTimeZone);

		if (rangeStartLocal.getTime() < rangeEndLocal.getTime()) {
			model.day.apply();
			TemperaturePointRange temperatureRangeGmt = model.day.findForecastTemperatureRangeGmtForGmtRange(rangeStartLocal, rangeEndLocal);

			if (temperatureRangeGmt != null) {
				temperatureRangeGmt.toLocalTime(locationTimeZone);
			}
			return temperatureRangeGmt;
		}

		return null;
	}


	@Override
	public void setColor (int value) {
		if (myColor != value) {
			myColor = value;
		}
	}
}
