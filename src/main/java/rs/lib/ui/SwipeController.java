package rs.lib.ui;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Point;
import rs.lib.pixi.RsMotionEvent;
import rs.lib.util.Timer;

/**
 * Converts motion events into scrollX value with inertia for swipe interactions.
 * To use it add startTouchListening() for main display object and listen for onScrollX event. 
 */
public class SwipeController {
	private DisplayObjectContainer myTouchSource;
	private EventListener tickMotionAdapter = new EventListener() {

		public void onEvent(Event event) {
			tickMotion();
		}
		
	};
	private EventListener onMotionSignal = new EventListener() {

		public void onEvent(Event event) {
			RsMotionEvent motionEvent = (RsMotionEvent)event;
			int type = motionEvent.getAction();
			if (type == MotionEvent.ACTION_DOWN) {
				onTouchBegan(motionEvent);
				return;
			}
			if (type == MotionEvent.ACTION_MOVE) {
				onMove(motionEvent);
				return;
			}
			if (type == MotionEvent.ACTION_UP) {
				onTouchEnd(motionEvent);
				return;
			}
			if (type == MotionEvent.ACTION_CANCEL) {
				onTouchEnd(null);
				return;
			}
		}
	};
	
	/**
	 * Signal dispatched after scrollX changes, with an InertiaScrollHelperEvent: driveX is the
	 * change, scrollX how far the content is scrolled (-getScrollX(), as a View's scrollX), and
	 * data the motion as {acceleration, velocity, getScrollX()}.
	 */
	public Signal onScrollX = new Signal();

	/**
	 * Signal dispatched after current index changes.
	 */
	public Signal onIndexChange = new Signal();
	public Signal onAction = new Signal();

	private float myScrollX = 0;
	private int myCellCount = -1;
	private float myCellWidth = 0;
	private int myPageCellCount = 0;
	private float myEdgeWidth = 0;
	private float mySeparatorWidth = 0;
	
	/**
	 * Standard gap when overscrolling, in DPI.
	 */
	private float myStandardSideGap = 40;
	private float myCurrentEdgeShift = 0;
	private int mySelectedIndex = 0;
	
	private int mySwipeStartIndex = -1;
	private int mySwipeLeftIndex = -1;
	private int mySwipeRightIndex = -1;
	private boolean myIsDragged = false;
	
	private float myVx = 0;
	private float myAx = 0;
	private float myManualTargetX = Float.NaN;
	
	private Point myDragStartPoint;
	private Point myDragStartContentPoint;
	private Point myTempPoint = new Point(0, 0);
	private boolean myTrackAction = false;
	
	private long myLastMs;
	private InertiaScrollHelper myIntertiaScrollHelper = new InertiaScrollHelper();
	private Timer myMotionTimer = new Timer((long)(1000.0f/60));
	
	public SwipeController() {
		myMotionTimer.onTick.add(tickMotionAdapter);
	}
	
	/**
	 * Call this method to make sure no pending events are dispatched to this object.
	 */

	public void dispose() {
		myMotionTimer.onTick.remove(tickMotionAdapter);
		myMotionTimer.stop();
		stopTouchListening();
	}

    /**
     * Subscribe for touch events.
     * @param touchSource event dispatcher to listen.
     */
	public void startTouchListening(DisplayObjectContainer touchSource) {
		myTouchSource = touchSource;
		touchSource.onMotion.add(onMotionSignal);
	}

    /**
     * Unsubscribe from touch events.
     */
	public void stopTouchListening() {
		if (myTouchSource != null) {
			myTouchSource.onMotion.remove(onMotionSignal);
		}
	}

	final void onTouchBegan(RsMotionEvent e) {
		// A touch landing while inertia is still running counts as already dragging, so it stops
		// the motion without firing onAction and keeps the swipe indexes of the running gesture.
		myIsDragged = myMotionTimer.isRunning();
		myMotionTimer.stop();
		myDragStartPoint = new Point(e.getX(), e.getY());
		myDragStartContentPoint = new Point(myScrollX, 0);
		myIntertiaScrollHelper.touchBegin(e.getMotionEvent());
		if (!myIsDragged) {
			// The + 0.99 rounds up unless the scroll is almost exactly on a cell, e.g. scroll -250
			// with a 100 wide cell gives 2.5 + 0.99 = 3.49, floored to 3.
			mySwipeStartIndex = (int)Math.floor((-myScrollX)/(myCellWidth + mySeparatorWidth) + 0.99f);
			// Left and right targets are one page away from the start cell, clamped to the last
			// full page and to cell 0.
			mySwipeLeftIndex = Math.max(0, Math.min(this.mySwipeStartIndex + myPageCellCount, myCellCount - myPageCellCount));
			mySwipeRightIndex = Math.max(0, this.mySwipeStartIndex - myPageCellCount);
		}
	}

