/*
 * Teaches swiping through time. It shows an instruction with a pulsing swipe arrow and a finger
 * that repeatedly mimics a rightward drag across the arrow. The step completes once enough swipes
 * have moved the displayed moment far enough ahead. Swipe-start events count swipes, while
 * swipe-end and moment-change events both call validateFinish, which checks the count and the time
 * offset. doStart subscribes to the touch controller and the moment, starts the 16 ms timer that
 * drives tick and disables the live button. doFinish reverses each of these and resets the counter
 * so a restarted step counts from zero.
 */
package yo.app.view.tutorial;

import rs.lib.DeviceProfile;
import rs.lib.color.CtvUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.TimerEvent;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Stage;
import rs.lib.texture.TextureAtlas;
import rs.lib.time.TimeUtil;
import rs.lib.util.Timer;

import yo.app.AppController;
import yo.app.model.AppModel;
import yo.app.view.AppView;
import yo.app.view.StageTouchController;

public class TimeScrollStep extends TutorialStepController {

   BitmapText myTxt;
   BitmapText myAgainTxt;
   DisplayObjectContainer myFingerImage;
   private Sprite myArrowMc;
   private float mySpriteScale;
   private long myStartMs;
   private EventListener tickAdapter = new EventListener() {

      @Override
      public void onEvent (Event event) {
         tick((TimerEvent)event);
      }
   };
   private EventListener onMomentChange = new EventListener() {

      @Override
      public void onEvent (Event event) {
         validateFinish();
      }
   };
   private EventListener onStageSwipeStart = new EventListener() {

      @Override
      public void onEvent (Event event) {
         boolean swipeRightToLeft = (Boolean)event.data;
         // Only swipes whose event data is false are counted; a right-to-left swipe leaves the
         // count unchanged.
         if (!swipeRightToLeft) myStageSwipeCount++;
      }
   };
   private EventListener onStageSwipeEnd = new EventListener() {

      @Override
      public void onEvent (Event event) {
         validateFinish();
      }
   };
   float myStageSwipeCount = 0;
   private Timer myTimer = new Timer(16);


   public TimeScrollStep (TutorialController host) {
      super(host);
   }

   @Override
   protected void doStart () {
      AppModel model = myHost.getApp().getModel();
      AppView view = myHost.getApp().getView();
      AppController controller = myHost.getApp().getController();

      mySpriteScale = 1;
      if (DeviceProfile.isTablet) {
         mySpriteScale = 1.5f;
      }
      myTxt = myHost.createTextField("medium");
      myHost.getTextSprite().addChild(myTxt);
      String tf = RsLocale.get("Swipe the screen to see weather changes over time");
      myTxt.setText(tf);
      myTxt.align = 1;

      myAgainTxt = myHost.createTextField("medium");
      myAgainTxt.setText(RsLocale.get("And one more time"));
      TextureAtlas iconsAtlas = myHost.getApp().tutorialAtlasTask.getAtlas();
      myArrowMc = iconsAtlas.createImage("swipe_arrow");
      float finScale = mySpriteScale * DeviceProfile.dpiScale;
      myArrowMc.setScaleX(finScale);
      myArrowMc.setScaleY(finScale);
      myHost.getOverlay().addChild(myArrowMc);
      myFingerImage = iconsAtlas.createImage("finger");
      myFingerImage.setPivotX(72);
      myFingerImage.setPivotY(7);
      // 0.5235988 equals π/6, a 30 degree tilt when read as radians.
      myFingerImage.setRotation(0.5235988f);
      myFingerImage.setScaleX(mySpriteScale * DeviceProfile.dpiScale);
      myFingerImage.setScaleY(mySpriteScale * DeviceProfile.dpiScale);
      myHost.getOverlay().addChild(myFingerImage);
      StageTouchController touchController = controller.getViewController().getStageTouchController();
      touchController.onStageSwipeStart.add(onStageSwipeStart);
      touchController.onStageSwipeEnd.add(onStageSwipeEnd);
      model.getMomentModel().moment.onChange.add(onMomentChange);
      layout();

      myStartMs = System.currentTimeMillis();
      myTimer.start();
      myTimer.onTick.add(tickAdapter);

      // The live button stays non-interactive while this step runs; doFinish turns it back on.
      view.screen.getLiveButtonController().setInteractive(false);
   }

   @Override
   protected void doFinish () {
      myTimer.stop();
      myTimer.onTick.remove(tickAdapter);
      AppModel model = myHost.getApp().getModel();
      AppView view = myHost.getApp().getView();
      AppController controller = myHost.getApp().getController();

      StageTouchController touchController = controller.getViewController().getStageTouchController();
      touchController.onStageSwipeStart.remove(onStageSwipeStart);
      touchController.onStageSwipeEnd.remove(onStageSwipeEnd);
      model.getMomentModel().moment.onChange.remove(onMomentChange);
      myHost.getTextSprite().removeChild(myTxt);
      if (myAgainTxt.parent != null) myHost.getTextSprite().removeChild(myAgainTxt);
      myHost.getOverlay().removeChild(myArrowMc);
      myHost.getOverlay().removeChild(myFingerImage);
      myStageSwipeCount = 0;

      view.screen.getLiveButtonController().setInteractive(true);
   }

