package yo.lib.stage.landscape;

import rs.lib.pixi.Point;

/**
 * Outline of the land against the sky, as points in ascending x order joined by straight lines.
 * A point is covered when it lies on or below the outline (y grows downwards); beyond the ends the
 * outline keeps the y of the nearest end point.
 */
public class SkyLine {
	private Point[] myPoints;

	public SkyLine(Point[] points) {
		// The points are used in the order given, not sorted: there must be at least one, in
		// ascending x.
		myPoints = points;
	}

	public boolean isCovered(Point p) {
		// A point on the outline counts as covered.
		return p.y >= findY(p.x);
	}

	/**
	 * For example between (150, 680) and (150, 760) a vertical step, x = 150 gives 680.
	 */
	private float findY(float x) {
		Point[] points = myPoints;
		int n = points.length;
		// Before the first point, the outline stays flat.
		if (x <= points[0].x) return points[0].y;
		for (int i = 1; i < n; i++) {
			Point p1 = points[i];
			if (x > p1.x) continue;
			Point p0 = points[i - 1];
			// At a vertical step the earlier point wins, and no division by zero happens.
			if (p1.x == p0.x) return p0.y;
			// For example between (100, 600) and (200, 700), x = 150 gives 650.
			return p0.y + (p1.y - p0.y) * (x - p0.x) / (p1.x - p0.x);
		}
		return points[n - 1].y;
	}
}
