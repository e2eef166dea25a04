/*
 * Integer view IDs for a preference button and a progress bar.
 */
package rs.lib;

public final class R$id {
    public static final int preference_button = 2131558548;
    public static final int progressBar = 2131558736;
}
