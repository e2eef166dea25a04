/*
 * Draws the overcast cloud sheet and fades it in step with the weather's overcast transition
 * phase. Sky changes, and the content becoming visible, call update, which shows the sheet for a
 * non-zero phase and schedules validation. doValidate then sets the sheet size, the layer wind
 * speeds, light-tinted colours with alphas scaled by the phase, and a cover gradient tinted by the
 * air colour. init supplies the sheet's texture from the stage's core textures.
 */
package yo.lib.stage.sky.clouds;

import java.util.ArrayList;

import rs.lib.color.ColorUtil;
import rs.lib.event.DeltaEvent;
import rs.lib.graph.GradientControlPoint;
import rs.lib.util.RsUtil;

import yo.lib.model.weather.model.WeatherSky;
import yo.lib.stage.model.YoStageModelDelta;
import yo.lib.stage.sky.SkyPartBox;
import yo.lib.stage.sky.model.SkyModel;
import yo.lib.stage.sky.model.SkyModelDelta;

public class OvercastBox extends SkyPartBox {
    private DoubleBitmapCloudSheet mySheet;
    private float myTransitionPhase = 1;

    private static final int OVERCAST_FOREGROUND = 0xffffff;
    private static final int OVERCAST_BACKGROUND = SkyModel.BOTTOM_OVERCAST_COLOR;
    private int myForeground = OVERCAST_FOREGROUND;
    private int myBackground = OVERCAST_BACKGROUND;
    /**
     * Last values written into the cover gradient, kept so the gradient is only rebuilt when the
     * air colour or the top alpha really changes.
     */
    private float myLastTopCoverAlpha;
    private int myLastCoverColor;

    public OvercastBox(SkyModel skyModel) {
        super(skyModel);
        mySheet = new DoubleBitmapCloudSheet();
        mySheet.setForeground(myForeground);
        mySheet.setBackground(myBackground);
        // Setting a gradient here gives getCoverGradient the points that doValidate later edits.
        mySheet.setCoverGradient(mySheet.createDummyCoverGradient());
        mySheet.setVisible(false);
        mySheet.setPlay(false);
        this.addChild(mySheet);
    }

    public void init() {
        mySheet.setTexture(getStageModel().getCoreTextures().overcastTextureTask.getTexture());
    }

    @Override
    protected void doSkyChange(DeltaEvent e) {
        // Changes are ignored while the content is hidden; doContentVisible calls update when it
        // shows again, which catches up then.
        if (!isContentVisible()) return;

        SkyModelDelta skyDelta = (SkyModelDelta)e.delta;

        YoStageModelDelta delta = skyDelta.stageDelta;
        if (delta == null) return;

        if (delta.all || delta.weather || delta.light) {
            update();
        }
    }

    @Override
    protected void doContentPlay(boolean play) {
        mySheet.setPlay(play);
    }

    @Override
    protected void doContentVisible(boolean visible) {
        if (visible) {
            update();
        }
    }

    private void update() {
        WeatherSky sky = getStageModel().momentModel.weather.sky;
        myTransitionPhase = sky.getOvercastTransitionPhase();
        boolean vsbl = myTransitionPhase != 0;
        // Phase 0 hides the sheet, and the box itself must also be visible.
        mySheet.setVisible(isVisible() && vsbl);
        if (vsbl) this.invalidate();
    }

    @Override
    protected void doValidate() {
        if (mySheet.isVisible()) {

            WeatherSky sky = getStageModel().momentModel.weather.sky;
            myForeground = OVERCAST_FOREGROUND;
            myBackground = OVERCAST_BACKGROUND;

            mySheet.setSize((int) getWidth(), (int) getHeight());
            float windSpeed = getStageModel().getWindSpeed2d();
            // Missing wind counts as calm; the vertical speed is a random share, up to half, of
            // the horizontal one.
            if (Float.isNaN(windSpeed)) windSpeed = 0;
            setWindSpeedMs(windSpeed, (float) (windSpeed * 0.5f * Math.random()));

            // lights up or dims to night, applying overcast(transition alpha)
            float transitionPhase = myTransitionPhase;

            int coverColor = getStageModel().light.getOvercastSheetLightColor();
            int foreground = ColorUtil.multiply(myForeground, coverColor);
            int background = ColorUtil.multiply(myBackground, coverColor);

            // The phase is clamped to 0..1 and scales both alphas; e.g. phase 0.5 gives foreground
            // 0.45 and background 0.5.
            transitionPhase = Math.min(1, Math.max(0, transitionPhase));
            float foregroundAlpha = 0.9f*transitionPhase;
            float backgroundAlpha = 1f*transitionPhase;

            mySheet.setForeground(foreground, foregroundAlpha);
            mySheet.setBackground(background, backgroundAlpha);


            // we also recolor the cover gradient with the air color. We choose the alpha
            // of the top part of gradient according to the 500 m distance air alpha.
            ArrayList<GradientControlPoint> gradient = mySheet.getCoverGradient();

            int color = getStageModel().air.airColor;
            float topCoverAlpha = getStageModel().air.distanceAirAlpha(500);

            // The gradient is edited only when the top alpha moves by more than 0.01 or the colour
            // changes, so the cover is not rebuilt on every validation.
            if (Math.abs(myLastTopCoverAlpha - topCoverAlpha) > 0.01f || myLastCoverColor != color) {
                myLastTopCoverAlpha = topCoverAlpha;
                myLastCoverColor = color;
                GradientControlPoint topPoint = gradient.get(0);
                topPoint.color = color;
                topPoint.ratio = 204;
                topPoint.alpha = topCoverAlpha;

                GradientControlPoint bottomPoint = gradient.get(1);
                bottomPoint.color = color;
                bottomPoint.ratio = 255;
                bottomPoint.alpha = 1;
                mySheet.invalidateCoverGradient();
            }


        }

    }

    /**
     * Layer 0 drifts at 1.5 times the wind, and layer 1 moves the other way and faster: with speed
     * 4, layer 0 runs at 6 px/s and layer 1 at -18 px/s when mostly cloudy, else -36 px/s. Layer
     * 1's vertical speed is 3.5 or 2 times layer 0's.
     */
    private void setWindSpeedMs(float speed, float yspeed) {
        float scale = 1.5f;
        float layer1 = scale * speed;
        float layerY1 = scale * yspeed;


        mySheet.setLayerPixelPerSecond(0, layer1, layerY1);

        float layer2;
        float layerY2;

        if (RsUtil.equal(getStageModel().momentModel.weather.sky.clouds.getValue(), "mostlyCloudy")) {
            layer2 = layer1 * 3;
            layerY2 = layerY1 * 3.5f;
        }
        else {
            layer2 = layer1 * 6;
            layerY2 = layerY1*2;
        }

        mySheet.setLayerPixelPerSecond(1, -layer2, -layerY2);
    }


}
