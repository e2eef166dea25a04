/*
 * Builds a text listing of a display object and all its descendants, depth first, in child order.
 * Each line holds the class name and the quoted name when there is one, then the position. Scale,
 * alpha and invisibility are added only when they differ from 1, 1 and visible.
 */
package rs.lib.display;

import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;

/**
 * Text dump of a display tree, one object a line, indented by depth.
 */
public class DisplayTrace {

	public static String format(DisplayObject root) {
		StringBuilder sb = new StringBuilder();
		formatObject(root, 0, sb);
		return sb.toString();
	}

	private static void formatObject(DisplayObject dob, int depth, StringBuilder sb) {
		for (int i = 0; i < depth; i++) {
			sb.append("  ");
		}
		sb.append(dob.getClass().getSimpleName());
		if (dob.name != null) sb.append(" \"").append(dob.name).append("\"");
		sb.append(" x=").append(dob.getX()).append(", y=").append(dob.getY());
		if (dob.getScaleX() != 1 || dob.getScaleY() != 1) {
			sb.append(", scale=").append(dob.getScaleX()).append("/").append(dob.getScaleY());
		}
		if (dob.getAlpha() != 1) sb.append(", alpha=").append(dob.getAlpha());
		if (!dob.isVisible()) sb.append(", invisible");
		sb.append("\n");
		// Each container level calls itself one level deeper, so each level indents its children
		// by two more spaces.
		if (dob instanceof DisplayObjectContainer) {
			DisplayObjectContainer container = (DisplayObjectContainer)dob;
			int n = container.children.size();
			for (int i = 0; i < n; i++) {
				formatObject(container.getChildAt(i), depth + 1, sb);
			}
		}
	}
}
