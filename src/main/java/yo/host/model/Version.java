/*
 * Build-wide flags; STORE, set to PLAY_STORE, decides which store pages HostModel's URL getters
 * return.
 */
package yo.host.model;

public class Version {

	public static final String SAMSUNG_APPS = "samsung_apps";

	public static final String PLAY_STORE = "play_store";
	
	public static final String STORE = PLAY_STORE;
	
	public static final Boolean RELEASE = true;
	
	public static final Boolean HOCKEY = false;
}
