/*
 * Holds three integer-resource identifiers as compile-time constants, read by field name rather
 * than by value.
 */
package yo.app.lib;

public final class R$integer
{
  public static final int abc_max_action_buttons = 2131361793;
  public static final int google_play_services_version = 2131361792;
  public static final int preference_fragment_scrollbarStyle = 2131361794;
}
