/*
 * Creates a new two-colour GradientDrawable on each call, so every caller gets its own instance.
 */
package net.hockeyapp.android.d;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class h {

    // Vertical gradient from opaque black to transparent.
    public static Drawable a( ) {

        int gradColors[] = { 0xFF000000, 0 };
        // TOP_BOTTOM puts the first array colour at the top edge and the last at the bottom.
        Drawable gradientDrawable = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, gradColors );

        return gradientDrawable;
    }
}
