/*
 * Holds a flat table of int identifiers, one public static final field per named color, which
 * other code reads by name through static access. Most fields are compile-time constants, so the
 * compiler copies their values into each class that reads them, and reading one does not load this
 * class. The four agd_ fields are blank finals set in the static block at the end, so reading one
 * of them initializes this class and fetches the stored value at run time. In declaration order
 * the values rise from 0x7f060000 to 0x7f06036f, following the character-by-character order of the
 * field names, with some values skipped.
 */
package app.agd.util;

/**
 * Declared final, so no subclass can exist; there are no methods and no mutable state, so there is
 * no call order to follow, and every field is fixed once class initialization has finished.
 */
public final class ColorIds {

    /**
     * Blank final: with no initializer here, Java requires the static block to assign it exactly
     * once, so deleting or duplicating that assignment is a compile error. It is not a constant
     * variable, so it cannot serve as a switch case label or annotation value, unlike the
     * literal-initialized fields below.
     */
    public static final int agd_downloadbutton_cancel_color;

    /**
     * Assigned 0x7f060001 in the static block, one above the field declared before it; comparing
     * it with == against any constant field below works, because both sides are plain ints.
     */
    public static final int agd_foreground_inverse;

    /**
     * A class compiled against this one reads this value from ColorIds at run time rather than
     * holding a copied literal, so a changed assignment in the static block reaches such readers
     * without recompiling them.
     */
    public static final int agd_primary_activated;

    /**
     * Last of the four blank finals; its assigned 0x7f060003 sits directly below the 0x7f060004 of
     * the next field, so the static-block values and the literal values form one rising sequence.
     */
    public static final int agd_text_color_primary;

    /**
     * First compile-time constant: its literal is copied into each class that reads it, so
     * changing it here has no effect on an already compiled reader until that reader is recompiled
     * too.
     */
    public static final int androidx_core_ripple_material_light = 0x7f060004;

    /**
     * After this 0x7f060005 the next field jumps to 0x7f060028, so neighbouring fields do not
     * always differ by one and no id can be reached by adding an offset to another.
     */
    public static final int androidx_core_secondary_text_default_material_light = 0x7f060005;

    /**
     * The editor_cursor_ trio runs 0x7f060028, 0x7f060029, 0x7f06002a in name order:
     * editor_cursor_dark comes before editor_cursor_dark_emphasize because a name that is a prefix
     * of another sorts first, and both come before editor_cursor_light.
     */
    public static final int editor_cursor_dark = 0x7f060028;

    public static final int editor_cursor_dark_emphasize = 0x7f060029;

    public static final int editor_cursor_light = 0x7f06002a;

    /**
     * Each base name and its _dark, _inverse, _pressed and _translucent forms get separate ids,
     * here 0x7f06002b for the base and 0x7f06002c for _dark; nothing in the values ties the forms
     * together, so code that picks a form must name that field directly.
     */
    public static final int emui_accent = 0x7f06002b;

    public static final int emui_accent_dark = 0x7f06002c;

    public static final int emui_accent_inverse = 0x7f06002d;

    public static final int emui_accent_inverse_dark = 0x7f06002e;

    public static final int emui_accent_inverse_translucent = 0x7f06002f;

    public static final int emui_accent_pressed = 0x7f060030;

    public static final int emui_accent_pressed_dark = 0x7f060031;

    public static final int emui_accent_pressed_translucent = 0x7f060032;

    /**
     * This 0x7f060033 is followed by 0x7f060035 at emui_activated, so 0x7f060034 is not used here;
     * a loop counting from one field to reach the next would produce an id no field holds.
     */
    public static final int emui_accent_translucent = 0x7f060033;

    /**
     * The suffix order here follows spelling: emui_activated (0x7f060035), _dark (0x7f060036),
     * _end (0x7f060037) and its forms, then _start (0x7f06003a) and its forms, then _translucent
     * (0x7f06003d), since 'd' < 'e' < 's' < 't'.
     */
    public static final int emui_activated = 0x7f060035;

    public static final int emui_activated_dark = 0x7f060036;

    public static final int emui_activated_end = 0x7f060037;

    public static final int emui_activated_end_dark = 0x7f060038;

    public static final int emui_activated_end_translucent = 0x7f060039;

    public static final int emui_activated_start = 0x7f06003a;

    public static final int emui_activated_start_dark = 0x7f06003b;

    public static final int emui_activated_start_translucent = 0x7f06003c;

    public static final int emui_activated_translucent = 0x7f06003d;

    /**
     * Within the emui_appbar_bg set the bare name comes first at 0x7f06003e, then bg_blur with its
     * _dark and _translucent forms from 0x7f06003f to 0x7f060041, and only then bg_dark at
     * 0x7f060042, because '_b' sorts before '_d'.
     */
    public static final int emui_appbar_bg = 0x7f06003e;

    public static final int emui_appbar_bg_blur = 0x7f06003f;

    public static final int emui_appbar_bg_blur_dark = 0x7f060040;

