/*
 * Shows a horizontally swipeable strip of day tiles for one location's forecast, one tile per
 * local day starting at "today", with separators between tiles. update() recomputes today's date
 * and the forecast day count and invalidates the control. It runs when the panel joins the stage,
 * on relevant location changes, on becoming visible and on the timer tick shortly after local
 * midnight. doLayout then sizes the cells, builds or reuses tiles in updateContent, passes the
 * geometry to the SwipeController and selects the tile whose day matches myMoment. Swipe scrolling
 * moves myScrolledContainer and shows only tiles that intersect the view. Children of the tile
 * container alternate tile, separator, tile, so tile i sits at child index i*2.
 */
package yo.lib.ui.forecastPanel;

import java.util.ArrayList;
import java.util.Date;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.controls.RsControl;
import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.RsSkinnedContainer;
import rs.lib.controls.layout.HorizontalLayout;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Quad;
import rs.lib.pixi.Rectangle;
import rs.lib.time.DateRange;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import rs.lib.ui.SwipeController;
import rs.lib.unit.UnitManager;
import rs.lib.util.Timer;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationDelta;
import yo.lib.model.location.weather.ForecastWeather;

public class ForecastPanel extends RsControl {
	static public int BUTTON_SELECTED_BACKGROUND = 0xffffff;
	static public float BUTTON_SELECTED_BACKGROUND_ALPHA = 0.8f;
	static public float BUTTON_HOVER_BACKGROUND_ALPHA = 0.4f;
	static public float BUTTON_PRESSED_BACKGROUND_ALPHA = 0.5f;
	static public float STRIPE_VECTOR_HEIGHT = 5f;
	static public float SEPARATOR_VECTOR_WIDTH = 4f;
	static public float SIDE_GAP = 120f;
	/**
	 * Shared static scratch rectangle; doLayout writes the panel bounds into it when allowClip is
	 * set, with the height extended by 5 dpi-scaled pixels.
	 */
	static public Rectangle sHelperRect = new Rectangle();
	SwipeController mySwipeController;

	private Location myLocation;
	private Moment myMoment;
	private RsSkinnedContainer myTileContainer;
	/**
	 * Holds every tile and separator ever created, in the same interleaved order as the container:
	 * entry i*2 is tile i and (i-1)*2+1 is the separator before it, so removed items can be
	 * re-added when the day count grows.
	 */
	private ArrayList myDayTilesCache;

	private Date myTodayDate;
	private DayTile mySelectedTile;
	private Quad myRightMargin;
	private Quad myLeftMargin;
	/**
	 * Number of cells shown in one page of the view.
	 */
	private int myPageCellCount;
	private float myTilesWidth;
	private DisplayObjectContainer myContentContainer;
	private DisplayObjectContainer myScrolledContainer;

	public boolean allowClip = true;
    private float mySeparatorWidth;
	private Timer myLiveDateChangeTimer;
    private float myCellWidth;
    
    public float minCellWidth = 150f;
    public int background = 0xffffff;
    public float backgroundAlpha = 0.5f;
	private boolean myIsAutoSwipeToSelection = false;
	private int myForecastDayCount = 0;
	private int myDayCount = 0;
	/**
	 * -1 means no tile is selected.
	 */
	private int mySelectedDayIndex = -1;
	private DisplayObjectContainer myContent;
	/**
	 * -1 means no limit; otherwise tiles from this index up to the forecast day count are flagged
	 * limitedDay.
	 */
	private int myLimitedDayCount = -1;
	private boolean myIsRoundTop = false;

    private EventListener onSwipeScrollX = new EventListener() {
        public void onEvent(Event e_) {
        	reflectScrollX(mySwipeController.getScrollX());
        }
    };
    
    private EventListener onSwipeIndexChange = new EventListener() {
        public void onEvent(Event e_) {
        }
    };
    
    private EventListener onUnitSystemChange = new EventListener() {
        public void onEvent(Event e_) {
            // Deferred through the thread controller rather than invalidating tiles inside the
            // unit manager's dispatch.
            getThreadController().queueEvent(new Runnable() {
                public void run() {
                	invalidateTiles();
                }
            });
        }
    };    
    
