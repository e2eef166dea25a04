package yo.host;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

import java.io.File;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.bitmap.BitmapManager;
import rs.lib.json.JsonUtil;
import rs.lib.locale.RsLocale;

import yo.host.model.HostModel;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsGeneral;
import yo.host.notification.NotificationController;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.WeatherCache;
import yo.lib.model.weather.WeatherManager;
import yo.lib.stage.landscape.LandscapeClassLoadTask;
import yo.lib.stage.landscape.LandscapeFileLoadTask;
import yo.lib.stage.landscape.LandscapeLoadTask;
import yo.lib.stage.landscape.PictureFileLoadTask;
import yo.lib.stage.model.YoStageModel;
import yo.widget.WidgetHost;

/**
 * The application: creates and owns everything global - the model, the options, the weather
 * cache, the server, the status bar notification and the widgets. A subclass fixes the edition.
 */
public class Host extends Application {
	private static Host ourInstance;

	public static Host geti() {
		return ourInstance;
	}

	/**
	 * When the application started.
	 */
	public static long startMs;

	/**
	 * What stopped the launch, or null; widgets do nothing while it is set.
	 */
	public Exception launchException;

	private Tracker myTracker;
	private HostModel myModel;
	private WidgetHost myWidgetHost;
	private WidgetSelectionController myWidgetSelectionController = new WidgetSelectionController();
	private NotificationController myNotificationController;

	public Host(HostModel.Edition edition) {
		// Set first, so geti() works for everything onCreate makes.
		ourInstance = this;
		HostModel.EDITION = edition;
		// The edition decides which analytics id the tracker reports to.
		myTracker = new Tracker(edition == HostModel.Edition.FREE ? HostModel.GA_FREE_ID : HostModel.GA_UNLIMITED_ID);
	}

	@Override
	public void onCreate() {
		// Taken before super.onCreate, as near to the process start as this class gets.
		startMs = System.currentTimeMillis();
		super.onCreate();
		try {
			launch();
		} catch (Exception e) {
			// Kept instead of thrown, so the process lives on and widgets can check it.
			launchException = e;
			D.severe(e);
		}
	}

	/**
	 * The options are read before the parts that follow them.
	 */
	private void launch() throws Exception {
		// Made first: the later steps reach the context through RsSystemContext.geti().
		new RsSystemContext(this);
		new BitmapManager(this);
		// Keys are English text, but for the short unit words of the time formats.
		RsLocale.readJson("en", JsonUtil.loadFromAssets("locale/en.json"));
		myModel = new HostModel(this);

		// The server comes from the setting, e.g. -Dyo.server.url=http://127.0.0.1:8080
		YoServer.geti().setServerUrl(System.getProperty("yo.server.url"));

		Options options = Options.geti();
		options.path = new File(getFilesDir(), HostModel.OPTIONS_FILE_NAME).getAbsolutePath();
		// Loaded before the launch count is raised, so the increment starts from the stored value.
		options.load();
		OptionsGeneral.setLaunchCount(OptionsGeneral.getLaunchCount() + 1);

		WeatherCache cache = WeatherManager.geti().getCache();
		cache.path = new File(getFilesDir(), HostModel.WEATHER_CACHE_FILE_NAME).getAbsolutePath();
		cache.load();

		// Started after the options and the weather cache have loaded.
		myModel.getLocationManager().start();
		myNotificationController = new NotificationController();
		myNotificationController.start();
		myWidgetHost = new WidgetHost();
	}

	/**
	 * "picture.<file name>" is a picture from the picture cache, a path ending in ".ywlj" a
	 * landscape file, any other id a landscape class known to LandscapeInfoCollection.
	 */
	public LandscapeLoadTask createLandscapeLoadTask(YoStageModel stageModel, String landscapeId) {
		// The prefix is checked first, so "picture.x.ywlj" loads as a picture.
		if (landscapeId.startsWith("picture.")) return new PictureFileLoadTask(stageModel, landscapeId);
		if (landscapeId.endsWith(".ywlj")) return new LandscapeFileLoadTask(stageModel, landscapeId);
		return new LandscapeClassLoadTask(stageModel, landscapeId);
	}

	public HostModel getModel() {
		return myModel;
	}

	public Tracker getTracker() {
		return myTracker;
	}

	public WidgetHost getWidgetHost() {
		return myWidgetHost;
	}

	public WidgetSelectionController getWidgetSelectionController() {
		return myWidgetSelectionController;
	}
}
