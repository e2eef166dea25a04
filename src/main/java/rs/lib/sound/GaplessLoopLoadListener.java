package rs.lib.sound;

import android.media.SoundPool;

import rs.lib.D;

/**
 * Marks the loop loaded and starts it if it is already running and playing. A failed load is
 * logged and keeps its status, so the loop never plays.
 */
class GaplessLoopLoadListener implements SoundPool.OnLoadCompleteListener {
	final RsGaplessLoop owner;

	GaplessLoopLoadListener(RsGaplessLoop obj) {
		owner = obj;
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		if(status != 0)
			D.severe("sound load error, path=" + owner.myPath);
		// The status is stored even on failure, and loaded becomes true either way.
		owner.myLoadStatus = status;
		owner.myIsLoaded = true;
		// The volume is applied before the play check, so a starting loop uses it.
		owner.updateNativeVolume();
		owner.updateSoundPlay();
	}
}