    public static final int emui_appbar_bg_blur_translucent = 0x7f060041;

    public static final int emui_appbar_bg_dark = 0x7f060042;

    public static final int emui_appbar_bg_translucent = 0x7f060043;

    /**
     * The icon set shows the same rule: icon (0x7f060044), icon_dark (0x7f060045), then
     * icon_pressed and its two forms (0x7f060046 to 0x7f060048), then icon_translucent
     * (0x7f060049).
     */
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

    /**
     * emui_appbar_title_off and its forms (0x7f060052 to 0x7f060054) fall between title_dark
     * (0x7f060051) and title_translucent (0x7f060055), because 'o' sorts between 'd' and 't'.
     */
    public static final int emui_appbar_title = 0x7f060050;

    public static final int emui_appbar_title_dark = 0x7f060051;

    public static final int emui_appbar_title_off = 0x7f060052;

    public static final int emui_appbar_title_off_dark = 0x7f060053;

    public static final int emui_appbar_title_off_translucent = 0x7f060054;

    public static final int emui_appbar_title_translucent = 0x7f060055;

    /**
     * The emui_badge_red triple runs 0x7f060057 to 0x7f060059; emui_black follows at 0x7f06005a,
     * and the next field, emui_bottombar_bg, holds 0x7f06005d, so 0x7f06005b and 0x7f06005c are
     * skipped.
     */
    public static final int emui_badge_red = 0x7f060057;

    public static final int emui_badge_red_dark = 0x7f060058;

    public static final int emui_badge_red_translucent = 0x7f060059;

    public static final int emui_black = 0x7f06005a;

    /**
     * bottombar_bg (0x7f06005d) is followed by its bg_blur forms (0x7f06005e to 0x7f060060) before
     * bg_dark (0x7f060061), the same layout as the appbar background set above.
     */
    public static final int emui_bottombar_bg = 0x7f06005d;

    public static final int emui_bottombar_bg_blur = 0x7f06005e;

    public static final int emui_bottombar_bg_blur_dark = 0x7f06005f;

    public static final int emui_bottombar_bg_blur_translucent = 0x7f060060;

    public static final int emui_bottombar_bg_dark = 0x7f060061;

    public static final int emui_bottombar_bg_translucent = 0x7f060062;

    /**
     * icon_off (0x7f060063) is followed by its auxcolor_01 and auxcolor_02 forms (0x7f060064 to
     * 0x7f060069) before icon_off_dark (0x7f06006a), because 'a' sorts before 'd'; within each
     * auxcolor pair '01' sorts before '02' digit by digit.
     */
    public static final int emui_bottombar_icon_off = 0x7f060063;

    public static final int emui_bottombar_icon_off_auxcolor_01 = 0x7f060064;

    public static final int emui_bottombar_icon_off_auxcolor_01_dark = 0x7f060065;

    public static final int emui_bottombar_icon_off_auxcolor_01_translucent = 0x7f060066;

    public static final int emui_bottombar_icon_off_auxcolor_02 = 0x7f060067;

    public static final int emui_bottombar_icon_off_auxcolor_02_dark = 0x7f060068;

    public static final int emui_bottombar_icon_off_auxcolor_02_translucent = 0x7f060069;

    public static final int emui_bottombar_icon_off_dark = 0x7f06006a;

    public static final int emui_bottombar_icon_off_translucent = 0x7f06006b;

    /**
     * The icon_on set repeats the icon_off layout one step later, from 0x7f06006c for the bare
     * name through 0x7f060074 for icon_on_translucent, with the auxcolor forms again placed before
     * _dark.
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

    /**
     * subbg (0x7f060075) precedes subbg_blur and its forms (0x7f060076 to 0x7f060078), which
     * precede subbg_dark (0x7f060079) and subbg_translucent (0x7f06007a).
     */
    public static final int emui_bottombar_subbg = 0x7f060075;

    public static final int emui_bottombar_subbg_blur = 0x7f060076;

    public static final int emui_bottombar_subbg_blur_dark = 0x7f060077;

    public static final int emui_bottombar_subbg_blur_translucent = 0x7f060078;

    public static final int emui_bottombar_subbg_dark = 0x7f060079;

    public static final int emui_bottombar_subbg_translucent = 0x7f06007a;

    /**
     * text_off and its forms take 0x7f06007b to 0x7f06007d and text_on takes 0x7f06007e to
     * 0x7f060080, since 'f' sorts before 'n' at the third letter of off and on.
     */
    public static final int emui_bottombar_text_off = 0x7f06007b;

    public static final int emui_bottombar_text_off_dark = 0x7f06007c;

    public static final int emui_bottombar_text_off_translucent = 0x7f06007d;

    public static final int emui_bottombar_text_on = 0x7f06007e;

    public static final int emui_bottombar_text_on_dark = 0x7f06007f;

    public static final int emui_bottombar_text_on_translucent = 0x7f060080;

