package rs.lib.time;

import java.util.Date;

import rs.lib.event.Event;
import rs.lib.event.Signal;
import rs.lib.thread.DeferredAction;
import rs.lib.util.RsUtil;

/**
 * The time that is shown: live (now) or a fixed local time, in the time zone of a location.
 * Local and GMT dates follow TimeUtil: a local date is the GMT date shifted by the time zone hours.
 *
 * The setters only invalidate; apply() dispatches onChange at once, and an invalidated moment is
 * also applied later by the deferrer of the creating thread.
 */
public class Moment {

	public static final String DAY_PART_DAY = "day";
	/** The local real hour that setLocalDay() selects */
	private static final float DAY_REAL_HOUR = 15;

	public Signal onChange = new Signal();

	private float myTimeZone = 0;
	private boolean myIsLive = true;
	/** Local time while not live */
	private long myLocalTimeMs = 0;
	private String myDayPart = null;
	private boolean myIsLocalLock = false;

	private Date myLocalTime = new Date();
	private Date myGmt = new Date();
	private Date myTodayDate = new Date();
	private DeferredAction myApplyAction;

	private Runnable validate = new Runnable() {
		@Override
		public void run() {
			// The target is the moment, so a listener can tell which moment changed.
			Event e = new Event(Event.CHANGE, Moment.this);
			e.setTarget(Moment.this);
			onChange.dispatch(e);
		}
	};

	public Moment() {
		this(null);
	}

	/**
	 * A null gmt gives a live moment.
	 */
	public Moment(Date gmt) {
		myApplyAction = new DeferredAction(validate, "Moment.apply()");
		if (gmt != null) {
			myIsLive = false;
			// The zone is still 0 here, so the local time equals gmt; setTimeZone() later shifts
			// it and keeps that GMT unless the local lock is on.
			myLocalTimeMs = TimeUtil.toLocalTime(TimeUtil.clone(gmt), myTimeZone).getTime();
		}
	}

	/**
	 * Copies the time zone and the time, then applies; onChange is dispatched only on a change.
	 */
	public void assign(Moment m) {
		// The stored local time counts only while fixed, since a live moment reads the clock.
		boolean changed = Float.compare(myTimeZone, m.myTimeZone) != 0
				|| myIsLive != m.myIsLive
				|| (!myIsLive && myLocalTimeMs != m.myLocalTimeMs)
				|| !RsUtil.equal(myDayPart, m.myDayPart);
		if (changed) {
			myTimeZone = m.myTimeZone;
			myIsLive = m.myIsLive;
			myLocalTimeMs = m.myLocalTimeMs;
			myDayPart = m.myDayPart;
			invalidateAll();
		}
		// Applied even without a change, so an earlier invalidation is dispatched now.
		apply();
	}

	/**
	 * Dispatches onChange now if the moment was invalidated.
	 */
	public void apply() {
		myApplyAction.apply();
	}

	/**
	 * The next apply dispatches onChange even if nothing was set, e.g. after TimeUtil.debugGmt moved
	 * the live time.
	 */
	public void invalidateAll() {
		myApplyAction.invalidate();
	}

	public float getTimeZone() {
		return myTimeZone;
	}

	/**
	 * A fixed moment keeps its GMT time, or its local time when the local lock is on.
	 */
	public void setTimeZone(float value) {
		if (Float.compare(myTimeZone, value) == 0) return;
		if (!myIsLive && !myIsLocalLock) {
			// From zone 2 to zone 5 the local time moves 3 hours ahead, so the GMT time stays the
			// same.
			myLocalTimeMs += (long)((value - myTimeZone) * TimeUtil.MS_IN_HOUR);
		}
		myTimeZone = value;
		invalidateAll();
	}

	public void setLocalLock(boolean value) {
		myIsLocalLock = value;
	}

	public boolean isLive() {
		return myIsLive;
	}

	public void goLive() {
		if (myIsLive) return;
		myIsLive = true;
		myDayPart = null;
		invalidateAll();
	}

	public void setLocalTimeMs(long ms) {
		setLocal(ms, null);
	}

	public void setLocalTime(Date date) {
		setLocal(date.getTime(), null);
	}

	/**
	 * Keeps the local day and sets the hour of the day.
	 */
	public void setLocalRealHour(float hour) {
		// For a live moment this takes today's date and makes the moment fixed.
		Date date = createLocalTime();
		TimeUtil.setRealHour(date, hour);
		setLocal(date.getTime(), null);
	}

	/**
	 * Selects the daytime of the given local day, see getDayPart().
	 */
	public void setLocalDay(Date day) {
		// Cloned because setRealHour() changes the date it is given, and day belongs to the
		// caller.
		Date date = TimeUtil.clone(day);
		TimeUtil.setRealHour(date, DAY_REAL_HOUR);
		setLocal(date.getTime(), DAY_PART_DAY);
	}

	private void setLocal(long ms, String dayPart) {
		// Setting the same fixed time and day part again neither invalidates nor leads to an
		// onChange.
		if (!myIsLive && myLocalTimeMs == ms && RsUtil.equal(myDayPart, dayPart)) return;
		myIsLive = false;
		myLocalTimeMs = ms;
		myDayPart = dayPart;
		invalidateAll();
	}

	/**
	 * DAY_PART_DAY after setLocalDay(), null for a live moment or a time that was set.
	 */
	public String getDayPart() {
		return myDayPart;
	}

	/**
	 * The returned date is reused by the moment, don't change it.
	 */
	public Date requestLocalTime() {
		if (myIsLive) {
			// Live: read from the clock on every call, so two calls may return different times.
			myLocalTime.setTime(TimeUtil.createLocalTime(myTimeZone).getTime());
		} else {
			myLocalTime.setTime(myLocalTimeMs);
		}
		return myLocalTime;
	}

	public Date getLocalTime() {
		return requestLocalTime();
	}

	public long getLocalTimeMs() {
		return requestLocalTime().getTime();
	}

	public float getLocalRealHour() {
		return TimeUtil.getRealHour(requestLocalTime());
	}

	public Date createLocalTime() {
		return TimeUtil.clone(requestLocalTime());
	}

	/**
	 * Start of the local day.
	 */
	public Date createLocalDate() {
		Date date = createLocalTime();
		TimeUtil.floorToDate(date);
		return date;
	}

	/**
	 * The returned date is reused by the moment, don't change it.
	 */
	public Date requestGmt() {
		// Copied into myGmt, so whatever toGmt() does to its argument leaves the shared local date
		// as it is.
		myGmt.setTime(requestLocalTime().getTime());
		return TimeUtil.toGmt(myGmt, myTimeZone);
	}

	/**
	 * Start of the current local day in the moment's time zone; reused by the moment.
	 */
	public Date requestTodayDate() {
		// Uses the real clock even for a fixed moment, so this is today's date, not the moment's.
		myTodayDate.setTime(TimeUtil.getDateMs(TimeUtil.createLocalTime(myTimeZone)));
		return myTodayDate;
	}

	public boolean isToday() {
		// A live moment is always today, without comparing days.
		return myIsLive || findIsToday();
	}

	public boolean findIsToday() {
		return getDayDeltaFromToday() == 0;
	}

	public boolean findIsTomorrow() {
		return getDayDeltaFromToday() == 1;
	}

	private long getDayDeltaFromToday() {
		// Compared with the real clock in the same zone, so a fixed moment on the next day gives
		// 1.
		return TimeUtil.getDayDelta(requestLocalTime(), TimeUtil.createLocalTime(myTimeZone));
	}

}
