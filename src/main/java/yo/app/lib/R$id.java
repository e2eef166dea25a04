/*
 * Holds integer identifiers for view and other id resources, one public static final int per name,
 * so code can name an id by field instead of repeating the number. The class has no methods,
 * instances or mutable state; callers only read a field and hand its value to Android calls that
 * look resources up by integer. Every field has a literal initializer, so Java copies the value
 * into each class that reads it, and a changed value only reaches those classes after they are
 * recompiled. Fields are listed by name in character-code order, not by value, so neighbours in
 * the list are often far apart numerically.
 */
package yo.app.lib;

/**
 * Final, with only static members, so no subclass can add or shadow an id and nothing here needs
 * an instance.
 */
public final class R$id
{
  public static final int about_layout = 2131558499;
  /**
   * action_add_location (2131558769) sits in a run of consecutive values from 2131558762 to
   * 2131558771 that also holds action_save_alarm_details, action_add_new_alarm, remove, edit,
   * move_on_top, set_as_home, action_delete and both location search menu item ids; the action_
   * prefix alone does not mark that run.
   */
  public static final int action_add_location = 2131558769;
  public static final int action_add_new_alarm = 2131558763;
  /**
   * Similar prefixes do not mean nearby values: action_bar is 2131558485 while
   * action_bar_activity_content is 2131558403, so code must pick the field by exact name rather
   * than by position in this list.
   */
  public static final int action_bar = 2131558485;
  public static final int action_bar_activity_content = 2131558403;
  public static final int action_bar_container = 2131558484;
  public static final int action_bar_root = 2131558480;
  public static final int action_bar_spinner = 2131558402;
  public static final int action_bar_subtitle = 2131558467;
  public static final int action_bar_title = 2131558466;
  public static final int action_context_bar = 2131558486;
  public static final int action_delete = 2131558770;
  public static final int action_menu_divider = 2131558405;
  public static final int action_menu_presenter = 2131558406;
  public static final int action_mode_bar = 2131558482;
  public static final int action_mode_bar_stub = 2131558481;
  public static final int action_mode_close_button = 2131558468;
  public static final int action_save_alarm_details = 2131558762;
  public static final int activity_chooser_view_content = 2131558469;
  public static final int add_widgets = 2131558755;
  public static final int adjust_height = 2131558409;
  public static final int adjust_width = 2131558410;
  public static final int ads_container = 2131558532;
  public static final int ads_remove_text = 2131558533;
  public static final int advancedCaption = 2131558730;
  public static final int alarm_cancel = 2131558746;
  public static final int alarm_details_name = 2131558508;
  /**
   * The seven alarm_details_repeat_* day ids take consecutive values in week order starting from
   * Sunday: sunday 2131558512, monday 2131558513, on to saturday 2131558518, with repeat_weekly
   * just before at 2131558510; the alphabetical listing (friday, monday, saturday, ...) differs
   * from that value order.
   */
  public static final int alarm_details_repeat_friday = 2131558517;
  public static final int alarm_details_repeat_monday = 2131558513;
  public static final int alarm_details_repeat_saturday = 2131558518;
  public static final int alarm_details_repeat_sunday = 2131558512;
  public static final int alarm_details_repeat_thursday = 2131558516;
  public static final int alarm_details_repeat_tuesday = 2131558514;
  public static final int alarm_details_repeat_wednesday = 2131558515;
  public static final int alarm_details_repeat_weekly = 2131558510;
  /**
   * By value, alarm_details_time_picker (2131558507) comes first in the details run, then
   * alarm_details_name (2131558508), with divider2 (2131558509) between the name and
   * repeat_weekly.
   */
  public static final int alarm_details_time_picker = 2131558507;
  /**
   * The alarm_item_* day ids follow the same Sunday-first week order as the details ids: sunday
   * 2131558540 up to saturday 2131558546, right after alarm_item_toggle at 2131558539.
   */
  public static final int alarm_item_friday = 2131558545;
  public static final int alarm_item_monday = 2131558541;
  public static final int alarm_item_name = 2131558538;
  public static final int alarm_item_saturday = 2131558546;
  public static final int alarm_item_sunday = 2131558540;
  public static final int alarm_item_thursday = 2131558544;
  public static final int alarm_item_time = 2131558537;
  public static final int alarm_item_toggle = 2131558539;
  public static final int alarm_item_tuesday = 2131558542;
  public static final int alarm_item_wednesday = 2131558543;
  /**
   * alarm_ringtone_container, alarm_label_tone and alarm_label_tone_selection take 2131558520 to
   * 2131558522, between divider4 (2131558519) and divider3 (2131558523).
   */
  public static final int alarm_label_tone = 2131558521;
  public static final int alarm_label_tone_selection = 2131558522;
  public static final int alarm_ringtone_container = 2131558520;
  public static final int alarm_save = 2131558745;
  /**
   * The alarm_screen_* ids run by value title 2131558501, time 2131558502, button 2131558503, name
   * 2131558504, dismiss_button 2131558505, snooze_button 2131558506.
   */
  public static final int alarm_screen_button = 2131558503;
  public static final int alarm_screen_dismiss_button = 2131558505;
  public static final int alarm_screen_name = 2131558504;
  public static final int alarm_screen_snooze_button = 2131558506;
  public static final int alarm_screen_time = 2131558502;
  public static final int alarm_screen_title = 2131558501;
  public static final int alert_checkbox = 2131558547;
  /**
   * always, collapseActionView, ifRoom, never and withText hold the consecutive values 2131558440
   * to 2131558444, listed here in name order rather than that value order.
   */
  public static final int always = 2131558440;
  public static final int back_button = 2131558742;
  public static final int beginning = 2131558447;
  public static final int book_now = 2131558425;
  public static final int bottom = 2131558455;
  public static final int box_count = 2131558452;
  public static final int button = 2131558453;
  /**
   * button_bar (2131558741) starts a run with back_button 2131558742, skip_button 2131558743,
   * next_button 2131558744, alarm_save 2131558745, alarm_cancel 2131558746, soundName 2131558747
   * and seekBar 2131558748.
   */
  public static final int button_bar = 2131558741;
  public static final int button_fill_weather = 2131558527;
  public static final int button_post = 2131558525;
  public static final int buyButton = 2131558421;
  public static final int buy_now = 2131558426;
  public static final int buy_with_google = 2131558427;
  /**
   * cell0 through cell8 step by 4 from 2131558645 to 2131558677, and each gap between them is
   * filled by the same-numbered i, t and time fields; for index 0 that is cell0 2131558645, i0
   * 2131558646, t0 2131558647, time0 2131558648, then cell1 at 2131558649.
   */
  public static final int cell0 = 2131558645;
  public static final int cell1 = 2131558649;
  public static final int cell2 = 2131558653;
  public static final int cell3 = 2131558657;
  public static final int cell4 = 2131558661;
  public static final int cell5 = 2131558665;
  public static final int cell6 = 2131558669;
  public static final int cell7 = 2131558673;
  public static final int cell8 = 2131558677;
  public static final int center = 2131558458;
  public static final int checkbox = 2131558477;
  public static final int classic = 2131558429;
  public static final int clickRemove = 2131558461;
  public static final int collapseActionView = 2131558441;
  /**
   * The com_facebook_* ids fill 2131558549 to 2131558574 in one block, except that
   * picker_subtitle, which lacks the prefix, takes 2131558564 inside it.
   */
  public static final int com_facebook_body_frame = 2131558567;
  public static final int com_facebook_button_xout = 2131558569;
  public static final int com_facebook_login_activity_progress_bar = 2131558551;
  public static final int com_facebook_picker_activity_circle = 2131558550;
  public static final int com_facebook_picker_checkbox = 2131558553;
  public static final int com_facebook_picker_checkbox_stub = 2131558557;
  public static final int com_facebook_picker_divider = 2131558561;
  public static final int com_facebook_picker_done_button = 2131558560;
  public static final int com_facebook_picker_image = 2131558554;
  public static final int com_facebook_picker_list_section_header = 2131558558;
  public static final int com_facebook_picker_list_view = 2131558549;
  public static final int com_facebook_picker_profile_pic_stub = 2131558555;
  public static final int com_facebook_picker_row_activity_circle = 2131558552;
  public static final int com_facebook_picker_search_text = 2131558566;
  public static final int com_facebook_picker_title = 2131558556;
  public static final int com_facebook_picker_title_bar = 2131558563;
  public static final int com_facebook_picker_title_bar_stub = 2131558562;
  public static final int com_facebook_picker_top_bar = 2131558559;
  public static final int com_facebook_search_bar_view = 2131558565;
  public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131558571;
  public static final int com_facebook_tooltip_bubble_view_text_body = 2131558570;
  public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131558568;
  public static final int com_facebook_usersettingsfragment_login_button = 2131558574;
  public static final int com_facebook_usersettingsfragment_logo_image = 2131558572;
  public static final int com_facebook_usersettingsfragment_profile_name = 2131558573;
  /**
   * container (2131558686) and root (2131558685) sit directly before the header block, which
   * starts with header at 2131558687.
   */
  public static final int container = 2131558686;
  public static final int content_frame = 2131558530;
  public static final int create_widget_button = 2131558753;
  public static final int customTitleText = 2131558578;
  public static final int custom_switch_button = 2131558576;
  public static final int custom_switch_label = 2131558577;
  public static final int custom_switch_layout = 2131558575;
  /**
   * Each dayN block uses four consecutive values in the order dayN, dayN_name, dayN_weather_icon,
   * dayN_temperature; for day1 these are 2131558591, 2131558592, 2131558593 and 2131558594, so
   * weather_icon precedes temperature by value though it is listed after it.
   */
  public static final int day1 = 2131558591;
  public static final int day1_name = 2131558592;
  public static final int day1_temperature = 2131558594;
  public static final int day1_weather_icon = 2131558593;
  public static final int day2 = 2131558597;
  public static final int day2_name = 2131558598;
  public static final int day2_temperature = 2131558600;
  public static final int day2_weather_icon = 2131558599;
  public static final int day3 = 2131558603;
  public static final int day3_name = 2131558604;
  public static final int day3_temperature = 2131558606;
  public static final int day3_weather_icon = 2131558605;
  public static final int day4 = 2131558609;
  public static final int day4_name = 2131558610;
  public static final int day4_temperature = 2131558612;
  public static final int day4_weather_icon = 2131558611;
  public static final int day5 = 2131558615;
  public static final int day5_name = 2131558616;
  public static final int day5_temperature = 2131558618;
  public static final int day5_weather_icon = 2131558617;
  public static final int day6 = 2131558621;
  public static final int day6_name = 2131558622;
  public static final int day6_temperature = 2131558624;
  public static final int day6_weather_icon = 2131558623;
  public static final int day7 = 2131558627;
  public static final int day7_name = 2131558628;
  public static final int day7_temperature = 2131558630;
  public static final int day7_weather_icon = 2131558629;
  public static final int day8 = 2131558633;
  public static final int day8_name = 2131558634;
  public static final int day8_temperature = 2131558636;
  public static final int day8_weather_icon = 2131558635;
  public static final int day9 = 2131558639;
  public static final int day9_name = 2131558640;
  public static final int day9_temperature = 2131558642;
  public static final int day9_weather_icon = 2131558641;
  public static final int debug_actions_view = 2131558579;
  public static final int decor_content_parent = 2131558483;
  public static final int default_activity_button = 2131558472;
  public static final int description = 2131558693;
  public static final int dew_point = 2131558700;
  public static final int dialog = 2131558445;
  public static final int disableHome = 2131558434;
  /**
   * The divider numbers do not follow value order: divider2 is 2131558509, divider1 2131558511,
   * divider4 2131558519 and divider3 2131558523, each placed between alarm details ids.
   */
  public static final int divider1 = 2131558511;
  public static final int divider2 = 2131558509;
  public static final int divider3 = 2131558523;
  public static final int divider4 = 2131558519;
  public static final int donate_with_google = 2131558428;
  public static final int dropdown = 2131558446;
  public static final int dummy_list_item = 2131558580;
  public static final int edit = 2131558765;
  public static final int editText = 2131558708;
  public static final int edit_query = 2131558487;
  public static final int emptyResults = 2131558684;
  public static final int end = 2131558448;
  public static final int errorView = 2131558721;
  public static final int expand_activities_button = 2131558470;
  public static final int expanded_menu = 2131558476;
  public static final int feels_like = 2131558694;
  public static final int flingRemove = 2131558462;
  public static final int forecast_layout = 2131558581;
  public static final int forecast_row1 = 2131558582;
  public static final int fpsTextView = 2131558534;
  public static final int gallery_picture = 2131558681;
  public static final int gallery_picture_text = 2131558682;
  /**
   * gap0 to gap19 are listed in character order, so gap10 to gap19 come before gap2; by value gap0
   * (2131558583) precedes the live block, gap1 and gap2 precede day1, and two gaps then sit
   * between each pair of day blocks, e.g. gap3 2131558595 and gap4 2131558596 between
   * day1_temperature 2131558594 and day2 2131558597, ending with gap19 at 2131558643.
   */
  public static final int gap0 = 2131558583;
  public static final int gap1 = 2131558589;
  public static final int gap10 = 2131558614;
  public static final int gap11 = 2131558619;
  public static final int gap12 = 2131558620;
  public static final int gap13 = 2131558625;
  public static final int gap14 = 2131558626;
  public static final int gap15 = 2131558631;
  public static final int gap16 = 2131558632;
  public static final int gap17 = 2131558637;
  public static final int gap18 = 2131558638;
  public static final int gap19 = 2131558643;
  public static final int gap2 = 2131558590;
  public static final int gap3 = 2131558595;
  public static final int gap4 = 2131558596;
  public static final int gap5 = 2131558601;
  public static final int gap6 = 2131558602;
  public static final int gap7 = 2131558607;
  public static final int gap8 = 2131558608;
  public static final int gap9 = 2131558613;
  public static final int geo_location = 2131558713;
  public static final int grayscale = 2131558430;
  /**
   * header 2131558687, weather_icon 2131558688, header_center 2131558689, temperature 2131558690
   * and wind 2131558691 are consecutive; weather_icon here is a separate id from live_weather_icon
   * and the dayN_weather_icon fields.
   */
  public static final int header = 2131558687;
  public static final int header_center = 2131558689;
  public static final int holo_dark = 2131558416;
  public static final int holo_light = 2131558417;
  public static final int home = 2131558400;
  public static final int homeAsUp = 2131558435;
  public static final int homeCaption = 2131558728;
  public static final int humidity = 2131558697;
  public static final int hybrid = 2131558412;
  public static final int i0 = 2131558646;
  public static final int i1 = 2131558650;
  public static final int i2 = 2131558654;
  public static final int i3 = 2131558658;
  public static final int i4 = 2131558662;
  public static final int i5 = 2131558666;
  public static final int i6 = 2131558670;
  public static final int i7 = 2131558674;
  public static final int i8 = 2131558678;
  public static final int icon = 2131558474;
  public static final int ifRoom = 2131558442;
  public static final int image = 2131558471;
  public static final int imagePreview_container = 2131558528;
  public static final int imageView1 = 2131558536;
  public static final int imageView2 = 2131558760;
  public static final int imageView3 = 2131558761;
  public static final int image_gridview = 2131558683;
  public static final int info_button = 2131558711;
  public static final int info_button_geo_location = 2131558717;
  public static final int inline = 2131558456;
  public static final int label = 2131558722;
  public static final int label_geo_location = 2131558714;
  public static final int landscape_item = 2131558704;
  public static final int landscape_organizer_layout = 2131558705;
  public static final int landscape_organizer_list = 2131558706;
  public static final int large = 2131558450;
  public static final int left = 2131558459;
  /**
   * line1 to line4 (2131558692, 2131558695, 2131558698, 2131558701) are each followed by value by
   * a pair of ids: description and feels_like, pressure and humidity, update_time and dew_point,
   * then sunrise and sunset up to 2131558703.
   */
  public static final int line1 = 2131558692;
  public static final int line2 = 2131558695;
  public static final int line3 = 2131558698;
  public static final int line4 = 2131558701;
  public static final int listMode = 2131558432;
  public static final int list_item = 2131558473;
  /**
   * live, location_name, today_name, live_weather_icon and live_temperature take 2131558584 to
   * 2131558588 in that order, between gap0 and gap1.
   */
  public static final int live = 2131558584;
  public static final int live_temperature = 2131558588;
  public static final int live_tile = 2131558738;
  public static final int live_weather_icon = 2131558587;
  public static final int location = 2131558710;
  public static final int locationId = 2131558733;
  public static final int locationIdBlock = 2131558731;
  public static final int locationIdLabel = 2131558732;
  public static final int locationItem = 2131558709;
  /**
   * locationName (2131558725) and location_name (2131558585) are two distinct ids, so using one in
   * place of the other refers to a different entry.
   */
  public static final int locationName = 2131558725;
  public static final int location_name = 2131558585;
  public static final int location_organizer_layout = 2131558712;
  public static final int location_search_list_item = 2131558735;
  public static final int location_search_menu_item = 2131558768;
  public static final int locations_title = 2131558750;
  public static final int main_content = 2131558531;
  /**
   * These are id values like every other field here, not the platform's LayoutParams size
   * constants of the same names, which are negative numbers.
   */
  public static final int match_parent = 2131558423;
  public static final int middle = 2131558449;
  public static final int mini_widget_layout = 2131558737;
  public static final int monochrome = 2131558431;
  public static final int move_on_top = 2131558766;
  public static final int name_geo_location = 2131558716;
  public static final int nano_widget_layout = 2131558739;
  public static final int never = 2131558443;
  public static final int next_button = 2131558744;
  public static final int none = 2131558411;
  public static final int normal = 2131558413;
  public static final int onDown = 2131558463;
  public static final int onLongPress = 2131558464;
  public static final int onMove = 2131558465;
  public static final int orginaizerList = 2131558724;
  public static final int overflow_menu_list = 2131558740;
  public static final int panel = 2131558754;
  public static final int picker_subtitle = 2131558564;
  public static final int postText = 2131558526;
  public static final int preference_button = 2131558548;
  public static final int pressure = 2131558696;
  /**
   * holo_dark, holo_light, production, sandbox and strict_sandbox hold the consecutive values
   * 2131558416 to 2131558420.
   */
  public static final int production = 2131558418;
  public static final int progressBar = 2131558736;
  public static final int progress_circular = 2131558407;
  public static final int progress_horizontal = 2131558408;
  public static final int radio = 2131558479;
  public static final int remove = 2131558764;
  public static final int retryButton = 2131558723;
  public static final int right = 2131558460;
  public static final int root = 2131558685;
  public static final int root_view = 2131558529;
  public static final int sandbox = 2131558419;
  public static final int satellite = 2131558414;
  /**
   * search_bar through search_voice_btn fill 2131558488 to 2131558498 with no other id between; by
   * value the order is bar, badge, button, edit_frame, mag_icon, plate, src_text, close_btn,
   * submit_area, go_btn, voice_btn.
   */
  public static final int search_badge = 2131558489;
  public static final int search_bar = 2131558488;
  public static final int search_button = 2131558490;
  public static final int search_close_btn = 2131558495;
  public static final int search_edit_frame = 2131558491;
  public static final int search_go_btn = 2131558497;
  /**
   * search_list is 2131558734, well apart from search_progress_container 2131558719 and
   * search_list_progress_indicator 2131558720, so a shared prefix does not place ids in one run.
   */
  public static final int search_list = 2131558734;
  public static final int search_list_progress_indicator = 2131558720;
  public static final int search_mag_icon = 2131558492;
  public static final int search_plate = 2131558493;
  public static final int search_progress_container = 2131558719;
  public static final int search_src_text = 2131558494;
  public static final int search_voice_btn = 2131558498;
  public static final int seekBar = 2131558748;
  public static final int selectionDetails = 2131558422;
  /**
   * setAsHome (2131558729) and set_as_home (2131558767) are distinct ids with different values,
   * like locationName and location_name.
   */
  public static final int setAsHome = 2131558729;
  public static final int set_as_home = 2131558767;
  public static final int shortcut = 2131558478;
  public static final int showCustom = 2131558436;
  public static final int showHome = 2131558437;
  public static final int showTitle = 2131558438;
  public static final int skip_button = 2131558743;
  public static final int small = 2131558451;
  public static final int soundName = 2131558747;
  public static final int splash_view = 2131558535;
  public static final int split_action_bar = 2131558404;
  public static final int standard = 2131558454;
  public static final int strict_sandbox = 2131558420;
  public static final int submit_area = 2131558496;
  public static final int summary = 2131558707;
  public static final int sunrise = 2131558702;
  public static final int sunset = 2131558703;
  public static final int switch_geo_location = 2131558718;
  public static final int t0 = 2131558647;
  public static final int t1 = 2131558651;
  public static final int t2 = 2131558655;
  public static final int t3 = 2131558659;
  public static final int t4 = 2131558663;
  public static final int t5 = 2131558667;
  public static final int t6 = 2131558671;
  public static final int t7 = 2131558675;
  public static final int t8 = 2131558679;
  public static final int tabMode = 2131558433;
  public static final int temperature = 2131558690;
  public static final int terrain = 2131558415;
  public static final int textTitle = 2131558524;
  public static final int textView1 = 2131558759;
  public static final int time0 = 2131558648;
  public static final int time1 = 2131558652;
  public static final int time2 = 2131558656;
  public static final int time3 = 2131558660;
  public static final int time4 = 2131558664;
  public static final int time5 = 2131558668;
  public static final int time6 = 2131558672;
  public static final int time7 = 2131558676;
  public static final int time8 = 2131558680;
  /**
   * timeBar_row holds 2131558644, the value just before cell0, after gap19 at 2131558643.
   */
  public static final int timeBar_row = 2131558644;
  public static final int title = 2131558475;
  public static final int title_current_location = 2131558715;
  public static final int today_name = 2131558586;
  public static final int top = 2131558457;
  /**
   * home (2131558400) and up (2131558401) open the run that continues with action_bar_spinner at
   * 2131558402.
   */
  public static final int up = 2131558401;
  public static final int update_time = 2131558699;
  public static final int useLogo = 2131558439;
  public static final int video_panel = 2131558757;
  public static final int weatherCaption = 2131558726;
  public static final int weatherList = 2131558727;
  public static final int weather_icon = 2131558688;
  public static final int web_content = 2131558500;
  /**
   * The widget ids run by value from widget_configuration_content 2131558749 through
   * locations_title, widget_locations_radio_group, widget_background, create_widget_button, panel,
   * add_widgets, widgets_offer_ok_button, video_panel and widgets_offer_video_view to 2131558758,
   * then textView1, imageView2 and imageView3 up to 2131558761.
   */
  public static final int widget_background = 2131558752;
  public static final int widget_configuration_content = 2131558749;
  public static final int widget_location_search_menu_item = 2131558771;
  public static final int widget_locations_radio_group = 2131558751;
  public static final int widgets_offer_ok_button = 2131558756;
  public static final int widgets_offer_video_view = 2131558758;
  public static final int wind = 2131558691;
  public static final int withText = 2131558444;
  public static final int wrap_content = 2131558424;
}