    private EventListener onLocationChange = new EventListener() {
        public void onEvent(Event e_) {
        	LocationDelta delta = (LocationDelta)((DeltaEvent)e_).delta;
        	// Only full, info or weather deltas change the dates or day count; other deltas are
        	// ignored.
        	if (delta.all || delta.info ||  delta.weather != null) {
            	updateLiveDateChangeTimer();
        		update();
        	}
        }
    };
    
    private EventListener onMomentChange = new EventListener() {
        public void onEvent(Event e_) {
        	updateSelection();
        }
    };
        
    /**
     * Armed by updateLiveDateChangeTimer to fire just after the next local midnight, so the strip
     * moves on to the new day.
     */
    private EventListener onLiveDateChangeTick = new EventListener() {
        public void onEvent(Event e_) {
        	update();
        }
    };
    
    /**
     * Builds the hierarchy this > content container > scrolled container (moved by swipes) >
     * content (tile container plus margins). setSkipInvisible(false) keeps hidden off-screen tiles
     * in the horizontal layout, so their positions don't collapse.
     */
    public ForecastPanel(Location location) {
        myLocation = location;
        name = "ForecastPanel";
        setInteractive(true);
        myMoment = new Moment(null);
        myDayTilesCache = new ArrayList();

        myContentContainer  = new DisplayObjectContainer();
        addChild(myContentContainer);
        
        myScrolledContainer = new DisplayObjectContainer();
        myContentContainer.addChild(myScrolledContainer);
        
        myContent = new DisplayObjectContainer();
        myContent.name = "content";
        myScrolledContainer.addChild(myContent);
        
        HorizontalLayout layout = new HorizontalLayout();
        layout.setGap(0);
        
        RsFlowContainer content = new RsFlowContainer(layout);
        content.setSkipInvisible(false);
        myTileContainer = new RsSkinnedContainer(content);
        myTileContainer.name = "tileContainer";
        myContent.addChild(myTileContainer);
    }

    @Override
	protected void doInit() {
		// update() restarts myLiveDateChangeTimer, so the timer must be created here before the
		// panel reaches the stage; its 1000 ms delay is replaced on each restart.
		mySwipeController = new SwipeController();
        mySwipeController.onScrollX.add(onSwipeScrollX);
        mySwipeController.onIndexChange.add(onSwipeIndexChange);
        mySwipeController.startTouchListening(this);
        UnitManager.geti().onChange.add(onUnitSystemChange);
        myLiveDateChangeTimer = new Timer(1000);
        myLiveDateChangeTimer.onTick.add(onLiveDateChangeTick);
 	}
	
    @Override
	protected void doDispose() {
    	mySwipeController.onIndexChange.remove(onSwipeIndexChange);
		mySwipeController.onScrollX.remove(onSwipeScrollX);
		mySwipeController.dispose();
		UnitManager.geti().onChange.remove(onUnitSystemChange);
		myLiveDateChangeTimer.onTick.remove(onLiveDateChangeTick);
		myLiveDateChangeTimer.stop();
	}

	@Override
    protected void doStageAdded() {
        super.doStageAdded();
        
        // Model listeners are attached only while on stage and detached in doStageRemoved.
        myMoment.onChange.add(onMomentChange);
        myLocation.onChange.add(onLocationChange);        

        update();
	}
	
    @Override
	protected void doStageRemoved() {
        myMoment.onChange.remove(onMomentChange);
        myLocation.onChange.remove(onLocationChange);
		super.doStageRemoved();
	}

	/**
	 * The location id is required and its absence throws; missing info returns silently because
	 * the timezone comes from it.
	 */
	final void update() {
		if (myLocation.getLocationId() == null) throw new RuntimeException("locationId is null");
		if (myLocation.getInfo() == null) return;
		updateLiveDateChangeTimer();
		myTodayDate = createTodayDate();
		myForecastDayCount = findForecastDayCount();
		invalidateAll();
	}

	public void setVisible(boolean v) {
    	super.setVisible(v);
    	// Refreshes only when the panel becomes visible while attached, because doLayout does
    	// nothing while the panel is invisible.
    	if (parent != null && v) update();
    }
	
