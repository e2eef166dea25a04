/*
 * Panel inviting the user to add widgets. It shows a translucent skinned container holding a
 * padded message and a "Tap to continue" caption, plus a close button on the top-right corner. A
 * press on the container starts WidgetsOfferActivity. The close button turns off the show option
 * and invalidates the screen, and the screen's layout then unnests the box. A timer started in the
 * constructor sets the container visible on each tick. doLayout sizes the box to the container and
 * shows the close button only once widgets have been offered.
 */
package yo.wallpaper.view;

import android.content.Intent;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.controls.RsButton;
import rs.lib.controls.RsControl;
import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.RsSkinnedContainer;
import rs.lib.controls.layout.VerticalLayout;
import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.Quad;
import rs.lib.pixi.UiMotionEvent;
import rs.lib.util.Timer;

import yo.lib.YoLibrary;
import yo.wallpaper.Wallpaper.Engine;
import yo.wallpaper.model.options.OptionsWallpaper;

public class WallpaperWidgetsOfferBox extends RsControl {
	
	private static final long FADE_DELAY = 300000;
	private static final int STATE_WAITING = 0;
	private static final int STATE_FADING = 1;
	private static final long WAIT_DELAY = 60000;
	Timer myTimer;
	int myState = STATE_WAITING;
	Engine myEngine;
	RsSkinnedContainer myContainer;

	public BitmapText txt;
	
	private EventListener onCloseAction = new EventListener() {
		@Override
		public void onEvent(Event event) {
			D.p("onCloseAction()");
			// Clearing this option makes needWidgetsOffer false in the screen layouts, so the
			// invalidation that follows removes the box.
			OptionsWallpaper.setShowWidgetsBox(false);
			myEngine.getView().screen.invalidate();
		}
	};
	private BitmapText myLabel;
	private EventListener onViewMotion = new EventListener() {
		@Override
		public void onEvent(Event event) {
			UiMotionEvent e = (UiMotionEvent)event;
			if (e.isPressed())
			{
				showWidgetsOffer();
			}
		}
	};

	private EventListener tick = new EventListener() {
		@Override
		public void onEvent(Event event) {
			myContainer.setVisible(true);
			invalidate();
		}
	};

	private RsButton myCloseButton;

	public WallpaperWidgetsOfferBox (Engine e) {
		myEngine = e;
		
		VerticalLayout l = new VerticalLayout();
		l.setHorizontalAlign(5);
		
		RsFlowContainer fc = new RsFlowContainer(l);
		myContainer = new RsSkinnedContainer(fc);
		myContainer.init();
		addChild(myContainer);
		
		Quad quad = new Quad();
		quad.name = "color quad";
		quad.setColor(0x7db0);
		quad.setAlpha(0.6f);
		myContainer.setDefaultSkin(quad);
		
		RsButton rs = new RsButton();
		rs.init();
		// The inner button only carries the padded label. Presses are handled by the container's
		// onMotion listener.
		rs.setInteractive(false);
		// For example, at dpiScale 2 the padding is 100 pixels on each side.
		int pp = (int)(50*DeviceProfile.dpiScale);
		rs.setPaddingLeft(pp);
		rs.setPaddingRight(pp);
		rs.setPaddingTop(pp);
		rs.setPaddingBottom(pp);
		// The label is kept so that screens can set its maximum width through getLabel before
		// calling apply.
		myLabel = rs.requestLabel();
		myLabel.setText(RsLocale.get("Add YoWindow widgets - watch the weather forecast with comfort"));
		
		fc.addChild(rs);
		
		txt = DisplayUtil.createSimpleTextField("small");
		txt.setText(RsLocale.get("Tap to continue"));
		txt.setColor(0xffffff);
		fc.addChild(txt);
		
		myContainer.onMotion.add(onViewMotion);
		myContainer.setInteractive(true);
		myContainer.buttonMode = true;

		myCloseButton = new RsButton();
		myCloseButton.init();
		myCloseButton.setDefaultSkin(null);
		// Gives the icon-only button a touch area of at least 100dp each way, or 300 pixels at
		// dpiScale 3.
		myCloseButton.minTouchWidth = myCloseButton.minTouchHeight = 100 * DeviceProfile.dpiScale;
		myCloseButton.setDefaultIcon(YoLibrary.getThreadInstance().uiAtlas.createImage("close-button"));
		addChild(myCloseButton);
		
		myCloseButton.onAction.add(onCloseAction);
		
		myTimer = new Timer(WAIT_DELAY);
		myTimer.onTick.add(tick);
		myTimer.start();
	}

	@Override
	protected void doDispose() {
		// Removes every listener added in the constructor and stops the timer, so a tick cannot
		// change the container after disposal.
		myContainer.onMotion.remove(onViewMotion);
		myCloseButton.onAction.remove(onCloseAction);
		myTimer.onTick.remove(tick);
		myTimer.stop();
	}
	
	@Override
	protected void doLayout () {
		// The container is applied first, so its width and height are current when the box takes
		// its size.
		myContainer.apply();
		float w = myContainer.getWidth();
		setSize(w, myContainer.getHeight());
		
		boolean showCloseButton = OptionsWallpaper.wereWidgetsOffered();
		myCloseButton.setVisible(showCloseButton);
		if (showCloseButton) {
			myCloseButton.apply();
			// Centers the button on the box's top-right corner. For example, w = 800 with a 100 by
			// 100 button gives x = 750 and y = -50, half outside the box.
			myCloseButton.setX((float)Math.floor(w - myCloseButton.getWidth()/2));
			myCloseButton.setY((float)Math.floor(-myCloseButton.getHeight()/2));
		}
	}

	final void showWidgetsOffer () {
		Intent intent = new Intent();
		// Android requires this flag for startActivity when the calling Context is not an
		// Activity, which applies here because the engine's context is used.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(myEngine.getContext(), WidgetsOfferActivity.class);
		myEngine.getContext().startActivity(intent);
	}

	public BitmapText getLabel () {
		return myLabel;
	}

}
