/*
 * Event named "configurationChange" that carries the new Android Configuration in newConfig.
 */
package yo.app.ui;

import android.content.res.Configuration;

import rs.lib.event.Event;

public class ConfigurationChangeEvent extends Event {
	public Configuration newConfig; 
	public ConfigurationChangeEvent(Configuration o) {
		super("configurationChange");
		newConfig = o;
	}
}
