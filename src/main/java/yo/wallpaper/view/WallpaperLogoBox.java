/*
 * Builds a tappable box that stacks a logo image, drawn over a translucent colored quad frame,
 * above a localized "Tap to remove" caption, all in a vertical layout. A press on the box does
 * only one thing: it invalidates the engine view's screen so that screen runs its layout again.
 * The motion listener is added in the constructor and removed in doDispose, so those two calls
 * must stay paired.
 */
package yo.wallpaper.view;

import rs.lib.DeviceProfile;
import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.RsSkinnedContainer;
import rs.lib.controls.layout.ILayout;
import rs.lib.controls.layout.VerticalLayout;
import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.Quad;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.UiMotionEvent;
import rs.lib.util.Timer;

import yo.lib.YoLibrary;
import yo.wallpaper.Wallpaper.Engine;

public class WallpaperLogoBox extends RsFlowContainer {
	private Timer myTimer;
	/**
	 * Runs for every motion event on the box but acts only on presses. Other motion phases leave
	 * the screen untouched.
	 */
	private EventListener onViewMotion = new EventListener() {
		@Override
		public void onEvent(Event event) {
			UiMotionEvent e = (UiMotionEvent)event;
			if (e.isPressed()) {
				myEngine.getView().screen.invalidate();
			}
		}
	};

	public BitmapText txt;
	private Engine myEngine;
	
	public WallpaperLogoBox(Engine e) {
		// createLayout is static because it is evaluated inside the super call, before any
		// instance field exists.
		super(createLayout());
		
		myEngine = e;
		
		RsFlowContainer c = new RsFlowContainer(new VerticalLayout());
		Sprite logo = YoLibrary.getThreadInstance().uiAtlas.createImage("wait_logo");
		logo.filtering = 1;
		c.addChild(logo);
		
		
		RsSkinnedContainer logoFrame = new RsSkinnedContainer(c);
		Quad color = new Quad();
		color.setColor(0x2192E);
		color.setAlpha(0.4f);
		logoFrame.setDefaultSkin(color);
		logoFrame.name = "logo";
		
		// The padding scales with screen density. For example, at dpiScale 2 the frame gets 20
		// pixels of right padding.
		logoFrame.paddingRight = 10 * DeviceProfile.dpiScale;
		
		addChild(logoFrame);

		txt = DisplayUtil.createSimpleTextField("small");
		txt.setText(RsLocale.get("Tap to remove"));
		txt.setColor(0x2192E);
		txt.setAlpha(0.4f);
		txt.setFiltering(1);
		addChild(txt);
		
		// The subscription to onMotion and setInteractive(true) are both set up here, together
		// with the removal in doDispose.
		onMotion.add(onViewMotion);
		setInteractive(true);
	}

	@Override
	protected void doDispose () {
		// Unsubscribes so a disposed box no longer invalidates the screen on presses.
		onMotion.remove(onViewMotion);
	}
	
	private static ILayout createLayout () {
		VerticalLayout v = new VerticalLayout();
		v.setHorizontalAlign(5);
		return v;
	}
	


}
