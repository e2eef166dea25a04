package com.ellenix.alarmclock;

/** 
 * Resource identifiers for the resources in the {@code res} folder
 */
public final class R {

  public static final class id {
    /** The alarm save button on the alarm details screen */
    public static final int action_save_alarm_details = 2131558762;

    /** The add alarm button on the main screen */
    public static final int action_add_new_alarm = 2131558763;

    /** The alarm name field */
    public static final int alarm_details_name = 2131558508;

    /** The alarm repeat weekly field */
    public static final int alarm_details_repeat_weekly = 2131558510;

    /** The alarm repeat Sunday field */
    public static final int alarm_details_repeat_sunday = 2131558512;

    /** The alarm repeat Monday field */
    public static final int alarm_details_repeat_monday = 2131558513;

    /** The alarm repeat Tuesday field */
    public static final int alarm_details_repeat_tuesday = 2131558514;

    /** The alarm repeat Wednesday field */
    public static final int alarm_details_repeat_wednesday = 2131558515;

    /** The alarm repeat Thursday field */
    public static final int alarm_details_repeat_thursday = 2131558516;

    /** The alarm repeat Friday field */
    public static final int alarm_details_repeat_friday = 2131558517;

    /** The alarm repeat Saturday field */
    public static final int alarm_details_repeat_saturday = 2131558518;

    /** The alarm tone selection */
    public static final int alarm_label_tone_selection = 2131558522;

    /** The alarm ringtone container */
    public static final int alarm_ringtone_container = 2131558520;

    /** The dismiss alarm button */
    public static final int alarm_screen_dismiss_button = 2131558505;

    /** The alarm name field on the alarm screen */
    public static final int alarm_screen_name = 2131558504;

    /** The snooze alarm button */
    public static final int alarm_screen_snooze_button = 2131558506;

    /** The time field on the alarm screen */
    public static final int alarm_screen_time = 2131558502;

    /** The alarm time field of a list item */
    public static final int alarm_item_time = 2131558537;

    /** The alarm name field of a list item */
    public static final int alarm_item_name = 2131558538;

    /** The alarm toggle of a list item */
    public static final int alarm_item_toggle = 2131558539;

    /** The repeat on sunday field of a list item */
    public static final int alarm_item_sunday = 2131558540;

    /** The repeat on monday field of a list item */
    public static final int alarm_item_monday = 2131558541;

    /** The repeat on tuesday field of a list item */
    public static final int alarm_item_tuesday = 2131558542;

    /** The repeat on wednesday field of a list item */
    public static final int alarm_item_wednesday = 2131558543;

    /** The repeat on thursday field of a list item */
    public static final int alarm_item_thursday = 2131558544;

    /** The repeat on friday field of a list item */
    public static final int alarm_item_friday = 2131558545;

    /** The repeat on saturday field of a list item */
    public static final int alarm_item_saturday = 2131558546;

    /** The alarm screen title */
    public static final int alarm_screen_title = 2131558501;

    public static final int button_bar = 2131558741;
    public static final int back_button = 2131558742;
    public static final int skip_button = 2131558743;
    public static final int next_button = 2131558744;
    public static final int alarm_save = 2131558745;
    public static final int alarm_cancel = 2131558746;

    /** The progress bar */
    public static final int progressBar = 2131558736;

    /** The alarm time picker on the alarm details screen */
    public static final int alarm_details_time_picker = 2131558507;

    /** The alarm screen button */
    public static final int alarm_screen_button = 2131558503;

    /** The alarm tone label */
    public static final int alarm_label_tone = 2131558521;

    public static final int divider2 = 2131558509;

    public static final int divider1 = 2131558511;

    public static final int divider4 = 2131558519;

