/*
 * Abstract base of the wallpaper screens. It owns the landscape stage, a HUD layer, the selection
 * indicator, a bottom cover quad and the shared fields that subclasses position in doLayout. The
 * constructor builds only the cover quad. afterPreload must run once yostage has been assigned: it
 * wires the stage controller, adds the stage and then the HUD, creates the indicator, calls the
 * subclass hook and flushes deferred work. Disposal releases the controller and the stage.
 */
package yo.wallpaper.view;

import rs.lib.RsSystemContext;
import rs.lib.controls.RsControl;
import rs.lib.display.DisplayUtil;
import rs.lib.display.RsBox;
import rs.lib.pixi.Quad;
import rs.lib.ui.RsUiUtil;

import yo.host.view.YoStageController;
import yo.lib.stage.YoStage;
import yo.wallpaper.Wallpaper.Engine;

public abstract class WallpaperScreen extends RsBox {
	
	/**
	 * Must be assigned before afterPreload, which builds the controller around it and adds it as a
	 * child.
	 */
	public YoStage yostage;
	
	protected Quad myBottomCover;
	protected RsControl myHud;
	protected WallpaperSelectionIndicator mySelectionIndicator;
	protected int myStatusBarHeight;
	protected YoStageController myYoStageController;
	protected WallpaperWidgetsOfferBox myWidgetsOfferBox;
	protected Engine myEngine;
	protected WallpaperLogoBox myLogoBox;

	public WallpaperScreen (Engine e) {
		myEngine = e;
		
		myBottomCover = new Quad();
		myBottomCover.setVertexColor24(0, 0x000000);
		myBottomCover.setVertexColor24(1, 0x000000);
		myBottomCover.setVertexColor24(2, 0xff000000);
		myBottomCover.setVertexColor24(3, 0xff000000);
	}
	
	public void afterPreload () {
		myStatusBarHeight = RsUiUtil.findStatusBarHeight(RsSystemContext.geti().getContext());
		// The controller receives the engine's accelerometer controller and the landscape load
		// task before the stage joins the display list.
		myYoStageController = new YoStageController(yostage);
		myYoStageController.setAccelerometerController(myEngine.getController().getAccelerometerController());
		myYoStageController.afterPreload(myEngine.landscapeLoadTask);
		addChild(yostage);
		
		myHud = new RsControl();
		// The HUD is added after yostage, so it is the later child.
		addChild(myHud);

		mySelectionIndicator = new WallpaperSelectionIndicator(this);
		DisplayUtil.nest(myHud, mySelectionIndicator, true);
		
		// The subclass hook runs once the HUD and indicator exist, so subclasses can build on
		// them. It runs before the deferred flush.
		doAfterPreload();
		
		getThreadController().getDeferrer().apply();
	}
	

	@Override
	protected void doDisposeBox() {
		// The null checks let dispose run even if afterPreload never created these objects.
		if (myYoStageController != null) {
			myYoStageController.dispose();
			myYoStageController = null;
		}
		
		if (yostage != null) {
			yostage.dispose();
			yostage = null;
		}
	}

	public YoStageController getYoStageController() {
		return myYoStageController;
	}

	
	public Engine getEngine () {
		return myEngine;
	}
	
	protected abstract void doAfterPreload();
}
