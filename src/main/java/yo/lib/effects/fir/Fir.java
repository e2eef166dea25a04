package yo.lib.effects.fir;

import java.util.ArrayList;

import rs.lib.color.CtvUtil;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.time.Ticker;

import yo.lib.effects.garland.Garland;
import yo.lib.stage.landscape.monitors.NewYearMonitor;

/**
 * Fir tree of a landscape. Its children named "spray..." are branches that sway in the wind,
 * "snow_mc" layers (at any depth) show only in winter, and a "garland_mc" child holds new-year
 * garland lamps.
 */
public class Fir {
	Ticker myTicker;
	ArrayList mySprays = new ArrayList();
	/**
	 * Sway rate, 1 in calm.
	 */
	float mySpeedFactor = 1;
	/**
	 * Sway size, 0 still to 1 full; the branches stay still until setWindSpeedMs() is called.
	 */
	float myAmplitudeFactor = 0;

	private DisplayObjectContainer myContainer;
	private ArrayList mySnows = new ArrayList();
	private Garland myGarland;
	private FirTickListener tick = new FirTickListener(this);
	private boolean myIsPlay = false;

	public Fir(DisplayObjectContainer container, Ticker ticker, boolean isWinter, NewYearMonitor newYearMonitor) {
		myContainer = container;
		myTicker = ticker;
		// Only direct children can be branches; snow layers are searched at any depth.
		for (int i = 0, n = container.children.size(); i < n; i++) {
			DisplayObject child = container.getChildAt(i);
			if (child.name != null && child.name.startsWith("spray")) mySprays.add(new FirSpray(child));
		}
		findSnows(container);
		// isWinter is read only here; a change of season needs a new Fir.
		for (int i = 0, n = mySnows.size(); i < n; i++) {
			((DisplayObject)mySnows.get(i)).setVisible(isWinter);
		}
		DisplayObject garland = container.getChildByName("garland_mc");
		// A garland child that is not a container is ignored.
		if (garland instanceof DisplayObjectContainer) {
			myGarland = new Garland((DisplayObjectContainer)garland, ticker);
			myGarland.setNewYearMonitor(newYearMonitor);
		}
	}

	public void dispose() {
		setPlay(false);
		// Branches go back to their resting rotation.
		for (int i = 0, n = mySprays.size(); i < n; i++) {
			((FirSpray)mySprays.get(i)).setRotation(0);
		}
		if (myGarland != null) {
			myGarland.dispose();
			myGarland = null;
		}
	}

	public void setPlay(boolean value) {
		// The guard keeps the tick listener from being added twice.
		if (myIsPlay == value) return;
		myIsPlay = value;
		if (value) myTicker.onTick.add(tick);
		else myTicker.onTick.remove(tick);
		if (myGarland != null) myGarland.setPlay(value);
	}

	/**
	 * Calm leaves the branches still; they sway wider up to 15 m/s and faster as the wind grows.
	 */
	public void setWindSpeedMs(float value) {
		// Only the size of the wind counts and NaN counts as calm. For example, 6 m/s gives
		// amplitude 0.4 and speed 1.6.
		float speed = Float.isNaN(value) ? 0 : Math.abs(value);
		myAmplitudeFactor = Math.min(1, speed / 15);
		mySpeedFactor = 1 + speed / 10;
	}

	/**
	 * Snow layers take snowCtv, the garland lamps lampCtv, all the rest ctv.
	 */
	public void updateLight(float[] ctv, float[] snowCtv, float[] lampCtv, boolean isDarkForHuman) {
		// Order matters: snow layers and lamps get their own transforms after the container has
		// had ctv.
		CtvUtil.fill(myContainer, ctv);
		for (int i = 0, n = mySnows.size(); i < n; i++) {
			CtvUtil.fill((DisplayObject)mySnows.get(i), snowCtv);
		}
		if (myGarland != null) myGarland.updateLight(lampCtv, isDarkForHuman);
	}

	private void findSnows(DisplayObjectContainer container) {
		for (int i = 0, n = container.children.size(); i < n; i++) {
			DisplayObject child = container.getChildAt(i);
			// The search does not go inside a snow layer.
			if ("snow_mc".equals(child.name)) mySnows.add(child);
			else if (child instanceof DisplayObjectContainer) findSnows((DisplayObjectContainer)child);
		}
	}
}
