/*
 * Holds a fixed table of named int constants, one per static final field, for other code to read
 * by name; no method here computes, checks or changes them. Every field but one is set by a hex
 * literal in its declaration, so it is a constant variable that the language substitutes into each
 * class that reads it. The one blank final field gets its value in the static initializer at the
 * bottom, and reading it is what makes this class initialize. No field can change after
 * initialization, so no state or call order needs to be managed.
 */
package app.resources5;

/**
 * Being final with only static members, the class cannot be subclassed and carries no instance
 * state; its implicit constructor still exists, but an instance gives access to nothing a plain
 * static reference does not. Fields are listed in the character order of their names, and their
 * values rise in that same listed order.
 */
public final class ColorResources {

    /**
     * Worked in decimal, 0x7f060004 is 2130706432 + 393216 + 4 = 2131099652, which is below
     * Integer.MAX_VALUE (2147483647). Like every literal in this class it is therefore a positive
     * int, and no sign handling is needed when these values are compared or stored.
     */
    public static final int androidx_core_ripple_material_light = 0x7f060004;

    /**
     * Values are not contiguous. This field is 0x7f060005, but the next one is 0x7f060028, a jump
     * of 0x23 (35). Code must never find a neighbouring field by adding or subtracting one from a
     * value.
     */
    public static final int androidx_core_secondary_text_default_material_light = 0x7f060005;

    /**
     * Because this field is a constant variable, a class that reads it has 0x7f060028 fixed into
     * it when that class is compiled. If the literal changes, callers see the new value only after
     * they are recompiled as well.
     */
    public static final int editor_cursor_dark = 0x7f060028;

    public static final int editor_cursor_dark_emphasize = 0x7f060029;

    public static final int editor_cursor_light = 0x7f06002a;

    /**
     * Offsets within a name family are not uniform. Here emui_accent is 0x2b in its low byte and
     * emui_accent_dark is 0x2c, but emui_accent_translucent is 0x33, eight higher. The inverse and
     * pressed fields sort between them, because 'i' and 'p' come before 't'. A suffixed variant
     * must be picked by naming its field, never by arithmetic on the base value.
     */
    public static final int emui_accent = 0x7f06002b;

    public static final int emui_accent_dark = 0x7f06002c;

    public static final int emui_accent_inverse = 0x7f06002d;

    public static final int emui_accent_inverse_dark = 0x7f06002e;

    public static final int emui_accent_inverse_translucent = 0x7f06002f;

    public static final int emui_accent_pressed = 0x7f060030;

    public static final int emui_accent_pressed_dark = 0x7f060031;

    public static final int emui_accent_pressed_translucent = 0x7f060032;

    public static final int emui_accent_translucent = 0x7f060033;

    /**
     * The value 0x7f060034 does not occur. emui_accent_translucent ends at 0x33 and this field
     * starts at 0x35, so code that loops over a numeric range would hit a value that matches no
     * field.
     */
    public static final int emui_activated = 0x7f060035;

    public static final int emui_activated_dark = 0x7f060036;

    /**
     * The _end fields sort before the _start fields here, because 'e' comes before 's'. As a
     * result, emui_activated_end (0x37) is lower than emui_activated_start (0x3a), even though the
     * start field might be expected to come first.
     */
    public static final int emui_activated_end = 0x7f060037;

    public static final int emui_activated_end_dark = 0x7f060038;

    public static final int emui_activated_end_translucent = 0x7f060039;

    public static final int emui_activated_start = 0x7f06003a;

    public static final int emui_activated_start_dark = 0x7f06003b;

    public static final int emui_activated_start_translucent = 0x7f06003c;

    public static final int emui_activated_translucent = 0x7f06003d;

    /**
     * In this family the _blur variants come right after the base field: bg 0x3e, then bg_blur
     * 0x3f, then bg_blur_dark 0x40. This follows from "_blur" sorting before "_dark" by character
     * order, so bg_dark lands later, at 0x42.
     */
    public static final int emui_appbar_bg = 0x7f06003e;

    public static final int emui_appbar_bg_blur = 0x7f06003f;

    public static final int emui_appbar_bg_blur_dark = 0x7f060040;

    public static final int emui_appbar_bg_blur_translucent = 0x7f060041;

    public static final int emui_appbar_bg_dark = 0x7f060042;

    public static final int emui_appbar_bg_translucent = 0x7f060043;

    public static final int emui_appbar_icon = 0x7f060044;

    public static final int emui_appbar_icon_dark = 0x7f060045;

    public static final int emui_appbar_icon_pressed = 0x7f060046;

    public static final int emui_appbar_icon_pressed_dark = 0x7f060047;

    public static final int emui_appbar_icon_pressed_translucent = 0x7f060048;

