package yo.lib.model.location.moment;

import rs.lib.astro.SunMoonState;
import rs.lib.astro.SunMoonStateComputer;

import yo.lib.model.location.LocationInfo;

/**
 * Sun and moon state at the moment, seen from the location. Each model has its own computer, so
 * models on different threads don't share one.
 */
public class MomentAstro {
	private MomentModel myHost;
	private SunMoonStateComputer myComputer = new SunMoonStateComputer();

	/**
	 * The computer's state object, taken once at construction. Read it after update().
	 */
	public SunMoonState sunMoonState = myComputer.sunMoonState;

	public MomentAstro(MomentModel host) {
		myHost = host;
	}

	/**
	 * Left as it was while the location has no info.
	 */
	void update() {
		LocationInfo info = myHost.location.getInfo();
		if (info == null) return;
		// The time is set before update(), which computes for that time.
		myComputer.setGmt(myHost.moment.requestGmt());
		myComputer.update(info.getEarthPosition());
	}
}
