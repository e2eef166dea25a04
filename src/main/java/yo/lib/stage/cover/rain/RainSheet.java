/*
 * Renders falling rain as one batch of textured 1x64 quads that are animated entirely in a vertex
 * shader. totalUpdateVertices builds the geometry for the current diagonal length and density. It
 * runs through a deferred validate action, and only while the sheet is enabled, playing and
 * visible; setSize and setDensity drop the buffers to force a rebuild. Each frame, doRender
 * advances a model clock that stops while not playing. It turns wind and fall speed into a
 * rotation and one uData uniform, and the shader uses that value to slide every drop along its
 * column with a per-drop rate and phase.
 */
package yo.lib.stage.cover.rain;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import rs.lib.D;
import rs.lib.pixi.BaseTexture;
import rs.lib.pixi.CustomRenderable;
import rs.lib.pixi.Point;
import rs.lib.pixi.Shaders;
import rs.lib.thread.DeferredAction;

public class RainSheet extends CustomRenderable {
	private static final int PARTICLE_TILE_COUNT = 16;
	private static final int PARTICLE_WIDTH = 1;
	private static final int PARTICLE_HEIGHT = 64;

	private static final float PIXELS_PER_METER = 60f;
	private static final float DROP_SPEED = 10;

	private static final int QUAD_VERTEX_COUNT = 4;
	// vertex pos x, y, tex x, y, ort, period, delta y
	private static final int VERTEX_LENGTH = 7;

	private FloatBuffer myVertexBuffer;
	private ShortBuffer myIndexBuffer;

	private int myShader;
	private int myVertexPositionId;
	private int myTexCoordId;
	private int myOrtOffsetId;
	private int myPeriodId;
	private int myDeltaYId;

	private int myMatrixUniform;
	private int myDataUniform;
	private int myAlphaUniform;

	private final Runnable validate = new Runnable() {
		@Override
		public void run() {
			// Rebuilds only when all three flags hold and the buffers were dropped; otherwise an
			// invalidation leaves the buffers unchanged.
			if (myIsEnabled && myIsPlay && isVisible()) {
				if (myVertexBuffer == null) totalUpdateVertices();
			}
		}
	};

	private final DeferredAction myValidateAction;
	private final BaseTexture myTexture;

	private int myLength = 0;    // diagonal length of the sheet in pixels
	private float myDensity = 1;    // drop density factor
	private float myWindSpeedMs = 0;    // wind speed in m/s

	private boolean myIsPlay = false;
	boolean myIsEnabled = true;

	/**
	 * Модельное время, идёт только во время проигрывания.
	 */
	private long myTime = 0;

	/**
	 * Предыдущее сохраняемое реальное время
	 */
	private long myPrevTime = 0;

	/**
	 * the correction to avoid instantaneous position changes with speed changes.
	 * Used below in uData.
	 */
	private float myXCorrection = 0;

	/**
	 * Last total speed seen by doRender, used to detect speed changes for myXCorrection.
	 */
	private float myLastSpeedPps = 0;

	/**
	 * x is the drop's phase: uData scaled by the per-drop aPeriod plus the random aOrtOffset;
	 * fract keeps it in [0,1), so each drop slides through aDeltaY pixels, wraps, and is centred
	 * by subtracting aDeltaY / 2.
	 */
	private static final String vsSource =
		"attribute vec2 aVertexPosition;" +
			"attribute vec2 aTexCoord;" +
			"attribute float aOrtOffset;" +
			"attribute float aPeriod;" +
			"attribute float aDeltaY;" +
			"uniform float uData;" +
			"uniform mat4 uMVMatrix;" +
			"varying vec2 vTexCoord;" +
			"void main() {" +
			"    float x = uData * aPeriod + aOrtOffset;" +
			"    float y = aVertexPosition.y + fract(x) * aDeltaY - aDeltaY / 2.0;" +
			"    gl_Position = uMVMatrix * vec4(aVertexPosition.x, y, 1, 1);" +
			"    vTexCoord = aTexCoord;" +
			"}";

	/**
	 * Texture colour with its alpha scaled by uAlpha, which doRender sets from the sheet alpha
	 * each frame.
	 */
	private static final String fsSource =
		"precision mediump float;" +
			"varying vec2 vTexCoord;" +
			"uniform sampler2D uTexture;" +
			"uniform float uAlpha;" +
			"void main() {" +
			"    gl_FragColor = texture2D(uTexture, vTexCoord) * vec4(vec3(1, 1, 1), uAlpha);" +
			"}";


