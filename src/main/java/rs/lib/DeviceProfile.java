/*
 * Measures the display once in init and publishes the results through static fields and getters:
 * pixel size, tablet or phone class, a dpi bucket and its scale. The debug overrides
 * D.SCREEN_WIDTH, D.SCREEN_HEIGHT and D.DPI replace the measured values when they are not -1. init
 * must run before the getters, which otherwise return 0 or null.
 */
package rs.lib;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DeviceProfile
{
	public static final String HDPI="hdpi",LDPI="ldpi",MDPI="mdpi",XHDPI="xhdpi",XXHDPI="xxhdpi",XXXHDPI="xxxhdpi";
	public static final float DEFAULT_FLASH_LANDSCAPE_SCALE=4f/3f;
	public static final String SCREEN_PHONE = "phone";
	public static final String SCREEN_TABLET = "tablet";

    public static int dpi;
	private static int ourDisplayHeight;
	private static int ourDisplayWidth;
	private static Point ourSmallestScreenSize;
	private static Point ourLargestScreenSize;


	/**
	 * Defaults that apply before init runs; init overwrites these along with dpi.
	 */
	public static boolean isPhone =true;
	public static boolean isTablet =false;
	public static boolean isSmallTablet =false;
	public static String dpiId=HDPI;
	public static float dpiScale=1f;
	public static String screenType;

	public static void init(Context activityContext)
	{
		WindowManager wm=(WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		// getWidth and getHeight give the size in the current orientation, so they swap on
		// rotation. getMaxDisplayWidth and getMinDisplayLength are the orientation-independent
		// values.
		ourDisplayWidth=disp.getWidth();
		ourDisplayHeight=disp.getHeight();
		//get screen size
		if(D.SCREEN_WIDTH!=-1) ourDisplayWidth =D.SCREEN_WIDTH;
		if(D.SCREEN_HEIGHT!=-1) ourDisplayHeight =D.SCREEN_HEIGHT;


		// Keeps only the size bits of screenLayout. LARGE or bigger counts as a tablet, and only
		// LARGE (not XLARGE) counts as a small tablet.
		int screenSize=activityContext.getResources().getConfiguration().screenLayout &Configuration.SCREENLAYOUT_SIZE_MASK;

		isTablet =screenSize>= Configuration.SCREENLAYOUT_SIZE_LARGE;
		isSmallTablet = isTablet && screenSize< Configuration.SCREENLAYOUT_SIZE_XLARGE;

		DisplayMetrics metrics=activityContext.getResources().getDisplayMetrics();
		// Both points start as the measured size. On API 16+ they are replaced by the current size
		// range, unless either screen override is set.
		ourSmallestScreenSize=new Point(ourDisplayWidth, ourDisplayHeight);
		ourLargestScreenSize=new Point(ourDisplayWidth, ourDisplayHeight);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

			if(D.SCREEN_WIDTH==-1&&D.SCREEN_HEIGHT==-1)getJellyBeanCurrentSizeRange(disp,ourSmallestScreenSize, ourLargestScreenSize);
		}
		fallback:
		{
			// Density is relative to 160 dpi: density 2.0 gives dpi 320, then bucket xhdpi, then
			// scale 1.
			dpi=(int) (metrics.density*160);
			if (D.DPI != -1) dpi = D.DPI;
			if(D.debug) {
			}
			dpiId=pickUiDpiId(dpi);
			dpiScale=getScaleForDpiId(dpiId);
		}
		if(D.debug){
		}
		isPhone =!isTablet;
		screenType = isPhone ? DeviceProfile.SCREEN_PHONE : DeviceProfile.SCREEN_TABLET;
	}


	@TargetApi(16)
	private static void getJellyBeanCurrentSizeRange( Display disp, Point ourSmallestScreenSize,  Point ourLargestScreenSize)
	{
		// Fills both points in place with the smallest and largest display sizes the app can have
		// across orientations.
		disp.getCurrentSizeRange(ourSmallestScreenSize, ourLargestScreenSize);
	}

	public static float getScaleForDpiId(String currentDpi){
		float r=1f;
		// Scales are relative to xhdpi = 1; an unknown id, including null, also gives 1.
		if(LDPI.equals(currentDpi)) r= .25f;
		else if(MDPI.equals(currentDpi)) r= .5f;
		else if(HDPI.equals(currentDpi)) r=.75f;
		else if(XHDPI.equals(currentDpi)) r= 1f;
		else if(XXHDPI.equals(currentDpi)) r= 1.5f;
		else if(XXXHDPI.equals(currentDpi)) r= 2f;	
		return r;
	}

	private static String pickUiDpiId(int dpi){
		return DeviceProfile.pickUniversalUiDpiId(dpi);
	}

	private static String pickUniversalUiDpiId(int dpi){

		String dpiId;
		// Thresholds lie between the standard densities: 240 gives hdpi, 300 gives xhdpi and 480
		// gives xxhdpi; xxxhdpi is never picked here.
		if(dpi<=140) dpiId= DeviceProfile.LDPI;
		else if(dpi<=180) dpiId= DeviceProfile.MDPI;
		else if(dpi<=260) dpiId= DeviceProfile.HDPI;
		else if(dpi<=340) dpiId= DeviceProfile.XHDPI;

		else dpiId= DeviceProfile.XXHDPI;
		return dpiId;
	}

	public static int getMaxDisplayWidth() {
		// Returns the longer side in any orientation: 1080x1920 and 1920x1080 both give 1920.
		return Math.max(ourDisplayWidth, ourDisplayHeight);
	}
	public static int getMinDisplayLength() {
		return Math.min(ourDisplayWidth, ourDisplayHeight);
	}


	public static int getDisplayWidth() {
		return ourDisplayWidth;
	}


	public static int getDisplayHeight() {
		return ourDisplayHeight;
	}


	/**
	 * Returns the shared Point itself, so changing it changes what every later caller sees.
	 */
	public static Point getSmallestScreenSize() {
		return ourSmallestScreenSize;
	}


	public static Point getLargestScreenSize()
	{
		return ourLargestScreenSize;
	}
}
