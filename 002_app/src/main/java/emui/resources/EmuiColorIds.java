/*
 * Holds a flat table of named int constants, one per color entry, which other code reads by field
 * name wherever an integer color id is expected. Every field is public, static and final. All of
 * them except hwsubtab_accent take their value from an inline literal; hwsubtab_accent is set in
 * the static initializer at the end. No method reads or changes the table, so the only shared
 * state is these values, fixed once the class is initialized. The values are distinct and rise in
 * declaration order, which matches the names' character order, but the step between neighbours
 * varies.
 */
package emui.resources;

/**
 * No constructor is declared, so Java supplies a public no-argument one; every member is static,
 * so an instance holds nothing. Each field with an inline literal is a compile-time constant.
 * javac copies its value into every class that reads it, so a changed number here reaches callers
 * only after they are recompiled. Such fields can also serve as switch case labels and annotation
 * values.
 */
public final class EmuiColorIds {
    /**
     * This is the lowest value in the table. The next field jumps from 2131099653 to 2131099688,
     * so no field holds the numbers in between. Any reverse lookup from an int to a name must
     * allow for values that match no field.
     */
    public static final int androidx_core_ripple_material_light = 2131099652;
    public static final int androidx_core_secondary_text_default_material_light = 2131099653;
    /**
     * editor_cursor_dark_emphasize and editor_cursor_light sit beside this field, but no field is
     * named plain editor_cursor. Code that builds names from a base plus a suffix cannot assume
     * the base exists.
     */
    public static final int editor_cursor_dark = 2131099688;
    public static final int editor_cursor_dark_emphasize = 2131099689;
    public static final int editor_cursor_light = 2131099690;
    /**
     * The _dark and _translucent forms of a base name are not at a fixed offset. emui_accent is
     * 2131099691 and emui_accent_dark is 2131099692, one step apart. emui_accent_translucent is
     * 2131099699, eight steps away, because the inverse and pressed entries sort in between. Pick
     * variants by field name, never by adding to the base value.
     */
    public static final int emui_accent = 2131099691;
    public static final int emui_accent_dark = 2131099692;
    public static final int emui_accent_inverse = 2131099693;
    public static final int emui_accent_inverse_dark = 2131099694;
    /**
     * Order inside a prefix follows the full name. emui_accent_inverse_translucent (2131099695)
     * therefore comes before emui_accent_pressed (2131099696) and well before
     * emui_accent_translucent (2131099699).
     */
    public static final int emui_accent_inverse_translucent = 2131099695;
    public static final int emui_accent_pressed = 2131099696;
    public static final int emui_accent_pressed_dark = 2131099697;
    public static final int emui_accent_pressed_translucent = 2131099698;
    public static final int emui_accent_translucent = 2131099699;
    /**
     * No field holds 2131099700, between emui_accent_translucent and this one, so the numbers are
     * not contiguous even between neighbouring prefixes.
     */
    public static final int emui_activated = 2131099701;
    public static final int emui_activated_dark = 2131099702;
    /**
     * The _end and _start entries carry their own _dark and _translucent forms. They sit between
     * emui_activated_dark (2131099702) and emui_activated_translucent (2131099709), pushing those
     * two seven steps apart.
     */
    public static final int emui_activated_end = 2131099703;
    public static final int emui_activated_end_dark = 2131099704;
    public static final int emui_activated_end_translucent = 2131099705;
    public static final int emui_activated_start = 2131099706;
    public static final int emui_activated_start_dark = 2131099707;
    public static final int emui_activated_start_translucent = 2131099708;
    public static final int emui_activated_translucent = 2131099709;
    /**
     * The appbar background has six forms: plain, _dark, _translucent, and a _blur set with its
     * own _dark and _translucent. emui_appbar_bg is 2131099710, yet emui_appbar_bg_dark is
     * 2131099714, because the three _blur names sort between them.
     */
    public static final int emui_appbar_bg = 2131099710;
    public static final int emui_appbar_bg_blur = 2131099711;
    public static final int emui_appbar_bg_blur_dark = 2131099712;
    public static final int emui_appbar_bg_blur_translucent = 2131099713;
    public static final int emui_appbar_bg_dark = 2131099714;
    public static final int emui_appbar_bg_translucent = 2131099715;
    /**
     * The pressed forms run from 2131099718 to 2131099720. emui_appbar_icon_translucent, at
     * 2131099721, therefore closes the icon group rather than following its base at 2131099716.
     */
    public static final int emui_appbar_icon = 2131099716;
    public static final int emui_appbar_icon_dark = 2131099717;
    public static final int emui_appbar_icon_pressed = 2131099718;
    public static final int emui_appbar_icon_pressed_dark = 2131099719;
    public static final int emui_appbar_icon_pressed_translucent = 2131099720;
    public static final int emui_appbar_icon_translucent = 2131099721;
    /**
     * The three subbg forms are consecutive, 2131099722 to 2131099724, only because no longer name
     * shares their prefix. Adjacency of variants holds only where nothing else sorts between them.
     */
    public static final int emui_appbar_subbg = 2131099722;
    public static final int emui_appbar_subbg_dark = 2131099723;
    public static final int emui_appbar_subbg_translucent = 2131099724;
    public static final int emui_appbar_subtitle = 2131099725;
    public static final int emui_appbar_subtitle_dark = 2131099726;
    public static final int emui_appbar_subtitle_translucent = 2131099727;
    /**
     * emui_appbar_title is 2131099728 and its _translucent form is 2131099733. The title_off trio,
     * 2131099730 to 2131099732, lies between them.
     */
    public static final int emui_appbar_title = 2131099728;
    public static final int emui_appbar_title_dark = 2131099729;
    public static final int emui_appbar_title_off = 2131099730;
    public static final int emui_appbar_title_off_dark = 2131099731;
    public static final int emui_appbar_title_off_translucent = 2131099732;
    public static final int emui_appbar_title_translucent = 2131099733;
    /**
     * No field holds 2131099734. The badge entries jump straight from the appbar block to
     * 2131099735.
     */
    public static final int emui_badge_red = 2131099735;
    public static final int emui_badge_red_dark = 2131099736;
    public static final int emui_badge_red_translucent = 2131099737;
    /**
     * emui_black has no _dark or _translucent form, unlike most emui_ entries, so appending a
     * suffix to it names no field. The next value jumps from 2131099738 to 2131099741.
     */
    public static final int emui_black = 2131099738;
    /**
     * Same six-form layout as the appbar background. Plain is 2131099741, the _blur trio is
     * 2131099742 to 2131099744, _dark is 2131099745 and _translucent is 2131099746.
     */
    public static final int emui_bottombar_bg = 2131099741;
    public static final int emui_bottombar_bg_blur = 2131099742;
    public static final int emui_bottombar_bg_blur_dark = 2131099743;
    public static final int emui_bottombar_bg_blur_translucent = 2131099744;
    public static final int emui_bottombar_bg_dark = 2131099745;
    public static final int emui_bottombar_bg_translucent = 2131099746;
    /**
     * The auxcolor_01 and auxcolor_02 trios nest between emui_bottombar_icon_off (2131099747) and
     * emui_bottombar_icon_off_dark (2131099754), which puts the _dark form seven steps past its
     * base. The _on group below repeats this layout from 2131099756.
     */
    public static final int emui_bottombar_icon_off = 2131099747;
    public static final int emui_bottombar_icon_off_auxcolor_01 = 2131099748;
    public static final int emui_bottombar_icon_off_auxcolor_01_dark = 2131099749;
    public static final int emui_bottombar_icon_off_auxcolor_01_translucent = 2131099750;
    public static final int emui_bottombar_icon_off_auxcolor_02 = 2131099751;
    public static final int emui_bottombar_icon_off_auxcolor_02_dark = 2131099752;
    public static final int emui_bottombar_icon_off_auxcolor_02_translucent = 2131099753;
    public static final int emui_bottombar_icon_off_dark = 2131099754;
    public static final int emui_bottombar_icon_off_translucent = 2131099755;
    public static final int emui_bottombar_icon_on = 2131099756;
    public static final int emui_bottombar_icon_on_auxcolor_01 = 2131099757;
    public static final int emui_bottombar_icon_on_auxcolor_01_dark = 2131099758;
    public static final int emui_bottombar_icon_on_auxcolor_01_translucent = 2131099759;
    public static final int emui_bottombar_icon_on_auxcolor_02 = 2131099760;
    public static final int emui_bottombar_icon_on_auxcolor_02_dark = 2131099761;
    public static final int emui_bottombar_icon_on_auxcolor_02_translucent = 2131099762;
    public static final int emui_bottombar_icon_on_dark = 2131099763;
    public static final int emui_bottombar_icon_on_translucent = 2131099764;
    /**
     * The subbg group again has a _blur trio, 2131099766 to 2131099768, between the plain value
     * 2131099765 and _dark at 2131099769.
     */
    public static final int emui_bottombar_subbg = 2131099765;
    public static final int emui_bottombar_subbg_blur = 2131099766;
    public static final int emui_bottombar_subbg_blur_dark = 2131099767;
    public static final int emui_bottombar_subbg_blur_translucent = 2131099768;
    public static final int emui_bottombar_subbg_dark = 2131099769;
    public static final int emui_bottombar_subbg_translucent = 2131099770;
    /**
     * The off and on text trios are each consecutive, 2131099771 to 2131099773 and 2131099774 to
     * 2131099776, since no longer name splits them.
     */
    public static final int emui_bottombar_text_off = 2131099771;
    public static final int emui_bottombar_text_off_dark = 2131099772;
    public static final int emui_bottombar_text_off_translucent = 2131099773;
    public static final int emui_bottombar_text_on = 2131099774;
    public static final int emui_bottombar_text_on_dark = 2131099775;
    public static final int emui_bottombar_text_on_translucent = 2131099776;
    /**
     * The bottomsheet trio ends at 2131099779. The button entries start at 2131099784, so
     * 2131099780 to 2131099783 match no field.
     */
    public static final int emui_bottomsheet_bg = 2131099777;
    public static final int emui_bottomsheet_bg_dark = 2131099778;
    public static final int emui_bottomsheet_bg_translucent = 2131099779;
    /**
     * The disabled trio sits between emui_button_default_dark (2131099785) and
     * emui_button_default_translucent (2131099789).
     */
    public static final int emui_button_default = 2131099784;
    public static final int emui_button_default_dark = 2131099785;
    public static final int emui_button_default_disabled = 2131099786;
    public static final int emui_button_default_disabled_dark = 2131099787;
    public static final int emui_button_default_disabled_translucent = 2131099788;
    public static final int emui_button_default_translucent = 2131099789;
    /**
     * The card background starts at 2131099795, after a gap from 2131099789. No field holds
     * 2131099790 to 2131099794.
     */
    public static final int emui_card_bg = 2131099795;
    public static final int emui_card_bg_dark = 2131099796;
    public static final int emui_card_bg_translucent = 2131099797;
    /**
     * The panel trio, 2131099798 to 2131099800, follows the card background trio directly. They
     * are separate fields, so one cannot stand in for the other.
     */
    public static final int emui_card_panel_bg = 2131099798;
    public static final int emui_card_panel_bg_dark = 2131099799;
    public static final int emui_card_panel_bg_translucent = 2131099800;
    /**
     * emui_center_color, emui_end_color and emui_start_color sit far apart, at 2131099801,
     * 2131099985 and 2131100142, because each is placed by its own name.
     */
    public static final int emui_center_color = 2131099801;
    public static final int emui_center_color_dark = 2131099802;
    public static final int emui_center_color_translucent = 2131099803;
    /**
     * This trio (2131099804 to 2131099806) is a separate set of fields from
     * hwclickeffic_default_color_emui and its _dark form further down, at 2131100327 and
     * 2131100328.
     */
    public static final int emui_clickeffic_default_color = 2131099804;
    public static final int emui_clickeffic_default_color_dark = 2131099805;
    public static final int emui_clickeffic_default_color_translucent = 2131099806;
    /**
     * Numbered names follow character order, not numeric order. emui_color_1 (2131099807) is
     * followed by emui_color_10 and emui_color_11 with their variants, and only then by
     * emui_color_1_dark (2131099814), because digits sort before the underscore. Code that forms
     * emui_color_N for N from 1 to 11 must go by name.
     */
    public static final int emui_color_1 = 2131099807;
    public static final int emui_color_10 = 2131099808;
    public static final int emui_color_10_dark = 2131099809;
    public static final int emui_color_10_translucent = 2131099810;
    public static final int emui_color_11 = 2131099811;
    public static final int emui_color_11_dark = 2131099812;
    public static final int emui_color_11_translucent = 2131099813;
    public static final int emui_color_1_dark = 2131099814;
    public static final int emui_color_1_translucent = 2131099815;
    public static final int emui_color_2 = 2131099816;
    public static final int emui_color_2_dark = 2131099817;
    public static final int emui_color_2_translucent = 2131099818;
    public static final int emui_color_3 = 2131099819;
    public static final int emui_color_3_dark = 2131099820;
    public static final int emui_color_3_translucent = 2131099821;
    public static final int emui_color_4 = 2131099822;
    public static final int emui_color_4_dark = 2131099823;
    public static final int emui_color_4_translucent = 2131099824;
    public static final int emui_color_5 = 2131099825;
    public static final int emui_color_5_dark = 2131099826;
    public static final int emui_color_5_translucent = 2131099827;
    public static final int emui_color_6 = 2131099828;
    public static final int emui_color_6_dark = 2131099829;
    public static final int emui_color_6_translucent = 2131099830;
    public static final int emui_color_7 = 2131099831;
    public static final int emui_color_7_dark = 2131099832;
    public static final int emui_color_7_translucent = 2131099833;
    public static final int emui_color_8 = 2131099834;
    public static final int emui_color_8_dark = 2131099835;
    public static final int emui_color_8_translucent = 2131099836;
    public static final int emui_color_9 = 2131099837;
    public static final int emui_color_9_dark = 2131099838;
    public static final int emui_color_9_translucent = 2131099839;
    /**
     * emui_color_badge (2131099840 to 2131099842) and emui_badge_red (2131099735 to 2131099737)
     * are distinct fields with distinct values.
     */
    public static final int emui_color_badge = 2131099840;
    public static final int emui_color_badge_dark = 2131099841;
    public static final int emui_color_badge_translucent = 2131099842;
    /**
     * emui_color_bg (2131099843) and its _dark form (2131099844) are adjacent.
     * emui_color_bg_translucent is 2131099848, after the three _floating entries.
     */
    public static final int emui_color_bg = 2131099843;
    public static final int emui_color_bg_dark = 2131099844;
    public static final int emui_color_bg_floating = 2131099845;
    public static final int emui_color_bg_floating_dark = 2131099846;
    public static final int emui_color_bg_floating_translucent = 2131099847;
    public static final int emui_color_bg_translucent = 2131099848;
    /**
     * This connected trio (2131099849 to 2131099851) is separate from id_fa_color_connected and
     * its _dark form at 2131100439 and 2131100440.
     */
    public static final int emui_color_connected = 2131099849;
    public static final int emui_color_connected_dark = 2131099850;
    public static final int emui_color_connected_translucent = 2131099851;
    /**
     * Three divider families hold distinct values: horizontal from 2131099852, list from
     * 2131099913 and subheader from 2131099935.
     */
    public static final int emui_color_divider_horizontal = 2131099852;
    public static final int emui_color_divider_horizontal_dark = 2131099853;
    public static final int emui_color_divider_horizontal_translucent = 2131099854;
    /**
     * The plain, _dark and _translucent forms of emui_color_fg are spread across 2131099855,
     * 2131099889 and 2131099896. The numbered fg_1 to fg_11 entries and the _inverse entries lie
     * between them.
     */
    public static final int emui_color_fg = 2131099855;
    public static final int emui_color_fg_1 = 2131099856;
    public static final int emui_color_fg_10 = 2131099857;
    public static final int emui_color_fg_10_dark = 2131099858;
    public static final int emui_color_fg_10_translucent = 2131099859;
    public static final int emui_color_fg_11 = 2131099860;
    public static final int emui_color_fg_11_dark = 2131099861;
    public static final int emui_color_fg_11_translucent = 2131099862;
    public static final int emui_color_fg_1_dark = 2131099863;
    public static final int emui_color_fg_1_translucent = 2131099864;
    public static final int emui_color_fg_2 = 2131099865;
    public static final int emui_color_fg_2_dark = 2131099866;
    public static final int emui_color_fg_2_translucent = 2131099867;
    public static final int emui_color_fg_3 = 2131099868;
    public static final int emui_color_fg_3_dark = 2131099869;
    public static final int emui_color_fg_3_translucent = 2131099870;
    public static final int emui_color_fg_4 = 2131099871;
    public static final int emui_color_fg_4_dark = 2131099872;
    public static final int emui_color_fg_4_translucent = 2131099873;
    public static final int emui_color_fg_5 = 2131099874;
    public static final int emui_color_fg_5_dark = 2131099875;
    public static final int emui_color_fg_5_translucent = 2131099876;
    public static final int emui_color_fg_6 = 2131099877;
    public static final int emui_color_fg_6_dark = 2131099878;
    public static final int emui_color_fg_6_translucent = 2131099879;
    public static final int emui_color_fg_7 = 2131099880;
    public static final int emui_color_fg_7_dark = 2131099881;
    public static final int emui_color_fg_7_translucent = 2131099882;
    public static final int emui_color_fg_8 = 2131099883;
    public static final int emui_color_fg_8_dark = 2131099884;
    public static final int emui_color_fg_8_translucent = 2131099885;
    public static final int emui_color_fg_9 = 2131099886;
    public static final int emui_color_fg_9_dark = 2131099887;
    public static final int emui_color_fg_9_translucent = 2131099888;
    public static final int emui_color_fg_dark = 2131099889;
    /**
     * The inverse_disable trio, 2131099892 to 2131099894, sits between emui_color_fg_inverse_dark
     * (2131099891) and emui_color_fg_inverse_translucent (2131099895).
     */
    public static final int emui_color_fg_inverse = 2131099890;
    public static final int emui_color_fg_inverse_dark = 2131099891;
    public static final int emui_color_fg_inverse_disable = 2131099892;
    public static final int emui_color_fg_inverse_disable_dark = 2131099893;
    public static final int emui_color_fg_inverse_disable_translucent = 2131099894;
    public static final int emui_color_fg_inverse_translucent = 2131099895;
    public static final int emui_color_fg_translucent = 2131099896;
    /**
     * The fourth trio is consecutive, 2131099897 to 2131099899.
     */
    public static final int emui_color_fourth = 2131099897;
    public static final int emui_color_fourth_dark = 2131099898;
    public static final int emui_color_fourth_translucent = 2131099899;
    /**
     * Gray 1 to 10 take ten consecutive values, 2131099900 to 2131099909, and have no _dark or
     * _translucent forms. gray_10 (2131099901) comes right after gray_1, for the same
     * character-order reason as the numbered color entries.
     */
    public static final int emui_color_gray_1 = 2131099900;
    public static final int emui_color_gray_10 = 2131099901;
    public static final int emui_color_gray_2 = 2131099902;
    public static final int emui_color_gray_3 = 2131099903;
    public static final int emui_color_gray_4 = 2131099904;
    public static final int emui_color_gray_5 = 2131099905;
    public static final int emui_color_gray_6 = 2131099906;
    public static final int emui_color_gray_7 = 2131099907;
    public static final int emui_color_gray_8 = 2131099908;
    public static final int emui_color_gray_9 = 2131099909;
    /**
     * This handup trio (2131099910 to 2131099912) is separate from id_fa_color_handup at
     * 2131100449.
     */
    public static final int emui_color_handup = 2131099910;
    public static final int emui_color_handup_dark = 2131099911;
    public static final int emui_color_handup_translucent = 2131099912;
    public static final int emui_color_list_divider = 2131099913;
    public static final int emui_color_list_divider_dark = 2131099914;
    public static final int emui_color_list_divider_translucent = 2131099915;
    /**
     * emui_color_primary (2131099916) and emui_primary (2131100070) are two separate fields with
     * different values.
     */
    public static final int emui_color_primary = 2131099916;
    public static final int emui_color_primary_dark = 2131099917;
    public static final int emui_color_primary_translucent = 2131099918;
    public static final int emui_color_progress = 2131099919;
    public static final int emui_color_progress_dark = 2131099920;
    public static final int emui_color_progress_translucent = 2131099921;
    public static final int emui_color_secondary = 2131099922;
    public static final int emui_color_secondary_dark = 2131099923;
    public static final int emui_color_secondary_translucent = 2131099924;
    /**
     * Only a _dark form exists for this name. No emui_color_selected or
     * emui_color_selected_translucent field is declared.
     */
    public static final int emui_color_selected_dark = 2131099925;
    /**
     * The shadow and spinner_icon trios are consecutive, 2131099926 to 2131099931.
     */
    public static final int emui_color_shadow = 2131099926;
    public static final int emui_color_shadow_dark = 2131099927;
    public static final int emui_color_shadow_translucent = 2131099928;
    public static final int emui_color_spinner_icon = 2131099929;
    public static final int emui_color_spinner_icon_dark = 2131099930;
    public static final int emui_color_spinner_icon_translucent = 2131099931;
    public static final int emui_color_subbg = 2131099932;
    public static final int emui_color_subbg_dark = 2131099933;
    public static final int emui_color_subbg_translucent = 2131099934;
    public static final int emui_color_subheader_divider = 2131099935;
    public static final int emui_color_subheader_divider_dark = 2131099936;
    public static final int emui_color_subheader_divider_translucent = 2131099937;
    public static final int emui_color_tertiary = 2131099938;
    public static final int emui_color_tertiary_dark = 2131099939;
    public static final int emui_color_tertiary_translucent = 2131099940;
    public static final int emui_color_text_highlight = 2131099941;
    public static final int emui_color_text_highlight_dark = 2131099942;
    public static final int emui_color_text_highlight_translucent = 2131099943;
    /**
     * emui_color_text_primary (2131099944) is a different field from emui_text_primary
     * (2131100188), and the two values differ.
     */
    public static final int emui_color_text_primary = 2131099944;
    public static final int emui_color_text_primary_dark = 2131099945;
    public static final int emui_color_text_primary_translucent = 2131099946;
    public static final int emui_color_text_secondary = 2131099947;
    public static final int emui_color_text_secondary_dark = 2131099948;
    public static final int emui_color_text_secondary_translucent = 2131099949;
    public static final int emui_color_text_tertiary = 2131099950;
    public static final int emui_color_text_tertiary_dark = 2131099951;
    public static final int emui_color_text_tertiary_translucent = 2131099952;
    /**
     * tips_bg (2131099953 to 2131099955) and tooltips_bg (2131099956 to 2131099958) are separate
     * trios that differ by one letter in their names.
     */
    public static final int emui_color_tips_bg = 2131099953;
    public static final int emui_color_tips_bg_dark = 2131099954;
    public static final int emui_color_tips_bg_translucent = 2131099955;
    public static final int emui_color_tooltips_bg = 2131099956;
    public static final int emui_color_tooltips_bg_dark = 2131099957;
    public static final int emui_color_tooltips_bg_translucent = 2131099958;
    /**
     * This warning trio (2131099959 to 2131099961) is separate from id_fa_color_warning at
     * 2131100509.
     */
    public static final int emui_color_warning = 2131099959;
    public static final int emui_color_warning_dark = 2131099960;
    public static final int emui_color_warning_translucent = 2131099961;
    /**
     * The outline trio, 2131099964 to 2131099966, sits between emui_control_focused_dark
     * (2131099963) and emui_control_focused_translucent (2131099967).
     */
    public static final int emui_control_focused = 2131099962;
    public static final int emui_control_focused_dark = 2131099963;
    public static final int emui_control_focused_outline = 2131099964;
    public static final int emui_control_focused_outline_dark = 2131099965;
    public static final int emui_control_focused_outline_translucent = 2131099966;
    public static final int emui_control_focused_translucent = 2131099967;
    /**
     * The highlight and hover groups have no longer names sharing their prefix, so each trio is
     * consecutive: 2131099968 to 2131099970 and 2131099971 to 2131099973.
     */
    public static final int emui_control_highlight = 2131099968;
    public static final int emui_control_highlight_dark = 2131099969;
    public static final int emui_control_highlight_translucent = 2131099970;
    public static final int emui_control_hover = 2131099971;
    public static final int emui_control_hover_dark = 2131099972;
    public static final int emui_control_hover_translucent = 2131099973;
    /**
     * The disabled trio splits this group. The plain form is 2131099974, _dark is 2131099975, and
     * _translucent is 2131099979.
     */
    public static final int emui_control_normal = 2131099974;
    public static final int emui_control_normal_dark = 2131099975;
    public static final int emui_control_normal_disabled = 2131099976;
    public static final int emui_control_normal_disabled_dark = 2131099977;
    public static final int emui_control_normal_disabled_translucent = 2131099978;
    public static final int emui_control_normal_translucent = 2131099979;
    /**
     * The dialog trio ends at 2131099982. emui_end_color starts at 2131099985, so 2131099983 and
     * 2131099984 match no field.
     */
    public static final int emui_dialog_bg = 2131099980;
    public static final int emui_dialog_bg_dark = 2131099981;
    public static final int emui_dialog_bg_translucent = 2131099982;
    public static final int emui_end_color = 2131099985;
    public static final int emui_end_color_dark = 2131099986;
    public static final int emui_end_color_translucent = 2131099987;
    /**
     * The normal and pressed background trios are consecutive, 2131099988 to 2131099993.
     */
    public static final int emui_fab_bg_normal = 2131099988;
    public static final int emui_fab_bg_normal_dark = 2131099989;
    public static final int emui_fab_bg_normal_translucent = 2131099990;
    public static final int emui_fab_bg_pressed = 2131099991;
    public static final int emui_fab_bg_pressed_dark = 2131099992;
    public static final int emui_fab_bg_pressed_translucent = 2131099993;
    /**
     * emui_fab_icon_start_dark is 2131100000, exactly one above emui_fab_icon_start at 2131099999.
     * Crossing a round decimal number does not break the sequence. The icon group still spans
     * 2131099994 to 2131100002 because the _end and _start trios sit inside it.
     */
    public static final int emui_fab_icon = 2131099994;
    public static final int emui_fab_icon_dark = 2131099995;
    public static final int emui_fab_icon_end = 2131099996;
    public static final int emui_fab_icon_end_dark = 2131099997;
    public static final int emui_fab_icon_end_translucent = 2131099998;
    public static final int emui_fab_icon_start = 2131099999;
    public static final int emui_fab_icon_start_dark = 2131100000;
    public static final int emui_fab_icon_start_translucent = 2131100001;
    public static final int emui_fab_icon_translucent = 2131100002;
    /**
     * The shadow end and start trios run from 2131100003 to 2131100008.
     */
    public static final int emui_fab_shadow_end = 2131100003;
    public static final int emui_fab_shadow_end_dark = 2131100004;
    public static final int emui_fab_shadow_end_translucent = 2131100005;
    public static final int emui_fab_shadow_start = 2131100006;
    public static final int emui_fab_shadow_start_dark = 2131100007;
    public static final int emui_fab_shadow_start_translucent = 2131100008;
    /**
     * Only numbers 1 to 3 exist here, so no two-digit number disturbs the order. Each trio is
     * consecutive, 2131100009 to 2131100017.
     */
    public static final int emui_focused_color_1 = 2131100009;
    public static final int emui_focused_color_1_dark = 2131100010;
    public static final int emui_focused_color_1_translucent = 2131100011;
    public static final int emui_focused_color_2 = 2131100012;
    public static final int emui_focused_color_2_dark = 2131100013;
    public static final int emui_focused_color_2_translucent = 2131100014;
    public static final int emui_focused_color_3 = 2131100015;
    public static final int emui_focused_color_3_dark = 2131100016;
    public static final int emui_focused_color_3_translucent = 2131100017;
    /**
     * The inverse trio, 2131100020 to 2131100022, sits between emui_functional_blue_dark
     * (2131100019) and emui_functional_blue_translucent (2131100023).
     */
    public static final int emui_functional_blue = 2131100018;
    public static final int emui_functional_blue_dark = 2131100019;
    public static final int emui_functional_blue_inverse = 2131100020;
    public static final int emui_functional_blue_inverse_dark = 2131100021;
    public static final int emui_functional_blue_inverse_translucent = 2131100022;
    public static final int emui_functional_blue_translucent = 2131100023;
    /**
     * emui_functional_green has no _dark or _translucent form, unlike the blue and red entries
     * beside it.
     */
    public static final int emui_functional_green = 2131100024;
    public static final int emui_functional_red = 2131100025;
    public static final int emui_functional_red_dark = 2131100026;
    public static final int emui_functional_red_translucent = 2131100027;
    /**
     * The inputbox entries start at 2131100032 after the red trio ends at 2131100027, so
     * 2131100028 to 2131100031 match no field.
     */
    public static final int emui_inputbox_bg = 2131100032;
    public static final int emui_inputbox_bg_dark = 2131100033;
    public static final int emui_inputbox_bg_translucent = 2131100034;
    public static final int emui_inputbox_subbg = 2131100035;
    public static final int emui_inputbox_subbg_dark = 2131100036;
    public static final int emui_inputbox_subbg_translucent = 2131100037;
    /**
     * The list separator trio starts at 2131100041, leaving 2131100038 to 2131100040 unmatched.
     */
    public static final int emui_list_separator_text = 2131100041;
    public static final int emui_list_separator_text_dark = 2131100042;
    public static final int emui_list_separator_text_translucent = 2131100043;
    /**
     * Light, regular, thick and thin each have three consecutive forms, 2131100045 to 2131100056.
     * The order is by name, not by weight.
     */
    public static final int emui_mask_light = 2131100045;
    public static final int emui_mask_light_dark = 2131100046;
    public static final int emui_mask_light_translucent = 2131100047;
    public static final int emui_mask_regular = 2131100048;
    public static final int emui_mask_regular_dark = 2131100049;
    public static final int emui_mask_regular_translucent = 2131100050;
    public static final int emui_mask_thick = 2131100051;
    public static final int emui_mask_thick_dark = 2131100052;
    public static final int emui_mask_thick_translucent = 2131100053;
    public static final int emui_mask_thin = 2131100054;
    public static final int emui_mask_thin_dark = 2131100055;
    public static final int emui_mask_thin_translucent = 2131100056;
    /**
     * The navigation bar group starts at 2131100058, leaving 2131100057 unmatched, and ends at
     * 2131100063, seven below emui_primary.
     */
    public static final int emui_navigationbar_bg = 2131100058;
    public static final int emui_navigationbar_bg_blur = 2131100059;
    public static final int emui_navigationbar_bg_blur_dark = 2131100060;
    public static final int emui_navigationbar_bg_blur_translucent = 2131100061;
    public static final int emui_navigationbar_bg_dark = 2131100062;
    public static final int emui_navigationbar_bg_translucent = 2131100063;
    /**
     * emui_primary_translucent is 2131100076, not 2131100075. The table skips 2131100075 after the
     * inverse_translucent entry.
     */
    public static final int emui_primary = 2131100070;
    public static final int emui_primary_dark = 2131100071;
    public static final int emui_primary_inverse = 2131100072;
    public static final int emui_primary_inverse_dark = 2131100073;
    public static final int emui_primary_inverse_translucent = 2131100074;
    public static final int emui_primary_translucent = 2131100076;
    /**
     * The selector button default trio starts at 2131100079, after a gap from 2131100076. The
     * fourth, primary, secondary and tertiary selector trios that follow run without gaps to
     * 2131100093.
     */
    public static final int emui_selector_button_default = 2131100079;
    public static final int emui_selector_button_default_dark = 2131100080;
    public static final int emui_selector_button_default_translucent = 2131100081;
    public static final int emui_selector_color_fourth = 2131100082;
    public static final int emui_selector_color_fourth_dark = 2131100083;
    public static final int emui_selector_color_fourth_translucent = 2131100084;
    public static final int emui_selector_color_primary = 2131100085;
    public static final int emui_selector_color_primary_dark = 2131100086;
    public static final int emui_selector_color_primary_translucent = 2131100087;
    public static final int emui_selector_color_secondary = 2131100088;
    public static final int emui_selector_color_secondary_dark = 2131100089;
    public static final int emui_selector_color_secondary_translucent = 2131100090;
    public static final int emui_selector_color_tertiary = 2131100091;
    public static final int emui_selector_color_tertiary_dark = 2131100092;
    public static final int emui_selector_color_tertiary_translucent = 2131100093;
    public static final int emui_selector_control_normal = 2131100094;
    public static final int emui_selector_control_normal_dark = 2131100095;
    public static final int emui_selector_control_normal_translucent = 2131100096;
    public static final int emui_selector_text_color_highlight = 2131100097;
    public static final int emui_selector_text_color_highlight_dark = 2131100098;
    public static final int emui_selector_text_color_highlight_translucent = 2131100099;
    /**
     * The disable_only, inverse_disable_only and nodisable trios sit between
     * emui_selector_text_primary (2131100100) and its _translucent form (2131100111), eleven steps
     * apart.
     */
    public static final int emui_selector_text_primary = 2131100100;
    public static final int emui_selector_text_primary_dark = 2131100101;
    public static final int emui_selector_text_primary_disable_only = 2131100102;
    public static final int emui_selector_text_primary_disable_only_dark = 2131100103;
    public static final int emui_selector_text_primary_disable_only_translucent = 2131100104;
    public static final int emui_selector_text_primary_inverse_disable_only = 2131100105;
    public static final int emui_selector_text_primary_inverse_disable_only_dark = 2131100106;
    public static final int emui_selector_text_primary_inverse_disable_only_translucent = 2131100107;
    public static final int emui_selector_text_primary_nodisable = 2131100108;
    public static final int emui_selector_text_primary_nodisable_dark = 2131100109;
    public static final int emui_selector_text_primary_nodisable_translucent = 2131100110;
    public static final int emui_selector_text_primary_translucent = 2131100111;
    /**
     * The nodisable trio, 2131100114 to 2131100116, separates emui_selector_text_secondary_dark
     * (2131100113) from its _translucent form (2131100117).
     */
    public static final int emui_selector_text_secondary = 2131100112;
    public static final int emui_selector_text_secondary_dark = 2131100113;
    public static final int emui_selector_text_secondary_nodisable = 2131100114;
    public static final int emui_selector_text_secondary_nodisable_dark = 2131100115;
    public static final int emui_selector_text_secondary_nodisable_translucent = 2131100116;
    public static final int emui_selector_text_secondary_translucent = 2131100117;
    public static final int emui_selector_text_tertiary = 2131100118;
    public static final int emui_selector_text_tertiary_dark = 2131100119;
    public static final int emui_selector_text_tertiary_translucent = 2131100120;
    /**
     * The special color numbers are 1, 2, 4, 7, 9 and 11 only; no field is named
     * emui_special_color_3, 5, 6, 8 or 10. emui_special_color_11 (2131100122) sorts ahead of
     * emui_special_color_1_dark (2131100125).
     */
    public static final int emui_special_color_1 = 2131100121;
    public static final int emui_special_color_11 = 2131100122;
    public static final int emui_special_color_11_dark = 2131100123;
    public static final int emui_special_color_11_translucent = 2131100124;
    public static final int emui_special_color_1_dark = 2131100125;
    public static final int emui_special_color_1_translucent = 2131100126;
    public static final int emui_special_color_2 = 2131100127;
    public static final int emui_special_color_2_dark = 2131100128;
    public static final int emui_special_color_2_translucent = 2131100129;
    public static final int emui_special_color_4 = 2131100130;
    public static final int emui_special_color_4_dark = 2131100131;
    public static final int emui_special_color_4_translucent = 2131100132;
    public static final int emui_special_color_7 = 2131100133;
    public static final int emui_special_color_7_dark = 2131100134;
    public static final int emui_special_color_7_translucent = 2131100135;
    public static final int emui_special_color_9 = 2131100136;
    public static final int emui_special_color_9_dark = 2131100137;
    public static final int emui_special_color_9_translucent = 2131100138;
    /**
     * No field holds 2131100139 to 2131100141, between the special color block and this trio.
     */
    public static final int emui_start_color = 2131100142;
    public static final int emui_start_color_dark = 2131100143;
    public static final int emui_start_color_translucent = 2131100144;
    /**
     * emui_stroke_color has no _dark or _translucent form.
     */
    public static final int emui_stroke_color = 2131100145;
    /**
     * Plain is 2131100146, the _blur trio is 2131100147 to 2131100149, _dark is 2131100150 and
     * _translucent is 2131100151.
     */
    public static final int emui_subtab_bg = 2131100146;
    public static final int emui_subtab_bg_blur = 2131100147;
    public static final int emui_subtab_bg_blur_dark = 2131100148;
    public static final int emui_subtab_bg_blur_translucent = 2131100149;
    public static final int emui_subtab_bg_dark = 2131100150;
    public static final int emui_subtab_bg_translucent = 2131100151;
    public static final int emui_subtab_line_on = 2131100152;
    public static final int emui_subtab_line_on_dark = 2131100153;
    public static final int emui_subtab_line_on_translucent = 2131100154;
    public static final int emui_subtab_text_off = 2131100155;
    public static final int emui_subtab_text_off_dark = 2131100156;
    public static final int emui_subtab_text_off_translucent = 2131100157;
    public static final int emui_subtab_text_on = 2131100158;
    public static final int emui_subtab_text_on_dark = 2131100159;
    public static final int emui_subtab_text_on_translucent = 2131100160;
    /**
     * Only the off states of the switch background and outline are declared, as two consecutive
     * trios from 2131100161 to 2131100166.
     */
    public static final int emui_switch_bg_off = 2131100161;
    public static final int emui_switch_bg_off_dark = 2131100162;
    public static final int emui_switch_bg_off_translucent = 2131100163;
    public static final int emui_switch_outline_off = 2131100164;
    public static final int emui_switch_outline_off_dark = 2131100165;
    public static final int emui_switch_outline_off_translucent = 2131100166;
    /**
     * Only a _dark form exists for this name, at 2131100169. Values 2131100167, 2131100168 and
     * 2131100170 match no field.
     */
    public static final int emui_text_alert_dialog_list_item_dark = 2131100169;
    public static final int emui_text_disabled = 2131100171;
    public static final int emui_text_disabled_dark = 2131100172;
    public static final int emui_text_disabled_translucent = 2131100173;
    /**
     * The highlight_inverse trio is consecutive, 2131100174 to 2131100176.
     */
    public static final int emui_text_highlight_inverse = 2131100174;
    public static final int emui_text_highlight_inverse_dark = 2131100175;
    public static final int emui_text_highlight_inverse_translucent = 2131100176;
    /**
     * The hint_inverse trio splits this group. emui_text_hint is 2131100177, _dark is 2131100178,
     * and _translucent is 2131100182.
     */
    public static final int emui_text_hint = 2131100177;
    public static final int emui_text_hint_dark = 2131100178;
    public static final int emui_text_hint_inverse = 2131100179;
    public static final int emui_text_hint_inverse_dark = 2131100180;
    public static final int emui_text_hint_inverse_translucent = 2131100181;
    public static final int emui_text_hint_translucent = 2131100182;
    /**
     * emui_text_inverse_disable_translucent is 2131100186, two above its _dark form at 2131100184.
     * 2131100185 matches no field.
     */
    public static final int emui_text_inverse_disable = 2131100183;
    public static final int emui_text_inverse_disable_dark = 2131100184;
    public static final int emui_text_inverse_disable_translucent = 2131100186;
    /**
     * 2131100187 is skipped before emui_text_primary at 2131100188.
     */
    public static final int emui_text_primary = 2131100188;
    public static final int emui_text_primary_dark = 2131100189;
    public static final int emui_text_primary_inverse = 2131100190;
    public static final int emui_text_primary_inverse_dark = 2131100191;
    public static final int emui_text_primary_inverse_translucent = 2131100192;
    public static final int emui_text_primary_translucent = 2131100193;
    /**
     * The table has no plain emui_text_secondary or emui_text_tertiary field, only their _inverse
     * families. emui_text_primary has both.
     */
    public static final int emui_text_secondary_inverse = 2131100194;
    public static final int emui_text_secondary_inverse_dark = 2131100195;
    public static final int emui_text_secondary_inverse_translucent = 2131100196;
    public static final int emui_text_tertiary_inverse = 2131100197;
    public static final int emui_text_tertiary_inverse_dark = 2131100198;
    public static final int emui_text_tertiary_inverse_translucent = 2131100199;
    /**
     * The toast trio starts at 2131100201, leaving 2131100200 unmatched.
     */
    public static final int emui_toast_bg = 2131100201;
    public static final int emui_toast_bg_dark = 2131100202;
    public static final int emui_toast_bg_translucent = 2131100203;
    public static final int emui_toggle_bg = 2131100204;
    public static final int emui_toggle_bg_dark = 2131100205;
    public static final int emui_toggle_bg_translucent = 2131100206;
    /**
     * Plain is 2131100207, the _blur trio is 2131100208 to 2131100210, _dark is 2131100211 and
     * _translucent is 2131100212.
     */
    public static final int emui_toolbar_bg = 2131100207;
    public static final int emui_toolbar_bg_blur = 2131100208;
    public static final int emui_toolbar_bg_blur_dark = 2131100209;
    public static final int emui_toolbar_bg_blur_translucent = 2131100210;
    public static final int emui_toolbar_bg_dark = 2131100211;
    public static final int emui_toolbar_bg_translucent = 2131100212;
    /**
     * The actived and pressed trios both sort before the _dark and _translucent forms.
     * emui_toolbar_icon_dark is 2131100217, four above the base at 2131100213.
     */
    public static final int emui_toolbar_icon = 2131100213;
    public static final int emui_toolbar_icon_actived = 2131100214;
    public static final int emui_toolbar_icon_actived_dark = 2131100215;
    public static final int emui_toolbar_icon_actived_translucent = 2131100216;
    public static final int emui_toolbar_icon_dark = 2131100217;
    public static final int emui_toolbar_icon_pressed = 2131100218;
    public static final int emui_toolbar_icon_pressed_dark = 2131100219;
    public static final int emui_toolbar_icon_pressed_translucent = 2131100220;
    public static final int emui_toolbar_icon_translucent = 2131100221;
    public static final int emui_toolbar_subbg = 2131100222;
    public static final int emui_toolbar_subbg_dark = 2131100223;
    public static final int emui_toolbar_subbg_translucent = 2131100224;
    /**
     * The text group mirrors the icon group. The base is 2131100225 and _dark is 2131100229, with
     * the actived trio between them.
     */
    public static final int emui_toolbar_text = 2131100225;
    public static final int emui_toolbar_text_actived = 2131100226;
    public static final int emui_toolbar_text_actived_dark = 2131100227;
    public static final int emui_toolbar_text_actived_translucent = 2131100228;
    public static final int emui_toolbar_text_dark = 2131100229;
    public static final int emui_toolbar_text_pressed = 2131100230;
    public static final int emui_toolbar_text_pressed_dark = 2131100231;
    public static final int emui_toolbar_text_pressed_translucent = 2131100232;
    public static final int emui_toolbar_text_translucent = 2131100233;
    /**
     * emui_white has no variants, like emui_black. It is the last emui_ entry, and the next value
     * jumps from 2131100234 to 2131100266.
     */
    public static final int emui_white = 2131100234;
    /**
     * No field holds 2131100235 to 2131100265.
     */
    public static final int hwadvancedcardview_background_color = 2131100266;
    /**
     * This name has a _dark form but no _translucent form.
     */
    public static final int hwclickeffic_default_color_emui = 2131100327;
    public static final int hwclickeffic_default_color_emui_dark = 2131100328;
    /**
     * 2131100334 is followed by a jump to 2131100400, the value hwsubtab_accent receives in the
     * static block.
     */
    public static final int hwedittext_color_cursor = 2131100334;
    /**
     * No initializer is given; the static block below assigns 2131100400, so this field is not a
     * compile-time constant. Readers fetch it at run time, and it cannot be a switch case label or
     * an annotation value. Reading it triggers initialization of this class, while the
     * literal-valued fields are copied into callers and do not.
     */
    public static final int hwsubtab_accent;
    /**
     * hwsubtab_bg_blur has no _dark or _translucent form. Its value, 2131100401, follows directly
     * on the 2131100400 given to hwsubtab_accent.
     */
    public static final int hwsubtab_bg_blur = 2131100401;
    /**
     * The click effect trio is consecutive, 2131100402 to 2131100404.
     */
    public static final int hwsubtab_click_effect_color = 2131100402;
    public static final int hwsubtab_click_effect_color_dark = 2131100403;
    public static final int hwsubtab_click_effect_color_translucent = 2131100404;
    /**
     * The color_bg trio, 2131100405 to 2131100407, is followed by a lone
     * hwsubtab_color_pressed_dark.
     */
    public static final int hwsubtab_color_bg = 2131100405;
    public static final int hwsubtab_color_bg_dark = 2131100406;
    public static final int hwsubtab_color_bg_translucent = 2131100407;
    /**
     * Only a _dark form exists for this name. No hwsubtab_color_pressed field is declared.
     */
    public static final int hwsubtab_color_pressed_dark = 2131100408;
    public static final int hwsubtab_focused_path_color = 2131100409;
    public static final int hwsubtab_focused_path_color_dark = 2131100410;
    public static final int hwsubtab_focused_path_color_translucent = 2131100411;
    public static final int hwsubtab_indicator_color = 2131100412;
    public static final int hwsubtab_indicator_color_dark = 2131100413;
    public static final int hwsubtab_indicator_color_translucent = 2131100414;
    /**
     * The headline trio, 2131100417 to 2131100419, separates hwsubtab_selector_title_emui_dark
     * (2131100416) from its _translucent form (2131100420).
     */
    public static final int hwsubtab_selector_title_emui = 2131100415;
    public static final int hwsubtab_selector_title_emui_dark = 2131100416;
    public static final int hwsubtab_selector_title_emui_headline = 2131100417;
    public static final int hwsubtab_selector_title_emui_headline_dark = 2131100418;
    public static final int hwsubtab_selector_title_emui_headline_translucent = 2131100419;
    public static final int hwsubtab_selector_title_emui_translucent = 2131100420;
    /**
     * These hwsubtab_subtab_text trios (2131100421 to 2131100426) are separate fields from
     * emui_subtab_text_off and emui_subtab_text_on at 2131100155 and 2131100158.
     */
    public static final int hwsubtab_subtab_text_off = 2131100421;
    public static final int hwsubtab_subtab_text_off_dark = 2131100422;
    public static final int hwsubtab_subtab_text_off_translucent = 2131100423;
    public static final int hwsubtab_subtab_text_on = 2131100424;
    public static final int hwsubtab_subtab_text_on_dark = 2131100425;
    public static final int hwsubtab_subtab_text_on_translucent = 2131100426;
    /**
     * The id_fa_ entries have a plain name and a _dark form but no _translucent forms. Code that
     * maps a theme to a suffix must treat this family differently from the emui_ one.
     */
    public static final int id_fa_color_activated = 2131100427;
    public static final int id_fa_color_activated_dark = 2131100428;
    public static final int id_fa_color_alert = 2131100429;
    public static final int id_fa_color_alert_dark = 2131100430;
    public static final int id_fa_color_background = 2131100431;
    /**
     * The blur pair nests inside the background pair. The plain background is 2131100431, its blur
     * forms are 2131100432 and 2131100433, and the plain _dark is 2131100434.
     */
    public static final int id_fa_color_background_blur = 2131100432;
    public static final int id_fa_color_background_blur_dark = 2131100433;
    public static final int id_fa_color_background_dark = 2131100434;
    public static final int id_fa_color_click_effect = 2131100435;
    public static final int id_fa_color_click_effect_dark = 2131100436;
    public static final int id_fa_color_component_normal = 2131100437;
    public static final int id_fa_color_component_normal_dark = 2131100438;
    public static final int id_fa_color_connected = 2131100439;
    public static final int id_fa_color_connected_dark = 2131100440;
    public static final int id_fa_color_emphasize = 2131100441;
    public static final int id_fa_color_emphasize_dark = 2131100442;
    public static final int id_fa_color_emphasize_outline = 2131100443;
    public static final int id_fa_color_emphasize_outline_dark = 2131100444;
    public static final int id_fa_color_foreground = 2131100445;
    public static final int id_fa_color_foreground_contrary = 2131100446;
    public static final int id_fa_color_foreground_contrary_dark = 2131100447;
    public static final int id_fa_color_foreground_dark = 2131100448;
    public static final int id_fa_color_handup = 2131100449;
    public static final int id_fa_color_handup_dark = 2131100450;
    /**
     * Each icon name pairs with its own _dark form. id_fa_color_icon_primary is 2131100455, but
     * its _dark form is 2131100458, after the two primary_contrary entries.
     */
    public static final int id_fa_color_icon = 2131100451;
    public static final int id_fa_color_icon_dark = 2131100452;
    public static final int id_fa_color_icon_fourth = 2131100453;
    public static final int id_fa_color_icon_fourth_dark = 2131100454;
    public static final int id_fa_color_icon_primary = 2131100455;
    public static final int id_fa_color_icon_primary_contrary = 2131100456;
    public static final int id_fa_color_icon_primary_contrary_dark = 2131100457;
    public static final int id_fa_color_icon_primary_dark = 2131100458;
    public static final int id_fa_color_icon_secondary = 2131100459;
    public static final int id_fa_color_icon_secondary_dark = 2131100460;
    public static final int id_fa_color_icon_tertiary = 2131100461;
    public static final int id_fa_color_icon_tertiary_dark = 2131100462;
    public static final int id_fa_color_list_card_bg = 2131100463;
    public static final int id_fa_color_list_card_bg_blur = 2131100464;
    public static final int id_fa_color_list_card_bg_blur_dark = 2131100465;
    public static final int id_fa_color_list_card_bg_dark = 2131100466;
    public static final int id_fa_color_list_separator = 2131100467;
    public static final int id_fa_color_list_separator_dark = 2131100468;
    /**
     * Palette 1 to 12 sort by character order. id_fa_color_palette1 (2131100469) is followed by
     * palettes 10 to 12 and their _dark forms, then by id_fa_color_palette1_dark at 2131100476.
     */
    public static final int id_fa_color_palette1 = 2131100469;
    public static final int id_fa_color_palette10 = 2131100470;
    public static final int id_fa_color_palette10_dark = 2131100471;
    public static final int id_fa_color_palette11 = 2131100472;
    public static final int id_fa_color_palette11_dark = 2131100473;
    public static final int id_fa_color_palette12 = 2131100474;
    public static final int id_fa_color_palette12_dark = 2131100475;
    public static final int id_fa_color_palette1_dark = 2131100476;
    public static final int id_fa_color_palette2 = 2131100477;
    public static final int id_fa_color_palette2_dark = 2131100478;
    public static final int id_fa_color_palette3 = 2131100479;
    public static final int id_fa_color_palette3_dark = 2131100480;
    public static final int id_fa_color_palette4 = 2131100481;
    public static final int id_fa_color_palette4_dark = 2131100482;
    public static final int id_fa_color_palette5 = 2131100483;
    public static final int id_fa_color_palette5_dark = 2131100484;
    public static final int id_fa_color_palette6 = 2131100485;
    public static final int id_fa_color_palette6_dark = 2131100486;
    public static final int id_fa_color_palette7 = 2131100487;
    public static final int id_fa_color_palette7_dark = 2131100488;
    public static final int id_fa_color_palette8 = 2131100489;
    public static final int id_fa_color_palette8_dark = 2131100490;
    public static final int id_fa_color_palette9 = 2131100491;
    public static final int id_fa_color_palette9_dark = 2131100492;
    public static final int id_fa_color_sub_background = 2131100493;
    public static final int id_fa_color_sub_background_dark = 2131100494;
    /**
     * id_fa_color_text_dark is 2131100498, three above the plain text value at 2131100495, because
     * the two activated entries sort between them.
     */
    public static final int id_fa_color_text = 2131100495;
    public static final int id_fa_color_text_activated = 2131100496;
    public static final int id_fa_color_text_activated_dark = 2131100497;
    public static final int id_fa_color_text_dark = 2131100498;
    public static final int id_fa_color_text_fourth = 2131100499;
    public static final int id_fa_color_text_fourth_dark = 2131100500;
    public static final int id_fa_color_text_primary = 2131100501;
    public static final int id_fa_color_text_primary_contrary = 2131100502;
    public static final int id_fa_color_text_primary_contrary_dark = 2131100503;
    public static final int id_fa_color_text_primary_dark = 2131100504;
    public static final int id_fa_color_text_secondary = 2131100505;
    public static final int id_fa_color_text_secondary_dark = 2131100506;
    public static final int id_fa_color_text_tertiary = 2131100507;
    public static final int id_fa_color_text_tertiary_dark = 2131100508;
    /**
     * The id_fa block ends here at 2131100510. The next value jumps to 2131100526.
     */
    public static final int id_fa_color_warning = 2131100509;
    public static final int id_fa_color_warning_dark = 2131100510;
    /**
     * The two notification entries have no variants, and 2131100527 is the highest value in the
     * table.
     */
    public static final int notification_action_color_filter = 2131100526;
    public static final int notification_icon_bg_color = 2131100527;

    static {
        // Java requires a blank static final to be assigned exactly once before static
        // initialization ends; dropping this assignment, or adding a second, does not compile. An
        // inline initializer instead would make the field a compile-time constant and change how
        // callers compile against it.
        hwsubtab_accent = 2131100400;
    }
}
