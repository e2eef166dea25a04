package yo.lib.stage.landscape.parts;

import rs.lib.color.CtvUtil;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Sprite;
import rs.lib.util.RsUtil;

import yo.lib.model.location.climate.SeasonMap;

/**
 * Ground that runs from near to far: its lowest edge is colored for the front distance, its top
 * edge for the back distance, and every sprite in between gets the distances of its own top and
 * bottom, so the air cover grows smoothly towards the horizon.
 */
public class AirCoveredPart extends StaticObjectPart {
	private float myBackDistance;
	private float myMinY;
	private float myMaxY;
	private float[] myTopCtv = CtvUtil.createVector();
	private float[] myBottomCtv = CtvUtil.createVector();

	public AirCoveredPart(String key, float frontDistance, float backDistance) {
		super(key, frontDistance);
		myBackDistance = backDistance;
	}

	/**
	 * Like StaticObjectPart: with a "snow_mc" child the body is ground and the snow layer shows
	 * only in winter; otherwise the whole content takes one material.
	 */
	@Override
	protected void doUpdate() {
		DisplayObjectContainer content = getContentDob();
		if (content == null) return;
		boolean winter = RsUtil.equal(stageModel.getDay().getSeasonId(), SeasonMap.SEASON_WINTER);
		DisplayObject snow = content.getChildByName("snow_mc");
		if (snow != null) {
			// The snow layer hides outside winter, unless snow is always on.
			snow.setVisible(winter || snowAlways);
			DisplayObject body = content.getChildByName("body_mc");
			if (body != null) cover(body, "ground");
			// A hidden snow layer is not recolored.
			if (winter || snowAlways) cover(snow, "snow");
			return;
		}
		boolean isSnow = snowAlways || (snowInWinter && winter);
		cover(content, isSnow ? "snow" : "ground");
	}

	private void cover(DisplayObject dob, String material) {
		// The extent is reset on each call, so the body and the snow layer each span the full
		// range from front to back.
		myMinY = Float.MAX_VALUE;
		myMaxY = -Float.MAX_VALUE;
		// Measured from the origin of dob's parent, with no scale.
		measure(dob, 0, 1);
		// Nothing to draw, or a flat strip: the front color alone.
		if (myMinY >= myMaxY) myMaxY = myMinY + 1;
		paint(dob, 0, 1, material);
	}

	/**
	 * Vertical extent of all visible sprites under dob, in dob's parent coordinates; rotation is
	 * left out.
	 */
	private void measure(DisplayObject dob, float y0, float scaleY) {
		// Hidden objects, with everything under them, are left out.
		if (!dob.isVisible()) return;
		float y = y0 + dob.getY() * scaleY;
		float s = scaleY * dob.getScaleY();
		if (dob instanceof Sprite) {
			// The sprite's own scale magnitude is divided out and the accumulated scale applied,
			// so a flipped sprite gets a negative h; min and max take both ends.
			float h = ((Sprite)dob).getHeight() / Math.abs(dob.getScaleY()) * s;
			myMinY = Math.min(myMinY, Math.min(y, y + h));
			myMaxY = Math.max(myMaxY, Math.max(y, y + h));
		}
		if (dob instanceof DisplayObjectContainer) {
			DisplayObjectContainer c = (DisplayObjectContainer)dob;
			for (int i = 0, n = c.children.size(); i < n; i++) {
				measure(c.getChildAt(i), y, s);
			}
		}
	}

	private void paint(DisplayObject dob, float y0, float scaleY, String material) {
		if (!dob.isVisible()) return;
		float y = y0 + dob.getY() * scaleY;
		float s = scaleY * dob.getScaleY();
		if (dob instanceof Sprite) {
			Sprite sprite = (Sprite)dob;
			float h = sprite.getHeight() / Math.abs(dob.getScaleY()) * s;
			// The top corners get the distance at the sprite's top y, the bottom corners the
			// distance at its bottom y.
			stageModel.findColorTransform(myTopCtv, findDistance(y), material);
			stageModel.findColorTransform(myBottomCtv, findDistance(y + h), material);
			// Vertices 0 and 1 are the top corners, 2 and 3 the bottom ones.
			sprite.setVertexColorTransform(0, myTopCtv);
			sprite.setVertexColorTransform(1, myTopCtv);
			sprite.setVertexColorTransform(2, myBottomCtv);
			sprite.setVertexColorTransform(3, myBottomCtv);
		}
		if (dob instanceof DisplayObjectContainer) {
			DisplayObjectContainer c = (DisplayObjectContainer)dob;
			for (int i = 0, n = c.children.size(); i < n; i++) {
				paint(c.getChildAt(i), y, s, material);
			}
		}
	}

	/**
	 * For example with front 10 and back 250, the top edge gives 250, the bottom edge 10 and the
	 * middle 130.
	 */
	private float findDistance(float y) {
		// A higher edge, with smaller y, is farther: the top gives t 0 and the back distance.
		float t = (y - myMinY) / (myMaxY - myMinY);
		// Clamped to 0..1, so the distance always stays between front and back.
		t = Math.max(0, Math.min(1, t));
		return myBackDistance + (myDistance - myBackDistance) * t;
	}
}