    public static final int divider3 = 2131558523;
    public static final int action_bar = 2131558485;
    public static final int action_bar_activity_content = 2131558403;
    public static final int action_bar_container = 2131558484;
    public static final int action_bar_root = 2131558480;
    public static final int action_bar_spinner = 2131558402;
    public static final int action_bar_subtitle = 2131558467;
    public static final int action_bar_title = 2131558466;
    public static final int action_context_bar = 2131558486;
    public static final int action_menu_divider = 2131558405;
    public static final int action_menu_presenter = 2131558406;
    public static final int action_mode_bar = 2131558482;
    public static final int action_mode_bar_stub = 2131558481;
    public static final int action_mode_close_button = 2131558468;
    public static final int activity_chooser_view_content = 2131558469;
    public static final int always = 2131558440;
    public static final int beginning = 2131558447;
    public static final int checkbox = 2131558477;
    public static final int collapseActionView = 2131558441;
    public static final int decor_content_parent = 2131558483;
    public static final int default_activity_button = 2131558472;
    public static final int dialog = 2131558445;
    public static final int disableHome = 2131558434;
    public static final int dropdown = 2131558446;
    public static final int edit_query = 2131558487;
    public static final int end = 2131558448;
    public static final int expand_activities_button = 2131558470;
    public static final int expanded_menu = 2131558476;
    public static final int home = 2131558400;
    public static final int homeAsUp = 2131558435;
    public static final int icon = 2131558474;
    public static final int ifRoom = 2131558442;
    public static final int image = 2131558471;
    public static final int listMode = 2131558432;
    public static final int list_item = 2131558473;
    public static final int middle = 2131558449;
    public static final int never = 2131558443;
    public static final int none = 2131558411;
    public static final int normal = 2131558413;
    public static final int progress_circular = 2131558407;
    public static final int progress_horizontal = 2131558408;
    public static final int radio = 2131558479;
    public static final int search_badge = 2131558489;
    public static final int search_bar = 2131558488;
    public static final int search_button = 2131558490;
    public static final int search_close_btn = 2131558495;
    public static final int search_edit_frame = 2131558491;
    public static final int search_go_btn = 2131558497;
    public static final int search_mag_icon = 2131558492;
    public static final int search_plate = 2131558493;
    public static final int search_src_text = 2131558494;
    public static final int search_voice_btn = 2131558498;
    public static final int shortcut = 2131558478;
    public static final int showCustom = 2131558436;
    public static final int showHome = 2131558437;
    public static final int showTitle = 2131558438;
    public static final int split_action_bar = 2131558404;
    public static final int submit_area = 2131558496;
    public static final int tabMode = 2131558433;
    public static final int title = 2131558475;
    public static final int up = 2131558401;
    public static final int useLogo = 2131558439;
    public static final int withText = 2131558444;
    public static final int wrap_content = 2131558424;

    /** The preference button */
    public static final int preference_button = 2131558548;

    public static final int custom_switch_button = 2131558576;
    public static final int custom_switch_label = 2131558577;
    public static final int custom_switch_layout = 2131558575;
  }
  public static final class integer {
    public static final int abc_max_action_buttons = 2131361793;

    public static final int preference_fragment_scrollbarStyle = 2131361794;
  }
  public static final class layout {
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

    /** Activity layout in which the alarm list is displayed */
    public static final int activity_alarm_list = 2130903064;

    /** The layout for the alarm screen */
    public static final int activity_alarm_screen = 2130903065;

    /** Layout for the alarm details screen */
    public static final int activity_details = 2130903066;

    /** The layout for each item shown in the alarm list */
    public static final int alarm_list_item = 2130903069;

    /** Layout for the preference button */
    public static final int button_preference_layout = 2130903071;

    public static final int custom_switch = 2130903088;

    public static final int main = 2130903106;

    /** Layout for the preference list fragment */
    public static final int preference_list_fragment = 2130903115;

    /** Layout for the save and cancel alarm buttons */
    public static final int save_cancel_alarm = 2130903117;
    public static final int support_simple_spinner_dropdown_item = 2130903120;
  }

  public static final class menu {
    /** Menu used by the details activity. */
    public static final int alarm_details = 2131689472;

    /** Menu used by the alarm list. */
    public static final int alarm_list = 2131689473;
  }

  public static final class string {
    public static final int abc_action_bar_home_description = 2131230758;
    public static final int abc_action_bar_home_description_format = 2131230762;
    public static final int abc_action_bar_home_subtitle_description_format = 2131230763;
    public static final int abc_action_bar_up_description = 2131230759;
    public static final int abc_action_menu_overflow_description = 2131230760;
    public static final int abc_action_mode_done = 2131230757;
    public static final int abc_activity_chooser_view_see_all = 2131230770;
    public static final int abc_activitychooserview_choose_application = 2131230769;
    public static final int abc_searchview_description_clear = 2131230766;
    public static final int abc_searchview_description_query = 2131230765;
    public static final int abc_searchview_description_search = 2131230764;
    public static final int abc_searchview_description_submit = 2131230767;
    public static final int abc_searchview_description_voice = 2131230768;
    public static final int abc_shareactionprovider_share_with = 2131230772;
    public static final int abc_shareactionprovider_share_with_application = 2131230771;
    public static final int abc_toolbar_collapse_description = 2131230761;

    /**  Label for the settings action  */
    public static final int action_settings = 2131230850;

