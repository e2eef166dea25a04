/*
 * A script that finishes on the first tick its timer base delivers.
 */
package rs.lib.script;

import rs.lib.event.Event;

public class DelayScript extends TimerScript {

    public DelayScript(long intervalMs) {
        super(intervalMs);
    }

    @Override
    protected void doTick(Event event) {
        finish();
    }
}
