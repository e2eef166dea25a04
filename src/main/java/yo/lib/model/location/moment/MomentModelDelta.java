/*
 * A flag set that one MomentModel dispatch carries. The model sets flags on the pending instance,
 * and a fresh instance with all flags false starts after each dispatch.
 */
package yo.lib.model.location.moment;

/**
 * What changed in a MomentModel since its last dispatch.
 */
public class MomentModelDelta {
	/**
	 * Set only by invalidateAll(), which also recomputes and flags everything else.
	 */
	public boolean all = false;
	/** The location was switched or its info changed */
	public boolean location = false;
	/** The moment (time or time zone) changed */
	public boolean moment = false;
	/** The local day, or its season, changed */
	public boolean day = false;
	/** The moment's day part (see Moment.getDayPart()) changed */
	public boolean dayPart = false;
	/** Sun and moon state was recomputed */
	public boolean astro = false;
	/** The moment's weather was picked again */
	public boolean weather = false;
	/** New weather values arrived for the location */
	public boolean weatherReceived = false;

	public String toString() {
		return "all=" + all + ", location=" + location + ", moment=" + moment + ", day=" + day + ", dayPart=" + dayPart
				+ ", astro=" + astro + ", weather=" + weather + ", weatherReceived=" + weatherReceived;
	}
}
