package yo.lib.effects.water;

import java.util.ArrayList;

import rs.lib.display.RsBox;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Rectangle;
import rs.lib.time.Ticker;

/**
 * Water surface box: holds the wave sheet and the moon path sheet, clipped to its bounds, and
 * keeps the clips that mirror in it. Sheets move on the ticker while the content plays.
 */
public class Water extends RsBox {
	private Ticker myTicker;
	private WaveSheet myWaveSheet;
	private WaveSheet myMoonWaveSheet;
	private ArrayList<DisplayObject> myReflectionClips = new ArrayList<DisplayObject>();

	private EventListener tick = new EventListener() {
		public void onEvent(Event e) {
			// The ticker's frame delta moves the sheets by real time.
			updateSheets(myTicker.lastDeltaMs);
		}
	};

	public Water(Ticker ticker) {
		myTicker = ticker;
	}

	@Override
	protected void doDisposeBox() {
		myTicker.onTick.remove(tick);
		// The clips stay in the display tree; only the list lets go of them.
		myReflectionClips.clear();
	}

	@Override
	protected void doContentPlay(boolean value) {
		// The listener is only on while the content plays; dispose removes it in any case.
		if (value) myTicker.onTick.add(tick);
		else myTicker.onTick.remove(tick);
	}

	@Override
	protected void doLayout() {
		// The clip follows the box size on every layout, so no wave draws outside the water.
		setClipRect(new Rectangle(0, 0, myWidth, myHeight));
	}

	public void setWaveSheet(WaveSheet sheet) {
		myWaveSheet = replaceSheet(myWaveSheet, sheet);
	}

	public WaveSheet getWaveSheet() {
		return myWaveSheet;
	}

	public void setMoonWaveSheet(WaveSheet sheet) {
		myMoonWaveSheet = replaceSheet(myMoonWaveSheet, sheet);
	}

	public WaveSheet getMoonWaveSheet() {
		return myMoonWaveSheet;
	}

	/**
	 * The clip stays where it is in the display tree; the water part tints it with the water.
	 */
	public void addClipToReflection(DisplayObject clip) {
		myReflectionClips.add(clip);
	}

	public ArrayList<DisplayObject> getReflectionClips() {
		return myReflectionClips;
	}

	public void updateSheets(long deltaMs) {
		if (myWaveSheet != null) myWaveSheet.update(deltaMs);
		// A hidden moon path does not advance; its waves pick up where they stopped.
		if (myMoonWaveSheet != null && myMoonWaveSheet.isVisible()) myMoonWaveSheet.update(deltaMs);
	}

	private WaveSheet replaceSheet(WaveSheet oldSheet, WaveSheet sheet) {
		// The old sheet is only taken off the display list here.
		if (oldSheet != null) removeChild(oldSheet);
		if (sheet != null) addChild(sheet);
		return sheet;
	}
}
