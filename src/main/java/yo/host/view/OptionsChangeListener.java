package yo.host.view;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

/**
	Queues the handling of option changes on the stage thread.
 */
class OptionsChangeListener implements EventListener {
    final YoStageController controller;

    OptionsChangeListener(YoStageController controller) {
        this.controller = controller;
    }
    @Override
    public void onEvent(Event event) {
        // The change is not handled on the calling thread; it is queued to the stage's thread
        // controller.
        controller.myYoStage.getThreadController().queueEvent(new QueuedOptionsChange(this));
    }
}
