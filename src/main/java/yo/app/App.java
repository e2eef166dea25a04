package yo.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Date;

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
import rs.lib.texture.TextureAtlasLoadTask;
import rs.lib.thread.IThreadController;
import rs.lib.thread.RsThreadManager;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import rs.lib.ui.RsUiUtil;

import yo.app.lib.R;
import yo.app.model.AppModel;
import yo.app.ui.ConfigurationChangeEvent;
import yo.app.view.AppGLSurfaceView;
import yo.app.view.AppView;
import yo.app.view.AppViewController;
import yo.app.view.phone.AppPhoneScreen;
import yo.app.view.screen.AppScreen;
import yo.app.view.tablet.AppTabletScreen;
import yo.host.FontAndUiPreloadTask;
import yo.host.Host;
import yo.host.model.HostModel;
import yo.host.ui.options.SettingsActivity;
import yo.host.view.WaitScreenController;
import yo.host.view.YoStageController;
import yo.host.view.YoTheme;
import yo.lib.YoLibrary;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.LandscapeLoadTask;
import yo.lib.ui.screen.wait.WaitScreen;

/**
 * The main activity, the animated weather scene. onCreate builds the layout, the view and the
 * controllers. The model, the stage and the screens belong to the GL thread: the model is made
 * there as its first surface is created (the view then queues its load), the stage after the load,
 * the screens after the fonts, the textures and the first landscape have loaded.
 */
public class App extends ActionBarActivity {
	/**
	 * onActivityResult routes results by these codes; a screen started with any other code is
	 * ignored there.
	 */
	private static final int REQUEST_LOCATION_ORGANIZER = 1;
	private static final int REQUEST_LANDSCAPE_ORGANIZER = 3;
	private static final int REQUEST_SETTINGS = 4;
	private static final int REQUEST_PICTURE = 7;

	/**
	 * The GL thread's controller, which the model belongs to; glThreadController is the same
	 * object. Both are null until the GL thread has made the model.
	 */
	public IThreadController threadController;
	public IThreadController glThreadController;
	public Signal onPauseChange = new Signal();
	/**
	 * Dispatches a ConfigurationChangeEvent.
	 */
	public Signal onConfigurationChanged = new Signal();
	public TextureAtlasLoadTask tutorialAtlasTask;
	/**
	 * The first landscape, loaded by the preload.
	 */
	public LandscapeLoadTask landscapeLoadTask;
	/**
	 * The scene is this app's only tab, so it is always selected.
	 */
	public boolean yowindowTabSelected = true;

	private AppModel myModel;
	private AppView myView;
	private AppController myController;
	private RsSoundManager mySoundManager;
	private FontAndUiPreloadTask myFontAndUiTask;
	private YoStage myYoStage;
	private boolean myIsPause = false;
	private boolean myIsDestroyRequested = false;
	/**
	 * Set when one of our own screens opens, so the pause it brings does not start the reset
	 * timers.
	 */
	private boolean myIsChildActivityOpen = false;

	/**
	 * Fires on the GL thread, on each creation of the surface; glPreload ignores all but the
	 * first.
	 */
	private EventListener onSurfaceCreated = new EventListener() {
		@Override
		public void onEvent(Event e) {
			// after the model's load, which the view has queued
			glThreadController.queueEvent(new Runnable() {
				@Override
				public void run() {
					glPreload();
				}
			});
		}
	};

