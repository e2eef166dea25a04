package yo.lib.stage.sky.clouds;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import rs.lib.D;
import rs.lib.graph.GradientControlPoint;
import rs.lib.pixi.BaseTexture;
import rs.lib.pixi.CustomRenderable;
import rs.lib.pixi.Shaders;

/**
 * A cloud sheet drawn in one pass from two layers of the same repeated cloud texture, each
 * drifting at its own speed (the second one at a larger scale). Cloud density, the texture's
 * alpha of either layer, mixes the foreground color over the flat background color. A vertical
 * cover gradient (air color) is laid over it: its alpha says how much the sheet turns to the
 * gradient color at that height.
 */
public class DoubleBitmapCloudSheet extends CustomRenderable {
	/**
	 * The second layer shows the texture this many times larger.
	 */
	private static final float LAYER1_SCALE = 1.6f;

	// vertex pos x, y, cover r, g, b, a
	private static final int VERTEX_LENGTH = 6;

	/**
	 * Texture coordinates come from pixel positions: layer 0 repeats every uTexSize pixels, layer
	 * 1 every 1.6 times that, each shifted by its offset.
	 */
	private static final String vsSource =
		"attribute vec2 aVertexPosition;" +
			"attribute vec4 aCover;" +
			"uniform mat4 uMVMatrix;" +
			"uniform vec2 uTexSize;" +
			"uniform vec4 uOffsets;" +
			"varying vec2 vTex0;" +
			"varying vec2 vTex1;" +
			"varying vec4 vCover;" +
			"void main() {" +
			"    gl_Position = uMVMatrix * vec4(aVertexPosition, 0.0, 1.0);" +
			"    vTex0 = (aVertexPosition - uOffsets.xy) / uTexSize;" +
			"    vTex1 = (aVertexPosition - uOffsets.zw) / (uTexSize * " + LAYER1_SCALE + ");" +
			"    vCover = aCover;" +
			"}";

	/**
	 * Density is the denser of the two layers; the foreground lies over the background. With d 0.5
	 * and both alphas 1, af 0.5, ab 0.5, a 1 and c is their average. The output is premultiplied
	 * for the blend mode set in doRender().
	 */
	private static final String fsSource =
		"precision mediump float;" +
			"uniform sampler2D uTexture;" +
			"uniform vec4 uForeground;" +
			"uniform vec4 uBackground;" +
			"uniform float uAlpha;" +
			"varying vec2 vTex0;" +
			"varying vec2 vTex1;" +
			"varying vec4 vCover;" +
			"void main() {" +
			"    float d = max(texture2D(uTexture, vTex0).a, texture2D(uTexture, vTex1).a);" +
			"    float af = d * uForeground.a;" +
			"    float ab = uBackground.a * (1.0 - af);" +
			"    float a = af + ab;" +
			"    vec3 c = a > 0.0 ? (uForeground.rgb * af + uBackground.rgb * ab) / a : uBackground.rgb;" +
			"    c = mix(c, vCover.rgb, vCover.a);" +
			"    a *= uAlpha;" +
			"    gl_FragColor = vec4(c * a, a);" +
			"}";

	private BaseTexture myTexture;
	private int myWidth = 0;
	private int myHeight = 0;

	private float[] myForeground = {1, 1, 1, 1};
	private float[] myBackground = {1, 1, 1, 1};

	/**
	 * Speed (pixels per second) and current offset of each layer, x and y.
	 */
	private float[] mySpeeds = new float[4];
	private float[] myOffsets = new float[4];

	private ArrayList<GradientControlPoint> myCoverGradient;

	private boolean myIsPlay = true;
	private long myPrevTime = 0;

	private FloatBuffer myVertexBuffer;
	private int myVertexCount;

	private int myShader;
	private int myVertexPositionId;
	private int myCoverId;
	private int myMatrixUniform;
	private int myTexSizeUniform;
	private int myOffsetsUniform;
	private int myForegroundUniform;
	private int myBackgroundUniform;
	private int myAlphaUniform;

	public DoubleBitmapCloudSheet() {
		// Starting from now makes the first frame's dt small instead of the time since the epoch.
		myPrevTime = (long) (System.currentTimeMillis() / D.slowFactor);
	}

