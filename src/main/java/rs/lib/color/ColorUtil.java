package rs.lib.color;

import rs.lib.D;
import rs.lib.util.StringUtil;

public class ColorUtil {

	public static final String TRANSPARENT = "transparent";

	public static int tintColor(int color, int tintColor, float blend) {
		int inR = (color >> 16) & 0xff;
		int inG = (color >> 8) & 0xff;
		int inB = color & 0xff;
		int dR = ((tintColor >> 16) & 0xff) - inR;
		int dG = ((tintColor >> 8) & 0xff) - inG;
		int dB = (tintColor & 0xff) - inB;

		// With blend 0 the input color comes back unchanged and with 1 the tint color does. Any
		// alpha byte is dropped.
		inR += dR * blend;
		inG += dG * blend;
		inB += dB * blend;
		return (inR << 16) + (inG << 8) + inB;
	}

	public static int applyAlphaCover(int color, float alpha) {
		return applyAlphaCover(color, alpha, 0xffffff);
	}

	/**
	 * Mixes a target color with a cover by multiplying the RGB components with
	 * a given alpha parameter. <i>coverColor</i> expected to be in 24bit
	 * resolution (8 bit per color).
	 */
	public static int applyAlphaCover(int targetColor, float alpha, int coverColor) {
		// Alpha is clamped to 0..1 and logged, so out-of-range input still gives a valid blend.
		if (alpha < 0) {
			D.severe("ColorUtil.applyAlphaCover() alpha out of range, alpha=" + alpha);
			alpha = 0;
		}
		if (alpha > 1) {
			D.severe("ColorUtil.applyAlphaCover() alpha out of range, alpha=" + alpha);
			alpha = 1;
		}
		final float alphaO = 1 - alpha;

		// Red is built first, then blue, then green is added at bit 8; alpha is never set.
		int result = (int) (((coverColor >> 16) & 0xff) * alpha + ((targetColor >> 16) & 0xff) * alphaO);
		result <<= 16;
		int channel = (int) ((coverColor & 0xff) * alpha + (targetColor & 0xff) * alphaO);
		result += channel;
		channel = (int) (((coverColor >> 8) & 0xff) * alpha + ((targetColor >> 8) & 0xff) * alphaO);
		result += (channel << 8);
		return result;
	}

	public static int multiply(int color1, int color2) {
		// Each channel product is divided by 255, so white (0xffffff) leaves the other color
		// unchanged.
		return ((((color1 >> 16) & 0xff) * ((color2 >> 16) & 0xff)) / 255 << 16) + ((((color1 >> 8) & 0xff) * ((color2 >> 8) & 0xff)) / 255 << 8)
				+ ((color1 & 0xff) * (color2 & 0xff)) / 255;
	}

	public static int scalarMultiply(int color, float mult) {
		// mult is on a 0..255 scale, so 255 keeps the color and 127.5 halves each channel.
		return (((int) (((color >> 16) & 0xff) * mult / 255)) << 16) + (((int) (((color >> 8) & 0xff) * mult / 255)) << 8) + (((int) ((color & 0xff)
				* mult / 255)));
	}

	// applies mask to color, the problem with this method is color can
	// get darker
	public static int applyCover(int color) {
		return applyCover(color, 0xffffff);
	}

	public static int applyCover(int color, int cover) {
		// The top byte of cover is its opacity. With the default 0xffffff that byte is 0 and the
		// color is returned without alpha.
		final int alpha = (cover >> 24) & 0xff;
		final int br = ((((color >> 16) & 0xff) * (255 - alpha)) + (((cover >> 16) & 0xff) * (alpha))) / 255;
		final int bg = ((((color >> 8) & 0xff) * (255 - alpha)) + (((cover >> 8) & 0xff) * (alpha))) / 255;
		final int bb = (((color & 0xff) * (255 - alpha)) + ((cover & 0xff) * (alpha))) / 255;
		return (br << 16) + (bg << 8) + bb;
	}

	public static int applyColorBrightness(int color, float brightness) {
		int r = (color >> 16) & 0xff;
		int g = (color >> 8) & 0xff;
		int b = color & 0xff;
		r = Math.min(0xff, Math.round(r * brightness));
		g = Math.min(0xff, Math.round(g * brightness));
		b = Math.min(0xff, Math.round(b * brightness));
		return (r << 16) + (g << 8) + b;
	}

	public static int applyBrightness(int color, float factor) {
		final int br = (color >> 16) & 0xff;
		final int bg = (color >> 8) & 0xff;
		final int bb = color & 0xff;
		int r, g, b;
		// Zero or negative factors darken by scaling with 1+factor. Positive factors brighten by
		// adding factor*255. Both are capped at 255.
		if (factor <= 0) {
			if (factor < -1) {
				D.severe("applyBrightness(), unexpected br value, br < -1, br=" + factor);
			}
			factor = 1 + factor;

			r = Math.min(0xff, Math.round(br * factor));
			g = Math.min(0xff, Math.round(bg * factor));
			b = Math.min(0xff, Math.round(bb * factor));
		} else {
			r = (int) Math.min(0xff, br + (factor * 0xff));
			g = (int) Math.min(0xff, bg + (factor * 0xff));
			b = (int) Math.min(0xff, bb + (factor * 0xff));
		}

		return b + ((g << 8) + ((r << 16)));

	}

	public static int buildColor24(int colorRGB, float alpha) {
		// The alpha byte is added, not masked, so colorRGB must not carry its own high byte.
		int color = (((int) (alpha * 0xff)) << 24);
		color += colorRGB;
		return color;
	}

	public static float getHumanLuminance(int color) {
		int r = (color >> 16) & 0xff;
		int g = (color >> 8) & 0xff;
		int b = color & 0xff;

		return (0.299f * r + 0.587f * g + 0.114f * b) / 255f;
	}

	/**
	 * Parses color24
	 * 
	 * @param value
	 *            - hexadecimal value of color, possible prefixes are "#" and
	 *            "0x"
	 * @return parsed 24 bit color value
	 * @throws number
	 *             format exception if color cannot be parsed.
	 */
	public static int parse(String value) {
		// Returns -1 for input that is null or not six characters long after the prefix. Non-hex
		// digits throw NumberFormatException.
		return parse(value, -1);
	}

	/**
	 * Version of parse method that returns the default value for a null
	 * string or a string whose length is not 6.
	 */
	public static int parse(String value, int defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		if (value.indexOf("#") == 0) {
			value = value.substring(1);
		} else if (value.indexOf("0x") == 0) {
			value = value.substring(2);
		}

		if (value.length() != 6) {
			return defaultValue;
		}

		int cvalue = Integer.parseInt(value, 16);
		// Six hex digits are at most 0xffffff, so this branch is never taken.
		if (cvalue == -1) {
			return defaultValue;
		} else {
			return cvalue;
		}
	}

	public static String format(int rgb) {
		// -1 is the value parse uses for a missing color, so it formats back to null.
		if (rgb == -1) {
			return null;
		} else {
			return "#" + StringUtil.hex(rgb, 6);
		}
	}
}
