/*
 * Overlays a clip on one cumulus cloud and animates it on a 66 ms timer. For the first 2000 ms the
 * clip fades in while the cloud image fades out; it then holds until myLifeIntervalMs, fades back
 * over 2000 ms and disposes itself. Each tick starts from the host's current colour vector and
 * also sets scale, pivot and a gentle rocking and bobbing motion.
 */
package yo.lib.stage.sky.clouds.classicCloudField;

import rs.lib.D;
import rs.lib.color.CtvUtil;
import rs.lib.display.RsDisplayObject;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.MovieClip;
import rs.lib.util.MathUtil;
import rs.lib.util.Timer;

public class AmelieCloud extends RsDisplayObject {
    MovieClip myClipSet;
    ClassicCumulusCloud myCloud;
    float myWidth;
    float myHeight;
    float[] colorTransformVector = CtvUtil.createVector();
    float myLifeIntervalMs = 15000;
    boolean myFlipX = false;
    boolean myFlipY = false;
    long myStartMs = 0;
    float myAngleAmplitude = 0;
    private Timer myPlayTimer;

    public AmelieCloud(ClassicCumulusCloud cloud, MovieClip mc) {
        myPlayTimer = new Timer(66);
        myPlayTimer.onTick.add(playTick);
        myCloud = cloud;
        myClipSet = mc;
        this.addChild(mc);
        myWidth = mc.getWidth() / mc.getScaleX();
        myHeight = mc.getHeight() / mc.getScaleY();

        // Speeds under 40 are raised to 40, so the rocking amplitude is at least 2 degrees; speed
        // 100 gives 5 degrees.
        float speed = cloud.getSpeed();
        if (speed < 40) speed = 40;
        myAngleAmplitude = speed / 20;

        myPlayTimer.start();
        myStartMs = System.currentTimeMillis();
    }

    private EventListener playTick = new EventListener(){
        @Override
            public void onEvent(Event event) {
            long ms = System.currentTimeMillis() - myStartMs;
            // The host vector is copied again before each alpha multiply, because alphaMultiply
            // changes the vector in place and the clip and the image need different alphas.
            float vec[] = myCloud.getHost().getColorTransformVector();
            CtvUtil.copy(vec, colorTransformVector);
            if (ms < 2000) {
                myClipSet.setVisible(true);
                float alpha = MathUtil.linearReflection(ms, 0, 2000, 0, 1);
                D.p("alpha=" + alpha + ", name=" + myCloud.name);
                CtvUtil.alphaMultiply(colorTransformVector, alpha);
                myClipSet.setColorTransform(colorTransformVector);
                CtvUtil.copy(vec, colorTransformVector);
                CtvUtil.alphaMultiply(colorTransformVector, Math.max(0, 1-alpha));
                myCloud.image.setColorTransform(colorTransformVector);
            }
            else if (ms > myLifeIntervalMs) {
                float fadeMs = ms - myLifeIntervalMs;
                if (fadeMs < 2000) {
                    float alpha = MathUtil.linearReflection(fadeMs, 0, 2000, 0, 1);
                    CtvUtil.alphaMultiply(colorTransformVector, Math.max(0, 1-alpha));
                    myClipSet.setColorTransform(colorTransformVector);
                    CtvUtil.copy(vec, colorTransformVector);
                    CtvUtil.alphaMultiply(colorTransformVector, alpha);
                    myCloud.image.setColorTransform(colorTransformVector);
                }
                else {
                    CtvUtil.alphaMultiply(colorTransformVector, 1);
                    myCloud.image.setColorTransform(colorTransformVector);
                    dispose();
                }
            }

            else {
                // During the hold the clip keeps the transform from its last fade-in tick.
                myCloud.image.setColorTransform(colorTransformVector);
                colorTransformVector[3] = 0;
                myCloud.image.setColorTransform(colorTransformVector);
            }

            float sign = myFlipX ? -1 : 1;
            float signY = myFlipY ? -1 : 1;
            // Scale follows the cloud image's current height over the clip's unscaled height, and
            // the sign applies the flips.
            float scale = myCloud.image.getHeight() / myHeight;
            setScaleX(sign*scale);
            setScaleY(signY*scale);

            setPivotX(myWidth / 2);
            setPivotY(myHeight / 2);

            float x = myWidth / 2;
            float y = myHeight / 2;

            float angle = (float) (myAngleAmplitude * Math.sin(ms / 1000f));
            setRotation((float) (angle * Math.PI / 180));
            setX(x);
            setY(y + (float)(2 * Math.sin(ms * 2f / 1000f)));
        }
    };

    /**
     * Needs a parent, since it removes itself from it; clearing the cloud's link lets that cloud
     * take a new clip.
     */
    public void dispose() {
        myPlayTimer.stop();
        myPlayTimer.onTick.remove(playTick);
        myCloud.setAmelieCloud(null);
        this.removeChild(myClipSet);
        this.parent.removeChild(this);
    }

    public void setFlipX(boolean flip) {
        myFlipX = flip;
    }

    public void setFlipY(boolean flip) {
        myFlipY = flip;
    }

    public MovieClip getClipSet()
    {
        return myClipSet;
    }
}
