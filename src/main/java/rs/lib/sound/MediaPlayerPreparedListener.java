package rs.lib.sound;

import android.media.MediaPlayer;

/**
 * Marks the player loaded once prepared, applies its volume and starts it if it is running and
 * playing by now.
 */
class MediaPlayerPreparedListener implements MediaPlayer.OnPreparedListener {
	final RsMediaPlayer owner;

	MediaPlayerPreparedListener(RsMediaPlayer obj) {
		owner = obj;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Volume and play are applied only now, as a MediaPlayer cannot start before it is
		// prepared.
		owner.myIsLoaded = true;
		owner.updateNativeVolume();
		owner.updateSoundPlay();
	}
}
