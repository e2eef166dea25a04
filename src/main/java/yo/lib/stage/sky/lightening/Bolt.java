package yo.lib.stage.sky.lightening;

/**
 * One lightning strike: where it strikes from (flavor), its look (a BoltBox type), how many
 * times it flashes and how bright its first flash is.
 */
public class Bolt {
	private String myFlavor;
	private int myType;
	private int myFlashCount;
	private float myIntensity;

	public Bolt(String flavor, int type, int flashCount, float intensity) {
		myFlavor = flavor;
		myType = type;
		myFlashCount = flashCount;
		myIntensity = intensity;
	}

	public String getFlavor() {
		return myFlavor;
	}

	public int getType() {
		return myType;
	}

	public int getFlashCount() {
		return myFlashCount;
	}

	/**
	 * Every flash is 0.7 of the previous one, e.g. intensity 0.8 gives 0.8, 0.56, 0.39.
	 * @param index 1 for the first flash
	 */
	public float getFlashAlpha(int index) {
		// ThunderModel passes 1 to the flash count; an index of 0 would give intensity / 0.7,
		// brighter than the first flash.
		return (float) (myIntensity * Math.pow(0.7, index - 1));
	}
}
