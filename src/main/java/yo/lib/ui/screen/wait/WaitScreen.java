/*
 * Hosts one WaitScreenPage in a full-stage box with a solid background, fades its alpha in and out
 * over fadeIntervalSec, and reports completion. The page is added and attached only while the
 * screen is visible and has a parent; updatePageAttach reapplies this after visibility changes,
 * fades and page swaps. Fades run on a Timer whose tick interpolates alpha from the start time. At
 * the end the internal handler runs, then the caller's callback, each once. Completion needs a
 * finished task and, if a page is set, a complete page, and each change dispatches
 * onCompleteChange.
 */
package yo.lib.ui.screen.wait;

import rs.lib.display.RsBox;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.pixi.Quad;
import rs.lib.task.Task;
import rs.lib.util.Timer;

import yo.lib.model.location.LocationManager;

public class WaitScreen extends RsBox {
	public interface FinishCallback {
		void onFinish(boolean isSuccess);
	}

	private WaitScreenPage myPage;
	private boolean myIsComplete;
	public Signal onCompleteChange;
	public Signal onVisibleChange;
	/**
	 * Dispatched once the screen has faded in, at the end of a fade-in or by instantFadeIn().
	 */
	public Signal onFadeIn = new Signal();
	private Task myTask;
	private LocationManager myLocationManager;
	private ProgressWaitPage myProgressPage;

	public WaitScreen(){
		super();
		name = "WaitScreen";
		Quad bg = new Quad();
		myBackground = bg;
		bg.setColor(BACKGROUND);
		bg.name = "background";
		addChild(bg);

		onCompleteChange = new Signal();
		onVisibleChange = new Signal();
		
		myPage = null;
		
        onCompleteChange = new Signal();

		// A single timer serves every fade; tick is subscribed only while a fade is pending.
		myTimer = new Timer(1);
	}

	@Override
	protected void doDisposeBox()
	{
		myTimer.stop();
		myTimer = null;
	}

	@Override
	public void doStageAdded()
	{
		super.doStageAdded();
		// While content is hidden, sizing waits until doContentVisible shows it.
		if (isContentVisible()) {
			setSize(stage.getWidth(), stage.getHeight());
		}
	}

	@Override
	public void doStageRemoved()
	{
		super.doStageRemoved();
	}

	@Override
	protected void doContentVisible(boolean isContentVisible)
	{
		if (isContentVisible) {
			// The resize listener is held only while content is visible, so a hidden screen
			// ignores stage resizes.
			stage.onResize.add(onStageResize);
			setSize(stage.getWidth(), stage.getHeight());
			invalidate();
			apply();
		} else {
			stage.onResize.remove(onStageResize);
		}

		updatePageAttach();
        onVisibleChange.dispatch(null);
	}

	@Override
	public void setAlpha(float value) 
	{
		// The debug flag caps alpha at 0.8 so what lies beneath stays visible.
		if (DEBUG_TRANSPARENT) value *= 0.8f;

		super.setAlpha(value);
	}

	private void updatePageAttach()
	{
		// Comparing with the page's attach state makes repeated calls no-ops.
		boolean isAttached = isVisible() && parent != null;
		if (myPage != null && myPage.isAttached() != isAttached) {
			if (!isAttached) {
				myPage.detach();
				removeChild(myPage);
			} else {
				addChild(myPage);
				// Sizing before attach lets the page's first layout use the screen size.
				myPage.setSize(getWidth(), getHeight());
				myPage.attach();
				invalidate();
			}
		}
	}

	private EventListener onStageResize = new EventListener() {
		public void onEvent(Event event) {
			setSize(stage.getWidth(), stage.getHeight());
		}
    };
    
	@Override
	protected void doLayout()
	{
		if (myPage != null) myPage.setSize(getWidth(), getHeight());
		myBackground.setSize(getWidth(), getHeight());
	}

	public void setPage(WaitScreenPage value)
	{
		if (myPage != value) {
			if (myPage != null) {
				myPage.onCompleteChange.remove(onPageCompleteChange);
				if (myPage.isAttached()) {
					myPage.detach();
					removeChild(myPage);
				}
			}
			value.onCompleteChange.add(onPageCompleteChange);
			myPage = value;
			updatePageAttach();
		}
	}
	
	public WaitScreenPage getPage() 
	{
		return myPage;
	}
	
	private EventListener onPageCompleteChange = new EventListener() {
		public void onEvent(Event event) {
			validateComplete();
		}
	};

	private EventListener tick = new EventListener() {
		public void onEvent(Event event) {
			long t = System.currentTimeMillis();
			// Elapsed seconds since fadeTo. With fadeIntervalSec 0.4, start 0 and finish 1, 0.1 s
			// gives alpha 0.25; past 0.4 s completeFade ends the fade.
			float time = (float)(t - myStartMs) / 1000;
			if (time <= fadeIntervalSec) {
				float d = myFinishAlpha - myStartAlpha;
				float value = myStartAlpha + d * time / fadeIntervalSec;
				setAlpha(value);
			} else  {
				completeFade();
			}
		}
	};

	private FinishCallback onFadeInFinish = new FinishCallback() {
		public void onFinish(boolean isSuccess) {
			// This also runs with false when a newer fade replaces this one, so alpha and
			// visibility still settle; only a completed fade dispatches onFadeIn.
			setAlpha(1);
			setVisible(true);
			updatePageAttach();
			if (isSuccess) onFadeIn.dispatch();
		}
	};
	private FinishCallback onFadeOut = new FinishCallback() {
		public void onFinish(boolean isSuccess) {
			setAlpha(0);
			// Hiding here, before updatePageAttach, detaches and removes the page.
			setVisible(false);
			updatePageAttach();
		}
	};

