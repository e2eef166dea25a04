/*
 * Tablet variant of the wallpaper screen, following the same layout sequence as the phone variant
 * with different placement. The inspector sits at a fixed height and is aligned to the right edge
 * at its own width, rather than being stretched. The widgets offer label is capped at the screen
 * width or 600dp, whichever is smaller. Stage sizing, the bottom cover and the final deferred
 * flush with a render request work the same way.
 */
package yo.wallpaper.view;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.android.LaunchBarSizeDetector;
import rs.lib.controls.RsControl;
import rs.lib.display.DisplayUtil;
import rs.lib.pixi.Stage;
import rs.lib.thread.RsThreadManager;

import yo.host.Host;
import yo.wallpaper.Wallpaper.Engine;
import yo.wallpaper.model.options.OptionsWallpaper;
import yo.wallpaper.model.options.OptionsWallpaperInspector;

public class WallpaperTabletScreen extends WallpaperScreen {

	private WallpaperTabletInspectorController myInspectorController;

    public WallpaperTabletScreen(Engine e) {
		super(e);
    }
    
    @Override
    protected void doAfterPreload () {
		myInspectorController = new WallpaperTabletInspectorController(myEngine.getModel());
    }
    
    @Override
    protected void doDisposeBox () {
    	super.doDisposeBox();
    	if(myInspectorController!=null) {
    		myInspectorController = null;
    	}
    }

    @Override
    protected void doLayout () {
		// Nothing is laid out until doAfterPreload has created the tablet inspector controller.
		if (myInspectorController == null) return;

		Stage stage = myEngine.getView().getStage();

		// The inspector's top is fixed at 180dp and ignores the status bar. For example, at
		// dpiScale 1.5 it is 270.
		float inspectorY = 180 * DeviceProfile.dpiScale;
		float marginR = 20 * DeviceProfile.dpiScale;
		float marginY = 5 * DeviceProfile.dpiScale;

		boolean wasCreated = Host.geti().getModel().getWidgetInfos().wasCreated();
		boolean needWidgetsOffer = !myEngine.isPreview() && OptionsWallpaper.isShowWidgetsBox() && !wasCreated;
		if (needWidgetsOffer && myWidgetsOfferBox == null)
		{
			myWidgetsOfferBox = new WallpaperWidgetsOfferBox(myEngine);
		}
		DisplayUtil.nest (myHud, myWidgetsOfferBox, needWidgetsOffer);
		if (needWidgetsOffer)
		{
			// For example, width 2560 at dpiScale 2 gives min(2560, 1200) = 1200.
			myWidgetsOfferBox.getLabel().setMaxWidth (Math.min (myWidth, 600 * DeviceProfile.dpiScale));
			myWidgetsOfferBox.apply();
			
			float w = myWidgetsOfferBox.getWidth();
			
			myWidgetsOfferBox.setX ((float)Math.floor (myWidth/2 - w/2));
			myWidgetsOfferBox.setY ((float)Math.floor (myHeight/2 - myWidgetsOfferBox.getHeight()/2));
		}
		
		boolean am = OptionsWallpaperInspector.isVisible();
		RsControl inspector = myInspectorController.getView(); 
		// The inspector view is created on first visibility and added to the HUD once. After that
		// only its visibility changes.
		if (am && inspector == null) {
			inspector = myInspectorController.createView();
			myHud.addChild(inspector);
		}
		if (inspector != null) inspector.setVisible(am);
		if (am) {
			inspector.validate();
			// Aligns the inspector to the right edge. For example, width 2560, marginR 40 and
			// inspector width 600 give x = 1920.
			inspector.setX((float)Math.floor(this.getWidth() - marginR - inspector.getWidth()));
			inspector.setY((float)Math.floor(inspectorY));
			
			boolean isExpnaded = inspector.getHeight() + inspectorY + marginY > 0;
		}
		
		RsControl si = mySelectionIndicator;
		if (si.isVisible())
		{
			si.validate();
			si.setX ((float)Math.floor (getWidth()/2 - si.getWidth()/2));
			si.setY ((float)Math.floor (getHeight()/2 - si.getHeight()/2));
		}
		
		// The view is fetched here and used at the end to resize its screen's stage.
		WallpaperView wallpaperView = myEngine.getView();
		int stageWidth = stage.getWidth();
		int stageHeight = stage.getHeight();
		
		// Returns before the stage is resized when the surface has no size.
		if (stageWidth == 0 || stageHeight==0) {	// invisible
			D.severe("WallpaperViewController.doLayout(), stage.width=" + stageWidth + ", stage.height=" + stageHeight);
			return;
		}
		
		int shiftPixels = -1;
		if (OptionsWallpaper.isShiftEnabled())
		{
			shiftPixels = OptionsWallpaper.getShiftPixels();
			if (shiftPixels == -1)
			{
				LaunchBarSizeDetector sizeDetector = LaunchBarSizeDetector.geti();
				// The automatic shift is three quarters of the portrait launch bar height,
				// truncated to an int.
				shiftPixels = (int)(sizeDetector.getPortraitHeight() * 0.75f);
			}
		}
		boolean showBottomCover = shiftPixels != -1 && this.stage.isPortraitOrientation();
		DisplayUtil.nest(this, myBottomCover, showBottomCover);
		if (showBottomCover)
		{
			int h = (int)(120 * rs.lib.DeviceProfile.dpiScale);
			myBottomCover.setSize(stageWidth, h);
			myBottomCover.setX(0);
			// Places the cover just above the shifted area. The +1 extends it one pixel past the
			// reduced stage bottom.
			myBottomCover.setY(stageHeight - shiftPixels - h + 1);
		}
		else
		{
			// Without the cover, for example in landscape, no shift is applied.
			shiftPixels = -1;
		}
		
		int shlHeight = stageHeight;
		if (shiftPixels != -1) shlHeight -= shiftPixels;
		wallpaperView.screen.yostage.setSize(stageWidth, shlHeight);

		RsThreadManager.getCurrentThreadController().getDeferrer().apply();
		myEngine.requestRender();
    }
}
