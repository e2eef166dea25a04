/*
 * GL renderer that owns the stage, texture manager, render cache and projection matrix, and draws
 * one frame per onDrawFrame callback. onSurfaceCreated binds the thread controller to the GL
 * thread and creates the stage once. The first onSurfaceChanged after it drops GL-side state and
 * fires onSurfaceCreated; later calls only resize. Each render updates textures and transforms,
 * draws through the render cache, sleeps to hold the frame rate, measures frames per second and
 * ticks the thread controller. While the app is paused, a wait timer runs, and once it ticks,
 * frames dispatch onPausedRender instead of drawing until the app resumes or wakeUpQuickly is
 * called.
 */
package rs.lib.pixi;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rs.lib.D;
import rs.lib.bitmap.PixelBuffer;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.sound.RsSoundManager;
import rs.lib.sound.RsSoundPool;
import rs.lib.thread.AbstractGLThreadController;
import rs.lib.thread.IThreadController;
import rs.lib.util.Timer;

public class PixiRenderer implements GLSurfaceView.Renderer {

	/**
	 * Gives a target frame time of 1000 / 50 = 20 ms.
	 */
	private static final int DEFAULT_FPS = 50;

	public Stage stage;
    
    private final AbstractGLThreadController myThreadController;
    
    private final TextureManager myTextureManager;
    public Signal onSurfaceCreated = new Signal();
    public Signal onPausedRender = new Signal();
    public Runnable onDrawFrameCallback = null;

    public boolean myIsAppPaused = false;
	/**
	 * While true, onDrawFrame dispatches onPausedRender instead of rendering.
	 */
	public boolean myNotifyOnPausedRender = false;
	private static final Boolean PAUSED_RENDER_HUNTING = false;
    private RsSoundManager mySoundManager;
    private RsSoundPool mySevereSoundPool;
    
    public boolean keepBitmapsInMemory = true;
    
    /**
     * Orthographic pixel-to-clip projection, filled in by resize.
     */
    private final float[] myProjMatrix = Util.createMat4x4();
    
	/**
	 * Hash codes of custom renderables whose init has run on the current surface, boxed as
	 * Integer. invalidate clears it so they are initialized again after a new surface.
	 */
	private final Vector myRenderables = new Vector();
	
	private int myWidth, myHeight;
	private int myFps;
    private long myFrameMs;
    private long myLastTime = 0;
    /**
     * Milliseconds gathered since the last FPS measurement.
     */
    private int myTimer = 0;
	private int myFrameCount = 0;
	private int myMeasuredFps = 0;

    private Timer myWaitPausedRenderTimer;

	/**
	 * Set on each surface creation so the next onSurfaceChanged rebuilds GL-side state.
	 */
	private boolean mySurfaceChangedAfterCreateWaiting = true;
    
	private RenderCache myRenderCache;
	
	public PixiRenderer(AbstractGLThreadController threadController) {
		myThreadController = threadController;
        myRenderCache = new RenderCache(this);
        myTextureManager = new TextureManager(this);
        myWaitPausedRenderTimer = new Timer(2000, 1);
        // When the timer ticks, the renderer switches to the paused-render mode.
        myWaitPausedRenderTimer.onTick.add(onDebugWaitStopTick);
        setFps(DEFAULT_FPS);
    }
	
