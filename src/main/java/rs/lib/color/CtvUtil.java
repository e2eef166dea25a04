/*
 * Builds, combines and applies 8-float color transform vectors. Slots 0..2 multiply red, green and
 * blue, slot 3 multiplies alpha, and slots 4..7 are offsets on a 0..1 scale. Factory methods fill
 * a caller's array in place. concatTransforms and alphaMultiply write into a result array that
 * defaults to the first input. transformColor and fill apply a vector to one color or to the
 * sprites of a display tree.
 */
package rs.lib.color;

import rs.lib.D;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Sprite;

public class CtvUtil {

    public static final int COLOR_TRANSFORM_VECTOR_LENGTH = 8;

    public static void colorTransform(float[] vector, int rgb) {
        colorTransform(vector, rgb, 1.0f);
    }

    /**
     * Zero multipliers with the color as offsets paint a solid color. For example, 0xff8000 gives
     * offsets 1, about 0.502 and 0.
     */
    public static void colorTransform(float[] vector, int rgb, float alpha) {
        vector[0] = 0;
        vector[1] = 0;
        vector[2] = 0;
        vector[3] = alpha;

        vector[4] = ((rgb >> 16) & 0xff) / 255.0f;
        vector[5] = ((rgb >> 8) & 0xff) / 255.0f;
        vector[6] = (rgb & 0xff) / 255.0f;
        vector[7] = 0;
    }

    public static void alphaTransform(float[] vector) {
        alphaTransform(vector, 1.0f);
    }

    public static void alphaTransform(float[] vector, float alpha) {
        vector[0] = 1;
        vector[1] = 1;
        vector[2] = 1;
        vector[3] = alpha;
        vector[4] = 0;
        vector[5] = 0;
        vector[6] = 0;
        vector[7] = 0;
    }

    public static void coverTransform(float[] vector, int rgb) {
        coverTransform(vector, rgb, 0);
    }

    /**
     * Blends toward rgb by a, clamped to 0..1, and a=0 leaves colors unchanged. With a=0.25 and
     * cover 0xff0000, a red value of 200 becomes 0.75*200 + 0.25*255 = 213.75, which rounds to
     * 214.
     */
    public static void coverTransform(float[] vector, int rgb, float a) {
        a = Math.max(0, Math.min(1, a));
        float red = ((rgb >> 16) & 0xff) / 255.0f;
        float green = ((rgb >> 8) & 0xff) / 255.0f;
        float blue = (rgb & 0xff) / 255.0f;

        vector[0] = 1 - a;
        vector[1] = 1 - a;
        vector[2] = 1 - a;
        vector[3] = 1;
        vector[4] = red * a;
        vector[5] = green * a;
        vector[6] = blue * a;
        vector[7] = 0;
    }

    /**
     * Multipliers equal to the color tint each channel, with no offsets.
     */
    public static void colorLightTranform(float[] vector, int rgb) {
        vector[0] = ((rgb >> 16) & 0xff) / 255.0f;
        vector[1] = ((rgb >> 8) & 0xff) / 255.0f;
        vector[2] = (rgb & 0xff) / 255.0f;
        vector[3] = 1;
        vector[4] = 0;
        vector[5] = 0;
        vector[6] = 0;
        vector[7] = 0;
    }

    public static float[] concatTransforms(float[] T1, float[] T2) {
        return concatTransforms(T1, T2, null);
    }

    /**
     * The result applies T1 and then T2. Its multipliers are the products, and each offset is T1's
     * offset times T2's multiplier plus T2's offset. A null T2 returns T1 unchanged, and a null T1
     * returns the T2 array itself.
     */
    public static float[] concatTransforms(float[] T1, float[] T2, float[] result) {
        if (T2 != null) {
            if (T1 == null) {
                T1 = T2;
            } else {
                // Writing into T1 works because each T1 entry is read only before its own slot is
                // written.
                if (result == null)
                    result = T1;
                result[0] = T1[0] * T2[0];
                result[1] = T1[1] * T2[1];
                result[2] = T1[2] * T2[2];
                result[3] = T1[3] * T2[3];
                result[4] = T1[4] * T2[0] + T2[4];
                result[5] = T1[5] * T2[1] + T2[5];
                result[6] = T1[6] * T2[2] + T2[6];
                result[7] = T1[7] * T2[3] + T2[7];

                T1 = result;
            }
        }
        return T1;
    }

    public static float[] alphaMultiply(float[] vector, float alpha) {
        return alphaMultiply(vector, alpha, false, null);
    }

    // when escText is set, the color channels are multiplied by alpha as well
    public static float[] alphaMultiply(float[] vector, float alpha, boolean escText, float[] result) {
        if (result == null) {
            result = vector;
        }

        // The alpha multiplier is replaced by alpha rather than multiplied, while the alpha offset
        // is scaled.
        result[0] = (escText ? alpha : 1) * vector[0];
        result[1] = (escText ? alpha : 1) * vector[1];
        result[2] = (escText ? alpha : 1) * vector[2];
        result[3] = alpha;
        result[4] = (escText ? alpha : 1) * vector[4];
        result[5] = (escText ? alpha : 1) * vector[5];
        result[6] = (escText ? alpha : 1) * vector[6];
        result[7] = vector[7] * alpha;

        return result;
    }

