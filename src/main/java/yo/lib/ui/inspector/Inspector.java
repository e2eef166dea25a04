/*
 * Abstract base for a paged control built over a MomentModel. doInit adds the optional skin first,
 * then a horizontally laid-out flow container, then creates a swipe controller, and adds a crumb
 * bar only when the control is interactive. Subclasses supply the temperature text through
 * doGetTemperatureTxt, which the public getter forwards to.
 */
package yo.lib.ui.inspector;

import java.util.ArrayList;
import java.util.List;

import rs.lib.controls.RsControl;
import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.layout.HorizontalLayout;
import rs.lib.event.Signal;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Rectangle;
import rs.lib.ui.SwipeController;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.stage.YoStage;
import yo.lib.ui.crumbBar.CrumbBar;

public abstract class Inspector extends RsControl {
	public Signal onAction = new Signal();
	public boolean allowClip = true;

	public CrumbBar myCrumbBar;
	public DisplayObjectContainer skin;

	protected List myPages = new ArrayList();

	protected RsFlowContainer myScrolledContainer;
	protected Rectangle myHelperRect = new Rectangle();

	protected int myFlowRowCount = 5;
	public SwipeController mySwipeController;
	protected MomentModel myMomentModel;
	protected boolean myIsProviderOnFrontPage = false;

	/**
	 * The landscape the inspector is shown over, set by whoever shows it.
	 */
	public YoStage landscapeView;

	public Inspector(MomentModel momentModel) {
		myMomentModel = momentModel;
	}
	
	@Override
	protected void doInit() {
		// Added before the container so the skin is drawn beneath it.
		if (skin != null) addChild(skin);

		myScrolledContainer = new RsFlowContainer(new HorizontalLayout());
		myScrolledContainer.name = "container";
		myScrolledContainer.setSkipInvisible(false);
		addChild(myScrolledContainer);
		
		mySwipeController = new SwipeController();
		
		if (isInteractive()) {
			myCrumbBar = new CrumbBar();
			addChild(myCrumbBar);
		}
	}

	@Override
	protected void doDispose() {
		// Null check because doDispose may run without doInit having created the controller.
		if (mySwipeController != null) {
			mySwipeController.dispose();
		}
	}

	public MomentModel getMomentModel() {
		return myMomentModel;
	}
	
	protected abstract BitmapText doGetTemperatureTxt();
	
	public CrumbBar getCrumbBar() {
		return myCrumbBar;
	}

	public SwipeController getSwipeController() {
		return mySwipeController;
	}

	public YoStage getLandscapeView() {
		return landscapeView;
	}
	
	public BitmapText getTemperatureTxt() {
		return doGetTemperatureTxt();
	}

	public int getSelectedPageIndex() {
		// Requires doInit to have run, since the swipe controller is created there.
		return mySwipeController.getSelectedIndex();
	}

}
