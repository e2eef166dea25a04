package rs.lib.display;

import java.util.ArrayList;

import rs.lib.pixi.DisplayObjectContainer;

/**
 * Container with a process-wide unique id, whose visibility can be driven by modifiers.
 */
public class RsDisplayObject extends DisplayObjectContainer {

	/**
	 * Picks display objects, e.g. among candidates.
	 */
	public interface Filter {
		boolean accept(RsDisplayObject displayObject);
	}

	/**
	 * The counter is a plain static, so ids stay unique only while objects are created on one
	 * thread.
	 */
	private static int ourCounter = 0;

	/**
	 * Ids count up from 0 in creation order.
	 */
	private final int myId = ourCounter++;
	ArrayList myVisibilityModifiers = new ArrayList();

	public int getId() {
		return myId;
	}

	/**
	 * The modifier starts at once and is dropped when it is done.
	 */
	public void addVisibilityModifier(VisibilityModifier modifier) {
		myVisibilityModifiers.add(modifier);
		// The modifier is in the list before its start() runs.
		modifier.start();
	}
}
