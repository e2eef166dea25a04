package rs.lib;

import java.util.Random;

/**
 * Seeded pseudo random sequence; the same seed always gives the same numbers.
 */
public class RandomGenerator {
	private Random myRandom;

	public RandomGenerator(float seed) {
		// The float's bits make the seed, so 0 and -0 give different sequences.
		myRandom = new Random(Float.floatToIntBits(seed));
	}

	/**
	 * Next number in 0..1, 1 excluded.
	 */
	public float random() {
		return myRandom.nextFloat();
	}
}
