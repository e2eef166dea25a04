package rs.lib.pixi;

/**
 * A display object that draws itself with its own GL calls. The renderer runs doInit() once per
 * GL context before the first doRender().
 */
public abstract class CustomRenderable extends DisplayObject {

	public CustomRenderable() {
		super();
		// RenderCache draws only objects that have myRenderable set.
		myRenderable = true;
	}

	/**
	 * Creates the GL resources (programs, buffers).
	 */
	public abstract void doInit();

	/**
	 * @param matrix column-major 4x4 matrix from this object's local pixels to clip space.
	 */
	public abstract void doRender(float[] matrix);

	/**
	 * Binds the texture to the current texture unit, uploading it first if needed.
	 * @return false when the texture has no pixels yet.
	 */
	protected boolean bindTexture(BaseTexture texture, int filtering) {
		// Works only while the object is on a stage that has a renderer.
		return stage.renderer.bindTexture(texture, filtering);
	}
}
