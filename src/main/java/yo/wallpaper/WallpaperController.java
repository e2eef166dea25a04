/*
 * Drives the live wallpaper engine by tying location manager, location info, options, widget
 * selection, shake detection and a reset timer to the scene. Listeners receive events on other
 * threads and hand the work to the GL thread through glThreadController or to the main thread
 * through mainThreadController; queued jobs check myIsDisposed. The expected call order is
 * constructor, onGlContextReady, afterPreload (which queues onStart), then onPause and onResume,
 * with dispose last. Location and landscape changes go through atomicSelectLocation and
 * atomicSelectLandscape, which keep one SelectLocationTask and one LandscapeLoadTask in fields and
 * cancel the previous one. A pause starts a timer whose tick returns the wallpaper to home and
 * live time unless resume stops it first.
 */
package yo.wallpaper;

import android.opengl.GLSurfaceView;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;
import rs.lib.thread.IThreadController;
import rs.lib.thread.RsThreadManager;
import rs.lib.time.Moment;
import rs.lib.util.RsUtil;
import rs.lib.util.Timer;

import yo.host.Host;
import yo.host.WidgetMomentChangeEvent;
import yo.host.controller.AccelerometerController;
import yo.host.controller.SelectLocationTask;
import yo.host.model.options.Options;
import yo.host.view.WaitScreenController;
import yo.host.view.YoStageController;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationInfoDelta;
import yo.lib.model.location.LocationManager;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapeLoadTask;
import yo.lib.ui.screen.wait.WaitScreen;
import yo.wallpaper.model.WallpaperModel;
import yo.wallpaper.model.options.OptionsWallpaper;
import yo.wallpaper.view.WallpaperView;
import yo.wallpaper.view.WallpaperViewController;

