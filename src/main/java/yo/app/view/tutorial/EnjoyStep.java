/*
 * Shows the closing tutorial message, waits READ_DELAY ms so it can be read, then fades the text
 * out over FADE_DELAY ms and reports completion to the host. doStart creates the text and arms the
 * read timer. That timer's listener hands off to fadeOutToFinish, whose per-tick listener drives
 * the alpha and calls complete() at the end. doFinish stops both timers and detaches the text, so
 * it can run at any point in that sequence.
 */
package yo.app.view.tutorial;

import rs.lib.DeviceProfile;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.Stage;
import rs.lib.util.Timer;

public class EnjoyStep extends TutorialStepController {

   private static final long READ_DELAY = 2000;
   private BitmapText myTxt;
   private Timer myReadTimer;
   private EventListener onReadTime = new EventListener() {

      @Override
      public void onEvent (Event event) {
         // Detaches itself first so the fade is started only once for this read timer.
         myReadTimer.onTick.remove(onReadTime);
         fadeOutToFinish();
      }
   };
   private EventListener tickFade = new EventListener() {

      @Override
      public void onEvent (Event event) {
         long currentTime = System.currentTimeMillis();
         long delta = currentTime - myStartFadeMs;
         // Linear progress since the fade began; e.g. 500 ms into the 2000 ms fade gives 0.25, so
         // the text alpha becomes 0.75.
         float alpha = delta / (float)FADE_DELAY;
         if (alpha >= 1) {
            myFadeTimer.onTick.remove(tickFade);
            myFadeTimer.stop();
            onFadeComplete();
         } else {
            myTxt.setAlpha(1 - alpha);
         }
      }
   };
   private static final long FADE_DELAY = 2000;
   long myStartFadeMs;
   private Timer myFadeTimer = new Timer(1);
   

   public EnjoyStep (TutorialController host) {
      super(host);
   }

   @Override
   protected void doStart () {
      myTxt = myHost.createTextField("medium");
      myHost.getTextSprite().addChild(myTxt);
      String tf = RsLocale.get("Watch weather with pleasure");
      tf += "...";
      myTxt.setText(tf);
      myReadTimer = new Timer(READ_DELAY, 1);
      myReadTimer.onTick.add(onReadTime);
      myReadTimer.start();
      layout();
   }

   final void onFadeComplete () {
      complete();
   }

   final void fadeOutToFinish () {
      myStartFadeMs = System.currentTimeMillis();
      myFadeTimer.onTick.add(tickFade);
      myFadeTimer.start();
   }

   @Override
   protected void doFinish () {
      myReadTimer.onTick.remove(onReadTime);
      myReadTimer.stop();
      myFadeTimer.stop();
      myFadeTimer.onTick.remove(tickFade);
      myHost.getTextSprite().removeChild(myTxt);
   }

   @Override
   public void layout () {
      Stage stage = myHost.getApp().getView().getStage();
      float stageWidth = stage.getWidth();

      boolean isLandscape = stage.getWidth() < stage.getHeight();

      float yOffset = 490;
      float yTabletOffset = 250;
      BitmapText txt = myTxt;

      float wmargin = 20 * DeviceProfile.dpiScale;
      // Stage width less a 20 dp margin, capped at 1200 dp; e.g. dpiScale 2 on a 1000 px wide
      // stage gives min(960, 2400) = 960.
      float maxWidth = Math.min(stageWidth - wmargin, 1200 * DeviceProfile.dpiScale);
      txt.setMaxWidth(maxWidth);
      if (DeviceProfile.isTablet) {
         yOffset = 1000;
         yTabletOffset = 800;

      }

      float y = yOffset * DeviceProfile.dpiScale;
      // When width is not below height the second offset is used; e.g. a phone with dpiScale 2
      // gets 250 * 2 = 500 px.
      if (!isLandscape) y = yTabletOffset * DeviceProfile.dpiScale;
      float x = (float)Math.floor(stageWidth / 2 - txt.getWidth() / 2);
      txt.setX(x);
      txt.setY((float)Math.floor(y));
      y += txt.getHeight();
   }

}
