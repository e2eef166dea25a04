/*
 * Plays one asset file as an endlessly looping stream on its own single-stream SoundPool. The
 * first run(true) loads the file. Playback then happens only while the loop is running, loaded and
 * played and the manager volume is above zero; updateSoundPlay re-checks these conditions after
 * each change. Volume and pan are combined with the manager's volume into left and right gains,
 * which are refreshed when the manager signals a volume change.
 */
package rs.lib.sound;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

import rs.lib.RsSystemContext;
import rs.lib.event.EventListener;
import rs.lib.util.PathUtil;

public class RsGaplessLoop {
	public RsGaplessLoop(RsSoundManager p_manager, String p_path) {
		myManager = p_manager;
		myManager.onVolumeChange.add(onVolumeChange);
		
		myPath = p_path;
		// A path with no extension is taken to be an mp3 file.
		if(PathUtil.getExtension(p_path) == null)
			myPath = p_path + ".mp3";
		
		// This runs before myNative exists, which is fine because myIsLoaded is still false, so
		// only the gains are computed.
		updateNativeVolume();
		myNative = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		myNative.setOnLoadCompleteListener(onSoundLoadComplete);
	}

	public void dispose() {
		myManager.onVolumeChange.remove(onVolumeChange);		
		setPlay(false);
		myNative.setOnLoadCompleteListener(null);
		myNative.release();
		myNative = null;
		myManager = null;
	}
	
	public void setPlay(boolean value) {
		if(myIsPlay != value) {
			myIsPlay = value;
			updateSoundPlay();
		}
    }

    public boolean isPlay() {
        return myIsPlay;
    }

	public void run(boolean p_value) {
		if(myIsRunning != p_value) {
			myIsRunning = p_value;

			// The first run only asks for the file. While myIsLoaded is false, updateSoundPlay
			// would not play anyway.
			if(myIsRunning && mySoundId == -1)
				requestFile();
			else {
				updateSoundPlay();
				updateNativeVolume();
			}
		}
	}

	final void updateSoundPlay() {
		boolean playSound = myIsRunning && myIsLoaded && myIsPlay && myManager.getVolume() > 0f;
		playSound(playSound);
    }

	private void playSound(boolean isPlay) {
		if(!isPlay) {
			if(myStreamId != -1)
				myNative.pause(myStreamId);
		}
		else {
			// An existing stream is resumed, so pausing keeps the position. Only the first play
			// creates a stream, with loop -1 (repeat until stopped), and only when myLoadStatus is
			// 0.
			if(myStreamId != -1)
				myNative.resume(myStreamId);
			
			else if(myLoadStatus==0)
				myStreamId = myNative.play(mySoundId, myLeftVolume, myRightVolume, 10, -1, 1);
		}
	}

	public void requestFile() {
		AssetManager assetManager = RsSystemContext.geti().getAssetManager();
		AssetFileDescriptor descriptor = null;		
		try {
			descriptor = assetManager.openFd(myManager.getAssetsPath()+"/" +myPath);
		} catch (IOException e) {
			e.printStackTrace();
		} 
		mySoundId = myNative.load(descriptor, 1);
	}

	public void setVolume(float v) {
		if(myVolume != v) {
			myVolume = Math.min(1, Math.max(0, v));
			updateNativeVolume();
		}
	}

	public float getVolume() {
		return myVolume;
	}

	public void setPan(float v) {
		if(myPan != v) {
			myPan = Math.min(1, Math.max(0, v));
			updateNativeVolume();
		}
	}
	
	/**
	 * With pan 0.5, volume 1 and manager volume 1, left = 0.25*2 = 0.5 and right = 0.75*2 = 1.5.
	 * The gains are pushed to native only once a stream exists.
	 */
	final void updateNativeVolume() {
		// Pan 0 with volume 1 and manager volume 1 gives left 1 and right 1.
		myLeftVolume = Math.max(0, (1-myPan)/2 * myVolume) * 2 * myManager.getVolume(); 
		myRightVolume = Math.max(0, (myPan+1)/2 * myVolume) * 2 * myManager.getVolume();
		
		if(myIsLoaded && myStreamId != -1)
			myNative.setVolume(myStreamId, myLeftVolume, myRightVolume);
	}
	
	private EventListener onVolumeChange = new GaplessLoopVolumeListener(this);

	private SoundPool.OnLoadCompleteListener onSoundLoadComplete = new GaplessLoopLoadListener(this);

	SoundPool myNative;
	int myLoadStatus;
	private int myStreamId = -1;
	private int mySoundId = -1;
	boolean myIsLoaded = false;
	private boolean myIsRunning = false;
	private boolean myIsPlay = true;
	private float myVolume = 1f;
	private float myPan = 0f;
	private float myLeftVolume = 0.5f;
	private float myRightVolume = 0.5f;
	private RsSoundManager myManager;
	String myPath;
}
