package yo.lib.stage.sky.clouds;

import rs.lib.Range;

/**
 * Fixed settings for one cloud mode: top y, height fraction of the box, field density and z range.
 */
public class CumulusCloudTemplate {
	final float y;

	final float heightRatio;

	final float density;

	final Range zRange;

	public CumulusCloudTemplate (float y, float heightRatio, float density, Range zRange) {
		this.y = y;
		this.heightRatio = heightRatio;
		this.density = density;
		this.zRange = zRange;
	}

	

}
