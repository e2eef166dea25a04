/*
 * Serves as the base node of a scene tree: it holds the local position, pivot, scale, rotation,
 * alpha, visibility and clip rectangle, and derives world values from them lazily. Each world
 * value (transform, alpha, visibility, clip rect) has its own out-of-date flag; setters raise the
 * flag and the getter recomputes from the parent's world value on demand, so a chain of getters
 * walks up to the root. Each object is bound to the thread that constructed it. Construction fails
 * on the Android main thread or when no thread controller exists, and calls from other threads are
 * logged. Subclasses hook in through doUpdateTransform, which runs only while myUpdateIsEnable is
 * set, and through doStageAdded and doStageRemoved.
 */
package rs.lib.pixi;

import android.os.Looper;

import rs.lib.D;
import rs.lib.display.DisplayUtil;
import rs.lib.thread.IThreadController;
import rs.lib.thread.RsThreadManager;

public class DisplayObject {

	/**
	 * Setters ignore changes smaller than this, so they neither store a value nor raise a flag.
	 */
	protected static final float EPS = 1e-8F;

	public String name;

	private float myX;
	private float myY;
	private float myPivotX;
	private float myPivotY;
	private float myScaleX = 1;
	private float myScaleY = 1;
	private float myRotation = 0;
	protected float myAlpha = 1;
	protected int myColor = 0;

	public Rectangle hitArea;
	public boolean buttonMode = false;

	public Rectangle myClipRect = null;
	public DisplayObjectContainer parent = null;
	public Stage stage = null;

	private boolean myIsVisible = true;
	protected boolean myRenderable = false;

	private boolean myWorldVisible = true;
	/**
	 * In this class each invalidate method raises only this object's own flags.
	 */
	protected boolean myWorldVisibleOutOfDate = true;

	private Rectangle myWorldClipRect = new Rectangle(0, 0, 0, 0);
	protected boolean myWorldClipRectOutOfDate = true;

	private final float[] myWorldTransform = Util.createMat3x3();
	protected boolean myWorldTransformOutOfDate = true;

	private float myWorldAlpha = 1;
	protected boolean myWorldAlphaOutOfDate = true;
	
	protected boolean myUpdateIsEnable = false;

	/**
	 * Captured at construction; thread checks below compare against it.
	 */
	public Thread thread = Thread.currentThread();

	private IThreadController myThreadController = RsThreadManager.getThreadController(thread);

	/**
	 * Shared by all instances, so only the first wrong-thread updateTransform in the process is
	 * logged.
	 */
	private static boolean ourReported = false;
	
	public DisplayObject() {
		super();
		
		// The controller is looked up in a field initializer, so this check sees the result for
		// the constructing thread.
		if (myThreadController == null) {
			throw new RuntimeException("ThreadController not found for current thread=" + thread);
		}
		
		Thread main = Looper.getMainLooper().getThread();
		if(thread==main) {
			throw new RuntimeException("PIXI.DisplayObject created on main thread");
		}
		
	}

	protected void updateTransform() {
		if(!ourReported && thread!=Thread.currentThread()) {
			ourReported = true;
			D.severeStackTrace("DisplayObject.updateTransform() bad thread=" + Thread.currentThread() + ", myThread=" + thread);
			
		}
		// Subclasses must set myUpdateIsEnable to have doUpdateTransform called.
		if (myUpdateIsEnable) {
			doUpdateTransform();
		}
	}

	protected void doUpdateTransform() {
	}

	public boolean hitTest(float x, float y) {
		return hitArea != null && hitArea.containsCoords(x, y);
	}

	public void setVisible(boolean value) {
		if (myIsVisible != value) {
			myIsVisible = value;
			invalidateWorldVisible();
		}
	}

	public boolean isVisible() {
		return myIsVisible;
	}

	
	public boolean isWorldVisible() {
		if (myWorldVisibleOutOfDate)
			updateWorldVisible();
		return myWorldVisible;
	}

	
	public float[] getWorldTransform() {
		if (myWorldTransformOutOfDate)
			updateWorldTransform();
		return myWorldTransform;
	}

	public float getWorldAlpha() {
		if (myWorldAlphaOutOfDate)
			updateWorldAlpha();
		return myWorldAlpha;
	}

	protected void doStageAdded() {
	}

