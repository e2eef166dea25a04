/*
 * Streams one asset file through an Android MediaPlayer, prepared asynchronously on the first
 * run(true). Sound plays only while the player is running, loaded and played and the manager
 * volume is above zero. updateSoundPlay recomputes this after each change, and playSound starts or
 * pauses the player. Pan, local volume and manager volume give the left and right gains, which are
 * reapplied when the manager signals a volume change.
 */
package rs.lib.sound;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.event.EventListener;
import rs.lib.util.PathUtil;

public class RsMediaPlayer {
	public RsMediaPlayer(RsSoundManager p_manager, String p_path) {
		myManager = p_manager;
		myManager.onVolumeChange.add(onVolumeChange);
		
		myPath = p_path;
		if(PathUtil.getExtension(p_path)== null)
			myPath = p_path + ".mp3";
		
		myNative = new MediaPlayer();
		myNative.setAudioStreamType(AudioManager.STREAM_MUSIC);
		myNative.setOnErrorListener(onError);
		
		
		// myIsLoaded is false here, so this only stores the gains and does not touch the
		// unprepared player.
		updateNativeVolume();
	}

	public void dispose() {
		myNative.setOnPreparedListener(null);
		myNative.setOnErrorListener(null);
		
		myNative.release();
		myNative = null;
		
		myManager.onVolumeChange.remove(onVolumeChange);
		myManager = null;
	}
	
	public void run(boolean isRunning) {
		if(myIsRunning == isRunning)
			return;
		
		if(!isRunning) {
			myIsRunning = false;

			updateSoundPlay();
		}
		else {
			// The file is requested before myIsRunning is set. requestFile ignores repeat calls,
			// so later runs reuse the same player.
			if(myPath!=null)
				requestFile();
			
			myIsRunning = true;
			
			updateSoundPlay();
		}
	}
	
	public boolean isRunning() {
		return myIsRunning;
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

	final void updateSoundPlay() {
		boolean showSound = myIsRunning && myIsLoaded && myIsPlay && myManager.getVolume() > 0f;
		playSound(showSound);
    }

	private void playSound(boolean isPlay) {
		// myIsSoundPlay holds the last decided state even when the player was not loaded and no
		// native call was made, so repeating the same decision does nothing.
		if(isPlay == myIsSoundPlay)
			return;
		
		myIsSoundPlay = isPlay;
		if(!isPlay) {
			if(myIsLoaded)
				myNative.pause();
		}
		else {
			if(myIsLoaded)
				myNative.start();
		}
	}
	
	public void requestFile() {
		// Loading happens at most once per instance. The flag is set before the file is opened, so
		// a failure below is not retried.
		if(myPath==null || myIsLoadRequested)
			return;
		
		myIsLoadRequested = true;
		
		AssetFileDescriptor descriptor = null;
		AssetManager assetManager = RsSystemContext.geti().getAssetManager();
		try {
			descriptor = assetManager.openFd(myManager.getAssetsPath()+"/" + myPath);
			myNative.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		// The prepared listener is attached only after setDataSource succeeds; preparation then
		// runs in the background.
		myNative.setOnPreparedListener(onPrepared);
		myNative.prepareAsync();
	}

	public void setVolume(float v) {
		if(myVolume != v) {
			myVolume = Math.min(1, Math.max(0, v));
			updateNativeVolume();
		}
	}

	public void setPan(float v) {
		if(myPan != v) {
			myPan = Math.min(1, Math.max(0, v));
			updateNativeVolume();
		}
	}
	
	public void setLooping(boolean value) {
		myNative.setLooping(value);
	}

	final void updateNativeVolume() {
		myLeftVolume = Math.max(0, (1-myPan)/2 * myVolume) * 2 * myManager.getVolume(); 
		myRightVolume = Math.max(0, (myPan+1)/2 * myVolume) * 2 * myManager.getVolume();
		
		if(myIsLoaded) {
			try {
				// setVolume can throw IllegalStateException in some player states. The exception
				// is logged so that a manager volume change does not pass it on.
				myNative.setVolume(myLeftVolume, myRightVolume);
			} catch (IllegalStateException e) {
				D.severe(e);
			}
		}
	}

	private EventListener onVolumeChange = new MediaPlayerVolumeListener(this);
	
	MediaPlayer.OnPreparedListener onPrepared = new MediaPlayerPreparedListener(this);

	private MediaPlayer.OnErrorListener onError = new MediaPlayerErrorListener(this);

	private MediaPlayer myNative;
	private String myPath = null;
	private boolean myIsLoadRequested = false;
	boolean myIsLoaded = false;
	private boolean myIsRunning = false;
	private boolean myIsPlay = true;
	private boolean myIsSoundPlay = false;
	private float myVolume = 1f;
	private float myPan = 0f;
	private float myLeftVolume = 0.5f;
	private float myRightVolume = 0.5f;
	RsSoundManager myManager;
}
