package yo.lib.stage.sky;

import rs.lib.pixi.DisplayObject;

import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.sky.model.SkyModel;

/**
 * Landscape part that shows the stage's classic sky in the landscape. The sky is owned by the
 * host and shared by all landscapes, so it is only taken in on attach and given back on detach.
 * It moves with the sky's parallax distance and tells the sky model where it is on the stage.
 */
public class ClassicSkyLandscapePart extends LandscapePart {

	public ClassicSkyLandscapePart(String path, String anchor) {
		super(path, anchor);
	}

	@Override
	protected DisplayObject doCreateDob() {
		// Every landscape gets this same sky object, which the host owns and keeps.
		ClassicSky sky = getLandscapeHost().getClassicSky();
		// The sky may come from another landscape, where parallax moved it.
		sky.setX(0);
		sky.setY(0);
		return sky;
	}

	@Override
	protected void doAttach() {
		// The distance is taken from the sky model on each attach, so this part moves like the
		// shared sky.
		setParallaxDistance(getLandscapeHost().getSkyModel().getDistance());
	}

	@Override
	protected void doReflectParallax() {
		super.doReflectParallax();
		DisplayObject dob = getDob();
		SkyModel model = getLandscapeHost().getSkyModel();
		// Stage position: the landscape's offset plus this part's own parallax offset.
		model.setLocation(getLandscape().getX() + dob.getX(), getLandscape().getY() + dob.getY());
	}

	/**
	 * "amelie" turns the free cumulus clouds into shapes.
	 */
	@Override
	protected boolean doSpecialEvent(String event) {
		if ("amelie".equals(event)) {
			getLandscapeHost().getClassicSky().cloudsBox.cumulusClouds.getAmelieController().spawnInAll();
			// True marks the event as handled here; any other event returns false.
			return true;
		}
		return false;
	}
}
