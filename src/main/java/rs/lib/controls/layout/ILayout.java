package rs.lib.controls.layout;

import java.util.ArrayList;

import rs.lib.pixi.Point;

/**
 * Places the items of a flow container. Alignment values: TOP, MIDDLE, BOTTOM across rows,
 * LEFT, CENTER, RIGHT across columns.
 */
public interface ILayout {
	/**
	 * Layouts treat any value other than the middle or end one as TOP or LEFT.
	 */
	int TOP = 1;
	int MIDDLE = 2;
	int BOTTOM = 3;
	int LEFT = 4;
	int CENTER = 5;
	int RIGHT = 6;

	/**
	 * Size the items take, paddings and gaps included.
	 */
	Point measure(ArrayList items);

	/**
	 * Places the items inside a container of the given size.
	 */
	void arrange(ArrayList items, float width, float height);
}
