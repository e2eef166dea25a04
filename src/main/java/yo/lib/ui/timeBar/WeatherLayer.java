/*
 * Places weather icons along the bar for the displayed day. When that day is today, a large live
 * icon sits at the current hour, followed by smaller icons at 70% alpha at each forecast point's
 * start whose icon differs from the one before. The location listener is attached only while the
 * layer is on stage, and any location change triggers a full relayout. Icons are reused by name
 * across layouts; every child is hidden first, and only the ones placed in this pass are shown
 * again. pickFrameIndex chooses the day or night icon from the sun's elevation at the location for
 * a given GMT time.
 */
package yo.lib.ui.timeBar;

import java.util.ArrayList;
import java.util.Date;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.astro.SunMoonStateComputer;
import rs.lib.color.CtvUtil;
import rs.lib.controls.RsControl;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.MovieClip;
import rs.lib.pixi.Stage;
import rs.lib.time.TimeUtil;

import yo.lib.YoLibrary;
import yo.lib.model.location.weather.ForecastPoint;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.weather.model.Weather;
import yo.lib.ui.weather.SkyImageIdPicker;

public class WeatherLayer extends RsControl {
    private EventListener onLocationChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            invalidateAll();
        }
    };
    private TimeBar myHost;
    private int myColor = 0xffffff;
    private SunMoonStateComputer mySunMoonStateComputer;

    public WeatherLayer(TimeBar host) {
        myHost = host;
        name = "weatherLayer";
        mySunMoonStateComputer = new SunMoonStateComputer();
    }

    @Override
    protected void doStageAdded() {
        super.doStageAdded();

        myHost.getLocation().onChange.add(onLocationChange);
        invalidateAll();
    }

    @Override
    protected void doStageRemoved() {
        myHost.getLocation().onChange.remove(onLocationChange);

        super.doStageRemoved();
    }

    @Override
    protected void doLayout() {
        long t0 = System.currentTimeMillis();

        float liveX = Float.NaN;

        int n = children.size();

        int childCount = children.size();
        // The cast assumes every child is a MovieClip, which holds because this layer adds only
        // icons.
        for (int i = 0; i < childCount; i++) {
            MovieClip icon = (MovieClip) getChildAt(i);
            icon.setVisible(false);
        }

        float timeZone = myHost.getMoment().getTimeZone();
        Date dateToShow = myHost.getMoment().requestLocalTime();

        boolean isToday = true;

        Date actualTime = TimeUtil.createLocalTime(timeZone);
        float realHour = TimeUtil.getRealHour(actualTime);
        long dayDelta = TimeUtil.getDayDelta(actualTime, dateToShow);
        isToday = dayDelta == 0;

        int frameIndex = -1;

        if (isToday) {
            Weather weather = myHost.getLocation().weather.current.weather;
            Date now = TimeUtil.createGmt();
            frameIndex = pickFrameIndex(weather, now);
            boolean isValid = frameIndex != -1;
            if (isValid) {
                String name = "icon_live";
                MovieClip icon = (MovieClip) getChildByName(name);
                if (icon == null) {
                    icon = new MovieClip(YoLibrary.getThreadInstance().uiAtlas.createTextures("weather_icons_large"));
                    icon.name = name;
                    addChild(icon);
                }

                icon.setVisible(true);
                icon.setAlpha(1);

                icon.gotoAndStop(frameIndex);
                // The live x is the current fraction of the day times the width. For example, hour
                // 15 on a 480-wide layer gives 300; the icon is then centred there and shifted 4
                // dp left.
                liveX = realHour / 24 * getWidth();
                float x = liveX - 4 * DeviceProfile.dpiScale - icon.getWidth() / 2;
                icon.setX((float) Math.floor(x));
                icon.setY((float) Math.floor(0));
            }
        }

        ForecastWeather fw = myHost.getLocation().weather.forecast;
        ArrayList fp = fw.forecastPoints;

        int fpIndex1 = -1;
        int fpIndex2 = -1;

        Date date = myHost.getMoment().createLocalDate();
        float min = TimeUtil.getDateMs(date);

        if (isToday) {
            // For today, the run starts at the forecast point after the one covering now, since
            // the live icon already shows the current weather.
            fpIndex1 = fw.findForecastPointIndexForGmt(TimeUtil.createGmt());
            if (fpIndex1 != -1) fpIndex1++;

        } else {
            Date dateGmt = TimeUtil.clone(date);
            // For any other day, the run starts at the point covering local midnight converted to
            // GMT.
            fpIndex1 = fw.findForecastPointIndexForGmt(TimeUtil.toGmt(dateGmt, timeZone));
        }
        long ms24 = 86400000L;
        // Moves the date forward 24 h so that fpIndex2 is the point covering the next midnight.
        date.setTime(date.getTime() + ms24);

        fpIndex2 = fw.findForecastPointIndexForGmt(TimeUtil.toGmt(date, timeZone));

        // If only one end was found, the missing end is taken as the first or the last point. If
        // neither was found, the loop below is skipped.
        if (fpIndex1 == -1 && fpIndex2 != -1) fpIndex1 = 0;
        else if (fpIndex1 != -1 && fpIndex2 == -1) fpIndex2 = fp.size() - 1;


        int iconIndex = 0;
        MovieClip lastAddedIcon = null;
        // Tracks the last drawn frame so that consecutive points with the same icon are drawn
        // once. Starting from the live frame also skips a first forecast icon that matches the
        // live one.
        int frameIndexToPlay = frameIndex;
        if (fpIndex1 != -1) {
            for (int i = fpIndex1; i <= fpIndex2; i++) {
                ForecastPoint f = (ForecastPoint) fp.get(i);
                frameIndex = pickFrameIndex(f.getWeather(), f.getStart());
                if (f.getStart().getYear() == 1970) {
                    throw new RuntimeException("parseIsoDateAndTime() produced 1970 year");
                }
                boolean isActive = true;
                boolean needDraw = isActive;
                if (isActive) {
                    needDraw = frameIndex != frameIndexToPlay;
                }

                if (needDraw) {
                    frameIndexToPlay = frameIndex;
                    boolean isValid = frameIndex != -1;
                    if (isValid) {
                        String name = "icon_" + iconIndex;
                        MovieClip icon = (MovieClip) getChildByName(name);
                        if (icon == null) {
                            icon = createWeatherIconMc();
                            icon.name = name;
                            addChild(icon);
                        }

                        icon.setVisible(true);
                        // Applies alpha 0.7 through a colour transform built in the stage's shared
                        // per-thread buffer.
                        float[] ct = Stage.getThreadInstance().v;
                        float alpha = 0.7f;
                        CtvUtil.alphaTransform(ct, alpha);
                        icon.setColorTransform(ct);

                        icon.gotoAndStop(frameIndex);
                        float time = f.getStart().getTime();
                        // Shifts the GMT start by the zone in hours to local ms. For example, zone
                        // 2 adds 7,200,000. The result is clamped to the day's start, so earlier
                        // points pin to the left edge.
                        time += timeZone * 3.6E06F;
                        if (time < min) {
                            time = min;
                        }
                        float xMs = time - min;
                        // Local ms since the day's start become hours; for example, 10,800,000 ms
                        // is 3 h, which lands at 3/24 of the width.
                        realHour = xMs / 3.6E06F;
                        float x = realHour / 24 * getWidth();
                        if (!Float.isNaN(liveX)) {
                            // Forecast icons are pushed right so they start at least the
                            // current-weather radius past the live icon.
                            float gap = Weather.CURRENT_WEATHER_ADVANTAGE_RADIUS_HOURS / 24f * getWidth();

                            if (x - liveX < gap) {
                                x = liveX + gap;
                            }
                        }
                        x = (float) Math.floor(x - icon.getWidth() / 2);
                        icon.setX(x);

                        // When the second forecast icon sits within half its width of the left
                        // edge, the previous icon is pulled left to end 30 dp past its start. It
                        // is hidden if its centre falls left of 0.
                        boolean isFirst = iconIndex == 1;
                        if (isFirst) {
                            ForecastPoint f2 = (ForecastPoint) fp.get(fpIndex1);

                            if (icon.getX() < icon.getWidth() / 2) {
                                lastAddedIcon.setX((float) Math.floor(icon.getX() - icon.getWidth() + 30 * DeviceProfile.dpiScale));
                                if (lastAddedIcon.getX() + lastAddedIcon.getWidth() / 2 < 0 * DeviceProfile.dpiScale) {
                                    lastAddedIcon.setVisible(false);
                                }
                            }
                        }

                        // Hides the previous icon when its right edge, less 20 dp, overlaps the
                        // new icon's left edge, so the later icon wins.
                        if (lastAddedIcon != null && lastAddedIcon.getX() + lastAddedIcon.getWidth() - 20 * DeviceProfile.dpiScale > icon.getX()) {
                            lastAddedIcon.setVisible(false);
                        }
                        lastAddedIcon = icon;
                        iconIndex++;
                    }
                }
            }
        }
        // Height is fixed at 50 dp whatever icons were placed.
        setHeight(50 * DeviceProfile.dpiScale);

        if (D.BENCH_STARTUP) {
            long ms = System.currentTimeMillis() - t0;
            D.p("WeatherLayer.doLayout() ms=" + ms);
        }
    }

    /**
     * Returns -1 when the picker yields no usable icon name, and callers skip drawing on -1.
     * Otherwise it returns the picker's index for that name. Night means the sun's elevation is
     * below zero at the given GMT time at the location's earth position.
     */
    private int pickFrameIndex(Weather weather, Date date) {
        mySunMoonStateComputer.setGmt(date);

        boolean night = mySunMoonStateComputer.computeSunPosition(myHost.getLocation().getInfo().getEarthPosition()).elevation < 0;

        SkyImageIdPicker sip = YoLibrary.getThreadInstance().getSkyImageIdPicker();
        String skyIconName = sip.pickForDayTime(weather, night);
        boolean haveIcon = skyIconName != "unsupported" && skyIconName != null;
        if (!haveIcon) {
            return -1;
        } else {
            return sip.getSkyIconIndex(skyIconName);
        }
    }

    private MovieClip createWeatherIconMc() {
        return new MovieClip(YoLibrary.getThreadInstance().uiAtlas.createTextures("weather_icon"));
    }

    /**
     * Stores the colour only; the icons keep their own colour transforms.
     */
    @Override
    public void setColor(int color) {
        if (myColor != color) {
            myColor = color;

            if (children == null) return;
            int n = children.size();
            for (int i = 0; i < n; i++) {
            }
        }
    }
}