	final void onMove(RsMotionEvent e) {
		if(myDragStartPoint != null) {
			int touchSlop = ViewConfiguration.get(RsSystemContext.geti().getContext()).getScaledTouchSlop();
			// Dragging begins only once the finger moves past the system touch slop on either
			// axis; smaller moves still count as a tap.
			if (Math.abs(e.getX() - myDragStartPoint.x) > touchSlop || Math.abs(e.getY() - myDragStartPoint.y) > touchSlop) {
				myIsDragged = true;
			}
			if (!myIsDragged) {
				return;
			}
			myIntertiaScrollHelper.touchDrag(e.getMotionEvent());
			// Drag position is the content offset at touch start plus the finger travel, so the
			// content follows the finger one to one.
			float newDragX = e.getX() - myDragStartPoint.x + myDragStartContentPoint.x;
			float gap = myStandardSideGap * DeviceProfile.dpiScale;
			// minX is the scroll of one page before the selected cell, never positive.
			float minX = -(Math.max(0, (this.mySelectedIndex - myPageCellCount)*(myCellWidth + mySeparatorWidth)));
			if (newDragX > minX) {
				float dif = newDragX - minX;
				// Rubber band past the limit: overscroll d becomes gap*(1-e^(-d/gap)), which never
				// reaches gap, e.g. d equal to gap shows about 0.63 of gap.
				dif = (float)(gap*(1-Math.exp(-dif/gap)));
				newDragX = minX + dif;
			}
			// maxX is the more permissive of the last page position (with the edge width) and one
			// page after the selected cell.
			float maxX = Math.max(-Math.max(0, myCellCount - myPageCellCount)*(myCellWidth + mySeparatorWidth) + myEdgeWidth, (-(this.mySelectedIndex + myPageCellCount))*(myCellWidth + mySeparatorWidth) + myCurrentEdgeShift);
			if (newDragX < maxX) {
				float dif = maxX - newDragX;
				dif = (float)(gap*(1-Math.exp(-dif/gap)));
				newDragX = maxX - dif;
			}
			this.setScrollX(newDragX);
		}
	}

	final void onTouchEnd(RsMotionEvent e) {
		myDragStartPoint = null;
		if (!myIsDragged) {
			if (myTrackAction) {
				onAction.dispatch(null);
			}
			return;
		}
		myVx = myIntertiaScrollHelper.findSwipeVx();
		// Minimum fling speed in pixels per ms, derived from half a page width over 322 ms scaled
		// by 2.5; slower but non-zero flings are raised to it so a short flick still turns the
		// page.
		float predefinedVx = 2.5f*(myPageCellCount*(myCellWidth + mySeparatorWidth)/2.0f)/322.0f;
		if (Math.abs(myVx) < predefinedVx && Math.abs(myVx) > 0.1) {
			myVx = (myVx > 0 ? 1 : -1)*predefinedVx;
		}
		// tickMotion measures dt from this time, so it must be set before the timer starts.
		myLastMs = System.currentTimeMillis();
		myMotionTimer.start();
	}

	final void tickMotion() {
		long nowMs = System.currentTimeMillis();
		long dt = nowMs - myLastMs;
		myLastMs = nowMs;
		float x = myScrollX;
		float manualTargetX = myManualTargetX;
		float targetX = myManualTargetX;
		float leftTargetX = Float.NaN;
		float rightTargetX = Float.NaN;
		if (Float.isNaN(myManualTargetX)) {
			// Scroll values are negative: cell i sits at -i*(cell width + separator).
			leftTargetX = -mySwipeLeftIndex*(myCellWidth + mySeparatorWidth);
			if (mySwipeLeftIndex == myCellCount - myPageCellCount) {
				leftTargetX += myEdgeWidth;
			}
			rightTargetX = -mySwipeRightIndex*(myCellWidth + mySeparatorWidth);
			// The spring pulls toward whichever of the two page targets is nearer to the current
			// position.
			if (Float.isNaN(leftTargetX) || Math.abs(x - rightTargetX) < Math.abs(x - leftTargetX)) {
				targetX = rightTargetX;
			}
			else {
				targetX = leftTargetX;
			}
		}
		// Spring acceleration proportional to the distance left, integrated with the real elapsed
		// ms so frame rate jitter does not change the speed.
		float ax = (targetX - x)*0.00004f;
		myAx = ax;
		myVx += ax*dt;
		float vx = myVx;
		float ds = vx*dt;
		float x2 = x + ds;
		boolean isFinished = false;
		// Without a manual target, stop at the neighbour cell in the direction of motion
		targetX = manualTargetX;
		if (Float.isNaN(manualTargetX)) {
			if (!Float.isNaN(leftTargetX) && vx <= 0) {
				targetX = leftTargetX;
			}
			if (!Float.isNaN(rightTargetX) && vx > 0) {
				targetX = rightTargetX;
			}
		}
		// Motion finishes once this step reaches or crosses the target in the direction of travel;
		// otherwise the position just advances by ds.
		if (ds >= 0) {
			if (x + ds >= targetX) {
				isFinished = true;
			}
			else {
				targetX = x;
			}
		}
		else {
			if (x + ds <= targetX) {
				isFinished = true;
			}
			else {
				targetX = x;
			}
		}
		if (isFinished) {
			myMotionTimer.stop();
			this.setScrollX(targetX);
			this.myAx = 0;
			this.myVx = 0;
			this.myManualTargetX = Float.NaN;
			// The final position is turned back into a cell index with the same round-up rule as
			// at touch start.
			int targetIndex = (int)Math.floor(-targetX/(myCellWidth + mySeparatorWidth) + 0.99);
			if (mySelectedIndex != targetIndex) {
				this.setSelectedIndex(targetIndex);
			}
		} else {
			setScrollX(x2);
		}
	}
	
