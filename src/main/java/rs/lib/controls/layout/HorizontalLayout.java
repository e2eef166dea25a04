/*
 * Measures and places display items in one left-to-right row, reading every size through the hack
 * getters. measure adds up the widths and the gaps and takes the tallest height, then adds the
 * paddings. arrange walks the same items from the left padding and moves each one down by a factor
 * picked from the alignment. The setters only store values, so the owner must measure and arrange
 * again to see a change.
 */
package rs.lib.controls.layout;

import java.util.ArrayList;

import rs.lib.display.DisplayUtil;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Point;

/**
 * Puts items in a row from the left padding on, gap apart, each aligned vertically (TOP, MIDDLE
 * or BOTTOM) inside the height between the top and bottom paddings.
 */
public class HorizontalLayout implements ILayout {
	private float myGap = 0;
	private float myPaddingLeft = 0;
	private float myPaddingTop = 0;
	private float myPaddingRight = 0;
	private float myPaddingBottom = 0;
	private int myVerticalAlign = TOP;

	@Override
	public Point measure(ArrayList items) {
		float w = 0;
		float h = 0;
		int n = items.size();
		for (int i = 0; i < n; i++) {
			DisplayObject item = (DisplayObject)items.get(i);
			w += DisplayUtil.hackGetWidth(item);
			h = Math.max(h, DisplayUtil.hackGetHeight(item));
		}
		// Gaps go only between items, so three 20 wide items with gap 5 give 70. An empty list
		// gives just the paddings.
		if (n > 1) w += myGap * (n - 1);
		return new Point(myPaddingLeft + w + myPaddingRight, myPaddingTop + h + myPaddingBottom);
	}

	@Override
	public void arrange(ArrayList items, float width, float height) {
		float contentHeight = height - myPaddingTop - myPaddingBottom;
		// MIDDLE gives 0.5, BOTTOM gives 1, and TOP or any other value gives 0. For example, a 20
		// high item in an 80 high content area with MIDDLE lands 30 below the top padding.
		float k = myVerticalAlign == MIDDLE ? 0.5f : (myVerticalAlign == BOTTOM ? 1 : 0);
		float x = myPaddingLeft;
		int n = items.size();
		for (int i = 0; i < n; i++) {
			DisplayObject item = (DisplayObject)items.get(i);
			float h = DisplayUtil.hackGetHeight(item);
			item.setX((float)Math.floor(x));
			item.setY((float)Math.floor(myPaddingTop + (contentHeight - h) * k));
			x += DisplayUtil.hackGetWidth(item) + myGap;
		}
	}

	public void setGap(float value) {
		myGap = value;
	}

	public void setVerticalAlign(int value) {
		myVerticalAlign = value;
	}

	public void setPadding(float value) {
		myPaddingLeft = value;
		myPaddingTop = value;
		myPaddingRight = value;
		myPaddingBottom = value;
	}

	public void setPaddingLeft(float value) {
		myPaddingLeft = value;
	}

	public void setPaddingTop(float value) {
		myPaddingTop = value;
	}

	public void setPaddingRight(float value) {
		myPaddingRight = value;
	}

	public void setPaddingBottom(float value) {
		myPaddingBottom = value;
	}
}
