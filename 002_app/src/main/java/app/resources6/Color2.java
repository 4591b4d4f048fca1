/*
 * Maps color entry names to fixed int identifiers that all share the upper half 0x7f06 and differ
 * only in the low 16 bits. Callers read the static fields directly: there are no methods, no
 * instance state and nothing changes after class initialization. Most fields are compile-time
 * constants that the compiler copies into every class reading them. Two fields,
 * emui_functional_red and emui_text_primary_inverse, are blank finals set by the static block at
 * the end, so readers fetch those two from this class at run time.
 */
package app.resources6;

/**
 * Declared final, so no subclass can add or hide fields, and every member is static, so code uses
 * Color2.name without creating an object. Fields appear in ascending string order of their names,
 * and their values rise strictly in that same order, from 0x7f060004 here to 0x7f06036f at the
 * end. That strict rise means no two fields share a value, so a reverse lookup from an int to a
 * name finds at most one match.
 */
public final class Color2
{
    /**
     * 0x7f060004 is 2131099652 in decimal, which is the form it takes when printed with
     * Integer.toString or string concatenation. Subtracting the common base 0x7f060000
     * (2131099648) leaves 4, and only that low part tells one entry from another. Every value in
     * the class stays below 0x7fffffff, so all are positive and signed int comparisons order them
     * correctly.
     */
    public final static int androidx_core_ripple_material_light = 0x7f060004;
    /**
     * This value, 0x7f060005, is exactly one above the previous field, but the next field jumps to
     * 0x7f060028. Adjacent fields are therefore not always one apart, so one id can't be found by
     * adding an offset to another; each must be read from its own field.
     */
    public final static int androidx_core_secondary_text_default_material_light = 0x7f060005;
    /**
     * The three editor_cursor fields take the consecutive low parts 0x28, 0x29 and 0x2a in name
     * order. editor_cursor_dark_emphasize sits between _dark and _light because a string sorts
     * right after any shorter prefix of it, and "dark" sorts before "light".
     */
    public final static int editor_cursor_dark = 0x7f060028;
    public final static int editor_cursor_dark_emphasize = 0x7f060029;
    public final static int editor_cursor_light = 0x7f06002a;
    /**
     * Within a family the bare base name comes first and its suffixed variants follow in string
     * order. So emui_accent (0x2b) precedes emui_accent_dark (0x2c) and emui_accent_inverse
     * (0x2d), and the _translucent variant closes the run at 0x33 because 't' sorts after 'd', 'i'
     * and 'p'.
     */
    public final static int emui_accent = 0x7f06002b;
    public final static int emui_accent_dark = 0x7f06002c;
    public final static int emui_accent_inverse = 0x7f06002d;
    public final static int emui_accent_inverse_dark = 0x7f06002e;
    public final static int emui_accent_inverse_translucent = 0x7f06002f;
    public final static int emui_accent_pressed = 0x7f060030;
    public final static int emui_accent_pressed_dark = 0x7f060031;
    public final static int emui_accent_pressed_translucent = 0x7f060032;
    public final static int emui_accent_translucent = 0x7f060033;
    /**
     * The emui_accent run ends at 0x33 and this one starts at 0x35, so no field here holds
     * 0x7f060034. Code that maps an arbitrary int back to a name has to handle values that match
     * no field. The emui_activated family then fills nine consecutive slots, 0x35 through 0x3d.
     */
    public final static int emui_activated = 0x7f060035;
    public final static int emui_activated_dark = 0x7f060036;
    public final static int emui_activated_end = 0x7f060037;
    public final static int emui_activated_end_dark = 0x7f060038;
    public final static int emui_activated_end_translucent = 0x7f060039;
    public final static int emui_activated_start = 0x7f06003a;
    public final static int emui_activated_start_dark = 0x7f06003b;
    public final static int emui_activated_start_translucent = 0x7f06003c;
    public final static int emui_activated_translucent = 0x7f06003d;
    /**
     * The emui_appbar family fills 24 consecutive slots, 0x3e through 0x55, one per field. Inside
     * it, _bg_blur and its variants (0x3f–0x41) come before _bg_dark (0x42) because "blur" sorts
     * before "dark".
     */
    public final static int emui_appbar_bg = 0x7f06003e;
    public final static int emui_appbar_bg_blur = 0x7f06003f;
    public final static int emui_appbar_bg_blur_dark = 0x7f060040;
    public final static int emui_appbar_bg_blur_translucent = 0x7f060041;
    public final static int emui_appbar_bg_dark = 0x7f060042;
    public final static int emui_appbar_bg_translucent = 0x7f060043;
    public final static int emui_appbar_icon = 0x7f060044;
    public final static int emui_appbar_icon_dark = 0x7f060045;
    public final static int emui_appbar_icon_pressed = 0x7f060046;
    public final static int emui_appbar_icon_pressed_dark = 0x7f060047;
    public final static int emui_appbar_icon_pressed_translucent = 0x7f060048;
    public final static int emui_appbar_icon_translucent = 0x7f060049;
    public final static int emui_appbar_subbg = 0x7f06004a;
    public final static int emui_appbar_subbg_dark = 0x7f06004b;
    public final static int emui_appbar_subbg_translucent = 0x7f06004c;
    public final static int emui_appbar_subtitle = 0x7f06004d;
    public final static int emui_appbar_subtitle_dark = 0x7f06004e;
    public final static int emui_appbar_subtitle_translucent = 0x7f06004f;
    public final static int emui_appbar_title = 0x7f060050;
    public final static int emui_appbar_title_dark = 0x7f060051;
    public final static int emui_appbar_title_off = 0x7f060052;
    public final static int emui_appbar_title_off_dark = 0x7f060053;
    public final static int emui_appbar_title_off_translucent = 0x7f060054;
    public final static int emui_appbar_title_translucent = 0x7f060055;
    /**
     * The low part skips from 0x55 to 0x57 here. The emui_badge_red family takes three consecutive
     * values, 0x57, 0x58 and 0x59, in base, _dark, _translucent order.
     */
    public final static int emui_badge_red = 0x7f060057;
    public final static int emui_badge_red_dark = 0x7f060058;
    public final static int emui_badge_red_translucent = 0x7f060059;
    /**
     * emui_black has no _dark or _translucent partner in this class. Code that forms a variant
     * name by appending a suffix to this base finds no matching field.
     */
    public final static int emui_black = 0x7f06005a;
    /**
     * The emui_bottombar family fills 36 consecutive slots, 0x5d through 0x80 (0x80 − 0x5d + 1 =
     * 0x24 = 36). Each field here is a compile-time constant, so its number is copied into the
     * code of any class that reads it.
     */
    public final static int emui_bottombar_bg = 0x7f06005d;
    public final static int emui_bottombar_bg_blur = 0x7f06005e;
    public final static int emui_bottombar_bg_blur_dark = 0x7f06005f;
    public final static int emui_bottombar_bg_blur_translucent = 0x7f060060;
    public final static int emui_bottombar_bg_dark = 0x7f060061;
    public final static int emui_bottombar_bg_translucent = 0x7f060062;
    public final static int emui_bottombar_icon_off = 0x7f060063;
    /**
     * The _auxcolor_01 and _auxcolor_02 variants sort before _icon_off_dark because 'a' precedes
     * 'd'. That is why their six values, 0x64 to 0x69, sit between emui_bottombar_icon_off (0x63)
     * and emui_bottombar_icon_off_dark (0x6a) instead of after the base's own variants.
     */
    public final static int emui_bottombar_icon_off_auxcolor_01 = 0x7f060064;
    public final static int emui_bottombar_icon_off_auxcolor_01_dark = 0x7f060065;
    public final static int emui_bottombar_icon_off_auxcolor_01_translucent = 0x7f060066;
    public final static int emui_bottombar_icon_off_auxcolor_02 = 0x7f060067;
    public final static int emui_bottombar_icon_off_auxcolor_02_dark = 0x7f060068;
    public final static int emui_bottombar_icon_off_auxcolor_02_translucent = 0x7f060069;
    public final static int emui_bottombar_icon_off_dark = 0x7f06006a;
    public final static int emui_bottombar_icon_off_translucent = 0x7f06006b;
    public final static int emui_bottombar_icon_on = 0x7f06006c;
    public final static int emui_bottombar_icon_on_auxcolor_01 = 0x7f06006d;
    public final static int emui_bottombar_icon_on_auxcolor_01_dark = 0x7f06006e;
    public final static int emui_bottombar_icon_on_auxcolor_01_translucent = 0x7f06006f;
    public final static int emui_bottombar_icon_on_auxcolor_02 = 0x7f060070;
    public final static int emui_bottombar_icon_on_auxcolor_02_dark = 0x7f060071;
    public final static int emui_bottombar_icon_on_auxcolor_02_translucent = 0x7f060072;
    public final static int emui_bottombar_icon_on_dark = 0x7f060073;
    public final static int emui_bottombar_icon_on_translucent = 0x7f060074;
    public final static int emui_bottombar_subbg = 0x7f060075;
    public final static int emui_bottombar_subbg_blur = 0x7f060076;
    public final static int emui_bottombar_subbg_blur_dark = 0x7f060077;
    public final static int emui_bottombar_subbg_blur_translucent = 0x7f060078;
    public final static int emui_bottombar_subbg_dark = 0x7f060079;
    public final static int emui_bottombar_subbg_translucent = 0x7f06007a;
    public final static int emui_bottombar_text_off = 0x7f06007b;
    public final static int emui_bottombar_text_off_dark = 0x7f06007c;
    public final static int emui_bottombar_text_off_translucent = 0x7f06007d;
    public final static int emui_bottombar_text_on = 0x7f06007e;
    public final static int emui_bottombar_text_on_dark = 0x7f06007f;
    public final static int emui_bottombar_text_on_translucent = 0x7f060080;
    public final static int emui_bottomsheet_bg = 0x7f060081;
    public final static int emui_bottomsheet_bg_dark = 0x7f060082;
    public final static int emui_bottomsheet_bg_translucent = 0x7f060083;
    /**
     * In the emui_button_default family, _dark (0x89) comes before _disabled (0x8a) because the
     * strings first differ at 'a' versus 'i'. The _disabled_* variants (0x8a–0x8c) then come
     * before the plain _translucent (0x8d).
     */
    public final static int emui_button_default = 0x7f060088;
    public final static int emui_button_default_dark = 0x7f060089;
    public final static int emui_button_default_disabled = 0x7f06008a;
    public final static int emui_button_default_disabled_dark = 0x7f06008b;
    public final static int emui_button_default_disabled_translucent = 0x7f06008c;
    public final static int emui_button_default_translucent = 0x7f06008d;
    /**
     * The low part jumps from 0x8d to 0x93 before emui_card_bg. Neither family's values can be
     * predicted from the other's, so the field remains the only source for each id.
     */
    public final static int emui_card_bg = 0x7f060093;
    public final static int emui_card_bg_dark = 0x7f060094;
    public final static int emui_card_bg_translucent = 0x7f060095;
    public final static int emui_card_panel_bg = 0x7f060096;
    public final static int emui_card_panel_bg_dark = 0x7f060097;
    public final static int emui_card_panel_bg_translucent = 0x7f060098;
    public final static int emui_center_color = 0x7f060099;
    public final static int emui_center_color_dark = 0x7f06009a;
    public final static int emui_center_color_translucent = 0x7f06009b;
    public final static int emui_clickeffic_default_color = 0x7f06009c;
    public final static int emui_clickeffic_default_color_dark = 0x7f06009d;
    public final static int emui_clickeffic_default_color_translucent = 0x7f06009e;
    /**
     * Numbered families follow string order, not numeric order. '0' (0x30) sorts before '_'
     * (0x5f), so emui_color_1 is 0x9f, emui_color_10 is 0xa0, emui_color_11 is 0xa3, and only then
     * does emui_color_1_dark appear at 0xa6. Iterating 1..11 by position would mismatch names and
     * values.
     */
    public final static int emui_color_1 = 0x7f06009f;
    public final static int emui_color_10 = 0x7f0600a0;
    public final static int emui_color_10_dark = 0x7f0600a1;
    public final static int emui_color_10_translucent = 0x7f0600a2;
    public final static int emui_color_11 = 0x7f0600a3;
    public final static int emui_color_11_dark = 0x7f0600a4;
    public final static int emui_color_11_translucent = 0x7f0600a5;
    /**
     * emui_color_1_dark lands at 0xa6, after all six _10 and _11 entries (0xa0–0xa5), because
     * "emui_color_1_" sorts after "emui_color_10" and "emui_color_11".
     */
    public final static int emui_color_1_dark = 0x7f0600a6;
    public final static int emui_color_1_translucent = 0x7f0600a7;
    public final static int emui_color_2 = 0x7f0600a8;
    public final static int emui_color_2_dark = 0x7f0600a9;
    public final static int emui_color_2_translucent = 0x7f0600aa;
    public final static int emui_color_3 = 0x7f0600ab;
    public final static int emui_color_3_dark = 0x7f0600ac;
    public final static int emui_color_3_translucent = 0x7f0600ad;
    public final static int emui_color_4 = 0x7f0600ae;
    public final static int emui_color_4_dark = 0x7f0600af;
    public final static int emui_color_4_translucent = 0x7f0600b0;
    public final static int emui_color_5 = 0x7f0600b1;
    public final static int emui_color_5_dark = 0x7f0600b2;
    public final static int emui_color_5_translucent = 0x7f0600b3;
    public final static int emui_color_6 = 0x7f0600b4;
    public final static int emui_color_6_dark = 0x7f0600b5;
    public final static int emui_color_6_translucent = 0x7f0600b6;
    public final static int emui_color_7 = 0x7f0600b7;
    public final static int emui_color_7_dark = 0x7f0600b8;
    public final static int emui_color_7_translucent = 0x7f0600b9;
    public final static int emui_color_8 = 0x7f0600ba;
    public final static int emui_color_8_dark = 0x7f0600bb;
    public final static int emui_color_8_translucent = 0x7f0600bc;
    public final static int emui_color_9 = 0x7f0600bd;
    public final static int emui_color_9_dark = 0x7f0600be;
    public final static int emui_color_9_translucent = 0x7f0600bf;
    public final static int emui_color_badge = 0x7f0600c0;
    public final static int emui_color_badge_dark = 0x7f0600c1;
    public final static int emui_color_badge_translucent = 0x7f0600c2;
    public final static int emui_color_bg = 0x7f0600c3;
    public final static int emui_color_bg_dark = 0x7f0600c4;
    public final static int emui_color_bg_floating = 0x7f0600c5;
    public final static int emui_color_bg_floating_dark = 0x7f0600c6;
    public final static int emui_color_bg_floating_translucent = 0x7f0600c7;
    public final static int emui_color_bg_translucent = 0x7f0600c8;
    public final static int emui_color_connected = 0x7f0600c9;
    public final static int emui_color_connected_dark = 0x7f0600ca;
    public final static int emui_color_connected_translucent = 0x7f0600cb;
    public final static int emui_color_divider_horizontal = 0x7f0600cc;
    public final static int emui_color_divider_horizontal_dark = 0x7f0600cd;
    public final static int emui_color_divider_horizontal_translucent = 0x7f0600ce;
    public final static int emui_color_fg = 0x7f0600cf;
    /**
     * The same string-order effect applies to the emui_color_fg_N family: fg_1 is 0xd0, fg_10 is
     * 0xd1, fg_11 is 0xd4, and fg_1_dark comes only at 0xd7. The bare emui_color_fg sits just
     * before them at 0xcf because it is a prefix of all of them.
     */
    public final static int emui_color_fg_1 = 0x7f0600d0;
    public final static int emui_color_fg_10 = 0x7f0600d1;
    public final static int emui_color_fg_10_dark = 0x7f0600d2;
    public final static int emui_color_fg_10_translucent = 0x7f0600d3;
    public final static int emui_color_fg_11 = 0x7f0600d4;
    public final static int emui_color_fg_11_dark = 0x7f0600d5;
    public final static int emui_color_fg_11_translucent = 0x7f0600d6;
    public final static int emui_color_fg_1_dark = 0x7f0600d7;
    public final static int emui_color_fg_1_translucent = 0x7f0600d8;
    public final static int emui_color_fg_2 = 0x7f0600d9;
    public final static int emui_color_fg_2_dark = 0x7f0600da;
    public final static int emui_color_fg_2_translucent = 0x7f0600db;
    public final static int emui_color_fg_3 = 0x7f0600dc;
    public final static int emui_color_fg_3_dark = 0x7f0600dd;
    public final static int emui_color_fg_3_translucent = 0x7f0600de;
    public final static int emui_color_fg_4 = 0x7f0600df;
    public final static int emui_color_fg_4_dark = 0x7f0600e0;
    public final static int emui_color_fg_4_translucent = 0x7f0600e1;
    public final static int emui_color_fg_5 = 0x7f0600e2;
    public final static int emui_color_fg_5_dark = 0x7f0600e3;
    public final static int emui_color_fg_5_translucent = 0x7f0600e4;
    public final static int emui_color_fg_6 = 0x7f0600e5;
    public final static int emui_color_fg_6_dark = 0x7f0600e6;
    public final static int emui_color_fg_6_translucent = 0x7f0600e7;
    public final static int emui_color_fg_7 = 0x7f0600e8;
    public final static int emui_color_fg_7_dark = 0x7f0600e9;
    public final static int emui_color_fg_7_translucent = 0x7f0600ea;
    public final static int emui_color_fg_8 = 0x7f0600eb;
    public final static int emui_color_fg_8_dark = 0x7f0600ec;
    public final static int emui_color_fg_8_translucent = 0x7f0600ed;
    public final static int emui_color_fg_9 = 0x7f0600ee;
    public final static int emui_color_fg_9_dark = 0x7f0600ef;
    public final static int emui_color_fg_9_translucent = 0x7f0600f0;
    public final static int emui_color_fg_dark = 0x7f0600f1;
    public final static int emui_color_fg_inverse = 0x7f0600f2;
    public final static int emui_color_fg_inverse_dark = 0x7f0600f3;
    public final static int emui_color_fg_inverse_disable = 0x7f0600f4;
    public final static int emui_color_fg_inverse_disable_dark = 0x7f0600f5;
    public final static int emui_color_fg_inverse_disable_translucent = 0x7f0600f6;
    public final static int emui_color_fg_inverse_translucent = 0x7f0600f7;
    public final static int emui_color_fg_translucent = 0x7f0600f8;
    public final static int emui_color_fourth = 0x7f0600f9;
    public final static int emui_color_fourth_dark = 0x7f0600fa;
    public final static int emui_color_fourth_translucent = 0x7f0600fb;
    /**
     * The ten gray fields have no variants and fill 0xfc to 0x105 without gaps. Because gray_10
     * sorts second at 0xfd, their value order runs 1, 10, 2, 3 … 9 rather than numeric order.
     */
    public final static int emui_color_gray_1 = 0x7f0600fc;
    public final static int emui_color_gray_10 = 0x7f0600fd;
    public final static int emui_color_gray_2 = 0x7f0600fe;
    public final static int emui_color_gray_3 = 0x7f0600ff;
    public final static int emui_color_gray_4 = 0x7f060100;
    public final static int emui_color_gray_5 = 0x7f060101;
    public final static int emui_color_gray_6 = 0x7f060102;
    public final static int emui_color_gray_7 = 0x7f060103;
    public final static int emui_color_gray_8 = 0x7f060104;
    public final static int emui_color_gray_9 = 0x7f060105;
    public final static int emui_color_handup = 0x7f060106;
    public final static int emui_color_handup_dark = 0x7f060107;
    public final static int emui_color_handup_translucent = 0x7f060108;
    public final static int emui_color_list_divider = 0x7f060109;
    public final static int emui_color_list_divider_dark = 0x7f06010a;
    public final static int emui_color_list_divider_translucent = 0x7f06010b;
    public final static int emui_color_primary = 0x7f06010c;
    public final static int emui_color_primary_dark = 0x7f06010d;
    public final static int emui_color_primary_translucent = 0x7f06010e;
    public final static int emui_color_progress = 0x7f06010f;
    public final static int emui_color_progress_dark = 0x7f060110;
    public final static int emui_color_progress_translucent = 0x7f060111;
    public final static int emui_color_secondary = 0x7f060112;
    public final static int emui_color_secondary_dark = 0x7f060113;
    public final static int emui_color_secondary_translucent = 0x7f060114;
    /**
     * emui_color_selected_dark is the only field in this class whose name starts with
     * emui_color_selected, so no base or _translucent value pairs with it. Its value 0x115 follows
     * emui_color_secondary_translucent at 0x114.
     */
    public final static int emui_color_selected_dark = 0x7f060115;
    public final static int emui_color_shadow = 0x7f060116;
    public final static int emui_color_shadow_dark = 0x7f060117;
    public final static int emui_color_shadow_translucent = 0x7f060118;
    public final static int emui_color_spinner_icon = 0x7f060119;
    public final static int emui_color_spinner_icon_dark = 0x7f06011a;
    public final static int emui_color_spinner_icon_translucent = 0x7f06011b;
    public final static int emui_color_subbg = 0x7f06011c;
    public final static int emui_color_subbg_dark = 0x7f06011d;
    public final static int emui_color_subbg_translucent = 0x7f06011e;
    public final static int emui_color_subheader_divider = 0x7f06011f;
    public final static int emui_color_subheader_divider_dark = 0x7f060120;
    public final static int emui_color_subheader_divider_translucent = 0x7f060121;
    public final static int emui_color_tertiary = 0x7f060122;
    public final static int emui_color_tertiary_dark = 0x7f060123;
    public final static int emui_color_tertiary_translucent = 0x7f060124;
    public final static int emui_color_text_highlight = 0x7f060125;
    public final static int emui_color_text_highlight_dark = 0x7f060126;
    public final static int emui_color_text_highlight_translucent = 0x7f060127;
    public final static int emui_color_text_primary = 0x7f060128;
    public final static int emui_color_text_primary_dark = 0x7f060129;
    public final static int emui_color_text_primary_translucent = 0x7f06012a;
    public final static int emui_color_text_secondary = 0x7f06012b;
    public final static int emui_color_text_secondary_dark = 0x7f06012c;
    public final static int emui_color_text_secondary_translucent = 0x7f06012d;
    public final static int emui_color_text_tertiary = 0x7f06012e;
    public final static int emui_color_text_tertiary_dark = 0x7f06012f;
    public final static int emui_color_text_tertiary_translucent = 0x7f060130;
    public final static int emui_color_tips_bg = 0x7f060131;
    public final static int emui_color_tips_bg_dark = 0x7f060132;
    public final static int emui_color_tips_bg_translucent = 0x7f060133;
    public final static int emui_color_tooltips_bg = 0x7f060134;
    public final static int emui_color_tooltips_bg_dark = 0x7f060135;
    public final static int emui_color_tooltips_bg_translucent = 0x7f060136;
    public final static int emui_color_warning = 0x7f060137;
    public final static int emui_color_warning_dark = 0x7f060138;
    public final static int emui_color_warning_translucent = 0x7f060139;
    /**
     * The _focused_outline variants (0x13c–0x13e) fall between emui_control_focused_dark (0x13b)
     * and emui_control_focused_translucent (0x13f) because "dark" < "outline" < "translucent" in
     * string order.
     */
    public final static int emui_control_focused = 0x7f06013a;
    public final static int emui_control_focused_dark = 0x7f06013b;
    public final static int emui_control_focused_outline = 0x7f06013c;
    public final static int emui_control_focused_outline_dark = 0x7f06013d;
    public final static int emui_control_focused_outline_translucent = 0x7f06013e;
    public final static int emui_control_focused_translucent = 0x7f06013f;
    public final static int emui_control_highlight = 0x7f060140;
    public final static int emui_control_highlight_dark = 0x7f060141;
    public final static int emui_control_highlight_translucent = 0x7f060142;
    public final static int emui_control_hover = 0x7f060143;
    public final static int emui_control_hover_dark = 0x7f060144;
    public final static int emui_control_hover_translucent = 0x7f060145;
    public final static int emui_control_normal = 0x7f060146;
    public final static int emui_control_normal_dark = 0x7f060147;
    public final static int emui_control_normal_disabled = 0x7f060148;
    public final static int emui_control_normal_disabled_dark = 0x7f060149;
    public final static int emui_control_normal_disabled_translucent = 0x7f06014a;
    public final static int emui_control_normal_translucent = 0x7f06014b;
    /**
     * From the next field on, the modifiers are written "public static final" instead of "public
     * final static", with blank lines between fields. Modifier order and spacing have no meaning
     * in Java, so both styles declare the same kind of constant.
     */
    public final static int emui_dialog_bg = 0x7f06014c;

