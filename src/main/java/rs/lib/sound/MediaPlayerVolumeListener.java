package rs.lib.sound;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

/**
 * Re-applies the player's volume and play state after the manager volume changes.
 */
class MediaPlayerVolumeListener implements EventListener {
	final RsMediaPlayer owner;

	MediaPlayerVolumeListener(RsMediaPlayer obj) {
		owner = obj;
	}

	@Override
	public void onEvent(Event e) {
		// The volume is set before the play state, so a resumed player starts at it.
		owner.updateNativeVolume();
		owner.updateSoundPlay();
	}
}
