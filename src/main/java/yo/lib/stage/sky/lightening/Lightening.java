package yo.lib.stage.sky.lightening;

import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.texture.TextureAtlas;
import rs.lib.util.RandomUtil;

/**
 * The picture of a bolt: a horizontal one lights the clouds with one of the "h" frames, a
 * vertical one strikes with one of the "v" frames. It is shown for each flash of its bolt.
 */
public class Lightening extends DisplayObjectContainer {
	public static final int TYPE_VERTICAL = 0;
	public static final int TYPE_HORISONTAL = 1;

	private Bolt myBolt;
	private GOTOAndStop myHorizontalClip;
	private GOTOAndStop myVerticalClip;
	private GOTOAndStop myBody;

	/**
	 * The atlas holds the horizontal frames "h1", "h2"... and the vertical ones "v1", "v2"...
	 * The body starts as the clip of the bolt's type and stays hidden until a flash.
	 */
	public Lightening(Bolt bolt, TextureAtlas atlas) {
		myBolt = bolt;
		// The name follows the bolt's flavor, e.g. "lightening_left".
		name = "lightening_" + bolt.getFlavor();
		myHorizontalClip = GOTOAndStop.create(atlas, "h");
		myVerticalClip = GOTOAndStop.create(atlas, "v");
		// Hidden until show() or start().
		setVisible(false);
		setType(bolt.getType() == BoltBox.BOLT_TYPE_HORISONTAL ? TYPE_HORISONTAL : TYPE_VERTICAL);
	}

	public void dispose() {
		removeChildren();
		// With myBody cleared, a later setType() adds its clip again instead of taking it as
		// already there.
		myBody = null;
	}

	public Bolt getBolt() {
		return myBolt;
	}

	/**
	 * Makes the clip of the type the body, hanging from the middle of its top edge. A vertical
	 * bolt strikes anew on every call: a random frame, at the x of this object (the box moves it
	 * for each flash).
	 */
	public void setType(int type) {
		GOTOAndStop clip = type == TYPE_HORISONTAL ? myHorizontalClip : myVerticalClip;
		// An atlas without one prefix falls back to the other type's clip; with neither the body
		// stays null.
		if (clip == null) clip = type == TYPE_HORISONTAL ? myVerticalClip : myHorizontalClip;
		if (clip != myBody) {
			if (myBody != null) removeChild(myBody);
			myBody = clip;
			// With no frames at all there is nothing to add or place.
			if (myBody == null) return;
			addChild(myBody);
		}
		if (myBody == null) return;
		if (type == TYPE_VERTICAL) {
			// Both ends of rangeInt are included, so every frame from 0 to size - 1 can come up.
			myBody.gotoAndStop(RandomUtil.rangeInt(0, myBody.getLabels().size() - 1));
			myBody.setX(0);
		}
		// Pivot at half the width, so the object's x is the bolt's centre.
		myBody.setPivotX(myBody.getWidth() / 2);
	}

	/**
	 * The clip of the body, to pick its frame; null when the atlas has no frames.
	 */
	public GOTOAndStop getClip() {
		return myBody;
	}

	public GOTOAndStop getBody() {
		return myBody;
	}

	public void show() {
		setVisible(true);
	}

	public void hide() {
		setVisible(false);
	}

	/**
	 * A flash: the picture shows at full strength.
	 */
	public void start() {
		setAlpha(1);
		setVisible(true);
	}
}
