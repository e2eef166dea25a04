package rs.lib.pixi;

/**
 * A sprite that shows one of its frames (textures) at a time. While playing it steps one frame
 * per rendered frame and loops; players such as MovieClipPlayer stop it and call gotoAndStop().
 */
public class MovieClip extends Sprite {

	private final Texture[] myTextures;
	private int myCurrentFrame = 0;
	private boolean myIsPlaying = false;

	public MovieClip(Texture[] textures) {
		// textures must not be empty; frame 0 is shown first.
		super(textures[0]);
		myTextures = textures;
		// Lets doUpdateTransform advance the frame while the clip is playing.
		myUpdateIsEnable = true;
	}

	public Texture[] getTextures() {
		return myTextures;
	}

	public int getNumFrames() {
		return myTextures.length;
	}

	/**
	 * 0-based index of the frame shown.
	 */
	public int getCurrentFrameIndex() {
		return myCurrentFrame;
	}

	/**
	 * Same as getCurrentFrameIndex().
	 */
	public int getCurrentFrame() {
		return myCurrentFrame;
	}

	/**
	 * Shows the frame with the 0-based index and stops playing; the index is clamped to the
	 * frames.
	 */
	public void gotoAndStop(int index) {
		myIsPlaying = false;
		setFrame(index);
	}

	public void play() {
		myIsPlaying = true;
	}

	public void stop() {
		myIsPlaying = false;
	}

	@Override
	protected void doUpdateTransform() {
		if (myIsPlaying) {
			// Wraps from the last frame back to 0, e.g. frame 9 of 10 goes to 0.
			setFrame((myCurrentFrame + 1) % myTextures.length);
		}
	}

	private void setFrame(int index) {
		// An index out of range shows the nearest end frame: -3 shows 0, and 12 with 10 frames
		// shows 9.
		index = Math.max(0, Math.min(myTextures.length - 1, index));
		myCurrentFrame = index;
		setTexture(myTextures[index]);
	}
}
