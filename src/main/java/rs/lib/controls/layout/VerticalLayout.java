package rs.lib.controls.layout;

import java.util.ArrayList;

import rs.lib.display.DisplayUtil;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Point;

/**
 * Puts items in a column from the top padding on, gap apart, each aligned horizontally (LEFT,
 * CENTER or RIGHT); the whole column is aligned vertically (TOP, MIDDLE or BOTTOM) in the
 * container's height.
 */
public class VerticalLayout implements ILayout {
	private float myGap = 0;
	private float myPaddingTop = 0;
	private int myHorizontalAlign = LEFT;
	private int myVerticalAlign = TOP;

	@Override
	public Point measure(ArrayList items) {
		float w = 0;
		float h = 0;
		int n = items.size();
		for (int i = 0; i < n; i++) {
			DisplayObject item = (DisplayObject)items.get(i);
			w = Math.max(w, DisplayUtil.hackGetWidth(item));
			h += DisplayUtil.hackGetHeight(item);
		}
		// Three items 10 high with a gap of 5 measure 40.
		if (n > 1) h += myGap * (n - 1);
		// Only the top padding is counted; the width has no paddings.
		return new Point(w, myPaddingTop + h);
	}

	@Override
	public void arrange(ArrayList items, float width, float height) {
		// The column height is measured again, here without the top padding.
		float columnHeight = measure(items).y - myPaddingTop;
		float kx = myHorizontalAlign == CENTER ? 0.5f : (myHorizontalAlign == RIGHT ? 1 : 0);
		float ky = myVerticalAlign == MIDDLE ? 0.5f : (myVerticalAlign == BOTTOM ? 1 : 0);
		// For example, a 40 high column in a 100 high container with MIDDLE starts at y 30.
		float y = myPaddingTop + (height - myPaddingTop - columnHeight) * ky;
		int n = items.size();
		for (int i = 0; i < n; i++) {
			DisplayObject item = (DisplayObject)items.get(i);
			// Items are aligned across the full width, with no side paddings.
			item.setX((float)Math.floor((width - DisplayUtil.hackGetWidth(item)) * kx));
			item.setY((float)Math.floor(y));
			y += DisplayUtil.hackGetHeight(item) + myGap;
		}
	}

	public void setGap(float value) {
		myGap = value;
	}

	public void setPaddingTop(float value) {
		myPaddingTop = value;
	}

	public void setHorizontalAlign(int value) {
		myHorizontalAlign = value;
	}

	public void setVerticalAlign(int value) {
		myVerticalAlign = value;
	}
}
