/*
 * Maps each string resource name to the int id passed to Android string lookups in place of the
 * name. Only constants live here, with no behaviour or mutable state. The 155 fields span
 * 2131230720 through 2131230874, a range exactly as wide as the field count. Unlike R$layout, the
 * numbering does not follow declaration order: ids come in blocks grouped by name prefix. Code
 * should reach these through the fields, since nothing about a value reveals which text it names.
 */
package yo.app.lib;

/**
 * As static final ints set from literals, these fields are compile-time constants. Java builds
 * each value into the classes that read it, and those classes must be rebuilt to see a change.
 */
public final class R$string {
    /**
     * The 16 abc_ entries fill 2131230757 through 2131230772 with no gap, in an order different
     * from their declarations. abc_action_mode_done takes the first slot, 2131230757, and this
     * field the second.
     */
    public static final int abc_action_bar_home_description = 2131230758;
    public static final int abc_action_bar_home_description_format = 2131230762;
    public static final int abc_action_bar_home_subtitle_description_format = 2131230763;
    public static final int abc_action_bar_up_description = 2131230759;
    public static final int abc_action_menu_overflow_description = 2131230760;
    public static final int abc_action_mode_done = 2131230757;
    public static final int abc_activitychooserview_choose_application = 2131230769;
    public static final int abc_activity_chooser_view_see_all = 2131230770;
    public static final int abc_searchview_description_clear = 2131230766;
    public static final int abc_searchview_description_query = 2131230765;
    public static final int abc_searchview_description_search = 2131230764;
    public static final int abc_searchview_description_submit = 2131230767;
    public static final int abc_searchview_description_voice = 2131230768;
    public static final int abc_shareactionprovider_share_with = 2131230772;
    public static final int abc_shareactionprovider_share_with_application = 2131230771;
    public static final int abc_toolbar_collapse_description = 2131230761;
    /**
     * accept (2131230722) and decline (2131230723) sit side by side between store_picture_message
     * at 2131230721 and create_calendar_title at 2131230724, far from their alphabetical
     * neighbours.
     */
    public static final int accept = 2131230722;
    public static final int action_settings = 2131230850;
    public static final int add_alarm = 2131230806;
    public static final int alarm_alert_alert_silenced = 2131230821;
    public static final int alarm_alert_dismiss_text = 2131230820;
    public static final int alarm_alert_snooze_set = 2131230823;
    public static final int alarm_alert_snooze_text = 2131230822;
    public static final int alarm_in_silent_mode_summary = 2131230837;
    public static final int alarm_in_silent_mode_title = 2131230836;
    public static final int alarm_notify_snooze_label = 2131230845;
    public static final int alarm_notify_snooze_text = 2131230846;
    public static final int alarm_notify_text = 2131230844;
    public static final int alarm_repeat = 2131230817;
    public static final int alarm_vibrate = 2131230816;
    public static final int alarm_volume_summary = 2131230842;
    public static final int alarm_volume_title = 2131230841;
    public static final int alert = 2131230818;
    public static final int all_states = 2131230870;
    public static final int analog_gadget = 2131230834;
    /**
     * Holds the highest value in the class, 2131230874, though it is declared in the middle.
     */
    public static final int app_id = 2131230874;
    public static final int app_label = 2131230805;
    /**
     * app_name (2131230756) and app_label (2131230805) are separate entries with unrelated ids, so
     * they name two resources and one can change without the other.
     */
    public static final int app_name = 2131230756;
    public static final int back_button_label = 2131230773;
    public static final int clock_instructions = 2131230833;
    /**
     * The 29 com_facebook_ strings occupy 2131230776 through 2131230804 with no gap. Within that
     * block the order differs from declaration: com_facebook_dialogloginactivity_ok_button holds
     * the block's first id, while com_facebook_choose_friends is 2131230793.
     */
    public static final int com_facebook_choose_friends = 2131230793;
    public static final int com_facebook_dialogloginactivity_ok_button = 2131230776;
    public static final int com_facebook_image_download_unknown_error = 2131230804;
    public static final int com_facebook_internet_permission_error_message = 2131230797;
    public static final int com_facebook_internet_permission_error_title = 2131230796;
    public static final int com_facebook_like_button_liked = 2131230778;
    public static final int com_facebook_like_button_not_liked = 2131230777;
    public static final int com_facebook_loading = 2131230795;
    public static final int com_facebook_loginview_cancel_action = 2131230784;
    public static final int com_facebook_loginview_log_in_button = 2131230780;
    public static final int com_facebook_loginview_log_out_action = 2131230783;
    public static final int com_facebook_loginview_log_out_button = 2131230779;
    public static final int com_facebook_loginview_logged_in_as = 2131230781;
    public static final int com_facebook_loginview_logged_in_using_facebook = 2131230782;
    public static final int com_facebook_logo_content_description = 2131230785;
    public static final int com_facebook_nearby = 2131230794;
    public static final int com_facebook_picker_done_button_text = 2131230792;
    public static final int com_facebook_placepicker_subtitle_catetory_only_format = 2131230790;
    public static final int com_facebook_placepicker_subtitle_format = 2131230789;
    public static final int com_facebook_placepicker_subtitle_were_here_only_format = 2131230791;
    public static final int com_facebook_requesterror_password_changed = 2131230800;
    public static final int com_facebook_requesterror_permissions = 2131230802;
    public static final int com_facebook_requesterror_reconnect = 2131230801;
    public static final int com_facebook_requesterror_relogin = 2131230799;
    public static final int com_facebook_requesterror_web_login = 2131230798;
    public static final int com_facebook_tooltip_default = 2131230803;
    public static final int com_facebook_usersettingsfragment_log_in_button = 2131230786;
    public static final int com_facebook_usersettingsfragment_logged_in = 2131230787;
    public static final int com_facebook_usersettingsfragment_not_logged_in = 2131230788;
    /**
     * All 28 common_ entries, including common_open_on_phone and the two common_signin_ ones, fill
     * 2131230726 through 2131230753 without a gap. No other field here holds a value in that
     * range.
     */
    public static final int common_android_wear_notification_needs_update_text = 2131230729;
    public static final int common_android_wear_update_text = 2131230742;
    public static final int common_android_wear_update_title = 2131230740;
    public static final int common_google_play_services_enable_button = 2131230738;
    public static final int common_google_play_services_enable_text = 2131230737;
    public static final int common_google_play_services_enable_title = 2131230736;
    public static final int common_google_play_services_error_notification_requested_by_msg = 2131230731;
    public static final int common_google_play_services_install_button = 2131230735;
    public static final int common_google_play_services_install_text_phone = 2131230733;
    public static final int common_google_play_services_install_text_tablet = 2131230734;
    public static final int common_google_play_services_install_title = 2131230732;
    public static final int common_google_play_services_invalid_account_text = 2131230746;
    public static final int common_google_play_services_invalid_account_title = 2131230745;
    public static final int common_google_play_services_needs_enabling_title = 2131230730;
    public static final int common_google_play_services_network_error_text = 2131230744;
    public static final int common_google_play_services_network_error_title = 2131230743;
    public static final int common_google_play_services_notification_needs_installation_title = 2131230727;
    public static final int common_google_play_services_notification_needs_update_title = 2131230728;
    public static final int common_google_play_services_notification_ticker = 2131230726;
    public static final int common_google_play_services_unknown_issue = 2131230747;
    public static final int common_google_play_services_unsupported_text = 2131230749;
    public static final int common_google_play_services_unsupported_title = 2131230748;
    public static final int common_google_play_services_update_button = 2131230750;
    public static final int common_google_play_services_update_text = 2131230741;
    public static final int common_google_play_services_update_title = 2131230739;
    public static final int common_open_on_phone = 2131230753;
    public static final int common_signin_button_text = 2131230751;
    public static final int common_signin_button_text_long = 2131230752;
    /**
     * Title and message pairs are numbered title first: create_calendar_title is 2131230724 and
     * this message is 2131230725, just as store_picture_title 2131230720 comes before its message
     * at 2131230721.
     */
    public static final int create_calendar_message = 2131230725;
    public static final int create_calendar_title = 2131230724;
    /**
     * Singular and plural units are separate entries on adjacent ids, singular first: day is
     * 2131230824 and days 2131230825, then hour, hours, minute and minutes run up to 2131230829.
     * Choosing the form is left to the code that reads them.
     */
    public static final int day = 2131230824;
    public static final int day_concat = 2131230832;
    public static final int days = 2131230825;
    public static final int decline = 2131230723;
    public static final int default_label = 2131230814;
    public static final int default_ringtone_setting_title = 2131230849;
    public static final int delete_alarm = 2131230807;
    public static final int delete_alarm_confirm = 2131230810;
    public static final int details_alarm_name = 2131230851;
    public static final int details_alarm_tone = 2131230860;
    public static final int details_alarm_tone_default = 2131230861;
    /**
     * The seven details_ weekday ids run in calendar order, from details_sunday at 2131230853 to
     * details_saturday at 2131230859, so their numeric order differs from the declaration order
     * here. details_friday, declared first of them, is 2131230858.
     */
    public static final int details_friday = 2131230858;
    public static final int details_monday = 2131230854;
    public static final int details_repeat_weekly = 2131230852;
    public static final int details_saturday = 2131230859;
    public static final int details_sunday = 2131230853;
    public static final int details_thursday = 2131230857;
    public static final int details_tuesday = 2131230855;
    public static final int details_wednesday = 2131230856;
    public static final int disable_alarm = 2131230809;
    public static final int done = 2131230839;
    /**
     * Declared among lowercase names but holds 2131230871, numerically between all_states at
     * 2131230870 and save at 2131230872.
     */
    public static final int editLocationName = 2131230871;
    public static final int empty_landscape_gallery = 2131230873;
    public static final int enable_alarm = 2131230808;
    public static final int every_day = 2131230830;
    public static final int hello = 2131230755;
    public static final int hide_clock = 2131230812;
    public static final int hour = 2131230826;
    public static final int hours = 2131230827;
    public static final int label = 2131230813;
    public static final int listviewString = 2131230864;
    public static final int location_search_hint = 2131230862;
    public static final int location_search_title = 2131230863;
    public static final int locations = 2131230866;
    public static final int minute = 2131230828;
    public static final int minutes = 2131230829;
    public static final int never = 2131230831;
    public static final int next_button_label = 2131230774;
    public static final int pleaseWait = 2131230869;
    public static final int retry = 2131230868;
    public static final int revert = 2131230840;
    public static final int save = 2131230872;
    public static final int set_alarm = 2131230815;
    public static final int settings = 2131230835;
    public static final int show_clock = 2131230811;
    public static final int silent_alarm_summary = 2131230843;
    public static final int skip_button_label = 2131230775;
    public static final int snooze_duration_title = 2131230838;
    public static final int store_picture_message = 2131230721;
    /**
     * Lowest value in the class, 2131230720, even though it is declared near the end.
     */
    public static final int store_picture_title = 2131230720;
    public static final int time = 2131230819;
    public static final int updateError = 2131230867;
    public static final int volume_button_setting_summary = 2131230848;
    public static final int volume_button_setting_title = 2131230847;
    public static final int wallet_buy_button_place_holder = 2131230754;
    /**
     * world (2131230865) and hello (2131230755) are far apart in value, so the ids give no hint of
     * which names belong together.
     */
    public static final int world = 2131230865;
}
