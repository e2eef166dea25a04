package yo.lib.stage.sky.model;

import rs.lib.color.AlphaColor;

import yo.lib.stage.model.ILandscapeModel;

/**
 * Mist seen in the sky: a ray at elevation e crosses a mist layer MIST_HEIGHT_M thick along
 * MIST_HEIGHT_M / sin(e) meters (at most MAX_DISTANCE_M), so the sky is misty toward the horizon
 * and clear overhead. The density and color are those of the stage air model.
 */
public class SkyMistCover {
	private static final float MIST_HEIGHT_M = 1500;
	private static final float MAX_DISTANCE_M = 30000;

	private SkyModel myModel;

	public SkyMistCover(SkyModel model) {
		myModel = model;
	}

	/**
	 * Mist over the sky at y (sky units); null when the landscape wants no mist in its sky. For
	 * example an elevation of 30 degrees gives a ray of 3000 m.
	 * @param result reused to avoid allocation, may be null
	 */
	public AlphaColor getAlphaColorForY(float y, AlphaColor result) {
		ILandscapeModel landscape = myModel.stageModel.getLandscapeModel();
		// Without a landscape model the mist is still given.
		if (landscape != null && !landscape.wantSkyMist()) return null;

		float elevation = myModel.getElevationForY(y);
		float distance = MAX_DISTANCE_M;
		// At or below the horizon the ray keeps MAX_DISTANCE_M; above it the cap also holds low
		// rays, e.g. 1 degree gives 1500 / 0.01745, about 86000 m, cut to 30000.
		if (elevation > 0) {
			distance = Math.min(MAX_DISTANCE_M, (float) (MIST_HEIGHT_M / Math.sin(elevation * Math.PI / 180)));
		}
		return myModel.stageModel.air.distanceMistAlphaColor(distance, result);
	}
}
