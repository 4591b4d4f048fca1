/*
 * Holds integer identifiers for dimension, size, alpha and text-size values, grouped by name
 * prefix into button insets, notification sizes, corner radii, spacing, opacity levels, typography
 * and widget measurements. The class has no methods and no instance state; it only exposes numbers
 * for other code to read. Fields are declared in name order, and their values rise in that same
 * order while skipping some integers. All fields are compile-time constants except one, which a
 * static block assigns, so code that reads that one field goes through the field at run time
 * instead of having the number copied in.
 */
package app.theme;

/**
 * Declared final so it cannot be subclassed; with no constructor written, Java supplies a default
 * public one, and any instance created carries no data, since every field is static.
 */
public final class DimenRes {
    /**
     * Button inset, button padding, control corner and notification icon maximum sizes occupy an
     * unbroken run of values, 2131165213 through 2131165219.
     */
    public static final int compat_button_inset_horizontal_material = 2131165213;
    public static final int compat_button_inset_vertical_material = 2131165214;
    public static final int compat_button_padding_horizontal_material = 2131165215;
    public static final int compat_button_padding_vertical_material = 2131165216;
    public static final int compat_control_corner_material = 2131165217;
    public static final int compat_notification_large_icon_max_height = 2131165218;
    public static final int compat_notification_large_icon_max_width = 2131165219;
    /**
     * The download bar values start at 2131165223, so the three integers after the previous
     * group's 2131165219 are not used by any field here; a new field's value cannot be worked out
     * by counting neighbours.
     */
    public static final int download_bar_height = 2131165223;
    public static final int download_bar_item_icon_size = 2131165224;
    public static final int download_bar_item_min_text = 2131165225;
    public static final int download_bar_item_text = 2131165226;
    /**
     * Only the background stroke width sits at 2131165240, before a further gap of three to the
     * first corner radius.
     */
    public static final int emui_background_type_stroke_width = 2131165240;
    /**
     * Corner radii form one unbroken run from 2131165244 to 2131165270: one per component kind
     * (badge, banner, sheet, button, card and so on) followed by size-named variants.
     */
    public static final int emui_corner_radius_badge = 2131165244;
    public static final int emui_corner_radius_banner = 2131165245;
    public static final int emui_corner_radius_bottomsheet = 2131165246;
    public static final int emui_corner_radius_button = 2131165247;
    public static final int emui_corner_radius_button_small = 2131165248;
    public static final int emui_corner_radius_card = 2131165249;
    public static final int emui_corner_radius_checkbox = 2131165250;
    public static final int emui_corner_radius_chips = 2131165251;
    public static final int emui_corner_radius_clicked = 2131165252;
    public static final int emui_corner_radius_dialog = 2131165253;
    public static final int emui_corner_radius_grid = 2131165254;
    public static final int emui_corner_radius_icon = 2131165255;
    public static final int emui_corner_radius_inputbox = 2131165256;
    public static final int emui_corner_radius_large = 2131165257;
    public static final int emui_corner_radius_mark = 2131165258;
    public static final int emui_corner_radius_mediums = 2131165259;
    public static final int emui_corner_radius_notification = 2131165260;
    public static final int emui_corner_radius_popwindow = 2131165261;
    public static final int emui_corner_radius_progressbar = 2131165262;
    public static final int emui_corner_radius_small = 2131165263;
    public static final int emui_corner_radius_subtab = 2131165264;
    public static final int emui_corner_radius_switchbar = 2131165265;
    public static final int emui_corner_radius_toast = 2131165266;
    public static final int emui_corner_radius_toggle = 2131165267;
    public static final int emui_corner_radius_tooltips = 2131165268;
    public static final int emui_corner_radius_xlarge = 2131165269;
    /**
     * Keep this name exactly as spelled; other code refers to constants by their declared name.
     */
    public static final int emui_corner_radius_xsmal = 2131165270;
    /**
     * Spacing values for cards, default layout edges, dialogs, elements, maximum edges,
     * notifications and text margins run unbroken from 2131165276 to 2131165301, with start,
     * middle and end variants where a side matters.
     */
    public static final int emui_dimens_card_end = 2131165276;
    public static final int emui_dimens_card_middle = 2131165277;
    public static final int emui_dimens_card_start = 2131165278;
    public static final int emui_dimens_default_bottom_fixed = 2131165279;
    public static final int emui_dimens_default_bottom_flexible = 2131165280;
    public static final int emui_dimens_default_end = 2131165281;
    public static final int emui_dimens_default_start = 2131165282;
    public static final int emui_dimens_default_top = 2131165283;
    public static final int emui_dimens_dialog_bottom = 2131165284;
    public static final int emui_dimens_dialog_end = 2131165285;
    public static final int emui_dimens_dialog_start = 2131165286;
    public static final int emui_dimens_element_horizontal_large = 2131165287;
    public static final int emui_dimens_element_horizontal_middle = 2131165288;
    public static final int emui_dimens_element_vertical_large = 2131165289;
    public static final int emui_dimens_element_vertical_middle = 2131165290;
    public static final int emui_dimens_max_end = 2131165291;
    public static final int emui_dimens_max_start = 2131165292;
    public static final int emui_dimens_notification_end = 2131165293;
    public static final int emui_dimens_notification_start = 2131165294;
    public static final int emui_dimens_text_horizontal = 2131165295;
    public static final int emui_dimens_text_margin_fifth = 2131165296;
    public static final int emui_dimens_text_margin_fourth = 2131165297;
    public static final int emui_dimens_text_margin_primary = 2131165298;
    public static final int emui_dimens_text_margin_secondary = 2131165299;
    public static final int emui_dimens_text_margin_tertiary = 2131165300;
    public static final int emui_dimens_text_vertical = 2131165301;
    /**
     * Blank final with no initializer here: Java requires it to be assigned exactly once during
     * class initialization, which the static block at the end of the class does. Because its value
     * is not a constant expression, it cannot serve as a switch case label, and each read goes
     * through this field instead of being inlined. Its assigned value, 2131165302, still falls
     * between the value before it (2131165301) and the one after it (2131165303), keeping the
     * rising order.
     */
    public static final int emui_disabled_alpha;
    /**
     * Most opacity entries come in threes: a base name, a _dark variant and a _translucent variant
     * with consecutive values, as here for disabled (2131165302, 2131165303, 2131165304). The same
     * pattern repeats for divider, content levels, highlight, normal and tips backgrounds.
     */
    public static final int emui_disabled_alpha_dark = 2131165303;
    public static final int emui_disabled_alpha_translucent = 2131165304;
    public static final int emui_divider_alpha = 2131165305;
    public static final int emui_divider_alpha_dark = 2131165306;
    public static final int emui_divider_alpha_translucent = 2131165307;
    public static final int emui_fourth_content_alpha = 2131165312;
    public static final int emui_fourth_content_alpha_dark = 2131165313;
    public static final int emui_fourth_content_alpha_translucent = 2131165314;
    public static final int emui_highlight_bg_alpha = 2131165315;
    public static final int emui_highlight_bg_alpha_dark = 2131165316;
    public static final int emui_highlight_bg_alpha_translucent = 2131165317;
    /**
     * Two divider heights, bolded and plain, share the horizontal prefix and sit next to each
     * other at 2131165318 and 2131165319.
     */
    public static final int emui_horizontal_bolded_divider_height = 2131165318;
    public static final int emui_horizontal_divider_height = 2131165319;
    /**
     * The typography ladder of body, caption, display 1 to 5, subtitle and title appears twice,
     * once under this prefix and once under the primary prefix below, each as its own run of
     * twelve values.
     */
    public static final int emui_master_body_1 = 2131165329;
    public static final int emui_master_body_2 = 2131165330;
    public static final int emui_master_caption_1 = 2131165331;
    public static final int emui_master_caption_2 = 2131165332;
    public static final int emui_master_display_1 = 2131165333;
    public static final int emui_master_display_2 = 2131165334;
    public static final int emui_master_display_3 = 2131165335;
    public static final int emui_master_display_4 = 2131165336;
    public static final int emui_master_display_5 = 2131165337;
    public static final int emui_master_subtitle = 2131165338;
    public static final int emui_master_title_1 = 2131165339;
    public static final int emui_master_title_2 = 2131165340;
    public static final int emui_normal_bg_alpha = 2131165348;
    public static final int emui_normal_bg_alpha_dark = 2131165349;
    public static final int emui_normal_bg_alpha_translucent = 2131165350;
    /**
     * Popup stroke width is a lone value between the opacity groups, separate from the background
     * stroke width declared earlier.
     */
    public static final int emui_popup_type_stroke_width = 2131165355;
    public static final int emui_primary_body_1 = 2131165359;
    public static final int emui_primary_body_2 = 2131165360;
    public static final int emui_primary_caption_1 = 2131165361;
    public static final int emui_primary_caption_2 = 2131165362;
    public static final int emui_primary_content_alpha = 2131165363;
    public static final int emui_primary_content_alpha_dark = 2131165364;
    public static final int emui_primary_content_alpha_translucent = 2131165365;
    public static final int emui_primary_display_1 = 2131165366;
    public static final int emui_primary_display_2 = 2131165367;
    public static final int emui_primary_display_3 = 2131165368;
    public static final int emui_primary_display_4 = 2131165369;
    public static final int emui_primary_display_5 = 2131165370;
    public static final int emui_primary_subtitle = 2131165371;
    public static final int emui_primary_title_1 = 2131165372;
    public static final int emui_primary_title_2 = 2131165373;
    /**
     * Three enlargement scales, small, medium and large, declared in name order rather than size
     * order.
     */
    public static final int emui_scale_enlarge_large = 2131165378;
    public static final int emui_scale_enlarge_medium = 2131165379;
    public static final int emui_scale_enlarge_small = 2131165380;
    public static final int emui_secondary_content_alpha = 2131165381;
    public static final int emui_secondary_content_alpha_dark = 2131165382;
    public static final int emui_secondary_content_alpha_translucent = 2131165383;
    public static final int emui_tertiary_content_alpha = 2131165395;
    public static final int emui_tertiary_content_alpha_dark = 2131165396;
    public static final int emui_tertiary_content_alpha_translucent = 2131165397;
    /**
     * Text sizes mostly run consecutively, but headline6_medium at 2131165424 follows headline6 at
     * 2131165422, skipping one integer, so even within a group values do not always step by one.
     */
    public static final int emui_text_size_body1 = 2131165406;
    public static final int emui_text_size_body2 = 2131165407;
    public static final int emui_text_size_body3 = 2131165408;
    public static final int emui_text_size_button1 = 2131165409;
    public static final int emui_text_size_button2 = 2131165410;
    public static final int emui_text_size_button3 = 2131165411;
    public static final int emui_text_size_caption = 2131165412;
    public static final int emui_text_size_caption1 = 2131165413;
    public static final int emui_text_size_caption_large_model = 2131165414;
    public static final int emui_text_size_chart1 = 2131165415;
    public static final int emui_text_size_dialog_title = 2131165416;
    public static final int emui_text_size_headline1 = 2131165417;
    public static final int emui_text_size_headline2 = 2131165418;
    public static final int emui_text_size_headline3 = 2131165419;
    public static final int emui_text_size_headline4 = 2131165420;
    public static final int emui_text_size_headline5 = 2131165421;
    public static final int emui_text_size_headline6 = 2131165422;
    public static final int emui_text_size_headline6_medium = 2131165424;
    public static final int emui_text_size_headline7 = 2131165425;
    public static final int emui_text_size_headline7_medium = 2131165426;
    public static final int emui_text_size_headline8 = 2131165427;
    public static final int emui_text_size_headline9 = 2131165428;
    /**
     * Overline jumps from 2131165428 to 2131165433, and the space sizes skip again to 2131165436.
     */
    public static final int emui_text_size_overline = 2131165433;
    public static final int emui_text_size_space_large = 2131165436;
    public static final int emui_text_size_space_short = 2131165437;
    public static final int emui_text_size_subtitle1 = 2131165438;
    public static final int emui_text_size_subtitle2 = 2131165439;
    public static final int emui_text_size_subtitle3 = 2131165440;
    public static final int emui_text_size_toggle = 2131165441;
    public static final int emui_tips_bg_alpha = 2131165447;
    public static final int emui_tips_bg_alpha_dark = 2131165448;
    public static final int emui_tips_bg_alpha_translucent = 2131165449;
    /**
     * Button measurements: auto-size limits, stroke widths, padding for big, small and borderless
     * forms, focus stroke sizes and hover zoom scales, running unbroken from 2131165465 to
     * 2131165483.
     */
    public static final int hwbutton_auto_size_min_text_size = 2131165465;
    public static final int hwbutton_auto_size_step_granularity = 2131165466;
    public static final int hwbutton_bg_stroke_borderless = 2131165467;
    public static final int hwbutton_bg_stroke_width_translucent = 2131165468;
    public static final int hwbutton_big_bg_padding = 2131165469;
    public static final int hwbutton_big_padding_top_or_bottom = 2131165470;
    public static final int hwbutton_borderless_button_bg_padding = 2131165471;
    public static final int hwbutton_borderless_button_min_height = 2131165472;
    public static final int hwbutton_default_height = 2131165473;
    public static final int hwbutton_emui_default_focused_padding = 2131165474;
    public static final int hwbutton_emui_text_focused_padding = 2131165475;
    public static final int hwbutton_focus_status_stroke_radius = 2131165476;
    public static final int hwbutton_focus_status_stroke_radius_small = 2131165477;
    public static final int hwbutton_focus_status_stroke_width = 2131165478;
    public static final int hwbutton_hovered_zoom_scale = 2131165479;
    public static final int hwbutton_hovered_zoom_scale_none = 2131165480;
    public static final int hwbutton_small_bg_padding = 2131165481;
    public static final int hwbutton_small_button_min_height = 2131165482;
    public static final int hwbutton_small_padding_top_or_bottom = 2131165483;
    /**
     * Click-effect alpha, corner radius and minimum and maximum scale values sit in a short run
     * right after a gap from the button group.
     */
    public static final int hwclickeffic_default_alpha_emui = 2131165503;
    public static final int hwclickeffic_default_corner_radius_emui = 2131165504;
    public static final int hwclickeffic_default_max_rec_scale_emui = 2131165505;
    public static final int hwclickeffic_default_min_rec_scale_emui = 2131165506;
    public static final int hwclickeffic_other_alpha_emui = 2131165507;
    public static final int hwcommon_focused_path_padding = 2131165508;
    public static final int hweventbadge_height_large_model = 2131165538;
    /**
     * Progress bar opacity has four forms, plain, dark, dark spacious and spacious, listed in name
     * order; the remaining entries give ring, orbit and comet sizes and height limits.
     */
    public static final int hwprogressbar_alpha = 2131165540;
    public static final int hwprogressbar_alpha_dark = 2131165541;
    public static final int hwprogressbar_alpha_dark_spacious = 2131165542;
    public static final int hwprogressbar_alpha_spacious = 2131165543;
    public static final int hwprogressbar_background_ring_blur_radius = 2131165544;
    public static final int hwprogressbar_background_ring_stroke_width = 2131165545;
    public static final int hwprogressbar_comet_radius = 2131165546;
    public static final int hwprogressbar_default_min_width_height = 2131165547;
    public static final int hwprogressbar_max_height = 2131165548;
    public static final int hwprogressbar_min_height = 2131165549;
    public static final int hwprogressbar_orbit_radius = 2131165550;
    public static final int hwprogressbar_progress_height = 2131165551;
    public static final int hwprogressbar_ring_blur_radius = 2131165552;
    public static final int hwprogressbar_ring_radius = 2131165553;
    public static final int hwprogressbar_ring_stroke_width = 2131165554;
    /**
     * Progress button sizes cover bar dimensions, padding, paths and text; padding_s is 2131165565
     * and padding_xs is 2131165567, leaving 2131165566 unused.
     */
    public static final int hwprogressbutton_autosize_min_textsize = 2131165555;
    public static final int hwprogressbutton_bar_height = 2131165556;
    public static final int hwprogressbutton_bar_height_margin = 2131165557;
    public static final int hwprogressbutton_bar_item_icon_size = 2131165558;
    public static final int hwprogressbutton_bar_item_min_text = 2131165559;
    public static final int hwprogressbutton_bar_item_text = 2131165560;
    public static final int hwprogressbutton_bar_padding = 2131165561;
    public static final int hwprogressbutton_click_effect_color_radius = 2131165562;
    public static final int hwprogressbutton_hover_scale = 2131165563;
    public static final int hwprogressbutton_margin_m = 2131165564;
    public static final int hwprogressbutton_padding_s = 2131165565;
    public static final int hwprogressbutton_padding_xs = 2131165567;
    public static final int hwprogressbutton_path_padding = 2131165568;
    public static final int hwprogressbutton_path_width = 2131165569;
    public static final int hwprogressbutton_progress_text_min_size = 2131165570;
    public static final int hwprogressbutton_progress_text_size = 2131165571;
    public static final int hwprogressbutton_small_button_min_height = 2131165572;
    /**
     * A single text-view text size precedes the next name block.
     */
    public static final int hwtextview_text_size = 2131165613;
    /**
     * These opacity entries come in pairs, a base and a _dark variant, with no _translucent form,
     * unlike the triples above; four corner radii follow.
     */
    public static final int id_fa_alpha_content_fourth = 2131165614;
    public static final int id_fa_alpha_content_fourth_dark = 2131165615;
    public static final int id_fa_alpha_content_primary = 2131165616;
    public static final int id_fa_alpha_content_primary_dark = 2131165617;
    public static final int id_fa_alpha_content_secondary = 2131165618;
    public static final int id_fa_alpha_content_secondary_dark = 2131165619;
    public static final int id_fa_alpha_content_tertiary = 2131165620;
    public static final int id_fa_alpha_content_tertiary_dark = 2131165621;
    public static final int id_fa_alpha_disabled = 2131165622;
    public static final int id_fa_alpha_disabled_dark = 2131165623;
    public static final int id_fa_alpha_highlight_bg = 2131165624;
    public static final int id_fa_alpha_highlight_bg_dark = 2131165625;
    public static final int id_fa_corner_radius_card = 2131165626;
    public static final int id_fa_corner_radius_default_s = 2131165627;
    public static final int id_fa_corner_radius_default_xs = 2131165628;
    public static final int id_fa_corner_radius_list_card_bg = 2131165629;
    /**
     * Line spacing, margin, padding and radius sets use short size suffixes, and because fields
     * follow name order, l comes before m and s, and xl before xs, rather than in size order.
     */
    public static final int linespacing_l = 2131165633;
    public static final int linespacing_m = 2131165634;
    public static final int linespacing_s = 2131165635;
    public static final int margin_l = 2131165637;
    public static final int margin_m = 2131165638;
    public static final int margin_s = 2131165639;
    public static final int margin_xl = 2131165640;
    public static final int margin_xs = 2131165641;
    /**
     * Notification sizes for action icons and text, icon dimensions, margins and top padding run
     * unbroken from 2131165644 to 2131165658.
     */
    public static final int notification_action_icon_size = 2131165644;
    public static final int notification_action_text_size = 2131165645;
    public static final int notification_big_circle_margin = 2131165646;
    public static final int notification_content_margin_start = 2131165647;
    public static final int notification_large_icon_height = 2131165648;
    public static final int notification_large_icon_width = 2131165649;
    public static final int notification_main_column_padding_top = 2131165650;
    public static final int notification_media_narrow_margin = 2131165651;
    public static final int notification_right_icon_size = 2131165652;
    public static final int notification_right_side_padding_top = 2131165653;
    public static final int notification_small_icon_background_padding = 2131165654;
    public static final int notification_small_icon_size_as_large = 2131165655;
    public static final int notification_subtext_size = 2131165656;
    public static final int notification_top_pad = 2131165657;
    public static final int notification_top_pad_large_text = 2131165658;
    /**
     * Padding uses the same five suffixes as margin, while radius, declared after it, has only l,
     * m and s.
     */
    public static final int padding_l = 2131165663;
    public static final int padding_m = 2131165664;
    public static final int padding_s = 2131165665;
    public static final int padding_xl = 2131165666;
    public static final int padding_xs = 2131165667;
    public static final int radius_l = 2131165674;
    public static final int radius_m = 2131165675;
    public static final int radius_s = 2131165676;

    static {
        // Runs once, when the class is first initialized, so any read of this field, even the
        // first, sees 2131165302.
        emui_disabled_alpha = 2131165302;
    }
}
