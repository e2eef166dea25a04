/*
 * Maps each string name to a fixed int identifier through public static final int constants. There
 * are no methods, no shared state and no order of calls; callers read a field wherever an int
 * string id is expected. The 160 values fill the block 0x7f080000 through 0x7f08009F, with each
 * low 16-bit entry from 0x0000 to 0x009F used exactly once. The fields are listed in alphabetical
 * name order, not numeric order. Each field is a constant initialized by a literal, so javac
 * copies its value into every class that reads it, and a changed number only reaches callers once
 * they are recompiled too.
 */
package yo.app.free;

/**
 * Declared final, so no subclass can add ids or shadow these fields, and with only static members
 * nothing needs an instance. Because no two values are equal, all of these fields can appear
 * together as case labels in one switch. A new or edited value that repeated an existing one would
 * make such labels collide.
 */
public final class R$string {

  /**
   * The sixteen abc_ fields together occupy 0x25 through 0x34 with no gaps, but their numeric
   * order differs from this listing. For example, abc_action_mode_done at 0x25 is the lowest of
   * them although it is listed sixth.
   */
  public static final int abc_action_bar_home_description=0x7f080026;

  public static final int abc_action_bar_home_description_format=0x7f08002A;

  public static final int abc_action_bar_home_subtitle_description_format=0x7f08002B;

  public static final int abc_action_bar_up_description=0x7f080027;

  public static final int abc_action_menu_overflow_description=0x7f080028;

  public static final int abc_action_mode_done=0x7f080025;

  public static final int abc_activity_chooser_view_see_all=0x7f080032;

  public static final int abc_activitychooserview_choose_application=0x7f080031;

  public static final int abc_searchview_description_clear=0x7f08002E;

  public static final int abc_searchview_description_query=0x7f08002D;

  public static final int abc_searchview_description_search=0x7f08002C;

  public static final int abc_searchview_description_submit=0x7f08002F;

  public static final int abc_searchview_description_voice=0x7f080030;

  public static final int abc_shareactionprovider_share_with=0x7f080034;

  public static final int abc_shareactionprovider_share_with_application=0x7f080033;

  public static final int abc_toolbar_collapse_description=0x7f080029;

  /**
   * accept (0x02) and decline (0x03) sit between store_picture_title/store_picture_message at
   * 0x00–0x01 and create_calendar_title/create_calendar_message at 0x04–0x05. These six are the
   * lowest entries of the block.
   */
  public static final int accept=0x7f080002;

  public static final int action_settings=0x7f080082;

  public static final int add_alarm=0x7f080056;

  /**
   * The four alarm_alert_ fields run 0x64 to 0x67 in the order dismiss_text, alert_silenced,
   * snooze_text, snooze_set, which is not their alphabetical order here.
   */
  public static final int alarm_alert_alert_silenced=0x7f080065;

  public static final int alarm_alert_dismiss_text=0x7f080064;

  public static final int alarm_alert_snooze_set=0x7f080067;

  public static final int alarm_alert_snooze_text=0x7f080066;

  public static final int alarm_in_silent_mode_summary=0x7f080075;

  public static final int alarm_in_silent_mode_title=0x7f080074;

  public static final int alarm_notify_snooze_label=0x7f08007D;

  public static final int alarm_notify_snooze_text=0x7f08007E;

  /**
   * The three alarm_notify_ fields are consecutive at 0x7C–0x7E, with alarm_notify_text first,
   * even though it is listed after the two snooze fields.
   */
  public static final int alarm_notify_text=0x7f08007C;

  public static final int alarm_repeat=0x7f080061;

  public static final int alarm_vibrate=0x7f080060;

  public static final int alarm_volume_summary=0x7f08007A;

  public static final int alarm_volume_title=0x7f080079;

  public static final int alert=0x7f080062;

  public static final int all_states=0x7f080096;

  public static final int analog_gadget=0x7f080072;

  /**
   * app_id (0x9A), app_label (0x55) and app_name (0x24) are three separate entries; none aliases
   * another, so moving a reference from one to another changes which entry is looked up.
   */
  public static final int app_id=0x7f08009A;

  public static final int app_label=0x7f080055;

  public static final int app_name=0x7f080024;

  public static final int back_button_label=0x7f080035;

  public static final int clock_instructions=0x7f080071;

  /**
   * The 29 com_facebook_ fields fill 0x38 through 0x54 with no gaps. The like_button, loginview,
   * usersettingsfragment, placepicker and requesterror subgroups each take a consecutive run
   * inside that range.
   */
  public static final int com_facebook_choose_friends=0x7f080049;

