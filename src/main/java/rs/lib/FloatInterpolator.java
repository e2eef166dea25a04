package rs.lib;

/**
 * Piecewise linear function through control points given in ascending x order.
 * Outside the points the value of the nearest end point is kept.
 */
public class FloatInterpolator {
	private InterpolatorPoint[] myPoints;

	public FloatInterpolator(InterpolatorPoint[] points) {
		myPoints = points;
	}

	/**
	 * For example with points (0, 0.002), (8, 0.008), (15, 0.001), x=4 gives 0.005 and x=20 gives 0.001.
	 */
	public float get(float x) {
		InterpolatorPoint[] points = myPoints;
		int n = points.length;
		// Needs at least one point. The array is kept as given, not copied.
		if (x <= points[0].x) return points[0].value;
		if (x >= points[n - 1].x) return points[n - 1].value;
		for (int i = 1; i < n; i++) {
			InterpolatorPoint p1 = points[i];
			if (x > p1.x) continue;
			InterpolatorPoint p0 = points[i - 1];
			// Points with the same x make a step; the later one wins.
			if (p1.x == p0.x) return p1.value;
			// Here p0.x < x <= p1.x. For example, between (0, 0.002) and (8, 0.008), x=4 gives
			// 0.002 + 0.006 * 4 / 8 = 0.005.
			return p0.value + (p1.value - p0.value) * (x - p0.x) / (p1.x - p0.x);
		}
		return points[n - 1].value;
	}
}
