package yo.host.view;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

/**
	The texture manager reloads its textures (the GL context was lost): the wait screen shows until
	the reload has finished.
 */
class TextureReloadStartedListener implements EventListener {
    final WaitScreenController controller;

    TextureReloadStartedListener(WaitScreenController controller) {
        this.controller = controller;
    }

    @Override
    public void onEvent(Event event) {
        // The wait screen stays up until this reload task and every other added task have
        // finished.
        controller.addTask(controller.myRenderer.getTextureManager().getReloadTask());
    }
}