	public void dispose() {
		myWaitPausedRenderTimer.onTick.remove(onDebugWaitStopTick);
		if (stage != null) {
			stage.dispose();
		}
    }
    
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Only the first GL thread is recorded; later surfaces keep it.
		if (myThreadController.getThread() == null) {
			myThreadController.setThread(Thread.currentThread());
		}
		// The stage outlives surface recreation; its GL resources are rebuilt through invalidate.
		if (stage == null) {
			stage = new Stage(this);
		}
		mySurfaceChangedAfterCreateWaiting = true;
    }
	
	private EventListener onDebugWaitStopTick = new EventListener() {
		@Override
		public void onEvent(Event e) {
			myNotifyOnPausedRender = true; 
			D.p("PixiRenderer.myIsDebugThrow is ON");
		}
	};

	private long myDebugLastSoundStart = -1;

	@Override
	public void onDrawFrame(GL10 gl) {
		// The wait timer starts at most once per pause; the running and notify checks stop later
		// frames from restarting it.
		if (myIsAppPaused && !myNotifyOnPausedRender && !myWaitPausedRenderTimer.isRunning()) {
			myWaitPausedRenderTimer.reset();
			myWaitPausedRenderTimer.start();
		}
		if (myWaitPausedRenderTimer.isRunning()) {
		}
		if (myNotifyOnPausedRender) {
			if (PAUSED_RENDER_HUNTING && D.debug) {
				long ms = System.currentTimeMillis();
				if (myDebugLastSoundStart == -1 || ms - myDebugLastSoundStart > 1000) {
					myDebugLastSoundStart = ms;
					if (mySevereSoundPool == null) {
						mySevereSoundPool = new RsSoundPool(mySoundManager);
					}
					mySoundManager.setVolume(0.5f);
					mySevereSoundPool.startSound("yolib/horse_snort-03");
				}
			}
			onPausedRender.dispatch(null);
		}
		else {
			render(stage);
			if (onDrawFrameCallback != null) {
				onDrawFrameCallback.run();
			}
		}
	}

	@Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
		// D.SCREEN_WIDTH and D.SCREEN_HEIGHT override the surface size when they are not -1.
		if (D.SCREEN_WIDTH != -1) {
			width = D.SCREEN_WIDTH;
		}
		if (D.SCREEN_HEIGHT != -1) {
			height = D.SCREEN_HEIGHT;
		}
		if (mySurfaceChangedAfterCreateWaiting) {
			mySurfaceChangedAfterCreateWaiting = false;

			// GL objects from the old surface are dropped before the cache is rebuilt and
			// listeners are told. Listeners run after resize but before stage.setSize.
			invalidate();
			myRenderCache = new RenderCache(this);
			resize(width, height);
			onSurfaceCreated.dispatch(new Event("created"));
			stage.setSize(width, height);
		}
		else {
			resize(width, height);
			stage.setSize(width, height);
		}
    }

	public boolean bindTexture(BaseTexture texture, int rtId) {
		return myTextureManager.bindTexture(texture, rtId);
	}

	public BaseTexture createTexture(String url) {
		return myTextureManager.createTexture(url, true);
	}
	
	public BaseTexture createTexture(String url, boolean applyPrecorrection) {
		return myTextureManager.createTexture(url, applyPrecorrection);
	}
	
	public BaseTexture createTexture(PixelBuffer pb) {
		return myTextureManager.createTexture(pb);
	}
	
	public BaseTexture createTexture(Bitmap bitmap) {
		return myTextureManager.createTexture(bitmap);
	}
	
	public void resize(int w, int h) {
		// Maps pixel (0,0) to clip (-1,1), with y pointing down, for example for an 800x600
		// surface: x=800 gives 800*0.0025-1 = 1 and y=600 gives -600*(2/600)+1 = -1.
		if (myWidth != w || myHeight != h) {
	        myWidth = w;
	        myHeight = h;

			myProjMatrix[0] = 2.0f / myWidth;
			myProjMatrix[5] = -2.0f / myHeight;
			myProjMatrix[12] = -1f;
			myProjMatrix[13] = 1f;
		}
	}

	public void render(Stage stage) {
        // Textures and world transforms are brought up to date before the cache draws.
        myTextureManager.update();
        stage.updateTransform();
    	
		GLES20.glViewport(0, 0, myWidth, myHeight);
		myRenderCache.render(stage, myProjMatrix);
		long ms = System.currentTimeMillis();

        // The first frame only records the time, so no delay or FPS count happens until the second
        // frame.
        if (myLastTime == 0) {
            myLastTime = ms;
        }
        else {
        	long dt = ms - myLastTime;
            // Sleeps the rest of the frame time, for example 20 ms target and 12 ms spent gives an
            // 8 ms sleep, then measures again.
            if (dt < myFrameMs) {
                try {
					Thread.sleep(myFrameMs - dt);
					ms = System.currentTimeMillis();
					dt = ms - myLastTime;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
            myLastTime = ms;
            myTimer += (int)dt;
            // When at least a second has passed, the frames counted become the measured FPS. The
            // frame that closes the window is counted in the next one.
            if (myTimer >= 1000) {
                myMeasuredFps = myFrameCount;
                myFrameCount = 0;
                myTimer = 0;
            }
            myFrameCount++;
        }
		// Runs after drawing and pacing, once per rendered frame.
		myThreadController.tick();
    }

    public int getMeasuredFps() {
        return myMeasuredFps;
    }

    public int getDrawCount() {
    	return myRenderCache.getDrawCount();
    }
    
    public int getTotalQuadCount() {
    	return myRenderCache.getTotalQuadCount();
    }
    
    public int getWidth() {
        return myWidth;
    }
    
    public int getHeight() {
        return myHeight;
    }
    
	public boolean isRenderableInitialized(CustomRenderable r) {
		return myRenderables.contains(r.hashCode());
	}
	
	public void initializeRenderable(CustomRenderable r) {
		// Registered before doInit, so the renderable counts as initialized even if doInit fails.
		myRenderables.add(r.hashCode());
		r.doInit();
	}
	
    public void onCustomRenderableDispose(CustomRenderable r) {
		myRenderables.removeElement(r.hashCode());		
	}
    
    public void invalidate() {
    	myTextureManager.invalidateTextures();
		myRenderables.clear();    			
    }
    
    public void setFps(int fps) {
    	if (myFps != fps) {
        	myFps = fps;
        	// The frame time is truncated to whole milliseconds, for example 60 fps gives 16 ms.
        	myFrameMs = (long)(1000f / myFps);
    	}
    }
    
    public int getFps() {
    	return myFps;
    }

	public void onAppActivityPauseChange(boolean isAppPaused) {
		// Resuming leaves the paused-render mode at once; pausing only sets the flag, and the next
		// onDrawFrame starts the wait timer.
		if (!isAppPaused) {
			myNotifyOnPausedRender = false;
			myWaitPausedRenderTimer.stop();
		}
		myIsAppPaused = isAppPaused;
	}

	/**
	 * Goes back to rendering after onPausedRender; while the app stays paused, the wait starts
	 * again with the next frame.
	 */
	public void wakeUpQuickly() {
		myNotifyOnPausedRender = false;
		myWaitPausedRenderTimer.stop();
	}

	public double getConsumedGpuMb() {
		return myTextureManager.consumedGpuMb;
	}

    public TextureManager getTextureManager() {
    	return myTextureManager;
    }

	public IThreadController getThreadController() {
		return myThreadController;
	}

	public void setDebugSoundManager(RsSoundManager soundManager) {
		mySoundManager = soundManager;
	}
	
}
