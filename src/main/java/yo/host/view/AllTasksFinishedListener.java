package yo.host.view;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

/**
	All watched tasks have finished: the wait screen fades out.
 */
class AllTasksFinishedListener implements EventListener {
    final WaitScreenController controller;

    AllTasksFinishedListener(WaitScreenController controller) {
        this.controller = controller;
    }

    @Override
    public void onEvent(Event event) {
        // The run ends only when onFadeOut hears that the fade has completed.
        controller.myWaitScreen.fadeOut(controller.onFadeOut);
    }
}