    /**
     * The bottomsheet triple ends at 0x7f060083, and emui_button_default starts at 0x7f060088, so
     * four values in between are not used by any field here.
     */
    public static final int emui_bottomsheet_bg = 0x7f060081;

    public static final int emui_bottomsheet_bg_dark = 0x7f060082;

    public static final int emui_bottomsheet_bg_translucent = 0x7f060083;

    /**
     * button_default (0x7f060088) and _dark (0x7f060089) come before the _disabled forms
     * (0x7f06008a to 0x7f06008c), because 'a' in _dark sorts before 'i' in _disabled;
     * button_default_translucent closes the set at 0x7f06008d.
     */
    public static final int emui_button_default = 0x7f060088;

    public static final int emui_button_default_dark = 0x7f060089;

    public static final int emui_button_default_disabled = 0x7f06008a;

    public static final int emui_button_default_disabled_dark = 0x7f06008b;

    public static final int emui_button_default_disabled_translucent = 0x7f06008c;

    public static final int emui_button_default_translucent = 0x7f06008d;

    /**
     * emui_card_bg begins at 0x7f060093 after the button set ends at 0x7f06008d; card_bg and
     * card_panel_bg form two consecutive triples up to 0x7f060098.
     */
    public static final int emui_card_bg = 0x7f060093;

    public static final int emui_card_bg_dark = 0x7f060094;

    public static final int emui_card_bg_translucent = 0x7f060095;

    public static final int emui_card_panel_bg = 0x7f060096;

    public static final int emui_card_panel_bg_dark = 0x7f060097;

    public static final int emui_card_panel_bg_translucent = 0x7f060098;

    /**
     * emui_center_color sorts after emui_card_panel_bg_translucent because 'e' in center sorts
     * after 'a' in card, giving 0x7f060099 to 0x7f06009b.
     */
    public static final int emui_center_color = 0x7f060099;

    public static final int emui_center_color_dark = 0x7f06009a;

    public static final int emui_center_color_translucent = 0x7f06009b;

    /**
     * The clickeffic triple takes 0x7f06009c to 0x7f06009e, directly before the numbered
     * emui_color_ fields.
     */
    public static final int emui_clickeffic_default_color = 0x7f06009c;

    public static final int emui_clickeffic_default_color_dark = 0x7f06009d;

    public static final int emui_clickeffic_default_color_translucent = 0x7f06009e;

    /**
     * Numbered names sort as text, not as numbers: emui_color_1 (0x7f06009f) is followed by
     * emui_color_10 (0x7f0600a0) and emui_color_11 (0x7f0600a3), and only then by
     * emui_color_1_dark (0x7f0600a6), because '0' and '1' sort before '_'; emui_color_2 then
     * starts at 0x7f0600a8.
     */
    public static final int emui_color_1 = 0x7f06009f;

    public static final int emui_color_10 = 0x7f0600a0;

    public static final int emui_color_10_dark = 0x7f0600a1;

    public static final int emui_color_10_translucent = 0x7f0600a2;

    public static final int emui_color_11 = 0x7f0600a3;

    public static final int emui_color_11_dark = 0x7f0600a4;

    public static final int emui_color_11_translucent = 0x7f0600a5;

    public static final int emui_color_1_dark = 0x7f0600a6;

    public static final int emui_color_1_translucent = 0x7f0600a7;

    /**
     * From here each number 2 to 9 takes a run of three ids, base, _dark and _translucent, so
     * emui_color_9_translucent ends the numbered run at 0x7f0600bf.
     */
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

    /**
     * Letters sort after digits and after '_', so emui_color_badge (0x7f0600c0) follows the whole
     * numbered run rather than sitting among it.
     */
    public static final int emui_color_badge = 0x7f0600c0;

    public static final int emui_color_badge_dark = 0x7f0600c1;

    public static final int emui_color_badge_translucent = 0x7f0600c2;

    /**
     * emui_color_bg (0x7f0600c3) and bg_dark (0x7f0600c4) come before the bg_floating triple
     * (0x7f0600c5 to 0x7f0600c7), and bg_translucent trails at 0x7f0600c8, because 'd' < 'f' <
     * 't'.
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
     * The fg run mixes bare and numbered names: fg (0x7f0600cf), fg_1 (0x7f0600d0), fg_10 and
     * fg_11 with their forms (0x7f0600d1 to 0x7f0600d6), then fg_1_dark (0x7f0600d7), matching the
     * emui_color_ numbering above.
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

    /**
     * emui_color_fg_dark (0x7f0600f1) comes after every numbered fg name, since 'd' sorts after
     * all digits, and just before the fg_inverse set that starts at 0x7f0600f2.
     */
    public static final int emui_color_fg_dark = 0x7f0600f1;

    public static final int emui_color_fg_inverse = 0x7f0600f2;

    public static final int emui_color_fg_inverse_dark = 0x7f0600f3;

