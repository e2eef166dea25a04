/*
 * Runs as a GL thread job after a shake. If the fun option is on and the current cloud value is
 * one of three listed states, it asks the stage's landscape to play the named special event;
 * otherwise nothing happens.
 */
package yo.wallpaper;

import rs.lib.util.RsUtil;

import yo.host.model.options.OptionsGeneral;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.model.Weather;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.Landscape;
import yo.wallpaper.model.WallpaperModel;

class SpecialEventRunnable implements Runnable {
	private WallpaperController owner;
	/**
	 * Keeps the controller so that run reads the engine's current model and stage when the job
	 * executes, not when it was created.
	 */
	SpecialEventRunnable(WallpaperController o) {
		owner = o;
	}

	@Override
	public void run() {
		if (OptionsGeneral.isFunEnabled()) {
			WallpaperModel model = owner.myEngine.getModel();
			YoStage yostage = owner.myEngine.getView().screen.yostage;
			MomentModel momentModel = model.getMomentModel();
			Weather w = momentModel.weather;
			Landscape lo = yostage.getLandscape();
			float solarElevation = momentModel.astro.sunMoonState.sunPosition.elevation;
			boolean isDay = solarElevation >= 0;
			String cloudsState = w.sky.clouds.getValue();
			boolean cloudy = RsUtil.equal(cloudsState, "fair") || RsUtil.equal(cloudsState, "partlyCloudy")
					|| RsUtil.equal(cloudsState, "mostlyCloudy");

			if (cloudy) {
				lo.specialEvent("amelie");
			}
		}
	}
}
