package yo.wallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.Stage;
import rs.lib.sound.RsSoundManager;
import rs.lib.task.CompositeTask;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;
import rs.lib.thread.AbstractGLThreadController;
import rs.lib.thread.GLSurfaceViewThreadController;
import rs.lib.thread.IThreadController;

import yo.host.FontAndUiPreloadTask;
import yo.host.Host;
import yo.host.model.HostModel;
import yo.host.view.YoStageController;
import yo.host.view.YoTheme;
import yo.lib.YoLibrary;
import yo.lib.model.location.Location;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.LandscapeLoadTask;
import yo.wallpaper.model.WallpaperModel;
import yo.wallpaper.model.options.OptionsWallpaper;
import yo.wallpaper.view.WallpaperPhoneScreen;
import yo.wallpaper.view.WallpaperScreen;
import yo.wallpaper.view.WallpaperTabletScreen;
import yo.wallpaper.view.WallpaperView;

/**
 * The live wallpaper: the weather scene of the home location on the home screen.
 */
public class Wallpaper extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		// Each wallpaper shown gets its own engine, with its own view, GL thread, model and stage.
		return new Engine();
	}

	/**
	 * One shown wallpaper (the home screen's, or a preview). onCreate builds the view and the
	 * controller; the model, the stage and the screen belong to the GL thread: they are made there
	 * once its surface exists, the screen after the fonts, the textures and the landscape have
	 * loaded.
	 */
	public class Engine extends WallpaperService.Engine {
		/**
		 * Null until the GL thread has started the preload.
		 */
		public IThreadController glThreadController;
		/**
		 * The first landscape, loaded by the preload.
		 */
		public LandscapeLoadTask landscapeLoadTask;

		private WallpaperModel myModel;
		private WallpaperView myView;
		private WallpaperController myController;
		private RsSoundManager mySoundManager;
		private FontAndUiPreloadTask myFontAndUiTask;
		private YoStage myYoStage;
		/**
		 * Paused until the wallpaper becomes visible.
		 */
		private boolean myIsPause = true;
		/**
		 * Set on the main thread at the start of onDestroy. A preload that finishes after this
		 * never builds the screen.
		 */
		private boolean myIsDestroyRequested = false;

		private EventListener onSurfaceCreated = new EventListener() {
			@Override
			public void onEvent(Event e) {
				glPreload();
			}
		};

		private Task.OnFinishListener onPreloadFinish = new Task.OnFinishListener() {
			@Override
			public void onFinish(TaskEvent e) {
				if (myIsDestroyRequested) return;
				glAfterPreload();
			}
		};

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			DeviceProfile.init(Wallpaper.this);
			setTouchEventsEnabled(true);
			mySoundManager = new RsSoundManager(Wallpaper.this, HostModel.SOUND_PATH);
			myView = new WallpaperView();
			myController = new WallpaperController(this);
			myView.glView = new GLView();
			// The listener is added before the check below, so a surface made at any time is
			// caught once.
			myView.glView.onSurfaceCreated.add(onSurfaceCreated);
			// A GL thread that starts with the view may have created the surface before the listener.
			if (myView.glView.isSurfaceCreated) {
				myView.glView.queueEvent(new Runnable() {
					@Override
					public void run() {
						glPreload();
					}
				});
			}
		}

		/**
		 * Runs once, on the first surface: the model shows the home location, and the stage is
		 * made so its textures can load with the rest.
		 */
		final void glPreload() {
			// Both the surface listener and the run queued in onCreate can reach this point, and a
			// surface made again later must not reload. Only the first call, on the GL thread,
			// goes on.
			if (myModel != null) return;
			PixiRenderer renderer = myView.getRenderer();
			glThreadController = renderer.getThreadController();
			// Must come first: YoLibrary's instance belongs to this GL thread, and onDestroy
			// disposes it from the same thread.
			YoLibrary.instantiate(Thread.currentThread());
			myController.onGlContextReady();

			myModel = new WallpaperModel();
			myModel.getLocation().setLocationId(Location.ID_HOME);
			myModel.getMomentModel().apply();
			myYoStage = YoStageController.create(getCacheDir().getAbsolutePath(), myModel.getMomentModel(), renderer, mySoundManager);

			CompositeTask task = new CompositeTask();
			task.setName("wallpaperPreload");
			myFontAndUiTask = new FontAndUiPreloadTask(renderer);
			task.add(myFontAndUiTask);
			task.add(myYoStage.getModel().getCoreTextures().requestLoadTask());
			// When no landscape is chosen, the home location's resolved landscape is used,
			// matching OptionsWallpaper's null default.
			String landscapeId = OptionsWallpaper.getSelectedLandscape();
			if (landscapeId == null) landscapeId = Host.geti().getModel().getResolvedLandscapeStringForLocationId(Location.ID_HOME);
			landscapeLoadTask = Host.geti().createLandscapeLoadTask(myYoStage.getModel(), landscapeId);
			task.add(landscapeLoadTask);
			// The callback is set before start, so a task that finishes at once still calls it.
			task.onFinishCallback = onPreloadFinish;
			task.start();
		}

		/**
		 * The screen goes on the stage; the controller then lays it out and starts following the
		 * options and the widgets.
		 */
		final void glAfterPreload() {
			// Fonts, atlas and theme are set before the screen below is made.
			myFontAndUiTask.glRegisterFonts();
			YoLibrary.getThreadInstance().uiAtlas = myFontAndUiTask.getAtlas();
			myView.getStage().getControlManager().theme = new YoTheme();
			// Runs only once, as glAfterPreload is reached once per engine. After this the task is
			// released and no longer reachable from here.
			myFontAndUiTask.release();
			myFontAndUiTask = null;

			// Tablet or phone layout is chosen once, for the whole life of the engine.
			WallpaperScreen screen = DeviceProfile.isTablet ? new WallpaperTabletScreen(this) : new WallpaperPhoneScreen(this);
			screen.yostage = myYoStage;
			myView.screen = screen;
			myView.getStage().addChild(screen);
			myController.afterPreload();
		}

		/**
		 * Hidden, the wallpaper is muted and drawn on demand only; it goes back to live time and
		 * home after a while.
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			// Only a change is handled; a repeated value is ignored. myIsPause starts true, so the
			// first visible call resumes the controller and a first hidden call does nothing.
			if (myIsPause != visible) return;
			myIsPause = !visible;
			if (visible) {
				myController.onResume();
			} else {
				myController.onPause();
			}
		}

		/**
		 * The launcher's page scroll pans the landscape.
		 */
		@Override
		public void onOffsetsChanged(final float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			// An offset that arrives before the screen exists is dropped, not kept for later.
			myView.glView.queueEvent(new Runnable() {
				@Override
				public void run() {
					if (myView.screen != null) myView.screen.yostage.setScrollXRatio(xOffset);
				}
			});
		}

		/**
		 * The stage gets the touch on the GL thread, so the boxes on the wallpaper can be tapped.
		 */
		@Override
		public void onTouchEvent(MotionEvent event) {
			// a copy, as the original is reused after this returns
			final MotionEvent copy = MotionEvent.obtain(event);
			myView.glView.queueEvent(new Runnable() {
				@Override
				public void run() {
					Stage stage = myView.getStage();
					// A touch that arrives before the screen exists is dropped, but the copy is
					// recycled either way.
					if (stage != null && myView.screen != null) stage.onTouchEvent(copy, copy.getEventTime());
					copy.recycle();
				}
			});
		}

		/**
		 * The scene is taken down on the GL thread, which then is ended from the main thread; what
		 * is queued for it meanwhile is dropped.
		 */
		@Override
		public void onDestroy() {
			// Set before the takedown is queued, so a preload that finishes in between does not
			// build the screen.
			myIsDestroyRequested = true;
			myView.glView.queueEvent(new Runnable() {
				@Override
				public void run() {
					myController.dispose();
					if (myView.screen != null) {
						myView.screen.dispose();
						myView.screen = null;
					}
					// myModel is set only after YoLibrary.instantiate has run, so a non-null model
					// means there is a thread instance to dispose.
					if (myModel != null) YoLibrary.dispose(Thread.currentThread());
					// Set on the GL thread after the takedown, so touch and offset runs queued
					// later are skipped.
					myView.glView.isClosed = true;
					// The view is disposed on the main thread because ending the GL thread waits
					// for that thread to exit, which it cannot do from inside itself.
					RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
						@Override
						public void run() {
							myView.dispose();
						}
					});
				}
			});
			// Released right away on the main thread, without waiting for the GL takedown.
			mySoundManager.dispose();
			super.onDestroy();
		}

		public void setRenderMode(int mode) {
			myView.glView.setRenderMode(mode);
		}

		public void requestRender() {
			myView.glView.requestRender();
		}

		public Context getContext() {
			return Wallpaper.this;
		}

		public boolean isPause() {
			// True while hidden, and before the wallpaper has first become visible.
			return myIsPause;
		}

		/**
		 * Null until the GL thread has started the preload.
		 */
		public WallpaperModel getModel() {
			return myModel;
		}

		public WallpaperView getView() {
			return myView;
		}

		public WallpaperController getController() {
			return myController;
		}

		public RsSoundManager getSoundManager() {
			return mySoundManager;
		}

		/**
		 * The GL view draws on the engine's surface, as it is never put in a window: getHolder()
		 * gives the engine's holder (the view adds itself to it as its callback while it is
		 * constructed, hence an inner class), and dispose() ends the GL thread as a detach from a
		 * window would.
		 */
		public class GLView extends GLSurfaceView {
			private EventListener onSurfaceCreatedHandler = new EventListener() {
				@Override
				public void onEvent(Event e) {
					isSurfaceCreated = true;
					onSurfaceCreated.dispatch();
				}
			};

			private AbstractGLThreadController myThreadController;
			public PixiRenderer renderer;
			public Signal onSurfaceCreated = new Signal();
			/**
			 * Volatile because it is set on the GL thread and read on the main thread in onCreate.
			 */
			public volatile boolean isSurfaceCreated = false;
			/**
			 * Set once the scene is taken down: events queued later are dropped, as a GL thread that
			 * ends drops them.
			 */
			volatile boolean isClosed = false;

			GLView() {
				super(Wallpaper.this);
				myThreadController = new GLSurfaceViewThreadController(this);
				// Must come before setRenderer, as GLSurfaceView requires.
				setEGLContextClientVersion(2);
				renderer = new PixiRenderer(myThreadController);
				renderer.keepBitmapsInMemory = D.KEEP_BITMAPS_IN_MEMORY;
				// Added before setRenderer starts the GL thread, so no surface creation is missed.
				renderer.onSurfaceCreated.add(onSurfaceCreatedHandler);
				setRenderer(renderer);
				setRenderMode(RENDERMODE_CONTINUOUSLY);
				// Asks to keep the EGL context while paused, so textures need not be loaded again
				// whenever the context is kept.
				setPreserveEGLContextOnPause(true);
			}

			@Override
			public SurfaceHolder getHolder() {
				return getSurfaceHolder();
			}

			@Override
			public void queueEvent(final Runnable r) {
				super.queueEvent(new Runnable() {
					@Override
					public void run() {
						if (!isClosed) r.run();
					}
				});
			}

			public void dispose() {
				onDetachedFromWindow();
				// The renderer is released only after the GL thread has been ended.
				myThreadController.dispose();
				myThreadController = null;
				renderer.onSurfaceCreated.remove(onSurfaceCreatedHandler);
				renderer.dispose();
				renderer = null;
			}
		}
	}
}