	@Override
	public void doInit() {
		int vs = Shaders.compileShader(vsSource, GLES20.GL_VERTEX_SHADER);
		int fs = Shaders.compileShader(fsSource, GLES20.GL_FRAGMENT_SHADER);
		myShader = GLES20.glCreateProgram();
		GLES20.glAttachShader(myShader, vs);
		GLES20.glAttachShader(myShader, fs);
		GLES20.glLinkProgram(myShader);

		myVertexPositionId = GLES20.glGetAttribLocation(myShader, "aVertexPosition");
		myCoverId = GLES20.glGetAttribLocation(myShader, "aCover");
		myMatrixUniform = GLES20.glGetUniformLocation(myShader, "uMVMatrix");
		myTexSizeUniform = GLES20.glGetUniformLocation(myShader, "uTexSize");
		myOffsetsUniform = GLES20.glGetUniformLocation(myShader, "uOffsets");
		myForegroundUniform = GLES20.glGetUniformLocation(myShader, "uForeground");
		myBackgroundUniform = GLES20.glGetUniformLocation(myShader, "uBackground");
		myAlphaUniform = GLES20.glGetUniformLocation(myShader, "uAlpha");
	}

	@Override
	public void doRender(float[] matrix) {
		long time = (long) (System.currentTimeMillis() / D.slowFactor);
		// While paused the layers stand still.
		float dt = myIsPlay ? (time - myPrevTime) / 1000f : 0;
		// The time is stored before any early return, so a sheet that was hidden or had no texture
		// does not jump when it is drawn again.
		myPrevTime = time;

		if (!isVisible() || myTexture == null || myWidth == 0 || myHeight == 0) return;
		float tw = myTexture.getWidth();
		float th = myTexture.getHeight();
		// A texture with no size would give a zero period in moveLayers and in the shader.
		if (tw <= 0 || th <= 0) return;
		moveLayers(dt, tw, th);

		if (!bindTexture(myTexture, 1)) return;
		// Vertices are rebuilt lazily after a size or gradient change has cleared them.
		if (myVertexBuffer == null) buildVertices();

		GLES20.glUseProgram(myShader);
		GLES20.glEnable(GLES20.GL_BLEND);
		// ONE with ONE_MINUS_SRC_ALPHA blends the premultiplied color from the shader.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		GLES20.glUniformMatrix4fv(myMatrixUniform, 1, false, matrix, 0);
		GLES20.glUniform2f(myTexSizeUniform, tw, th);
		GLES20.glUniform4f(myOffsetsUniform, myOffsets[0], myOffsets[1], myOffsets[2], myOffsets[3]);
		GLES20.glUniform4fv(myForegroundUniform, 1, myForeground, 0);
		GLES20.glUniform4fv(myBackgroundUniform, 1, myBackground, 0);
		GLES20.glUniform1f(myAlphaUniform, getWorldAlpha());

		GLES20.glEnableVertexAttribArray(myVertexPositionId);
		GLES20.glEnableVertexAttribArray(myCoverId);
		// Stride 24 bytes (6 floats); the position starts at float 0 and the cover at float 2.
		GLES20.glVertexAttribPointer(myVertexPositionId, 2, GLES20.GL_FLOAT, false, 4 * VERTEX_LENGTH, myVertexBuffer.position(0));
		GLES20.glVertexAttribPointer(myCoverId, 4, GLES20.GL_FLOAT, false, 4 * VERTEX_LENGTH, myVertexBuffer.position(2));

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, myVertexCount);