    public static final int emui_dialog_bg_dark = 0x7f06014d;

    public static final int emui_dialog_bg_translucent = 0x7f06014e;

    /**
     * The low part jumps from 0x14e to 0x151 here. emui_end_color and its variants take
     * 0x151–0x153, well apart from emui_start_color at 0x1ee, so a start/end pair can't be derived
     * from one another.
     */
    public static final int emui_end_color = 0x7f060151;

    public static final int emui_end_color_dark = 0x7f060152;

    public static final int emui_end_color_translucent = 0x7f060153;

    /**
     * The emui_fab family fills 21 consecutive slots, 0x154 through 0x168. _icon_end and
     * _icon_start sort between _icon_dark and _icon_translucent, which puts _icon_translucent at
     * 0x162, eight slots after the bare _icon at 0x15a.
     */
    public static final int emui_fab_bg_normal = 0x7f060154;

    public static final int emui_fab_bg_normal_dark = 0x7f060155;

    public static final int emui_fab_bg_normal_translucent = 0x7f060156;

    public static final int emui_fab_bg_pressed = 0x7f060157;

    public static final int emui_fab_bg_pressed_dark = 0x7f060158;

    public static final int emui_fab_bg_pressed_translucent = 0x7f060159;

    public static final int emui_fab_icon = 0x7f06015a;