    /**
     * The fg_inverse_disable triple (0x7f0600f4 to 0x7f0600f6) sits between fg_inverse_dark
     * (0x7f0600f3) and fg_inverse_translucent (0x7f0600f7), because '_di' sorts after '_da' and
     * before '_t'.
     */
    public static final int emui_color_fg_inverse_disable = 0x7f0600f4;

    public static final int emui_color_fg_inverse_disable_dark = 0x7f0600f5;

    public static final int emui_color_fg_inverse_disable_translucent = 0x7f0600f6;

    public static final int emui_color_fg_inverse_translucent = 0x7f0600f7;

    public static final int emui_color_fg_translucent = 0x7f0600f8;

    public static final int emui_color_fourth = 0x7f0600f9;

    public static final int emui_color_fourth_dark = 0x7f0600fa;

    public static final int emui_color_fourth_translucent = 0x7f0600fb;

    /**
     * The gray fields have no _dark or _translucent forms and follow text order, so
     * emui_color_gray_10 (0x7f0600fd) sits between gray_1 (0x7f0600fc) and gray_2 (0x7f0600fe);
     * gray_9 ends the run at 0x7f060105.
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

    /**
     * emui_color_primary and its two forms take 0x7f06010c to 0x7f06010e; progress and secondary
     * follow as triples up to 0x7f060114.
     */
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
     * emui_color_shadow holds 0x7f060116 although secondary_translucent ends at 0x7f060114, so
     * 0x7f060115 is skipped between them.
     */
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

    /**
     * The text_ fields run highlight, primary, secondary, tertiary in spelling order, each with
     * its two forms, from 0x7f060125 to 0x7f060130.
     */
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

    /**
     * emui_color_warning's triple (0x7f060137 to 0x7f060139) is the last emui_color_ entry, just
     * before the emui_control_ set starting at 0x7f06013a.
     */
    public static final int emui_color_warning = 0x7f060137;

    public static final int emui_color_warning_dark = 0x7f060138;

    public static final int emui_color_warning_translucent = 0x7f060139;

    /**
     * control_focused (0x7f06013a) and _dark (0x7f06013b) precede the focused_outline triple
     * (0x7f06013c to 0x7f06013e), with focused_translucent at 0x7f06013f, because '_d' < '_o' <
     * '_t'.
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
     * control_normal's _disabled triple (0x7f060148 to 0x7f06014a) falls between normal_dark
     * (0x7f060147) and normal_translucent (0x7f06014b), the same layout as button_default above.
     */
    public static final int emui_control_normal = 0x7f060146;

    public static final int emui_control_normal_dark = 0x7f060147;

    public static final int emui_control_normal_disabled = 0x7f060148;

    public static final int emui_control_normal_disabled_dark = 0x7f060149;

    public static final int emui_control_normal_disabled_translucent = 0x7f06014a;

    public static final int emui_control_normal_translucent = 0x7f06014b;

    /**
     * The dialog_bg triple ends at 0x7f06014e, and the next field, emui_end_color, holds
     * 0x7f060151, so two values are skipped between them.
     */
    public static final int emui_dialog_bg = 0x7f06014c;

    public static final int emui_dialog_bg_dark = 0x7f06014d;

    public static final int emui_dialog_bg_translucent = 0x7f06014e;

    public static final int emui_end_color = 0x7f060151;

    public static final int emui_end_color_dark = 0x7f060152;

    public static final int emui_end_color_translucent = 0x7f060153;

    /**
     * The fab fields cover bg_normal, bg_pressed, icon with its _end and _start forms, and
     * shadow_end and shadow_start, taking 0x7f060154 to 0x7f060168 without a break.
     */
    public static final int emui_fab_bg_normal = 0x7f060154;

    public static final int emui_fab_bg_normal_dark = 0x7f060155;

    public static final int emui_fab_bg_normal_translucent = 0x7f060156;

    public static final int emui_fab_bg_pressed = 0x7f060157;

    public static final int emui_fab_bg_pressed_dark = 0x7f060158;

    public static final int emui_fab_bg_pressed_translucent = 0x7f060159;

    /**
     * fab_icon (0x7f06015a) and _dark (0x7f06015b) come before the _end triple (0x7f06015c to
     * 0x7f06015e) and the _start triple (0x7f06015f to 0x7f060161), and fab_icon_translucent comes
     * last at 0x7f060162.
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

    /**
     * The focused_color fields come in three numbered triples, 1, 2 and 3, from 0x7f060169 to
     * 0x7f060171; with single-digit numbers text order and numeric order agree.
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
     * functional_blue has an _inverse triple placed between _dark and _translucent;
     * functional_green has only a bare id, 0x7f060178, and functional_red resumes with a full
     * triple from 0x7f060179.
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
     * emui_inputbox_bg holds 0x7f060180 while functional_red_translucent holds 0x7f06017b, so four
     * values are skipped between them.
     */
    public static final int emui_inputbox_bg = 0x7f060180;

    public static final int emui_inputbox_bg_dark = 0x7f060181;

    public static final int emui_inputbox_bg_translucent = 0x7f060182;

