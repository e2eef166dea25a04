/*
 * Builds a swipeable weather inspector: a first page with the temperature line and then detail
 * lines, and further pages that take the remaining lines in a fixed order. Lines are created by
 * name through reflection when first needed, cached in myNameToPart, and attached to whichever
 * page doLayout assigns them. Moment-model and unit-system events call totalUpdate or updateParts,
 * which refresh every attached line and then invalidate the control and its scrolled container.
 * The swipe controller's scroll and index events move the scrolled container and the crumb bar.
 * doStageAdded subscribes to model and unit events and doStageRemoved unsubscribes, so those
 * listeners are active only while the inspector is on stage.
 */
package yo.lib.ui.inspector.classic;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import rs.lib.DeviceProfile;
import rs.lib.controls.RsControl;
import rs.lib.controls.layout.HorizontalLayout;
import rs.lib.display.DisplayUtil;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObject;
import rs.lib.unit.UnitManager;
import rs.lib.util.RsUtil;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.moment.MomentModelDelta;
import yo.lib.model.weather.model.WeatherLink;
import yo.lib.ui.copyrightBar.OpenUrlTask;
import yo.lib.ui.inspector.Inspector;

public class ClassicInspector extends Inspector {

    /**
     * Unscaled width; doInit multiplies it by DeviceProfile.dpiScale, so at scale 2 the inspector
     * is 1200 wide.
     */
    public static final float WIDTH = 600f;
    /**
     * Outer padding of the scrolled container; doLayout subtracts it from both sides, so at scale
     * 1 a page is 600 - 2 * 16 = 568 wide.
     */
    public static final float GAP = 16f;
    /**
     * Gap between horizontal elements
     */
    public static final float HGAP = 8f;
    /**
     * Rows on the first page taken by the temperature header; with myFlowRowCount 7 the first page
     * gets 7 - 2 = 5 detail rows (6 when the provider is moved there), and later pages get 7.
     */
    private static final int HEADER_ROW_COUNT = 2;
    public static final String FONT_NAME = "medium";
    public static final int FONT_COLOR = 0xffffff;
    /**
     * Order in which detail lines fill the pages; every name here has a class in
     * ourNameToPartClass.
     */
    private static String[] myFlowItemsModel;
    /**
     * Maps each line name to the class that createPart instantiates the first time that name is
     * requested.
     */
    private static Map ourNameToPartClass;

    public String fontName = "medium";
    public int fontColor = 0xffffff;

    private RsControl myMainPage;
    private TemperatureLine myTemperaturePart;

    /**
     * Lines created so far, keyed by name; filled by requestPart and emptied by doDispose, after
     * which lines are built again on demand.
     */
    private Map myNameToPart = new HashMap();

    static {
        myFlowItemsModel = new String[]{"description", "wind", "feelsLike", "pressure", "humidity", "visibility", "dewPoint", "updateTime", "provider", "sunRiseSet", "dayLength", "moonPhase"};
        ourNameToPartClass = new HashMap();
        ourNameToPartClass.put("wind", WindLine.class);
        ourNameToPartClass.put("description", DescriptionLine.class);
        ourNameToPartClass.put("feelsLike", FeelsLikeLine.class);
        ourNameToPartClass.put("pressure", PressureLine.class);
        ourNameToPartClass.put("humidity", HumidityLine.class);
        ourNameToPartClass.put("visibility", VisibilityLine.class);
        ourNameToPartClass.put("dewPoint", DewPointLine.class);
        ourNameToPartClass.put("updateTime", UpdateTimeLine.class);
        ourNameToPartClass.put("provider",ProviderLine.class);
        ourNameToPartClass.put("sunRiseSet", SunRiseSetLine.class);
        ourNameToPartClass.put("dayLength", DayLengthLine.class);
        ourNameToPartClass.put("moonPhase", MoonPhaseLine.class);
    }

