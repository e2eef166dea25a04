/*
 * Builds a phone weather inspector: a horizontally swiped row of pages. The first page holds a
 * header of time, temperature and wind parts, and below it named detail parts laid out two per
 * row. Detail parts are created lazily by name through requestPart and cached in myNameToPart.
 * doLayout attaches each one to the page it is assigned to, and updateParts refreshes them.
 * Moment-model and unit-system events feed totalUpdate and updateParts, and these listeners are
 * subscribed only while the inspector is on stage. doInit must run before doLayout, because layout
 * returns early until the main page exists. The swipe controller's scroll and index events drive
 * the container offset and the crumb bar.
 */
package yo.lib.ui.inspector.phone;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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
import yo.lib.ui.inspector.Inspector;

public class PhoneInspector extends Inspector {
    /**
     * With myFlowRowCount 4, the first page keeps 4 - 2 = 2 rows for detail parts below the
     * header, or 3 when the provider is moved onto it.
     */
    private static final int HEADER_ROW_COUNT = 2;
    public static final float HGAP = 8;
    /**
     * Order in which detail parts fill the pages, two per row, left cell then right cell.
     */
    private static String[] myFlowItemsModel = {"description", "feelsLike", "pressure", "humidity", "visibility", "dewPoint", "updateTime", "provider", "sunRise", "sunSet", "dayLength", "moonPhase"};
    /**
     * Every name in myFlowItemsModel has a class here; createPart instantiates it through its
     * no-argument constructor.
     */
    private static Map ourNameToPartClass = new HashMap();

    public static final String FONT_NAME = "small";
    public static final int FONT_COLOR = 0xffffff;
    private RsControl myMainPage;
    private Map myNameToPart;
    private TimePart myTimePart;

    static {
        ourNameToPartClass.put("description", DescriptionPart.class);
        ourNameToPartClass.put("feelsLike", FeelsLikePart.class);
        ourNameToPartClass.put("pressure", PressurePart.class);
        ourNameToPartClass.put("humidity", HumidityPart.class);
        ourNameToPartClass.put("visibility", VisibilityPart.class);
        ourNameToPartClass.put("dewPoint", DewPointPart.class);
        ourNameToPartClass.put("updateTime", UpdateTimePart.class);
        ourNameToPartClass.put("provider", ProviderPart.class);
        ourNameToPartClass.put("sunRise", SunrisePart.class);
        ourNameToPartClass.put("sunSet", SunsetPart.class);
        ourNameToPartClass.put("dayLength", DayLengthPart.class);
        ourNameToPartClass.put("moonPhase", MoonPhasePart.class);
    }

    private TemperaturePart myTemperaturePart;
    private WindPart myWindPart;