	/**
	 * value is a raw scroll offset; tickMotion springs to it instead of to the page targets until
	 * it is reached.
	 */
	public void manualSwipeTo(float value) {
		myManualTargetX = value;
		myVx = 0;
		myLastMs = System.currentTimeMillis();
		myMotionTimer.start();
	}
	
	public void manualSwipeToPage(float pageIndex) {
		manualSwipeToCell(pageIndex*myPageCellCount);
	}
	
	public void manualSwipeToCell(float cellIndex) {
		float shiftX = myCurrentEdgeShift;
		if (cellIndex <= 0) {
			cellIndex = 0;
			shiftX = 0;
		}
		// Checked after the lower clamp, so when there are no more cells than a page this clamp
		// wins and the last-page edge shift is used.
		if(cellIndex >= myCellCount - myPageCellCount) {
			cellIndex = myCellCount - myPageCellCount;
			shiftX = myEdgeWidth;
		}
		manualSwipeTo(shiftX - (myCellWidth + mySeparatorWidth)*Math.max(0, cellIndex));
	}
	
	/**
	 * Converts cell index into -1 (cell on the left), 0 (cell in the view or passed -1 argument), 1 (cell on the right). 
	 * @param cellIndex number of cell to check. 
	 * @return result of conversion.
	 */
	public float getCellInViewRelation(float cellIndex) {
		float relation = 0;
		if (cellIndex == -1) {
			D.severeStackTrace("isCellInsideView(), cellIndex is -1");
		}
		else {
			
			// Edge shift is added back so the first visible cell is judged from unshifted content.
			float edgeShiftFactor = (-myScrollX + myCurrentEdgeShift)/(myCellWidth + mySeparatorWidth);
			int startIndex = (int)Math.floor(edgeShiftFactor + 0.99);
			if (cellIndex < startIndex) {
				return -1;
			}
			// Cells from startIndex to startIndex + page count - 1 count as in view and return 0.
			if (cellIndex > startIndex + myPageCellCount - 1) {
				return 1;
			}
		}
		return relation;
	}
		
	/**
	 * Scroll shift value.
	 * @return scroll value.
	 */
	public float getScrollX() {
		return myScrollX;
	}
	
	public void setScrollX(float value) {
		// onScrollX fires only on an actual change.
		if(myScrollX != value) {
			InertiaScrollHelperEvent e = new InertiaScrollHelperEvent("scrollX", value - myScrollX);
			myScrollX = value;
			e.scrollX = -value;
			e.data = new float[] {myAx, myVx, value};
			onScrollX.dispatch(e);
		}
	}
	
	/**
	 * Set size of the swipeable collection
	 */
	public void setCellCount(int value) {
		if (myCellCount != value) {
			myCellCount = value;
		}
	}

	/**
	 * Set width of one cell of the swipeable collection.
	 */
	public void setCellWidth(float value) {
		if (myCellWidth != value) {
			myCellWidth = value;
		}
	}

	/**
	 * Number of cells fit to one screen; allows to swipe to page
	 */
	public void setPageCellCount(int value) {
		if(myPageCellCount != value) {
			myPageCellCount = value;
		}
	}
	/**
	 * Returns cells count in one screen; allows to swipe to page
	 */
	public float getPageCellCount() {
		return myPageCellCount;
	}
	
	/**
	 * Specific width of edge cell.
	 */
	public void setEdgeWidth(float value) {
		if(myEdgeWidth != value) {
			myEdgeWidth = value;
		}
	}
	
	public void setSeparatorWidth(float value) {
		if(mySeparatorWidth != value) {
			mySeparatorWidth = value;
		}
	}
	
	/**
	 * The scroll position jumps at once to the new index before listeners hear of it.
	 */
	public void setSelectedIndex(int value) {
		if(mySelectedIndex != value) {
			mySelectedIndex = value;
			updateScrollX();
			onIndexChange.dispatch(null);
		}
	}
	
	public int getSelectedIndex() {
		return mySelectedIndex;
	}
	
	public void updateScrollX() {
		float effectiveIndex = mySelectedIndex;
		// Indexes between the first and last page keep the edge shift already stored.
		if(effectiveIndex <= 0) {
			effectiveIndex = 0;
			myCurrentEdgeShift = 0;
		} else if(effectiveIndex >= myCellCount - myPageCellCount) {
			effectiveIndex = myCellCount - myPageCellCount;
			myCurrentEdgeShift = myEdgeWidth;
		}
		setScrollX(-Math.max(0, effectiveIndex*(myCellWidth + mySeparatorWidth)) + myCurrentEdgeShift);
	}
	
	/**
	 * Specify if action needs to be dispatched on touch end with no drag.
	 */
	public void setTrackAction(boolean value) {
		myTrackAction = value;
	}
	
}