	@Override
	protected void doLayout() {
		if (!isVisible() || stage == null) return;
		if (myIsAllInvalid || myIsSizeInvalid) {
			float padding = DeviceProfile.dpiScale * 75;
			// Example at dpiScale 1 and width 800: (800 - 75) / 150 = 4.83, so 4 days; a forecast
			// of more than 5 days, such as 10, replaces this with 10.
			myDayCount = (int)Math.floor((getWidth() - padding) / minCellWidth);
			if (myForecastDayCount > 5) myDayCount = myForecastDayCount;
			int pageCellCount = (int)Math.floor((getWidth() - padding) / minCellWidth);
			// When every day fits across the width, one page holds them all: 4 days * 150 = 600 <
			// 800 gives 4, while 10 days (1500) keep the page at the earlier floor of 4.
			if (myDayCount * minCellWidth < getWidth()) pageCellCount = myDayCount;
			if (myPageCellCount != pageCellCount) {
				myPageCellCount = pageCellCount;
			}
			// When one page shows every day, the padding is dropped and the cells span the full
			// width; otherwise it remains as the swipe edge width.
			if (myDayCount <= pageCellCount) padding = 0;
	        
	        int separatorCount = myPageCellCount - 1;
	        mySeparatorWidth = SEPARATOR_VECTOR_WIDTH * DeviceProfile.dpiScale;
	        // Example: width 800, page of 4, separator 4, padding 75 gives (800 - 12 - 75) / 4 =
	        // 178.25 per cell.
	        myCellWidth = (getWidth() - separatorCount * mySeparatorWidth - padding) / myPageCellCount;
	        
			myTileContainer.setSize(getWidth(), getHeight());

			updateContent();
	        
	        myTileContainer.validate();
	        // The swipe controller gets the geometry only after updateContent has laid out the
	        // tiles.
	        mySwipeController.setCellCount(myDayCount);
	        mySwipeController.setCellWidth(myCellWidth);
	        mySwipeController.setPageCellCount(myPageCellCount);
	        mySwipeController.setEdgeWidth(padding);
	        mySwipeController.setSeparatorWidth(mySeparatorWidth);
	        
	        updateSelection();
	        revealSelectionFar();
		}
		
		if (D.BENCH_STARTUP) {
			
		}


		if (allowClip) {
			sHelperRect.x = getX();
			sHelperRect.y = getY();
			sHelperRect.width = getWidth();
			sHelperRect.height = getHeight() + 5 * DeviceProfile.dpiScale;
		}
		// The hit area tracks the current size, so touches anywhere on the panel reach the swipe
		// controller.
		if (hitArea == null) {
			hitArea = new Rectangle(0, 0, getWidth(), getHeight());
		}
		else {
			hitArea.width = getWidth();
			hitArea.height = getHeight();
		}		
	}
	