    public static final int emui_inputbox_subbg = 0x7f060183;

    public static final int emui_inputbox_subbg_dark = 0x7f060184;

    public static final int emui_inputbox_subbg_translucent = 0x7f060185;

    /**
     * The list_separator_text triple takes 0x7f060189 to 0x7f06018b; the next field,
     * emui_mask_light, holds 0x7f06018d.
     */
    public static final int emui_list_separator_text = 0x7f060189;

    public static final int emui_list_separator_text_dark = 0x7f06018a;

    public static final int emui_list_separator_text_translucent = 0x7f06018b;

    /**
     * The mask fields follow spelling, not any scale: light (0x7f06018d), regular (0x7f060190),
     * thick (0x7f060193), thin (0x7f060196), since 'c' in thick sorts before 'n' in thin.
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
     * The navigationbar_bg set repeats the appbar background layout, bare name then bg_blur forms
     * then bg_dark and bg_translucent, from 0x7f06019a to 0x7f06019f.
     */
    public static final int emui_navigationbar_bg = 0x7f06019a;

    public static final int emui_navigationbar_bg_blur = 0x7f06019b;

    public static final int emui_navigationbar_bg_blur_dark = 0x7f06019c;

    public static final int emui_navigationbar_bg_blur_translucent = 0x7f06019d;

    public static final int emui_navigationbar_bg_dark = 0x7f06019e;

    public static final int emui_navigationbar_bg_translucent = 0x7f06019f;

    /**
     * emui_primary starts at 0x7f0601a6; primary_inverse and its forms take 0x7f0601a8 to
     * 0x7f0601aa, and primary_translucent holds 0x7f0601ac, so 0x7f0601ab is skipped.
     */
    public static final int emui_primary = 0x7f0601a6;

    public static final int emui_primary_dark = 0x7f0601a7;

    public static final int emui_primary_inverse = 0x7f0601a8;

    public static final int emui_primary_inverse_dark = 0x7f0601a9;

    public static final int emui_primary_inverse_translucent = 0x7f0601aa;

    public static final int emui_primary_translucent = 0x7f0601ac;

    /**
     * The emui_selector_ fields start at 0x7f0601af and run without a break through 0x7f0601d8,
     * each base name with _dark and _translucent forms.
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

    /**
     * The selector_text_primary set orders its suffixes by spelling: bare (0x7f0601c4), _dark
     * (0x7f0601c5), _disable_only (0x7f0601c6 to 0x7f0601c8), _inverse_disable_only (0x7f0601c9 to
     * 0x7f0601cb), _nodisable (0x7f0601cc to 0x7f0601ce), then _translucent (0x7f0601cf).
     */
    public static final int emui_selector_text_primary = 0x7f0601c4;

    public static final int emui_selector_text_primary_dark = 0x7f0601c5;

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

    /**
     * selector_text_secondary has a _nodisable triple but no _disable_only one, so its set spans
     * six ids, 0x7f0601d0 to 0x7f0601d5, against ten for selector_text_primary.
     */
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
     * Only the numbers 1, 11, 2, 4, 7 and 9 appear among special_color names, in that text order;
     * special_color_11 and its forms (0x7f0601da to 0x7f0601dc) come before special_color_1_dark
     * (0x7f0601dd).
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
     * emui_start_color starts at 0x7f0601ee after special_color_9_translucent at 0x7f0601ea, so
     * three values are skipped; emui_stroke_color has only a bare id, 0x7f0601f1.
     */
    public static final int emui_start_color = 0x7f0601ee;

    public static final int emui_start_color_dark = 0x7f0601ef;

    public static final int emui_start_color_translucent = 0x7f0601f0;

    public static final int emui_stroke_color = 0x7f0601f1;

    /**
     * The subtab fields cover bg with blur forms, line_on, text_off and text_on, from 0x7f0601f2
     * to 0x7f060200, with 'bg' < 'line' < 'text' setting the group order.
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

    /**
     * The switch fields give bg_off and outline_off one triple each, 0x7f060201 to 0x7f060206.
     */
    public static final int emui_switch_bg_off = 0x7f060201;

    public static final int emui_switch_bg_off_dark = 0x7f060202;

    public static final int emui_switch_bg_off_translucent = 0x7f060203;

    public static final int emui_switch_outline_off = 0x7f060204;

    public static final int emui_switch_outline_off_dark = 0x7f060205;

    public static final int emui_switch_outline_off_translucent = 0x7f060206;

    /**
     * Only a _dark form exists for this name, at 0x7f060209; there is no bare or _translucent
     * counterpart among these fields.
     */
    public static final int emui_text_alert_dialog_list_item_dark = 0x7f060209;

    public static final int emui_text_disabled = 0x7f06020b;

    public static final int emui_text_disabled_dark = 0x7f06020c;

    public static final int emui_text_disabled_translucent = 0x7f06020d;

    public static final int emui_text_highlight_inverse = 0x7f06020e;

