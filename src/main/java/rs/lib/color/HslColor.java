package rs.lib.color;

/**
 * Color in HSL model. Hue in degrees 0..360, saturation and lightness 0..1.
 */
public class HslColor {
	/**
	 * The setters store values as given; nothing clamps them to the ranges.
	 */
	private float myH;
	private float myS;
	private float myL;

	public HslColor() {
	}

	public float getH() {
		return myH;
	}

	public void setH(float value) {
		myH = value;
	}

	public float getS() {
		return myS;
	}

	public void setS(float value) {
		myS = value;
	}

	public float getL() {
		return myL;
	}

	public void setL(float value) {
		myL = value;
	}
}
