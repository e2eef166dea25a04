/*
 * Lays a row of cloud sprites along the bottom edge of the sky while the weather is fair or partly
 * cloudy. Weather and visibility changes go through updateClouds, which shows or hides the content
 * and keeps a layout seed. Validation then rebuilds the row from that seed in randomize and tints
 * each sprite in updateLight. The sprites are made from the atlas on the first layout and reused
 * after that, so atlas must be set before then.
 */
package yo.lib.stage.sky.clouds;

import java.util.Date;

import rs.lib.D;
import rs.lib.RandomGenerator;
import rs.lib.RandomIndexPicker;
import rs.lib.color.CtvUtil;
import rs.lib.event.DeltaEvent;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Stage;
import rs.lib.pixi.Texture;
import rs.lib.texture.TextureAtlas;
import rs.lib.time.TimeUtil;
import rs.lib.util.RandomUtil;

import yo.lib.model.weather.model.WeatherSky;
import yo.lib.stage.model.YoStageModelDelta;
import yo.lib.stage.sky.SkyPartBox;
import yo.lib.stage.sky.model.SkyModel;
import yo.lib.stage.sky.model.SkyModelDelta;

public class HorizonCloudsBox extends SkyPartBox {
    private Sprite[] myClouds;
    /**
     * Layout seed; NaN marks that the row was hidden, so the next show derives a fresh seed from
     * the current time.
     */
    private float mySeed = 0;
    private int myLightColor = 0xffffff;

    private int myCover = 0xffffff;
    private static String[] CLOUD_NAMES = new String[] { "a1", "b", "c", "c2", "j" };
    public TextureAtlas atlas;
    private DisplayObjectContainer myContent;

    public HorizonCloudsBox(SkyModel skyModel) {
        super(skyModel);
        myContent = new DisplayObjectContainer();
        this.addChild(myContent);
    }

    @Override
    protected void doSkyChange(DeltaEvent e) {
        SkyModelDelta skyDelta = (SkyModelDelta)e.delta;
        YoStageModelDelta delta = skyDelta.stageDelta;
        if (delta == null) return;

        // A weather or full change can alter visibility and seed; a light-only change just
        // schedules validation, which lays the row out again from the kept seed and recolors it.
        if (delta.all || delta.weather) {
            updateClouds();
        }
        else if (delta.light) {
            invalidate();
        }
    }

    @Override
    protected void doContentVisible(boolean visible) {
        if (visible) {
            updateClouds();
        }
    }

    @Override
    protected void doValidate() {
        randomize(mySeed);
        updateLight();
    }

    private void updateClouds() {
        WeatherSky sky = getStageModel().momentModel.weather.sky;
        String clouds = sky.clouds.getValue();
        String cloudsNext = sky.cloudsNext.getValue();
        boolean isVisible = "fair".equals(clouds) || "partlyCloudy".equals(clouds);
        // While the overcast transition is not complete (phase not 1), the row also stays shown
        // when the next state is fair or partly cloudy.
        if (sky.getOvercastTransitionPhase() != 1 && ("fair".equals(cloudsNext) || "partlyCloudy".equals(cloudsNext))) {
            isVisible = true;
        }
        myContent.setVisible(isVisible);
        if (!isVisible) {
            mySeed = Float.NaN;
        }
        else {
            // A new seed is taken only when coming back from hidden; otherwise the kept seed is
            // reused.
            if (Float.isNaN(mySeed)) {
                Date gmt = getStageModel().momentModel.moment.requestGmt();
                mySeed = RandomUtil.seedMinuteIntervalForTime(gmt, 15f);
                // The second seed part is the day count mod 1000 scaled to 0..0.999; e.g. day
                // 19500 gives 500 and 0.5, so a minute-interval seed s becomes (s + 0.5) / 2.
                long dayCount = TimeUtil.getDayCount(gmt);
                dayCount = dayCount % 1000L;
                float seed2 = dayCount / (float)1000;
                mySeed = (mySeed + seed2)/2;
                invalidate();
            }
            else {
                invalidate();
            }
        }
    }

