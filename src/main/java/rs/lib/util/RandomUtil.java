package rs.lib.util;

import java.util.Date;

import rs.lib.D;
import rs.lib.Range;

public class RandomUtil {
	public static float seedMinuteIntervalForTime(Date date) {
		return seedMinuteIntervalForTime(date, 1.0f);
	}
	
	public static float seedMinuteIntervalForTime(Date date, float step) {
        // Uses time of day in UTC milliseconds; dates before the epoch give a negative remainder
        // and trip the seed check.
        float dayTimeMs = (float) (date.getTime() % 86400000L);
        float dayTimeMin = dayTimeMs / 60000;
        // Seed is the start of the step-minute slot as a fraction of the day, e.g. 12:30 with step
        // 15 gives floor(750/15)*15/1440 = 750/1440.
        float seed = (float) (Math.floor(dayTimeMin / step) * step / 1440);
        if (seed < 0 || seed > 1) D.severe("getMinuteIntervalSeed(), unexpected seed value, seed = " + seed);
        return seed;
    }
	
	public static float range(Range range) {
		return RandomUtil.range(range, Float.NaN);
	}

    public static float range(Range range, float seed) {
        // NaN asks for a fresh random value; any other seed is used as the 0..1 position in the
        // range.
        float a = Float.isNaN(seed)? (float)Math.random() : seed;
        return range.getStart() + (range.getEnd() - range.getStart()) * a;
    }
    
    public static float range2(float minx, float maxx) {
        return range2(minx, maxx, Float.NaN);
    }

    public static float range2(float minx, float maxx, float seed) {
        float a = Float.isNaN(seed)? (float)Math.random() : seed;
        return minx + a*(maxx - minx);
    }
    
    public static int rangeInt(int minx, int maxx) {
    	return rangeInt(minx, maxx, Float.NaN);
    }
    
    public static int rangeInt(int minx, int maxx, float seed) {
        // maxx + 1 makes maxx reachable, e.g. 1..3 with seed 0.99 gives floor(1 + 0.99*3) = 3.
        return (int) Math.floor(RandomUtil.range2(minx, maxx + 1, seed));
    }
    
    public static Object arrayValue(Object[] obj) {
    	return obj[RandomUtil.arrayIndex(obj)];
    }

    public static String arrayValue(String[] obj) {
    	return obj[RandomUtil.arrayIndex(obj)];
    }
    
    public static int arrayIndex(Object[] obj) {
    	// An empty array gives index 0, so the value lookups throw.
    	return (int)Math.floor(Math.random() * obj.length);
    }
    
    public static int intArrayValue(int[] obj) {
    	return obj[RandomUtil.intArrayIndex(obj)];
    }

    public static int intArrayIndex(int[] obj) {
    	return (int)Math.floor(Math.random() * obj.length);
    }
    
    public static String stringArrayValue(String[] obj) {
    	return obj[RandomUtil.stringArrayIndex(obj)];
    }
    
    public static int stringArrayIndex(String[] obj) {
    	return (int)Math.floor(Math.random() * obj.length);
    }

    public static float randomizeIntSeed(float a) {
        // The quotient is the seed's fraction, in [0, 1) for a seed of 0 or more. The product is
        // taken in double: in float it is a multiple of the modulus for any seed above a few
        // thousand, and the fraction would be 0.
        return (float) (((double) a * 1.6807293E14f % 2.1474836E9f) / 2.1474836E9f);
    }

}
