package rs.lib.task;

/**
 * Does nothing by itself: it runs until its owner calls done() or errorFinish().
 */
public class ManualTask extends Task {
}