public class WallpaperController {
	private AccelerometerController myAccelerometerController;
	private WallpaperBackgroundUpdateController myBackgroundUpdateController;
	/**
	 * Pending location selection; cleared by onLocationSelectFinish, cancelled when a new
	 * selection starts and on dispose.
	 */
	SelectLocationTask mySelectLocationTask;
	/**
	 * Info of the location being shown; onLocationInfoChange is attached only to this object and
	 * is moved when atomicSelectLocation switches location.
	 */
	LocationInfo myLocationInfo;
	private Timer myResetToAssignedTimer;
	/**
	 * Delay after a pause before resetToHome is queued, unless onResume stops the timer first.
	 */
	private static final long RESET_TO_ASSIGNED_TIMEOUT_MS = 5000;
	private EventListener onLocationManagerChange = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			// the manager changes on the main thread; the scene is the GL thread's
			myEngine.glThreadController.queueEvent(new Runnable() {
				@Override
				public void run() {
					// Checked because the job can run after dispose has already removed this
					// listener.
					if (!myIsDisposed) atomicResolveCurrentLocationAndLandscape();
				}
			});
		}
	};
	
	private EventListener onLocationInfoChange = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			LocationInfoDelta info = (LocationInfoDelta)((DeltaEvent)event).delta;

			// && binds tighter than ||, so this means a landscape change, or a meta change without
			// a previews change; an update that touches only previews never reloads the landscape.
			if (info.isLandscapeChanged() || info.isMetaChanged() && !info.isPreviewsChanged()) {
				// infos change on the main thread; the scene is the GL thread's
				myEngine.glThreadController.queueEvent(onLandscapeInfoChange);
			}
		}
	};

	private Runnable onLandscapeInfoChange = new Runnable() {
		@Override
		public void run() {
			if (myIsDisposed) return;
			{
				Landscape lo =  myEngine.getView().screen.yostage.getLandscape();
				String metaId = myLocationInfo.getLandscapeId();
				// The landscape chosen in the wallpaper's settings wins; a location with none of its
				// own shows the default one.
				if (OptionsWallpaper.getSelectedLandscape() != null) metaId = OptionsWallpaper.getSelectedLandscape();
				else if (metaId == null) metaId = Host.geti().getModel().getResolvedLandscapeStringForLocationId(myLocationInfo.getId());
				// Reloads only when the resolved id differs from the stage's;
				// atomicSelectLandscape also ignores a repeat of a load already in flight.
				if (!RsUtil.equal(lo.info.getId(), metaId)) {
					atomicSelectLandscape(metaId);
				}
			}
		}
	};
	
	private EventListener onWaitScreenStart = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
		}
	};
	
	private EventListener onWaitScreenFinish = new EventListener() {

		@Override
		public void onEvent(Event event) {
			WaitScreen screen = myViewController.getWaitScreenController().getView();
			// From the first wait screen's end on, each time the wait screen has faded in the sun
			// coordinates are enabled.
			screen.onFadeIn.add(onScreenFadeIn);
		}
	};
	
	private EventListener onLocationChange = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			// The widget selection is driven from the main thread. The location id and moment are
			// read when the job runs, not when the event fired.
			RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
				
				@Override
				public void run() {
					if (myIsDisposed) return;
					String locationId = myEngine.getModel().getLocation().getLocationId();
					Moment moment = myEngine.getModel().getMomentModel().moment;
					Host.geti().getWidgetSelectionController().setSelection(locationId, moment);
				}
			});
		}
	};


	private EventListener onOptionsChange = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			myEngine.glThreadController.queueEvent(new Runnable() {
				
				@Override
				public void run() {
					// Called inline, because this job already runs on the GL thread. The landscape
					// is re-resolved only while home is shown, since the selected landscape option
					// applies only there.
					reflectOptions();		
					if (Location.ID_HOME.equals(myEngine.getModel().getLocation().getLocationId())) atomicResolveCurrentLocationAndLandscape();
				}
			});
		}
	};

	private EventListener onWidgetSelectionChange = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			WidgetMomentChangeEvent e = (WidgetMomentChangeEvent) event;
			// The event is captured now and applied later on the GL thread by the runnable.
			myEngine.glThreadController.queueEvent(new WidgetSelectionChangeRunnable(WallpaperController.this, e));
		}
	};

	/**
	 * In-flight landscape load. While it is non-null, atomicSelectLandscape either skips a request
	 * for the same string or cancels this load.
	 */
	LandscapeLoadTask myLandscapeLoadTask;
	
	private Task.OnFinishListener onLandscapeSelectionLoadFinish = new Task.OnFinishListener() {
		@Override
		public void onFinish(TaskEvent e) {
			LandscapeLoadTask loadTask = (LandscapeLoadTask)e.getTask();
			// Cleared on error too, so a later request for the same landscape loads it again.
			myLandscapeLoadTask = null;
			if (loadTask.getError() != null) {
				// On error the task's error is raised and the stage keeps its current landscape.
				loadTask.riseError();
				return;
			}
			// A cancelled load finishes here too, but it must not replace the landscape.
			if (!loadTask.isCancelled()) myEngine.getView().screen.yostage.selectLandscape(loadTask.landscape);
		}
	};
	
	private EventListener onResetToAssignedTick = new EventListener() {
		@Override
		public void onEvent(Event event) {
			// resetToHome changes the model and stage, so it runs as a GL thread job.
			myEngine.glThreadController.queueEvent(new Runnable() {
				
				@Override
				public void run() {
					resetToHome();
				}
			});
		}
	};

	/**
	 * Stays false until onStart. Until then onPause and onResume return early, and
	 * updateRenderMode computes continuous rendering because the whole condition is false.
	 */
	private boolean myIsStarted = false;
	/**
	 * Set by dispose(); queued jobs check it to skip work after disposal.
	 */
	boolean myIsDisposed = false;
	/**
	 * Last applied dynamic mode. It starts true, so a first reflectOptions with static mode counts
	 * as a change and puts the stage to sleep.
	 */
	private boolean myIsDynamicMode = true;
	private WallpaperViewController myViewController;
	Wallpaper.Engine myEngine;

	/**
	 * Only the accelerometer and the reset timer are built here; the view and background
	 * controllers wait for onGlContextReady.
	 */
	public WallpaperController(Wallpaper.Engine engine) {
		myEngine = engine;
		myAccelerometerController = new AccelerometerController();
		myResetToAssignedTimer = new Timer(RESET_TO_ASSIGNED_TIMEOUT_MS, 1);
		myResetToAssignedTimer.onTick.add(onResetToAssignedTick);
	}
	
	private EventListener onShake = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			// A shake queues the special event check on the GL thread.
			myEngine.glThreadController.queueEvent(new SpecialEventRunnable(WallpaperController.this));
		}
	};

	/**
	 * Must run before afterPreload, onStart and updateRenderMode, which all dereference
	 * myViewController.
	 */
	public void onGlContextReady() {
		myViewController = new WallpaperViewController(this);
		myBackgroundUpdateController = new WallpaperBackgroundUpdateController(this);
	}

	public void dispose() {
		// Set first so that jobs already queued on either thread see it and skip their work.
		myIsDisposed = true;
		Host.geti().getWidgetSelectionController().onSelectionChange.remove(onWidgetSelectionChange);
		Options.geti().onChange.remove(onOptionsChange);
		// Both controllers are created together in onGlContextReady, so one null check covers
		// both.
		if (myViewController != null) {
			myViewController.dispose();
			myBackgroundUpdateController.dispose();
		}
		myAccelerometerController.onShake.remove(onShake);
		myAccelerometerController.setPlay(false);
		
		if (mySelectLocationTask != null) {
			mySelectLocationTask.cancel();
			mySelectLocationTask = null;
		}

		if (myLandscapeLoadTask != null) {
			myLandscapeLoadTask.cancel();
			myLandscapeLoadTask = null;
		}
		
		Host.geti().getModel().getLocationManager().onChange.remove(onLocationManagerChange);
		if (myLocationInfo != null) {
			myLocationInfo.onChange.remove(onLocationInfoChange);
			myLocationInfo = null;
		}
		myResetToAssignedTimer.onTick.remove(onResetToAssignedTick);
		myResetToAssignedTimer.stop();
		myResetToAssignedTimer = null;
		
		// Guarded because getModel may return null here; the location listener is removed only
		// when a model exists.
		WallpaperModel model = myEngine.getModel();
		if (model != null) {
			model.getLocation().onChange.remove(onLocationChange);
		}
	}
	
	/**
	 * Applies options, subscribes to option and widget changes, and flushes the current thread's
	 * deferred work. It then queues onStart, so onStart runs after this call returns rather than
	 * inside it.
	 */
	public void afterPreload() {
		myViewController.afterPreload();
		reflectOptions();
		Options.geti().onChange.add(onOptionsChange);
		Host.geti().getWidgetSelectionController().onSelectionChange.add(onWidgetSelectionChange);
		
		IThreadController uiThreadController = RsThreadManager.getCurrentThreadController();
		uiThreadController.getDeferrer().apply();
		uiThreadController.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				onStart();
			}
		});
	}
	
	/**
	 * Runs once after preload. Before myIsStarted is set, onPause and onResume do nothing; started
	 * while visible, it resumes.
	 */
	final void onStart() {
		if (myIsDisposed) return;
		
		WaitScreenController waitScreenController = myViewController.getWaitScreenController();
		waitScreenController.onStart.add(onWaitScreenStart);
		waitScreenController.onFinish.add(onWaitScreenFinish);
		waitScreenController.start();
		
		LocationManager manager = Host.geti().getModel().getLocationManager();
		// Resolves the home alias to a concrete id, so the info for that id is the one watched.
		String id = manager.resolveId(Location.ID_HOME);
		LocationInfo locationInfo = LocationInfoCollection.geti().get(id);
		locationInfo.onChange.add(onLocationInfoChange);
		myLocationInfo = locationInfo;
		
		manager.onChange.add(onLocationManagerChange);
		
		// Set before updateRenderMode so that the paused and static mode rules take effect from
		// here on.
		myIsStarted = true;
		updateRenderMode();

		WallpaperModel model = myEngine.getModel();
		model.getLocation().onChange.add(onLocationChange);
		// On the main thread it resumes if the engine is already visible, and seeds the widget
		// selection with the current location and moment.
		RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				if (myIsDisposed) return;
				if (!myEngine.isPause()) onResume();
				String locationId = myEngine.getModel().getLocation().getLocationId();
				Moment moment = myEngine.getModel().getMomentModel().moment;
				Host.geti().getWidgetSelectionController().setSelection(locationId, moment);
			}
		});
	}

	/**
	 * Stops shake detection, arms the reset timer, mutes sound through updateSound, and recomputes
	 * the render mode on the GL thread.
	 */
	public void onPause() {
		if (!myIsStarted) return;
		myAccelerometerController.onShake.remove(onShake);
		myAccelerometerController.setPlay(false);
		
		// Reset before start, so each pause waits the full 5000 ms again, even if an earlier
		// pause's timer had run part way.
		myResetToAssignedTimer.reset();
		myResetToAssignedTimer.start();
		updateSound();
		
		myEngine.glThreadController.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				updateRenderMode();		
			}
		});
	}

	public void onResume() {
		if (!myIsStarted) return;
		myAccelerometerController.onShake.add(onShake);
		// Shake detection plays only in dynamic mode; stopping the timer below cancels a pending
		// reset to home.
		myAccelerometerController.setPlay(OptionsWallpaper.isDynamicMode());
		
		myResetToAssignedTimer.stop();
		updateSound();
		
		myEngine.glThreadController.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				updateRenderMode();		
			}
		});
	}

	/**
	 * Can be called from any thread. Parallax and sound are set directly, while the animation mode
	 * change must run on the GL thread, so it runs inline there and is queued otherwise.
	 */
	final void reflectOptions() {
		myAccelerometerController.setParallaxEnabled(OptionsWallpaper.isParallaxEnabled());		
		updateSound();
		Runnable job = new Runnable() {
			
			@Override
			public void run() {
				updateAnimationMode();							
				
			}
		};
		if (myEngine.glThreadController.getThread() == Thread.currentThread()) {
			job.run();
		} else {
			myEngine.glThreadController.queueEvent(job);
		}
	}
	
	public void updateSound() {
		// Example: an option volume of 0.8 while the engine is paused gives 0, so a paused
		// wallpaper is silent; after resume, updateSound sets 0.8 again.
		float volume = OptionsWallpaper.getSoundVolume();
		if (myEngine.isPause()) {
			volume = 0;
		}
		
		myEngine.getSoundManager().setVolume(volume);
	}
		
	/**
	 * Always targets home. If another location is shown, it selects home through a location task.
	 * Otherwise it compares the stage's landscape with the selected option, or with home's
	 * resolved landscape, and loads the landscape when they differ.
	 */
	public void atomicResolveCurrentLocationAndLandscape() {
		String id = Location.ID_HOME;
		if (id == null) {
			D.severe("resolveCurrentLocationAndLandscape(), locationId is null, skipped");
			return;
		}
		boolean locationChanged = !myEngine.getModel().getLocation().getLocationId().equals(id);
		if (locationChanged) {
			atomicSelectLocation(id);
		} else {
			Landscape lo = myEngine.getView().screen.yostage.getLandscape();
			String landscapeId = lo.info.getId();
			String selected = OptionsWallpaper.getSelectedLandscape(); 
			String landscapeString = selected != null ? selected : Host.geti().getModel().getResolvedLandscapeStringForLocationId(id);
			// A null string is only logged here; if it reaches atomicSelectLandscape, that
			// method's null guard skips it.
			if (landscapeString == null) D.severeStackTrace("WallpaperController, landscapeString is null, locationInfo...\n + " + myLocationInfo);
			boolean landscapeChanged = !RsUtil.equal(landscapeId, landscapeString);
			if (landscapeChanged) {
				atomicSelectLandscape(landscapeString);
			}
		}
	}

	/**
	 * Acts only on a change. Dynamic mode releases the stage's sleep and stops the background
	 * update controller. Static mode requests sleep and plays that controller. The render mode is
	 * then recomputed.
	 */
	final void updateAnimationMode() {
		boolean newMode = OptionsWallpaper.isDynamicMode();
		boolean modeChanged = myIsDynamicMode != newMode;
		if (modeChanged) {
			myIsDynamicMode = newMode;
			YoStageController sc = myEngine.getView().screen.getYoStageController();
			if (newMode) {
				sc.releaseSleep();
			} else {
				sc.requestSleep();
			}
			myBackgroundUpdateController.setPlay(!newMode);
			updateRenderMode();
		}
	}

	final void updateRenderMode() {
		// Example: started, not paused, static mode and a running wait screen give !(true &&
		// (false || false)) = true, so rendering stays continuous while the wait screen shows.
		WaitScreenController wsc = myViewController.getWaitScreenController();
		// Render on demand while paused, or in static mode when no wait screen is shown
		boolean mode = !(myIsStarted && (myEngine.isPause() || (!myIsDynamicMode && !wsc.isRunning())));
		
		// Flushes the current thread's deferred work before the render mode is switched.
		RsThreadManager.getCurrentThreadController().getDeferrer().apply();
		
		myEngine.setRenderMode(mode ? GLSurfaceView.RENDERMODE_CONTINUOUSLY : GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		// A single render is requested so that a frame shows the change even in when-dirty mode.
		myEngine.requestRender();
	}

	/**
	 * Moves the info listener to the new location's info before starting the task, so later
	 * landscape or meta edits of that location are followed.
	 */
	public void atomicSelectLocation(String locationId) {
		if (locationId == null) {
			D.severe("atomicSelectLocation(), locationId=null, skipped");
			return;
		}

		// A running task is only logged here; it is cancelled below, before the new task replaces
		// it.
		if (mySelectLocationTask != null) {
			D.severe("WallpaperController.atomicSelectLocation() SelectLocationTask is running, locationId=" + locationId);
		}
		
		if (myLocationInfo != null) {
			myLocationInfo.onChange.remove(onLocationInfoChange);
		}
		
		LocationManager manager = Host.geti().getModel().getLocationManager();
		String id = manager.resolveId(locationId);
		myLocationInfo = LocationInfoCollection.geti().get(id);
		myLocationInfo.onChange.add(onLocationInfoChange);
		
		WallpaperView view = myEngine.getView();
		
		if (mySelectLocationTask != null) mySelectLocationTask.cancel();
		
		SelectLocationTask t = new SelectLocationTask(view.screen.yostage, locationId);
		// Only home takes the landscape chosen in the wallpaper options; for other locations the
		// task's landscape id is left unset.
		if (Location.ID_HOME.equals(locationId)) {
			t.setLandscapeId(OptionsWallpaper.getSelectedLandscape());
		}
		mySelectLocationTask = t;
		t.onFinishCallback = new onLocationSelectFinish();
		// Registered with the wait screen so it tracks the task while it runs.
		myViewController.getWaitScreenController().addTask(mySelectLocationTask);
		t.start();
	}
	
	/**
	 * Example: if 'a' is loading and 'a' is requested again, it returns at once. If 'b' is
	 * requested, the load of 'a' is logged and cancelled, and 'b' then loads unless the stage
	 * already shows 'b'.
	 */
	public void atomicSelectLandscape(String landscapeString) {
		if (landscapeString == null) {
			D.severeStackTrace("atomicSelectLandscape(), landscapeString=null, skipped");
			return;
		}
		
		if (myLandscapeLoadTask != null) {
			if (RsUtil.equal(myLandscapeLoadTask.landscapeString, landscapeString)) {
				return;
			} else {
				D.severeStackTrace(
						"WallpaperController.atomicSelectLandscape() myLandscapeLoadTask is running"
								+ ", task.landscapeString=" + myLandscapeLoadTask.landscapeString
								+ ", requested landscapeString=" + landscapeString);

			}
		}
		if (myLandscapeLoadTask != null) {
			myLandscapeLoadTask.cancel();
			myLandscapeLoadTask = null;
		}

		YoStage yostage = myEngine.getView().screen.yostage;
		String currentLandscapeId = yostage.getLandscape().info.getId();
		// Checked after cancelling, so a request to return to the current landscape still stops a
		// pending load of a different one.
		if (RsUtil.equal(currentLandscapeId, landscapeString)) {
			return;
		}
		
		LandscapeLoadTask task = Host.geti().createLandscapeLoadTask(yostage.getModel(), landscapeString);
		myLandscapeLoadTask = task;
		task.onFinishCallback = onLandscapeSelectionLoadFinish;
		task.start();
		// Loading starts in any case; the wait screen follows the task only if it is already
		// running.
		if (myViewController.getWaitScreenController().isRunning()) {
			myViewController.getWaitScreenController().addTask(task);
		}
	}
	
	/**
	 * Returns the moment to live time and the wallpaper to home, then updates the widget selection
	 * on the main thread. The moment object itself is passed, so the selection sees its state as
	 * of when the job runs.
	 */
	final void resetToHome() {		
		String id = myEngine.getModel().getLocation().getLocationId();
		boolean locationChanged = !RsUtil.equal(Location.ID_HOME, id);

		final Moment moment = myEngine.getModel().getMomentModel().moment;
		moment.goLive();
		moment.apply();
		
		if (locationChanged) {
			atomicSelectLocation(Location.ID_HOME);
		}
		RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				Host.geti().getWidgetSelectionController().setSelection(Location.ID_HOME, moment);		
			}
		});
	}

	public WallpaperViewController getViewController() {
		return myViewController;
	}
	
	public Wallpaper.Engine getEngine() {
		return myEngine;
	}

	public AccelerometerController getAccelerometerController() {
		return myAccelerometerController;
	}

	/**
	 * Attached to the wait screen's fade-in by onWaitScreenFinish.
	 */
	EventListener onScreenFadeIn = new EventListener() {

		@Override
		public void onEvent(Event event) {
			myViewController.setSunCoordsEnabled(true);
		}

	};

	/**
	 * Clears the field when the task finishes, so later calls find no pending location task.
	 */
	class onLocationSelectFinish implements Task.OnFinishListener {
		@Override
		public void onFinish(TaskEvent e) {
			mySelectLocationTask = null;
		}
	}

}
