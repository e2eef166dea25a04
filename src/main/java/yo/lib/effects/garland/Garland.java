/*
 * Makes the lamps under a parent container blink as a holiday garland, shown only when playback is
 * on, the lighting is dark for a human and a New Year monitor says to show garlands. The setters
 * and updateLight all lead into validateContentPlay, which shows or hides the parent and
 * subscribes or unsubscribes the tick listener. Each tick stamps a shared time and lets every
 * GarlandLamp recolor its bulb and glow from it, blended with the garland's colorTransform.
 */
package yo.lib.effects.garland;

import java.util.ArrayList;

import rs.lib.D;
import rs.lib.color.CtvUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.time.Ticker;

import yo.lib.stage.landscape.monitors.NewYearMonitor;

public class Garland {
	public static final int STYLE_DYNAMIC_COLOR = 1;
	public static final int STYLE_STATIC_WHITE = 2;
	/**
	 * Palette for STYLE_DYNAMIC_COLOR; pickNewLampColor chooses one entry uniformly at random for
	 * each lamp.
	 */
	static final int[] LIGHT_COLORS = { 16777215, 16774656, 2246399, 2293538, 16753698, 16720418 };

	private EventListener onGarlandsVisibleChange = new EventListener() {
		public void onEvent(Event e) {
			validateContentPlay();
		}
	};

	private EventListener tick = new EventListener() {
		public void onEvent(Event e) {
			// Lamps read this shared time to compute their blink phase, so it is set before
			// tickAll runs.
			time = System.currentTimeMillis() - myTimeShift;

			tickAll();
		}
	};

	public long time;
	public float lampScale = 1.0F;
	public float[] colorTransform = CtvUtil.createVector();
	private DisplayObjectContainer myParent;
	private boolean myIsPlay = false;
	private boolean myIsContentPlay = false;
	private int myStyle = 1;
	private NewYearMonitor myNewYearMonitor;
	private ArrayList myLamps;
	private boolean myDarkForHuman;
	private Ticker myTicker;
	protected long myTimeShift;

	public Garland(DisplayObjectContainer parent, Ticker ticker) {
		myParent = parent;
		// Stays hidden until validateContentPlay finds all show conditions true.
		parent.setVisible(false);

		myTicker = ticker;

		myTimeShift = 0L;
	}

	public void dispose() {
		// Clearing the monitor also runs validateContentPlay, which turns content off and drops
		// the tick listener.
		setNewYearMonitor(null);

		myTicker.onTick.remove(tick);

		myTicker = null;
	}

	public void setNewYearMonitor(NewYearMonitor value) {
		if (myNewYearMonitor != null) {
			myNewYearMonitor.onGarlandsVisibleChange.remove(onGarlandsVisibleChange);
		}
		myNewYearMonitor = value;
		if (myNewYearMonitor != null) myNewYearMonitor.onGarlandsVisibleChange.add(onGarlandsVisibleChange);

		validateContentPlay();
	}

	public void setPlay(boolean value) {
		if (myIsPlay == value) return;
		myIsPlay = value;
		validateContentPlay();
	}

	public void updateLight(float[] colorTransform, boolean isDarkForHuman) {
		CtvUtil.copy(colorTransform, this.colorTransform);
		myDarkForHuman = isDarkForHuman;
		validateContentPlay();
	}

	final void validateContentPlay() {
		boolean value = (myIsPlay) && (myDarkForHuman) && (myNewYearMonitor != null) && (myNewYearMonitor.getShowGarlands());
		// Acting only on a change keeps the tick listener from being added twice or removed when
		// absent.
		if (myIsContentPlay == value) return;
		myIsContentPlay = value;
		myParent.setVisible(value);
		if (value)
			myTicker.onTick.add(tick);
		else
			myTicker.onTick.remove(tick);
	}

	public void setStyle(int value) {
		myStyle = value;
	}

	private GarlandLamp createLamp(DisplayObjectContainer container) {
		int color = pickNewLampColor();
		GarlandLamp lamp = new GarlandLamp(this, container, color);
		lamp.setScale(lampScale);
		return lamp;
	}

	private int pickNewLampColor() {
		int res = 16777215;
		// The index falls in 0..5 and is drawn for every style, but STYLE_STATIC_WHITE keeps the
		// default and any other style is logged and also keeps it.
		int index = (int) Math.floor(LIGHT_COLORS.length * Math.random());
		if (myStyle == 1) {
			res = LIGHT_COLORS[index];
		} else if (myStyle != 2) {
			D.severe("unexpected style value, style=" + myStyle);
		}
		return res;
	}

	final void tickAll() {
		// Lamps are built once, on the first tick, one per child of the parent, so style and
		// lampScale reach only lamps not yet built.
		if (myLamps == null) {
			myLamps = new ArrayList();
			int numChildren = myParent.children.size();
			for (int i = 0; i < numChildren; i++) {
				GarlandLamp lamp = createLamp((DisplayObjectContainer) myParent.getChildAt(i));
				myLamps.add(lamp);
			}
		}
		int count = myLamps.size();
		for (int i = 0; i < count; i++) {
			GarlandLamp lamp = (GarlandLamp) myLamps.get(i);
			lamp.tick();
		}
	}
}