    public static float[] copy(float[] transfrom) {
        return copy(transfrom, null);
    }

    public static float[] copy(float[] transform, float[] result) {
        // A null result gets a fresh identity vector.
        if (result == null) {
            result = createVector();
        }
        result[0] = transform[0];
        result[1] = transform[1];
        result[2] = transform[2];
        result[3] = transform[3];
        result[4] = transform[4];
        result[5] = transform[5];
        result[6] = transform[6];
        result[7] = transform[7];
        return result;
    }

    public static boolean equal(float[] a, float[] b) {

        // Two null vectors are equal.
        if (a == null && b == null)
            return true;
        // Past the first check this holds only when both are non-null. Shorter vectors are logged
        // and count as unequal.
        if ((a == null) == (b == null)) {
            if (a.length < COLOR_TRANSFORM_VECTOR_LENGTH || b.length < COLOR_TRANSFORM_VECTOR_LENGTH) {
                D.severe("equalColorTransformVector(), length instanceof small, a.length=" + a.length + ", b.length=" + b.length);
                return false;
            }
            for (int i = 0; i < a.length; i++) {
                if (a[i] != b[i]) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public static void fillVectorWithLightAndCover(float[] target, int mask24) {
        // The default cover 0xffffff has a zero alpha byte, so the vector holds only the light as
        // multipliers.
        fillVectorWithLightAndCover(target, mask24, 0xffffff);
    }

    public static void fillVectorWithLightAndCover(float[] target, int light, int cover) {
        fillVectorWithLightAndCover(target, light, cover, 1);
    }

    public static void fillVectorWithLightAndCover(float[] target, int light, int cover, float alpha) {
        // calculate light color
        float coverAlpha = (cover >> 24) & 0xff;
        coverAlpha = coverAlpha / 0xff;
        final float lightAlpha = (1 - coverAlpha);
        float r = (((light >> 16) & 0xff) * lightAlpha) / 255.0f;
        float g = (((light >> 8) & 0xff) * lightAlpha) / 255.0f;
        float b = ((light & 0xff) * lightAlpha) / 255.0f;
        target[0] = r;
        target[1] = g;
        target[2] = b;
        target[3] = alpha;

        // calculate cover color
        r = (((cover >> 16) & 0xff) * coverAlpha) / 255.0f;
        g = (((cover >> 8) & 0xff) * coverAlpha) / 255.0f;
        b = ((cover & 0xff) * coverAlpha) / 255.0f;
        target[4] = r;
        target[5] = g;
        target[6] = b;
        target[7] = 0;
    }

    public static void fillVectorWithVector(float[] source, float[] target) {
        // Copies source.length entries, so target must be at least that long.
        for (int i = 0, n = source.length; i < n; i++)
            target[i] = source[i];
    }

    /**
     * Hands the same array to every visible Sprite in the subtree. Hidden children and their
     * descendants are skipped, and a null vector changes nothing.
     */
    public static void fill(DisplayObject child, float[] colorTransformVector) {
        if (colorTransformVector != null) {
            if (child instanceof Sprite) {
                Sprite s = (Sprite) child;
                s.setColorTransform(colorTransformVector);
            } else if (child instanceof DisplayObjectContainer) {
                final DisplayObjectContainer container = (DisplayObjectContainer) child;
                for (int i = 0; i < container.children.size(); i++) {
                    final DisplayObject abstractChild = container.getChildAt(i);
                    if (abstractChild.isVisible()) {
                        fill(abstractChild, colorTransformVector);
                    }
                }
            }
        }
    }

    public static int transformColor(int rgb, float[] colorTransformVector) {
        int red = (rgb >> 16) & 0xff;
        int green = (rgb >> 8) & 0xff;
        int blue = rgb & 0xff;
        // Offsets are scaled to 0..255 before being added, and results are capped only at 255,
        // not at 0.
        red = Math.min(0xff, Math.round((colorTransformVector[0] * red + colorTransformVector[4] * 255)));
        green = Math.min(0xff, Math.round((colorTransformVector[1] * green + colorTransformVector[5] * 255)));
        blue = Math.min(0xff, Math.round((colorTransformVector[2] * blue + colorTransformVector[6] * 255)));
        // For example, vector (0.5,1,1,1,0.2,0,0,0) maps red 100 to round(50 + 51) = 101.
        return (red << 16) + (green << 8) + blue;
    }

    public static float[] createVector() {
        // Identity: unit multipliers and zero offsets.
        return new float[] { 1, 1, 1, 1, 0, 0, 0, 0 };
    }

    /**
     * Prints multipliers on one line and offsets on the next, or "[empty]" for null.
     */
    public static String format(float[] vector) {
        if (vector == null) {
            return "[empty]";
        } else {
            return new StringBuilder().append(vector[0]).append(", ").append(vector[1]).append(", ").append(vector[2]).append(", ").append(vector[3])
                    .append("\n").append(vector[4]).append(", ").append(vector[5]).append(", ").append(vector[6]).append(", ").append(vector[7])
                    .toString();
        }
    }
}