    public void fadeIn(FinishCallback finishCallback) 
    {
        // A fade in progress has its handler and the caller's callback called with false before
        // the new fade replaces them.
        if (myFadeFinishHandler != null)
        {
            myFadeFinishHandler.onFinish(false);
        }
        // The field is cleared before the call, so a callback that starts another fade is not
        // called twice.
        FinishCallback oldCallback = myFadeFinishCallback;
        myFadeFinishCallback = null;
        if (oldCallback != null) oldCallback.onFinish(false);

        myFadeFinishCallback = finishCallback;
        myFadeFinishHandler = onFadeInFinish;
        // Made visible first so the page attaches and the ramp from the current alpha can be seen.
        setVisible(true);
        fadeTo(1);
    }

	private void onFadeFinish() 
	{
        FinishCallback handler = myFadeFinishHandler;
        // Each is cleared before it is called, so a handler or callback that starts a new fade
        // cannot be run again.
        myFadeFinishHandler = null;
        if (handler != null)
        {
            handler.onFinish(true);
        }
        // then the caller's callback, once
        FinishCallback callback = myFadeFinishCallback;
        myFadeFinishCallback = null;
        if (callback != null)
        {
            callback.onFinish(true);
        }
	}

    public void instantFadeIn()
    {
        // No handler runs here; a waiting caller callback gets false, and onFadeIn is dispatched
        // directly.
        cancelFade();
        myFadeFinishHandler = null;
        FinishCallback callback = myFadeFinishCallback;
        myFadeFinishCallback = null;
        if (callback != null) callback.onFinish(false);
        setVisible(true);
        setAlpha(1);
        onFadeIn.dispatch();
    }

    public void fadeOut(FinishCallback finishCallback)
    {
        FinishCallback handler = myFadeFinishHandler;
        myFadeFinishHandler = null;
        if (handler != null)
        {
            handler.onFinish(false);
        }
        FinishCallback oldCallback = myFadeFinishCallback;
        myFadeFinishCallback = null;
        if (oldCallback != null) oldCallback.onFinish(false);

        myFadeFinishCallback = finishCallback;
        myFadeFinishHandler = onFadeOut;
        fadeTo(0);
    }

    public void instantFadeOut()
    {
        setVisible(false);
        setAlpha(0);
    }

    private void fadeTo(float alpha)
    {
        if (myIsFadePending) cancelFade();

        // Already at the target, for example fadeIn at alpha 1, the fade finishes at once with
        // true and no timer is started.
        if (getAlpha() == alpha)
        {
            onFadeFinish();
            return;
        }
        myStartMs = System.currentTimeMillis();
        myStartAlpha = getAlpha();
        myFinishAlpha = alpha;

        myIsFadePending = true;
        myTimer.onTick.add(tick);
        // Reset so tick counts start fresh for this fade.
        myTimer.reset();
        myTimer.start();
    }

    final void completeFade() {
        myIsFadePending = false;
        myTimer.stop();
        myTimer.onTick.remove(tick);
        onFadeFinish();
    }
	private void cancelFade()
    {
        if (myIsFadePending) {
            myTimer.stop();
            myTimer.onTick.remove(tick);
        }

        myIsFadePending = false;
	}

	public void setTask(Task value)
	{
		if (myTask != value) 
		{
			if (myTask != null) myTask.onFinishSignal.remove(onTaskFinish);
			Task oldTask = myTask;
			myTask = value;
			if (myPage != null) {
				// The page moves its progress subscription before the screen subscribes to the new
				// task's finish signal.
				myPage.onTaskChange(value, oldTask);
			}
			if (myTask != null) myTask.onFinishSignal.add(onTaskFinish);
		
			validateComplete();
		}
	}

	final void validateComplete() {
		// With no task the screen is never complete.
		boolean isComplete = myTask != null && myTask.isFinished();
		if (myPage != null) isComplete = isComplete && myPage.isComplete();
		if (myIsComplete != isComplete)
		{
			myIsComplete = isComplete;
			// The signal is dispatched only on a real change, not on every check.
			onCompleteChange.dispatch(null);
		}
    }

	private EventListener onTaskFinish = new EventListener() {
		public void onEvent(Event e) {
			validateComplete();
		}
	};

	public Task getTask()
	{
		return myTask;
	}

	public ProgressWaitPage getProgressPage() 
	{
		return myProgressPage;
	}

	public static boolean DEBUG_TRANSPARENT = false;
	private Timer myTimer;
	public float fadeIntervalSec = 0.4f;
	private boolean myIsFadePending = false;
    FinishCallback myFadeFinishCallback;
	long myStartMs = 0;
	float myStartAlpha = 0;
	float myFinishAlpha = 0;
	private FinishCallback myFadeFinishHandler;

	private Quad myBackground;

    public void setLocationManager(LocationManager value)
    {
        myLocationManager = value;
    }

    public ProgressWaitPage requestProgressPage()
    {
        // Created once, with the manager set at that moment; a later setLocationManager does not
        // reach an existing page.
        if (myProgressPage == null)
        {
            myProgressPage = new ProgressWaitPage(this, myLocationManager);
        }
        return myProgressPage;
    }

	private static final int BACKGROUND = 0x007db0;

}