	private Task.OnFinishListener onPreloadFinish = new Task.OnFinishListener() {
		@Override
		public void onFinish(TaskEvent e) {
			// After onDestroy the scene is being disposed, so no screen is built on it.
			if (myIsDestroyRequested) return;
			glAfterPreload();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceProfile.init(this);
		if (!D.NATIVE_ACTION_BAR) getSupportActionBar().hide();
		setContentView(R.layout.activity_main);
		mySoundManager = new RsSoundManager(this, HostModel.SOUND_PATH);

		myView = new AppView(this);
		myController = new AppController(this);
		ViewGroup content = (ViewGroup)findViewById(R.id.main_content);
		myView.systemAppView = content;
		myView.glView = new AppGLSurfaceView(this);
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
		// Added after the listener, so a surface created once the view is attached still reports
		// to it.
		content.addView(myView.glView);
	}

	/**
	 * On the GL thread, when the view's surface is first created and before the view reports it:
	 * the model is made there, so it belongs to that thread.
	 */
	public final void glCreateModel() {
		// The model is made only once; later surfaces, after a pause, keep it.
		if (myModel != null) return;
		threadController = RsThreadManager.getCurrentThreadController();
		glThreadController = threadController;
		YoLibrary.instantiate(Thread.currentThread());
		myModel = new AppModel();
	}

	/**
	 * Runs once, after the model's load: the stage is made so its textures can load with the rest,
	 * and the landscape of the model's location is loaded.
	 */
	final void glPreload() {
		// Both the onCreate queue and the listener can call this, so only the first call makes a
		// stage.
		if (myYoStage != null) return;
		PixiRenderer renderer = myView.getRenderer();
		String locationId = myModel.getLocation().getLocationId();
		myYoStage = YoStageController.create(getCacheDir().getAbsolutePath(), myModel.getMomentModel(), renderer, mySoundManager);

		CompositeTask task = new CompositeTask();
		task.setName("appPreload");
		myFontAndUiTask = new FontAndUiPreloadTask(renderer);
		task.add(myFontAndUiTask);
		task.add(myYoStage.getModel().getCoreTextures().requestLoadTask());
		tutorialAtlasTask = new TextureAtlasLoadTask(renderer, "ui/tutorial");
		task.add(tutorialAtlasTask);
		String landscapeId = Host.geti().getModel().getResolvedLandscapeStringForLocationId(locationId);
		landscapeLoadTask = Host.geti().createLandscapeLoadTask(myYoStage.getModel(), landscapeId);
		task.add(landscapeLoadTask);
		// Set before start, so a finish that comes during start is still seen.
		task.onFinishCallback = onPreloadFinish;
		task.start();
	}

	/**
	 * The screen goes on the stage under the wait screen; the controller then lays it out and
	 * fades the wait screen away.
	 */
	final void glAfterPreload() {
		// Fonts and the UI atlas are in place before the theme and the screen, which use them.
		myFontAndUiTask.glRegisterFonts();
		YoLibrary.getThreadInstance().uiAtlas = myFontAndUiTask.getAtlas();
		myView.getStage().getControlManager().theme = new YoTheme();
		// Released once its fonts and atlas have been handed over.
		myFontAndUiTask.release();
		myFontAndUiTask = null;

		Stage stage = myView.getStage();
		AppScreen screen = DeviceProfile.isTablet ? new AppTabletScreen(this) : new AppPhoneScreen(this);
		screen.yostage = myYoStage;
		myView.screen = screen;
		stage.addChild(screen);

		WaitScreenController waitScreenController = new WaitScreenController(myView.getRenderer());
		WaitScreen waitScreen = waitScreenController.getView();
		waitScreen.setPage(waitScreen.requestProgressPage());
		myView.waitScreen = waitScreen;
		// Added last, so it is drawn over the screen.
		stage.addChild(waitScreen);
		getViewController().setWaitScreenController(waitScreenController);
		waitScreenController.start();

		myController.afterPreload();
		// Also handles an intent that arrived through onNewIntent before the screen existed.
		glOpen(getIntent());
	}

	/**
	 * An "open" intent (from a widget) shows its location, then its day ("date"), its time
	 * ("time") or now.
	 */
	final void glOpen(Intent intent) {
		if (!"open".equals(intent.getAction())) return;
		String locationId = intent.getStringExtra("locationId");
		if (locationId != null) myController.atomicSelectLocation(locationId);
		Moment moment = myModel.getMomentModel().moment;
		Date date = TimeUtil.parseIsoDate(intent.getStringExtra("date"));
		Date time = TimeUtil.parseIsoDateAndTime(intent.getStringExtra("time"));
		// A day wins over a time when both are given.
		if (date != null) moment.setLocalDay(date);
		else if (time != null) moment.setLocalTime(time);
		else moment.goLive();
		// Applied once, after the location and all the settings.
		moment.apply();
	}

	/**
	 * Before the screen exists the intent is left to the preload, which reads getIntent().
	 */
	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// Stored so a preload still to come reads this intent and not the launch one.
		setIntent(intent);
		myView.glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				if (myView.screen != null) glOpen(intent);
			}
		});
	}

	/**
	 * Results of the screens opened with AppViewController, which put the stage to sleep, and of
	 * the picture chooser.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picture chooser does not put the stage to sleep, so it returns before the sleep is
		// released.
		if (requestCode == REQUEST_PICTURE) {
			myController.getOpenLandscapeFileController().onPictureSelected(resultCode, data);
			return;
		}
		if (requestCode != REQUEST_LOCATION_ORGANIZER && requestCode != REQUEST_LANDSCAPE_ORGANIZER && requestCode != REQUEST_SETTINGS) return;

		final AppViewController viewController = getViewController();
		viewController.onAfterNativeUiClosed();
		glThreadController.queueEvent(new Runnable() {
			@Override
			public void run() {
				// The sleep belongs to the stage, so it is released on the GL thread.
				viewController.releaseSleep();
			}
		});
		if (requestCode == REQUEST_LOCATION_ORGANIZER) {
			viewController.onLocationOrganizerFinish(resultCode, data);
		} else if (requestCode == REQUEST_LANDSCAPE_ORGANIZER) {
			viewController.onLandscapeOrganizerFinish(resultCode, data);
		} else if (resultCode == SettingsActivity.RESULT_GET_FULL_VERSION) {
			myController.openYoWindowUnlimitedStorePage();
		} else if (resultCode == SettingsActivity.RESULT_REDEEM_CODE) {
			myController.redeemCode();
		} else if (resultCode == SettingsActivity.RESULT_RESTORE_PRIVILEGES_CODE) {
			myController.restorePrivileges();
		}
	}

	/**
	 * Away from the app the sound is off, and the moment and the location go back to live and home
	 * when the user stays away long enough.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		myView.glView.onPause();
		mySoundManager.setVolume(0);
		// A screen of our own brings the user back, so its pause leaves the moment and the
		// location as they are.
		if (!myIsChildActivityOpen) {
			myController.startResetToLiveTimer();
			myController.startResetToHomeTimer();
		}
		// Set before the dispatch, so listeners read the new isPause().
		myIsPause = true;
		onPauseChange.dispatch();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on every return, so the next pause from outside starts the timers.
		myIsChildActivityOpen = false;
		myController.stopResetToLiveTimer();
		myController.stopResetToHomeTimer();
		myView.glView.onResume();
		myController.updateSound();
		myIsPause = false;
		onPauseChange.dispatch();
	}

	/**
	 * Before the GL thread has made the model, the controller and the view hold nothing of it.
	 */
	@Override
	protected void onDestroy() {
		myIsDestroyRequested = true;
		// With no model, the GL thread has made nothing to dispose.
		if (myModel != null) {
			// The scene is the GL thread's; the GL view goes after it, on the main thread.
			myView.glView.queueEvent(new Runnable() {
				@Override
				public void run() {
					myController.dispose();
					if (myView.screen != null) {
						myView.screen.dispose();
						myView.screen = null;
					}
					YoLibrary.dispose(Thread.currentThread());
					// The view is disposed only after the scene, on the main thread.
					RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
						@Override
						public void run() {
							myView.dispose();
						}
					});
				}
			});
		}
		mySoundManager.dispose();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		onConfigurationChanged.dispatch(new ConfigurationChangeEvent(newConfig));
	}

	/**
	 * Called on the main thread just before one of our own screens opens.
	 */
	public void onBeforeChildActivityOpen() {
		myIsChildActivityOpen = true;
	}

	/**
	 * On the GL thread: the stage routes the touch to the display objects under it.
	 */
	public void onGlTouchEvent(MotionEvent event) {
		Stage stage = myView.getStage();
		if (stage != null) stage.onTouchEvent(event, event.getEventTime());
		// The event is recycled here; the caller must pass one it no longer uses.
		event.recycle();
	}

	/**
	 * False while the status bar is hidden.
	 */
	public boolean isSystemUiVisible() {
		// The status bar counts as visible unless the fullscreen flag is set.
		return (myView.systemAppView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
	}

	public int getStatusBarHeight() {
		return RsUiUtil.findStatusBarHeight(this);
	}

	public boolean isPause() {
		return myIsPause;
	}

	public boolean isDestroyRequested() {
		return myIsDestroyRequested;
	}

	/**
	 * Null until the GL thread has made the model.
	 */
	public AppModel getModel() {
		return myModel;
	}

	public AppView getView() {
		return myView;
	}

	public AppController getController() {
		return myController;
	}

	public AppViewController getViewController() {
		return myController.getViewController();
	}

	public RsSoundManager getSoundManager() {
		return mySoundManager;
	}
}
