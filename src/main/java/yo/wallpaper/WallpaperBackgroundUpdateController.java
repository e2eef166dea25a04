package yo.wallpaper;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.util.Timer;

/**
 * In static mode the stage sleeps and the wallpaper is drawn on demand only: this redraws it once a
 * minute, so the still scene keeps up with the time of day and the weather. Made on the GL thread,
 * where its ticks run.
 */
public class WallpaperBackgroundUpdateController {
	/**
	 * 60 * 1000 = 60,000 ms, one redraw a minute.
	 */
	private static final long UPDATE_INTERVAL_MS = 60 * 1000;

	private WallpaperController myController;
	private Timer myTimer;

	private EventListener onTick = new EventListener() {
		@Override
		public void onEvent(Event event) {
			// This only asks for a frame; the frame is drawn on the GL thread.
			myController.getEngine().requestRender();
		}
	};

	public WallpaperBackgroundUpdateController(WallpaperController controller) {
		myController = controller;
		myTimer = new Timer(UPDATE_INTERVAL_MS);
		myTimer.onTick.add(onTick);
	}

	public void dispose() {
		// The listener is removed and the timer stopped; this controller is not used again after
		// dispose.
		myTimer.onTick.remove(onTick);
		myTimer.stop();
	}

	public void setPlay(boolean isPlay) {
		myTimer.setPlay(isPlay);
	}
}
