package yo.lib.stage.sky.star;

import rs.lib.RandomGenerator;
import rs.lib.color.AlphaColor;
import rs.lib.color.ColorUtil;
import rs.lib.color.CtvUtil;
import rs.lib.event.DeltaEvent;
import rs.lib.pixi.BaseTexture;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Rectangle;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Stage;
import rs.lib.pixi.Texture;

import yo.lib.stage.sky.SkyPartBox;
import yo.lib.stage.sky.model.SkyModel;

/**
 * Stars of the night sky. They show as the sky overhead gets dark, are hidden by the overcast
 * sheet and fade into the mist toward the horizon. Their places come from a fixed seed, so the
 * sky keeps the same stars.
 */
public class StarBox extends SkyPartBox {
	private static final int STAR_COUNT = 120;
	private static final float FULL_VISIBLE_SKY_LUMINANCE = 0.05f;
	private static final float INVISIBLE_SKY_LUMINANCE = 0.2f;

	private DisplayObjectContainer myContent = new DisplayObjectContainer();
	private Sprite[] myStars;

	/**
	 * Place of each star as a share of the box width and height, and its own brightness.
	 */
	private float[] myStarX = new float[STAR_COUNT];
	private float[] myStarY = new float[STAR_COUNT];
	private float[] myStarBrightness = new float[STAR_COUNT];
	private AlphaColor myTempAlphaColor = new AlphaColor();

	public StarBox(SkyModel model) {
		super(model);
		name = "starBox";
		addChild(myContent);
		// A fixed seed, so the same stars come back on every run.
		RandomGenerator rnd = new RandomGenerator(0.7f);
		for (int i = 0; i < STAR_COUNT; i++) {
			myStarX[i] = rnd.random();
			// Stars stay in the top 90% of the box.
			myStarY[i] = rnd.random() * 0.9f;
			// Brightness is between 0.3 and 1.
			myStarBrightness[i] = 0.3f + rnd.random() * 0.7f;
		}
	}

	@Override
	protected void doSkyChange(DeltaEvent e) {
		invalidate();
	}

	@Override
	protected void doValidate() {
		update();
	}

	private void update() {
		float alpha = computeAlpha();
		// Stars are made only when first needed, and are hidden rather than removed when the alpha
		// drops to 0.
		myContent.setVisible(alpha > 0);
		if (alpha == 0) return;
		if (myStars == null) createStars();
		// No star texture loaded, nothing to draw.
		if (myStars == null) return;

		float[] v = Stage.getThreadInstance().v;
		for (int i = 0; i < STAR_COUNT; i++) {
			Sprite star = myStars[i];
			float y = myStarY[i] * myHeight;
			star.setX(myStarX[i] * myWidth);
			star.setY(y);
			float a = alpha * myStarBrightness[i];
			AlphaColor mist = getModel().getMistCover().getAlphaColorForY(y, myTempAlphaColor);
			// The mist alpha is capped at 1, so a star fades at most to invisible, never below.
			if (mist != null) a *= 1 - Math.min(1, mist.alpha);
			CtvUtil.fillVectorWithLightAndCover(v, 0xffffff, 0, a);
			star.setColorTransform(v);
		}
	}

	/**
	 * Full when the sky overhead is darker than luminance 0.05, none from 0.2 up, less as the sky
	 * gets overcast.
	 */
	private float computeAlpha() {
		if (getModel().isCoveredWithClouds()) return 0;
		float luminance = ColorUtil.getHumanLuminance(getModel().getGradient().get(0).color);
		// For example luminance 0.125 gives (0.2 - 0.125) / 0.15 = 0.5.
		float alpha = (INVISIBLE_SKY_LUMINANCE - luminance) / (INVISIBLE_SKY_LUMINANCE - FULL_VISIBLE_SKY_LUMINANCE);
		alpha = Math.max(0, Math.min(1, alpha));
		// For example overcast phase 0.5 halves the alpha.
		return alpha * (1 - getStageModel().getWeather().sky.getOvercastTransitionPhase());
	}

	private void createStars() {
		BaseTexture base = getStageModel().getCoreTextures().starTextureTask == null ? null : getStageModel().getCoreTextures().starTextureTask.getTexture();
		// Without the texture myStars stays null and the next update tries again.
		if (base == null) return;
		Texture texture = new Texture(base, new Rectangle(0, 0, base.getWidth(), base.getHeight()));
		myStars = new Sprite[STAR_COUNT];
		for (int i = 0; i < STAR_COUNT; i++) {
			Sprite star = new Sprite(texture);
			star.setPivotX(star.getWidth() / 2);
			star.setPivotY(star.getHeight() / 2);
			// Brighter stars are a little bigger.
			float scale = 0.5f + myStarBrightness[i] * 0.5f;
			star.setScaleX(scale);
			star.setScaleY(scale);
			myStars[i] = star;
			myContent.addChild(star);
		}
	}
}