	/**
	 * Fills the container with myDayCount tiles, each locked to one local day starting at today,
	 * and keeps the margins and visibility in step.
	 */
	private void updateContent() {
		float tz = myLocation.getInfo().getTimeZone();
		Date d = TimeUtil.clone(myTodayDate);
		int dayCount = myDayCount;
		RsControl container = myTileContainer.getContent();
		// Removes children from the end until no more than dayCount remain; the removed objects
		// are still held in myDayTilesCache.
		if (dayCount != -1 && dayCount != 0) {
	        while (container.children.size() > dayCount) {
	        	container.removeChild(container.getChildAt(container.children.size() - 1));
	        }
		}

		// The margins are created once, on the first layout, as background-colored quads;
		// layoutMargins positions them.
		if (myLeftMargin == null) {
	        myLeftMargin = createMargin();
	        myLeftMargin.name = "leftMargin";
	        myLeftMargin.setHeight(myTileContainer.getHeight());
	        myContent.addChild(myLeftMargin);
	        
	        myRightMargin = createMargin();
	        myRightMargin.name = "rightMargin";
	        myRightMargin.setHeight(myTileContainer.getHeight());
	        myContent.addChild(myRightMargin);
		}
        
		float x = 0;
        DayTileSeparator separator = null;
        for (int i = 0; i < dayCount; i++) {
        	DayTile tile = null;
        	// A tile already in the container at slot i*2 is reused in place.
        	if (i * 2 < container.children.size()) {
        		tile = (DayTile)container.getChildAt(i * 2);
        	}
        	else {
        		int ai = i * 2;
        		// On a cache hit, the cached separator and tile are appended to the container
        		// again.
        		if (ai < myDayTilesCache.size()) {
        			if (i != 0) separator = (DayTileSeparator)myDayTilesCache.get((i - 1) * 2 + 1);
        			tile = (DayTile)myDayTilesCache.get(ai);
        		}
        		else {
        			// Every new tile except the first gets a separator before it, with the width
        			// floored to whole pixels.
        			if (i != 0) {
        				separator = new DayTileSeparator();
        				separator.setSize((float)Math.floor(SEPARATOR_VECTOR_WIDTH * DeviceProfile.dpiScale), myTileContainer.getHeight());
        				myDayTilesCache.add(separator);
        			}
		            tile = new DayTile(this);
		            tile.isToday = i == 0;
		            // New tiles start hidden; updateTilesVisibility shows the ones that intersect
		            // the view.
		            tile.setVisible(false);
		            myDayTilesCache.add(tile);
        		}
	            if (i != 0) container.addChild(separator);
	            container.addChild(tile);
        	}
            
            if (tile == null) {
            	D.severe("ForecastPanel.updateContent(), tile is null, i=" + i + ", this.update skipped, date=" + d);
            	return;
            }
            // Widths come from the floored running x, so pixel edges never drift: with a cell of
            // 178.25 and separator 4, tiles 0 to 3 get 178, 178, 178 and 179.
            tile.setWidth((float) (Math.floor(x + myCellWidth) - Math.floor(x)));
            
            x += myCellWidth + mySeparatorWidth;
            tile.setHeight(myTileContainer.getHeight());
            tile.limitedDay = myLimitedDayCount != -1 && i >= myLimitedDayCount && i < myForecastDayCount;
			Moment tileMoment = tile.getMoment();
			tileMoment.setTimeZone(tz);
			tileMoment.setLocalDay(d);
			tileMoment.setLocalLock(true);
			tileMoment.apply();
			tile.invalidate();
			tile.validate();
            // Advances the tile date by exactly 24 hours in milliseconds.
            d.setTime(d.getTime() + 86400000L);
        }
        // This running x includes one trailing separator width, which layoutMargins subtracts.
        myTilesWidth = x;
        layoutMargins();
	    container.invalidate();
	    container.validate();
	    updateTilesVisibility();
	}
	
	private Quad createMargin() {
		Quad q = new Quad();
        q.setColor(background);
        q.setAlpha(backgroundAlpha);
        q.setSize(DeviceProfile.dpiScale * 40, 40);
        return q;
	}

	final void reflectScrollX(float scrollX) {
		// The scroll offset is floored for pixel alignment, then tile visibility is recomputed for
		// the new offset.
		myScrolledContainer.setX((float) Math.floor(scrollX));
		updateTilesVisibility();
	}
	
	/**
	 * Relies on myDayCount tiles sitting at even child indices.
	 */
	final void invalidateTiles() {
		RsControl container = myTileContainer.getContent();
        for (int i = 0; i < myDayCount; i++) {
        	DayTile tile = (DayTile)container.getChildAt(i * 2);
        	tile.invalidateContent();
        }
	}

	private void updateTilesVisibility() {
		RsControl container = myTileContainer.getContent();
        for (int i = 0; i < myDayCount; i++) {
            DayTile tile = (DayTile)container.getChildAt(i * 2);
            if (tile == null) {
            	D.severe("ForecastPanel, tile missing, i=" + i);
            	continue;
            }
            // Pressed tiles are skipped, so a tile is not hidden while a touch holds it.
            if (tile.isPressed()) continue;
			updateTileVisibility(tile);
        }
	}
	
