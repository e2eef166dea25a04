/*
 * Plays short sound effects from a shared SoundPool limited to two simultaneous streams. Each
 * sound is loaded once per path and stored in two maps: by path for lookups, and by SoundPool
 * sample id so the load listener can find it. A start requested while a sound is loading is
 * deferred through startRequested and played by the listener if loading succeeds. The pool's play
 * state and the manager volume pause or resume all streams at once.
 */
package rs.lib.sound;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseArray;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import rs.lib.RsSystemContext;
import rs.lib.event.EventListener;
import rs.lib.util.PathUtil;

public class RsSoundPool {

	public RsSoundPool(RsSoundManager p_manager) {
		myManager = p_manager;
		myManager.onVolumeChange.add(onVolumeChange);
		myNative = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		myNative.setOnLoadCompleteListener(onSoundLoadComplete);
	}
	
	public synchronized void dispose() {
		setPlay(false);
		myNative.setOnLoadCompleteListener(null);
		myNative.release();
		myNative = null;
		mySoundIdToSound.clear();
		mySounds.clear();
		myManager.onVolumeChange.remove(onVolumeChange);
		myManager = null;
	}
	
	public synchronized void setPlay(boolean value) {
		if(myIsPlay != value) {
			myIsPlay = value;
			updateSoundPlay();
		}
    }

	final void updateSoundPlay() {
		boolean playSound = myIsPlay && myManager.getVolume() > 0;
		if(playSound)
			myNative.autoResume();
		else
			myNative.autoPause();
	}

	public synchronized boolean isPlay() {
        return myIsPlay;
    }

	public synchronized void startSound(String path) {
		if(!myIsPlay)
			return;
		
		// The lookup uses the path as given. A path without an extension misses here, and
		// requestSound then finds or loads the .mp3 entry.
		Sound sound = (Sound)mySounds.get(path);
		if(sound==null) 
			sound = requestSound(path);

		// status stays -1 until loading completes and is 0 only on success, so failed sounds are
		// skipped without notice.
		if(sound.loading) 
			sound.startRequested = true;
		else if(sound.status == 0)
			sound.start();
	}
	
	public synchronized Sound requestSound(String path) {
		if(path==null)
			return null;

		if(PathUtil.getExtension(path)==null)
			path = path+".mp3";
		
		Sound sound = (Sound)mySounds.get(path);
		if(sound==null) {
			AssetManager assetManager = RsSystemContext.geti().getAssetManager();
			AssetFileDescriptor descriptor= null;
			try {
				descriptor = assetManager.openFd(myManager.getAssetsPath()+"/" +path);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			int soundId = myNative.load(descriptor, 1);
			sound = new Sound(this, soundId);
			sound.path = path;
			sound.loading = true;
			mySounds.put(path, sound);
			mySoundIdToSound.put(soundId, sound);
		}
		
		return sound;
	}

	private EventListener onVolumeChange = new SoundPoolVolumeListener(this);
	
	private SoundPool.OnLoadCompleteListener onSoundLoadComplete = new SoundPoolLoadListener(this);

	private Map mySounds = new HashMap();
	SparseArray mySoundIdToSound = new SparseArray();
	SoundPool myNative;
	private boolean myIsPlay = true;
	RsSoundManager myManager;

	public static class Sound {
		final RsSoundPool owner;
		public float pan;
		public float volume;
		public int priority;
		public int loop;
		public float rate;
		public String path;
		public boolean loading;
		public int status;
		public boolean startRequested;
		private int mySoundId;

		public Sound(RsSoundPool pool, int soundId) {
			pan = 0f;
			volume = 1f;
			priority = 0;
			loop = 0;
			rate = 1f;
			loading = false;
			// Stays -1 until the load listener stores SoundPool's load result.
			status = -1;
			startRequested = false;
			mySoundId = -1;
			owner = pool;
			mySoundId = soundId;
		}

		public synchronized void start() {
			// Does nothing once the pool is disposed or the master volume is 0; the sound is not
			// queued for later.
			if(owner.myNative == null || owner.myManager.getVolume()==0f)
				return;
			else if(loading) {
				startRequested = true;
				return;
			}
			else {
				// This uses the same gain split as the loop players: pan 1, volume 1 and master
				// volume 1 give a left gain of 0 and a right gain of 2.
				float leftVolume = Math.max(0, (1-pan)/2 * volume) * 2 * owner.myManager.getVolume(); 
				float rightVolume = Math.max(0, (pan+1)/2 * volume) * 2 * owner.myManager.getVolume();		
				owner.myNative.play(mySoundId, leftVolume, rightVolume, priority, loop, rate);		
			}
		}
	}
}