    private EventListener onMomentModelChange = new EventListener() {

        @Override
        public void onEvent(Event event) {
            MomentModelDelta delta = (MomentModelDelta) ((DeltaEvent)event).delta;
            // A location change can change the data provider, so totalUpdate recomputes the
            // provider placement before refreshing the lines.
            if (delta.all || delta.location) {
                totalUpdate();
                return;
            }
            // Weather or day changes only need the line texts refreshed.
            if (delta.all || delta.weather || delta.day) {
                updateParts();
            }
        }
    };


    private EventListener onUnitSystemChange = new EventListener() {

        @Override
        public void onEvent(Event event) {
            // Units change on the settings' (main) thread; the lines are updated on the inspector's.
            getThreadController().queueEvent(new Runnable() {
                public void run() {
                    totalUpdate();
                }
            });
        }
    };

    private EventListener onSwipeScrollX = new EventListener() {

        @Override
        public void onEvent(Event event) {
            // Keeps the scrolled container's X in step with the swipe gesture.
            reflectScrollX(mySwipeController.getScrollX());
        }
    };

    private EventListener onSwipeIndexChange = new EventListener() {

        @Override
        public void onEvent(Event event) {
            // The crumb bar is optional; when present it tracks the selected page.
            if (myCrumbBar != null) {
                myCrumbBar.setSelectedIndex(mySwipeController.getSelectedIndex());
            }
        }
    };


    public ClassicInspector(MomentModel momentModel) {
        super(momentModel);
        name = "inspector";
        // Seven rows per page; doLayout reserves HEADER_ROW_COUNT of them on the first page for
        // the temperature.
        myFlowRowCount = 7;

    }

    @Override
    protected void doInit() {
        super.doInit();
        ((HorizontalLayout)myScrolledContainer.getLayout()).setPadding(GAP * DeviceProfile.dpiScale);

        // These listeners and touch listening are removed again in doDispose.
        mySwipeController.onScrollX.add(onSwipeScrollX);
        mySwipeController.onIndexChange.add(onSwipeIndexChange);
        // One page per swipe cell; doLayout later sets the cell count to the number of pages.
        mySwipeController.setPageCellCount(1);
        mySwipeController.setEdgeWidth(0);
        mySwipeController.startTouchListening(this);

        // The main page starts with only the temperature line; doLayout adds the detail lines and
        // any extra pages.
        myMainPage = createMainPage();
        myPages.add(myMainPage);
        myScrolledContainer.addChild(myMainPage);
        setWidth(WIDTH * DeviceProfile.dpiScale);
        myScrolledContainer.setMinHeight(200f * DeviceProfile.dpiScale);
    }

    @Override
    protected void doDispose() {
        if (mySwipeController != null) {
            mySwipeController.onIndexChange.remove(onSwipeIndexChange);
            mySwipeController.onScrollX.remove(onSwipeScrollX);
            mySwipeController.stopTouchListening();
        }
        // Detaches every cached line that is still attached, then drops the cache so requestPart
        // builds fresh lines later.
        for (Map.Entry entry: (Set<Map.Entry>) myNameToPart.entrySet()) {
            TabletInspectorLine part = (TabletInspectorLine)entry.getValue();
            if (part.isAttached()) part.detach();
        }
        myNameToPart.clear();
    }

