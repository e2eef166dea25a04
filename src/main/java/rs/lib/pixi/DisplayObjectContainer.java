/*
 * Keeps an ordered list of child display objects and keeps each child's parent link, stage and
 * cached world state in step with the tree. Adding a child detaches it from any old parent, links
 * it here, marks its world alpha, clip rect, transform and visibility out of date and gives it
 * this container's stage. Removing a child clears its parent and stage. The overrides of setStage,
 * updateTransform, setColor and the invalidate methods pass each call on to every child, so one
 * call on a container reaches its whole subtree.
 */
package rs.lib.pixi;

import java.util.ArrayList;

import rs.lib.D;
import rs.lib.event.Signal;
import rs.lib.util.RsUtil;

/** Container display object that can contain other display objects as childs. */
public class DisplayObjectContainer extends DisplayObject {

	/**
	 * InteractionManager dispatches an RsMotionEvent here when this container is interactive and
	 * takes part in a touch.
	 */
	public Signal onMotion = new Signal();
	/**
	 * Children in insertion order; InteractionManager hit-tests them from the last to the first,
	 * so later children win over earlier ones.
	 */
	public ArrayList children = new ArrayList();
	protected boolean myInteractive = false;
	/**
	 * Set by InteractionManager to whether the latest touch point fell inside this container.
	 */
	protected boolean myHit = false;

	/**
	 * Limits the thread check in addChild to the first call on this container, whether or not that
	 * call found a mismatch.
	 */
	private boolean myReported = false;

	public DisplayObjectContainer() {
		super();
		// The container itself is not marked renderable, and its color starts with every ARGB bit
		// set.
		myRenderable = false;
		myColor = 0xFFFFFFFF;
	}

	/** Add a child to this object container */
	public void addChild(DisplayObject child) {
		// Unlike the other mutators, this check compares the child's thread with this container's
		// thread rather than with the calling thread.
		if (!myReported) {
			myReported = true;
			if (child.thread != thread) {
				D.severeStackTrace("DisplayObjectContainer.addChild() thread mismatch this.thread=" + thread + ", child.thread=" + child.thread);
			}
		}
		// Adding a child that is already here removes it first, so it moves to the end instead of
		// appearing twice.
		if (child.parent != null) {
			child.parent.removeChild(child);
		}
		child.parent = this;
		// The parent is set before invalidating, so the next recompute of the child's world values
		// uses this container.
		child.invalidateWorldAlpha();
		child.invalidateWorldClipRect();
		child.invalidateWorldTransform();
		child.invalidateWorldVisible();
		child.setStage(stage);
		children.add(child);
	}

	/** Add a child to this object container at specified index */
	public void addChildAt(DisplayObject child, int index) {
		if (thread != Thread.currentThread()) {
			D.severeStackTrace("DisplayObjectContainer.addChildAt() bad thread=" + Thread.currentThread());
		}
		// An index equal to the size is allowed and appends.
		if (index < 0 || index > children.size()) {
			throw new IndexOutOfBoundsException();
		}
		// The removal happens before the index is used, so if the child is already in this
		// container, the index counts positions in the list without it.
		if (child.parent != null) {
			child.parent.removeChild(child);
		}
		if (index >= children.size()) {
			children.add(child);
		} else {
			children.add(index, child);
		}
		child.parent = this;
		child.invalidateWorldAlpha();
		child.invalidateWorldClipRect();
		child.invalidateWorldTransform();
		child.invalidateWorldVisible();
		child.setStage(stage);
	}

	public DisplayObject getChildAt(int index) {
		return (DisplayObject)children.get(index);
	}

