/*
 * Static helpers for an Android app. They cover null-tolerant comparison, number parsing with
 * fallback values, stack-trace text and reading a stream into a string. They also check the
 * device, installed packages, storage state and heap, and add geographic distance, interpolator
 * choice and texture-name extraction.
 */
package rs.lib.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class RsUtil {
	
	public final static String ASSETS_SCHEME = "assets:"; 
	

	/**
	 * Hex digits of the current epoch milliseconds, so two calls in the same millisecond return
	 * the same string.
	 */
	public static String generateNoCacheString() {
		return Long.toHexString(System.currentTimeMillis());
	}

	/**
	 * Two nulls count as equal; otherwise the result is a.equals(b).
	 */
	public static boolean equal(Object a, Object b) {
		if (a == null) {
			return a == b;
		}
		if (b == null) {
			return false;
		}
		return a.equals(b);
	}
	
	/**
	 * Same as (int)Math.signum(a - b), optimized to avoid the use of Math.signum
	 * */
	public static int compareFloats(float a, float b) {
		// A NaN operand makes d NaN, both tests fail and the result is 0.
		float d = a - b;
		int r = 0;
		if (d < 0f) r = -1;
		else if (d > 0f) r = 1;
		return r;
	}

    /**
     * Null or unparsable text yields NaN instead of an exception; parseDouble below follows the
     * same rule.
     */
    public static float parseFloat(String a) {
        float r = Float.NaN;
        if (a != null) {
            try {
                r = Float.parseFloat(a);
            } catch (NumberFormatException e) {

            }
        }
        return r;
    }

    public static double parseDouble(String a) {
        double r = Double.NaN;
        if (a != null) {
        	try {
        		r = Double.parseDouble(a);
        	} catch (NumberFormatException e) {

        	}
        }
        return r;
    }

    public static int parseInt(String a) {
        int r = 0;
        // Null, empty or unparsable text, including values outside the int range, yields 0, which
        // looks the same as a parsed 0.
        if (a != null && !"".equals(a)) {
            try {
                r = Integer.parseInt(a);
            } catch (NumberFormatException e) {

            }
        }
        return r;
    }
    
    public static String formatStackTrace() {
    	// The exception only captures the current call stack; it is never thrown.
    	return RsUtil.formatStackTrace(new Exception());
    }
    
    public static String formatStackTrace(Throwable e) {
    	StringWriter sw = new StringWriter();
    	e.printStackTrace(new PrintWriter(sw));
    	return sw.toString();
    }
    
    public static boolean parseBoolean(String a) {
    	return Boolean.parseBoolean(a);
    }

	/**
	 * The stream is read to its end but not closed, so the caller still owns it.
	 */
	public static String loadText(InputStream is) {
		String result = null;
	    try {
	    	// Reads until the end of the stream; an IOException yields null.
	    	ByteArrayOutputStream out = new ByteArrayOutputStream();
	    	byte[] buffer = new byte[4096];
	    	int n;
	        while ((n = is.read(buffer)) != -1) {
	        	out.write(buffer, 0, n);
	        }
	        // Decoding happens once after all bytes are in, so a UTF-8 character split across two
	        // 4096-byte reads still comes out whole.
	        result = out.toString("UTF-8");
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return result;
	}

	/**
	 * A missing package raises NameNotFoundException, which maps to false; the fetched package
	 * info is discarded.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}

	public static boolean isArtInUse() {
		String vmVersion = System.getProperty("java.vm.version");
		// ART reports a VM version of 2.x or later in this property, while Dalvik reports 1.x.
		return vmVersion != null && vmVersion.startsWith("2");
	}
	
	public static boolean hasSoftwareHavigationBar(Context context) {
		
		// Before Ice Cream Sandwich the menu key is taken as absent, leaving the back-key check to
		// decide.
		boolean hasMenuKey = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
				? RsUtil.hasPermanentMenuKeyIceCreamSandwitch(context) : false;
				
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		boolean hasHomeKey = hasMenuKey || hasBackKey;
		
		// True only when the device has neither a permanent menu key nor a hardware back key.
		return !hasHomeKey;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private static boolean hasPermanentMenuKeyIceCreamSandwitch(Context context) {
		ViewConfiguration config = ViewConfiguration.get(context);
		return config.hasPermanentMenuKey();
	}

	public static boolean isRunningInEmulator() {
		boolean result = "google_sdk".equals(Build.PRODUCT)
				|| "sdk".equals(Build.PRODUCT)
				|| "sdk_phone_x86".equals(Build.PRODUCT)
				|| "sdk_x86".equals(Build.PRODUCT)
				|| "vbox86p".equals(Build.PRODUCT);
		return result;
	}

	/**
	 * Haversine formula on a sphere of radius 6371 km; the distance in km is multiplied by 1000
	 * for meters.
	 */
	public static double getDistanceBetweenEarthCoordinatesInMeters(double lat1, double lon1, double lat2, double lon2) {
		int R = 6371; // Radius of the earth in km
		double dLat = deg2rad(lat2 - lat1);  // deg2rad below
		double dLon = deg2rad(lon2 - lon1);
		double a =
				Math.sin(dLat / 2) * Math.sin(dLat / 2) +
						Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) *
								Math.sin(dLon / 2) * Math.sin(dLon / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return R * c * 1000;
	}

	private static double deg2rad(double deg) {
		return Math.toRadians(deg);
	}

	public static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Also accepts a read-only mount, which isExternalStorageWritable rejects.
	 */
	public static boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) ||
				Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}
	
	public static double getAvailableMemoryMb() {
		// Headroom is max heap minus used heap, where used is total minus free. Each term is cut
		// to whole megabytes by long division first, so max 256, total 100 and free 40 give 196.
		return (Runtime.getRuntime().maxMemory() / 1024 / 1024) - ((Runtime.getRuntime().totalMemory() / 1024 / 1024) - (Runtime.getRuntime().freeMemory() / 1024 / 1024));
	}
	
	public static double getMaxMemoryMb() {
		return (Runtime.getRuntime().maxMemory() / 1024 / 1024);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static Interpolator createDefaultInterpolator(Context context) {
		// Lollipop and later load the platform fast_out_slow_in interpolator; older versions use
		// accelerate-decelerate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return AnimationUtils.loadInterpolator(context, android.R.interpolator.fast_out_slow_in);
		} else {
			return new AccelerateDecelerateInterpolator();
		}
	}

	/**
	 * The file name of a texture path without folders and extension, e.g. "sky/cloud_01.png"
	 * gives "cloud_01".
	 */
	public static String extractTextureName(String path) {
		// With no '/', lastIndexOf returns -1 and the whole path is kept. Only the last dot is
		// cut, so "a.b.png" gives "a.b", and a name without a dot comes back unchanged.
		String name = path.substring(path.lastIndexOf('/') + 1);
		int i = name.lastIndexOf('.');
		return i == -1 ? name : name.substring(0, i);
	}

}
