/*
 * Extends a YoNumber reading with a trend, read from the "trend" JSON key and copied by
 * setContent; clear resets the trend to NaN, which means no trend is known.
 */
package yo.lib.model.weather.model;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

import yo.lib.model.yodata.YoNumber;

public class Pressure extends YoNumber {
	public float trend = Float.NaN;
	
	@Override
	public void clear() {
		super.clear();
		trend = Float.NaN;
	}

    public void setContent(Pressure p) {
    	super.setNumber(p);
    	trend = p.trend;
    }

    @Override
	public void reflectJson(JSONObject data) {
		super.reflectJson(data);
		trend = JsonUtil.getFloat(data, "trend");
	}

    @Override
    public String toString() {
    	String s = super.toString();
    	s += ", trend  " + trend;
    	return s;
    }

}
