/*
 * Maps each dimension resource name to the integer ID that Android resource lookups take, so code
 * can ask Resources for a size, margin, padding or text size through a checked constant instead of
 * a string. Every field is a static final int with a constant initializer, so javac copies the
 * value into each class that reads it and never needs to load this class. The 87 IDs fill
 * 0x7f0c0000 through 0x7f0c0056 with no gap and no repeat, and the fields are sorted by name
 * rather than by value.
 */
package yo.app.free;

/**
 * The class has no instance members and acts only as a namespace for the IDs.
 */
public final class R$dimen {
    /**
     * An ID only names an entry. The size itself comes from calls such as getDimensionPixelSize,
     * which resolve it for the current configuration, so the number here stays the same on every
     * screen.
     */
    public final static int abc_action_bar_default_height_material=0x7f0c0014;
    public final static int abc_action_bar_default_padding_material=0x7f0c0015;
    public final static int abc_action_bar_icon_vertical_padding_material=0x7f0c0016;
    public final static int abc_action_bar_progress_bar_size=0x7f0c0005;
    public final static int abc_action_bar_stacked_max_height=0x7f0c0004;
    public final static int abc_action_bar_stacked_tab_max_width=0x7f0c0003;
    public final static int abc_action_bar_subtitle_bottom_margin_material=0x7f0c0018;
    public final static int abc_action_bar_subtitle_top_margin_material=0x7f0c0017;
    public final static int abc_action_button_min_height_material=0x7f0c001b;
    public final static int abc_action_button_min_width_material=0x7f0c001a;
    public final static int abc_action_button_min_width_overflow_material=0x7f0c0019;
    /**
     * Callers hold inlined copies of these numbers, so editing a value without rebuilding them
     * leaves them using the old one. If two fields shared a number, lookups by either name would
     * return the same entry.
     */
    public final static int abc_config_prefDialogWidth=0x7f0c0002;
    public final static int abc_control_inset_material=0x7f0c0010;
    public final static int abc_control_padding_material=0x7f0c0011;
    public final static int abc_dropdownitem_icon_width=0x7f0c000b;
    public final static int abc_dropdownitem_text_padding_left=0x7f0c0009;
    public final static int abc_dropdownitem_text_padding_right=0x7f0c000a;
    public final static int abc_panel_menu_list_width=0x7f0c0006;
    public final static int abc_search_view_preferred_width=0x7f0c0008;
    public final static int abc_search_view_text_min_width=0x7f0c0007;
    /**
     * Name order and ID order differ: body_1 is 0x7f0c0025 while body_2 is 0x7f0c0024. Code must
     * not reach a neighbouring name by adding to an ID.
     */
    public final static int abc_text_size_body_1_material=0x7f0c0025;
    public final static int abc_text_size_body_2_material=0x7f0c0024;
    public final static int abc_text_size_button_material=0x7f0c0027;
    public final static int abc_text_size_caption_material=0x7f0c0026;
    public final static int abc_text_size_display_1_material=0x7f0c001f;
    public final static int abc_text_size_display_2_material=0x7f0c001e;
    public final static int abc_text_size_display_3_material=0x7f0c001d;
    public final static int abc_text_size_display_4_material=0x7f0c001c;
    public final static int abc_text_size_headline_material=0x7f0c0020;
    public final static int abc_text_size_large_material=0x7f0c0028;
    public final static int abc_text_size_medium_material=0x7f0c0029;
    public final static int abc_text_size_menu_material=0x7f0c0023;
    public final static int abc_text_size_small_material=0x7f0c002a;
    public final static int abc_text_size_subhead_material=0x7f0c0022;
    public final static int abc_text_size_subtitle_material_toolbar=0x7f0c0013;
    public final static int abc_text_size_title_material=0x7f0c0021;
    public final static int abc_text_size_title_material_toolbar=0x7f0c0012;
    public final static int activity_horizontal_margin=0x7f0c004a;
    public final static int activity_vertical_margin=0x7f0c004b;
    public final static int caption_text_size=0x7f0c0053;
    /**
     * The com_facebook_ entries take the block 0x7f0c002d to 0x7f0c0049, yet their names fall
     * between caption_text_size (0x7f0c0053) and dialog_fixed_height_major (0x7f0c000e). A shared
     * prefix therefore does not mean neighbouring numbers.
     */
    public final static int com_facebook_likeboxcountview_border_radius=0x7f0c0042;
    public final static int com_facebook_likeboxcountview_border_width=0x7f0c0043;
    public final static int com_facebook_likeboxcountview_caret_height=0x7f0c0041;
    public final static int com_facebook_likeboxcountview_caret_width=0x7f0c0040;
    public final static int com_facebook_likeboxcountview_text_padding=0x7f0c0045;
    public final static int com_facebook_likeboxcountview_text_size=0x7f0c0044;
    public final static int com_facebook_likebutton_compound_drawable_padding=0x7f0c003e;
    public final static int com_facebook_likebutton_padding_bottom=0x7f0c003d;
    public final static int com_facebook_likebutton_padding_left=0x7f0c003a;
    public final static int com_facebook_likebutton_padding_right=0x7f0c003b;
    public final static int com_facebook_likebutton_padding_top=0x7f0c003c;
    public final static int com_facebook_likebutton_text_size=0x7f0c003f;
    public final static int com_facebook_likeview_edge_padding=0x7f0c0038;
    public final static int com_facebook_likeview_internal_padding=0x7f0c0039;
    public final static int com_facebook_likeview_text_size=0x7f0c0037;
    public final static int com_facebook_loginview_compound_drawable_padding=0x7f0c0035;
    public final static int com_facebook_loginview_padding_bottom=0x7f0c0034;
    public final static int com_facebook_loginview_padding_left=0x7f0c0031;
    public final static int com_facebook_loginview_padding_right=0x7f0c0032;
    public final static int com_facebook_loginview_padding_top=0x7f0c0033;
    public final static int com_facebook_loginview_text_size=0x7f0c0036;
    public final static int com_facebook_picker_divider_width=0x7f0c002e;
    public final static int com_facebook_picker_place_image_size=0x7f0c002d;
    public final static int com_facebook_profilepictureview_preset_size_large=0x7f0c0048;
    public final static int com_facebook_profilepictureview_preset_size_normal=0x7f0c0047;
    public final static int com_facebook_profilepictureview_preset_size_small=0x7f0c0046;
    public final static int com_facebook_tooltip_horizontal_padding=0x7f0c0049;
    public final static int com_facebook_usersettingsfragment_profile_picture_height=0x7f0c0030;
    public final static int com_facebook_usersettingsfragment_profile_picture_width=0x7f0c002f;
    public final static int dialog_fixed_height_major=0x7f0c000e;
    public final static int dialog_fixed_height_minor=0x7f0c000f;
    public final static int dialog_fixed_width_major=0x7f0c000c;
    public final static int dialog_fixed_width_minor=0x7f0c000d;
    /**
     * The two disabled_alpha entries hold the lowest IDs, 0x7f0c0001 and 0x7f0c0000. No field
     * equals 0, so 0 cannot be mistaken for any of these names.
     */
    public final static int disabled_alpha_material_dark=0x7f0c0001;
    public final static int disabled_alpha_material_light=0x7f0c0000;
    /**
     * keyline_1_minus_8dp (0x7f0c004e) and keyline_2_minus_16dp (0x7f0c0050) are separate entries,
     * so any link to keyline_1 or keyline_2 lies in the resource values, not in these numbers.
     */
    public final static int keyline_1=0x7f0c004d;
    public final static int keyline_1_minus_8dp=0x7f0c004e;
    public final static int keyline_2=0x7f0c004f;
    public final static int keyline_2_minus_16dp=0x7f0c0050;
    public final static int keyline_2_session_detail=0x7f0c0051;
    public final static int location_organizer_item_vertical_padding=0x7f0c004c;
    public final static int navigation_drawer_item_height=0x7f0c0055;
    public final static int navigation_drawer_text_size=0x7f0c0056;
    public final static int navigation_drawer_width=0x7f0c0054;
    public final static int preference_fragment_padding_bottom=0x7f0c002b;
    public final static int preference_fragment_padding_side=0x7f0c002c;
    /**
     * The last name, settings_caption_text_size at 0x7f0c0052, is not the highest ID. The highest
     * is navigation_drawer_text_size at 0x7f0c0056, so range checks must use numeric bounds rather
     * than the first and last names.
     */
    public final static int settings_caption_text_size=0x7f0c0052;
}