    private RsControl createMainPage() {
        RsControl page = new RsControl();
        myTemperaturePart = new TemperatureLine();
        myTemperaturePart.attach(this, page);
        return page;
    }

    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        myMomentModel.onChange.add(onMomentModelChange);
        UnitManager.geti().onChange.add(onUnitSystemChange);
        // Refreshes at once so the lines show the current model, not only changes that arrive
        // after staging.
        totalUpdate();
    }

    @Override
    protected void doStageRemoved() {
        // Mirrors doStageAdded and removes the listeners before the base class handles the
        // removal.
        myMomentModel.onChange.remove(onMomentModelChange);
        UnitManager.geti().onChange.remove(onUnitSystemChange);
        super.doStageRemoved();
    }

    @Override
    protected void doLayout() {
        // Nothing is laid out while there is no swipe controller.
        if (mySwipeController == null) return;

        float padding = HGAP * DeviceProfile.dpiScale;
        float separatorWidth = 50 * DeviceProfile.dpiScale;
        float pageWidth = getWidth() - 2 * GAP * DeviceProfile.dpiScale;

        // place temperature
        DisplayObject tp = myTemperaturePart.getView();
        // Centres the temperature horizontally within the page; a y of -28 scaled units lifts it
        // above the page top.
        float x = pageWidth / 2 - DisplayUtil.hackGetWidth(tp) / 2;
        float y = -28 * DeviceProfile.dpiScale;
        // The temperature is positioned only while it sits on the main page; otherwise its current
        // position is kept.
        if (tp.parent == myMainPage) {
            // if temperature part is on the main page
            tp.setX((float)Math.floor(x));
            tp.setY((float)Math.floor(y));
        }
        // Detail rows start just below the temperature's bottom edge, wherever that is.
        y = tp.getY() + DisplayUtil.hackGetHeight(tp);

        // layout normal parts
        TabletInspectorLine part;

        int gap = (int)(HGAP * DeviceProfile.dpiScale);
        int pageRowCount = myFlowRowCount - HEADER_ROW_COUNT;
        // A provider line on the front page adds a row to the first page: 5 + 1 = 6.
        if (myIsProviderOnFrontPage) {
            pageRowCount++;
        }
        int pageRowIndex = 0;
        int pageIndex = 0;
        RsControl page = null;
        TabletInspectorLine providerPart = requestPart("provider");
        DisplayObject view;
        boolean includeProvider = false;
        for(int i = 0, count = myFlowItemsModel.length; i < count; i++) {
            // True only for the last row of the first page when the provider goes on the front
            // page. The provider then takes that row, and i-- makes the current item retry on the
            // next pass. For example, with all lines visible, visibility moves to the second page.
            boolean isProvider = (myIsProviderOnFrontPage && pageIndex == 0 && pageRowIndex == pageRowCount - 1);
            part = requestPart(myFlowItemsModel[i]);
            if (!isProvider) {
                // Once the provider has been placed early, it is skipped when its own turn in
                // myFlowItemsModel comes.
                if (part == providerPart && includeProvider) {
                    continue;
                }
            }
            else if (!includeProvider) {
                includeProvider = true;
                i--;
                part = providerPart;
            }

            // select page
            if (pageIndex < myPages.size()) {
                page = (RsControl)myPages.get(pageIndex);
            }
            else {
                page = new RsControl();
                myScrolledContainer.addChild(page);
                myPages.add(page);
            }

            // attach part
            if (!part.isAttached()) {
                part.attach(this, page);
            }
            view = part.getView();
            // Hidden lines take no row: pageRowIndex and y stay unchanged.
            if (!view.isVisible()) continue;

            if (view.parent == null) {
                throw new RuntimeException("view.parent is null, view=" + view + ", part=" + part + ", attached=" + part.isAttached());
            }

            if (view.parent != page) {
                view.parent.removeChild(view);
                page.addChild(view);
            }
            if (view instanceof RsControl) {
                ((RsControl)view).validate();
            }
            view.setX((float)Math.floor(padding));
            view.setY(y);

            // Negative heights count as 0, so y never moves backwards.
            int height = (int) Math.max(0, DisplayUtil.hackGetHeight(view));
            pageRowIndex++;
            y += height + gap;

            // if the page is full
            if (pageRowIndex == pageRowCount) {
                page.setSize(pageWidth, y - gap);
                page.validate();
                y = gap;
                pageRowIndex = 0;
                pageIndex++;
                pageRowCount = myFlowRowCount;
            }
        }
        // page is set inside the loop on every pass through it, so it is non-null here only while
        // myFlowItemsModel is non-empty. A page that was just filled keeps its size.
        if (pageRowIndex != 0) {
            page.setSize(pageWidth, y);
            page.validate();
        }

        // dispose remaining pages if any
        for (int i = myPages.indexOf(page) + 1, count = myPages.size(); i < count; i++) {
            page = (RsControl)myPages.get(i);
            myScrolledContainer.removeChild(page);
            myPages.remove(i);
            i--;
            count--;
        }

        // Swipe cells match the pages and are separated by 50 scaled units, the same gap the
        // horizontal layout puts between pages.
        mySwipeController.setCellCount(myPages.size());
        mySwipeController.setSeparatorWidth(separatorWidth);
        mySwipeController.setCellWidth(pageWidth);
        ((HorizontalLayout) myScrolledContainer.getLayout()).setGap(separatorWidth);
        myScrolledContainer.invalidate();
        myScrolledContainer.validate();

        // Total height is the scrolled container plus the crumb bar under it, if present; the same
        // height bounds the clip rect and the skin.
        int height = (int) myScrolledContainer.getHeight();

        if (myCrumbBar != null) {
            myCrumbBar.setCount(myPages.size());
            myCrumbBar.setY(myScrolledContainer.getHeight());
            myCrumbBar.setWidth(getWidth());
            myCrumbBar.validate();
            height += myCrumbBar.getHeight();
        }
        if (allowClip) {
            myHelperRect.x = 0;
            myHelperRect.y = 0;
            myHelperRect.width = getWidth();
            myHelperRect.height = height;
            setClipRect(myHelperRect);
        }
        DisplayUtil.hackSetSize(skin, getWidth(), height);
        boolean setControlSize = false;
        setSizeInternal(getWidth(), height, setControlSize);
    }

    final void totalUpdate() {
        String dataProviderId = myMomentModel.location.weather.current.metar.getDataProviderId();
        // Only these two provider ids put the provider line on the first page; any other id leaves
        // it at its place in the list.
        myIsProviderOnFrontPage = RsUtil.equal(dataProviderId, "wunderground") || RsUtil.equal(dataProviderId, "owm");
        updateParts();
    }

    final void updateParts() {
        // The temperature line is always updated; detail lines are updated only while attached.
        myTemperaturePart.update();
        for (Map.Entry entry: (Set<Map.Entry>) myNameToPart.entrySet()) {
            TabletInspectorLine line = (TabletInspectorLine)entry.getValue();
            if (line.isAttached()) line.update();
        }
        invalidate();
    }

    /**
     * Opens the provider's page of the weather shown (the weather link), if it has one.
     */
    public void openWeatherPanel() {
        WeatherLink link = myMomentModel.weather.link;
        if (link != null && link.getUrl() != null) new OpenUrlTask(link.getUrl()).run();
    }

    final void reflectScrollX(float scrollX) {
        // Floors scrollX so the container sits on whole pixels; for example, -120.7 becomes -121.
        myScrolledContainer.setX((float)Math.floor(scrollX));
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Also invalidates the scrolled container so its pages are laid out again; skipped while
        // it is null.
        if (myScrolledContainer != null) myScrolledContainer.invalidate();
    }

    private TabletInspectorLine requestPart(String name) {
        // Returns the cached line, or creates and caches one, so each name maps to a single
        // instance until doDispose clears the cache.
        TabletInspectorLine line = (TabletInspectorLine)myNameToPart.get(name);
        if (line == null) {
            line = createPart(name);
            myNameToPart.put(name, line);
        }
        return line;
    }

    private TabletInspectorLine createPart(String name) {
        // A name missing from ourNameToPartClass gives a null class and a NullPointerException on
        // newInstance. Each line class needs an accessible no-argument constructor; otherwise the
        // exception is rethrown unchecked.
        Class cls = (Class)ourNameToPartClass.get(name);
        try {
            return (TabletInspectorLine)cls.newInstance();
        }
        catch (InstantiationException e) {
            throw new RuntimeException(e);
        }
        catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected BitmapText doGetTemperatureTxt() {
        // Throws ClassCastException unless the temperature line's view is a BitmapText.
        return (BitmapText)myTemperaturePart.getView();
    }

}
