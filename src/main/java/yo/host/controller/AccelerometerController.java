/*
 * Turns accelerometer samples into two outputs: a shake signal and a smoothed, clamped parallax
 * rotation. setPlay and setParallaxEnabled both lead to updateAccelerometerListener, which keeps
 * the listener registered only while playing, at a faster rate when parallax is on. Each sensor
 * callback updates parallax first when it is enabled, then runs shake detection at most every 100
 * ms. setParallax writes the rotation Point and getParallaxRotation reads it under the same lock.
 */
package yo.host.controller;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.WindowManager;

import rs.lib.RsSystemContext;
import rs.lib.event.Signal;
import rs.lib.pixi.Point;

public class AccelerometerController {
	private SensorManager mySensorManager;
	private Sensor myAccelerometer;
	private SensorEventListener myAccelerometerListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			long time = System.currentTimeMillis();
		    float[] values = event.values;
		    float accelerationX = values[0];
		    float accelerationY = values[1];
		    float accelerationZ = values[2];
			if (myIsParallaxEnabled) {
				updateParallax(accelerationX, accelerationY);
			}
			long delta = time - myLastTime;
			// The time gate applies only to shake detection; parallax above already ran on every
			// sample.
			if (delta < 100) return;
			myLastTime = time;

			// change of the summed acceleration since the previous sample, scaled by the elapsed time
			float force = Math.abs(accelerationX + accelerationY + accelerationZ
					- myLastAcceleration[0] - myLastAcceleration[1] - myLastAcceleration[2]) / delta * 10000;
		    myLastAcceleration[0] = accelerationX;
		    myLastAcceleration[1] = accelerationY;
		    myLastAcceleration[2] = accelerationZ;

			// A shake needs at least three samples with force over 350, each within 500 ms of the
			// previous strong one, and fires at most once per 1000 ms; e.g. a sum change of 4 over
			// 100 ms gives 4 / 100 * 10000 = 400, which counts.
			boolean isShake = false;
		    int shakeNeeded = 3;
			if (force > 350) {
				myShakeCount++;
				if (myShakeCount >= shakeNeeded && time - myLastShake > 1000) {
					myLastShake = time;
					myShakeCount = 0;
					isShake = true;
				}
				myLastForce = time;
			}
			if (time - myLastForce > 500) {
				myShakeCount = 0;
			}

			if(isShake) {
				onShake.dispatch(null);
			}
		}

		private void updateParallax(float x, float y){
			// The first sample after a reset (NaN) is taken as is; later ones are blended in at
			// 10% only when x is within 0.2 of the current value, so a jump in x discards the
			// whole sample, y included.
			if(Float.isNaN(myLastAccelerationX) || Math.abs(myLastAccelerationX - x) < 0.2) {
				float smooth = Float.isNaN(myLastAccelerationX) ? 1f : 0.1f;
				myLastAccelerationX = Float.isNaN(myLastAccelerationX) ? x : (1f - smooth) * myLastAccelerationX + smooth * x;
				myLastAccelerationZ = Float.isNaN(myLastAccelerationZ) ? y : (1f - smooth) * myLastAccelerationZ + smooth * y;
			}

			// Clamps to [-0.5, 0.5] and halves with a sign flip, so rotation stays within [-0.25,
			// 0.25]; e.g. smoothed x 0.3 gives -0.15.
			float px = myLastAccelerationX < -0.5f ? -0.5f : (myLastAccelerationX > 0.5f ? 0.5f : myLastAccelerationX);
			float pz = myLastAccelerationZ < -0.5f ? -0.5f : (myLastAccelerationZ > 0.5f ? 0.5f : myLastAccelerationZ);

			setParallax(-0.5f * px, -0.5f * pz);
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private float PARALLAX_X_ROTATION_THRESHOLD = 0.02f;
	private float PARALLAX_Y_ROTATION_THRESHOLD = 0.1f;

	public Signal onShake = new Signal();
	public Signal onParallaxRotationChange = new Signal();
	private boolean myIsPlay = false;
	private boolean myIsListeningToAccelerometer = false;
	long myLastTime;
	long myLastShake;
	int myShakeCount;
	float[] myLastAcceleration = new float[3];
	long myLastForce;
	boolean myIsParallaxEnabled = false;
	private Point myParallaxRotation = new Point();
	float myLastAccelerationX = Float.NaN;
	float myLastAccelerationZ = Float.NaN;
    Display myDisplay;

	public AccelerometerController() {
		WindowManager windowManager = (WindowManager) RsSystemContext.geti().getContext().getSystemService(Context.WINDOW_SERVICE);
		myDisplay = windowManager.getDefaultDisplay();
	}
	
	public void setPlay(boolean isPlay) {
		if(myIsPlay == isPlay) return;
		myIsPlay = isPlay;
		if(isPlay) {
			// Clears smoothing so the first sample after resuming sets the parallax directly.
			myLastAccelerationX = Float.NaN;
			myLastAccelerationZ = Float.NaN;
		}
		updateAccelerometerListener();
	}
	
	public void setParallaxEnabled(boolean isEnabled) {
		if(myIsParallaxEnabled == isEnabled) return;
		myIsParallaxEnabled = isEnabled;
		if(!myIsParallaxEnabled) setParallax(0, 0);
		updateAccelerometerListener();
	}
	
	private void updateAccelerometerListener() {
		if(mySensorManager == null){
			mySensorManager = (SensorManager) RsSystemContext.geti().getContext().getSystemService(Context.SENSOR_SERVICE);
			myAccelerometer = mySensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		boolean isPlay = myIsPlay;
		// Unregisters before registering so a change of the parallax flag re-registers at the
		// matching rate; parallax enabled without play registers nothing.
		if(myIsListeningToAccelerometer) {
			mySensorManager.unregisterListener(myAccelerometerListener, myAccelerometer);
			myIsListeningToAccelerometer = false;
		}
		if(isPlay) {

			int sensorDelay = myIsParallaxEnabled ? SensorManager.SENSOR_DELAY_GAME : SensorManager.SENSOR_DELAY_UI;
			mySensorManager.registerListener(myAccelerometerListener, myAccelerometer, sensorDelay);
			myIsListeningToAccelerometer = true;
		}
	}

	final synchronized void setParallax(float x, float y) {
		// Skips the update and its signal only when both axes moved less than their thresholds
		// (0.02 for x, 0.1 for y).
		if(Math.abs(myParallaxRotation.x - x) < PARALLAX_X_ROTATION_THRESHOLD && Math.abs(myParallaxRotation.y - y) < PARALLAX_Y_ROTATION_THRESHOLD) return;
		myParallaxRotation.x = x; myParallaxRotation.y = y;
		onParallaxRotationChange.dispatch(null);
	}
	
	public void debugSetParallaxRotation(float x, float y){
		setParallax(x, y);
	}
	
	/**
	 * Two element vector x, y
	 */
	public synchronized Point getParallaxRotation() {
		// Callers get the live Point that later setParallax calls overwrite in place.
		return myParallaxRotation;
	}
}
