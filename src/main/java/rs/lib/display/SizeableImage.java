package rs.lib.display;

import rs.lib.pixi.DisplayObjectContainer;

/**
 * An image that can be given any size; subclasses arrange their parts in doLayout, which runs at
 * once on every size change.
 */
public abstract class SizeableImage extends DisplayObjectContainer {
	/**
	 * Subclasses set these directly in their constructors, before their first doLayout.
	 */
	protected float myWidth = 0;
	protected float myHeight = 0;

	public void setSize(float width, float height) {
		// Setting the same size again does not run doLayout.
		if (myWidth == width && myHeight == height) return;
		myWidth = width;
		myHeight = height;
		doLayout();
	}

	public float getWidth() {
		return myWidth;
	}

	public float getHeight() {
		return myHeight;
	}

	protected abstract void doLayout();
}
