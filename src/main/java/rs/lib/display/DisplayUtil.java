package rs.lib.display;

import rs.lib.controls.RsControl;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.FontStyle;
import rs.lib.pixi.Point;
import rs.lib.pixi.Rectangle;
import rs.lib.pixi.Sprite;

/**
 * Helpers for display objects: text field creation, coordinate conversion between an object's
 * space and the stage, path lookup, and "hack" size access that works across the sized kinds
 * (controls, boxes, sizeable images, sprites, texts).
 */
public class DisplayUtil {

	public static BitmapText createSimpleTextField(String fontName) {
		return createSimpleTextField(fontName, 1);
	}

	public static BitmapText createSimpleTextField(String fontName, float alpha) {
		FontStyle style = new FontStyle();
		style.fontName = fontName;
		BitmapText txt = new BitmapText("", style);
		txt.setAlpha(alpha);
		return txt;
	}

	/**
	 * Adds child to parent when value is true and removes it when false; nothing happens when the
	 * child is already where it should be, or is null.
	 */
	public static void nest(DisplayObjectContainer parent, DisplayObject child, boolean value) {
		if (child == null) return;
		if (value) {
			// A child already in parent keeps its place in the child list.
			if (child.parent != parent) parent.addChild(child);
		} else if (child.parent == parent) {
			parent.removeChild(child);
		}
	}

	public static Point localToGlobal(DisplayObject dob, Point p) {
		return localToGlobal(dob, p, new Point());
	}

	/**
	 * out may be p itself.
	 */
	public static Point localToGlobal(DisplayObject dob, Point p, Point out) {
		// m is read as the rows a, b, tx and c, d, ty.
		float[] m = dob.getWorldTransform();
		float x = m[0] * p.x + m[1] * p.y + m[2];
		float y = m[3] * p.x + m[4] * p.y + m[5];
		// Both results are computed before out is written, which is why out may be p.
		out.x = x;
		out.y = y;
		return out;
	}

	public static Point globalToLocal(DisplayObject dob, Point p) {
		return globalToLocal(dob, p, new Point());
	}

	/**
	 * Applies the inverse of the world transform; out may be p itself.
	 */
	public static Point globalToLocal(DisplayObject dob, Point p, Point out) {
		float[] m = dob.getWorldTransform();
		float a = m[0];
		float b = m[1];
		float c = m[3];
		float d = m[4];
		float dx = p.x - m[2];
		float dy = p.y - m[5];
		// A zero scale gives a det of 0 and results that are not finite.
		float det = a * d - b * c;
		out.x = (d * dx - b * dy) / det;
		out.y = (a * dy - c * dx) / det;
		return out;
	}

	/**
	 * Length of a local distance on the stage, e.g. 10 inside a parent scaled by 2 gives 20.
	 */
	public static float distanceLocalToGlobal(DisplayObject dob, float distance) {
		float[] m = dob.getWorldTransform();
		// Only the x axis length is used, so with unequal scales this gives the x scale.
		return distance * (float)Math.sqrt(m[0] * m[0] + m[3] * m[3]);
	}

	/**
	 * Stage bounds of a local rectangle: the box around its four transformed corners.
	 */
	public static void rectLocalToGlobal(DisplayObject dob, Rectangle rect, Rectangle out) {
		float[] m = dob.getWorldTransform();
		// Starting at the extremes lets the first corner set all four edges.
		float left = Float.MAX_VALUE;
		float top = Float.MAX_VALUE;
		float right = -Float.MAX_VALUE;
		float bottom = -Float.MAX_VALUE;
		for (int i = 0; i < 4; i++) {
			// The corners in order are x,y, then x+width,y, then x+width,y+height, then
			// x,y+height.
			float lx = (i == 1 || i == 2) ? rect.x + rect.width : rect.x;
			float ly = (i >= 2) ? rect.y + rect.height : rect.y;
			float x = m[0] * lx + m[1] * ly + m[2];
			float y = m[3] * lx + m[4] * ly + m[5];
			left = Math.min(left, x);
			top = Math.min(top, y);
			right = Math.max(right, x);
			bottom = Math.max(bottom, y);
		}
		out.x = left;
		out.y = top;
		out.width = right - left;
		out.height = bottom - top;
	}

	/**
	 * Follows a path of child names separated by "/", e.g. "leftArea_mc/ground_mc"; null when a
	 * step is missing.
	 */
	public static DisplayObject findDisplayObject(DisplayObjectContainer root, String path) {
		DisplayObject current = root;
		String[] names = path.split("/");
		for (int i = 0; i < names.length; i++) {
			// A step that reaches a non-container gives null.
			if (!(current instanceof DisplayObjectContainer)) return null;
			DisplayObjectContainer container = (DisplayObjectContainer)current;
			current = null;
			int n = container.children.size();
			for (int j = 0; j < n; j++) {
				DisplayObject child = container.getChildAt(j);
				// The first child with the name wins; a child with a null name never matches.
				if (names[i].equals(child.name)) {
					current = child;
					break;
				}
			}
		}
		return current;
	}

	/**
	 * The sprite with the given name anywhere below container, or null.
	 */
	public static Sprite findImage(DisplayObjectContainer container, String name) {
		// Only the object getChildByName() returns is checked; when that object is not a sprite,
		// the result is null.
		DisplayObject dob = container.getChildByName(name);
		return dob instanceof Sprite ? (Sprite)dob : null;
	}

	public static void hackSetSize(DisplayObject dob, float width, float height) {
		// The order of the checks decides which setSize() runs for an object of several kinds.
		// Other kinds are left unsized.
		if (dob instanceof RsControl) {
			((RsControl)dob).setSize(width, height);
		} else if (dob instanceof RsBox) {
			((RsBox)dob).setSize(width, height);
		} else if (dob instanceof SizeableImage) {
			((SizeableImage)dob).setSize(width, height);
		} else if (dob instanceof Sprite) {
			((Sprite)dob).setSize(width, height);
		}
	}

	public static void hackSetRect(DisplayObject dob, float x, float y, float width, float height) {
		dob.setX(x);
		dob.setY(y);
		hackSetSize(dob, width, height);
	}

	public static float hackGetWidth(DisplayObject dob) {
		// Unknown kinds give 0, so they take no room in a layout.
		if (dob instanceof RsControl) return ((RsControl)dob).getWidth();
		if (dob instanceof RsBox) return ((RsBox)dob).getWidth();
		if (dob instanceof SizeableImage) return ((SizeableImage)dob).getWidth();
		if (dob instanceof Sprite) return ((Sprite)dob).getWidth();
		// BitmapText is only measured here; hackSetSize() cannot size it.
		if (dob instanceof BitmapText) return ((BitmapText)dob).getWidth();
		return 0;
	}

	public static float hackGetHeight(DisplayObject dob) {
		if (dob instanceof RsControl) return ((RsControl)dob).getHeight();
		if (dob instanceof RsBox) return ((RsBox)dob).getHeight();
		if (dob instanceof SizeableImage) return ((SizeableImage)dob).getHeight();
		if (dob instanceof Sprite) return ((Sprite)dob).getHeight();
		if (dob instanceof BitmapText) return ((BitmapText)dob).getHeight();
		return 0;
	}

	/**
	 * Lays out a control or box now, so its size can be read.
	 */
	public static void hackValidate(DisplayObject dob) {
		// Objects of any other kind are left as they are.
		if (dob instanceof RsControl) {
			((RsControl)dob).validate();
		} else if (dob instanceof RsBox) {
			((RsBox)dob).apply();
		}
	}
}