    public static final int emui_text_highlight_inverse_dark = 0x7f06020f;

    public static final int emui_text_highlight_inverse_translucent = 0x7f060210;

    /**
     * text_hint (0x7f060211) and _dark (0x7f060212) come before the text_hint_inverse triple
     * (0x7f060213 to 0x7f060215), with text_hint_translucent last at 0x7f060216.
     */
    public static final int emui_text_hint = 0x7f060211;

    public static final int emui_text_hint_dark = 0x7f060212;

    public static final int emui_text_hint_inverse = 0x7f060213;

    public static final int emui_text_hint_inverse_dark = 0x7f060214;

    public static final int emui_text_hint_inverse_translucent = 0x7f060215;

    public static final int emui_text_hint_translucent = 0x7f060216;

    public static final int emui_text_inverse_disable = 0x7f060217;

    public static final int emui_text_inverse_disable_dark = 0x7f060218;

    /**
     * This field holds 0x7f06021a while the one before holds 0x7f060218, and the next,
     * emui_text_primary, holds 0x7f06021c, so two single values are skipped around it.
     */
    public static final int emui_text_inverse_disable_translucent = 0x7f06021a;

    public static final int emui_text_primary = 0x7f06021c;

    public static final int emui_text_primary_dark = 0x7f06021d;

    public static final int emui_text_primary_inverse = 0x7f06021e;

    public static final int emui_text_primary_inverse_dark = 0x7f06021f;

    public static final int emui_text_primary_inverse_translucent = 0x7f060220;

    public static final int emui_text_primary_translucent = 0x7f060221;

    /**
     * The secondary and tertiary inverse triples run from 0x7f060222 to 0x7f060227; there are no
     * bare emui_text_secondary or emui_text_tertiary fields here.
     */
    public static final int emui_text_secondary_inverse = 0x7f060222;

    public static final int emui_text_secondary_inverse_dark = 0x7f060223;

    public static final int emui_text_secondary_inverse_translucent = 0x7f060224;

    public static final int emui_text_tertiary_inverse = 0x7f060225;

    public static final int emui_text_tertiary_inverse_dark = 0x7f060226;

    public static final int emui_text_tertiary_inverse_translucent = 0x7f060227;

    /**
     * The toast_bg triple takes 0x7f060229 to 0x7f06022b, after a skip at 0x7f060228; toggle_bg
     * follows directly from 0x7f06022c.
     */
    public static final int emui_toast_bg = 0x7f060229;

    public static final int emui_toast_bg_dark = 0x7f06022a;

    public static final int emui_toast_bg_translucent = 0x7f06022b;

    public static final int emui_toggle_bg = 0x7f06022c;

    public static final int emui_toggle_bg_dark = 0x7f06022d;

    public static final int emui_toggle_bg_translucent = 0x7f06022e;

    /**
     * The toolbar fields start with a bg set laid out like appbar_bg, bare name then blur forms
     * then _dark and _translucent, from 0x7f06022f to 0x7f060234.
     */
    public static final int emui_toolbar_bg = 0x7f06022f;

    public static final int emui_toolbar_bg_blur = 0x7f060230;

    public static final int emui_toolbar_bg_blur_dark = 0x7f060231;

    public static final int emui_toolbar_bg_blur_translucent = 0x7f060232;

    public static final int emui_toolbar_bg_dark = 0x7f060233;

    public static final int emui_toolbar_bg_translucent = 0x7f060234;

    /**
     * toolbar_icon (0x7f060235) is followed by the icon_actived triple (0x7f060236 to 0x7f060238)
     * before icon_dark (0x7f060239), since 'a' sorts before 'd'; icon_pressed and icon_translucent
     * follow up to 0x7f06023d.
     */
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

    /**
     * The toolbar_text set repeats the toolbar_icon layout, from 0x7f060241 for the bare name to
     * 0x7f060249 for text_translucent.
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

    /**
     * emui_white (0x7f06024a) is the last emui_ field; the next field,
     * hwadvancedcardview_background_color, holds 0x7f06026a, the largest skip in this part of the
     * sequence.
     */
    public static final int emui_white = 0x7f06024a;

    public static final int hwadvancedcardview_background_color = 0x7f06026a;

    /**
     * The hwbutton_ fields run from 0x7f060275 to 0x7f0602a5 without a break; their names mix
     * several suffix patterns, so no fixed offset links a disabled form to its enabled name.
     */
    public static final int hwbutton_accent_dark_disable = 0x7f060275;

    public static final int hwbutton_accent_disable = 0x7f060276;

    public static final int hwbutton_bg_stroked_color_translucent = 0x7f060277;

    public static final int hwbutton_bg_stroked_color_translucent_disable = 0x7f060278;

    public static final int hwbutton_color_emui_accent_disable = 0x7f060279;

    public static final int hwbutton_color_emui_accent_disable_dark = 0x7f06027a;

    public static final int hwbutton_color_emui_accent_disable_translucent = 0x7f06027b;

