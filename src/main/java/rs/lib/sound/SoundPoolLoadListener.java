/*
 * Handles SoundPool load completion for an RsSoundPool while holding the pool's lock. It finds the
 * Sound by sample id, records the load status, clears loading, and plays any deferred start if the
 * load succeeded.
 */
package rs.lib.sound;

import android.media.SoundPool;

import rs.lib.D;

class SoundPoolLoadListener implements SoundPool.OnLoadCompleteListener {
	final RsSoundPool owner;

	SoundPoolLoadListener(RsSoundPool obj) {
		owner = obj;
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		synchronized(owner) {
			RsSoundPool.Sound sound = (RsSoundPool.Sound)owner.mySoundIdToSound.get(sampleId);
			if(status!=0)
				D.severe("sound load error, path=" + sound.path);

			sound.status = status;
			sound.loading = false;
			if(sound.startRequested) {
				if(status==0) 
					sound.start();
				
				sound.startRequested = false;
			}
		}
	}
}
