/*
 * Village variant of walking horses: at 1.5 times the distance scale, with one walking area that
 * horses enter only from the right, spanning x 624 to 1280 at y about 1153.3.
 */
package yo.lib.landscape.village;

import java.util.ArrayList;
import java.util.List;

import yo.lib.stage.landscape.parts.horse.HorseWalkingArea;
import yo.lib.stage.landscape.parts.horse.WalkingHorsesPart;

public class VillageWalkingHorsesPart extends WalkingHorsesPart {
	private static final float HORSE_DISTANCE_SCALE = 1.5f;
	
	public VillageWalkingHorsesPart(String name) {
		super(name);
		distanceScale = HORSE_DISTANCE_SCALE;
	}
	
	@Override
	protected void doStart() {
		super.doStart();
		
		ArrayList<HorseWalkingArea> a = new ArrayList<HorseWalkingArea>();
		
		HorseWalkingArea area;
		area = new HorseWalkingArea();
		
		area = new HorseWalkingArea();
		area.leftEntrance = false;
		area.rightEntrance = true;
		area.leftBorder = 624;
		area.rightBorder = 1280;
		area.y = 1153.3334f;
		a.add(area);

		// Only the area added to the list is used; areas is replaced as a whole after
		// super.doStart() has run.
		areas = a;
	}
}