	public void updateTileVisibility(DayTile tile) {
		// A tile is visible when any part of it lies between 0 and the panel width after adding
		// the scroll offset.
		boolean intersectsView = !((myScrolledContainer.getX() + tile.getX() + tile.getWidth() < 0 + 0) || (myScrolledContainer.getX() + tile.getX() > getWidth() - 0));
		boolean isVisible = intersectsView;
		if (tile.isVisible() != isVisible) {
			tile.setVisible(isVisible);
			if (isVisible) tile.validate();
		}
	}
	
	private void layoutMargins() {
		if (myLeftMargin == null) return;
        // The left margin sits just left of the first tile and the right one at the end of the
        // last tile; when the last day is selected, the right margin moves one separator width
        // further.
        myLeftMargin.setX((float) Math.floor(-myLeftMargin.getWidth()));
        myRightMargin.setX((float) Math.floor(myTilesWidth - mySeparatorWidth));
        if (mySelectedDayIndex == myDayCount - 1) myRightMargin.setX(myRightMargin.getX() + mySeparatorWidth);
	}	
	
	/**
	 * Selects the tile whose day matches myMoment and clears the previous selection. An index with
	 * no tile resets to -1, so mySelectedDayIndex and mySelectedTile stay in step, and the
	 * separators on both sides follow the selection.
	 */
	final void updateSelection() {
		int index = findSelectedDayIndex();
		if (mySelectedDayIndex != -1 && mySelectedDayIndex == index) return;
		RsControl container = myTileContainer.getContent();
		int ti = index == -1 ? -1 : index * 2;
		DayTile tile = ti == -1 || container.children.size() == 0 ? null : (DayTile)container.getChildAt(ti);
		if (mySelectedTile == tile) return;
		
		if (mySelectedTile != null) mySelectedTile.setSelected(false);
		if (tile != null) tile.setSelected(true);
		else index = -1;
		mySelectedTile = tile;
		setSeparatorsSelectionAt(mySelectedDayIndex, false);
		setSeparatorsSelectionAt(index, true);
		mySelectedDayIndex = index;
		if (tile != null) if (myIsAutoSwipeToSelection) revealSelectionFar();
		layoutMargins();
	}
	
	
	private void setSeparatorsSelectionAt(int index, boolean v) {
		if (index == -1) return;
		RsControl container = myTileContainer.getContent();
		// The separator before tile index is at child 2*index-1 and the one after it at 2*index+1;
		// the bounds checks skip the missing ones at both ends.
		int ti = index * 2 - 1;
		if (ti >= 0 && ti <= container.children.size() - 1) {
			DayTileSeparator d = (DayTileSeparator)container.getChildAt(ti);
			d.setSelected(v);
		}
		ti = index * 2 + 1;
		if (ti <= container.children.size() - 1) {
			DayTileSeparator d = (DayTileSeparator)container.getChildAt(ti);
			d.setSelected(v);
		}
	}

	public void resetPage() {
		// The swipe controller exists only after doInit, so an earlier call logs and does nothing.
		if (mySwipeController == null) {
			D.severe("ForecastPanel.resetPage(), mySwipeController missing, skipped");
			return;
		}
		mySwipeController.manualSwipeToPage(0);
	}
	
	private int findSelectedDayIndex() {
		// Example: a moment two days after today gives index 2; a day before today or past the
		// last tile gives -1.
		long dayDelta = TimeUtil.getDayDelta(myMoment.requestLocalTime(), myTodayDate);
		if (dayDelta < 0 || dayDelta > myDayCount - 1) return -1;
		else return (int)dayDelta;
	}
	
	/**
	 * Counts forecast days from today up to the last local day the forecast covers, and returns 0
	 * when there is no time range.
	 */
	private int findForecastDayCount() {
		ForecastWeather forecast = myLocation.weather.forecast;
		DateRange r = forecast.getTimeRangeGmt();
		if (r == null) return 0;
		
		Date finishDate = forecast.getFinishTime();
		if (finishDate == null) finishDate = r.end;
		float tz = myLocation.getInfo().getTimeZone();
		finishDate = TimeUtil.toLocalTime(TimeUtil.clone(finishDate), tz);
		
		Date firstDate = myTodayDate;
		// A finish before 15:00 local does not count as a forecast day. Example: today the 10th
		// and a finish on the 12th at 09:00 moves to the 11th, giving 1 + 1 = 2 days; at 18:00 it
		// gives 3.
		if (finishDate.getHours() < 15) finishDate.setDate(finishDate.getDate() - 1);
		int delta = (int) TimeUtil.getDayDelta(finishDate, firstDate) + 1;
		if (delta <= 0) delta = 0;
		return delta;
	}
	