    /**
     * A location change also re-decides where the provider part goes, through totalUpdate; a
     * weather or day change only refreshes the displayed values.
     */
    private EventListener onMomentModelChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            MomentModelDelta delta = (MomentModelDelta) ((DeltaEvent) event).delta;
            if (delta.all || delta.location) {
                totalUpdate();
            } else if (delta.all || delta.weather || delta.day) {
                updateParts();
            }
        }
    };

    private EventListener onUnitSystemChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // Units change on the settings' (main) thread; the parts are updated on the inspector's.
            getThreadController().queueEvent(new Runnable() {
                public void run() {
                    updateParts();
                }
            });
        }
    };

    private EventListener onSwipeScrollX = new EventListener() {
        @Override
        public void onEvent(Event e) {
            // Keeps the scrolled pages in step with the finger while swiping.
            reflectScrollX(mySwipeController.getScrollX());
        }
    };
    private EventListener onSwipeIndexChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            if (myCrumbBar != null) {
                myCrumbBar.setSelectedIndex(mySwipeController.getSelectedIndex());
            }
        }
    };
    private int myHeaderHeight;
    public String fontName;
    public int fontColor;

    /**
     * myNameToPart starts empty; detail parts are created on the first doLayout.
     */
    public PhoneInspector (MomentModel momentModel) {
        super(momentModel);
        fontName = FONT_NAME;
        fontColor = FONT_COLOR;
        name = "PhoneInspector";
        myFlowRowCount = 4;
        myNameToPart = new HashMap();
    }

    @Override
    protected void doInit () {
        super.doInit();
        ((HorizontalLayout)myScrolledContainer.getLayout()).setPadding(HGAP * DeviceProfile.dpiScale);
        mySwipeController.onScrollX.add(onSwipeScrollX);
        mySwipeController.onIndexChange.add(onSwipeIndexChange);
        // One page per swipe cell with no edge, starting on the first page.
        mySwipeController.setSelectedIndex(0);
        mySwipeController.setPageCellCount(1);
        mySwipeController.setEdgeWidth(0);
        mySwipeController.startTouchListening(this);
        myMainPage = createMainPage();
        // The main page is added first, so it is page index 0 and doLayout fills its space below
        // the header with detail parts.
        myPages.add(myMainPage);
        myScrolledContainer.addChild(myMainPage);
    }

    @Override
    protected void doDispose () {
        if (mySwipeController != null) {
            mySwipeController.onIndexChange.remove(onSwipeIndexChange);
            mySwipeController.onScrollX.remove(onSwipeScrollX);
            mySwipeController.stopTouchListening();
        }
        Iterator it = myNameToPart.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            PhoneInspectorPart part = (PhoneInspectorPart) entry.getValue();
            if (part.isAttached()) part.detach();
        }
        myNameToPart.clear();
        super.doDispose();
    }

    private RsControl createMainPage () {
        RsControl pageControl = new RsControl();
        // 80 dp header; detail rows on the main page start at this y.
        myHeaderHeight = (int) (80 * DeviceProfile.dpiScale);
        myTimePart = new TimePart();
        myTimePart.attach(this, pageControl);
        myTemperaturePart = new TemperaturePart();
        myTemperaturePart.attach(this, pageControl);
        myWindPart = new WindPart();
        myWindPart.attach(this, pageControl);
        return pageControl;
    }

    @Override
    protected void doStageAdded () {
        super.doStageAdded();
        myMomentModel.onChange.add(onMomentModelChange);
        UnitManager.geti().onChange.add(onUnitSystemChange);
        totalUpdate();
    }

    @Override
    protected void doStageRemoved () {
        myMomentModel.onChange.remove(onMomentModelChange);
        UnitManager.geti().onChange.remove(onUnitSystemChange);
        super.doStageRemoved();
    }

    @Override
    protected void doLayout () {
        // Nothing to lay out until the inspector is on stage and doInit has built the main page.
        if (stage == null || myMainPage == null) return;

        float g = HGAP * DeviceProfile.dpiScale;
        float af = 20 * DeviceProfile.dpiScale;

        // Content width leaves one gap on each side, e.g. width 360 at scale 1 gives 360 - 16 =
        // 344.
        float pageContentWidth = getWidth() - 2 * g;

        DisplayUtil.hackSetSize(myTimePart.getView(), 195 * DeviceProfile.dpiScale, 54 * DeviceProfile.dpiScale);
        DisplayObject timeView = myTimePart.getView();

        timeView.setX((float) Math.floor(0));
        timeView.setY((float) Math.floor(0));

        // Centres the temperature text, e.g. content width 344 and text width 100 give x = 172 -
        // 50 = 122; it is lifted 16 dp above the page top.
        float tmpTxtX = pageContentWidth / 2 - DisplayUtil.hackGetWidth(myTemperaturePart.getView()) / 2;
        float tmpTxtY = -16f * DeviceProfile.dpiScale;

        DisplayObject tmpView = myTemperaturePart.getView();
        // Positioned only while its view is still a child of the main page.
        if (tmpView.parent == myMainPage) {
            tmpView.setX((float)Math.floor(tmpTxtX));
            tmpView.setY((float)Math.floor(tmpTxtY));
        }

        DisplayUtil.hackSetSize(myWindPart.getView(), 200 * DeviceProfile.dpiScale, myHeaderHeight);
        // Validated before measuring so that the right alignment uses the wind view's real width.
        DisplayUtil.hackValidate(myWindPart.getView());
        float windX = pageContentWidth - DisplayUtil.hackGetWidth(myWindPart.getView());
        myWindPart.getView().setX((float)Math.floor(windX));
        myWindPart.getView().setY((float)Math.floor(0));

        RsControl page = null;
        float y = myHeaderHeight;
        float x = 0;

        int dy = (int) (HGAP * DeviceProfile.dpiScale);
        float pageHeight = 0;
        int rowHeight = 0;
        // Rows available on the current page; this becomes myFlowRowCount once the first page is
        // full.
        int orowCount = myFlowRowCount - HEADER_ROW_COUNT;
        if (myIsProviderOnFrontPage) orowCount++;
        int rowCount = orowCount;
        int col = 0;
        int row = 0;
        int page_index = 0;
        // Fetched up front so that it can be compared by identity with each flow item.
        PhoneInspectorPart providerPart = requestPart("provider");
        boolean isProviderUsed = false;
        int count = myFlowItemsModel.length;
        for (int i = 0; i < count; i++) {
            boolean phWasUsed = false;
            // On the front page the provider part takes the right cell of the last row
            boolean isProvider = myIsProviderOnFrontPage && page_index == 0 && row == rowCount - 1 && col == 1;
            PhoneInspectorPart part = requestPart(myFlowItemsModel[i]);
            if (!isProvider) {
                // Once the provider has gone to the front page, its own slot in the list is
                // skipped before any cell is consumed, so no gap appears.
                if (part == providerPart && isProviderUsed) continue;
            }
            else if (!isProviderUsed) {
                part = providerPart;
                phWasUsed = true;
                isProviderUsed = true;
            }
            // Reuses an existing page or appends a new one to both the container and myPages.
            if (page_index < myPages.size()) {
                page = (RsControl) myPages.get(page_index);
            }
            else {
                page = new RsControl();
                myScrolledContainer.addChild(page);
                myPages.add(page);
            }
            if (!part.isAttached()) {
                part.attach(this, page);
            }
            DisplayObject view = part.getView();
            // Only happens for a part attached to a different page in an earlier layout, e.g. the
            // provider moving between the first and second page.
            if (view.parent != page) {
                view.parent.removeChild(view);
                page.addChild(view);
            }
            if (view instanceof RsControl) {
                ((RsControl) view).validate();
            }

            // The left cell sits at the gap; the right cell is right-aligned one gap before the
            // content edge.
            if (col == 0) {
                x = g;
                view.setX((float)Math.floor(x));
            }
            else {
                x = pageContentWidth - DisplayUtil.hackGetWidth(view) - g;
                view.setX((float)Math.floor(x));
            }
            view.setY(y);
            // A row is as tall as its tallest cell.
            rowHeight = (int) Math.max(rowHeight, DisplayUtil.hackGetHeight(view));
            col++;
            if (col == 2) {
                col = 0;
                row++;
                y += rowHeight;
                // pageHeight records the bottom of the last full row, without the gap that follows
                // it.
                pageHeight = y;
                y += dy;
                rowHeight = 0;
            }
            // The page is full, so it is closed; every later page has all myFlowRowCount rows and
            // starts one gap from the top.
            if (row == rowCount) {
                row = 0;
                rowCount = myFlowRowCount;
                page.setSize(pageContentWidth, pageHeight);
                page.validate();
                page_index++;
                y = dy;
                pageHeight = 0;
            }

            // The provider took this cell, so the same list item is retried in the next cell. With
            // the provider on the front page, visibility takes the left cell of row 3, the
            // provider the right cell, and dewPoint then opens page 1.
            if (phWasUsed) {
                i--;
            }

        }

        // A partly filled last page is sized here; a page that ended exactly full was already
        // sized in the loop.
        if (row != 0 || col != 0) {
            page.setSize(pageContentWidth, y + rowHeight);
            page.validate();
        }

        // Pages after the last used one are dropped; the index stays put because remove shifts
        // the next page into it.
        int c = myPages.size();
        int k = myPages.indexOf(page) + 1;
        while (k < c) {
            page = (RsControl) myPages.get(k);
            myScrolledContainer.removeChild(page);
            myPages.remove(k);
            k--;
            k++;
            c--;
        }

        ((HorizontalLayout) myScrolledContainer.getLayout()).setGap(af);
        mySwipeController.setSeparatorWidth(af);
        mySwipeController.setCellWidth(getWidth() - 2 * g);
        myScrolledContainer.invalidate();

        mySwipeController.setCellCount(myPages.size());
        myScrolledContainer.validate();

        // Total height is the pages plus either the crumb bar or one extra gap.
        int h = (int) myScrolledContainer.getHeight();
        if (myCrumbBar != null) {
            myCrumbBar.setCount(myPages.size());
            myCrumbBar.setY(myScrolledContainer.getHeight());
            myCrumbBar.setWidth(getWidth());
            myCrumbBar.validate();
            h += myCrumbBar.getHeight();
        } else {
            h += HGAP * DeviceProfile.dpiScale;
        }
        if (allowClip) {
            myHelperRect.x = 0;
            myHelperRect.y = 0;
            myHelperRect.width = getWidth();
            myHelperRect.height = h;
            setClipRect(myHelperRect);
        }
        // The skin and the control itself take the computed height, so the inspector grows or
        // shrinks with its tallest page.
        DisplayUtil.hackSetSize(skin, getWidth(), h);
        setSizeInternal(getWidth(), h, false);
    }

    final void totalUpdate () {
        // The provider moves onto the front page only for the two listed provider ids; doLayout
        // reads this flag.
        String providerId = myMomentModel.location.weather.current.metar.getDataProviderId();
        myIsProviderOnFrontPage = RsUtil.equal(providerId, "wunderground") || RsUtil.equal(providerId, "owm");
        updateParts();
    }

    /**
     * Among the header parts only temperature and wind are refreshed; detail parts not yet
     * attached are skipped, since they have no host to read from.
     */
    final void updateParts () {
        myTemperaturePart.update();
        myWindPart.update();
        Iterator k = myNameToPart.entrySet().iterator();
        while (k.hasNext()) {
            Map.Entry entry = (Map.Entry) k.next();
            PhoneInspectorPart part = (PhoneInspectorPart) entry.getValue();
            if (part.isAttached()) {
                part.update();
            }
        }
        invalidate();
    }

    @Override
    protected BitmapText doGetTemperatureTxt () {
        // The cast holds because TemperaturePart's view is its BitmapText.
        return (BitmapText) myTemperaturePart.getView();
    }

    public BitmapText createSimpleTextField () {
        return createSimpleTextField("");
    }

    public BitmapText createSimpleTextField (String text) {
        // Uses the fixed FONT_NAME and this inspector's fontColor.
        BitmapText txtFld = DisplayUtil.createSimpleTextField(FONT_NAME);
        txtFld.setColor(fontColor);
        return txtFld;
    }

    final void reflectScrollX (float offsetX) {
        float g = HGAP * DeviceProfile.dpiScale;
        // The container is offset by the side gap plus the swipe offset, floored to whole pixels.
        float x = g + offsetX;
        myScrolledContainer.setX((float) Math.floor(x));
    }

    public RsControl getMainPage () {
        return myMainPage;
    }

    /**
     * Each name maps to one cached part, so a part keeps its view and attachment across layouts.
     */
    private PhoneInspectorPart requestPart (String name) {
        PhoneInspectorPart part = (PhoneInspectorPart) myNameToPart.get(name);
        if (part == null) {
            part = createPart(name);
            myNameToPart.put(name, part);
        }
        return part;
    }

    private PhoneInspectorPart createPart (String name) {
        // A name with no registered class gives a null class here, and the newInstance call then
        // throws a NullPointerException.
        Class partClass = (Class) ourNameToPartClass.get(name);
        PhoneInspectorPart part;
        try {
            part = (PhoneInspectorPart) partClass.newInstance();
        } catch (InstantiationException e) {
            // Reflection failures are rethrown unchecked, so they surface from doLayout.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return part;
    }
}
