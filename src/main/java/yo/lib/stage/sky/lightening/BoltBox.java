package yo.lib.stage.sky.lightening;

import rs.lib.util.RandomUtil;

/**
 * Makes the bolts of a thunderstorm at random: a vertical bolt strikes the ground, a horizontal
 * one runs inside the clouds and is seen as a glow of the sky.
 */
public class BoltBox {
	public static final int BOLT_TYPE_VERTICAL = 0;
	public static final int BOLT_TYPE_HORISONTAL = 1;

	/**
	 * The flavor also names the Lightening, e.g. "lightening_left".
	 */
	private static final String[] FLAVORS = new String[] {"left", "center", "right"};

	/**
	 * One bolt in three is vertical; a bolt flashes 1 to 4 times.
	 */
	public Bolt createBolt() {
		String flavor = RandomUtil.arrayValue(FLAVORS);
		// 1 / 3f is a float; with integer division the threshold would be 0 and no bolt would ever
		// be vertical.
		int type = Math.random() < 1 / 3f ? BOLT_TYPE_VERTICAL : BOLT_TYPE_HORISONTAL;
		// As the doc says, both ends count: 1 to 4 flashes.
		int flashCount = RandomUtil.rangeInt(1, 4);
		float intensity = RandomUtil.range2(0.5f, 0.9f);
		return new Bolt(flavor, type, flashCount, intensity);
	}
}
