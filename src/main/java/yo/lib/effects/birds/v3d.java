package yo.lib.effects.birds;

/**
 * Mutable 3D vector of the bird flight math; z is the depth into the sky.
 */
public class v3d {
	public float x;
	public float y;
	public float z;

	public v3d() {
		this(0, 0, 0);
	}

	public v3d(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * This minus v, as a new vector; neither this nor v changes.
	 */
	public v3d subNew(v3d v) {
		return new v3d(x - v.x, y - v.y, z - v.z);
	}

	public v3d cloneVecNew() {
		return new v3d(x, y, z);
	}

	public void addVec(v3d v) {
		x += v.x;
		y += v.y;
		z += v.z;
	}

	public void scale(float f) {
		x *= f;
		y *= f;
		z *= f;
	}

	public float dot(v3d v) {
		return x * v.x + y * v.y + z * v.z;
	}

	public float getLengthSquared() {
		return x * x + y * y + z * z;
	}

	/**
	 * A zero vector is left as it is.
	 */
	public void normalize() {
		float length = (float)Math.sqrt(getLengthSquared());
		// A zero length would turn every component into NaN.
		if (length == 0) return;
		x /= length;
		y /= length;
		z /= length;
	}
}