    public static final int emui_appbar_icon_translucent = 0x7f060049;

    public static final int emui_appbar_subbg = 0x7f06004a;

    public static final int emui_appbar_subbg_dark = 0x7f06004b;

    public static final int emui_appbar_subbg_translucent = 0x7f06004c;

    public static final int emui_appbar_subtitle = 0x7f06004d;

    public static final int emui_appbar_subtitle_dark = 0x7f06004e;

    public static final int emui_appbar_subtitle_translucent = 0x7f06004f;

    public static final int emui_appbar_title = 0x7f060050;

    public static final int emui_appbar_title_dark = 0x7f060051;

    public static final int emui_appbar_title_off = 0x7f060052;

    public static final int emui_appbar_title_off_dark = 0x7f060053;

    public static final int emui_appbar_title_off_translucent = 0x7f060054;

    public static final int emui_appbar_title_translucent = 0x7f060055;

    /**
     * Between emui_appbar_title_translucent (0x55) and this field (0x57), the value 0x56 is
     * skipped. Here too, the gap means no rule of base plus fixed step holds across families.
     */
    public static final int emui_badge_red = 0x7f060057;

    public static final int emui_badge_red_dark = 0x7f060058;

    public static final int emui_badge_red_translucent = 0x7f060059;

    /**
     * emui_black (0x5a) is followed by emui_bottombar_bg at 0x5d, so 0x5b and 0x5c belong to no
     * field. Any table keyed on these values must handle lookups that find nothing.
     */
    public static final int emui_black = 0x7f06005a;

    public static final int emui_bottombar_bg = 0x7f06005d;

    public static final int emui_bottombar_bg_blur = 0x7f06005e;

    public static final int emui_bottombar_bg_blur_dark = 0x7f06005f;

    public static final int emui_bottombar_bg_blur_translucent = 0x7f060060;

    public static final int emui_bottombar_bg_dark = 0x7f060061;

    public static final int emui_bottombar_bg_translucent = 0x7f060062;

    public static final int emui_bottombar_icon_off = 0x7f060063;

    /**
     * The auxcolor fields sit between icon_off (0x63) and icon_off_dark (0x6a), because "_a" sorts
     * before "_d". The _01 and _02 groups each hold base, _dark and _translucent, filling 0x64 to
     * 0x69.
     */
    public static final int emui_bottombar_icon_off_auxcolor_01 = 0x7f060064;

    public static final int emui_bottombar_icon_off_auxcolor_01_dark = 0x7f060065;

    public static final int emui_bottombar_icon_off_auxcolor_01_translucent = 0x7f060066;

    public static final int emui_bottombar_icon_off_auxcolor_02 = 0x7f060067;

    public static final int emui_bottombar_icon_off_auxcolor_02_dark = 0x7f060068;

    public static final int emui_bottombar_icon_off_auxcolor_02_translucent = 0x7f060069;

    public static final int emui_bottombar_icon_off_dark = 0x7f06006a;

    public static final int emui_bottombar_icon_off_translucent = 0x7f06006b;

    /**
     * The icon_on family repeats the icon_off layout, seven values higher in its first entries.
     * icon_off is 0x63 and icon_on is 0x6c, a difference of 9, because icon_off_translucent and
     * icon_off_dark also fall in between. Shared layouts do not give a shared offset.
     */
    public static final int emui_bottombar_icon_on = 0x7f06006c;

    public static final int emui_bottombar_icon_on_auxcolor_01 = 0x7f06006d;

    public static final int emui_bottombar_icon_on_auxcolor_01_dark = 0x7f06006e;

    public static final int emui_bottombar_icon_on_auxcolor_01_translucent = 0x7f06006f;

    public static final int emui_bottombar_icon_on_auxcolor_02 = 0x7f060070;

    public static final int emui_bottombar_icon_on_auxcolor_02_dark = 0x7f060071;

    public static final int emui_bottombar_icon_on_auxcolor_02_translucent = 0x7f060072;

    public static final int emui_bottombar_icon_on_dark = 0x7f060073;

    public static final int emui_bottombar_icon_on_translucent = 0x7f060074;

    public static final int emui_bottombar_subbg = 0x7f060075;

    public static final int emui_bottombar_subbg_blur = 0x7f060076;

    public static final int emui_bottombar_subbg_blur_dark = 0x7f060077;

    public static final int emui_bottombar_subbg_blur_translucent = 0x7f060078;

    public static final int emui_bottombar_subbg_dark = 0x7f060079;

    public static final int emui_bottombar_subbg_translucent = 0x7f06007a;

    public static final int emui_bottombar_text_off = 0x7f06007b;

    public static final int emui_bottombar_text_off_dark = 0x7f06007c;