	public RainSheet(BaseTexture texture) {
		// Seeding the previous time here makes the first frame's step count from construction.
		myPrevTime = (long) (System.currentTimeMillis() / D.slowFactor);
		myValidateAction = new DeferredAction(validate, "RainSheet");
		myTexture = texture;
	}

	@Override
	public void doInit() {
		createProgramAndUpload();
		invalidateBuffers();
	}


	public void dispose() {
		setEnabled(false);
		myValidateAction.cancel();
	}

	@Override
	public void doRender(float[] matrix) {
		// Nothing is drawn until buffers exist, which requires a validation while the sheet is
		// enabled, playing and visible.
		if (!isVisible() || myVertexBuffer == null || myIndexBuffer == null) return;
		if (!bindTexture(myTexture, 1)) return;

		GLES20.glUseProgram(myShader);

		GLES20.glUniformMatrix4fv(myMatrixUniform, 1, false, matrix, 0);
		GLES20.glEnable(GLES20.GL_BLEND);

		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		// Wind drift and the fixed 10 m/s fall combine: wind 5 m/s gives 300 and 600 px/s, a total
		// of about 670.8 px/s, and an angle of atan2(-300, 600) ≈ -0.464 rad that tilts the whole
		// sheet.
		float speedPps = myWindSpeedMs * PIXELS_PER_METER;
		float speed = (float) Math.sqrt(speedPps * speedPps + DROP_SPEED * DROP_SPEED * PIXELS_PER_METER * PIXELS_PER_METER);
		float angle = (float) Math.atan2(-speedPps, DROP_SPEED * PIXELS_PER_METER);

		setRotation(angle);

		long time = (long) (System.currentTimeMillis() / D.slowFactor);
		// While paused the step is zero, so myTime and the drops freeze.
		if (!myIsPlay) time = myPrevTime;

		int diffTime = (int) (time - myPrevTime);

		myPrevTime = time;
		myTime += diffTime;

		// значение поправки
		if (myLastSpeedPps != speed) {
			// Shifts the correction so that speed * myTime - correction stays continuous: at
			// myTime 1000 ms, going from 600 to 700 adds 100 * 1000 to the correction, and uData
			// stays at 600000.
			float f = speed - myLastSpeedPps;
			myLastSpeedPps = speed;
			myXCorrection = myXCorrection + f * myTime;

		}

		// uData is speed in px/s times model time in ms; the per-drop aPeriod (2 + 2p) / (1000 *
		// aDeltaY) turns it into a fraction of the drop's travel, so each drop moves at 2 to 4
		// times speed.
		GLES20.glUniform1f(myDataUniform, speed * myTime - myXCorrection);
		GLES20.glUniform1f(myAlphaUniform, getAlpha());

		GLES20.glEnableVertexAttribArray(myVertexPositionId);
		GLES20.glEnableVertexAttribArray(myTexCoordId);
		GLES20.glEnableVertexAttribArray(myOrtOffsetId);
		GLES20.glEnableVertexAttribArray(myPeriodId);
		GLES20.glEnableVertexAttribArray(myDeltaYId);

		// All attributes read one interleaved buffer with a 28-byte stride (7 floats), at float
		// offsets 0, 2, 4, 5 and 6.
		GLES20.glVertexAttribPointer(myVertexPositionId, 2, GLES20.GL_FLOAT, false, 4 * VERTEX_LENGTH,
			myVertexBuffer.position(0));
		GLES20.glVertexAttribPointer(myTexCoordId, 2, GLES20.GL_FLOAT, false, 4 * VERTEX_LENGTH,
			myVertexBuffer.position(2));
		GLES20.glVertexAttribPointer(myOrtOffsetId, 1, GLES20.GL_FLOAT, false, 4 * VERTEX_LENGTH,
			myVertexBuffer.position(4));
		GLES20.glVertexAttribPointer(myPeriodId, 1, GLES20.GL_FLOAT, false, 4 * VERTEX_LENGTH,
			myVertexBuffer.position(5));
		GLES20.glVertexAttribPointer(myDeltaYId, 1, GLES20.GL_FLOAT, false, 4 * VERTEX_LENGTH,
			myVertexBuffer.position(6));

		GLES20.glDrawElements(GLES20.GL_TRIANGLES, myIndexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, myIndexBuffer);

		GLES20.glDisableVertexAttribArray(myVertexPositionId);
		GLES20.glDisableVertexAttribArray(myTexCoordId);
		GLES20.glDisableVertexAttribArray(myOrtOffsetId);
		GLES20.glDisableVertexAttribArray(myPeriodId);
		GLES20.glDisableVertexAttribArray(myDeltaYId);

	}