  public static final int com_facebook_dialogloginactivity_ok_button=0x7f080038;

  public static final int com_facebook_image_download_unknown_error=0x7f080054;

  public static final int com_facebook_internet_permission_error_message=0x7f08004D;

  public static final int com_facebook_internet_permission_error_title=0x7f08004C;

  public static final int com_facebook_like_button_liked=0x7f08003A;

  public static final int com_facebook_like_button_not_liked=0x7f080039;

  public static final int com_facebook_loading=0x7f08004B;

  public static final int com_facebook_loginview_cancel_action=0x7f080040;

  public static final int com_facebook_loginview_log_in_button=0x7f08003C;

  public static final int com_facebook_loginview_log_out_action=0x7f08003F;

  public static final int com_facebook_loginview_log_out_button=0x7f08003B;

  public static final int com_facebook_loginview_logged_in_as=0x7f08003D;

  public static final int com_facebook_loginview_logged_in_using_facebook=0x7f08003E;

  public static final int com_facebook_logo_content_description=0x7f080041;

  public static final int com_facebook_nearby=0x7f08004A;

  public static final int com_facebook_picker_done_button_text=0x7f080048;

  public static final int com_facebook_placepicker_subtitle_catetory_only_format=0x7f080046;

  public static final int com_facebook_placepicker_subtitle_format=0x7f080045;

  public static final int com_facebook_placepicker_subtitle_were_here_only_format=0x7f080047;

  public static final int com_facebook_requesterror_password_changed=0x7f080050;

  public static final int com_facebook_requesterror_permissions=0x7f080052;

  public static final int com_facebook_requesterror_reconnect=0x7f080051;

  public static final int com_facebook_requesterror_relogin=0x7f08004F;

  public static final int com_facebook_requesterror_web_login=0x7f08004E;

  public static final int com_facebook_tooltip_default=0x7f080053;

  public static final int com_facebook_usersettingsfragment_log_in_button=0x7f080042;

  public static final int com_facebook_usersettingsfragment_logged_in=0x7f080043;

  public static final int com_facebook_usersettingsfragment_not_logged_in=0x7f080044;

  /**
   * The 28 common_ fields fill 0x06 through 0x21 with no gaps. They are followed by
   * wallet_buy_button_place_holder at 0x22, hello at 0x23 and app_name at 0x24.
   */
  public static final int common_android_wear_notification_needs_update_text=0x7f080009;

  public static final int common_android_wear_update_text=0x7f080016;

  public static final int common_android_wear_update_title=0x7f080014;

  public static final int common_google_play_services_enable_button=0x7f080012;

  public static final int common_google_play_services_enable_text=0x7f080011;

  public static final int common_google_play_services_enable_title=0x7f080010;

  public static final int common_google_play_services_error_notification_requested_by_msg=0x7f08000B;

  public static final int common_google_play_services_install_button=0x7f08000F;

  public static final int common_google_play_services_install_text_phone=0x7f08000D;

  public static final int common_google_play_services_install_text_tablet=0x7f08000E;

  public static final int common_google_play_services_install_title=0x7f08000C;

  public static final int common_google_play_services_invalid_account_text=0x7f08001A;

  public static final int common_google_play_services_invalid_account_title=0x7f080019;

  public static final int common_google_play_services_needs_enabling_title=0x7f08000A;

  public static final int common_google_play_services_network_error_text=0x7f080018;

  public static final int common_google_play_services_network_error_title=0x7f080017;

  public static final int common_google_play_services_notification_needs_installation_title=0x7f080007;

  public static final int common_google_play_services_notification_needs_update_title=0x7f080008;

  public static final int common_google_play_services_notification_ticker=0x7f080006;

  public static final int common_google_play_services_unknown_issue=0x7f08001B;

  public static final int common_google_play_services_unsupported_text=0x7f08001D;

  public static final int common_google_play_services_unsupported_title=0x7f08001C;

  public static final int common_google_play_services_update_button=0x7f08001E;

  public static final int common_google_play_services_update_text=0x7f080015;

  public static final int common_google_play_services_update_title=0x7f080013;

  public static final int common_open_on_phone=0x7f080021;

  public static final int common_signin_button_text=0x7f08001F;

  public static final int common_signin_button_text_long=0x7f080020;

  public static final int create_calendar_message=0x7f080005;

  public static final int create_calendar_title=0x7f080004;

  /**
   * Singular and plural pairs are adjacent with the singular first: day/days at 0x68–0x69,
   * hour/hours at 0x6A–0x6B and minute/minutes at 0x6C–0x6D. every_day and never follow at
   * 0x6E–0x6F, and day_concat follows at 0x70.
   */
  public static final int day=0x7f080068;