    public static final int emui_bottombar_text_off_translucent = 0x7f06007d;

    public static final int emui_bottombar_text_on = 0x7f06007e;

    public static final int emui_bottombar_text_on_dark = 0x7f06007f;

    public static final int emui_bottombar_text_on_translucent = 0x7f060080;

    public static final int emui_bottomsheet_bg = 0x7f060081;

    public static final int emui_bottomsheet_bg_dark = 0x7f060082;

    public static final int emui_bottomsheet_bg_translucent = 0x7f060083;

    /**
     * There is a gap of four before this field, since the previous field ends at 0x83 and this one
     * is 0x88. Inside the family, _default_disabled (0x8a) sorts before _default_translucent
     * (0x8d), because 'd' comes before 't'.
     */
    public static final int emui_button_default = 0x7f060088;

    public static final int emui_button_default_dark = 0x7f060089;

    public static final int emui_button_default_disabled = 0x7f06008a;

    public static final int emui_button_default_disabled_dark = 0x7f06008b;

    public static final int emui_button_default_disabled_translucent = 0x7f06008c;

    public static final int emui_button_default_translucent = 0x7f06008d;

    /**
     * emui_card_bg is 0x93, and emui_card_panel_bg follows at 0x96. That is three higher because
     * the _dark and _translucent variants of card_bg sit between them.
     */
    public static final int emui_card_bg = 0x7f060093;

    public static final int emui_card_bg_dark = 0x7f060094;

    public static final int emui_card_bg_translucent = 0x7f060095;

    public static final int emui_card_panel_bg = 0x7f060096;

    public static final int emui_card_panel_bg_dark = 0x7f060097;

    public static final int emui_card_panel_bg_translucent = 0x7f060098;

    public static final int emui_center_color = 0x7f060099;

    public static final int emui_center_color_dark = 0x7f06009a;

    public static final int emui_center_color_translucent = 0x7f06009b;

    public static final int emui_clickeffic_default_color = 0x7f06009c;

    public static final int emui_clickeffic_default_color_dark = 0x7f06009d;

    public static final int emui_clickeffic_default_color_translucent = 0x7f06009e;

    /**
     * Character order puts '0' (0x30) and '1' (0x31) before '_' (0x5f). So emui_color_1 is 0x9f,
     * while emui_color_10 (0xa0) and emui_color_11 (0xa3) come before emui_color_1_dark (0xa6). A
     * sorted walk over these names does not run 1, 2, 3.
     */
    public static final int emui_color_1 = 0x7f06009f;

    public static final int emui_color_10 = 0x7f0600a0;

    public static final int emui_color_10_dark = 0x7f0600a1;

    public static final int emui_color_10_translucent = 0x7f0600a2;

    public static final int emui_color_11 = 0x7f0600a3;

    public static final int emui_color_11_dark = 0x7f0600a4;

    public static final int emui_color_11_translucent = 0x7f0600a5;

    /**
     * emui_color_1_dark is 0xa6, seven above emui_color_1 at 0x9f, because the entries for colors
     * 10 and 11 fall between them. By contrast, emui_color_2 (0xa8) and emui_color_2_dark (0xa9)
     * differ by one.
     */
    public static final int emui_color_1_dark = 0x7f0600a6;

    public static final int emui_color_1_translucent = 0x7f0600a7;

    public static final int emui_color_2 = 0x7f0600a8;

    public static final int emui_color_2_dark = 0x7f0600a9;

    public static final int emui_color_2_translucent = 0x7f0600aa;

    public static final int emui_color_3 = 0x7f0600ab;

    public static final int emui_color_3_dark = 0x7f0600ac;

    public static final int emui_color_3_translucent = 0x7f0600ad;

    public static final int emui_color_4 = 0x7f0600ae;

    public static final int emui_color_4_dark = 0x7f0600af;

    public static final int emui_color_4_translucent = 0x7f0600b0;

    public static final int emui_color_5 = 0x7f0600b1;

    public static final int emui_color_5_dark = 0x7f0600b2;

    public static final int emui_color_5_translucent = 0x7f0600b3;

    public static final int emui_color_6 = 0x7f0600b4;

    public static final int emui_color_6_dark = 0x7f0600b5;

    public static final int emui_color_6_translucent = 0x7f0600b6;

    public static final int emui_color_7 = 0x7f0600b7;

    public static final int emui_color_7_dark = 0x7f0600b8;

    public static final int emui_color_7_translucent = 0x7f0600b9;

    public static final int emui_color_8 = 0x7f0600ba;

    public static final int emui_color_8_dark = 0x7f0600bb;

    public static final int emui_color_8_translucent = 0x7f0600bc;

    public static final int emui_color_9 = 0x7f0600bd;

