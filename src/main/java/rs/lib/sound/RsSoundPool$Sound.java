package rs.lib.sound;

public class RsSoundPool$Sound {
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

	public RsSoundPool$Sound(RsSoundPool pool, int soundId) {
		pan = 0.5f;
		volume = 1f;
		priority = 0;
		loop = 0;
		rate = 1f;
		loading = false;
		status = -1;
		startRequested = false;
		mySoundId = -1;
		owner = pool;
		mySoundId = soundId;
	}

	public synchronized void start() {
		// Returns without playing after dispose or at zero manager volume.
		if(owner.myNative == null || owner.myManager.getVolume()==0f)
			return;
		else if(loading) {
			startRequested = true;
			return;
		}
		else {
			// The pan split matches the loop classes: pan 0 gives left 1, right 1 times volume and
			// manager volume.
			float leftVolume = Math.max(0, (1-pan)/2 * volume) * 2 * owner.myManager.getVolume(); 
			float rightVolume = Math.max(0, (pan+1)/2 * volume) * 2 * owner.myManager.getVolume();		
			owner.myNative.play(mySoundId, leftVolume, rightVolume, priority, loop, rate);		
		}
	}

}
