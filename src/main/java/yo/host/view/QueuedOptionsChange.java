package yo.host.view;

/**
	An option change, handled on the stage's thread.
 */
class QueuedOptionsChange implements Runnable {
    final OptionsChangeListener listener;

    QueuedOptionsChange(OptionsChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Runs on the stage's thread, where glReflectOptions must be called.
        listener.controller.glReflectOptions();
    }
}
