package rs.lib.pixi;

import android.opengl.GLES20;

import rs.lib.D;

/**
 * GLSL ES 2.0 sources of the renderer and the shader compiler.
 */
public class Shaders {

	/**
	 * Sprite vertex: position in stage pixels, texture coordinate, and the colour multiplier
	 * (light) and offset (cover) of the vertex, with the world alpha already applied to both.
	 */
	public static final String SPRITE_VERTEX =
		"attribute vec2 aVertexPosition;" +
		"attribute vec2 aTexCoord;" +
		"attribute vec4 aLight;" +
		"attribute vec4 aCover;" +
		"uniform mat4 uProjMatrix;" +
		"varying vec2 vTexCoord;" +
		"varying vec4 vLight;" +
		"varying vec4 vCover;" +
		"void main() {" +
		"    gl_Position = uProjMatrix * vec4(aVertexPosition, 0.0, 1.0);" +
		"    vTexCoord = aTexCoord;" +
		"    vLight = aLight;" +
		"    vCover = aCover;" +
		"}";

	/**
	 * color = texture * light + cover, written premultiplied by its alpha.
	 */
	public static final String SPRITE_FRAGMENT =
		"precision mediump float;" +
		"uniform sampler2D uTexture;" +
		"varying vec2 vTexCoord;" +
		"varying vec4 vLight;" +
		"varying vec4 vCover;" +
		"void main() {" +
		"    vec4 c = clamp(texture2D(uTexture, vTexCoord) * vLight + vCover, 0.0, 1.0);" +
		"    gl_FragColor = vec4(c.rgb * c.a, c.a);" +
		"}";

	/**
	 * @param type GLES20.GL_VERTEX_SHADER or GLES20.GL_FRAGMENT_SHADER
	 * @return the shader id, 0 when the source does not compile (the log is reported).
	 */
	public static int compileShader(String source, int type) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		// glGetShaderiv writes the status into index 0 of this array.
		int[] status = {0};
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0) {
			D.severe("Shaders.compileShader() failed, type=" + type + ", log=" + GLES20.glGetShaderInfoLog(shader));
			// The failed shader object is deleted, so callers must treat the returned 0 as failure
			// and never use it.
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}
}
