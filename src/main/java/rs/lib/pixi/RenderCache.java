/*
 * Turns the display tree into GL draw calls once per frame. render() clears the screen and sets
 * the fixed GL state. It then walks the stage's children depth first in child order and ends with
 * flush(), so the last partly filled batch is drawn. addSprite writes four vertices per sprite
 * into one shared float array and flushes before any state change it needs or when the array is
 * full. The batch fields and myClipRect mirror what is set in GL, so repeated state calls are
 * skipped; resetState() clears that mirror after a custom renderable has drawn. The per-frame
 * counts reach the getters only at the end of render().
 */
package rs.lib.pixi;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Draws the display tree: sprites are collected into batches of quads that share texture,
 * filtering, blend mode and clip rect, and each batch is one draw call. Custom renderables end
 * the batch and draw themselves. GL objects are made on the first render, so a new instance is
 * needed for each GL context.
 */
public class RenderCache {

	/**
	 * With four vertices per quad the highest index is 8191, which fits in the unsigned shorts of
	 * the index buffer.
	 */
	private static final int MAX_QUADS = 2048;
	// position x, y, tex x, y, light r, g, b, a, cover r, g, b, a
	private static final int VERTEX_LENGTH = 12;
	/**
	 * 48 floats per quad, so the vertex array holds 2048 * 48 = 98304 floats.
	 */
	private static final int QUAD_LENGTH = 4 * VERTEX_LENGTH;

	private final PixiRenderer myRenderer;

	/**
	 * Set by the first render(); the GL handles below belong to the context that was current then.
	 */
	private boolean myIsInitialized = false;
	private int myProgram;
	private int myVertexPositionId;
	private int myTexCoordId;
	private int myLightId;
	private int myCoverId;
	private int myProjMatrixUniform;
	private int myTextureUniform;

	/**
	 * Staging copy of the batch being collected; flush() copies only the used part into the direct
	 * buffer.
	 */
	private final float[] myVertices = new float[MAX_QUADS * QUAD_LENGTH];
	private FloatBuffer myVertexBuffer;
	private ShortBuffer myIndexBuffer;
	private float[] myProjMatrix;
	private final float[] myMatrix = new float[16];
	/**
	 * renderCustom writes only elements 0, 1, 4, 5, 12 and 13, so the other elements keep the
	 * values they were created with.
	 */
	private final float[] myWorldMatrix = Util.createMat4x4();

	// state of the batch being collected
	private int myQuadCount = 0;
	private BaseTexture myTexture;
	private int myFiltering;
	private int myBlendMode;
	/**
	 * Mirror of the scissor rect set in GL; zero width and height means scissor is off.
	 */
	private final Rectangle myClipRect = new Rectangle();

	/**
	 * Counted during the frame, then copied to the two fields below so the getters never see a
	 * half-counted frame.
	 */
	private int myFrameDrawCount;
	private int myFrameQuadCount;
	private int myDrawCount = 0;
	private int myTotalQuadCount = 0;

	public RenderCache(PixiRenderer renderer) {
		myRenderer = renderer;
	}