    public static final int emui_fab_icon_dark = 0x7f06015b;

    public static final int emui_fab_icon_end = 0x7f06015c;

    public static final int emui_fab_icon_end_dark = 0x7f06015d;

    public static final int emui_fab_icon_end_translucent = 0x7f06015e;

    public static final int emui_fab_icon_start = 0x7f06015f;

    public static final int emui_fab_icon_start_dark = 0x7f060160;

    public static final int emui_fab_icon_start_translucent = 0x7f060161;

    public static final int emui_fab_icon_translucent = 0x7f060162;

    public static final int emui_fab_shadow_end = 0x7f060163;

    public static final int emui_fab_shadow_end_dark = 0x7f060164;

    public static final int emui_fab_shadow_end_translucent = 0x7f060165;

    public static final int emui_fab_shadow_start = 0x7f060166;

    public static final int emui_fab_shadow_start_dark = 0x7f060167;

    public static final int emui_fab_shadow_start_translucent = 0x7f060168;

    /**
     * The three emui_focused_color_N families fill nine consecutive slots, 0x169 to 0x171. Each
     * has exactly three entries (base, _dark, _translucent), so here the order does match 1, 2, 3.
     */
    public static final int emui_focused_color_1 = 0x7f060169;

    public static final int emui_focused_color_1_dark = 0x7f06016a;