    private void updateLight() {
        myLightColor = getStageModel().light.getCloudsLightColor();
        myCover = getStageModel().air.distanceMistCover(4500);
        int len = myContent.children.size();
        for (int i = 0; i < len; i++)
        {
            Sprite image = (Sprite) myContent.getChildAt(i);
            this.updateCloudColorTransform(image);
        }
    }

    public void randomize(float seed) {
        myContent.removeChildren();
        RandomGenerator rnd = new RandomGenerator(seed);
        Sprite[] clouds = this.getClouds();
        int len = clouds.length;
        RandomIndexPicker picker = new RandomIndexPicker(len, len, len, seed);
        float right = 0;
        for (int i = 0; i < len; i++) {
            Sprite sprite = clouds[picker.getNextIndex()];
            // Scale is set to a fresh positive value before flipping, which also clears any flip
            // the reused sprite kept from an earlier layout.
            float scale = (float) (1 + rnd.random() * 0.4);
            sprite.setScaleX(scale);
            sprite.setScaleY(scale);
            boolean flipX = rnd.random() > 0.5;
            boolean flipY = rnd.random() > 0.5;
            if (flipX) {
                sprite.setScaleX(-sprite.getScaleX());
            }
            if (flipY) {
                sprite.setScaleY(-sprite.getScaleY());
            }
            float rotation = (rnd.random() * 20 - 10);
            rotation = (float) (rotation * Math.PI / 180);
            sprite.setRotation(rotation);
            // A negative margin overlaps the previous sprite: with random() 0.1 and a sprite 200
            // px wide, margin is -0.1 and left sits 20 px before the previous right edge.
            double margin = rnd.random() - 0.2;
            float left = (float) (right + margin * sprite.getWidth());
            // Stops when a sprite would start past the right edge, or just after one reaches past
            // it, so at most the last sprite overhangs.
            if (left > myWidth) break;
            // x and y address the sprite centre, because createClouds puts each pivot in the
            // middle.
            sprite.setX(sprite.getWidth() / 2 + left);
            // Lifts the sprite's bottom edge 20 px plus up to 40 times random() above the box
            // bottom.
            float rndY = -20 - rnd.random() * 40;
            sprite.setY(myHeight - sprite.getHeight() / 2 + rndY);
            myContent.addChild(sprite);
            right = left + sprite.getWidth();
            if (right > myWidth) break;
        }
    }

    /**
     * Gives the two vertices at one end of the sprite the light-and-cover vector built with a last
     * argument of 1, and the other two the vector built with 0.
     */
    private void updateCloudColorTransform(Sprite image) {
        // vertex pairs swap places when the sprite is flipped vertically
        boolean isFlipped = image.getScaleY() < 0;
        int bindex = isFlipped ? 2 : 0;
        int mindex = isFlipped ? 3 : 1;
        int maxindex = isFlipped ? 0 : 2;
        int nindex = isFlipped ? 1 : 3;

        float[] colorTransform = Stage.getThreadInstance().v;
        CtvUtil.fillVectorWithLightAndCover(colorTransform, myLightColor, myCover, 1);
        image.setVertexColorTransform(bindex, colorTransform);
        image.setVertexColorTransform(mindex, colorTransform);

        CtvUtil.fillVectorWithLightAndCover(colorTransform, myLightColor, myCover, 0);
        image.setVertexColorTransform(maxindex, colorTransform);
        image.setVertexColorTransform(nindex, colorTransform);
    }

    /**
     * If the atlas is missing, createClouds logs it and returns null, so the next call tries
     * again.
     */
    private Sprite[] getClouds() {
        if (myClouds == null) {
            myClouds = createClouds();
        }
        return myClouds;
    }

    private Sprite[] createClouds() {
        Sprite[] sprites = null;
        if (atlas == null) {
            D.severe("HorizonCloudsBox, atlas missing");
        }
        else {
            int len = CLOUD_NAMES.length;
            sprites = new Sprite[len];
            for (int i = 0; i < len; i++) {
                name = CLOUD_NAMES[i];
                Texture texture = atlas.createTexture(name);
                Sprite image = new Sprite(texture);
                image.setPivotX(image.getWidth() / 2);
                image.setPivotY(image.getHeight() / 2);
                sprites[i] = image;
            }
        }
        return sprites;
    }
}
