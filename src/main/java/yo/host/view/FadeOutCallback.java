package yo.host.view;

import yo.lib.ui.screen.wait.WaitScreen;

/**
	The wait screen has faded out: the controller's run is over.
 */
class FadeOutCallback implements WaitScreen.FinishCallback {
    final WaitScreenController controller;

    FadeOutCallback(WaitScreenController controller) {
        this.controller = controller;
    }

    @Override
    public void onFinish(boolean isSuccess) {
        // An interrupted fade-out (a new fade replaced it) does not end the run.
        if (!isSuccess) return;
        // Only a fade that ran to its end finishes the controller.
        controller.onFinish();
    }
}
