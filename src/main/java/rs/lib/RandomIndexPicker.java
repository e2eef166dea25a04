package rs.lib;

import java.util.ArrayList;

/**
 * Picks random indices in 0..count-1 while avoiding repeats: an index is not picked again
 * within the next "memory" picks. The memory is drawn per pick between minMemory and maxMemory
 * and is capped at count - 1, so with memory of count the indices come as a shuffled cycle.
 */
public class RandomIndexPicker {
	private int myCount;
	private int myMinMemory;
	private int myMaxMemory;
	private RandomGenerator myRandom;
	// Recent picks, the latest last.
	private ArrayList myHistory = new ArrayList();

	public RandomIndexPicker(int count, int memory) {
		this(count, memory, memory, Float.NaN);
	}

	public RandomIndexPicker(int count, int minMemory, int maxMemory) {
		this(count, minMemory, maxMemory, Float.NaN);
	}

	/**
	 * A NaN seed gives a different sequence each time, any other seed a repeatable one.
	 */
	public RandomIndexPicker(int count, int minMemory, int maxMemory, float seed) {
		myCount = count;
		myMinMemory = minMemory;
		myMaxMemory = maxMemory;
		// Without a seed, myRandom stays null and random() uses Math.random().
		if (!Float.isNaN(seed)) {
			myRandom = new RandomGenerator(seed);
		}
	}

	public int getNextIndex() {
		// Drawn evenly from minMemory..maxMemory; for example, 2..4 gives 2, 3 or 4.
		int memory = myMinMemory + (int) (random() * (myMaxMemory - myMinMemory + 1));
		// With at most count - 1 recent picks excluded, at least one index is always left,
		// provided count is at least 1.
		memory = Math.max(0, Math.min(memory, myCount - 1));
		int historySize = myHistory.size();
		int from = Math.max(0, historySize - memory);
		ArrayList candidates = new ArrayList();
		for (int i = 0; i < myCount; i++) {
			Integer index = Integer.valueOf(i);
			if (myHistory.subList(from, historySize).contains(index)) continue;
			candidates.add(index);
		}
		// The candidates are in ascending order, and all of them are equally likely.
		Integer r = (Integer) candidates.get((int) (random() * candidates.size()));
		myHistory.add(r);
		// Only the longest possible memory is kept.
		if (myHistory.size() > myMaxMemory) {
			myHistory.remove(0);
		}
		return r.intValue();
	}

	private float random() {
		if (myRandom != null) return myRandom.random();
		return (float) Math.random();
	}
}