	//***********  Утилиты для нагрузки геометрии и ее расчета

	/**
	 * Sets the size of the geometry.
	 *
	 * @param canvasW width
	 * @param canvasH height
	 */
	public void setSize(int canvasW, int canvasH) {
		// diagonal length
		int length = (int) Math.sqrt(canvasW * canvasW + canvasH * canvasH);

		// Integer diagonal, e.g. 600x800 gives 1000; the buffers are dropped only when this
		// truncated value changes.
		if (myLength != length) {
			myLength = length;
			invalidateBuffers();
		}
	}

	/**
	 * Sets the speed of the wind.
	 *
	 * @param windSpeedMs the speed of the wind in m/sec.
	 */
	public void setWindSpeedMs(float windSpeedMs) {
		// Wind speed only feeds the per-frame rotation and uniform, so no rebuild is needed.
		if (myWindSpeedMs != windSpeedMs) {
			myWindSpeedMs = windSpeedMs;
		}
	}

	/**
	 * Sets the density of the rain.
	 *
	 * @param density the density of the rain.
	 */
	public void setDensity(float density) {
		if (myDensity != density) {
			myDensity = density;
			// Density sets the particle count, so the geometry has to be rebuilt.
			invalidateBuffers();
		}
	}

	private void createProgramAndUpload() {
		int vs = Shaders.compileShader(vsSource, GLES20.GL_VERTEX_SHADER);
		int fs = Shaders.compileShader(fsSource, GLES20.GL_FRAGMENT_SHADER);
		myShader = GLES20.glCreateProgram();
		GLES20.glAttachShader(myShader, vs);
		GLES20.glAttachShader(myShader, fs);
		GLES20.glLinkProgram(myShader);
		GLES20.glUseProgram(myShader);

		// определяем идентификаторы переменных шейдеров
		myVertexPositionId = GLES20.glGetAttribLocation(myShader, "aVertexPosition");
		myTexCoordId = GLES20.glGetAttribLocation(myShader, "aTexCoord");
		myOrtOffsetId = GLES20.glGetAttribLocation(myShader, "aOrtOffset");

		myPeriodId = GLES20.glGetAttribLocation(myShader, "aPeriod");
		myDeltaYId = GLES20.glGetAttribLocation(myShader, "aDeltaY");

		myMatrixUniform = GLES20.glGetUniformLocation(myShader, "uMVMatrix");
		myDataUniform = GLES20.glGetUniformLocation(myShader, "uData");
		myAlphaUniform = GLES20.glGetUniformLocation(myShader, "uAlpha");
	}

