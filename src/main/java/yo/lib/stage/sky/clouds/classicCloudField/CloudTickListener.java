/*
 * Handles timer ticks by stepping every active cloud of its host field once.
 */
package yo.lib.stage.sky.clouds.classicCloudField;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

class CloudTickListener implements EventListener {

	final ClassicCloudField host;

	CloudTickListener(ClassicCloudField host) {
		this.host = host;
	}
	
	@Override
	public void onEvent(Event e) {
		// The host's list is re-read on every tick, so a list replaced by regeneration is picked
		// up; its length is fixed for the pass.
		int len = host.myClouds.size();
		for (int i = 0; i < len; i++) {
			ClassicCumulusCloud cloud = (ClassicCumulusCloud) host.myClouds.get(i);
			host.tickCloud(cloud);
		}
		
	}

}
