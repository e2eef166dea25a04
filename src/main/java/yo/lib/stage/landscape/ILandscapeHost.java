/*
 * Services a landscape gets from its host: the classic sky, the sky model, the stage model, and
 * horse movie-clip sources by colour, which are requested with a callback and then fetched.
 */
package yo.lib.stage.landscape;

import rs.lib.display.MovieClipSetSource;
import rs.lib.display.MovieClipSetSource.Callback;

import yo.lib.stage.model.YoStageModel;
import yo.lib.stage.sky.ClassicSky;
import yo.lib.stage.sky.model.SkyModel;

public interface ILandscapeHost {
	ClassicSky getClassicSky();
	SkyModel getSkyModel();
	void requestHorseSource(int color, Callback contextCallback);
	MovieClipSetSource getHorseSource(int color);
	YoStageModel getStageModel();
}