    public static final int hwbutton_color_emui_disable_translucent = 0x7f06027c;

    public static final int hwbutton_color_fg_inverse_dark_disable = 0x7f06027d;

    public static final int hwbutton_color_fg_inverse_disable_translucent_disable = 0x7f06027e;

    public static final int hwbutton_color_fg_inverse_text_disable = 0x7f06027f;

    public static final int hwbutton_color_fg_inverse_translucent = 0x7f060280;

    public static final int hwbutton_default_disable_translucent = 0x7f060281;

    public static final int hwbutton_default_functional_blue_dark_disable = 0x7f060282;

    public static final int hwbutton_default_functional_blue_disable = 0x7f060283;

    public static final int hwbutton_default_pressed_color_layer = 0x7f060284;

    public static final int hwbutton_default_pressed_color_layer_dark = 0x7f060285;

    public static final int hwbutton_default_pressed_color_layer_translucent = 0x7f060286;

    public static final int hwbutton_default_translucent_disable = 0x7f060287;

    public static final int hwbutton_emphasize_emui_press_translucent = 0x7f060288;

    public static final int hwbutton_emphasize_pressed_color_layer = 0x7f060289;

    public static final int hwbutton_emphasize_pressed_color_layer_dark = 0x7f06028a;

    public static final int hwbutton_emphasize_pressed_color_layer_translucent = 0x7f06028b;

    public static final int hwbutton_focused_path_color = 0x7f06028c;

    public static final int hwbutton_focused_path_color_dark = 0x7f06028d;

    public static final int hwbutton_focused_path_color_translucent = 0x7f06028e;

    public static final int hwbutton_functional_blue_dark_disable = 0x7f06028f;

    public static final int hwbutton_functional_blue_disable = 0x7f060290;

    public static final int hwbutton_functional_blue_translucent_disable = 0x7f060291;

    public static final int hwbutton_functional_red_dark_disable = 0x7f060292;

    public static final int hwbutton_functional_red_disable = 0x7f060293;

    public static final int hwbutton_functional_red_translucent_disable = 0x7f060294;

    /**
     * hwbutton_selector_color_default_emui has only a _dark form at 0x7f060296 and no _translucent
     * form, while the emphasize set that follows has all three, 0x7f060297 to 0x7f060299.
     */
    public static final int hwbutton_selector_color_default_emui = 0x7f060295;

    public static final int hwbutton_selector_color_default_emui_dark = 0x7f060296;

    public static final int hwbutton_selector_color_emphasize_emui = 0x7f060297;

    public static final int hwbutton_selector_color_emphasize_emui_dark = 0x7f060298;

    public static final int hwbutton_selector_color_emphasize_emui_translucent = 0x7f060299;

    public static final int hwbutton_selector_text_emphasize_emui = 0x7f06029a;

    public static final int hwbutton_selector_text_emphasize_emui_dark = 0x7f06029b;

    public static final int hwbutton_selector_text_emphasize_emui_translucent = 0x7f06029c;

    public static final int hwbutton_selector_text_normal_emui = 0x7f06029d;

    public static final int hwbutton_selector_text_normal_emui_dark = 0x7f06029e;

    public static final int hwbutton_selector_text_normal_emui_translucent = 0x7f06029f;

    public static final int hwbutton_selector_text_warning = 0x7f0602a0;

    public static final int hwbutton_selector_text_warning_dark = 0x7f0602a1;

    public static final int hwbutton_selector_text_warning_translucent = 0x7f0602a2;

    public static final int hwbutton_text_emphasize_emui_translucent = 0x7f0602a3;

    public static final int hwbutton_text_emphasize_emui_translucent_disable = 0x7f0602a4;

    public static final int hwbutton_text_primary_inverse_translucent_disable = 0x7f0602a5;

    /**
     * hwclickeffic_default_color_emui holds 0x7f0602a7, skipping 0x7f0602a6 after the hwbutton
     * run; hwedittext_color_cursor follows at 0x7f0602ae.
     */
    public static final int hwclickeffic_default_color_emui = 0x7f0602a7;

    public static final int hwclickeffic_default_color_emui_dark = 0x7f0602a8;

    public static final int hwedittext_color_cursor = 0x7f0602ae;

    /**
     * The hwprogressbar_ fields span 0x7f0602c5 to 0x7f0602d0; flicker_color at 0x7f0602cb has
     * only a bare id, and indeterminate_color has a _dark form but no _translucent one.
     */
    public static final int hwprogressbar_background_color = 0x7f0602c5;

    public static final int hwprogressbar_background_color_dark = 0x7f0602c6;

    public static final int hwprogressbar_background_color_translucent = 0x7f0602c7;

    public static final int hwprogressbar_first_progress_color = 0x7f0602c8;

    public static final int hwprogressbar_first_progress_color_dark = 0x7f0602c9;

    public static final int hwprogressbar_first_progress_color_transcent = 0x7f0602ca;

    public static final int hwprogressbar_flicker_color = 0x7f0602cb;

