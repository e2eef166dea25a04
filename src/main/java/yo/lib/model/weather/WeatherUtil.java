/*
 * Turns a Weather snapshot into short localized display strings, one static method per reading,
 * and maps precipitation rates to intensity words. Each formatter first checks the snapshot's have
 * flag and the reading's error, and some also check isExpired. When a check fails it falls back to
 * "?" or an empty string. Otherwise it formats through the shared UnitManager instance, so values
 * follow the current unit system. Labels pass through RsLocale, and the Weather overload of
 * formatWindDirection hands the angle to the float overload, which buckets it into compass names.
 */
package yo.lib.model.weather;

import java.util.Date;

import rs.lib.D;
import rs.lib.locale.RsLocale;
import rs.lib.time.TimeUtil;
import rs.lib.unit.UnitManager;
import rs.lib.unit.Units;
import rs.lib.util.RsUtil;

import yo.lib.model.weather.model.Precipitation;
import yo.lib.model.weather.model.SkyDescription;
import yo.lib.model.weather.model.Visibility;
import yo.lib.model.weather.model.Weather;
import yo.lib.model.weather.model.Wind;
import yo.lib.model.yodata.YoNumber;

public class WeatherUtil {

    /**
     * Rates up to 1 give "light", up to 4 "regular", and anything above that "heavy"; NaN and zero
     * give null, and a negative rate is logged and treated as zero. For example, 2.5 fails the
     * first test and passes the second, so it gives "regular". rate is unboxed, so it must not be
     * null.
     */
    public static String mapRainRateToIntensity(Float rate){
        String intensity = null;
        if (!Float.isNaN((float)rate)){
            if (rate < 0) {
                D.severe("rate < 0");
                rate = ((float) 0);
            }
            if ((float)rate != ((float)0)){
                intensity = ((float)rate <= 1) ? "light" : ((float)rate <= 4) ? "regular" : "heavy";
            }
        }
        return intensity;
    }
    /**
     * Snow uses exactly the rain thresholds.
     */
    public static String mapSnowRateToIntensity(Float rate) {
        return mapRainRateToIntensity(rate);
    }

    public static String formatTemperature(Weather w, boolean withUnit) {
        YoNumber t = w.temperature;
        float value = t.getValue();
        String text;
        // Missing weather, expired weather and a reading with an error all show "?"; the value
        // read above is only used past this test.
        if (!w.have || w.isExpired() || t.error != null) {
            text = "?";
        } else {
            // With withUnit, the unit system's own temperature postfix is appended; without it
            // only a degree sign is added, so the unit is left implied.
            String postfix = withUnit?Units.getPostfix(UnitManager.geti().getUnitSystem().getUnit("temperature")):"°";
            text = UnitManager.geti().formatAspect("temperature", value, false) + postfix;
        }
        return text;
    }

    public static String formatFeelsLike(Weather w) {
        String result = RsLocale.get("Feels like") + ": ";

        YoNumber aTem = w.feelsLikeTemperature;
        // Only the reading's error and have are checked, so expired weather still shows a value
        // here.
        if (aTem.error == null && w.have) {
            float value = aTem.getValue();
            String valueString = UnitManager.geti().formatAspect("temperature", value, false) + "°";
            result += valueString;
            return result;
        }
        result += "?";
        return result;
    }

    public static String formatDescription(Weather w) {
        SkyDescription desc = w.sky.description;
        String result;
        if (desc.error != null || !w.have) {
            // Unlike the other labels here, this one has no space after the colon.
            result = RsLocale.get("Description") + ":?";
            return result;
        }

        result = desc.getValue();
        // The sky text is passed through SkyDescriptionLocale unless the description is marked
        // noTranslate.
        boolean modify = !desc.isNoTranslate();
        if (modify) {
            result = SkyDescriptionLocale.get(result);
        }

        Precipitation p = w.sky.precipitation;

        float chance = p.probability;
        // Probability is a fraction: 0.35 becomes " (35%)". Nothing is appended when the mode is
        // "no" or the probability is NaN.
        if (!RsUtil.equal(p.mode, "no") && !Float.isNaN(chance)) {
            result += " (" + Math.round(chance * 100) + "%)";
        }

        return result;
    }

