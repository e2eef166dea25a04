/*
 * Handles for the eight menu resources, for use with MenuInflater.inflate. In name order they rise
 * by one, from 2131689472 for alarm_details to 2131689479.
 */
package yo.app.free;

public final class R$menu {
	public static final int alarm_details = 2131689472;
	public static final int alarm_list = 2131689473;
	public static final int location_organizer_item_menu = 2131689474;
	public static final int location_organizer_menu = 2131689475;
	public static final int location_properties_menu = 2131689476;
	public static final int location_search_results_menu = 2131689477;
	public static final int main = 2131689478;
	public static final int widget_configuration_menu = 2131689479;
}
