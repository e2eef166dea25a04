/*
 * Holds the single Android resource id for the raw resource gtm_analytics.
 */
package yo.app.lib;

public final class R$raw {
    public static final int gtm_analytics = 2131099648;
}
