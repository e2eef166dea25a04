package yo.lib.stage.sky.planes;

import java.util.ArrayList;

import rs.lib.display.RsBox;
import rs.lib.pixi.DisplayObject;

import yo.lib.stage.sky.SkyPartBox;
import yo.lib.stage.sky.model.SkyModel;

/**
 * Holds the plane boxes and gives them the upper part of the sky, where planes fly.
 */
public class PlaneBoxContainer extends SkyPartBox {
	/**
	 * Share of the sky height, from the top, given to the planes.
	 */
	private static final float FLIGHT_HEIGHT = 0.7f;

	public PlaneBoxContainer(SkyModel model) {
		super(model);
	}

	@Override
	protected void doLayout() {
		for (DisplayObject child : (ArrayList<DisplayObject>) children) {
			// Only RsBox children get bounds; e.g. a sky 400 high gives the planes the top 280.
			if (child instanceof RsBox) ((RsBox) child).setBounds(0, 0, myWidth, myHeight * FLIGHT_HEIGHT);
		}
	}
}
