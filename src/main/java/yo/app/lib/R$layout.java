/*
 * Maps each layout resource name to the int id that Android resource calls take in place of the
 * name. Nothing here runs and no state changes. The ids form one gapless run from 2130903040 to
 * 2130903124: 85 values for the 85 fields. They are handed out in ascending alphabetical order of
 * the names, not in declaration order. Code should refer to the fields, since a number carries no
 * meaning beyond identity.
 */
package yo.app.lib;

/**
 * Every field is a static final int set from a literal, so it is a compile-time constant. Java
 * builds the value into each class that reads it, and that class sees a changed value only once it
 * is rebuilt.
 */
public final class R$layout {
    /**
     * Declared first but numbered 2130903063. In name order "about" sorts after every "abc_" name
     * because 'c' precedes 'o', so the 23 abc_ entries take 2130903040 through 2130903062 ahead of
     * it.
     */
    public static final int about_activity = 2130903063;
    /**
     * Lowest id in the class; the abc_ entries below continue one by one up to 2130903062.
     */
    public static final int abc_action_bar_title_item = 2130903040;
    public static final int abc_action_bar_up_container = 2130903041;
    public static final int abc_action_bar_view_list_nav_layout = 2130903042;
    public static final int abc_action_menu_item_layout = 2130903043;
    public static final int abc_action_menu_layout = 2130903044;
    public static final int abc_action_mode_bar = 2130903045;
    public static final int abc_action_mode_close_item_material = 2130903046;
    public static final int abc_activity_chooser_view = 2130903047;
    public static final int abc_activity_chooser_view_include = 2130903048;
    public static final int abc_activity_chooser_view_list_item = 2130903049;
    public static final int abc_expanded_menu_layout = 2130903050;
    public static final int abc_list_menu_item_checkbox = 2130903051;
    public static final int abc_list_menu_item_icon = 2130903052;
    public static final int abc_list_menu_item_layout = 2130903053;
    public static final int abc_list_menu_item_radio = 2130903054;
    public static final int abc_popup_menu_item_layout = 2130903055;
    public static final int abc_screen_content_include = 2130903056;
    public static final int abc_screen_simple = 2130903057;
    public static final int abc_screen_simple_overlay_action_mode = 2130903058;
    public static final int abc_screen_toolbar = 2130903059;
    public static final int abc_search_dropdown_item_icons_2line = 2130903060;
    public static final int abc_search_view = 2130903061;
    public static final int abc_simple_dropdown_hint = 2130903062;
    /**
     * Resumes directly after about_activity at 2130903064; from here to the end, declaration order
     * and id order match.
     */
    public static final int activity_alarm_list = 2130903064;
    public static final int activity_alarm_screen = 2130903065;
    public static final int activity_details = 2130903066;
    public static final int activity_facebook_share = 2130903067;
    public static final int activity_main = 2130903068;
    public static final int alarm_list_item = 2130903069;
    public static final int alert_check_box = 2130903070;
    public static final int button_preference_layout = 2130903071;
    public static final int check_box_pref_layout = 2130903072;
    /**
     * The com_facebook_ layouts sit together as fifteen consecutive ids, 2130903073 to 2130903087,
     * because their shared prefix keeps them adjacent in name order.
     */
    public static final int com_facebook_friendpickerfragment = 2130903073;
    public static final int com_facebook_login_activity_layout = 2130903074;
    public static final int com_facebook_picker_activity_circle_row = 2130903075;
    public static final int com_facebook_picker_checkbox = 2130903076;
    public static final int com_facebook_picker_image = 2130903077;
    public static final int com_facebook_picker_list_row = 2130903078;
    public static final int com_facebook_picker_list_section_header = 2130903079;
    public static final int com_facebook_picker_search_box = 2130903080;
    public static final int com_facebook_picker_title_bar = 2130903081;
    public static final int com_facebook_picker_title_bar_stub = 2130903082;
    public static final int com_facebook_placepickerfragment = 2130903083;
    public static final int com_facebook_placepickerfragment_list_row = 2130903084;
    public static final int com_facebook_search_bar_layout = 2130903085;
    public static final int com_facebook_tooltip_bubble = 2130903086;
    public static final int com_facebook_usersettingsfragment = 2130903087;
    public static final int custom_switch = 2130903088;
    public static final int custom_title_layout = 2130903089;
    public static final int debug_actions_layout = 2130903090;
    public static final int dummy_list_item = 2130903091;
    public static final int forecast_widget_layout = 2130903092;
    public static final int gallery_item = 2130903093;
    public static final int image_gallery = 2130903094;
    public static final int inspector_widget_layout = 2130903095;
    public static final int landscape_organizer_item = 2130903096;
    public static final int landscape_organizer_layout = 2130903097;
    public static final int list_property_item_layout = 2130903098;
    public static final int location_edit_layout = 2130903099;
    public static final int location_item = 2130903100;
    public static final int location_organizer_item = 2130903101;
    public static final int location_organizer_layout = 2130903102;
    public static final int location_properties_layout = 2130903103;
    public static final int location_search = 2130903104;
    public static final int location_search_list_item = 2130903105;
    /**
     * R$menu also has a field named main, with the different value 2131689478, so the enclosing
     * class, not the field name, decides which resource an id refers to.
     */
    public static final int main = 2130903106;
    public static final int mini_widget_layout = 2130903107;
    /**
     * Gets 2130903108, one below nano_widget_layout, because the digit '7' sorts ahead of 'w'.
     */
    public static final int nano_70_widget_layout = 2130903108;
    public static final int nano_widget_layout = 2130903109;
    public static final int navigation_drawer_list_item = 2130903110;
    public static final int navigation_drawer_list_separator = 2130903111;
    public static final int overflow_menu_layout = 2130903112;
    public static final int overflow_menu_list_item = 2130903113;
    public static final int overflow_menu_list_separator = 2130903114;
    public static final int preference_list_fragment = 2130903115;
    public static final int redeem_code_layout = 2130903116;
    public static final int save_cancel_alarm = 2130903117;
    public static final int settings_header_layout = 2130903118;
    public static final int sound_pref_layout = 2130903119;
    public static final int support_simple_spinner_dropdown_item = 2130903120;
    public static final int widget_configuration_layout = 2130903121;
    /**
     * Follows widget_configuration_layout because '_' sorts ahead of 's' in character order.
     */
    public static final int widgets_offer_bottom_panel = 2130903122;
    public static final int widgets_offer_layout = 2130903123;
    /**
     * Highest id, 2130903124, which is 84 above the lowest; with 85 distinct fields, that leaves
     * no unused number in between.
     */
    public static final int yo_action_bar_layout = 2130903124;
}
