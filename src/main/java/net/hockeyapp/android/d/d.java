package net.hockeyapp.android.d;

import android.content.SharedPreferences;
import android.os.Build;

/**
 * Utility class used to help code work with the Android platform
 */
public class d
{
    // Applies the editor's changes asynchronously where supported, otherwise commits them.
    public static void a(SharedPreferences.Editor editor) {
        // Checked on every call, so the platform level is read again each time.
        if (a()) {
            editor.apply();
        }
        else {
            editor.commit();
        }
    }
    
    // Whether SharedPreferences.Editor#apply() is available on this platform.
    public static Boolean a()
    {
        Boolean result;
        try
        {
            result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
        }
        catch ( NoClassDefFoundError ex )
        {
            // The platform build class could not be loaded, so fall back to the synchronous commit
            // path.
            result = false;
        }

        return result;
    }    
}
