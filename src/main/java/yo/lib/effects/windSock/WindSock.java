package yo.lib.effects.windSock;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.MovieClip;
import rs.lib.util.Timer;

/**
 * Airfield wind sock. The clip's frames run from hanging limp (first) to fully blown (last); the
 * sock is full at 7.7 m/s (15 knots), points downwind, and flutters a frame either way while the
 * wind blows and it plays. The clip goes into the container as "sock_mc", in place of any static
 * sock there.
 */
public class WindSock {
	private static final float FULL_WIND_SPEED = 7.7f;
	private static final long FLUTTER_DELAY_MS = 120;

	private MovieClip mySock;
	private DisplayObject myStaticSock;
	private Timer myTimer;
	private float myWindSpeed = 0;
	private int myTargetFrame = 0;
	private boolean myIsPlay = false;

	private EventListener tick = new EventListener() {
		public void onEvent(Event e) {
			// The target frame plus -1, 0 or +1, each equally likely.
			int frame = myTargetFrame + (int)Math.floor(Math.random() * 3) - 1;
			mySock.gotoAndStop(frame);
		}
	};

	public WindSock(DisplayObjectContainer container, MovieClip sock) {
		mySock = sock;
		// The clip is not in the container yet, so the lookup below still finds the static sock.
		sock.name = "sock_mc";
		myStaticSock = container.getChildByName("sock_mc");
		if (myStaticSock != null) {
			myStaticSock.setVisible(false);
			DisplayObjectContainer parent = myStaticSock.parent;
			// At the static sock's index, the clip takes its place in drawing order.
			parent.addChildAt(sock, parent.children.indexOf(myStaticSock));
		}
		else {
			container.addChild(sock);
		}
		myTimer = new Timer(FLUTTER_DELAY_MS);
		myTimer.onTick.add(tick);
		update();
	}

	public void dispose() {
		myTimer.onTick.remove(tick);
		myTimer.stop();
		mySock.parent.removeChild(mySock);
		if (myStaticSock != null) myStaticSock.setVisible(true);
	}

	public void setPlay(boolean value) {
		if (myIsPlay == value) return;
		myIsPlay = value;
		update();
	}

	/**
	 * Signed m/s; a negative speed blows to the left.
	 */
	public void setWindSpeed(float value) {
		// NaN counts as calm, and an unchanged speed does no work.
		if (Float.isNaN(value)) value = 0;
		if (myWindSpeed == value) return;
		myWindSpeed = value;
		update();
	}

	/**
	 * For example with 11 frames, 3.85 m/s shows frame 5.
	 */
	private void update() {
		float speed = Math.abs(myWindSpeed);
		int n = mySock.getNumFrames();
		// Above 7.7 m/s the last frame stays.
		myTargetFrame = Math.round(Math.min(1, speed / FULL_WIND_SPEED) * (n - 1));
		// Mirrored by the sign of the wind, keeping the clip's own scale size.
		float scaleX = Math.abs(mySock.getScaleX());
		mySock.setScaleX(myWindSpeed < 0 ? -scaleX : scaleX);
		// The frame is set right away, so a stopped sock still shows the wind.
		mySock.gotoAndStop(myTargetFrame);
		// A limp sock has nothing to flutter.
		myTimer.setPlay(myIsPlay && speed >= 1);
	}
}
