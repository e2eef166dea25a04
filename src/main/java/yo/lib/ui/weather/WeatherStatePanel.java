/*
 * Shows a one-line status of the weather load for a moment model: an updating message while a load
 * task runs, an error message with a reload button, or an expired warning, and otherwise hides
 * itself. The constructor builds a vertical container holding a horizontal row of a
 * non-interactive label button and a reload button. It then subscribes to model changes and to new
 * weather tasks, and every one of these paths ends in update(). update reads the current task and
 * weather and sets text, icons and visibility, while the reload button clears the location weather
 * and asks the model to find it again.
 */
package yo.lib.ui.weather;

import rs.lib.DeviceProfile;
import rs.lib.controls.RsButton;
import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.layout.HorizontalLayout;
import rs.lib.controls.layout.VerticalLayout;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.Sprite;
import rs.lib.task.Task;

import yo.lib.YoLibrary;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.model.Weather;

public class WeatherStatePanel extends RsFlowContainer {
    /**
     * Shown beside the expired text; it is not assigned in this class, so the owner sets it.
     */
    public Sprite warningIcon;
    public Sprite infoIcon;
    public Sprite errorIcon;
    public Sprite reloadIcon;
    /**
     * When false, expired weather produces no warning and the panel hides instead.
     */
    public boolean showWeatherExpiredWarning = true;
    private RsFlowContainer myHorizontalContainer;
    MomentModel myMomentModel;
    private RsButton myLabelButton;
    private RsButton myReloadButton;

    private EventListener onReloadAction = new EventListener() {
        public void onEvent(Event e) {
            myMomentModel.location.weather.clear();
            myMomentModel.findWeather();
        }
    };

    private EventListener onMomentModelChange = new EventListener() {
        public void onEvent(Event e) {
            update();
        }
    };
    
    /**
     * Each new load task gets start, finish and progress listeners, so update runs both when it
     * starts and when it finishes.
     */
    private EventListener onLocationWeatherTaskLaunch = new EventListener() {
        public void onEvent(Event e) {
            Task task = (Task)((DeltaEvent)e).delta;
            task.onStartSignal.add(onWeatherTaskStart);
            task.onFinishSignal.add(onWeatherTaskFinish);
            task.onProgressSignal.add(onWeatherTaskProgress);
        }
    };
    
    EventListener onWeatherTaskStart = new EventListener() {
        public void onEvent(Event e) {
            update();
        }
    };
    
    EventListener onWeatherTaskFinish = new WeatherStateUpdateListener(this);
    /**
     * Progress events are accepted but change nothing.
     */
    EventListener onWeatherTaskProgress = new EventListener() {
        public void onEvent(Event e) {
        }
    };
    
    public WeatherStatePanel(MomentModel momentModel) {
        super(new VerticalLayout());
        myMomentModel = momentModel;
        YoLibrary lib = YoLibrary.getThreadInstance();
        errorIcon = lib.uiAtlas.createImage("arrow1");
        HorizontalLayout layout = new HorizontalLayout();
        layout.setVerticalAlign(2);
        layout.setGap(20*DeviceProfile.dpiScale);
        myHorizontalContainer = new RsFlowContainer(layout);
        myHorizontalContainer.setSkipInvisible(true);
		this.addChild(myHorizontalContainer);

        RsButton labelButton = new RsButton();
        labelButton.name = "yo-transparent-button";
        labelButton.init();
        // Placeholder text; update replaces it before the panel is shown.
        labelButton.requestLabel().setText("Test...");
        labelButton.setInteractive(false);
        myLabelButton = labelButton;
		myHorizontalContainer.addChild(myLabelButton);
        myLabelButton.validate();
        
        myReloadButton = new RsButton();
        myReloadButton.name = "yo-transparent-button";
        myReloadButton.onAction.add(onReloadAction);
		myHorizontalContainer.addChild(myReloadButton);


        momentModel.onChange.add(onMomentModelChange);
        momentModel.location.weather.onNewTask.add(onLocationWeatherTaskLaunch);
        // A load task that already exists at construction gets only finish and progress listeners,
        // so the panel still refreshes when it ends.
        Task weatherLoadTask = momentModel.location.weather.getWeatherLoadTask();
        if(weatherLoadTask != null) {
            weatherLoadTask.onFinishSignal.add(onWeatherTaskFinish);
            weatherLoadTask.onProgressSignal.add(onWeatherTaskProgress);
        }
    }

    @Override
    protected void doInit() {
    }

    public void update() {
        Task weatherTask = myMomentModel.location.weather.getWeatherLoadTask();
        Weather weather = myMomentModel.weather;

        boolean isError = weather.getError() != null;
        // Reload is offered only after an error and while no load task exists, which keeps it
        // hidden during a retry.
        myReloadButton.setVisible(isError && weatherTask == null);
        myHorizontalContainer.invalidateAll();
        
        // A finished task counts as idle, so error or expiry text can show again.
        boolean updateInProgress = weatherTask != null && !weatherTask.isFinished();        
        
        // Branches are checked in order: a running load outranks an error, which outranks expiry;
        // for example an error during a running retry still shows the updating text.
        if(updateInProgress) {
			myLabelButton.getLabel().setText(RsLocale.get("Updating weather") + "...");
			myLabelButton.setDefaultIcon(null);
        }
        else if(isError) {
			myLabelButton.getLabel().setText(RsLocale.get("Update error"));
        }
        else if(weather.isExpired() && showWeatherExpiredWarning) {
			myLabelButton.getLabel().setText(RsLocale.get("Weather expired"));
            myLabelButton.setDefaultIcon(warningIcon);
        }
        else {
			// Nothing to report, so the panel hides and returns before the final validate.
			myLabelButton.getLabel().setText("Hide me!");
			myLabelButton.setDefaultIcon(null);
			invalidate();
			myHorizontalContainer.invalidate();
			setVisible(false);
			return;
		}
        

        // Visible states invalidate label, panel and row and then validate at once, so the new
        // text is laid out.
        setVisible(true);
		myLabelButton.invalidate();
		invalidate();
		myHorizontalContainer.invalidate();
        validate();
    }
    
    public RsButton getReloadButton() {
        return myReloadButton;
    }
}
