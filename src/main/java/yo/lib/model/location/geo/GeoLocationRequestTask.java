/*
 * Locating runs in two stages sharing the monitor's provider helpers. doStart uses the newest
 * last-known fix if there is one; otherwise it asks the best coarse provider for one update,
 * guarded by a timeout. A fix then goes to resolve, which starts a server lookup whose finish
 * callback ends this task. doCancel undoes whichever stage is pending.
 */
package yo.lib.model.location.geo;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import rs.lib.RsSystemContext;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;

import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.ServerLocationInfoLoadTask;
import yo.lib.model.location.ServerLocationInfoRequest;

/**
 * Finds where the device is: takes the last known fix of the device location service (or waits
 * for a new one), then resolves it to a place through the location server. On success locationInfo
 * holds the place; it stays null on error, on timeout and when no provider is enabled.
 */
public class GeoLocationRequestTask extends Task {
	private static final long FIX_TIMEOUT_MS = 30 * 1000;

	public LocationInfo locationInfo;

	private GeoLocationMonitor myMonitor;
	private ServerLocationInfoLoadTask myLoadTask;

	private LocationListener myListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// The fix arrived in time, so the pending timeout is dropped; left in place it would
			// later stop updates and end the task with an error.
			RsSystemContext.geti().getHandler().removeCallbacks(onFixTimeout);
			resolve(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	private Runnable onFixTimeout = new Runnable() {
		public void run() {
			// Stops the single-update request so the listener is not called after the task has
			// failed.
			myMonitor.getSystemManager().removeUpdates(myListener);
			errorFinish(new Exception("device location timeout"));
		}
	};

	private Task.OnFinishListener onLoadFinish = new Task.OnFinishListener() {
		public void onFinish(TaskEvent e) {
			// A lookup that finishes after cancel or after an earlier finish is ignored, so the
			// task ends only once.
			if (isFinished() || isCancelled()) return;
			locationInfo = myLoadTask.getInfo();
			if (myLoadTask.getError() != null) errorFinish(myLoadTask.getError());
			else done();
		}
	};

	public GeoLocationRequestTask(GeoLocationMonitor monitor) {
		myMonitor = monitor;
		setName("Detecting location...");
	}

	@Override
	protected void doStart() {
		android.location.LocationManager lm = myMonitor.getSystemManager();
		try {
			// The newest last-known fix of any provider skips the wait for a fresh one.
			Location last = myMonitor.findLastKnownLocation(lm);
			if (last != null) {
				resolve(last);
				return;
			}
			String provider = myMonitor.findProvider(lm);
			if (provider == null) {
				errorFinish(new Exception("no location provider enabled"));
				return;
			}
			lm.requestSingleUpdate(provider, myListener, Looper.getMainLooper());
			// With no fix within 30 seconds, onFixTimeout ends the task with an error.
			RsSystemContext.geti().getHandler().postDelayed(onFixTimeout, FIX_TIMEOUT_MS);
		} catch (SecurityException e) {
			errorFinish(e);
		}
	}

	@Override
	protected void doCancel() {
		RsSystemContext.geti().getHandler().removeCallbacks(onFixTimeout);
		myMonitor.getSystemManager().removeUpdates(myListener);
		if (myLoadTask != null) myLoadTask.cancel();
	}

	final void resolve(Location fix) {
		// A fix that arrives after the task has ended starts no lookup.
		if (isFinished()) return;
		myLoadTask = new ServerLocationInfoLoadTask(new ServerLocationInfoRequest(fix.getLatitude(), fix.getLongitude()));
		myLoadTask.onFinishCallback = onLoadFinish;
		myLoadTask.start();
	}
}