    /** Label for repeats on every day of the week. */
    public static final int every_day = 2131230830;

    /** Label for an alarm that never repeats. */
    public static final int never = 2131230831;

    /** Combination of repeat labels. */
    public static final int day_concat = 2131230832;

    /** Summary for a silent alarm. */
    public static final int silent_alarm_summary = 2131230843;

    /**  Label of the application  */
    public static final int app_label = 2131230805;

    /**  Name of the application  */
    public static final int app_name = 2131230756;

    /**  Label for adding an alarm  */
    public static final int add_alarm = 2131230806;

    /**  Label for deleting an alarm  */
    public static final int delete_alarm = 2131230807;

    /**  Label for enabling an alarm  */
    public static final int enable_alarm = 2131230808;

    /**  Label for disabling an alarm  */
    public static final int disable_alarm = 2131230809;

    /**  Confirmation text for deleting an alarm  */
    public static final int delete_alarm_confirm = 2131230810;

    /** Label for showing the clock */
    public static final int show_clock = 2131230811;

    /** Label for hiding the clock */
    public static final int hide_clock = 2131230812;

    public static final int label = 2131230813;

    /**  Label for setting an alarm  */
    public static final int set_alarm = 2131230815;

    /**  Label for turning on vibrate with alarm  */
    public static final int alarm_vibrate = 2131230816;

    /**  Label for the repeat field  */
    public static final int alarm_repeat = 2131230817;

    public static final int alert = 2131230818;

    public static final int time = 2131230819;

    public static final int alarm_alert_dismiss_text = 2131230820;

    public static final int alarm_alert_alert_silenced = 2131230821;

    public static final int alarm_alert_snooze_text = 2131230822;

    public static final int alarm_alert_snooze_set = 2131230823;

    public static final int day = 2131230824;

    public static final int days = 2131230825;

    public static final int hour = 2131230826;

    public static final int hours = 2131230827;

    public static final int minute = 2131230828;

    public static final int minutes = 2131230829;

    public static final int done = 2131230839;

    public static final int revert = 2131230840;

    /**  Title of the alarm volume setting  */
    public static final int alarm_volume_title = 2131230841;

    /**  Summary of the alarm volume setting  */
    public static final int alarm_volume_summary = 2131230842;

    /**  Title of the snooze duration setting  */
    public static final int snooze_duration_title = 2131230838;

    public static final int default_label = 2131230814;
    public static final int hello = 2131230755;

    public static final int analog_gadget = 2131230834;

    public static final int clock_instructions = 2131230833;

    public static final int settings = 2131230835;

    /**  Summary of the alarm in silent mode setting  */
    public static final int alarm_in_silent_mode_summary = 2131230837;

    /**  Title of the alarm in silent mode setting  */
    public static final int alarm_in_silent_mode_title = 2131230836;

    /**  Title of the volume button setting  */
    public static final int volume_button_setting_title = 2131230847;

    /**  Summary of the volume button setting  */
    public static final int volume_button_setting_summary = 2131230848;

    public static final int alarm_notify_text = 2131230844;

    public static final int alarm_notify_snooze_text = 2131230846;

    public static final int alarm_notify_snooze_label = 2131230845;

    /**  Title of the default ringtone setting  */
    public static final int default_ringtone_setting_title = 2131230849;

    /**  Label for the alarm name field  */
    public static final int details_alarm_name = 2131230851;

    /**  Label for the repeat weekly option  */
    public static final int details_repeat_weekly = 2131230852;

    /**  Text displayed on sunday repeat button  */
    public static final int details_sunday = 2131230853;

    /**  Text displayed on monday repeat button  */
    public static final int details_monday = 2131230854;

    /**  Text displayed on tuesday repeat button  */
    public static final int details_tuesday = 2131230855;

    /**  Text displayed on wednesday repeat button  */
    public static final int details_wednesday = 2131230856;

    /**  Text displayed on thursday repeat button  */
    public static final int details_thursday = 2131230857;

    /**  String for friday repeat button label  */
    public static final int details_friday = 2131230858;

    /**  String for saturday repeat button label  */
    public static final int details_saturday = 2131230859;

    /**  Label describing tone selection option  */
    public static final int details_alarm_tone = 2131230860;

    /**  The default tone value  */
    public static final int details_alarm_tone_default = 2131230861;

    /**  Label for the back button */
    public static final int back_button_label = 2131230773;

    /**  Label for the next button */
    public static final int next_button_label = 2131230774;

    /**  Label for the skip button */
    public static final int skip_button_label = 2131230775;
  }

}
