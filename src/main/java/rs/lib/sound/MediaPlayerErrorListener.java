package rs.lib.sound;

import android.media.MediaPlayer;

import rs.lib.D;

/**
 * Logs a player error. The error counts as handled, so no completion callback follows it.
 */
class MediaPlayerErrorListener implements MediaPlayer.OnErrorListener {
	final RsMediaPlayer owner;

	MediaPlayerErrorListener(RsMediaPlayer obj) {
		owner = obj;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		D.severe("RsMediaPlayer error, what=" + what + ", extra=" + extra + ", player=" + owner);
		// Returning true marks the error as handled; false would make MediaPlayer call its
		// completion listener.
		return true;
	}
}
