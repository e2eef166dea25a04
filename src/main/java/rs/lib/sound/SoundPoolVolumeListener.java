package rs.lib.sound;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

/**
 * Pauses or resumes the pool when the manager volume changes to or from 0.
 */
class SoundPoolVolumeListener implements EventListener {
	/**
	 * The pool instance is also the lock object.
	 */
	final RsSoundPool owner;

	SoundPoolVolumeListener(RsSoundPool obj) {
		owner = obj;
	}

	@Override
	public void onEvent(Event e) {
		// Locks the pool, as its other entry points do.
		synchronized(owner) {
			owner.updateSoundPlay();
		}
	}
}