	/**
	 * Today's date in the location timezone is normally the local clock. When the day delta
	 * between the forecast start and the clock exceeds 5, the forecast start is used instead.
	 */
	private Date createTodayDate() {
		float tz = myLocation.getInfo().getTimeZone();
		Date d = TimeUtil.createLocalTime(tz);
		ForecastWeather forecast = myLocation.weather.forecast;
		if (forecast.getTimeRangeGmt() != null) {
			Date d2 = TimeUtil.toLocalTime(TimeUtil.clone(forecast.getTimeRangeGmt().start), tz);
			long dayDelta = TimeUtil.getDayDelta(d2, d);
			if (dayDelta > 5) {
				D.severe("Date is setWrong on computer probably");
				return d2;
			}
		}
		return d;
	}
	
	/**
	 * Turning this on reveals the current selection at once; updateSelection also reveals each new
	 * selection while it stays on.
	 */
	public void setAutoSwipeToSelection(boolean v) {
		if (myIsAutoSwipeToSelection != v) {
			myIsAutoSwipeToSelection = v;
			if (v) revealSelectionFar();
		}
	}

	public void onTileTap(DayTile tile) {
		revealSelectionFar();
	}
	
	/**
	 * Swipes only when the selected cell's view relation is nonzero. For a negative relation the
	 * page ends at the selection (page 4, index 6 gives target 3, cells 3 to 6); otherwise the
	 * page starts at the selected cell.
	 */
	private void revealSelectionFar() {
		if (mySwipeController == null) return;
		if (mySelectedDayIndex == -1) return;
		
		final int selectedIndex = mySelectedDayIndex;
		float relation = mySwipeController.getCellInViewRelation(selectedIndex);
		if (selectedIndex == -1) {
			mySwipeController.updateScrollX();
		}
		else if (relation != 0) {
			float target = relation < 0 ? selectedIndex - mySwipeController.getPageCellCount() + 1 : selectedIndex;
			mySwipeController.manualSwipeToCell(target);
		}
	}
	
	final void updateLiveDateChangeTimer() {
		myLiveDateChangeTimer.stop();
		// Uses the moment's timezone to find the local time of the next day change.
		Date date = TimeUtil.createLocalTime(myMoment.getTimeZone());
		long delay = findNextDateDelayMs(date);
		myLiveDateChangeTimer.setDelay(delay);
    	myLiveDateChangeTimer.start();
	}
	
	private long findNextDateDelayMs(Date date) {
		long ms = TimeUtil.getDateMs(date);
		// Adds one day plus one second to the day start from getDateMs. If that is 00:00, a local
		// time of 23:00 yields 3,601,000 ms, so the tick lands just after midnight.
		return ms + 86400000L + 1000 - date.getTime();
	}
	
	public void setLimitedDayCount(int count) {
		if (myLimitedDayCount != count) {
			// Changing the limit invalidates the layout and every tile's content, so the
			// limitedDay flags are set again.
			myLimitedDayCount = count;
			invalidate();
			invalidateTiles();
		}
	}

	public void setRoundTop(boolean v) {
		if (myIsRoundTop != v) {
			// The tiles are invalidated along with the panel, so they redraw with the new
			// round-top setting.
			myIsRoundTop = v;
			invalidate();
			invalidateTiles();
		}
	}

	public boolean isRoundTop() {
		return myIsRoundTop;
	}
	
	public Location getLocation() {
		return myLocation;
	}
	
	public Moment getMoment() {
		return myMoment;
	}

	public RsSkinnedContainer getTileContainer() {
		return myTileContainer;
	}
}
