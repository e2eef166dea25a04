package rs.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import rs.lib.event.Signal;
import rs.lib.thread.MainThreadController;
import rs.lib.time.TimeFormat;
import rs.lib.time.TimeUtil;

/**
 * The application's system services for the library: context, assets, main thread, network state
 * and the system time format. Create it once on the main thread; geti() returns that instance.
 */
public class RsSystemContext {
	private static RsSystemContext ourInstance;

	public static RsSystemContext geti() {
		return ourInstance;
	}

	public MainThreadController mainThreadController;

	/**
	 * Dispatched on the main thread when the system clock settings change, after the time format
	 * has been detected again.
	 */
	public Signal onTimeFormatChange = new Signal();

	private Context myContext;
	private Handler myHandler;
	private TimeFormat myTimeFormat;

	private BroadcastReceiver myTimeChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A receiver registered without a handler runs on the main thread, so the format and
			// the listeners change there.
			myTimeFormat = TimeUtil.autoDetectSystemTimeFormat(myContext);
			onTimeFormatChange.dispatch();
		}
	};

	public RsSystemContext(Context context) {
		// A later instance replaces the one that geti() returns.
		ourInstance = this;
		myContext = context;
		// Tied to the main looper whatever thread constructs this, so everything posted through it
		// runs on the main thread.
		myHandler = new Handler(Looper.getMainLooper());
		mainThreadController = new MainThreadController(myHandler);
		myTimeFormat = TimeUtil.autoDetectSystemTimeFormat(myContext);
		// Sent when the 12/24 hour setting changes, as well as when the time is set.
		myContext.registerReceiver(myTimeChangeReceiver, new IntentFilter(Intent.ACTION_TIME_CHANGED));
	}

	public Context getContext() {
		return myContext;
	}

	public AssetManager getAssetManager() {
		return myContext.getAssets();
	}

	/**
	 * Handler of the main thread.
	 */
	public Handler getHandler() {
		return myHandler;
	}

	public boolean isConnected() {
		// getActiveNetworkInfo() needs the network state permission.
		ConnectivityManager m = (ConnectivityManager) myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = m.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		return info != null && info.isConnected();
	}

	public TimeFormat getTimeFormat() {
		return myTimeFormat;
	}
}
