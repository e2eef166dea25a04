/*
 * Guides the user to press the live button. It shows an instruction, places a finger image under
 * the button and pulses the button's alpha on each timer tick. The step completes once the moment
 * model reports a live moment. doStart creates the text and finger, subscribes to moment changes
 * and starts the 16 ms timer; doFinish undoes each of these and restores the button to full alpha.
 * layout positions the finger before the text because the text's position is derived from the
 * finger's.
 */
package yo.app.view.tutorial;

import rs.lib.DeviceProfile;
import rs.lib.controls.RsButton;
import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.Point;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Stage;
import rs.lib.texture.TextureAtlas;
import rs.lib.util.Timer;

import yo.app.model.AppModel;
import yo.app.view.AppView;

public class LiveStep extends TutorialStepController {

   private BitmapText myTxt;
   private Timer myTimer = new Timer(16);
   private Sprite myFingerImage;
   private float mySpriteScale;

   private EventListener onMomentChange = new EventListener() {

      @Override
      public void onEvent (Event event) {
		// Moment changes that leave the time non-live are ignored, so only a return to live time
		// ends the step.
		if (!myHost.getApp().getModel().getMomentModel().moment.isLive()) return;
		complete();
      }
   };
   private EventListener tick = new EventListener() {

      @Override
      public void onEvent (Event event) {
         RsButton button = myHost.getApp().getView().screen.getLiveButtonController().getView();
         if (button == null) return;
         long time = System.currentTimeMillis();
         float phase = (time % 1000) / (float)1000;
         // Alpha follows a one-second triangle wave from 1 at phase 0 down to 0.5 at phase 0.5;
         // e.g. time % 1000 = 250 gives |0.25 - 0.5| * 2 = 0.5, so alpha 0.75.
         float alpha = Math.abs(phase - 0.5f);
         float a = 2 * alpha;
         button.setAlpha(0.5f + a * 0.5f);
      }
   };

   public LiveStep (TutorialController host) {
      super(host);
   }

   @Override
   protected void doStart () {
      AppModel model = myHost.getApp().getModel();
      mySpriteScale = 1;
      if (DeviceProfile.isTablet) {
         mySpriteScale = 1.2f;
      }
      myTxt = myHost.createTextField("medium");
      myHost.getTextSprite().addChild(myTxt);
      String tf = RsLocale.get("Press the 'LIVE' button to return to current time");
      myTxt.setText(tf);
      TextureAtlas iconsAtlas = myHost.getApp().tutorialAtlasTask.getAtlas();
      myFingerImage = iconsAtlas.createImage("finger");
      myFingerImage.setPivotX(72);
      myFingerImage.setPivotY(6);
      float finScale = mySpriteScale * DeviceProfile.dpiScale;
      myFingerImage.setScaleX(finScale);
      myFingerImage.setScaleY(finScale);
      myHost.getOverlay().addChild(myFingerImage);
      model.getMomentModel().moment.onChange.add(onMomentChange);
	  layout();
	  myTimer.start();
	  myTimer.onTick.add(tick);
   }

   @Override
   protected void doFinish () {
      myTimer.stop();
	  myTimer.onTick.remove(tick);
	  
      AppModel model = myHost.getApp().getModel();
      model.getMomentModel().moment.onChange.remove(onMomentChange);
      myHost.getTextSprite().removeChild(myTxt);
      myHost.getOverlay().removeChild(myFingerImage);
	  RsButton button = myHost.getApp().getView().screen.getLiveButtonController().getView();
	  // The pulse leaves the button at whatever alpha the last tick set, so it is reset here.
	  if (button != null) button.setAlpha(1);
   }

   @Override
   public void layout () {
      AppView view = myHost.getApp().getView();
      Stage stage = view.getStage();
      float stageHeight = stage.getHeight();
      float stageWidth = stage.getWidth();

      RsButton liveButton = view.screen.getLiveButtonController().getView();
      float _distance = 10;
      float distance = _distance * DeviceProfile.dpiScale;
      // Without a live button the finger is hidden and keeps its previous position, yet the text
      // below is still placed relative to it.
      myFingerImage.setVisible(liveButton != null);
      if (myFingerImage.isVisible()) {
         liveButton.validate();
         // Bottom centre of the button in its parent's coordinates, converted through global space
         // into the finger's parent so the finger's pivot lands there, then shifted down by
         // distance.
         Point tp = new Point(liveButton.getX() + liveButton.getWidth() / 2, liveButton.getY() + liveButton.getHeight());
         DisplayUtil.localToGlobal(liveButton.parent, tp, tp);
         Point pointInMyCoordinateSystem = DisplayUtil.globalToLocal(myFingerImage.parent, tp);
         float finX = pointInMyCoordinateSystem.x;
         float finY = pointInMyCoordinateSystem.y + distance;
         myFingerImage.setX(finX);
         myFingerImage.setY(finY);
      }

      BitmapText txt = myTxt;

      float ymargin = 20 * DeviceProfile.dpiScale;
      float maxWidth = Math.min(stageWidth - myFingerImage.getWidth() - ymargin, 800 * DeviceProfile.dpiScale);
      txt.setMaxWidth(maxWidth);
      // The text starts 10 dp right of the finger's right edge; the left edge is found by
      // subtracting the scaled pivot from the finger's x.
      float x = myFingerImage.getX() - myFingerImage.getPivotX() * myFingerImage.getScaleX() + myFingerImage.getWidth() + 10 * DeviceProfile.dpiScale;
      txt.setX(x);
      txt.setWidth(stageWidth - txt.getX());
      if (DeviceProfile.isTablet) {
         float tabY = 900 * DeviceProfile.dpiScale;
         // On tablets the text sits at 900 dp unless it would pass the bottom; e.g. with dpiScale
         // 1, stage height 800 and text height 60, 900 + 60 + 10 > 800, so y becomes 730.
         if ((tabY + txt.getHeight() + distance) > stageHeight) {
            txt.setY(stageHeight - (txt.getHeight() + distance));
         } else {
            txt.setY(tabY);
         }
      } else {
         // On phones the text is vertically centred on the finger, whose top edge is its y minus
         // the scaled pivot.
         txt.setY(myFingerImage.getY() - myFingerImage.getPivotY() * myFingerImage.getScaleY() + myFingerImage.getHeight() / 2 - (txt.getHeight()) / 2);
      }
   }

}