    public static final int emui_color_9_dark = 0x7f0600be;

    public static final int emui_color_9_translucent = 0x7f0600bf;

    public static final int emui_color_badge = 0x7f0600c0;

    public static final int emui_color_badge_dark = 0x7f0600c1;

    public static final int emui_color_badge_translucent = 0x7f0600c2;

    /**
     * The _floating fields sort between _dark and _translucent here: bg 0xc3, bg_dark 0xc4,
     * bg_floating 0xc5 to 0xc7, then bg_translucent 0xc8. The order is set by 'f' falling between
     * 'd' and 't'.
     */
    public static final int emui_color_bg = 0x7f0600c3;

    public static final int emui_color_bg_dark = 0x7f0600c4;

    public static final int emui_color_bg_floating = 0x7f0600c5;

    public static final int emui_color_bg_floating_dark = 0x7f0600c6;

    public static final int emui_color_bg_floating_translucent = 0x7f0600c7;

    public static final int emui_color_bg_translucent = 0x7f0600c8;

    public static final int emui_color_connected = 0x7f0600c9;

    public static final int emui_color_connected_dark = 0x7f0600ca;

    public static final int emui_color_connected_translucent = 0x7f0600cb;

    public static final int emui_color_divider_horizontal = 0x7f0600cc;

    public static final int emui_color_divider_horizontal_dark = 0x7f0600cd;

    public static final int emui_color_divider_horizontal_translucent = 0x7f0600ce;

    /**
     * The same numeric sorting applies to the fg series. emui_color_fg_1 is 0xd0 and
     * emui_color_fg_10 is 0xd1, but emui_color_fg_1_dark is 0xd7. emui_color_fg itself (0xcf) has
     * its _dark and _translucent variants much later, at 0xf1 and 0xf8, after all the numbered and
     * inverse fields.
     */
    public static final int emui_color_fg = 0x7f0600cf;

    public static final int emui_color_fg_1 = 0x7f0600d0;

    public static final int emui_color_fg_10 = 0x7f0600d1;

    public static final int emui_color_fg_10_dark = 0x7f0600d2;

    public static final int emui_color_fg_10_translucent = 0x7f0600d3;

    public static final int emui_color_fg_11 = 0x7f0600d4;

    public static final int emui_color_fg_11_dark = 0x7f0600d5;

    public static final int emui_color_fg_11_translucent = 0x7f0600d6;

    public static final int emui_color_fg_1_dark = 0x7f0600d7;

    public static final int emui_color_fg_1_translucent = 0x7f0600d8;

    public static final int emui_color_fg_2 = 0x7f0600d9;

    public static final int emui_color_fg_2_dark = 0x7f0600da;

    public static final int emui_color_fg_2_translucent = 0x7f0600db;

    public static final int emui_color_fg_3 = 0x7f0600dc;

    public static final int emui_color_fg_3_dark = 0x7f0600dd;

    public static final int emui_color_fg_3_translucent = 0x7f0600de;

    public static final int emui_color_fg_4 = 0x7f0600df;

    public static final int emui_color_fg_4_dark = 0x7f0600e0;

    public static final int emui_color_fg_4_translucent = 0x7f0600e1;

    public static final int emui_color_fg_5 = 0x7f0600e2;

    public static final int emui_color_fg_5_dark = 0x7f0600e3;

    public static final int emui_color_fg_5_translucent = 0x7f0600e4;

    public static final int emui_color_fg_6 = 0x7f0600e5;

    public static final int emui_color_fg_6_dark = 0x7f0600e6;

    public static final int emui_color_fg_6_translucent = 0x7f0600e7;

    public static final int emui_color_fg_7 = 0x7f0600e8;

    public static final int emui_color_fg_7_dark = 0x7f0600e9;

    public static final int emui_color_fg_7_translucent = 0x7f0600ea;

    public static final int emui_color_fg_8 = 0x7f0600eb;

    public static final int emui_color_fg_8_dark = 0x7f0600ec;

    public static final int emui_color_fg_8_translucent = 0x7f0600ed;

    public static final int emui_color_fg_9 = 0x7f0600ee;

    public static final int emui_color_fg_9_dark = 0x7f0600ef;

    public static final int emui_color_fg_9_translucent = 0x7f0600f0;

    public static final int emui_color_fg_dark = 0x7f0600f1;

    /**
     * Among inverse fields, _inverse_disable (0xf4) sorts before _inverse_translucent (0xf7) and
     * after _inverse_dark (0xf3), following 'd' < 't' and "dark" < "disable". The plain
     * emui_color_fg_translucent then closes the group at 0xf8.
     */
    public static final int emui_color_fg_inverse = 0x7f0600f2;