    public static String formatWindSpeed(Weather w) {
        Wind wind = w.wind;
        float speed = wind.speed.getValue();
        String result;
        if (!w.have || w.isExpired() || wind.error != null) {
            result = "?";
            return result;
        }
        // Calm wind replaces both the number and the unit with the localized word.
        boolean calm = wind.speed.calm;
        if (calm) {
            result = RsLocale.get("Calm");
        } else {
            result = UnitManager.geti().formatAspect("wind_speed", Math.abs(speed), false);
            float gustsSpeed = wind.gustsSpeed.getValue();
            if (!Float.isNaN(gustsSpeed)) {
                // Gusts form a range only when they differ from the speed by more than 0.01 and
                // still differ once formatted. Speed 5 with gusts 8 gives "5-8", while two values
                // that format to the same text give a single number.
                if (Math.abs(Math.abs(speed) - Math.abs(gustsSpeed)) > 0.01) {
                    String gustsString = UnitManager.geti().formatAspect("wind_speed", Math.abs(gustsSpeed), false);
                    if (!gustsString.equals(result)) {
                        result += "-" + gustsString;
                    }
                }
            }
            // The unit postfix is added once, after either the single value or the range.
            result += " " + Units.getPostfix(UnitManager.geti().getUnitSystem().getUnit("wind_speed"));
        }
        return result;
    }

    public static String formatWindDirection(Weather w) {
        Wind wind = w.wind;
        String direction;
        if (w.have && !w.isExpired() && wind.error == null) {
            if (wind.direction.variable) {
                direction = RsLocale.get("Variable");
            } else {
                float toDegrees = wind.direction.getValue();
                // Uses compact, eight-sector names; for example, 100 degrees gives the first
                // letter of the localized East.
                direction = formatWindDirection(toDegrees, true, false);
            }
        } else {
            direction = "";
        }
        return direction;
    }

    /**
     * Maps degrees to compass names in 22.5-degree sectors centred on each direction; the first
     * bound is 11.25. Without twoNames only eight names are produced, each covering 45 degrees
     * centred on its direction, so the first bound is 22.5.
     * compact keeps the first letter of each localized name and drops hyphens.
     */
    public static String formatWindDirection(float direction, boolean compact, boolean twoNames) {
        String result;
        // halfStep starts as the first sector bound and grows by 22.5 before each later test.
        // Tests guarded by twoNames are skipped when it is off, but their steps still count, which
        // is what makes the eight-name sectors 45 degrees wide. With twoNames, 100 degrees is
        // checked against 11.25, 33.75, 56.25, 78.75 and then 101.25, which matches east. Without
        // twoNames it is checked against 22.5, 67.5 and then 112.5, which is also east.
        float halfStep = twoNames ? 22.5f / 2 : 22.5f;
        if (Float.isNaN(direction)) {
            return "";
        }
        // result holds the north name until a sector matches. Combined names are built from the
        // four names, so north-north-east reads "N-N-E", or "NNE" when compact.
        result = RsLocale.get("North");
        if (compact) {
            result = result.substring(0, 1);
        }
        String south = RsLocale.get("South");
        if (compact) {
            south = south.substring(0, 1);
        }
        String west = RsLocale.get("West");
        if (compact) {
            west = west.substring(0, 1);
        }
        String east = RsLocale.get("East");
        if (compact) {
            east = east.substring(0, 1);
        }
        // North covers both ends of the circle, below 11.25 and above 348.75 (22.5 and 337.5
        // without twoNames).
        if (direction < halfStep || direction > 360 - halfStep) {
            return result;
        }
        halfStep += 22.5f;
        // Compact names are joined with no separator.
        String hyphen = compact ? "" : "-";
        if (twoNames && direction < halfStep) {
            result = result + hyphen + result + hyphen + east;
            return result;
        }
        halfStep += 22.5f;
        if (direction < halfStep) {
            result = result + hyphen + east;
            return result;
        }
        halfStep += 22.5f;
        if (twoNames && direction < halfStep) {
            result = east + hyphen + result + hyphen + east;
            return result;
        }
        halfStep += 22.5f;
        if (direction < halfStep) {
            result = east;
            return result;
        }
        halfStep += 22.5f;
        if (twoNames && direction < halfStep) {
            result = east + hyphen + south + hyphen + east;
            return result;
        }
        halfStep += 22.5f;
        if (direction < halfStep) {
            result = south + hyphen + east;
            return result;
        }
        halfStep += 22.5f;
        if (twoNames && direction < halfStep) {
            result = south + hyphen + south + hyphen + east;
            return result;
        }
        halfStep += 22.5f;
        if (direction < halfStep) {
            result = south;
            return result;
        }
        halfStep += 22.5f;
        if (twoNames && direction < halfStep) {
            result = south + hyphen + south + hyphen + west;
            return result;
        }
        halfStep += 22.5f;
        if (direction < halfStep) {
            result = south + hyphen + west;
            return result;
        }
        halfStep += 22.5f;
        if (twoNames && direction < halfStep) {
            result = west + hyphen + south + hyphen + west;
            return result;
        }
        halfStep += 22.5f;
        if (direction < halfStep) {
            result = west;
            return result;
        }
        halfStep += 22.5f;
        if (twoNames && direction < halfStep) {
            result = west + hyphen + result + hyphen + west;
            return result;
        }
        halfStep += 22.5f;
        if (direction < halfStep) {
            result = result + hyphen + west;
            return result;
        }
        halfStep += 22.5f;
        if (twoNames && direction < halfStep) {
            result = result + hyphen + result + hyphen + west;
            return result;
        }
        // Only a direction exactly on the last bound (348.75, or 337.5 without twoNames) gets
        // here; it is north. Negative and 360+ values are caught by the first north check.
        halfStep += 22.5f;
        if (direction < halfStep) {
            return result;
        }
        D.severe("WindArrow, text not found for direction");
        return "";
    }
    public static String formatUpdateTime(Weather w) {
        String prefix;
        String source = w.getSource();
        boolean known = true;
        // A source other than "current" or "forecast" keeps the forecast wording but shows the age
        // as "?".
        if(source=="current") {
            prefix = RsLocale.get("Observed");
        } else if(source=="forecast") {
            prefix = RsLocale.get("Forecast issued");
        } else {
            prefix = RsLocale.get("Forecast issued");
            known = false;
        }

        long updateAgeSec = getWeatherAgeSec(w);
        // A missing update time, reported as -1, also hides the age.
        if (updateAgeSec == -1) known = false;
        String updateAgeString;
        if(known) {
            updateAgeString = TimeUtil.formatAge(updateAgeSec);
        } else {
            updateAgeString = "?";
        }
        return prefix + ": " + updateAgeString;
    }