	public void render(Stage stage, float[] projMatrix) {
		if (!myIsInitialized) {
			// Must come before resetState(), which uses the program handle.
			init();
		}
		myProjMatrix = projMatrix;
		myFrameDrawCount = 0;
		myFrameQuadCount = 0;

		float[] bg = stage.myBackgroundColor;
		GLES20.glClearColor(bg[0], bg[1], bg[2], 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
		// Scissor was just disabled, so the mirror must say "no clip" too. Otherwise a rect left
		// from the last frame would look current, and applyClipRect would skip setting it.
		myClipRect.width = 0;
		myClipRect.height = 0;
		GLES20.glEnable(GLES20.GL_BLEND);
		resetState();

		// The stage itself is neither drawn nor checked for visibility or alpha; only its children
		// are.
		renderChildren(stage);
		flush();

		myDrawCount = myFrameDrawCount;
		myTotalQuadCount = myFrameQuadCount;
	}

	/**
	 * Draw calls of the last frame.
	 */
	public int getDrawCount() {
		return myDrawCount;
	}

	/**
	 * Quads drawn in the last frame.
	 */
	public int getTotalQuadCount() {
		return myTotalQuadCount;
	}

	private void init() {
		myIsInitialized = true;
		int vs = Shaders.compileShader(Shaders.SPRITE_VERTEX, GLES20.GL_VERTEX_SHADER);
		int fs = Shaders.compileShader(Shaders.SPRITE_FRAGMENT, GLES20.GL_FRAGMENT_SHADER);
		myProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(myProgram, vs);
		GLES20.glAttachShader(myProgram, fs);
		GLES20.glLinkProgram(myProgram);

		myVertexPositionId = GLES20.glGetAttribLocation(myProgram, "aVertexPosition");
		myTexCoordId = GLES20.glGetAttribLocation(myProgram, "aTexCoord");
		myLightId = GLES20.glGetAttribLocation(myProgram, "aLight");
		myCoverId = GLES20.glGetAttribLocation(myProgram, "aCover");
		myProjMatrixUniform = GLES20.glGetUniformLocation(myProgram, "uProjMatrix");
		myTextureUniform = GLES20.glGetUniformLocation(myProgram, "uTexture");

		ByteOrder bo = ByteOrder.nativeOrder();
		// GL reads vertex data from native memory, hence a direct buffer at 4 bytes per float.
		myVertexBuffer = ByteBuffer.allocateDirect(myVertices.length * 4).order(bo).asFloatBuffer();

		// Two triangles per quad, corners 0-1-2 and 0-2-3.
		short[] indices = new short[MAX_QUADS * 6];
		// j moves 4 vertices for every 6 indices; quad 1 gets 4, 5, 6, 4, 6, 7.
		for (int i = 0, j = 0; i < indices.length; i += 6, j += 4) {
			indices[i + 0] = (short) (j + 0);
			indices[i + 1] = (short) (j + 1);
			indices[i + 2] = (short) (j + 2);
			indices[i + 3] = (short) (j + 0);
			indices[i + 4] = (short) (j + 2);
			indices[i + 5] = (short) (j + 3);
		}
		myIndexBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(bo).asShortBuffer();
		myIndexBuffer.put(indices);
		myIndexBuffer.position(0);
	}

	/**
	 * Takes the GL state back after a custom renderable may have changed it; the next sprite binds
	 * its texture and blend mode again.
	 */
	private void resetState() {
		GLES20.glUseProgram(myProgram);
		GLES20.glUniformMatrix4fv(myProjMatrixUniform, 1, false, myProjMatrix, 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glUniform1i(myTextureUniform, 0);
		myTexture = null;
		myFiltering = Sprite.FILTER_DEFAULT;
		// With the texture cleared and the blend mode set to -1, the next sprite binds its texture
		// and sets glBlendFunc again.
		myBlendMode = -1;
	}

	private void render(DisplayObject dob) {
		// Returning here skips the whole subtree, so children of a hidden or fully transparent
		// container are never drawn.
		if (!dob.isVisible() || dob.getWorldAlpha() <= 0) {
			return;
		}
		// A renderable that is neither custom nor a sprite draws nothing, but its children are
		// still walked.
		if (dob.myRenderable) {
			if (dob instanceof CustomRenderable) {
				renderCustom((CustomRenderable) dob);
			}
			else if (dob instanceof Sprite) {
				addSprite((Sprite) dob);
			}
		}
		if (dob instanceof DisplayObjectContainer) {
			renderChildren((DisplayObjectContainer) dob);
		}
	}

	private void renderChildren(DisplayObjectContainer container) {
		int n = container.children.size();
		for (int i = 0; i < n; i++) {
			render((DisplayObject) container.children.get(i));
		}
	}

	private void renderCustom(CustomRenderable r) {
		// Queued sprites must be drawn first to keep the draw order, because the custom object
		// draws straight to GL.
		flush();
		applyClipRect(r.getWorldClipRect());
		if (!myRenderer.isRenderableInitialized(r)) {
			myRenderer.initializeRenderable(r);
		}
		// The 2x3 world transform as a column-major 4x4, then projection * world.
		float[] wt = r.getWorldTransform();
		float[] w = myWorldMatrix;
		// wt is row-major, x' = wt[0]x + wt[1]y + wt[2] and y' = wt[3]x + wt[4]y + wt[5].
		// Column-major order puts the first column at 0 and 1, the second at 4 and 5, and the
		// translation at 12 and 13.
		w[0] = wt[0];
		w[1] = wt[3];
		w[4] = wt[1];
		w[5] = wt[4];
		w[12] = wt[2];
		w[13] = wt[5];
		multiplyMat4(myMatrix, myProjMatrix, w);
		r.doRender(myMatrix);
		// The custom code may have changed the program, texture or blend function.
		resetState();
	}

	private void addSprite(Sprite sprite) {
		Texture texture = sprite.myTexture;
		BaseTexture baseTexture = texture == null ? null : texture.getBaseTexture();
		// The texture is not loaded yet or is gone.
		if (baseTexture != null && (baseTexture.isDisposed() || baseTexture.getWidth() <= 0)) {
			return;
		}
		int filtering = sprite.getFiltering();
		Rectangle clipRect = sprite.getWorldClipRect();

		// A quad without texture takes no texture state, so it joins any batch.
		boolean textureChange = baseTexture != null && (baseTexture != myTexture || filtering != myFiltering);
		// Each of these starts a new batch: a new texture or filtering, a new blend mode, a new
		// clip rect, or a full vertex array.
		if (textureChange || sprite.blendMode != myBlendMode || !sameClipRect(clipRect) || myQuadCount == MAX_QUADS) {
			flush();
			if (textureChange) {
				// A failed bind skips this sprite. The old batch is already flushed, and the
				// cleared texture makes the next textured sprite try to bind again.
				if (!myRenderer.bindTexture(baseTexture, filtering)) {
					myTexture = null;
					return;
				}
				myTexture = baseTexture;
				myFiltering = filtering;
			}
			if (sprite.blendMode != myBlendMode) {
				myBlendMode = sprite.blendMode;
				// Screen blend adds the source and scales the destination by one minus the source
				// colour; other modes use premultiplied-alpha "over".
				if (myBlendMode == Sprite.BLEND_SCREEN) {
					GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_COLOR);
				}
				else {
					GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				}
			}
			applyClipRect(clipRect);
		}

		// Local corners: top/left, top/right, bottom/right, bottom/left.
		float[] v = sprite.myVertices;
		// An untextured quad gets zero UVs, and zero size unless the sprite supplies its own
		// corners.
		float u0 = 0, v0 = 0, u1 = 0, v1 = 0;
		float w = 0, h = 0;
		if (texture != null) {
			Rectangle frame = texture.getFrame();
			w = frame.width;
			h = frame.height;
			float bw = baseTexture.getWidth();
			float bh = baseTexture.getHeight();
			// For example, a frame at x 64 and 32 wide in a 256-wide base texture gives u0 0.25
			// and u1 0.375.
			u0 = frame.x / bw;
			v0 = frame.y / bh;
			u1 = (frame.x + frame.width) / bw;
			v1 = (frame.y + frame.height) / bh;
		}
		float[] wt = sprite.getWorldTransform();
		float alpha = sprite.getWorldAlpha();
		float[] lights = sprite.myLights;
		float[] covers = sprite.myCovers;
		float[] out = myVertices;
		// Write offset of this quad; quad 3 starts at float 144.
		int k = myQuadCount * QUAD_LENGTH;
		for (int i = 0; i < 4; i++) {
			float x, y;
			if (v != null) {
				x = v[i * 2];
				y = v[i * 2 + 1];
			}
			else {
				// Default corners are (0,0), (w,0), (w,h), (0,h), in the corner order given above.
				x = (i == 1 || i == 2) ? w : 0;
				y = (i >= 2) ? h : 0;
			}
			out[k++] = wt[0] * x + wt[1] * y + wt[2];
			out[k++] = wt[3] * x + wt[4] * y + wt[5];
			out[k++] = (i == 1 || i == 2) ? u1 : u0;
			out[k++] = (i >= 2) ? v1 : v0;
			// lights and covers each hold one RGBA per corner, 16 floats; only their alpha is
			// multiplied by the world alpha.
			int j = i * 4;
			out[k++] = lights[j];
			out[k++] = lights[j + 1];
			out[k++] = lights[j + 2];
			out[k++] = lights[j + 3] * alpha;
			out[k++] = covers[j];
			out[k++] = covers[j + 1];
			out[k++] = covers[j + 2];
			out[k++] = covers[j + 3] * alpha;
		}
		myQuadCount++;
	}

	private void flush() {
		if (myQuadCount == 0) {
			return;
		}
		myVertexBuffer.position(0);
		myVertexBuffer.put(myVertices, 0, myQuadCount * QUAD_LENGTH);

		int stride = 4 * VERTEX_LENGTH;
		GLES20.glEnableVertexAttribArray(myVertexPositionId);
		GLES20.glEnableVertexAttribArray(myTexCoordId);
		GLES20.glEnableVertexAttribArray(myLightId);
		GLES20.glEnableVertexAttribArray(myCoverId);
		// position(n) points each attribute at its float offset within the first vertex. Light
		// starts at float 4, which is byte 16, with a 48-byte stride.
		GLES20.glVertexAttribPointer(myVertexPositionId, 2, GLES20.GL_FLOAT, false, stride, myVertexBuffer.position(0));
		GLES20.glVertexAttribPointer(myTexCoordId, 2, GLES20.GL_FLOAT, false, stride, myVertexBuffer.position(2));
		GLES20.glVertexAttribPointer(myLightId, 4, GLES20.GL_FLOAT, false, stride, myVertexBuffer.position(4));
		GLES20.glVertexAttribPointer(myCoverId, 4, GLES20.GL_FLOAT, false, stride, myVertexBuffer.position(8));

		myIndexBuffer.position(0);
		// Six indices per quad, taken from the start of the shared index list.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, myQuadCount * 6, GLES20.GL_UNSIGNED_SHORT, myIndexBuffer);

		GLES20.glDisableVertexAttribArray(myVertexPositionId);
		GLES20.glDisableVertexAttribArray(myTexCoordId);
		GLES20.glDisableVertexAttribArray(myLightId);
		GLES20.glDisableVertexAttribArray(myCoverId);

		myFrameDrawCount++;
		myFrameQuadCount += myQuadCount;
		// Only the quad count is reset; the texture, blend and clip mirrors stay, so later sprites
		// with the same state join the new batch without rebinding.
		myQuadCount = 0;
	}

	private boolean sameClipRect(Rectangle r) {
		// Any two rects without area count as equal, whatever their x and y.
		if (r.area() <= 0) {
			return myClipRect.area() <= 0;
		}
		return r.x == myClipRect.x && r.y == myClipRect.y && r.width == myClipRect.width && r.height == myClipRect.height;
	}

	/**
	 * A rect with no area means no clipping. GL counts scissor y from the bottom.
	 */
	private void applyClipRect(Rectangle r) {
		if (sameClipRect(r)) {
			return;
		}
		if (r.area() <= 0) {
			GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
			myClipRect.width = 0;
			myClipRect.height = 0;
			return;
		}
		myClipRect.x = r.x;
		myClipRect.y = r.y;
		myClipRect.width = r.width;
		myClipRect.height = r.height;
		GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
		// The int casts cut the fractions. With a renderer height of 800, a rect at y 100 and 50
		// high gives a scissor y of 650.
		GLES20.glScissor((int) r.x, (int) (myRenderer.getHeight() - r.y - r.height), (int) r.width, (int) r.height);
	}

	/**
	 * result = a * b, all column-major 4x4.
	 */
	private static void multiplyMat4(float[] result, float[] a, float[] b) {
		for (int col = 0; col < 4; col++) {
			for (int row = 0; row < 4; row++) {
				float sum = 0;
				for (int i = 0; i < 4; i++) {
					// a[i * 4 + row] is a(row, i) and b[col * 4 + i] is b(i, col). result must be
					// a different array from a and b, because it is written while they are still
					// read.
					sum += a[i * 4 + row] * b[col * 4 + i];
				}
				result[col * 4 + row] = sum;
			}
		}
	}
}
