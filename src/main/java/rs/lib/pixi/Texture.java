package rs.lib.pixi;

/**
 * A rectangular region (the frame, in pixels) of a base texture; many textures may share one
 * base texture.
 */
public class Texture {

	/**
	 * Several textures may hold this same base texture; it is not owned here.
	 */
	private BaseTexture myBaseTexture;
	/**
	 * Kept by reference: later changes to the passed rectangle move this region.
	 */
	private Rectangle myFrame;

	public Texture(BaseTexture baseTexture, Rectangle frame) {
		myBaseTexture = baseTexture;
		myFrame = frame;
	}

	public BaseTexture getBaseTexture() {
		return myBaseTexture;
	}

	public Rectangle getFrame() {
		return myFrame;
	}
}
