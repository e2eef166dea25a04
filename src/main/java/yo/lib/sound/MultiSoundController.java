package yo.lib.sound;

import rs.lib.sound.RsSoundPool;

/**
 * Base of the controllers that play short random sounds (tweets, barks...) through a sound pool of
 * their own. The pool is registered with the shared context, which pauses and disposes it; update()
 * reads the context and schedules the sounds on its timer queue.
 */
public abstract class MultiSoundController {
	protected UniversalSoundContext mySoundContext;
	protected RsSoundPool myPool;

	public MultiSoundController(UniversalSoundContext context) {
		mySoundContext = context;
		myPool = new RsSoundPool(context.soundManager);
		mySoundContext.add(myPool);
	}

	/**
	 * Subclasses read the context here and decide which sounds play, and when.
	 */
	public abstract void update();
}
