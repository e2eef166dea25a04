/*
 * Holds a mutable float interval whose ends are not kept in order. expand widens it to include a
 * value and treats NaN ends as unset, so a range built with NaN ends can grow from samples.
 */
package rs.lib;

public class Range {
	private float myStart, myEnd;

	public Range(float start, float end) {
		set(start,end);
	}
	public void set(float start, float end) {
		myStart = start;
		myEnd = end;
	}
	public float getCenter() {
		return getStart()+(getEnd()-getStart())/2;
	}
	public void expand(float value) {
		if (Float.isNaN(value)) return;
		if (Float.isNaN(myStart) || value<myStart) myStart=value;
		if (Float.isNaN(myEnd) || value>myEnd) myEnd=value;
	}
	public float getStart() {
		return myStart;
	}
	public void setStart(float start) {
		myStart = start;
	}
	public float getEnd() {
		return myEnd;
	}
	public void setEnd(float end) {
		myEnd = end;
	}
	public boolean equals(Range range) {
		return range!=null && getStart()==range.getStart() && getEnd()==range.getEnd();
	}
	public float randomize(){
		// Gives a uniform value in [start, end) when start < end; for 2..6 the result is 2 plus up
		// to 4.
		return (float) (getStart()+Math.random()*(getEnd()-getStart()));
	}
	public String toString(){
		return "getStart()="+getStart()+", getEnd()="+getEnd();
	}
}