   @Override
   public void layout () {
      Stage stage = myHost.getApp().getView().getStage();
      float stageWidth = stage.getWidth();

      boolean isLandscape = stage.getWidth() < stage.getHeight();

      float yOffset = 490;
      float yTabletOffset = 200;
      BitmapText txt = myTxt;

      float maxWidth = 550;
      if (DeviceProfile.isTablet) {
         yOffset = 1000;
         yTabletOffset = 700;
         maxWidth = 1000;
      }

      txt.setMaxWidth(maxWidth * DeviceProfile.dpiScale);

      float x = (float)Math.floor(stageWidth / 2);
      float y = yOffset * DeviceProfile.dpiScale;
      // When width is not below height the second offset applies; e.g. a phone with dpiScale 2
      // gets 200 * 2 = 400 px.
      if (!isLandscape) y = yTabletOffset * DeviceProfile.dpiScale;
      float yspread = 10;
      txt.setX(x);
      txt.setY((float)Math.floor(y));
      // The arrow goes 10 dp below the text's bottom, and the finger rests at the arrow's vertical
      // middle, 40 dp right of its left edge, which is the same point tick starts each drag from.
      float txtBottom = y + txt.getHeight();

      y = txtBottom + yspread * DeviceProfile.dpiScale;

      myArrowMc.setY(y);
      myArrowMc.setX(stageWidth / 2 - myArrowMc.getWidth() / 2);
      if (myAgainTxt.parent != null) {
         myAgainTxt.setX(stageWidth / 2 - myAgainTxt.getWidth() / 2);
         // The again text is bottom-aligned with the instruction text so it covers the same area.
         myAgainTxt.setY(myTxt.getY() + myTxt.getHeight() - myAgainTxt.getHeight());
      }

      y += myArrowMc.getHeight() / 2;
      myFingerImage.setY(y);
      myFingerImage.setX(myArrowMc.getX() + 40 * DeviceProfile.dpiScale);
   }

   final void tick (TimerEvent event) {
      float phase = (System.currentTimeMillis() % 1000) / 1000f;
      float alpha = Math.abs(phase - 0.5f);
      float a = 2 * alpha;
      // Arrow alpha pulses once per second between 1 at phase 0 and 0.5 at phase 0.5; e.g. phase
      // 0.25 gives 0.75.
      float velocity = 0.5f + a * 0.5f;
      float[] t = Stage.getThreadInstance().v;
      CtvUtil.alphaTransform(t, velocity);
      myArrowMc.setColorTransform(t);

      long time = System.currentTimeMillis() - myStartMs;
      float x = myArrowMc.getX() + 40 * DeviceProfile.dpiScale;
      float y = myArrowMc.getY() + myArrowMc.getHeight() / 2;

      if (myFingerImage.isVisible()) {
         // The finger animation repeats every 4000 ms: rest for 0–0.05, press (scale 1 to 0.85)
         // for 0.05–0.1, drag for 0.1–0.7, release (0.85 back to 1) for 0.7–0.75, then hold at the
         // end point until the cycle restarts.
         phase = Math.abs((time % 4000) / (float)4000);
         float fingScale = 1;


         float endX =  myArrowMc.getX() + myArrowMc.getWidth() +  20 * DeviceProfile.dpiScale; 
		 float endY = y;
		 
         if (phase < 0.05) { // 0 - 0.05
         } else if (phase < 0.1) { // .05 - 0.10
            fingScale = 1 - (phase - 0.05f) / (0.05f) * 0.15f;
         } else if (phase < 0.7) {
            fingScale = 0.85f;

            phase -= 0.1f;
            // Remaps 0.1–0.7 onto 0–1; e.g. phase 0.4 gives 0.3 / 0.6 = 0.5, placing the finger
            // halfway between start and end.
            phase /= 0.6f;
            x = x + (endX - x) * phase;
            y = endY;
         } else if (phase < 0.75) {
            // At phase 0.7 this yields 0.85 and at 0.75 it yields 1, so the release begins at the
            // press scale without a jump.
            fingScale = 1 - (0.75f - phase) / (0.05f) * 0.15f;

            x = endX;
            y = endY;
         } else {
			 x = endX;
	         y = endY;
         }
         myFingerImage.setX(x);
         myFingerImage.setY(y);
         fingScale *= mySpriteScale;
         myFingerImage.setScaleX(fingScale * DeviceProfile.dpiScale);
         myFingerImage.setScaleY(fingScale * DeviceProfile.dpiScale);
      }
   }

   final void validateFinish () {
      AppModel model = myHost.getApp().getModel();
      // Whole hours between the moment's requested time and now, truncated by long division; e.g.
      // 5 h 59 min ahead gives 5, while 6 h gives 6.
      long delta = (model.getMomentModel().moment.requestGmt().getTime() - TimeUtil.createGmt().getTime()) / (3600 * 1000);
      // Both conditions must hold: at least two counted swipes and more than five whole hours
      // ahead. A time in the past gives a negative delta and never completes.
      if (myStageSwipeCount >= 2 && delta > 5) {
         complete();
      }
   }

}
