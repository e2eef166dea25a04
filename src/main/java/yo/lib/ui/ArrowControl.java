package yo.lib.ui;

import rs.lib.controls.RsControl;
import rs.lib.pixi.Rectangle;
import rs.lib.pixi.Sprite;

/**
 * An arrow image turned about its centre inside a square box as wide as the image is long, so the
 * box keeps its size, and the layout around it stays put, whatever the direction.
 */
public class ArrowControl extends RsControl {
	/**
	 * Set once here and never replaced, so setDirection always turns the image given to the
	 * constructor.
	 */
	private Sprite myImage;

	public ArrowControl(Sprite image) {
		myImage = image;
		Rectangle frame = image.getTexture().getFrame();
		// The pivot is in the image's own, unscaled units.
		image.setPivotX(frame.width / 2f);
		image.setPivotY(frame.height / 2f);
		// A 40 by 10 image gives a 40 by 40 box, with the image centre at 20, 20.
		float side = Math.max(image.getWidth(), image.getHeight());
		image.setX(side / 2);
		image.setY(side / 2);
		addChild(image);
		setSizeInternal(side, side, false);
	}

	/**
	 * Radians, clockwise on screen; 0 leaves the image as drawn in the atlas.
	 */
	public void setDirection(float value) {
		myImage.setRotation(value);
	}

	public Sprite getImage() {
		return myImage;
	}
}
