/*
 * A static object at a given distance whose doUpdate tints the body for distance and shows the
 * light child only when it is dark for humans. The logic matches Lantern, but it runs through
 * StaticObjectPart's update hook instead of attach and light-change handlers.
 */
package yo.lib.landscape.airport;

import rs.lib.pixi.DisplayObject;

import yo.lib.stage.landscape.parts.StaticObjectPart;

public class Pole extends StaticObjectPart {

	public Pole(float distance, String name) {
		super(name, distance);
	}

	@Override
	protected void doUpdate() {
		// myDistance is the inherited field; light_mc may be absent, while body_mc is assumed
		// present.
		boolean isNight = stageModel.light.isDarkForHuman();
		DisplayObject lightDob = getContentDob().getChildByName("light_mc");
		DisplayObject bodyDob = getContentDob().getChildByName("body_mc");
		setDistanceColorTransform(bodyDob, myDistance);
		if(lightDob != null) {
			lightDob.setVisible(isNight);
			if(isNight)
				setDistanceColorTransform(lightDob, myDistance, "light");
		}
	}



}
