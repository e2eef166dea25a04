/*
 * A Sprite with no texture, drawn as a colored rectangle that starts white and 1x1. Width and
 * height are measured as the spread of the four vertices' x and y coordinates, and setting one
 * keeps the other. Colors are written per vertex into the cover array with the light array zeroed.
 */
package rs.lib.pixi;

public class Quad extends Sprite {

	public Quad() {
		super(null);
		setColor(0xFFFFFF);
		setSize(1, 1);
	}

	@Override
	public float getWidth() {
		// x coordinates sit at even indexes of myVertices, for example x values 0, 10, 0, 10 give
		// a width of 10.
		float m = Util.min(myVertices[0], myVertices[2], myVertices[4], myVertices[6]);
		float M = Util.max(myVertices[0], myVertices[2], myVertices[4], myVertices[6]);
		return M - m;
	}

	@Override
	public void setWidth(float width) {
		setSize(width, getHeight());
	}

	@Override
	public float getHeight() {
		float m = Util.min(myVertices[1], myVertices[3], myVertices[5], myVertices[7]);
		float M = Util.max(myVertices[1], myVertices[3], myVertices[5], myVertices[7]);
		return M - m;
	}

	@Override
	public void setHeight(float height) {
		setSize(getWidth(), height);
	}

	@Override
	public void setColor(int color) {
		// Only the RGB bytes are used here; the alpha of each vertex is set to 1.
		if (myColor != color) {
			myColor = color;
			setVertexColor(0, color);
			setVertexColor(1, color);
			setVertexColor(2, color);
			setVertexColor(3, color);
		}
	}

	@Override
	public void setVertexColor(int vert, int color) {
		setVertexColor(vert, color, 1);
	}

	public void setVertexColor(int vert, int color, float alpha) {
		// Four floats per vertex in both arrays, for example 0xFF8000 gives covers 1.0, about
		// 0.502 and 0.
		int m = vert * 4;
		myLights[m + 0] = 0;
		myLights[m + 1] = 0;
		myLights[m + 2] = 0;
		myLights[m + 3] = 0;
		myCovers[m + 0] = ((color >>> 16) & 0xFF) / 255.0f;
		myCovers[m + 1] = ((color >> 8) & 0xFF) / 255.0f;
		myCovers[m + 2] = ((color) & 0xFF) / 255.0f;
		myCovers[m + 3] = alpha;
	}
	
	public void setVertexColor24(int vert, int color) {
		int m = vert * 4;
		myLights[m + 0] = 0;
		myLights[m + 1] = 0;
		myLights[m + 2] = 0;
		myLights[m + 3] = 0;
		myCovers[m + 0] = ((color >>> 16) & 0xFF) / 255.0f;
		myCovers[m + 1] = ((color >> 8) & 0xFF) / 255.0f;
		myCovers[m + 2] = ((color) & 0xFF) / 255.0f;
		// Unlike setVertexColor, the alpha comes from the top byte, so 0x80FFFFFF gives about
		// 0.502.
		myCovers[m + 3] = ((color >>> 24) & 0xFF) / 255.0f;
	}
	
}
