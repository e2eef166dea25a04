/*
 * Holds one sky state as separate parts (description, current and next clouds, precipitation, mist
 * and thunderstorm) plus a float phase for the move from clouds to cloudsNext. The parts are
 * filled from JSON by reflectJson or copied from another instance by setContent, and clear resets
 * every part together with the phase. getOvercastTransitionPhase combines the two cloud values and
 * the phase into a degree of overcast between 0 and 1.
 */
package yo.lib.model.weather.model;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;
import rs.lib.util.RsUtil;
import rs.lib.util.StringUtil;

import yo.lib.model.yodata.YoDataEntity;

public final class WeatherSky extends YoDataEntity {
    /**
     * 0 means no change is in progress; reflectJson never sets it, only setContent and the setter
     * do.
     */
    private float myCloudsTransitionPhase = 0;
    public SkyDescription description;
    public Clouds clouds;
    public Clouds cloudsNext;
    public Precipitation precipitation;
    public Mist mist;
    public Thunderstorm thunderstorm;

    public WeatherSky() {
        description = new SkyDescription();
        clouds = new Clouds();
        cloudsNext = new Clouds();
        precipitation = new Precipitation();
        mist = new Mist();
        thunderstorm = new Thunderstorm();
    }

    @Override
    public void clear() {
        super.clear();
        description.clear();
        clouds.clear();
        cloudsNext.clear();
        myCloudsTransitionPhase = 0;
        precipitation.clear();
        mist.clear();
        thunderstorm.clear();
    }

    public void setContent(WeatherSky sky) {
        // Copying clears this entity's error; the source's error is not copied.
        this.error = null;
        description.setContent(sky.description);
        clouds.setString(sky.clouds);
        cloudsNext.setString(sky.cloudsNext);
        setCloudsTransitionPhase(sky.getCloudsTransitionPhase());
        precipitation.setContent(sky.precipitation);
        mist.setContent(sky.mist);
        thunderstorm.setContent(sky.thunderstorm);
    }

    @Override
    public void reflectJson(JSONObject json) {
        super.reflectJson(json);
        description.reflectJson(JsonUtil.getJson(json, "description", false));
        clouds.reflectJson(JsonUtil.getJson(json, "clouds", false));
        precipitation.reflectJson(JsonUtil.getJson(json, "precipitation", false));
        mist.reflectJson(JsonUtil.getJson(json, "mist", false));
        thunderstorm.reflectJson(JsonUtil.getJson(json, "thunderstorm", false));
        // Must come after the clouds are read, so a present thunderstorm overrides any cloud value
        // from the JSON; cloudsNext is not read from JSON at all.
        if (thunderstorm.have()) clouds.setValue("overcast");
    }

    public boolean isOvercast() {
        return RsUtil.equal(this.clouds.getValue(), "overcast");
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        if (description.isProvided()) builder.append("description  ").append(description).append("\n");

        if (clouds.isProvided()) builder.append("clouds  ").append(clouds).append("\n");

        if (precipitation.isProvided())
            builder.append("precipitation \n").append(StringUtil.shift(precipitation.toString())).append("\n");

        if (mist.isProvided()) builder.append("mist  ").append(mist.toString()).append("\n");

        if (thunderstorm.isProvided()) builder.append("thunderstorm  ").append(thunderstorm.toString()).append("\n");

        return builder.toString();
    }

    public void setCloudsTransitionPhase(float value) {
        myCloudsTransitionPhase = value;
    }

    public float getCloudsTransitionPhase() {
        return myCloudsTransitionPhase;
    }

    public float getOvercastTransitionPhase() {
        float result = 1;
        String cloudsCurrent = this.clouds.getValue();
        String cloudsNext = this.cloudsNext.getValue();
        boolean currentOvercast = RsUtil.equal(cloudsCurrent, "overcast");
        boolean nextOvercast = RsUtil.equal(cloudsNext, "overcast");
        // Worked cases: current overcast at phase 0 gives 1; current clear and next overcast at
        // phase 0.3 gives 0.7; current overcast and next clear at 0.3 gives 0.3; neither overcast
        // gives 0.
        if (myCloudsTransitionPhase == 0) {
            // clouds not changed
            result = currentOvercast ? 1 : 0;
        } else {
            // clouds in transition
            if (currentOvercast || nextOvercast) {
                // When both values are overcast this takes the nextOvercast branch, e.g. 0.6 at
                // phase 0.4.
                result =  nextOvercast ? 1 - myCloudsTransitionPhase: myCloudsTransitionPhase;
            } else {
                result = 0;
            }
        }

        return result;
    }
}
