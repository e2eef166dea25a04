/*
 * Collects app-wide static debug switches and screen overrides, and sends all logging to Android's
 * Log under one tag. p splits long messages into 4000-character pieces and, when LOG_TO_STRING is
 * set, also appends timestamped lines to the log string. severe logs at error level and throws if
 * throwOnSevere is set. Otherwise it dispatches a "severe" Event carrying the message through a
 * shared Signal that is created lazily.
 */
package rs.lib;

import android.util.Log;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import rs.lib.event.Event;
import rs.lib.event.Signal;
import rs.lib.time.TimeUtil;
import rs.lib.util.RsUtil;

public class D {
	public final static  int OFFSTAGE_GAP=0;
	
	public static boolean NATIVE_ACTION_BAR=false;
	private static final String TAG="YoPrint";
	
	public final static boolean HACK_BLOCK_GL_SURFACE_PAUSE_AND_RESUME_TO_AVOID_CONEXT_LOSS=true;
	/**
	 * A value of -1 means no override; DeviceProfile.init replaces the measured width, height or
	 * dpi with any other value.
	 */
	public static  int SCREEN_WIDTH=-1,SCREEN_HEIGHT=-1,DPI=-1;
	public static  boolean VIDEO_CAPTURE=false;
	public static  float slowFactor=1;
	public static boolean debug=false;
	public static boolean expert=false;
	public static boolean beta=false;

	public final static   boolean BENCH_STARTUP_FINE=false;
	
	public static  float dragHoursPerInch=2.5f;
	
	public static void p(String message) {
		// Long messages are split recursively: 9000 characters log as 4000, then 4000, then 1000.
		// Only the last piece reaches the else branch, so only it is appended to the string log.
		if(message.length()>4000) {
			Log.d(TAG, message.substring(0,4000));
			D.p(message.substring(4000));
		}
		else{
			Log.d(TAG, message);
			if(LOG_TO_STRING){
				Date now = new Date();
				// Each line gets the formatted time plus the epoch milliseconds modulo 1000, e.g.
				// 1234567 ms gives ".567".
				log=log+TimeUtil.formatIsoTime(now) + "." + now.getTime()%1000+" "+message+"\n";
			}
		}
	}
	public static void severe(String errorMessage) {
		Log.e(TAG," [SEVERE] "+errorMessage);
		if(LOG_TO_STRING)
			log=log+errorMessage+"\n";
		// The throw comes after logging but before the event, so listeners are not notified when
		// throwOnSevere is set.
		if(throwOnSevere) throw new RuntimeException(errorMessage);
		// The message itself is the event target, which is where listeners read it from.
		Event event=new Event("severe");
		event.setTarget(errorMessage);
		getOnSevereSignal().dispatch(event);
	}
	public static void severe(Exception e) {
		severe(RsUtil.formatStackTrace(e));			
	}

	public static void severe(String errorMessage, Exception e) {
		severe(errorMessage+"\n"+RsUtil.formatStackTrace(e));			
	}




	public static boolean throwOnSevere=false;
	public static boolean throwOnSevereStackTrace=false;
	private static Signal ourOnSevere;
	public static void severeStackTrace(){
		severeStackTrace(null);
	}
	/**
	 * With throwOnSevereStackTrace set, this throws at once with the message (possibly null) and
	 * logs nothing. Otherwise the message and the stack trace are reported as two separate severe
	 * calls.
	 */
	public static void severeStackTrace(String additionalMessage){
		if(throwOnSevereStackTrace){
			throw new RuntimeException(additionalMessage);
		}
		if(additionalMessage!=null) severe(additionalMessage);
		// A fresh Exception records the call stack at this point; it is never thrown.
		Exception e=new Exception();
		severe(RsUtil.formatStackTrace(e));
	}


	
	public static void crash(String errorMessage) {
		severe(errorMessage);
	}

	public static Signal getOnSevereSignal() {
		// Created on first access, so every listener and dispatch that goes through this getter
		// shares one instance.
		if(ourOnSevere==null) ourOnSevere=new Signal();
		return ourOnSevere;
	}


	public static int getConsumedRamMb(){
		// Returns the heap the VM has reserved (totalMemory), in whole megabytes: 52,428,800 bytes
		// ×100 / 1,048,576 = 5000, and 5000/100 gives 50.
		return (int) (Math.floor(  (Runtime.getRuntime().totalMemory()*100)/(1024*1024)  )/100d);
	}


	
	public static   boolean BENCH_STARTUP=false;
	public static   boolean LOG_TO_STRING=false;
	/**
	 * Accumulated text log; nothing here ever trims it.
	 */
	public static   String log="";
	public static   boolean BENCH_ALL_TASKS_TIME=false;
	public static   boolean BENCH_XML_PARSING=false;
	public static   boolean BENCH_JSON_PARSING=false;
	public static   boolean TRACE_DOWNLOAD_URLS=false;
	public static   boolean TRACE_TEXTURE_MANAGEMENT=false;
	public static   boolean TRACE_WEATHER_AUTO_UPDATE=false;
	public static   boolean TRACE_WIDGET=false;
	public static   boolean KEEP_BITMAPS_IN_MEMORY=false;
	public static   boolean NO_WEATHER_AUTO_UPDATE=false;
	public static   boolean SMOOTH_CLOUD_TRANSITIONS=false;
	public static  boolean AVOID_GL_CONTEXT_LOSS_WHEN_POSSIBLE=true;
	
	
	public static String formatObject(Map data) {
        String formatted = "";
        // Each entry becomes "key: value" plus a newline, in the map's iteration order, e.g. {a=1}
        // yields "a: 1\n"; an empty map yields "".
        for (Map.Entry<String, String> entry: ((Set<Map.Entry<String, String>>) data.entrySet())) {
            formatted += entry.getKey() + ": " + entry.getValue() + "\n";
        }
        return formatted;
	}
}
