/*
 * Maps the icon drawable to its integer resource ID for code lookups.
 */
package rs.lib;

public final class R$drawable {
    public static final int icon = 2130837659;
}