    public static final int emui_focused_color_1_translucent = 0x7f06016b;

    public static final int emui_focused_color_2 = 0x7f06016c;

    public static final int emui_focused_color_2_dark = 0x7f06016d;

    public static final int emui_focused_color_2_translucent = 0x7f06016e;

    public static final int emui_focused_color_3 = 0x7f06016f;

    public static final int emui_focused_color_3_dark = 0x7f060170;

    public static final int emui_focused_color_3_translucent = 0x7f060171;

    /**
     * emui_functional_blue with its _inverse variants occupies 0x172–0x177. _inverse sorts between
     * _dark and _translucent, so the plain _translucent lands last at 0x177.
     */
    public static final int emui_functional_blue = 0x7f060172;

    public static final int emui_functional_blue_dark = 0x7f060173;

    public static final int emui_functional_blue_inverse = 0x7f060174;

    public static final int emui_functional_blue_inverse_dark = 0x7f060175;

    public static final int emui_functional_blue_inverse_translucent = 0x7f060176;

    public static final int emui_functional_blue_translucent = 0x7f060177;

    /**
     * emui_functional_green (0x178) has no _dark or _translucent partner here. It is immediately
     * followed by emui_functional_red, whose value 0x179 is set by the static block rather than on
     * its own declaration.
     */
    public static final int emui_functional_green = 0x7f060178;

