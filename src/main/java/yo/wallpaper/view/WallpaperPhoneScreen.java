/*
 * Phone variant of the wallpaper screen. After preload it creates a phone inspector controller,
 * and every layout pass then arranges the HUD and sizes the landscape stage. In order, doLayout
 * centers the lazily created widgets offer box, places the inspector at full width below the
 * status bar and centers the selection indicator. It then checks the stage size, shrinks the stage
 * by the shift amount in portrait while showing a bottom cover, and finally flushes deferred work
 * and requests a render.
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

public class WallpaperPhoneScreen extends WallpaperScreen {
	
	private WallpaperPhoneInspectorController myInspectorController;

    public WallpaperPhoneScreen(Engine e) {
		super(e);
    }
    
    @Override
    protected void doAfterPreload () {
		myInspectorController = new WallpaperPhoneInspectorController(myEngine.getModel());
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
		// The controller is created in doAfterPreload, so any layout pass that comes before
		// preload does nothing.
		if (myInspectorController == null) return;

		Stage stage = myEngine.getView().getStage();

		float margin = 5 * DeviceProfile.dpiScale;
		float marginX = margin;
		// For example, with a status bar of 48 and dpiScale 2, inspectorY = 48 + 10 + 225 = 283.
		float inspectorY = myStatusBarHeight+margin + 75*1.5f * DeviceProfile.dpiScale;

		boolean wasCreated = Host.geti().getModel().getWidgetInfos().wasCreated();
		// The offer appears only outside preview, only while the option is on, and only until a
		// widget has been created.
		boolean needWidgetsOffer = !myEngine.isPreview() && OptionsWallpaper.isShowWidgetsBox() && !wasCreated;
		
		if (needWidgetsOffer && myWidgetsOfferBox == null)
		{
			myWidgetsOfferBox = new WallpaperWidgetsOfferBox(myEngine);
		}
		// Nests or unnests the box in the HUD according to needWidgetsOffer, so clearing the
		// option removes the box on the next layout.
		DisplayUtil.nest (myHud, myWidgetsOfferBox, needWidgetsOffer);
		if (needWidgetsOffer)
		{
			// The label width is capped by the screen width minus 150dp and by 600dp. For example,
			// width 1080 at dpiScale 3 gives min(630, 1800) = 630.
			myWidgetsOfferBox.getLabel().setMaxWidth (Math.min (myWidth - 150 * DeviceProfile.dpiScale, 600 * DeviceProfile.dpiScale));
			// apply runs before the size is read, so the width reflects the new label limit.
			myWidgetsOfferBox.apply();
			
			float w = myWidgetsOfferBox.getWidth();
			
			myWidgetsOfferBox.setX ((float)Math.floor (myWidth/2 - w/2));
			myWidgetsOfferBox.setY ((float)Math.floor (myHeight/2 - myWidgetsOfferBox.getHeight()/2));
		}
		
		boolean am = OptionsWallpaperInspector.isVisible();
		RsControl inspector = myInspectorController.getView(); 
		// The view is created and added to the HUD only the first time the option is visible.
		// Later passes just toggle its visibility.
		if (am && inspector == null) {
			inspector = myInspectorController.createView();
			myHud.addChild(inspector);
		}
		if (inspector != null) inspector.setVisible(am);
		if (am) {
			inspector.validate();
			inspector.setX(marginX);
			inspector.setY((float)Math.floor(inspectorY));
			inspector.setWidth(this.getWidth() - marginX * 2);
			
			boolean isExpnaded = inspector.getHeight() + inspectorY + margin > 0;
		}
		
		RsControl si = mySelectionIndicator;
		if (si.isVisible())
		{
			si.validate();
			si.setX ((float)Math.floor (getWidth()/2 - si.getWidth()/2));
			si.setY ((float)Math.floor (getHeight()/2 - si.getHeight()/2));
		}
		
		int stageWidth = stage.getWidth();
		int stageHeight = stage.getHeight();
		
		// A zero-sized stage means the surface is not shown. The method logs and returns before
		// resizing yostage or requesting a render.
		if (stageWidth == 0 || stageHeight==0) {	// invisible
			D.severe ("WallpaperViewController.doLayout(), stage.width=" + stageWidth + ", stage.height=" + stageHeight);
			return;
		}
		
		int shiftPixels = -1;
		if (OptionsWallpaper.isShiftEnabled())
		{
			shiftPixels = OptionsWallpaper.getShiftPixels();
			// A stored value of -1 means automatic, which uses 75% of the portrait launch bar
			// height. For example, 144 gives 108.
			if (shiftPixels == -1)
			{
				LaunchBarSizeDetector sizeDetector = LaunchBarSizeDetector.geti();
				shiftPixels = (int)(sizeDetector.getPortraitHeight() * 0.75f);
			}
		}
		// The cover and shift apply only in portrait. Otherwise shiftPixels goes back to -1 below,
		// and the stage keeps its full height.
		boolean showBottomCover = shiftPixels != -1 && this.stage.isPortraitOrientation();
		DisplayUtil.nest(this, myBottomCover, showBottomCover);
		
		if (showBottomCover)
		{
			int h = (int)(120 * rs.lib.DeviceProfile.dpiScale);
			myBottomCover.setSize(stageWidth, h);
			myBottomCover.setX(0);
			// The cover sits just above the shifted area. For example, with stage 1920, shift 108
			// and h 240, y = 1573, so its bottom at 1813 reaches one pixel past the new stage
			// bottom at 1812.
			myBottomCover.setY(stageHeight - shiftPixels - h + 1);
		}
		else
		{
			shiftPixels = -1;
		}
		
		int shlHeight = stageHeight;
		if (shiftPixels != -1) shlHeight -= shiftPixels;
		// The shift is applied by reducing the stage height, not by moving the stage.
		myEngine.getView().screen.yostage.setSize(stageWidth, shlHeight);

		// Deferred work is flushed so the new sizes take effect before the render request.
		RsThreadManager.getCurrentThreadController().getDeferrer().apply();
		myEngine.requestRender();
    }

}
