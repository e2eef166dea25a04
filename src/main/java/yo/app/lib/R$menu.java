/*
 * Maps each menu resource name to its Android resource id; the eight ids run consecutively in
 * alphabetical order of name.
 */
package yo.app.lib;

public final class R$menu {
    public static final int alarm_details = 2131689472;
    public static final int alarm_list = 2131689473;
    public static final int location_organizer_item_menu = 2131689474;
    public static final int location_organizer_menu = 2131689475;
    public static final int location_properties_menu = 2131689476;
    public static final int location_search_results_menu = 2131689477;
    /**
     * Shares its name with R$layout.main but not its value.
     */
    public static final int main = 2131689478;
    public static final int widget_configuration_menu = 2131689479;
}
