package rs.lib.animator;

import android.animation.FloatEvaluator;
import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.lang.reflect.Method;

import rs.lib.D;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.thread.IThreadController;
import rs.lib.thread.RsThreadManager;

/**
 * Animates one property of a target through its setter, found by reflection: "alpha" is set with
 * setAlpha(float), "localTimeMs" with setLocalTimeMs(long). Given a single value, the animation
 * runs from what the property's getter returns at start() to that value; more values are passed
 * through evenly. Frames come from the tick signal of the thread that calls start() (a GL thread);
 * on a thread whose controller has no tick signal (the main thread) a frame is posted every
 * FRAME_MS instead. Defaults as in Android: 300 ms, accelerate-decelerate.
 */
public class ObjectAnimator extends Animator {
	/**
	 * About 60 frames per second.
	 */
	private static final long FRAME_MS = 16;

	private static final TypeEvaluator FLOAT_EVALUATOR = new FloatEvaluator();

	private static final TypeEvaluator LONG_EVALUATOR = new TypeEvaluator() {
		@Override
		public Object evaluate(float fraction, Object startValue, Object endValue) {
			long start = ((Number)startValue).longValue();
			// The product is a double; for example, 1000 to 2000 at fraction 0.25 gives 1250.
			return start + Math.round((((Number)endValue).longValue() - start) * (double)fraction);
		}
	};

	private Object myTarget;
	private String myPropertyName;
	private Object[] myValues = new Object[0];
	private TypeEvaluator myEvaluator;
	private long myDuration = 300;
	private TimeInterpolator myInterpolator = new AccelerateDecelerateInterpolator();

	private boolean myIsRunning = false;
	private long myStartMs;
	private Object[] myFrames;
	private Method mySetter;
	private IThreadController myThreadController;
	private Signal myTickSignal;

	private EventListener onTick = new EventListener() {
		@Override
		public void onEvent(Event e) {
			tick();
		}
	};

	private Runnable frame = new Runnable() {
		@Override
		public void run() {
			// Posted again before the tick, so a tick that ends the animation can remove it.
			myThreadController.postDelayed(this, FRAME_MS);
			tick();
		}
	};

	private ObjectAnimator(Object target, String propertyName) {
		myTarget = target;
		myPropertyName = propertyName;
	}

	public static ObjectAnimator ofFloat(Object target, String propertyName, float... values) {
		ObjectAnimator animator = new ObjectAnimator(target, propertyName);
		animator.setFloatValues(values);
		return animator;
	}

	public static ObjectAnimator ofObject(Object target, String propertyName, TypeEvaluator evaluator, Object... values) {
		ObjectAnimator animator = new ObjectAnimator(target, propertyName);
		animator.myEvaluator = evaluator;
		animator.setObjectValues(values);
		return animator;
	}

	public void setFloatValues(float... values) {
		myValues = new Object[values.length];
		// Boxed to Float, so findSetter() prefers a setter that takes a float.
		for (int i = 0; i < values.length; i++) myValues[i] = values[i];
		myEvaluator = FLOAT_EVALUATOR;
	}

	public void setLongValues(long... values) {
		myValues = new Object[values.length];
		// Boxed to Long, so a long setter such as setLocalTimeMs(long) is preferred.
		for (int i = 0; i < values.length; i++) myValues[i] = values[i];
		myEvaluator = LONG_EVALUATOR;
	}

	/**
	 * Values for the evaluator given to ofObject.
	 */
	public void setObjectValues(Object... values) {
		// Kept as given; start() copies the values into myFrames.
		myValues = values;
	}

	public void setTarget(Object target) {
		myTarget = target;
	}

	public Object getTarget() {
		return myTarget;
	}

	@Override
	public void setDuration(long duration) {
		myDuration = duration;
	}

	/**
	 * Null means linear.
	 */
	@Override
	public void setInterpolator(TimeInterpolator value) {
		myInterpolator = value;
	}

	@Override
	public boolean isRunning() {
		return myIsRunning;
	}

	/**
	 * Starting a running animation cancels it first.
	 */
	@Override
	public void start() {
		if (myIsRunning) cancel();
		// Logged and not started, so no listener is told anything.
		if (myValues.length == 0) {
			D.severe("ObjectAnimator.start(), no values, property=" + myPropertyName);
			return;
		}
		mySetter = findSetter();
		if (myValues.length == 1) {
			// The start value is read from the getter at each start(), not when the animator is
			// made.
			myFrames = new Object[] {getCurrentValue(), myValues[0]};
		} else {
			// Copied, so changes to the values array during a run do not reach the frames.
			myFrames = myValues.clone();
		}

		// The property is set on the thread that calls start().
		myThreadController = RsThreadManager.getCurrentThreadController();
		// Uptime, as Android's animations use: setting the device clock neither jumps nor stalls it.
		myStartMs = SystemClock.uptimeMillis();
		myIsRunning = true;
		notifyStart();
		// A start listener may have cancelled it, and then no ticks are hooked up.
		if (!myIsRunning) return;

		myTickSignal = myThreadController.getOnTickSignal();
		if (myTickSignal != null) myTickSignal.add(onTick);
		else myThreadController.postDelayed(frame, FRAME_MS);
		// The start value is set at once. A zero duration ends the animation here, inside start().
		tick();
	}