    public static final int emui_color_fg_inverse_dark = 0x7f0600f3;

    public static final int emui_color_fg_inverse_disable = 0x7f0600f4;

    public static final int emui_color_fg_inverse_disable_dark = 0x7f0600f5;

    public static final int emui_color_fg_inverse_disable_translucent = 0x7f0600f6;

    public static final int emui_color_fg_inverse_translucent = 0x7f0600f7;

    public static final int emui_color_fg_translucent = 0x7f0600f8;

    public static final int emui_color_fourth = 0x7f0600f9;

    public static final int emui_color_fourth_dark = 0x7f0600fa;

    public static final int emui_color_fourth_translucent = 0x7f0600fb;

    /**
     * The gray series has no _dark or _translucent fields in this class. Selection by suffix has
     * nothing to choose for these names. Here too gray_10 (0xfd) comes before gray_2 (0xfe) by
     * character order, ending with gray_9 at 0x105.
     */
    public static final int emui_color_gray_1 = 0x7f0600fc;

    public static final int emui_color_gray_10 = 0x7f0600fd;

    public static final int emui_color_gray_2 = 0x7f0600fe;

    public static final int emui_color_gray_3 = 0x7f0600ff;

    public static final int emui_color_gray_4 = 0x7f060100;

    public static final int emui_color_gray_5 = 0x7f060101;

    public static final int emui_color_gray_6 = 0x7f060102;

    public static final int emui_color_gray_7 = 0x7f060103;

    public static final int emui_color_gray_8 = 0x7f060104;

    public static final int emui_color_gray_9 = 0x7f060105;

    public static final int emui_color_handup = 0x7f060106;

    public static final int emui_color_handup_dark = 0x7f060107;

    public static final int emui_color_handup_translucent = 0x7f060108;

    public static final int emui_color_list_divider = 0x7f060109;

    public static final int emui_color_list_divider_dark = 0x7f06010a;

    public static final int emui_color_list_divider_translucent = 0x7f06010b;

    public static final int emui_color_primary = 0x7f06010c;

    public static final int emui_color_primary_dark = 0x7f06010d;

    public static final int emui_color_primary_translucent = 0x7f06010e;

    public static final int emui_color_progress = 0x7f06010f;

    public static final int emui_color_progress_dark = 0x7f060110;

    public static final int emui_color_progress_translucent = 0x7f060111;

    public static final int emui_color_secondary = 0x7f060112;

    public static final int emui_color_secondary_dark = 0x7f060113;

    public static final int emui_color_secondary_translucent = 0x7f060114;

    /**
     * This field stands at 0x115, between emui_color_secondary_translucent (0x114) and
     * emui_color_shadow (0x116), in keeping with the name order.
     */
    public static final int emui_color_selected_dark = 0x7f060115;

    public static final int emui_color_shadow = 0x7f060116;

    public static final int emui_color_shadow_dark = 0x7f060117;

    public static final int emui_color_shadow_translucent = 0x7f060118;

    public static final int emui_color_spinner_icon = 0x7f060119;

    public static final int emui_color_spinner_icon_dark = 0x7f06011a;

    public static final int emui_color_spinner_icon_translucent = 0x7f06011b;

    public static final int emui_color_subbg = 0x7f06011c;

    public static final int emui_color_subbg_dark = 0x7f06011d;

    public static final int emui_color_subbg_translucent = 0x7f06011e;

    public static final int emui_color_subheader_divider = 0x7f06011f;

    public static final int emui_color_subheader_divider_dark = 0x7f060120;

    public static final int emui_color_subheader_divider_translucent = 0x7f060121;

    public static final int emui_color_tertiary = 0x7f060122;

    public static final int emui_color_tertiary_dark = 0x7f060123;

    public static final int emui_color_tertiary_translucent = 0x7f060124;

    public static final int emui_color_text_highlight = 0x7f060125;

    public static final int emui_color_text_highlight_dark = 0x7f060126;

    public static final int emui_color_text_highlight_translucent = 0x7f060127;

    public static final int emui_color_text_primary = 0x7f060128;

    public static final int emui_color_text_primary_dark = 0x7f060129;

    public static final int emui_color_text_primary_translucent = 0x7f06012a;

    public static final int emui_color_text_secondary = 0x7f06012b;

    public static final int emui_color_text_secondary_dark = 0x7f06012c;

    public static final int emui_color_text_secondary_translucent = 0x7f06012d;

    public static final int emui_color_text_tertiary = 0x7f06012e;

    public static final int emui_color_text_tertiary_dark = 0x7f06012f;

    public static final int emui_color_text_tertiary_translucent = 0x7f060130;

    public static final int emui_color_tips_bg = 0x7f060131;

    public static final int emui_color_tips_bg_dark = 0x7f060132;

