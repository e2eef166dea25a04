package yo.lib.stage.sky.space;

import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Sprite;
import rs.lib.texture.TextureAtlas;

/**
 * Sprite container for the sun: the crown (rays) under the disc, both pivoted at their centres.
 */
public class Sun extends DisplayObjectContainer {
	/**
	 * Diameter in pixels of the disc in its texture; the box scales the sun by the model's
	 * diameter over this.
	 */
	public float bodyDiameter = 32;
	public TextureAtlas atlas;
	private Sprite myBody;
	private Sprite myCrown;

	public Sun() {
		name = "Sun";
	}

	/**
	 * Without an atlas init does nothing, so getBody() and getCrown() stay null.
	 */
	public void init() {
		if (atlas == null) return;
		// The crown is added first so the disc is drawn over it.
		myCrown = atlas.createImage("sun_crown");
		myCrown.setPivotX(myCrown.getWidth() / 2);
		myCrown.setPivotY(myCrown.getHeight() / 2);
		addChild(myCrown);

		myBody = atlas.createImage("sun");
		myBody.setPivotX(myBody.getWidth() / 2);
		myBody.setPivotY(myBody.getHeight() / 2);
		addChild(myBody);
		// The texture width replaces the default of 32, which is kept only when there is no atlas.
		bodyDiameter = myBody.getWidth();
	}

	public Sprite getBody() {
		return myBody;
	}

	public Sprite getCrown() {
		return myCrown;
	}
}
