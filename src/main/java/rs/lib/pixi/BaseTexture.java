/*
 * Wraps one pixel buffer together with its size, a source path and the TextureManager that
 * registered it. A texture built from a path starts a BaseTextureLoadTask at once; that task fills
 * the buffer through setBitmap, and onLoadFinish then clears myLoadTask. Textures built from a
 * bitmap or a buffer hold their pixels from the start. dispose runs its body once: it cancels any
 * pending load, hands a path-loaded buffer back to BitmapManager and unregisters from the manager.
 */
package rs.lib.pixi;

import android.graphics.Bitmap;

import rs.lib.D;
import rs.lib.bitmap.BitmapManager;
import rs.lib.bitmap.PixelBuffer;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.gl.TextureUtil;

public class BaseTexture {

	public String dpiId = null;
	public int filtering = 0;

	public static final int MEMORY_POLICY_DEFAULT = 0;
	public static final int MEMORY_POLICY_KEEP = 1;
	public static final int MEMORY_POLICY_FREE = 2;

	/**
	 * Texture memory management policy.
	 */
	public int memoryPolicy = MEMORY_POLICY_DEFAULT;

	private TextureManager myTextureManager;
	
	private String myPath;
	private boolean myIsAssetsPath = false;
	protected int myWidth = -1;
	protected int myHeight = -1;
	private boolean myIsDisposed = false;
	private boolean myRepeatMode = false;
	protected boolean myMipMapGenerated = false;
	BaseTextureLoadTask myLoadTask;
	
	private PixelBuffer myPixelBuffer = null;
	/**
	 * Throws if a finish arrives with no task recorded, so myLoadTask must be assigned before
	 * start and cleared only together with removing this listener.
	 */
	private EventListener onLoadFinish = new EventListener() {
		@Override
		public void onEvent(Event event) {
			if (myLoadTask == null)
				throw new RuntimeException("myLoadTask is null");
			myLoadTask.onFinishSignal.remove(this);
			myLoadTask = null;
		}
	};


	protected BaseTexture(TextureManager textureManager, String path, boolean isAssetsPath) {

		myPath = path;
		myIsAssetsPath = isAssetsPath;
		// Assigned before start because the task can finish synchronously when the bitmap is
		// already cached, and onLoadFinish needs it to be non-null.
		myLoadTask = new BaseTextureLoadTask(this);
		myLoadTask.onFinishSignal.add(onLoadFinish);
		myLoadTask.start();

		myTextureManager = textureManager;
	}

	protected BaseTexture(TextureManager textureManager, Bitmap bitmap) {
		// This placeholder path is not null, but releaseBitmap skips it, so BitmapManager is not
		// asked to release it for this texture.
		myPath = "__empty__";
		
		PixelBuffer pixelBuffer = TextureUtil.createPixelBufferFromBitmap(bitmap);
		setBitmap(pixelBuffer);
        
		myTextureManager = textureManager;
	}

	protected BaseTexture(TextureManager textureManager, PixelBuffer pixelBuffer) {
		// A null path makes releaseBitmap a no-op, so the texture never returns this buffer to
		// BitmapManager.
		myPath = null;
		
		setBitmap(pixelBuffer);

		myTextureManager = textureManager;
	}
	

	public boolean isDisposed() {
		return myIsDisposed;
	}

    public void dispose() {
		if (myIsDisposed) {
			D.severe("texture is already disposed, skipped, path=" + myPath);
			return;
		}

		myIsDisposed = true;
		
		if (myLoadTask != null) {
			// The listener is detached before cancel, so onLoadFinish does not run for this task
			// after disposal.
			myLoadTask.onFinishSignal.remove(onLoadFinish);
			myLoadTask.cancel();
			myLoadTask = null;
		}
		
        releaseBitmap();
		myTextureManager.unregisterTexture(this);


	}

	public void setRepeatMode(boolean value) {
		if (myRepeatMode != value) {
			myRepeatMode = value;
		}
	}
	
	public void setBitmap(PixelBuffer v) {

		// v must be non-null because it is dereferenced here; width and height stay -1 until a
		// buffer arrives.
		myPixelBuffer = v;
		
		myWidth = myPixelBuffer.getWidth();
		myHeight = myPixelBuffer.getHeight();
    }

    public int getWidth() {
        return myWidth;
    }

    public int getHeight() {
        return myHeight;
    }

    public String getPath() {
    	return myPath;
    }
    
    public boolean isAssetsPath() {
    	return myIsAssetsPath;
    }
    
	public PixelBuffer getPixelBuffer() {
		return myPixelBuffer;
	}

	
	protected void releaseBitmap() {
		if (myPath == null || "__empty__".equals(myPath))
			return;
		
		// Clearing the buffer before releasing makes a repeated call skip the release, so
		// BitmapManager is called at most once per buffer set.
		if (myPixelBuffer != null) {
			myPixelBuffer = null;
			BitmapManager.geti().releaseBitmap(myPath, myIsAssetsPath);
		}
    }

	public boolean getRepeatMode() {
		return myRepeatMode;
	}
}
