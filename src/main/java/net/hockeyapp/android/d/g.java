package net.hockeyapp.android.d;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Orders JSON entries but treats every pair as equal, so a stable sort keeps the input order
 * unchanged.
 */
class g implements Comparator {

    final f a;

    g( final f owner ) {
        this.a = owner;
    }

    @Override
    public int compare( final Object lhs, final Object rhs ) {
        return a( ( (JSONObject)lhs ), ( (JSONObject)rhs ) );
    }

    /**
     * Reads the version codes of both entries; always returns 0,
     * also when an entry is null or has no version code.
     */
    public int a( final JSONObject firstVersion, final JSONObject secondVersion ) {
        // Lookup failures are swallowed, so a missing key or a null entry never aborts a sort.
        try {
            firstVersion.getInt( "version" );
            secondVersion.getInt( "version" );
        }
        catch ( JSONException e ) {

        }
        catch ( NullPointerException e ) {

        }

        return 0;
    }

}