	/**
	 * Обновляет геометрию и ее параметры.
	 */
	final void totalUpdateVertices() {
		// A zero length before the first setSize builds nothing; existing buffers are kept until
		// invalidateBuffers drops them.
		if (myLength == 0) return;
		if (myVertexBuffer != null && myIndexBuffer != null) return;

		long totalTime = (long) (System.currentTimeMillis() / D.slowFactor);

		//prepare particles
		int particleCount = (int) Math.ceil((float) myLength * myLength * 0.002f * myDensity);

		// The quads are 1 px wide and 64 px tall, centred on x; the count above is diagonal² ×
		// 0.002 × density, e.g. 2000 for diagonal 1000 at density 1.
		Point v1 = new Point(-PARTICLE_WIDTH * 0.5f, 0);
		Point v2 = new Point(+PARTICLE_WIDTH * 0.5f, 0);
		Point v3 = new Point(-PARTICLE_WIDTH * 0.5f, PARTICLE_HEIGHT);
		Point v4 = new Point(+PARTICLE_WIDTH * 0.5f, PARTICLE_HEIGHT);

		float yrain = 0;
		// Each drop's travel is the diagonal plus the drop height, so it crosses the sheet before
		// wrapping.
		float droplength = PARTICLE_HEIGHT + myLength;
		// One tile's width in texture space: 16 / 16 / 16 = 1/16, since 16 is already a power of
		// two.
		float tw = (float) PARTICLE_TILE_COUNT / getNextPowerOfTwo(PARTICLE_TILE_COUNT) / PARTICLE_TILE_COUNT;
		float[] vertices = new float[particleCount * QUAD_VERTEX_COUNT * VERTEX_LENGTH];
		int index = 0;
		for (int i = 0; i < particleCount; i++) {
			float period = (float) Math.random();
			// always the first tile
			float tx = 0 * tw;
			float tx1 = tx + tw;
			// Random horizontal position from -length/2 to length/2 around the centre.
			float ortOffset = (float) (Math.random() * myLength - myLength / 2f);
			float ls = droplength;
			// tex0 is a random phase fed to the shader's aOrtOffset, so drops with equal rates are
			// spread along their columns.
			float tex0 = (float) Math.random();
			// ld = (2 + 2 * period) / (1000 * ls) becomes the shader's aPeriod; for ls 1064 and
			// period 0.5 it is 3 / 1064000.
			float ld = 1f / (1000f * ls / (period * 2 + 2));

			vertices[index++] = v1.x + ortOffset;
			vertices[index++] = v1.y + yrain;
			vertices[index++] = tx;
			vertices[index++] = 0;
			vertices[index++] = tex0;
			vertices[index++] = ld;
			vertices[index++] = ls;

			vertices[index++] = v2.x + ortOffset;
			vertices[index++] = v2.y + yrain;
			vertices[index++] = tx1;
			vertices[index++] = 0;
			vertices[index++] = tex0;
			vertices[index++] = ld;
			vertices[index++] = ls;

			vertices[index++] = v3.x + ortOffset;
			vertices[index++] = v3.y + yrain;
			vertices[index++] = tx;
			vertices[index++] = 1;
			vertices[index++] = tex0;
			vertices[index++] = ld;
			vertices[index++] = ls;

			vertices[index++] = v4.x + ortOffset;
			vertices[index++] = v4.y + yrain;
			vertices[index++] = tx1;
			vertices[index++] = 1;
			vertices[index++] = tex0;
			vertices[index++] = ld;
			vertices[index++] = ls;

		}

		short indices[] = new short[6 * particleCount];
		int len = indices.length;
		short j = 0;
		// Vertices j..j+3 are bottom-left, bottom-right, top-left and top-right, split into
		// triangles (0,1,2) and (1,3,2).
		for (int i = 0; i < len; i += 6, j += 4) {
			indices[i + 0] = (short) (j + 0);
			indices[i + 1] = (short) (j + 1);
			indices[i + 2] = (short) (j + 2);
			indices[i + 3] = (short) (j + 1);
			indices[i + 4] = (short) (j + 3);
			indices[i + 5] = (short) (j + 2);
		}

		ByteOrder bo = ByteOrder.nativeOrder();
		// GLES20 client-side pointers need direct buffers in native byte order.
		myIndexBuffer = ByteBuffer.allocateDirect(indices.length * Short.SIZE / 8).order(bo).asShortBuffer();
		myIndexBuffer.put(indices);
		myIndexBuffer.position(0);

		myVertexBuffer = ByteBuffer.allocateDirect(vertices.length * Float.SIZE / 8).order(bo).asFloatBuffer();
		myVertexBuffer.put(vertices);
		myVertexBuffer.position(0);
	}

	//**********  Инвалидация и реинвалидация свойств
	private void invalidate() {
		myValidateAction.invalidate();
	}

	private void invalidateBuffers() {
		myVertexBuffer = null;
		myIndexBuffer = null;

		myValidateAction.invalidate();
	}

	@Override
	public void setVisible(boolean isVisible) {
		if (isVisible() == isVisible) return;

		super.setVisible(isVisible);
		// Showing the sheet requests validation so geometry gets built; hiding it keeps the
		// buffers.
		if (isVisible) invalidate();
	}

	/**
	 * Sets whether the animation runs; while off, the model time stands still.
	 */
	public void setPlay(boolean value) {
		if (myIsPlay != value) {
			myIsPlay = value;
			invalidate();
		}
	}

	/**
	 * @return whether the sheet is enabled.
	 */
	public boolean getEnabled() {
		return myIsEnabled;
	}

	/**
	 * Sets the state of enabledness.
	 */
	public void setEnabled(boolean value) {
		if (myIsEnabled == value) return;

		myIsEnabled = value;
		invalidate();
	}

	private static int getNextPowerOfTwo(int v) {
		// Copies the top set bit of v-1 into every lower bit, then adds one: 17 → 16 → 31 → 32,
		// while 16 stays 16.
		v--;
		v |= v >> 1;
		v |= v >> 2;
		v |= v >> 4;
		v |= v >> 8;
		v |= v >> 16;
		v++;
		return v;
	}

}
