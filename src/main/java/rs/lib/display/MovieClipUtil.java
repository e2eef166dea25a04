package rs.lib.display;

import rs.lib.pixi.MovieClip;

/**
 * Copies of movie clips that share their textures with the originals.
 */
public class MovieClipUtil {

	/**
	 * New clips over the same textures, with the name, position, pivot and scale of the originals.
	 */
	public static MovieClip[] cloneArray(MovieClip[] clips) {
		MovieClip[] result = new MovieClip[clips.length];
		for (int i = 0; i < clips.length; i++) {
			result[i] = clone(clips[i]);
		}
		return result;
	}

	private static MovieClip clone(MovieClip mc) {
		// Alpha and visibility are not carried over.
		MovieClip result = new MovieClip(mc.getTextures());
		result.name = mc.name;
		result.setX(mc.getX());
		result.setY(mc.getY());
		result.setPivotX(mc.getPivotX());
		result.setPivotY(mc.getPivotY());
		result.setScaleX(mc.getScaleX());
		result.setScaleY(mc.getScaleY());
		return result;
	}
}