    public static String formatDewPoint(Weather w) {
        YoNumber t = w.dewPoint;
        String result = RsLocale.get("Dew point");
        if (t.error != null || !w.have || w.isExpired()) {
            result += ": ?";
            return result;
        }
        float value = t.getValue();

        // This passes true where the other temperature formatters pass false and add their own
        // suffix; no suffix is added here.
        result += ": " + UnitManager.geti().formatAspect("temperature", value, true);
        return result;
    }

    /**
     * Returns whole seconds since updateTime, -1 when no time is set, and 0 for a time in the
     * future. For example, 90500 ms gives floor(90.5) = 90.
     */
    public static long getWeatherAgeSec(Weather w) {
        Date d = w.updateTime.value;
        if (d == null) {
            return -1;
        }
        Date now = TimeUtil.createGmt();
        long timePast = now.getTime() - d.getTime();
        // The millisecond difference is divided as a float and then floored.
        long result = (long) Math.floor(timePast / 1000.0f);
        return result > 0 ? result : 0;
    }

    public static String formatHumidity(Weather weather) {
        String result = RsLocale.get("Humidity") + ": ";
        YoNumber h = weather.humidity;
        if (h.error != null || !weather.have) {
            result += "?";
            return result;
        }
        // Humidity is stored as a fraction, so 0.634 is shown as 63%.
        result = result + Math.round(h.getValue() * 100) + "%";
        return result;
    }

    public static String formatVisibility(Weather weather) {
        // This reads the raw reading, not the value SmartVisibility derives in validate, so an
        // estimate made from the sky does not appear here.
        Visibility v = weather.visibility.raw;
        String result = RsLocale.get("Visibility");
        if (v.error != null || !weather.have) {
            result = result + ": ?";
            return result;
        }

        String visibilityAsString;
        if (v.isUnlimited()) {
            visibilityAsString = RsLocale.get("Unlimited");
        } else {
            float value = v.getDistance();
            visibilityAsString = UnitManager.geti().formatAspect("distance", value, true);
        }
        result = result + ": " + visibilityAsString;
        return result;
    }


}
