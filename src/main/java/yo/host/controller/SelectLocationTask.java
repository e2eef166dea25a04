/*
 * Switches the stage to another location as a cancellable composite task. doInit hides the stage
 * and applies the new location id. It queues a current-weather load when online and a landscape
 * load when the landscape must change. doFinish, unless cancelled, installs the loaded landscape
 * and shows the stage again, so a cancelled run leaves the stage hidden.
 */
package yo.host.controller;

import rs.lib.RsSystemContext;
import rs.lib.task.CompositeTask;
import rs.lib.task.TaskEvent;
import rs.lib.task.ThreadSwitchTask;
import rs.lib.util.RsUtil;

import yo.host.Host;
import yo.host.model.HostModel;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.LandscapeLoadTask;

public class SelectLocationTask extends CompositeTask {
	private YoStage myYoStage;
	private String myLocationId;
	private LandscapeLoadTask myLandscapeLoadTask;
	private String myLandscapeId;
	public SelectLocationTask(YoStage yoStage, String locationId) {
		myYoStage = yoStage;
		myLocationId = locationId;
		userCanCancel = true;
	}
	
	@Override
	protected void doInit() {
		super.doInit();
		myYoStage.setVisible(false);
		MomentModel momentModel = myYoStage.getModel().momentModel;
		Location location = momentModel.location;
		location.setLocationId(myLocationId);
		momentModel.apply();
		// Weather is skipped offline; the load bypasses the cache, gives up after 2000 ms and
		// offers no retry.
		if (RsSystemContext.geti().isConnected()) {
			WeatherRequest r = location.weather.current.metar.createLoadRequest();
			r.setNoCache(true);
			WeatherLoadTask task = new WeatherLoadTask(r);
			task.setTimeoutMs(2000);
			task.setForce(false);
			task.userCanRetryAfterError = false;
			add(new ThreadSwitchTask(task), true);
		}
		
		myLandscapeLoadTask = createLandscapeLoadTask();
		if (myLandscapeLoadTask != null) {
			// Clears the shown landscape before the new one is loaded.
			myYoStage.selectLandscape(null);
			add(myLandscapeLoadTask, true);
		}
	}
	
	private LandscapeLoadTask createLandscapeLoadTask() {
		HostModel model = Host.geti().getModel();
		// An id given through setLandscapeId before doInit wins over the location's resolved
		// landscape.
		String id = myLandscapeId;
		if (id == null) {
			id = model.getResolvedLandscapeStringForLocationId(myLocationId);
		}
		// Returns null, so no load is queued, when that landscape is already on stage.
		if (myYoStage.getLandscape() != null && RsUtil.equal(myYoStage.getLandscape().info.getId(), id)) return null;
		return Host.geti().createLandscapeLoadTask(myYoStage.getModel(), id);
	};
	
	@Override
	protected void doFinish(TaskEvent e) {
		super.doFinish(e);
		if (!isCancelled()) {
			if (myLandscapeLoadTask != null) {
				myYoStage.selectLandscape(myLandscapeLoadTask.landscape);
			}
			myYoStage.setVisible(true);
		}
	}
	
	public String getLocationId() {
		return myLocationId;
	}
	
	public void setLandscapeId(String id) {
		myLandscapeId = id;
	}
}
