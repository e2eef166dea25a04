package yo.lib.stage.model;

/**
 * What the stage and the sky need to know of the selected landscape.
 */
public interface ILandscapeModel {
	/**
	 * Whether the landscape shows the sky (and so the sun glow).
	 */
	boolean wantSky();

	/**
	 * Whether the sky is covered with mist toward the horizon.
	 */
	boolean wantSkyMist();

	/**
	 * Whether the landscape draws mist over its land.
	 */
	boolean wantMist();

	/**
	 * Share of the sun disc (centre x, y and radius in stage coordinates) not hidden by the land,
	 * 0 to 1.
	 */
	float getSunShineThroughLevel(float x, float y, float radius);
}