    public static final int emui_color_tips_bg_translucent = 0x7f060133;

    public static final int emui_color_tooltips_bg = 0x7f060134;

    public static final int emui_color_tooltips_bg_dark = 0x7f060135;

    public static final int emui_color_tooltips_bg_translucent = 0x7f060136;

    public static final int emui_color_warning = 0x7f060137;

    public static final int emui_color_warning_dark = 0x7f060138;

    public static final int emui_color_warning_translucent = 0x7f060139;

    /**
     * The _outline fields sit between focused_dark (0x13b) and focused_translucent (0x13f),
     * because 'o' comes before 't'. The base focused field is 0x13a, so the translucent variant is
     * five above it.
     */
    public static final int emui_control_focused = 0x7f06013a;

    public static final int emui_control_focused_dark = 0x7f06013b;

    public static final int emui_control_focused_outline = 0x7f06013c;

    public static final int emui_control_focused_outline_dark = 0x7f06013d;

    public static final int emui_control_focused_outline_translucent = 0x7f06013e;

    public static final int emui_control_focused_translucent = 0x7f06013f;

    public static final int emui_control_highlight = 0x7f060140;

    public static final int emui_control_highlight_dark = 0x7f060141;

    public static final int emui_control_highlight_translucent = 0x7f060142;

    public static final int emui_control_hover = 0x7f060143;

    public static final int emui_control_hover_dark = 0x7f060144;

    public static final int emui_control_hover_translucent = 0x7f060145;

    /**
     * The _disabled variants of control_normal come at 0x148 to 0x14a, between normal_dark (0x147)
     * and normal_translucent (0x14b).
     */
    public static final int emui_control_normal = 0x7f060146;

    public static final int emui_control_normal_dark = 0x7f060147;

    public static final int emui_control_normal_disabled = 0x7f060148;

    public static final int emui_control_normal_disabled_dark = 0x7f060149;

    public static final int emui_control_normal_disabled_translucent = 0x7f06014a;

    public static final int emui_control_normal_translucent = 0x7f06014b;

    public static final int emui_dialog_bg = 0x7f06014c;

    public static final int emui_dialog_bg_dark = 0x7f06014d;

    public static final int emui_dialog_bg_translucent = 0x7f06014e;

    /**
     * The values 0x14f and 0x150 are skipped after emui_dialog_bg_translucent (0x14e). This family
     * begins at 0x151.
     */
    public static final int emui_end_color = 0x7f060151;

    public static final int emui_end_color_dark = 0x7f060152;

    public static final int emui_end_color_translucent = 0x7f060153;

    public static final int emui_fab_bg_normal = 0x7f060154;

    public static final int emui_fab_bg_normal_dark = 0x7f060155;

    public static final int emui_fab_bg_normal_translucent = 0x7f060156;

    public static final int emui_fab_bg_pressed = 0x7f060157;

    public static final int emui_fab_bg_pressed_dark = 0x7f060158;

    public static final int emui_fab_bg_pressed_translucent = 0x7f060159;

    /**
     * fab_icon (0x15a) and fab_icon_translucent (0x162) lie eight apart, because the _end and
     * _start families, with their own _dark and _translucent fields, sort between "_dark" and
     * "_translucent".
     */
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
     * Here the _inverse variants sort between blue_dark (0x173) and blue_translucent (0x177).
     * functional_green follows at 0x178 as a single field with no suffixed partners in this class.
     */
    public static final int emui_functional_blue = 0x7f060172;

    public static final int emui_functional_blue_dark = 0x7f060173;

    public static final int emui_functional_blue_inverse = 0x7f060174;

    public static final int emui_functional_blue_inverse_dark = 0x7f060175;

    public static final int emui_functional_blue_inverse_translucent = 0x7f060176;

    public static final int emui_functional_blue_translucent = 0x7f060177;

    public static final int emui_functional_green = 0x7f060178;

    public static final int emui_functional_red = 0x7f060179;

    public static final int emui_functional_red_dark = 0x7f06017a;

    public static final int emui_functional_red_translucent = 0x7f06017b;

    /**
     * The values 0x17c to 0x17f are skipped after emui_functional_red_translucent (0x17b), so this
     * family starts at 0x180.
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
     * The mask families follow name order (light, regular, thick, thin), each with three fields,
     * covering 0x18d to 0x198 and skipping 0x18c. Their letter order does not match any order of
     * strength the names might suggest.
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

    public static final int emui_navigationbar_bg = 0x7f06019a;

    public static final int emui_navigationbar_bg_blur = 0x7f06019b;

    public static final int emui_navigationbar_bg_blur_dark = 0x7f06019c;

    public static final int emui_navigationbar_bg_blur_translucent = 0x7f06019d;

    public static final int emui_navigationbar_bg_dark = 0x7f06019e;

    public static final int emui_navigationbar_bg_translucent = 0x7f06019f;

    /**
     * Within this family, emui_primary_inverse_translucent is 0x1aa and emui_primary_translucent
     * is 0x1ac, so 0x1ab falls inside the family with no field. Even within one name family,
     * consecutive fields may differ by more than one.
     */
    public static final int emui_primary = 0x7f0601a6;

