/*
 * Integer layout resource IDs for the button preference layout and main.
 */
package rs.lib;

public final class R$layout {
    public static final int button_preference_layout = 2130903071;
    public static final int main = 2130903106;
}