		GLES20.glDisableVertexAttribArray(myVertexPositionId);
		GLES20.glDisableVertexAttribArray(myCoverId);
	}

	/**
	 * Offsets are kept within one period of the layer's texture, so they never lose precision.
	 */
	private void moveLayers(float dt, float tw, float th) {
		for (int layer = 0; layer < 2; layer++) {
			float scale = layer == 0 ? 1 : LAYER1_SCALE;
			int i = layer * 2;
			// Java's % keeps the sign, so negative speeds give offsets in (-period, 0]; the layer
			// 1 period for a 256 texture is 409.6.
			myOffsets[i] = (myOffsets[i] + mySpeeds[i] * dt) % (tw * scale);
			myOffsets[i + 1] = (myOffsets[i + 1] + mySpeeds[i + 1] * dt) % (th * scale);
		}
	}

	/**
	 * A strip of rows across the sheet: one at the top, one at each gradient point inside the sheet
	 * and one at the bottom, each with the gradient's cover at its height.
	 */
	private void buildVertices() {
		ArrayList<Float> rows = new ArrayList<Float>();
		rows.add(0f);
		if (myCoverGradient != null) {
			for (int i = 0; i < myCoverGradient.size(); i++) {
				// Ratios 0 to 255 span the sheet's height: ratio 128 at height 200 gives y 100.4.
				float y = myCoverGradient.get(i).ratio * myHeight / 255;
				// Rows must rise strictly inside the sheet; points out of order, on the edges or
				// repeated are skipped.
				if (y > rows.get(rows.size() - 1) && y < myHeight) rows.add(y);
			}
		}
		rows.add((float) myHeight);

		// Two vertices per row, left and right, make the triangle strip.
		myVertexCount = rows.size() * 2;
		float[] vertices = new float[myVertexCount * VERTEX_LENGTH];
		float[] cover = new float[4];
		int index = 0;
		for (int i = 0; i < rows.size(); i++) {
			float y = rows.get(i);
			// The ratio is found again from the row's y, so a row at a gradient point gets exactly
			// that point's cover.
			findCover(y / myHeight * 255, cover);
			for (int side = 0; side < 2; side++) {
				vertices[index++] = side * myWidth;
				vertices[index++] = y;
				vertices[index++] = cover[0];
				vertices[index++] = cover[1];
				vertices[index++] = cover[2];
				vertices[index++] = cover[3];
			}
		}
		myVertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		myVertexBuffer.put(vertices);
		myVertexBuffer.position(0);
	}

	/**
	 * Gradient color (r, g, b in 0..1) and alpha at the ratio; above the first point and below
	 * the last one the end point is kept. No gradient gives no cover.
	 */
	private void findCover(float ratio, float[] out) {
		out[0] = out[1] = out[2] = out[3] = 0;
		if (myCoverGradient == null || myCoverGradient.size() == 0) return;
		GradientControlPoint p0 = myCoverGradient.get(0);
		GradientControlPoint p1 = p0;
		float t = 0;
		if (ratio > p0.ratio) {
			for (int i = 1; i < myCoverGradient.size(); i++) {
				p1 = myCoverGradient.get(i);
				if (ratio <= p1.ratio) {
					// Two points at the same ratio would divide by zero; the later point is taken
					// instead.
					t = p1.ratio == p0.ratio ? 1 : (ratio - p0.ratio) / (p1.ratio - p0.ratio);
					break;
				}
				p0 = p1;
				// If no point is at or past the ratio, the loop ends with p0 and p1 both the last
				// point and t 0, so that point is held.
				t = 0;
			}
		}
		for (int c = 0; c < 3; c++) {
			int shift = 16 - c * 8;
			// Colors are 0xRRGGBB: c 0 takes red at shift 16, c 2 blue at shift 0.
			float a = (p0.color >> shift & 0xff) / 255f;
			float b = (p1.color >> shift & 0xff) / 255f;
			out[c] = a + (b - a) * t;
		}
		out[3] = p0.alpha + (p1.alpha - p0.alpha) * t;
	}

	public void setTexture(BaseTexture texture) {
		myTexture = texture;
		// Repeat mode is needed because the shader's texture coordinates run past 0..1.
		if (texture != null) texture.setRepeatMode(true);
	}

	public void setSize(int width, int height) {
		// The same size keeps the built vertices.
		if (myWidth == width && myHeight == height) return;
		myWidth = width;
		myHeight = height;
		myVertexBuffer = null;
	}

	public void setForeground(int color) {
		setForeground(color, 1);
	}

	public void setForeground(int color, float alpha) {
		fillColor(myForeground, color, alpha);
	}

	public void setBackground(int color) {
		setBackground(color, 1);
	}

	public void setBackground(int color, float alpha) {
		fillColor(myBackground, color, alpha);
	}

	private static void fillColor(float[] target, int color, float alpha) {
		target[0] = (color >> 16 & 0xff) / 255f;
		target[1] = (color >> 8 & 0xff) / 255f;
		target[2] = (color & 0xff) / 255f;
		target[3] = alpha;
	}

	/**
	 * @param layer 0 or 1
	 */
	public void setLayerPixelPerSecond(int layer, float x, float y) {
		mySpeeds[layer * 2] = x;
		mySpeeds[layer * 2 + 1] = y;
	}

	public void setPlay(boolean value) {
		myIsPlay = value;
	}

	/**
	 * Two fully transparent white points, at the top and at the bottom.
	 */
	public ArrayList<GradientControlPoint> createDummyCoverGradient() {
		ArrayList<GradientControlPoint> gradient = new ArrayList<GradientControlPoint>();
		for (int i = 0; i < 2; i++) {
			GradientControlPoint point = new GradientControlPoint();
			point.color = 0xffffff;
			point.alpha = 0;
			// Ratio 0 is the top and 255 the bottom.
			point.ratio = i * 255;
			gradient.add(point);
		}
		return gradient;
	}

	public void setCoverGradient(ArrayList<GradientControlPoint> gradient) {
		myCoverGradient = gradient;
		invalidateCoverGradient();
	}

	public ArrayList<GradientControlPoint> getCoverGradient() {
		return myCoverGradient;
	}

	/**
	 * To be called after the points of the cover gradient were changed in place.
	 */
	public void invalidateCoverGradient() {
		// The next render rebuilds the strip from the gradient.
		myVertexBuffer = null;
	}
}