	/**
	 * Leaves the property where it is.
	 */
	@Override
	public void cancel() {
		if (!myIsRunning) return;
		stopTicks();
		myIsRunning = false;
		notifyCancel();
		notifyEnd();
	}

	final void tick() {
		if (!myIsRunning) return;
		float fraction = 1;
		// For example, 150 ms into 300 gives 0.5. The cap at 1 makes a late frame land exactly on
		// the end value; a duration of 0 or less jumps to the end.
		if (myDuration > 0) fraction = Math.min(1, (float)(SystemClock.uptimeMillis() - myStartMs) / myDuration);
		setAnimatedValue(myInterpolator == null ? fraction : myInterpolator.getInterpolation(fraction));
		// Checked again, since the setter or a listener may have cancelled the animation.
		if (fraction == 1 && myIsRunning) {
			// Ticks are stopped before notifyEnd(), so a listener that restarts the animation
			// keeps its new ticks.
			stopTicks();
			myIsRunning = false;
			notifyEnd();
		}
	}

	private void stopTicks() {
		// myTickSignal, as set by start(), tells which of the two tick sources is in use.
		if (myTickSignal != null) myTickSignal.remove(onTick);
		else myThreadController.removeCallbacks(frame);
	}

	private void setAnimatedValue(float fraction) {
		// The frames split the fraction into equal spans; an interpolator overshooting 0..1 goes
		// past the first or last frame.
		float position = fraction * (myFrames.length - 1);
		int i = Math.max(0, Math.min(myFrames.length - 2, (int)Math.floor(position)));
		Object value = myEvaluator.evaluate(position - i, myFrames[i], myFrames[i + 1]);
		try {
			// Numbers are converted to the setter's parameter type; for example, a Float goes to
			// setLocalTimeMs(long) as a long.
			mySetter.invoke(myTarget, convert(value, mySetter.getParameterTypes()[0]));
		} catch (Exception e) {
			throw new RuntimeException("ObjectAnimator, failed to set " + myPropertyName + " on " + myTarget, e);
		}
	}

	private String getAccessorName(String prefix) {
		// "alpha" gives "setAlpha". The property name must not be empty.
		return prefix + Character.toUpperCase(myPropertyName.charAt(0)) + myPropertyName.substring(1);
	}

	/**
	 * The one-argument setter of the property, preferring the one that takes the values' type.
	 */
	private Method findSetter() {
		String name = getAccessorName("set");
		// The boxed class of the first value, e.g. Float for ofFloat().
		Class valueClass = myValues[0].getClass();
		Method result = null;
		// getMethods() lists public methods only, inherited ones included.
		Method[] methods = myTarget.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method m = methods[i];
			if (!m.getName().equals(name) || m.getParameterTypes().length != 1) continue;
			// The first match is kept unless a later one takes exactly the values' type. Among
			// several of those, the last one wins.
			if (result == null || box(m.getParameterTypes()[0]) == valueClass) result = m;
		}
		if (result == null) throw new RuntimeException("ObjectAnimator, no " + name + "() in " + myTarget.getClass().getName());
		result.setAccessible(true);
		return result;
	}

	private Object getCurrentValue() {
		try {
			// A public getter with no arguments, e.g. getAlpha(). When there is none, the
			// exception is wrapped below.
			Method getter = myTarget.getClass().getMethod(getAccessorName("get"));
			getter.setAccessible(true);
			// Converted to the values' type, so the evaluator gets both frames in the same type,
			// e.g. an int getter with float values.
			return convert(getter.invoke(myTarget), myValues[0].getClass());
		} catch (Exception e) {
			throw new RuntimeException("ObjectAnimator, failed to get " + myPropertyName + " of " + myTarget, e);
		}
	}

	private static Class box(Class type) {
		// Primitive parameter types become their wrappers, to compare with the boxed values'
		// classes.
		if (type == float.class) return Float.class;
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == double.class) return Double.class;
		return type;
	}

	/**
	 * Converts a number to the given number type; anything else is passed as it is.
	 */
	private static Object convert(Object value, Class type) {
		if (!(value instanceof Number)) return value;
		Number n = (Number)value;
		type = box(type);
		if (type == Float.class) return n.floatValue();
		if (type == Integer.class) return n.intValue();
		if (type == Long.class) return n.longValue();
		if (type == Double.class) return n.doubleValue();
		return value;
	}
}
