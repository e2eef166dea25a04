/*
 * Integer string resource IDs for app_name and hello.
 */
package rs.lib;

public final class R$string {
    public static final int app_name = 2131230756;
    public static final int hello = 2131230755;
}