	protected void doStageRemoved() {
	}

	public Stage getStage() {
		return stage;
	}

	protected void setStage(Stage value) {
		
		if(thread!=Thread.currentThread()) {
			D.severeStackTrace("DisplayObject.setStage() bad thread=" + Thread.currentThread() + ", myThread=" + thread);
		}
		
		if (stage != value) {
			stage = value;
			if (value != null) {
				doStageAdded();
			} else {
				doStageRemoved();
			}
		}
	}

	
	public IThreadController getThreadController() {
		return myThreadController;
	}

	/**
	 * Wakes the stage's renderer, which may have stopped drawing while the app is paused; nothing
	 * while off stage.
	 */
	public void requestRender() {
		if (stage != null) stage.renderer.wakeUpQuickly();
	}
	
	
	public void setX(float value) {
		// Written as a negated less-than so a NaN value fails the test and is still stored.
		if (!(Math.abs(value - myX) < EPS)) {
			myX = value;
			invalidateWorldTransform();
		}
	}

	public float getX() {
		return myX;
	}

	public void setY(float value) {
		if (!(Math.abs(value - myY) < EPS)) {
			myY = value;
			invalidateWorldTransform();
		}
	}

	public float getY() {
		return myY;
	}

	public void setScaleX(float value) {
		if (!(Math.abs(value - myScaleX) < EPS)) {
			myScaleX = value;
			invalidateWorldTransform();
		}
	}

	public float getScaleX() {
		return myScaleX;
	}

	public void setScaleY(float value) {
		if (!(Math.abs(value - myScaleY) < EPS)) {
			myScaleY = value;
			invalidateWorldTransform();
		}
	}

	public float getScaleY() {
		return myScaleY;
	}

	public void setPivotX(float value) {
		if (!(Math.abs(value - myPivotX) < EPS)) {
			myPivotX = value;
			invalidateWorldTransform();
		}
	}

	public float getPivotX() {
		return myPivotX;
	}

	public void setPivotY(float value) {
		if (!(Math.abs(value - myPivotY) < EPS)) {
			myPivotY = value;
			invalidateWorldTransform();
		}
	}

	public float getPivotY() {
		return myPivotY;
	}

	public void setRotation(float value) {
		if (!(Math.abs(value - myRotation) < EPS)) {
			myRotation = value;
			invalidateWorldTransform();
		}
	}

	public float getRotation() {
		return myRotation;
	}

	public void setAlpha(float value) {
		if (!(Math.abs(value - myAlpha) < EPS)) {
			myAlpha = value;
			invalidateWorldAlpha();
		}
	}

	public float getAlpha() {
		return myAlpha;
	}

	/**
	 * Only stores the value; no world state depends on it here.
	 */
	public void setColor(int value) {
		if (myColor != value) {
			myColor = value;
		}
	}

	public int getColor() {
		return myColor;
	}

	public void setClipRect(Rectangle value) {
		myClipRect = value;
		invalidateWorldClipRect();
	}

	public Rectangle getWorldClipRect() {
		if (myWorldClipRectOutOfDate)
			updateWorldClipRect();

		return myWorldClipRect;
	}

	protected void invalidateWorldTransform() {
		myWorldTransformOutOfDate = true;
		// The world clip rect is derived through this object's transform, so it goes stale with
		// it.
		myWorldClipRectOutOfDate = true;
	}

	protected void invalidateWorldAlpha() {
		myWorldAlphaOutOfDate = true;
	}

	protected void invalidateWorldClipRect() {
		myWorldClipRectOutOfDate = true;
	}

	protected void invalidateWorldVisible() {
		myWorldVisibleOutOfDate = true;
	}

	protected void updateWorldAlpha() {
		if (myWorldAlphaOutOfDate) {
			if (parent != null) {
				// Alpha multiplies down the tree: 0.5 under a parent whose world alpha is 0.8
				// gives 0.4.
				myWorldAlpha = myAlpha * parent.getWorldAlpha();
			} else {
				myWorldAlpha = myAlpha;
			}

			myWorldAlphaOutOfDate = false;
		}
	}

