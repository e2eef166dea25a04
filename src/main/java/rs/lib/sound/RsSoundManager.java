/*
 * Holds the master volume and the assets folder shared by the sound players. It dispatches
 * onVolumeChange only when the volume actually changes, so each player recalculates its gains and
 * play state.
 */
package rs.lib.sound;

import android.content.Context;
import android.media.AudioManager;

import rs.lib.event.Signal;
import rs.lib.pixi.Stage;

public class RsSoundManager {
	public Signal onVolumeChange;
	public static final float VOLUME_FACTOR = 4f;

	public RsSoundManager(Context p_context, String p_assetsPath) {
		onVolumeChange = new Signal();
		myContext = p_context;
		myAssetsPath = p_assetsPath;
		
		myAudioManager = (AudioManager)myContext.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public void dispose() {
		// Volume 0 fails every player's volume > 0 check, so the listeners pause their sound.
		setVolume(0);
	}

	public String getAssetsPath() {
		return myAssetsPath;
	}

	public void setVolume(float value) {
		if(myVolume != value) {
			myVolume = value;
			onVolumeChange.dispatch(null);
		}
	}
	
	public float getVolume() {
		return myVolume;
	}

	/**
	 * The stage the sounds are placed across: a sound's pan is its x over the stage width.
	 */
	public void setStage(Stage stage) {
		myStage = stage;
	}

	public float getStageWidth() {
		// Requires setStage() to have been called first; otherwise myStage is null.
		return myStage.getWidth();
	}

	private Context myContext;
	private AudioManager myAudioManager;
	private String myAssetsPath;
	private Stage myStage;
	
	private float myVolume = 1f;
}
