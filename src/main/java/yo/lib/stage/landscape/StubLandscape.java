package yo.lib.stage.landscape;

import yo.lib.landscape.NativeLandscapes;
import yo.lib.stage.model.YoStageModel;
import yo.lib.stage.sky.ClassicSkyLandscapePart;

/**
 * The "Sky" landscape: only the sky, with no land. The stage builds it itself and shows it when no
 * other landscape is selected or one fails to attach, so it is initialized at construction and
 * needs no preload.
 */
public class StubLandscape extends Landscape {

	public StubLandscape(YoStageModel model) {
		super();
		// Initialized here rather than on preload. The sky info must already be in the collection,
		// or the info is null.
		init(model, LandscapeInfoCollection.geti().get(NativeLandscapes.ID_LANDSCAPE_SKY));
	}

	@Override
	protected void doInit() {
		// The only part is the classic sky.
		getRootPart().add(new ClassicSkyLandscapePart("sky", "land"));
	}
}
