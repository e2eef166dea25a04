package rs.lib.color;

/**
 * Conversion of 24 bit RGB colors to HSL and back.
 */
public class ColorModelConverter {

	/**
	 * Fills result (a new one when null) with the HSL form of color, e.g. 0xff0000 gives h=0, s=1, l=0.5.
	 */
	public static HslColor colorToHsl(int color, HslColor result) {
		if (result == null) result = new HslColor();
		// Bits above the low 24 are ignored.
		float r = ((color >> 16) & 0xff) / 255f;
		float g = ((color >> 8) & 0xff) / 255f;
		float b = (color & 0xff) / 255f;
		float max = Math.max(r, Math.max(g, b));
		float min = Math.min(r, Math.min(g, b));
		float d = max - min;
		float l = (max + min) / 2;
		float h = 0;
		float s = 0;
		// Greys have no hue and no saturation.
		if (d != 0) {
			// Above half lightness the other denominator keeps s within 0..1.
			s = l > 0.5f ? d / (2 - max - min) : d / (max + min);
			if (max == r) {
				// Adding 6 keeps the hue non-negative, e.g. 0xff00ff gives -1 + 6 = 5, so 300
				// degrees.
				h = (g - b) / d + (g < b ? 6 : 0);
			} else if (max == g) {
				h = (b - r) / d + 2;
			} else {
				h = (r - g) / d + 4;
			}
			h *= 60;
		}
		result.setH(h);
		result.setS(s);
		result.setL(l);
		return result;
	}

	/**
	 * Returns the 24 bit RGB form of hsl, without alpha.
	 */
	public static int hslToColor(HslColor hsl) {
		// The hue is scaled to 0..1 turns; each channel is offset by a third of a turn.
		float h = hsl.getH() / 360f;
		float s = hsl.getS();
		float l = hsl.getL();
		float r, g, b;
		if (s == 0) {
			r = g = b = l;
		} else {
			float q = l < 0.5f ? l * (1 + s) : l + s - l * s;
			float p = 2 * l - q;
			r = hueToRgb(p, q, h + 1 / 3f);
			g = hueToRgb(p, q, h);
			b = hueToRgb(p, q, h - 1 / 3f);
		}
		return (toByte(r) << 16) + (toByte(g) << 8) + toByte(b);
	}

	private static float hueToRgb(float p, float q, float t) {
		// Wraps only once, so t must be within one turn of the 0..1 range.
		if (t < 0) t += 1;
		if (t > 1) t -= 1;
		if (t < 1 / 6f) return p + (q - p) * 6 * t;
		if (t < 1 / 2f) return q;
		if (t < 2 / 3f) return p + (q - p) * (2 / 3f - t) * 6;
		return p;
	}

	private static int toByte(float v) {
		int r = Math.round(v * 255);
		// Rounding may give values just outside 0..255, so they are clamped.
		return Math.max(0, Math.min(0xff, r));
	}
}