    /**
     * No initializer, so this is a blank static final that the static block must assign exactly
     * once; leaving it unassigned or assigning it twice fails compilation. Because it is not a
     * constant variable, the compiler does not copy its value into other classes. It also can't be
     * a switch case label or an annotation element value, and code running during Color2's own
     * initialization before that block would see 0.
     */
    public static final int emui_functional_red;

    /**
     * Unlike emui_functional_red just above, this field has an initializer and is a compile-time
     * constant. Its value 0x17a is copied into reading classes at compile time, so a change to it
     * reaches only those classes that are recompiled.
     */
    public static final int emui_functional_red_dark = 0x7f06017a;

    public static final int emui_functional_red_translucent = 0x7f06017b;

    /**
     * The low part jumps from 0x17b to 0x180. The emui_inputbox family then fills six consecutive
     * slots, 0x180–0x185, with _bg first and _subbg second because 'b' < 's'.
     */
    public static final int emui_inputbox_bg = 0x7f060180;

    public static final int emui_inputbox_bg_dark = 0x7f060181;

    public static final int emui_inputbox_bg_translucent = 0x7f060182;

    public static final int emui_inputbox_subbg = 0x7f060183;

    public static final int emui_inputbox_subbg_dark = 0x7f060184;

    public static final int emui_inputbox_subbg_translucent = 0x7f060185;

    public static final int emui_list_separator_text = 0x7f060189;

    public static final int emui_list_separator_text_dark = 0x7f06018a;

    public static final int emui_list_separator_text_translucent = 0x7f06018b;

    /**
     * The four emui_mask families follow spelling, not any ranking the words might suggest: light
     * 0x18d, regular 0x190, thick 0x193, thin 0x196. Each family takes three consecutive slots.
     */
    public static final int emui_mask_light = 0x7f06018d;

    public static final int emui_mask_light_dark = 0x7f06018e;

    public static final int emui_mask_light_translucent = 0x7f06018f;

    public static final int emui_mask_regular = 0x7f060190;

    public static final int emui_mask_regular_dark = 0x7f060191;

    public static final int emui_mask_regular_translucent = 0x7f060192;

    public static final int emui_mask_thick = 0x7f060193;

    public static final int emui_mask_thick_dark = 0x7f060194;

    public static final int emui_mask_thick_translucent = 0x7f060195;

    public static final int emui_mask_thin = 0x7f060196;

    public static final int emui_mask_thin_dark = 0x7f060197;

    public static final int emui_mask_thin_translucent = 0x7f060198;

    /**
     * The emui_navigationbar family fills 0x19a to 0x19f. As in the appbar and bottombar families,
     * _bg_blur and its two variants precede _bg_dark because "blur" sorts before "dark".
     */
    public static final int emui_navigationbar_bg = 0x7f06019a;

    public static final int emui_navigationbar_bg_blur = 0x7f06019b;

    public static final int emui_navigationbar_bg_blur_dark = 0x7f06019c;

    public static final int emui_navigationbar_bg_blur_translucent = 0x7f06019d;

    public static final int emui_navigationbar_bg_dark = 0x7f06019e;

    public static final int emui_navigationbar_bg_translucent = 0x7f06019f;

    /**
     * emui_primary, _dark and the three _inverse fields take 0x1a6 to 0x1aa, but
     * emui_primary_translucent below is 0x1ac. So even inside one family the values can skip a
     * slot, and no field here holds 0x1ab.
     */
    public static final int emui_primary = 0x7f0601a6;

    public static final int emui_primary_dark = 0x7f0601a7;

    public static final int emui_primary_inverse = 0x7f0601a8;

    public static final int emui_primary_inverse_dark = 0x7f0601a9;

    public static final int emui_primary_inverse_translucent = 0x7f0601aa;

    public static final int emui_primary_translucent = 0x7f0601ac;

    /**
     * The emui_selector families run from 0x1af to 0x1d8 without gaps. They are ordered by the
     * word after "selector_": button, color, control, text.
     */
    public static final int emui_selector_button_default = 0x7f0601af;

    public static final int emui_selector_button_default_dark = 0x7f0601b0;

    public static final int emui_selector_button_default_translucent = 0x7f0601b1;

