/*
 * Plays one of two gapless wind loops, clean wind or wind with leaves, and sets its volume from
 * the dynamic wind model's speed. Both loops are created and registered with the shared sound
 * context in the constructor. update() chooses the loop from the context's season and
 * leavesSupport, stops the previous loop on a switch, runs the chosen one and sets its volume. A
 * listener on the wind model rescales the volume on each change until dispose() detaches it.
 */
package yo.lib.sound;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.sound.RsGaplessLoop;
import rs.lib.util.MathUtil;

import yo.lib.model.location.climate.SeasonMap;
import yo.lib.stage.util.DynamicWindModel;

public class WindSoundController {

	/**
	 * Leaves sound support
	 */
	public boolean leavesSupport = true;
	private UniversalSoundContext mySoundContext;
	private DynamicWindModel myWindModel;
	private RsGaplessLoop myCleanWindLoop;
	private RsGaplessLoop myLeavesWindLoop;
	private RsGaplessLoop myWindLoop;
	/**
	 * Volume multiplier; NaN until the first update(), which keeps updateVolume() inert before a
	 * loop is chosen.
	 */
	private float myWindVolumeFactor = Float.NaN;
	
	private EventListener onWindSpeedChange = new EventListener() {

		@Override
		public void onEvent(Event event) {
			updateVolume();
		}
		
	};
	
	public WindSoundController(UniversalSoundContext mySoundContext, DynamicWindModel windModel) {
		this.mySoundContext = mySoundContext;
		myWindModel = windModel;
		
		myCleanWindLoop = new RsGaplessLoop(mySoundContext.soundManager, "yolib/wind_loop_1.ogg");		
		mySoundContext.add(myCleanWindLoop);
		
		myLeavesWindLoop = new RsGaplessLoop(mySoundContext.soundManager, "yolib/leaves_loop_1.ogg");		
		mySoundContext.add(myLeavesWindLoop);
		
		myWindModel.onChange.add(onWindSpeedChange);
	
	}
	
	public void dispose() {
		myWindModel.onChange.remove(onWindSpeedChange);
	}
	
	public void update () {
		UniversalSoundContext sc = mySoundContext;
		// Winter and naked seasons, or leavesSupport set to false, select the clean loop; every
		// other season id, including null, selects the leaves loop.
		boolean isWinterSeason = (SeasonMap.SEASON_WINTER.equals(sc.seasonId) || SeasonMap.SEASON_NAKED.equals(sc.seasonId)) ? true : false;
		RsGaplessLoop loop = isWinterSeason || !leavesSupport ? myCleanWindLoop : myLeavesWindLoop;
		if (myWindLoop != loop) {
			// Only the outgoing loop is stopped; the chosen loop is started just below on every
			// update.
			if (myWindLoop != null) myWindLoop.run(false);
			myWindLoop = loop;
		}
		
		float v = 1f;
		myWindVolumeFactor = v;
		boolean isValid = !Float.isNaN(v);
		loop.run(isValid);
		if (isValid) {
			updateVolume();
		}
	}

	final void updateVolume() {
		float v0 = myWindVolumeFactor;
		// Wind speed events that arrive before the first update() are ignored here, since no loop
		// is selected yet.
		if (Float.isNaN(v0)) return;
		RsGaplessLoop loop = myWindLoop;
		float ws = myWindModel.getSpeed();
		// The speed is squared before mapping, so with these range arguments a speed of 2 gives 4,
		// the low end, and a speed of 20 gives 400, the high end.
		float volume = MathUtil.linearReflection(Math.abs(ws * ws), 4f, 400f, 0.08f, 1f) * v0;
		
		loop.setVolume(volume);
		
	}

}
