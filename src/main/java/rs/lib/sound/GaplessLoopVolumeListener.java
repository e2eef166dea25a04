package rs.lib.sound;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

/**
 * Re-applies the loop's stream volume and play state after the manager volume changes.
 */
class GaplessLoopVolumeListener implements EventListener {
	final RsGaplessLoop owner;

	GaplessLoopVolumeListener(RsGaplessLoop obj) {
		owner = obj;
	}

	@Override
	public void onEvent(Event e) {
		// The volume is set before the play state, so a resumed loop starts at it.
		owner.updateNativeVolume();
		owner.updateSoundPlay();
	}
}