    public static final int emui_selector_color_fourth = 0x7f0601b2;

    public static final int emui_selector_color_fourth_dark = 0x7f0601b3;

    public static final int emui_selector_color_fourth_translucent = 0x7f0601b4;

    public static final int emui_selector_color_primary = 0x7f0601b5;

    public static final int emui_selector_color_primary_dark = 0x7f0601b6;

    public static final int emui_selector_color_primary_translucent = 0x7f0601b7;

    public static final int emui_selector_color_secondary = 0x7f0601b8;

    public static final int emui_selector_color_secondary_dark = 0x7f0601b9;

    public static final int emui_selector_color_secondary_translucent = 0x7f0601ba;

    public static final int emui_selector_color_tertiary = 0x7f0601bb;

    public static final int emui_selector_color_tertiary_dark = 0x7f0601bc;

    public static final int emui_selector_color_tertiary_translucent = 0x7f0601bd;

    public static final int emui_selector_control_normal = 0x7f0601be;

    public static final int emui_selector_control_normal_dark = 0x7f0601bf;

    public static final int emui_selector_control_normal_translucent = 0x7f0601c0;

    public static final int emui_selector_text_color_highlight = 0x7f0601c1;

    public static final int emui_selector_text_color_highlight_dark = 0x7f0601c2;

    public static final int emui_selector_text_color_highlight_translucent = 0x7f0601c3;

    public static final int emui_selector_text_primary = 0x7f0601c4;

    public static final int emui_selector_text_primary_dark = 0x7f0601c5;

    /**
     * _disable_only sorts before _nodisable, and both before the plain _translucent, because 'd' <
     * 'n' < 't'. That puts emui_selector_text_primary_translucent at 0x1cf, nine slots after
     * emui_selector_text_primary at 0x1c4.
     */
    public static final int emui_selector_text_primary_disable_only = 0x7f0601c6;

    public static final int emui_selector_text_primary_disable_only_dark = 0x7f0601c7;

    public static final int emui_selector_text_primary_disable_only_translucent = 0x7f0601c8;

    public static final int emui_selector_text_primary_inverse_disable_only = 0x7f0601c9;

    public static final int emui_selector_text_primary_inverse_disable_only_dark = 0x7f0601ca;

    public static final int emui_selector_text_primary_inverse_disable_only_translucent = 0x7f0601cb;

    public static final int emui_selector_text_primary_nodisable = 0x7f0601cc;

    public static final int emui_selector_text_primary_nodisable_dark = 0x7f0601cd;

    public static final int emui_selector_text_primary_nodisable_translucent = 0x7f0601ce;

    public static final int emui_selector_text_primary_translucent = 0x7f0601cf;

    public static final int emui_selector_text_secondary = 0x7f0601d0;

    public static final int emui_selector_text_secondary_dark = 0x7f0601d1;

    public static final int emui_selector_text_secondary_nodisable = 0x7f0601d2;

    public static final int emui_selector_text_secondary_nodisable_dark = 0x7f0601d3;

    public static final int emui_selector_text_secondary_nodisable_translucent = 0x7f0601d4;

    public static final int emui_selector_text_secondary_translucent = 0x7f0601d5;

    public static final int emui_selector_text_tertiary = 0x7f0601d6;

    public static final int emui_selector_text_tertiary_dark = 0x7f0601d7;

    public static final int emui_selector_text_tertiary_translucent = 0x7f0601d8;

    /**
     * Only indices 1, 11, 2, 4, 7 and 9 exist for emui_special_color, in that string order. Their
     * 18 fields fill 0x1d9 to 0x1ea, and emui_special_color_1_dark (0x1dd) comes after the three
     * _11 fields.
     */
    public static final int emui_special_color_1 = 0x7f0601d9;

    public static final int emui_special_color_11 = 0x7f0601da;

    public static final int emui_special_color_11_dark = 0x7f0601db;

    public static final int emui_special_color_11_translucent = 0x7f0601dc;

    public static final int emui_special_color_1_dark = 0x7f0601dd;

    public static final int emui_special_color_1_translucent = 0x7f0601de;

    public static final int emui_special_color_2 = 0x7f0601df;

    public static final int emui_special_color_2_dark = 0x7f0601e0;

    public static final int emui_special_color_2_translucent = 0x7f0601e1;

    public static final int emui_special_color_4 = 0x7f0601e2;

    public static final int emui_special_color_4_dark = 0x7f0601e3;

    public static final int emui_special_color_4_translucent = 0x7f0601e4;

    public static final int emui_special_color_7 = 0x7f0601e5;

    public static final int emui_special_color_7_dark = 0x7f0601e6;

    public static final int emui_special_color_7_translucent = 0x7f0601e7;

    public static final int emui_special_color_9 = 0x7f0601e8;

    public static final int emui_special_color_9_dark = 0x7f0601e9;

    public static final int emui_special_color_9_translucent = 0x7f0601ea;

    /**
     * emui_start_color takes 0x1ee–0x1f0 after a jump from 0x1ea. emui_stroke_color below has no
     * variants and takes the next slot, 0x1f1.
     */
    public static final int emui_start_color = 0x7f0601ee;

    public static final int emui_start_color_dark = 0x7f0601ef;

    public static final int emui_start_color_translucent = 0x7f0601f0;

    public static final int emui_stroke_color = 0x7f0601f1;

    /**
     * The emui_subtab family fills 15 consecutive slots, 0x1f2 to 0x200. Its _line_on, _text_off
     * and _text_on groups each have three entries in base, _dark, _translucent order.
     */
    public static final int emui_subtab_bg = 0x7f0601f2;

    public static final int emui_subtab_bg_blur = 0x7f0601f3;

    public static final int emui_subtab_bg_blur_dark = 0x7f0601f4;

    public static final int emui_subtab_bg_blur_translucent = 0x7f0601f5;

    public static final int emui_subtab_bg_dark = 0x7f0601f6;

    public static final int emui_subtab_bg_translucent = 0x7f0601f7;

    public static final int emui_subtab_line_on = 0x7f0601f8;

    public static final int emui_subtab_line_on_dark = 0x7f0601f9;

    public static final int emui_subtab_line_on_translucent = 0x7f0601fa;

    public static final int emui_subtab_text_off = 0x7f0601fb;

    public static final int emui_subtab_text_off_dark = 0x7f0601fc;

    public static final int emui_subtab_text_off_translucent = 0x7f0601fd;

    public static final int emui_subtab_text_on = 0x7f0601fe;

    public static final int emui_subtab_text_on_dark = 0x7f0601ff;

    public static final int emui_subtab_text_on_translucent = 0x7f060200;

    public static final int emui_switch_bg_off = 0x7f060201;