	protected void updateWorldTransform() {

		if (myWorldTransformOutOfDate) {
			if (parent != null) {
				float[] mat3x3 = parent.getWorldTransform();
				float a = mat3x3[0];
				float b = mat3x3[1];
				float c = mat3x3[2];
				float d = mat3x3[3];
				float e = mat3x3[4];
				float f = mat3x3[5];

				float sr = (float) Math.sin(myRotation);
				float cr = (float) Math.cos(myRotation);

				// The local matrix is rotation times scale, with the translation chosen so the
				// pivot lands on (x, y); with scale 2, no rotation, pivot x 10 and x 50, a02 is 50
				// - 10 * 2 = 30, which maps local 10 to 50. The parent's 2x3 part is then
				// multiplied in, and entries 6 to 8 are left as they were.
				float a00 = cr * myScaleX, a01 = -sr * myScaleY, a02 = myX - myPivotX * a00 - myPivotY * a01;
				float a10 = sr * myScaleX, a11 = cr * myScaleY, a12 = myY - myPivotY * a11 - myPivotX * a10;

				myWorldTransform[0] = a * (a00) + b * (a10);
				myWorldTransform[1] = a * (a01) + b * (a11);
				myWorldTransform[2] = a * (a02) + b * (a12) + c;

				myWorldTransform[3] = d * (a00) + e * (a10);
				myWorldTransform[4] = d * (a01) + e * (a11);
				myWorldTransform[5] = d * (a02) + e * (a12) + f;
			} else {
				// With no parent, the world transform is the identity, whatever this object's own
				// position, scale or rotation.
				myWorldTransform[0] = 1;
				myWorldTransform[1] = 0;
				myWorldTransform[2] = 0;
				myWorldTransform[3] = 0;
				myWorldTransform[4] = 1;
				myWorldTransform[5] = 0;
				myWorldTransform[6] = 0;
				myWorldTransform[7] = 0;
				myWorldTransform[8] = 1;
			}

			myWorldTransformOutOfDate = false;
		}
	}

	protected void updateWorldClipRect() {

		if (myWorldClipRectOutOfDate) {
			if (parent != null) {
				Rectangle parentClipRect = parent.getWorldClipRect();
				// A parent rect with positive area is inherited, or intersected with this object's
				// rect once that rect is converted to global coordinates.
				if (parentClipRect.area() > 0) {
					if (myClipRect == null) {
						myWorldClipRect.x = parentClipRect.x;
						myWorldClipRect.y = parentClipRect.y;
						myWorldClipRect.width = parentClipRect.width;
						myWorldClipRect.height = parentClipRect.height;
					} else {
						DisplayUtil.rectLocalToGlobal(this, myClipRect, myWorldClipRect);

						// Intersection example: parent (0, 0, 100, 100) with own global (50, 50,
						// 100, 100) gives left 50, top 50, right 100, bottom 100, so (50, 50, 50,
						// 50).
						float left = Math.max(parentClipRect.x, myWorldClipRect.x);
						float top = Math.max(parentClipRect.y, myWorldClipRect.y);
						float right = Math.min(parentClipRect.x + parentClipRect.width, myWorldClipRect.x
								+ myWorldClipRect.width);
						float bottom = Math.min(parentClipRect.y + parentClipRect.height, myWorldClipRect.y
								+ myWorldClipRect.height);

						myWorldClipRect.x = left;
						myWorldClipRect.y = top;
						myWorldClipRect.width = right - left;
						myWorldClipRect.height = bottom - top;
					}
				} else {

					// When the parent rect has no area, this object's own converted rect is used
					// alone, or a zero rect when it has none.
					if (myClipRect != null) {
						DisplayUtil.rectLocalToGlobal(this, myClipRect, myWorldClipRect);
					} else {
						myWorldClipRect.x = 0;
						myWorldClipRect.y = 0;
						myWorldClipRect.width = 0;
						myWorldClipRect.height = 0;
					}
				}
			}

			// With no parent the rect keeps its current value, which starts as the zero rect.
			myWorldClipRectOutOfDate = false;
		}
	}

	protected void updateWorldVisible() {
		if (myWorldVisibleOutOfDate) {
			if (parent != null) {
				// An object counts as visible in the world only if it and every ancestor are
				// visible.
				myWorldVisible = myIsVisible && (parent.isWorldVisible());
			} else {
				myWorldVisible = myIsVisible;
			}

			myWorldVisibleOutOfDate = false;
		}
	}

}