    public static final int emui_primary_dark = 0x7f0601a7;

    public static final int emui_primary_inverse = 0x7f0601a8;

    public static final int emui_primary_inverse_dark = 0x7f0601a9;

    public static final int emui_primary_inverse_translucent = 0x7f0601aa;

    public static final int emui_primary_translucent = 0x7f0601ac;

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
     * The _disable_only and _nodisable families of text_primary sit between text_primary_dark
     * (0x1c5) and text_primary_translucent (0x1cf), set by 'd', 'i' and 'n' coming before 't'.
     * This places the plain translucent variant ten above the base at 0x1c4.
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
     * The special_color numbers follow the same character order: special_color_1 (0x1d9), then
     * special_color_11 (0x1da), then special_color_1_dark (0x1dd). Only 1, 11, 2, 4, 7 and 9 are
     * declared in this series.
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
     * The values 0x1eb to 0x1ed are skipped after emui_special_color_9_translucent (0x1ea).
     */
    public static final int emui_start_color = 0x7f0601ee;

    public static final int emui_start_color_dark = 0x7f0601ef;

    public static final int emui_start_color_translucent = 0x7f0601f0;

    /**
     * This is one of the fields declared without any suffixed partner; the next family, subtab_bg,
     * starts at the very next value, 0x1f2.
     */
    public static final int emui_stroke_color = 0x7f0601f1;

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

    /**
     * Within this family, _dark is 0x218 and _translucent is 0x21a, with 0x219 unassigned between
     * them.
     */
    public static final int emui_text_inverse_disable = 0x7f060217;

    public static final int emui_text_inverse_disable_dark = 0x7f060218;

    public static final int emui_text_inverse_disable_translucent = 0x7f06021a;

    public static final int emui_text_primary = 0x7f06021c;

    public static final int emui_text_primary_dark = 0x7f06021d;

    public static final int emui_text_primary_inverse = 0x7f06021e;

    public static final int emui_text_primary_inverse_dark = 0x7f06021f;

    public static final int emui_text_primary_inverse_translucent = 0x7f060220;

    public static final int emui_text_primary_translucent = 0x7f060221;

    public static final int emui_text_secondary_inverse = 0x7f060222;

    public static final int emui_text_secondary_inverse_dark = 0x7f060223;

    public static final int emui_text_secondary_inverse_translucent = 0x7f060224;

    public static final int emui_text_tertiary_inverse = 0x7f060225;

    public static final int emui_text_tertiary_inverse_dark = 0x7f060226;

    public static final int emui_text_tertiary_inverse_translucent = 0x7f060227;

    /**
     * The values 0x228 and 0x7f06021b are both skipped around the text fields above, and 0x228
     * also precedes this field. The toast family occupies 0x229 to 0x22b.
     */
    public static final int emui_toast_bg = 0x7f060229;

    public static final int emui_toast_bg_dark = 0x7f06022a;

    public static final int emui_toast_bg_translucent = 0x7f06022b;

    public static final int emui_toggle_bg = 0x7f06022c;

    public static final int emui_toggle_bg_dark = 0x7f06022d;

    public static final int emui_toggle_bg_translucent = 0x7f06022e;

    public static final int emui_toolbar_bg = 0x7f06022f;

    public static final int emui_toolbar_bg_blur = 0x7f060230;

    public static final int emui_toolbar_bg_blur_dark = 0x7f060231;

    public static final int emui_toolbar_bg_blur_translucent = 0x7f060232;

    public static final int emui_toolbar_bg_dark = 0x7f060233;

    public static final int emui_toolbar_bg_translucent = 0x7f060234;

    public static final int emui_toolbar_icon = 0x7f060235;

    /**
     * The _actived variants sort right after toolbar_icon (0x235), at 0x236 to 0x238. That puts
     * toolbar_icon_dark at 0x239 and toolbar_icon_translucent at 0x23d, eight above the base.
     */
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

    /**
     * The toolbar_text family mirrors toolbar_icon: base 0x241, _actived 0x242 to 0x244, _dark
     * 0x245, _pressed 0x246 to 0x248, _translucent 0x249.
     */
    public static final int emui_toolbar_text = 0x7f060241;

    public static final int emui_toolbar_text_actived = 0x7f060242;

