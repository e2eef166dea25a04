package yo.lib.effects.building.lights;

/**
 * Random colors of lit windows, by kind of room.
 */
public class BlFactory {
	/**
	 * Offices: cold fluorescent whites.
	 */
	private static final int[] BUSINESS_COLORS = {0xf4f8ff, 0xe8f0ff, 0xfffff4, 0xdce8f8};
	/**
	 * Homes: warm lamp light, now and then the blue of a screen.
	 */
	private static final int[] LIVING_COLORS = {0xffe0a0, 0xffd080, 0xfff0c8, 0xffc870, 0xb8d0ff};
	/**
	 * Stairs and service rooms: dim greenish or yellowish.
	 */
	private static final int[] DUTY_COLORS = {0xd8e0c0, 0xe8e0a8, 0xc8d8c8};
	/**
	 * Far windows: the mix blurs into warm and pale tones.
	 */
	private static final int[] DISTANT_COLORS = {0xffe8b0, 0xfff4d8, 0xffd890, 0xf0f0ff};

	public static int randomizeBusinessWindowColor() {
		return pick(BUSINESS_COLORS);
	}

	public static int randomizeLivingWindowColor() {
		return pick(LIVING_COLORS);
	}

	public static int randomizeDutyWindowColor() {
		return pick(DUTY_COLORS);
	}

	public static int randomizeDistantWindowColor() {
		return pick(DISTANT_COLORS);
	}

	private static int pick(int[] colors) {
		// Math.random() stays below 1, so the index is always 0 to length - 1 and each color is
		// equally likely.
		return colors[(int)(Math.random() * colors.length)];
	}
}
