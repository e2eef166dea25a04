package yo.lib.animals.horse.script;

import rs.lib.script.Script;

import yo.lib.animals.horse.Horse;

/**
 * Base of the scripts that drive one horse (or cow).
 */
public class HorseScript extends Script {
	/**
	 * The horse this script drives, set in the constructor and read directly by subclasses.
	 */
	protected Horse myActor;

	public HorseScript(Horse horse) {
		myActor = horse;
	}

	public Horse getHorse() {
		return myActor;
	}
}