    public static final int hwprogressbar_indeterminate_color = 0x7f0602cc;

    public static final int hwprogressbar_indeterminate_color_dark = 0x7f0602cd;

    public static final int hwprogressbar_secondary_progress_color = 0x7f0602ce;

    public static final int hwprogressbar_secondary_progress_color_dark = 0x7f0602cf;

    public static final int hwprogressbar_secondary_progress_color_translucent = 0x7f0602d0;

    /**
     * hwprogressbutton_bg has no bare id, only _dark, _light and _translucent forms at 0x7f0602d1
     * to 0x7f0602d3; progress and text follow the same three-suffix pattern further down.
     */
    public static final int hwprogressbutton_bg_dark = 0x7f0602d1;

    public static final int hwprogressbutton_bg_light = 0x7f0602d2;

    public static final int hwprogressbutton_bg_translucent = 0x7f0602d3;

    public static final int hwprogressbutton_click_effect_color = 0x7f0602d4;

    public static final int hwprogressbutton_color = 0x7f0602d5;

    public static final int hwprogressbutton_progress_dark = 0x7f0602d6;

    public static final int hwprogressbutton_progress_light = 0x7f0602d7;

    public static final int hwprogressbutton_progress_translucent = 0x7f0602d8;

    /**
     * The four selector_button_text forms take 0x7f0602d9 to 0x7f0602dc in spelling order: dark,
     * emphasize, light, translucent.
     */
    public static final int hwprogressbutton_selector_button_text_dark = 0x7f0602d9;

    public static final int hwprogressbutton_selector_button_text_emphasize = 0x7f0602da;

    public static final int hwprogressbutton_selector_button_text_light = 0x7f0602db;

    public static final int hwprogressbutton_selector_button_text_translucent = 0x7f0602dc;

    public static final int hwprogressbutton_selector_progressbar_bg = 0x7f0602dd;

    public static final int hwprogressbutton_selector_progressbar_bg_dark = 0x7f0602de;

    public static final int hwprogressbutton_selector_progressbar_bg_translucent = 0x7f0602df;

    /**
     * This selector set names its light form _normal rather than _light, so it sorts between _dark
     * (0x7f0602e0) and _translucent (0x7f0602e2) at 0x7f0602e1.
     */
    public static final int hwprogressbutton_selector_progressbar_progress_dark = 0x7f0602e0;

    public static final int hwprogressbutton_selector_progressbar_progress_normal = 0x7f0602e1;

    public static final int hwprogressbutton_selector_progressbar_progress_translucent = 0x7f0602e2;

    public static final int hwprogressbutton_text_dark = 0x7f0602e3;

    public static final int hwprogressbutton_text_emphasize_color = 0x7f0602e4;

    public static final int hwprogressbutton_text_emphasize_disabled = 0x7f0602e5;

    public static final int hwprogressbutton_text_light = 0x7f0602e6;

    public static final int hwprogressbutton_text_translucent = 0x7f0602e7;

    /**
     * The id_fa_color_ fields come in bare/_dark pairs with no _translucent forms, running from
     * 0x7f06030b to 0x7f06035e.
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

    /**
     * foreground (0x7f06031d) is followed by the foreground_contrary pair (0x7f06031e, 0x7f06031f)
     * before foreground_dark (0x7f060320), because 'c' sorts before 'd'.
     */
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

    /**
     * icon_primary (0x7f060327) is followed by the icon_primary_contrary pair (0x7f060328,
     * 0x7f060329) before icon_primary_dark (0x7f06032a), the same layout as foreground above.
     */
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
     * Palette numbers are joined to the word without '_', yet still sort as text: palette1
     * (0x7f060335), palette10 (0x7f060336), palette11, palette12, then palette1_dark (0x7f06033c),
     * since digits sort before '_'.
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

    /**
     * id_fa_color_text (0x7f06034f) is followed by text_activated (0x7f060350) before text_dark
     * (0x7f060352), so the bare name and its _dark form are not adjacent.
     */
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
     * market_install_color_gray_1 has only a bare id, 0x7f06035f, placed directly after the last
     * id_fa_color_ field.
     */
    public static final int market_install_color_gray_1 = 0x7f06035f;

    /**
     * The notification_ pair holds 0x7f06036e and 0x7f06036f, the two largest values here, after a
     * skip from 0x7f06035f.
     */
    public static final int notification_action_color_filter = 0x7f06036e;

    public static final int notification_icon_bg_color = 0x7f06036f;

    // Assigned at class initialization rather than as compile-time constants.
    static {
        // Each blank final gets its single assignment here, in declaration order, yielding
        // 0x7f060000 to 0x7f060003; these statements run once, during class initialization, which
        // a read of any of these four fields from another class triggers.
        agd_downloadbutton_cancel_color = 0x7f060000;
        agd_foreground_inverse = 0x7f060001;
        agd_primary_activated = 0x7f060002;
        agd_text_color_primary = 0x7f060003;
    }

}
