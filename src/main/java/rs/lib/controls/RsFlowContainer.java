package rs.lib.controls;

import java.util.ArrayList;

import rs.lib.controls.layout.ILayout;
import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Point;

/**
 * Control whose children are placed by a layout; it takes the size they need unless a size is
 * set, and lays out again when a child control resizes.
 */
public class RsFlowContainer extends RsControl {

	protected ILayout myLayout;

	/**
	 * When true, invisible children take no room.
	 */
	private boolean mySkipInvisible = true;

	/**
	 * Reused across layouts; it holds valid items only during doLayout().
	 */
	private final ArrayList myItems = new ArrayList();

	private EventListener onChildResize = new EventListener() {
		@Override
		public void onEvent(Event e) {
			invalidate();
		}
	};

	public RsFlowContainer(ILayout layout) {
		myLayout = layout;
	}

	public ILayout getLayout() {
		return myLayout;
	}

	public void setSkipInvisible(boolean value) {
		if (mySkipInvisible != value) {
			mySkipInvisible = value;
			invalidate();
		}
	}

	@Override
	public void addChild(DisplayObject child) {
		super.addChild(child);
		// Only control children report resizes; other kinds of child do not trigger a new layout.
		if (child instanceof RsControl) ((RsControl)child).onResize.add(onChildResize);
	}

	@Override
	public void removeChild(DisplayObject child) {
		// Detached first, so a removed control no longer invalidates this container.
		if (child instanceof RsControl) ((RsControl)child).onResize.remove(onChildResize);
		super.removeChild(child);
	}

	@Override
	protected void doLayout() {
		myItems.clear();
		int n = children.size();
		for (int i = 0; i < n; i++) {
			DisplayObject child = getChildAt(i);
			// Skipped children are neither validated nor measured nor placed.
			if (mySkipInvisible && !child.isVisible()) continue;
			// Child controls are laid out first, so their sizes are current.
			DisplayUtil.hackValidate(child);
			myItems.add(child);
		}
		Point size = myLayout.measure(myItems);
		setSizeInternal(size.x, size.y, false);
		// The layout is given actualWidth and actualHeight as they stand after setSizeInternal().
		myLayout.arrange(myItems, actualWidth, actualHeight);
	}
}
