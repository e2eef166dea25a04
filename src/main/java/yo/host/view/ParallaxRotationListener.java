package yo.host.view;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

/**
	Follows the accelerometer's parallax rotation; the stage takes it on its own thread.
 */
class ParallaxRotationListener implements EventListener {
    final YoStageController controller;

    ParallaxRotationListener(YoStageController controller) {
        this.controller = controller;
    }

    /**
     * The stage's own thread reads and applies the rotation, so stage state is not touched from
     * the sensor's thread.
     */
    @Override
    public void onEvent(Event event) {
        // The sensor reports on the main thread.
        controller.myYoStage.getThreadController().queueEvent(new Runnable() {
            @Override
            public void run() {
                controller.reflectRotation();
            }
        });
    }
}
