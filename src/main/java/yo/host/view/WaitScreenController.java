/*
 * Tracks background tasks behind a wait screen and signals when a batch starts and ends. start()
 * creates a watcher CompositeTask that the wait screen shows; addTask puts unfinished tasks into
 * it, dispatching onStart for the first one and fading the screen in at once. The watcher's finish
 * signal goes to a listener built with this controller, and myIsRunning keeps onStart and onFinish
 * paired. start must come before addTask, and dispose detaches from the texture manager and the
 * watcher.
 */
package yo.host.view;

import rs.lib.D;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.pixi.PixiRenderer;
import rs.lib.task.CompositeTask;
import rs.lib.task.Task;

import yo.host.Host;
import yo.lib.ui.screen.wait.WaitScreen;

/* Controller for WaitScreen class. Wait screen instance is controller-specific, we need to monitor tasks here
 */
public class WaitScreenController {
	private EventListener onAllTasksFinished = new AllTasksFinishedListener(this);
	WaitScreen.FinishCallback onFadeOut = new FadeOutCallback(this);
	private EventListener onTextureManagerReloadStarted = new TextureReloadStartedListener(this);

	public Signal onStart = new Signal();
	
	public Signal onFinish = new Signal();
	
	public String name = "empty";
	boolean myIsRunning;

	WaitScreen myWaitScreen;
	private CompositeTask myWatcherTask;
	PixiRenderer myRenderer;
	
	public WaitScreenController(PixiRenderer renderer) {
		myIsRunning = false;
		myRenderer = renderer;
		WaitScreen screen = new WaitScreen();
		screen.setLocationManager(Host.geti().getModel().getLocationManager());
		screen.setVisible(true);
		screen.invalidate();
		myWaitScreen = screen;
	}

	public void start() {
		myWatcherTask = new CompositeTask();
		myWatcherTask.setName(name);
		myWatcherTask.setWatcher(true);
		myWatcherTask.onFinishSignal.add(onAllTasksFinished);
		
		myWaitScreen.setTask(myWatcherTask);
		
		//react to texture manager reloads
		myRenderer.getTextureManager().onReloadStarted.add(onTextureManagerReloadStarted);
	}
	
	public void dispose() {
		myWaitScreen.dispose();
		myRenderer.getTextureManager().onReloadStarted.remove(onTextureManagerReloadStarted);

		if (myWatcherTask != null) {
			myWatcherTask.onFinishSignal.remove(onAllTasksFinished);
			myWatcherTask = null;
		}
	}
	
	public void addTask(Task task) {
		if (myWatcherTask == null) {
			D.severeStackTrace("myWatcherTask is null");
			return;
		}
		// Finished tasks are skipped, so they neither start a batch nor show the screen.
		if (task.isFinished()) {
			return;
		}
		if (!myIsRunning) {
			onStart();
		}
		myWatcherTask.add(task);
		myWaitScreen.instantFadeIn();
	}

	private void onStart() {
		// Guards the pairing: a second start without a finish is only logged, and onStart is not
		// dispatched twice.
		if (myIsRunning) {
			D.severe("WaitScreenController.onStart(), already running, name=" + name);
			return;
		}
		myIsRunning = true;
		onStart.dispatch(null);
	}
	
	final void onFinish() {
		if (!myIsRunning) {
			D.severe("WaitScreenController.onFinish(), not running, name=" + name);
			return;
		}
		myIsRunning = false;
		onFinish.dispatch(null);
	}

	public WaitScreen getView() {
		return myWaitScreen;
	}

	public boolean isRunning() {
		return myIsRunning;
	}
}