    public static final int emui_switch_bg_off_dark = 0x7f060202;

    public static final int emui_switch_bg_off_translucent = 0x7f060203;

    public static final int emui_switch_outline_off = 0x7f060204;

    public static final int emui_switch_outline_off_dark = 0x7f060205;

    public static final int emui_switch_outline_off_translucent = 0x7f060206;

    /**
     * This _dark field has no bare or _translucent partner in this class. Its value 0x209 sits
     * after a one-slot jump from the switch family's 0x206 end.
     */
    public static final int emui_text_alert_dialog_list_item_dark = 0x7f060209;

    public static final int emui_text_disabled = 0x7f06020b;

    public static final int emui_text_disabled_dark = 0x7f06020c;

    public static final int emui_text_disabled_translucent = 0x7f06020d;

    public static final int emui_text_highlight_inverse = 0x7f06020e;

    public static final int emui_text_highlight_inverse_dark = 0x7f06020f;

    public static final int emui_text_highlight_inverse_translucent = 0x7f060210;

    public static final int emui_text_hint = 0x7f060211;

    public static final int emui_text_hint_dark = 0x7f060212;

    public static final int emui_text_hint_inverse = 0x7f060213;

    public static final int emui_text_hint_inverse_dark = 0x7f060214;

    public static final int emui_text_hint_inverse_translucent = 0x7f060215;

    public static final int emui_text_hint_translucent = 0x7f060216;

    public static final int emui_text_inverse_disable = 0x7f060217;

    public static final int emui_text_inverse_disable_dark = 0x7f060218;

    /**
     * The _translucent variant is 0x21a while _dark is 0x218, so no field in this class holds
     * 0x219. Two-slot steps like this occur inside a family as well as between families.
     */
    public static final int emui_text_inverse_disable_translucent = 0x7f06021a;

    public static final int emui_text_primary = 0x7f06021c;

    public static final int emui_text_primary_dark = 0x7f06021d;

    /**
     * This second blank final is assigned in the static block, like emui_functional_red. It is
     * read from Color2 at run time, can't be a switch case label, and lies in value between its
     * neighbours _dark (0x21d) and _inverse_dark (0x21f).
     */
    public static final int emui_text_primary_inverse;

    public static final int emui_text_primary_inverse_dark = 0x7f06021f;

    public static final int emui_text_primary_inverse_translucent = 0x7f060220;

    public static final int emui_text_primary_translucent = 0x7f060221;

    public static final int emui_text_secondary_inverse = 0x7f060222;

    public static final int emui_text_secondary_inverse_dark = 0x7f060223;

    public static final int emui_text_secondary_inverse_translucent = 0x7f060224;

    public static final int emui_text_tertiary_inverse = 0x7f060225;

    public static final int emui_text_tertiary_inverse_dark = 0x7f060226;

    public static final int emui_text_tertiary_inverse_translucent = 0x7f060227;

    public static final int emui_toast_bg = 0x7f060229;

    public static final int emui_toast_bg_dark = 0x7f06022a;

    public static final int emui_toast_bg_translucent = 0x7f06022b;

    public static final int emui_toggle_bg = 0x7f06022c;

    public static final int emui_toggle_bg_dark = 0x7f06022d;

    public static final int emui_toggle_bg_translucent = 0x7f06022e;

    /**
     * The emui_toolbar family fills 27 consecutive slots, 0x22f to 0x249 (0x249 − 0x22f + 1 = 0x1b
     * = 27). The _icon_* and _text_* groups each order _actived, _dark, _pressed, _translucent by
     * string.
     */
    public static final int emui_toolbar_bg = 0x7f06022f;

    public static final int emui_toolbar_bg_blur = 0x7f060230;

    public static final int emui_toolbar_bg_blur_dark = 0x7f060231;

    public static final int emui_toolbar_bg_blur_translucent = 0x7f060232;

    public static final int emui_toolbar_bg_dark = 0x7f060233;

    public static final int emui_toolbar_bg_translucent = 0x7f060234;

    public static final int emui_toolbar_icon = 0x7f060235;

    public static final int emui_toolbar_icon_actived = 0x7f060236;

    public static final int emui_toolbar_icon_actived_dark = 0x7f060237;

    public static final int emui_toolbar_icon_actived_translucent = 0x7f060238;

    public static final int emui_toolbar_icon_dark = 0x7f060239;

    public static final int emui_toolbar_icon_pressed = 0x7f06023a;

    public static final int emui_toolbar_icon_pressed_dark = 0x7f06023b;

    public static final int emui_toolbar_icon_pressed_translucent = 0x7f06023c;

    public static final int emui_toolbar_icon_translucent = 0x7f06023d;

    public static final int emui_toolbar_subbg = 0x7f06023e;

    public static final int emui_toolbar_subbg_dark = 0x7f06023f;

    public static final int emui_toolbar_subbg_translucent = 0x7f060240;

    public static final int emui_toolbar_text = 0x7f060241;

    public static final int emui_toolbar_text_actived = 0x7f060242;

    public static final int emui_toolbar_text_actived_dark = 0x7f060243;

    public static final int emui_toolbar_text_actived_translucent = 0x7f060244;

    public static final int emui_toolbar_text_dark = 0x7f060245;

    public static final int emui_toolbar_text_pressed = 0x7f060246;

    public static final int emui_toolbar_text_pressed_dark = 0x7f060247;

    public static final int emui_toolbar_text_pressed_translucent = 0x7f060248;

    public static final int emui_toolbar_text_translucent = 0x7f060249;

    /**
     * emui_white, 0x24a, is the last emui field. The next value jumps to 0x26a, so the emui
     * entries here span 0x2b to 0x24a with gaps.
     */
    public static final int emui_white = 0x7f06024a;

    /**
     * The hwadvancedcardview and hwedittext fields stand alone at 0x26a and 0x2ae, well apart from
     * each other and from their neighbours. No arithmetic links them to other fields.
     */
    public static final int hwadvancedcardview_background_color = 0x7f06026a;

    public static final int hwedittext_color_cursor = 0x7f0602ae;

    /**
     * The id_fa_color entries fill 84 consecutive slots, 0x30b through 0x35e, with no gaps. They
     * form 42 base/_dark pairs; unlike the emui families, none has a _translucent variant here.
     */
    public static final int id_fa_color_activated = 0x7f06030b;

    public static final int id_fa_color_activated_dark = 0x7f06030c;

    public static final int id_fa_color_alert = 0x7f06030d;

    public static final int id_fa_color_alert_dark = 0x7f06030e;

    public static final int id_fa_color_background = 0x7f06030f;

    public static final int id_fa_color_background_blur = 0x7f060310;