    public static final int emui_toolbar_text_actived_dark = 0x7f060243;

    public static final int emui_toolbar_text_actived_translucent = 0x7f060244;

    public static final int emui_toolbar_text_dark = 0x7f060245;

    public static final int emui_toolbar_text_pressed = 0x7f060246;

    public static final int emui_toolbar_text_pressed_dark = 0x7f060247;

    public static final int emui_toolbar_text_pressed_translucent = 0x7f060248;

    public static final int emui_toolbar_text_translucent = 0x7f060249;

    public static final int emui_white = 0x7f06024a;

    /**
     * There is a jump of 0x20 (32) from emui_white (0x24a) to this field (0x26a), and a further
     * jump to 0x2a7 for the next field.
     */
    public static final int hwadvancedcardview_background_color = 0x7f06026a;

    public static final int hwclickeffic_default_color_emui = 0x7f0602a7;

    public static final int hwclickeffic_default_color_emui_dark = 0x7f0602a8;

    public static final int hwedittext_bubble_error_stroke_color = 0x7f0602a9;

    public static final int hwedittext_bubble_error_stroke_color_dark = 0x7f0602aa;

    public static final int hwedittext_bubble_error_stroke_color_translucent = 0x7f0602ab;

    /**
     * The values 0x2ac, 0x2ad and 0x2ae run in order across this field, the blank final below and
     * the cursor field. The blank final's value is supplied only in the static initializer, yet it
     * still keeps the ascending sequence.
     */
    public static final int hwedittext_color_click = 0x7f0602ac;

    /**
     * Unlike the other fields, this is a blank final and not a constant variable. Its value is
     * read at run time from this class, so it cannot be used as a switch case label or an
     * annotation element value, and reading it triggers class initialization. The static
     * initializer must assign it exactly once, or the class will not compile.
     */
    public static final int hwedittext_color_control_highlight;

    public static final int hwedittext_color_cursor = 0x7f0602ae;

    public static final int hwedittext_color_cursor_dark = 0x7f0602af;

    public static final int hwedittext_color_cursor_translucent = 0x7f0602b0;

    public static final int hwedittext_color_error = 0x7f0602b1;

    public static final int hwedittext_color_error_dark = 0x7f0602b2;

    public static final int hwedittext_color_error_translucent = 0x7f0602b3;

    /**
     * This field is 0x2b4, directly after hwedittext_color_error_translucent (0x2b3), in keeping
     * with the name order.
     */
    public static final int hwedittext_color_hint_dark = 0x7f0602b4;

    public static final int hwedittext_linear_actived_color = 0x7f0602b5;

    public static final int hwedittext_linear_actived_color_dark = 0x7f0602b6;

    public static final int hwedittext_linear_actived_color_translucent = 0x7f0602b7;

    public static final int hwedittext_selector_text_color = 0x7f0602b8;

    public static final int hwedittext_selector_text_color_dark = 0x7f0602b9;

    public static final int hwedittext_selector_text_color_hint = 0x7f0602ba;

    public static final int hwedittext_selector_text_color_hint_dark = 0x7f0602bb;

    public static final int hwedittext_selector_text_color_hint_translucent = 0x7f0602bc;

    public static final int hwedittext_selector_text_color_translucent = 0x7f0602bd;

    /**
     * The id_fa fields come only in base and _dark pairs, with no _translucent variant, so most
     * pairs differ by one. activated is 0x30b and activated_dark is 0x30c. Where a longer name
     * sorts between them, as with foreground (0x31d) and foreground_dark (0x320), the gap is
     * larger.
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
     * Without an underscore before the number, palette1 still sorts before palette10, because
     * "palette1" is a prefix of it. palette10 (0x336) then comes before palette1_dark (0x33c),
     * because '0' comes before '_'. So palette1 and palette1_dark are seven apart.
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
     * The values 0x35f to 0x36d are skipped after id_fa_color_warning_dark (0x35e), fifteen in
     * all, before this field at 0x36e.
     */
    public static final int notification_action_color_filter = 0x7f06036e;

    public static final int notification_icon_bg_color = 0x7f06036f;

    public static final int primary_text_default_material_dark = 0x7f060371;

    /**
     * This is the final field listed, at 0x37a. It sits nine above
     * primary_text_default_material_dark (0x371), so the values between them belong to no field in
     * this class.
     */
    public static final int secondary_text_default_material_dark = 0x7f06037a;

    static {
        // This runs once, when the class is first initialized. Reading any of the
        // literal-initialized fields from another class does not cause that initialization,
        // because their values are already fixed in the reading class. Only a read of
        // hwedittext_color_control_highlight requires this block to have run.
        hwedittext_color_control_highlight = 0x7f0602ad;
    }

}