	/**
	 * Depth-first search: each child's name is checked, then its subtree, before the next sibling,
	 * and the first match in that order is returned. This container's own name is not checked, and
	 * null is returned when nothing matches.
	 */
	public DisplayObject getChildByName(String childName) {
		DisplayObject child = null;
		int n = children.size();
		for (int i=0; i < n; i++) {
			child = (DisplayObject)children.get(i);
			if (RsUtil.equal(child.name, childName)) {
				return child;
			}
			if (child instanceof DisplayObjectContainer) {
				child = ((DisplayObjectContainer)child).getChildByName(childName);
				if (child != null) {
					return child;
				}
			}
		}
		return null;
	}

	/** Remove child from this container */
	public void removeChild(DisplayObject child) {
		if (thread != Thread.currentThread()) {
			D.severeStackTrace("DisplayObjectContainer.removeChild() bad thread=" + Thread.currentThread());
		}
		int index = children.indexOf(child);
		// Removing an object that is not a direct child throws rather than being ignored.
		if (index == -1) {
			throw new RuntimeException("child not found, child=" + child + ", this=" + this);
		}
		child.parent = null;
		// For a container child, setStage(null) also clears the stage of its whole subtree.
		child.setStage(null);
		children.remove(index);
	}

	/** Remove all childs from this container */
	public void removeChildren() {
		if (thread != Thread.currentThread()) {
			D.severeStackTrace("DisplayObjectContainer.removeChildren() bad thread=" + Thread.currentThread());
		}
		// The count is taken once and index 0 is always removed, because each removal shifts the
		// remaining children down.
		int n = children.size();
		for (int i=0; i < n; i++) {
			removeChild((DisplayObject)children.get(0));
		}
	}

	public void setInteractive(boolean isInteractive) {
		if (myInteractive != isInteractive) {
			myInteractive = isInteractive;
		}
	}

	public boolean isInteractive() {
		return myInteractive;
	}

	public boolean isHit() {
		return myHit;
	}

	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		int n = children.size();
		for (int i=0; i < n; i++) {
			DisplayObject child = (DisplayObject)children.get(i);
			child.setStage(stage);
		}
	}

	@Override
	protected void updateTransform() {
		super.updateTransform();
		int n = children.size();
		for (int i=0; i < n; i++) {
			DisplayObject child = (DisplayObject)children.get(i);
			child.updateTransform();
		}
	}

	@Override
	public void setColor(int value) {
		// The guard compares only with this container's color, so setting the current value again
		// does not reset children that were recolored directly.
		if (myColor != value) {
			super.setColor(value);
			int n = children.size();
			for (int i=0; i < n; i++) {
				DisplayObject child = (DisplayObject)children.get(i);
				child.setColor(value);
			}
		}
	}

	@Override
	protected void invalidateWorldTransform() {
		// The subtree walk is skipped while this container's flag is already set, so repeated
		// invalidation before the next recompute walks the tree only once.
		if (!myWorldTransformOutOfDate) {
			super.invalidateWorldTransform();
			int n = children.size();
			for (int i=0; i < n; i++) {
				DisplayObject child = (DisplayObject)children.get(i);
				child.invalidateWorldTransform();
			}
		}
	}

	@Override
	protected void invalidateWorldAlpha() {
		if (!myWorldAlphaOutOfDate) {
			super.invalidateWorldAlpha();
			int n = children.size();
			for (int i=0; i < n; i++) {
				DisplayObject child = (DisplayObject)children.get(i);
				child.invalidateWorldAlpha();
			}
		}
	}

	@Override
	protected void invalidateWorldClipRect() {
		if (!myWorldClipRectOutOfDate) {
			super.invalidateWorldClipRect();
			int n = children.size();
			for (int i=0; i < n; i++) {
				DisplayObject child = (DisplayObject)children.get(i);
				child.invalidateWorldClipRect();
			}
		}
	}

	@Override
	protected void invalidateWorldVisible() {
		if (!myWorldVisibleOutOfDate) {
			super.invalidateWorldVisible();
			int n = children.size();
			for (int i=0; i < n; i++) {
				DisplayObject child = (DisplayObject)children.get(i);
				child.invalidateWorldVisible();
			}
		}
	}
}