  public static final int day_concat=0x7f080070;

  public static final int days=0x7f080069;

  public static final int decline=0x7f080003;

  public static final int default_label=0x7f08005E;

  public static final int default_ringtone_setting_title=0x7f080081;

  public static final int delete_alarm=0x7f080057;

  public static final int delete_alarm_confirm=0x7f08005A;

  public static final int details_alarm_name=0x7f080083;

  public static final int details_alarm_tone=0x7f08008C;

  public static final int details_alarm_tone_default=0x7f08008D;

  /**
   * The seven details_ weekday fields are consecutive from details_sunday at 0x85 to
   * details_saturday at 0x8B in calendar order: Sunday, Monday, Tuesday, Wednesday, Thursday,
   * Friday, Saturday. Read alphabetically as listed here, they appear out of that sequence.
   */
  public static final int details_friday=0x7f08008A;

  public static final int details_monday=0x7f080086;

  public static final int details_repeat_weekly=0x7f080084;

  public static final int details_saturday=0x7f08008B;

  public static final int details_sunday=0x7f080085;

  public static final int details_thursday=0x7f080089;

  public static final int details_tuesday=0x7f080087;

  public static final int details_wednesday=0x7f080088;

  public static final int disable_alarm=0x7f080059;

  public static final int done=0x7f080077;

  /**
   * The camelCase fields sit among 0x90–0x97 in the order listviewString 0x90, updateError 0x93,
   * pleaseWait 0x95 and editLocationName 0x97. world, locations, retry and all_states are
   * interleaved between them.
   */
  public static final int editLocationName=0x7f080097;

  public static final int empty_landscape_gallery=0x7f080099;

  public static final int enable_alarm=0x7f080058;

  public static final int every_day=0x7f08006E;

  /**
   * forecast_widget_name (0x9E) is one of four consecutive widget-name entries, together with
   * nano_widget_name (0x9C), mini_widget_name (0x9D) and inspector_widget_name (0x9F). These are
   * the four highest values in the block.
   */
  public static final int forecast_widget_name=0x7f08009E;

  public static final int hello=0x7f080023;

  public static final int hide_clock=0x7f08005C;

  public static final int hour=0x7f08006A;

  public static final int hours=0x7f08006B;

  public static final int inspector_widget_name=0x7f08009F;

  public static final int label=0x7f08005D;

  public static final int listviewString=0x7f080090;

  public static final int location_search_hint=0x7f08008E;

  public static final int location_search_title=0x7f08008F;

  public static final int locations=0x7f080092;

  public static final int mini_widget_name=0x7f08009D;

  public static final int minute=0x7f08006C;

  public static final int minutes=0x7f08006D;

  public static final int nano_widget_name=0x7f08009C;

  public static final int never=0x7f08006F;

  public static final int next_button_label=0x7f080036;

  public static final int pleaseWait=0x7f080095;

  public static final int retry=0x7f080094;

  public static final int revert=0x7f080078;

  public static final int save=0x7f080098;

  public static final int set_alarm=0x7f08005F;

  public static final int settings=0x7f080073;

  public static final int show_clock=0x7f08005B;

  public static final int silent_alarm_summary=0x7f08007B;

  public static final int skip_button_label=0x7f080037;

  /**
   * snooze_duration_title (0x76) sits between alarm_in_silent_mode_summary (0x75) and done (0x77),
   * within the settings-related run that starts at settings (0x73).
   */
  public static final int snooze_duration_title=0x7f080076;

  public static final int store_picture_message=0x7f080001;

  public static final int store_picture_title=0x7f080000;

  public static final int time=0x7f080063;

  public static final int updateError=0x7f080093;

  /**
   * volume_button_setting_title and volume_button_setting_summary are 0x7F and 0x80, with the
   * title one lower. The same title-before-summary pattern appears in
   * alarm_volume_title/alarm_volume_summary (0x79/0x7A) and
   * alarm_in_silent_mode_title/alarm_in_silent_mode_summary (0x74/0x75).
   */
  public static final int volume_button_setting_summary=0x7f080080;

  public static final int volume_button_setting_title=0x7f08007F;

  public static final int wallet_buy_button_place_holder=0x7f080022;

  public static final int world=0x7f080091;

  /**
   * Although it is listed last, yo_wallpaper_desc (0x9B) is not the highest value; the top of the
   * block is inspector_widget_name at 0x9F.
   */
  public static final int yo_wallpaper_desc=0x7f08009B;
}