    public static final int id_fa_color_background_blur_dark = 0x7f060311;

    public static final int id_fa_color_background_dark = 0x7f060312;

    public static final int id_fa_color_click_effect = 0x7f060313;

    public static final int id_fa_color_click_effect_dark = 0x7f060314;

    public static final int id_fa_color_component_normal = 0x7f060315;

    public static final int id_fa_color_component_normal_dark = 0x7f060316;

    public static final int id_fa_color_connected = 0x7f060317;

    public static final int id_fa_color_connected_dark = 0x7f060318;

    public static final int id_fa_color_emphasize = 0x7f060319;

    public static final int id_fa_color_emphasize_dark = 0x7f06031a;

    public static final int id_fa_color_emphasize_outline = 0x7f06031b;

    public static final int id_fa_color_emphasize_outline_dark = 0x7f06031c;

    public static final int id_fa_color_foreground = 0x7f06031d;

    public static final int id_fa_color_foreground_contrary = 0x7f06031e;

    public static final int id_fa_color_foreground_contrary_dark = 0x7f06031f;

    public static final int id_fa_color_foreground_dark = 0x7f060320;

    public static final int id_fa_color_handup = 0x7f060321;

    public static final int id_fa_color_handup_dark = 0x7f060322;

    public static final int id_fa_color_icon = 0x7f060323;

    public static final int id_fa_color_icon_dark = 0x7f060324;

    public static final int id_fa_color_icon_fourth = 0x7f060325;

    public static final int id_fa_color_icon_fourth_dark = 0x7f060326;

    public static final int id_fa_color_icon_primary = 0x7f060327;

    public static final int id_fa_color_icon_primary_contrary = 0x7f060328;

    public static final int id_fa_color_icon_primary_contrary_dark = 0x7f060329;

    public static final int id_fa_color_icon_primary_dark = 0x7f06032a;

    public static final int id_fa_color_icon_secondary = 0x7f06032b;

    public static final int id_fa_color_icon_secondary_dark = 0x7f06032c;

    public static final int id_fa_color_icon_tertiary = 0x7f06032d;

    public static final int id_fa_color_icon_tertiary_dark = 0x7f06032e;

    public static final int id_fa_color_list_card_bg = 0x7f06032f;

    public static final int id_fa_color_list_card_bg_blur = 0x7f060330;

    public static final int id_fa_color_list_card_bg_blur_dark = 0x7f060331;

    public static final int id_fa_color_list_card_bg_dark = 0x7f060332;

    public static final int id_fa_color_list_separator = 0x7f060333;

    public static final int id_fa_color_list_separator_dark = 0x7f060334;

    /**
     * The palette names have no underscore before the number, but the order is still not numeric.
     * palette1 (0x335) is followed by palette10, 11 and 12 and their _dark fields, and
     * palette1_dark comes only at 0x33c because '0', '1' and '2' sort before '_'.
     */
    public static final int id_fa_color_palette1 = 0x7f060335;

    public static final int id_fa_color_palette10 = 0x7f060336;

    public static final int id_fa_color_palette10_dark = 0x7f060337;

    public static final int id_fa_color_palette11 = 0x7f060338;

    public static final int id_fa_color_palette11_dark = 0x7f060339;

    public static final int id_fa_color_palette12 = 0x7f06033a;

    public static final int id_fa_color_palette12_dark = 0x7f06033b;

    public static final int id_fa_color_palette1_dark = 0x7f06033c;

    public static final int id_fa_color_palette2 = 0x7f06033d;

    public static final int id_fa_color_palette2_dark = 0x7f06033e;

    public static final int id_fa_color_palette3 = 0x7f06033f;

    public static final int id_fa_color_palette3_dark = 0x7f060340;

    public static final int id_fa_color_palette4 = 0x7f060341;

    public static final int id_fa_color_palette4_dark = 0x7f060342;

    public static final int id_fa_color_palette5 = 0x7f060343;

    public static final int id_fa_color_palette5_dark = 0x7f060344;

    public static final int id_fa_color_palette6 = 0x7f060345;

    public static final int id_fa_color_palette6_dark = 0x7f060346;

    public static final int id_fa_color_palette7 = 0x7f060347;

    public static final int id_fa_color_palette7_dark = 0x7f060348;

    public static final int id_fa_color_palette8 = 0x7f060349;

    public static final int id_fa_color_palette8_dark = 0x7f06034a;

    public static final int id_fa_color_palette9 = 0x7f06034b;

    public static final int id_fa_color_palette9_dark = 0x7f06034c;

    public static final int id_fa_color_sub_background = 0x7f06034d;

    public static final int id_fa_color_sub_background_dark = 0x7f06034e;

    public static final int id_fa_color_text = 0x7f06034f;

    public static final int id_fa_color_text_activated = 0x7f060350;

    public static final int id_fa_color_text_activated_dark = 0x7f060351;

    public static final int id_fa_color_text_dark = 0x7f060352;

    public static final int id_fa_color_text_fourth = 0x7f060353;

    public static final int id_fa_color_text_fourth_dark = 0x7f060354;

    public static final int id_fa_color_text_primary = 0x7f060355;

    public static final int id_fa_color_text_primary_contrary = 0x7f060356;

    public static final int id_fa_color_text_primary_contrary_dark = 0x7f060357;

    public static final int id_fa_color_text_primary_dark = 0x7f060358;

    public static final int id_fa_color_text_secondary = 0x7f060359;

    public static final int id_fa_color_text_secondary_dark = 0x7f06035a;

    public static final int id_fa_color_text_tertiary = 0x7f06035b;

    public static final int id_fa_color_text_tertiary_dark = 0x7f06035c;

    public static final int id_fa_color_warning = 0x7f06035d;

    public static final int id_fa_color_warning_dark = 0x7f06035e;

    /**
     * After a jump from 0x35e, the two notification fields take 0x36e and 0x36f. 0x7f06036f
     * (2131100527) is the highest value in the class.
     */
    public static final int notification_action_color_filter = 0x7f06036e;

    public static final int notification_icon_bg_color = 0x7f06036f;

    static {
        // The static block runs once, when Color2 is initialized, and assigns the two blank
        // finals. Reading any other field never triggers that initialization, because those reads
        // are replaced by constants at compile time. Reading emui_functional_red or
        // emui_text_primary_inverse does trigger it. 0x7f060179 is 2131100025 in decimal.
        emui_functional_red = 0x7f060179;
        // 0x7f06021e is 2131100190 in decimal. It fits strictly between emui_text_primary_dark
        // (0x21d) and emui_text_primary_inverse_dark (0x21f), which keeps the values distinct and
        // in name order.
        emui_text_primary_inverse = 0x7f06021e;
    }

}
