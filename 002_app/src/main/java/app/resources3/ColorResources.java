/*
 * Maps color names to fixed int constants, grouped by name prefix such as cardview_,
 * editor_cursor_, emui_, hwadvancedcardview_, hwclickeffic_, hwedittext_, id_fa_ and
 * notification_. ColorResources has no methods and no instance state, only public static final int
 * fields, so callers read a value as ColorResources.name and there is no call order to follow.
 * Every initializer is an int literal, which makes each field a Java constant variable: classes
 * that read one get the number copied in when they compile, so changing a value here means
 * recompiling them too. Values rise in the same order as the names sort, with gaps, and no two
 * fields share a value.
 */
package app.resources3;

/**
 * Being final, the class cannot be subclassed. It declares no constructor, so Java gives it a
 * public no-argument one; an instance carries nothing, because every member is static. The fields
 * are constant variables that never change after class initialization, so reads from any thread
 * see the same numbers. Because they are compile-time constants and all distinct, they can serve
 * as case labels in one switch without a duplicate-label error. Nothing here turns a number into a
 * color; the code that reads a value decides what it selects.
 */
public final class ColorResources {
   /**
    * The four cardview_ constants take the consecutive values 2131099655 to 2131099658. The next
    * field jumps to 2131099688, a gap of 30, so no code may derive one field from another by
    * adding a fixed offset.
    */
   public final static int cardview_dark_background = 2131099655;
   public final static int cardview_light_background = 2131099656;
   public final static int cardview_shadow_end_color = 2131099657;
   public final static int cardview_shadow_start_color = 2131099658;
   /**
    * The three editor_cursor_ values run 2131099688 to 2131099690 in name order.
    * editor_cursor_dark_emphasize sorts between editor_cursor_dark and editor_cursor_light because
    * the shorter name is a prefix of the longer one and therefore comes first. The dark stem has
    * two constants and the light stem has one.
    */
   public final static int editor_cursor_dark = 2131099688;
   public final static int editor_cursor_dark_emphasize = 2131099689;
   public final static int editor_cursor_light = 2131099690;
   /**
    * The emui_ constants, which run down to emui_white, make up most of the class. Many stems come
    * as three fields, name, name_dark and name_translucent, but these are three independent ints.
    * Nothing in this class links them, so any code that picks one of the three must make that
    * choice itself, for example with a switch over the three constants. The nine emui_accent_
    * values are consecutive, 2131099691 to 2131099699.
    */
   public final static int emui_accent = 2131099691;
   public final static int emui_accent_dark = 2131099692;
   public final static int emui_accent_inverse = 2131099693;
   public final static int emui_accent_inverse_dark = 2131099694;
   public final static int emui_accent_inverse_translucent = 2131099695;
   public final static int emui_accent_pressed = 2131099696;
   public final static int emui_accent_pressed_dark = 2131099697;
   public final static int emui_accent_pressed_translucent = 2131099698;
   public final static int emui_accent_translucent = 2131099699;
   /**
    * emui_activated starts at 2131099701, while emui_accent_translucent just above ends at
    * 2131099699. Because a number is skipped, subtracting these two neighbouring fields gives 2,
    * not 1. A difference between two fields therefore tells only which one comes first, not how
    * many names lie between them.
    */
   public final static int emui_activated = 2131099701;
   public final static int emui_activated_dark = 2131099702;
   public final static int emui_activated_end = 2131099703;
   public final static int emui_activated_end_dark = 2131099704;
   public final static int emui_activated_end_translucent = 2131099705;
   public final static int emui_activated_start = 2131099706;
   public final static int emui_activated_start_dark = 2131099707;
   public final static int emui_activated_start_translucent = 2131099708;
   public final static int emui_activated_translucent = 2131099709;
   /**
    * The emui_appbar_ block fills 24 consecutive values, 2131099710 through 2131099733, one per
    * line. Qualifiers such as _blur, _off and _pressed come before the _dark or _translucent
    * ending, which gives names like emui_appbar_bg_blur_dark. Name sorting also puts
    * emui_appbar_bg_blur (2131099711) ahead of emui_appbar_bg_dark (2131099714).
    */
   public final static int emui_appbar_bg = 2131099710;
   public final static int emui_appbar_bg_blur = 2131099711;
   public final static int emui_appbar_bg_blur_dark = 2131099712;
   public final static int emui_appbar_bg_blur_translucent = 2131099713;
   public final static int emui_appbar_bg_dark = 2131099714;
   public final static int emui_appbar_bg_translucent = 2131099715;
   public final static int emui_appbar_icon = 2131099716;
   public final static int emui_appbar_icon_dark = 2131099717;
   public final static int emui_appbar_icon_pressed = 2131099718;
   public final static int emui_appbar_icon_pressed_dark = 2131099719;
   public final static int emui_appbar_icon_pressed_translucent = 2131099720;
   public final static int emui_appbar_icon_translucent = 2131099721;
   public final static int emui_appbar_subbg = 2131099722;
   public final static int emui_appbar_subbg_dark = 2131099723;
   public final static int emui_appbar_subbg_translucent = 2131099724;
   public final static int emui_appbar_subtitle = 2131099725;
   public final static int emui_appbar_subtitle_dark = 2131099726;
   public final static int emui_appbar_subtitle_translucent = 2131099727;
   public final static int emui_appbar_title = 2131099728;
   public final static int emui_appbar_title_dark = 2131099729;
   public final static int emui_appbar_title_off = 2131099730;
   public final static int emui_appbar_title_off_dark = 2131099731;
   public final static int emui_appbar_title_off_translucent = 2131099732;
   public final static int emui_appbar_title_translucent = 2131099733;
   /**
    * emui_badge_red has _dark and _translucent partners. emui_black, at 2131099738, stands alone,
    * and so do emui_white, emui_functional_green, emui_stroke_color and the emui_color_gray_
    * series: none of these has a _dark or _translucent field in this class.
    */
   public final static int emui_badge_red = 2131099735;
   public final static int emui_badge_red_dark = 2131099736;
   public final static int emui_badge_red_translucent = 2131099737;
   public final static int emui_black = 2131099738;
   /**
    * emui_bottombar_ holds 36 consecutive values, 2131099741 to 2131099776. Its icon names add an
    * _auxcolor_01 or _auxcolor_02 level, and 'a' sorts before 'd'. That is why
    * emui_bottombar_icon_off_auxcolor_01 (2131099748) comes ahead of emui_bottombar_icon_off_dark
    * (2131099754), which separates the plain off icon from its own dark partner.
    */
   public final static int emui_bottombar_bg = 2131099741;
   public final static int emui_bottombar_bg_blur = 2131099742;
   public final static int emui_bottombar_bg_blur_dark = 2131099743;
   public final static int emui_bottombar_bg_blur_translucent = 2131099744;
   public final static int emui_bottombar_bg_dark = 2131099745;
   public final static int emui_bottombar_bg_translucent = 2131099746;
   public final static int emui_bottombar_icon_off = 2131099747;
   public final static int emui_bottombar_icon_off_auxcolor_01 = 2131099748;
   public final static int emui_bottombar_icon_off_auxcolor_01_dark = 2131099749;
   public final static int emui_bottombar_icon_off_auxcolor_01_translucent = 2131099750;
   public final static int emui_bottombar_icon_off_auxcolor_02 = 2131099751;
   public final static int emui_bottombar_icon_off_auxcolor_02_dark = 2131099752;
   public final static int emui_bottombar_icon_off_auxcolor_02_translucent = 2131099753;
   public final static int emui_bottombar_icon_off_dark = 2131099754;
   public final static int emui_bottombar_icon_off_translucent = 2131099755;
   public final static int emui_bottombar_icon_on = 2131099756;
   public final static int emui_bottombar_icon_on_auxcolor_01 = 2131099757;
   public final static int emui_bottombar_icon_on_auxcolor_01_dark = 2131099758;
   public final static int emui_bottombar_icon_on_auxcolor_01_translucent = 2131099759;
   public final static int emui_bottombar_icon_on_auxcolor_02 = 2131099760;
   public final static int emui_bottombar_icon_on_auxcolor_02_dark = 2131099761;
   public final static int emui_bottombar_icon_on_auxcolor_02_translucent = 2131099762;
   public final static int emui_bottombar_icon_on_dark = 2131099763;
   public final static int emui_bottombar_icon_on_translucent = 2131099764;
   public final static int emui_bottombar_subbg = 2131099765;
   public final static int emui_bottombar_subbg_blur = 2131099766;
   public final static int emui_bottombar_subbg_blur_dark = 2131099767;
   public final static int emui_bottombar_subbg_blur_translucent = 2131099768;
   public final static int emui_bottombar_subbg_dark = 2131099769;
   public final static int emui_bottombar_subbg_translucent = 2131099770;
   public final static int emui_bottombar_text_off = 2131099771;
   public final static int emui_bottombar_text_off_dark = 2131099772;
   public final static int emui_bottombar_text_off_translucent = 2131099773;
   public final static int emui_bottombar_text_on = 2131099774;
   public final static int emui_bottombar_text_on_dark = 2131099775;
   public final static int emui_bottombar_text_on_translucent = 2131099776;
   /**
    * The emui_bottomsheet_bg trio holds 2131099777 to 2131099779. The following
    * emui_button_default starts at 2131099784, five higher, so these blocks are not packed end to
    * end.
    */
   public final static int emui_bottomsheet_bg = 2131099777;
   public final static int emui_bottomsheet_bg_dark = 2131099778;
   public final static int emui_bottomsheet_bg_translucent = 2131099779;
   /**
    * In the emui_button_default_ set, _disabled sorts between _dark and _translucent. The values
    * are 2131099784 for the stem, 2131099785 for _dark, 2131099786 to 2131099788 for the _disabled
    * trio, and 2131099789 for the stem's _translucent. As a result, a stem and its translucent
    * partner can sit five numbers apart.
    */
   public final static int emui_button_default = 2131099784;
   public final static int emui_button_default_dark = 2131099785;
   public final static int emui_button_default_disabled = 2131099786;
   public final static int emui_button_default_disabled_dark = 2131099787;
   public final static int emui_button_default_disabled_translucent = 2131099788;
   public final static int emui_button_default_translucent = 2131099789;
   /**
    * emui_card_bg (2131099795 to 2131099797) sorts before emui_card_panel_bg (2131099798 to
    * 2131099800) because "bg" precedes "panel". Both are plain triples of stem, _dark and
    * _translucent.
    */
   public final static int emui_card_bg = 2131099795;
   public final static int emui_card_bg_dark = 2131099796;
   public final static int emui_card_bg_translucent = 2131099797;
   public final static int emui_card_panel_bg = 2131099798;
   public final static int emui_card_panel_bg_dark = 2131099799;
   public final static int emui_card_panel_bg_translucent = 2131099800;
   /**
    * emui_clickeffic_default_color keeps the spelling clickeffic. The
    * hwclickeffic_default_color_emui pair further down uses the same stem but holds different
    * numbers, 2131100327 and 2131100328, so the two names cannot stand in for each other.
    */
   public final static int emui_center_color = 2131099801;
   public final static int emui_center_color_dark = 2131099802;
   public final static int emui_center_color_translucent = 2131099803;
   public final static int emui_clickeffic_default_color = 2131099804;
   public final static int emui_clickeffic_default_color_dark = 2131099805;
   public final static int emui_clickeffic_default_color_translucent = 2131099806;
   /**
    * The numbered emui_color_ series sorts by characters, not by number. emui_color_1 is
    * 2131099807, emui_color_10 is 2131099808, and emui_color_1_dark comes only at 2131099814,
    * after every 10 and 11 field, because '0' and '1' sort before '_'. So emui_color_2
    * (2131099816) is larger than emui_color_10 (2131099808), and the digit in a name does not
    * predict its value.
    */
   public final static int emui_color_1 = 2131099807;
   public final static int emui_color_10 = 2131099808;
   public final static int emui_color_10_dark = 2131099809;
   public final static int emui_color_10_translucent = 2131099810;
   public final static int emui_color_11 = 2131099811;
   public final static int emui_color_11_dark = 2131099812;
   public final static int emui_color_11_translucent = 2131099813;
   public final static int emui_color_1_dark = 2131099814;
   public final static int emui_color_1_translucent = 2131099815;
   public final static int emui_color_2 = 2131099816;
   public final static int emui_color_2_dark = 2131099817;
   public final static int emui_color_2_translucent = 2131099818;
   public final static int emui_color_3 = 2131099819;
   public final static int emui_color_3_dark = 2131099820;
   public final static int emui_color_3_translucent = 2131099821;
   public final static int emui_color_4 = 2131099822;
   public final static int emui_color_4_dark = 2131099823;
   public final static int emui_color_4_translucent = 2131099824;
   public final static int emui_color_5 = 2131099825;
   public final static int emui_color_5_dark = 2131099826;
   public final static int emui_color_5_translucent = 2131099827;
   public final static int emui_color_6 = 2131099828;
   public final static int emui_color_6_dark = 2131099829;
   public final static int emui_color_6_translucent = 2131099830;
   public final static int emui_color_7 = 2131099831;
   public final static int emui_color_7_dark = 2131099832;
   public final static int emui_color_7_translucent = 2131099833;
   public final static int emui_color_8 = 2131099834;
   public final static int emui_color_8_dark = 2131099835;
   public final static int emui_color_8_translucent = 2131099836;
   public final static int emui_color_9 = 2131099837;
   public final static int emui_color_9_dark = 2131099838;
   public final static int emui_color_9_translucent = 2131099839;
   /**
    * emui_color_bg_floating (2131099845) follows emui_color_bg_dark (2131099844) because 'd' sorts
    * before 'f'. The plain emui_color_bg_translucent lands after the floating trio, at 2131099848.
    */
   public final static int emui_color_badge = 2131099840;
   public final static int emui_color_badge_dark = 2131099841;
   public final static int emui_color_badge_translucent = 2131099842;
   public final static int emui_color_bg = 2131099843;
   public final static int emui_color_bg_dark = 2131099844;
   public final static int emui_color_bg_floating = 2131099845;
   public final static int emui_color_bg_floating_dark = 2131099846;
   public final static int emui_color_bg_floating_translucent = 2131099847;
   public final static int emui_color_bg_translucent = 2131099848;
   public final static int emui_color_connected = 2131099849;
   public final static int emui_color_connected_dark = 2131099850;
   public final static int emui_color_connected_translucent = 2131099851;
   public final static int emui_color_divider_horizontal = 2131099852;
   public final static int emui_color_divider_horizontal_dark = 2131099853;
   public final static int emui_color_divider_horizontal_translucent = 2131099854;
   /**
    * The stem emui_color_fg and its partners lie far apart. The stem is 2131099855, its _dark is
    * 2131099889 and its _translucent is 2131099896, because the whole numbered emui_color_fg_1 to
    * _11 series and the _inverse fields sort between them. Code that expects a stem's partners to
    * sit next to it would pick the wrong field.
    */
   public final static int emui_color_fg = 2131099855;
   public final static int emui_color_fg_1 = 2131099856;
   public final static int emui_color_fg_10 = 2131099857;
   public final static int emui_color_fg_10_dark = 2131099858;
   public final static int emui_color_fg_10_translucent = 2131099859;
   public final static int emui_color_fg_11 = 2131099860;
   public final static int emui_color_fg_11_dark = 2131099861;
   public final static int emui_color_fg_11_translucent = 2131099862;
   public final static int emui_color_fg_1_dark = 2131099863;
   public final static int emui_color_fg_1_translucent = 2131099864;
   public final static int emui_color_fg_2 = 2131099865;
   public final static int emui_color_fg_2_dark = 2131099866;
   public final static int emui_color_fg_2_translucent = 2131099867;
   public final static int emui_color_fg_3 = 2131099868;
   public final static int emui_color_fg_3_dark = 2131099869;
   public final static int emui_color_fg_3_translucent = 2131099870;
   public final static int emui_color_fg_4 = 2131099871;
   public final static int emui_color_fg_4_dark = 2131099872;
   public final static int emui_color_fg_4_translucent = 2131099873;
   public final static int emui_color_fg_5 = 2131099874;
   public final static int emui_color_fg_5_dark = 2131099875;
   public final static int emui_color_fg_5_translucent = 2131099876;
   public final static int emui_color_fg_6 = 2131099877;
   public final static int emui_color_fg_6_dark = 2131099878;
   public final static int emui_color_fg_6_translucent = 2131099879;
   public final static int emui_color_fg_7 = 2131099880;
   public final static int emui_color_fg_7_dark = 2131099881;
   public final static int emui_color_fg_7_translucent = 2131099882;
   public final static int emui_color_fg_8 = 2131099883;
   public final static int emui_color_fg_8_dark = 2131099884;
   public final static int emui_color_fg_8_translucent = 2131099885;
   public final static int emui_color_fg_9 = 2131099886;
   public final static int emui_color_fg_9_dark = 2131099887;
   public final static int emui_color_fg_9_translucent = 2131099888;
   public final static int emui_color_fg_dark = 2131099889;
   /**
    * The emui_color_fg_inverse_ fields nest a _disable level. emui_color_fg_inverse_disable and
    * its two partners (2131099892 to 2131099894) sit between emui_color_fg_inverse_dark
    * (2131099891) and emui_color_fg_inverse_translucent (2131099895).
    */
   public final static int emui_color_fg_inverse = 2131099890;
   public final static int emui_color_fg_inverse_dark = 2131099891;
   public final static int emui_color_fg_inverse_disable = 2131099892;
   public final static int emui_color_fg_inverse_disable_dark = 2131099893;
   public final static int emui_color_fg_inverse_disable_translucent = 2131099894;
   public final static int emui_color_fg_inverse_translucent = 2131099895;
   public final static int emui_color_fg_translucent = 2131099896;
   public final static int emui_color_fourth = 2131099897;
   public final static int emui_color_fourth_dark = 2131099898;
   public final static int emui_color_fourth_translucent = 2131099899;
   /**
    * The ten emui_color_gray_ constants are consecutive, 2131099900 to 2131099909, and have no
    * _dark or _translucent fields. gray_10 sorts second, so emui_color_gray_10 is 2131099901 and
    * emui_color_gray_9 is the largest, 2131099909.
    */
   public final static int emui_color_gray_1 = 2131099900;
   public final static int emui_color_gray_10 = 2131099901;
   public final static int emui_color_gray_2 = 2131099902;
   public final static int emui_color_gray_3 = 2131099903;
   public final static int emui_color_gray_4 = 2131099904;
   public final static int emui_color_gray_5 = 2131099905;
   public final static int emui_color_gray_6 = 2131099906;
   public final static int emui_color_gray_7 = 2131099907;
   public final static int emui_color_gray_8 = 2131099908;
   public final static int emui_color_gray_9 = 2131099909;
   public final static int emui_color_handup = 2131099910;
   public final static int emui_color_handup_dark = 2131099911;
   public final static int emui_color_handup_translucent = 2131099912;
   public final static int emui_color_list_divider = 2131099913;
   public final static int emui_color_list_divider_dark = 2131099914;
   public final static int emui_color_list_divider_translucent = 2131099915;
   public final static int emui_color_primary = 2131099916;
   public final static int emui_color_primary_dark = 2131099917;
   public final static int emui_color_primary_translucent = 2131099918;
   public final static int emui_color_progress = 2131099919;
   public final static int emui_color_progress_dark = 2131099920;
   public final static int emui_color_progress_translucent = 2131099921;
   public final static int emui_color_secondary = 2131099922;
   public final static int emui_color_secondary_dark = 2131099923;
   public final static int emui_color_secondary_translucent = 2131099924;
   /**
    * emui_color_selected_dark, at 2131099925, has no plain emui_color_selected or
    * emui_color_selected_translucent field in this class. Code that strips the _dark ending to
    * find a stem would find no matching field for it.
    */
   public final static int emui_color_selected_dark = 2131099925;
   public final static int emui_color_shadow = 2131099926;
   public final static int emui_color_shadow_dark = 2131099927;
   public final static int emui_color_shadow_translucent = 2131099928;
   public final static int emui_color_spinner_icon = 2131099929;
   public final static int emui_color_spinner_icon_dark = 2131099930;
   public final static int emui_color_spinner_icon_translucent = 2131099931;
   public final static int emui_color_subbg = 2131099932;
   public final static int emui_color_subbg_dark = 2131099933;
   public final static int emui_color_subbg_translucent = 2131099934;
   public final static int emui_color_subheader_divider = 2131099935;
   public final static int emui_color_subheader_divider_dark = 2131099936;
   public final static int emui_color_subheader_divider_translucent = 2131099937;
   public final static int emui_color_tertiary = 2131099938;
   public final static int emui_color_tertiary_dark = 2131099939;
   public final static int emui_color_tertiary_translucent = 2131099940;
   /**
    * The emui_color_text_ trios (highlight, primary, secondary, tertiary) form a consecutive run,
    * 2131099941 to 2131099952. They are distinct from the emui_text_ and emui_selector_text_
    * fields of similar names below; for instance, emui_color_text_primary is 2131099944 while
    * emui_text_primary is 2131100188.
    */
   public final static int emui_color_text_highlight = 2131099941;
   public final static int emui_color_text_highlight_dark = 2131099942;
   public final static int emui_color_text_highlight_translucent = 2131099943;
   public final static int emui_color_text_primary = 2131099944;
   public final static int emui_color_text_primary_dark = 2131099945;
   public final static int emui_color_text_primary_translucent = 2131099946;
   public final static int emui_color_text_secondary = 2131099947;
   public final static int emui_color_text_secondary_dark = 2131099948;
   public final static int emui_color_text_secondary_translucent = 2131099949;
   public final static int emui_color_text_tertiary = 2131099950;
   public final static int emui_color_text_tertiary_dark = 2131099951;
   public final static int emui_color_text_tertiary_translucent = 2131099952;
   public final static int emui_color_tips_bg = 2131099953;
   public final static int emui_color_tips_bg_dark = 2131099954;
   public final static int emui_color_tips_bg_translucent = 2131099955;
   public final static int emui_color_tooltips_bg = 2131099956;
   public final static int emui_color_tooltips_bg_dark = 2131099957;
   public final static int emui_color_tooltips_bg_translucent = 2131099958;
   public final static int emui_color_warning = 2131099959;
   public final static int emui_color_warning_dark = 2131099960;
   public final static int emui_color_warning_translucent = 2131099961;
   /**
    * In the emui_control_ set, the _outline and _disabled levels sort into the middle of their
    * stem's trio. emui_control_focused is 2131099962 and its _dark is 2131099963, then come the
    * three _outline fields, and only then does emui_control_focused_translucent follow, at
    * 2131099967.
    */
   public final static int emui_control_focused = 2131099962;
   public final static int emui_control_focused_dark = 2131099963;
   public final static int emui_control_focused_outline = 2131099964;
   public final static int emui_control_focused_outline_dark = 2131099965;
   public final static int emui_control_focused_outline_translucent = 2131099966;
   public final static int emui_control_focused_translucent = 2131099967;
   public final static int emui_control_highlight = 2131099968;
   public final static int emui_control_highlight_dark = 2131099969;
   public final static int emui_control_highlight_translucent = 2131099970;
   public final static int emui_control_hover = 2131099971;
   public final static int emui_control_hover_dark = 2131099972;
   public final static int emui_control_hover_translucent = 2131099973;
   public final static int emui_control_normal = 2131099974;
   public final static int emui_control_normal_dark = 2131099975;
   public final static int emui_control_normal_disabled = 2131099976;
   public final static int emui_control_normal_disabled_dark = 2131099977;
   public final static int emui_control_normal_disabled_translucent = 2131099978;
   public final static int emui_control_normal_translucent = 2131099979;
   /**
    * The emui_dialog_bg trio ends at 2131099982, and emui_end_color starts at 2131099985. The two
    * skipped numbers mean that values inside a prefix family are not always contiguous, even
    * though they keep rising.
    */
   public final static int emui_dialog_bg = 2131099980;
   public final static int emui_dialog_bg_dark = 2131099981;
   public final static int emui_dialog_bg_translucent = 2131099982;
   public final static int emui_end_color = 2131099985;
   public final static int emui_end_color_dark = 2131099986;
   public final static int emui_end_color_translucent = 2131099987;
   /**
    * The emui_fab_ block covers 21 consecutive values, 2131099988 to 2131100008. The _start and
    * _end qualifiers sort by name, so _end comes first: emui_fab_icon_end is 2131099996 and
    * emui_fab_icon_start is 2131099999.
    */
   public final static int emui_fab_bg_normal = 2131099988;
   public final static int emui_fab_bg_normal_dark = 2131099989;
   public final static int emui_fab_bg_normal_translucent = 2131099990;
   public final static int emui_fab_bg_pressed = 2131099991;
   public final static int emui_fab_bg_pressed_dark = 2131099992;
   public final static int emui_fab_bg_pressed_translucent = 2131099993;
   public final static int emui_fab_icon = 2131099994;
   public final static int emui_fab_icon_dark = 2131099995;
   public final static int emui_fab_icon_end = 2131099996;
   public final static int emui_fab_icon_end_dark = 2131099997;
   public final static int emui_fab_icon_end_translucent = 2131099998;
   public final static int emui_fab_icon_start = 2131099999;
   public final static int emui_fab_icon_start_dark = 2131100000;
   public final static int emui_fab_icon_start_translucent = 2131100001;
   public final static int emui_fab_icon_translucent = 2131100002;
   public final static int emui_fab_shadow_end = 2131100003;
   public final static int emui_fab_shadow_end_dark = 2131100004;
   public final static int emui_fab_shadow_end_translucent = 2131100005;
   public final static int emui_fab_shadow_start = 2131100006;
   public final static int emui_fab_shadow_start_dark = 2131100007;
   public final static int emui_fab_shadow_start_translucent = 2131100008;
   public final static int emui_focused_color_1 = 2131100009;
   public final static int emui_focused_color_1_dark = 2131100010;
   public final static int emui_focused_color_1_translucent = 2131100011;
   public final static int emui_focused_color_2 = 2131100012;
   public final static int emui_focused_color_2_dark = 2131100013;
   public final static int emui_focused_color_2_translucent = 2131100014;
   public final static int emui_focused_color_3 = 2131100015;
   public final static int emui_focused_color_3_dark = 2131100016;
   public final static int emui_focused_color_3_translucent = 2131100017;
   /**
    * emui_functional_blue has an extra _inverse trio placed before its _translucent partner
    * (2131100020 to 2131100022, then 2131100023). emui_functional_green is a single field, and
    * emui_functional_red is a plain trio.
    */
   public final static int emui_functional_blue = 2131100018;
   public final static int emui_functional_blue_dark = 2131100019;
   public final static int emui_functional_blue_inverse = 2131100020;
   public final static int emui_functional_blue_inverse_dark = 2131100021;
   public final static int emui_functional_blue_inverse_translucent = 2131100022;
   public final static int emui_functional_blue_translucent = 2131100023;
   public final static int emui_functional_green = 2131100024;
   public final static int emui_functional_red = 2131100025;
   public final static int emui_functional_red_dark = 2131100026;
   public final static int emui_functional_red_translucent = 2131100027;
   /**
    * The emui_inputbox_ fields start at 2131100032, five above emui_functional_red_translucent at
    * 2131100027. The bg and subbg trios are consecutive with each other.
    */
   public final static int emui_inputbox_bg = 2131100032;
   public final static int emui_inputbox_bg_dark = 2131100033;
   public final static int emui_inputbox_bg_translucent = 2131100034;
   public final static int emui_inputbox_subbg = 2131100035;
   public final static int emui_inputbox_subbg_dark = 2131100036;
   public final static int emui_inputbox_subbg_translucent = 2131100037;
   public final static int emui_list_separator_text = 2131100041;
   public final static int emui_list_separator_text_dark = 2131100042;
   public final static int emui_list_separator_text_translucent = 2131100043;
   /**
    * The four emui_mask_ stems appear in alphabetical order, light, regular, thick and thin, each
    * as a trio from 2131100045 to 2131100056. Value order follows that name order and nothing
    * else.
    */
   public final static int emui_mask_light = 2131100045;
   public final static int emui_mask_light_dark = 2131100046;
   public final static int emui_mask_light_translucent = 2131100047;
   public final static int emui_mask_regular = 2131100048;
   public final static int emui_mask_regular_dark = 2131100049;
   public final static int emui_mask_regular_translucent = 2131100050;
   public final static int emui_mask_thick = 2131100051;
   public final static int emui_mask_thick_dark = 2131100052;
   public final static int emui_mask_thick_translucent = 2131100053;
   public final static int emui_mask_thin = 2131100054;
   public final static int emui_mask_thin_dark = 2131100055;
   public final static int emui_mask_thin_translucent = 2131100056;
   public final static int emui_navigationbar_bg = 2131100058;
   public final static int emui_navigationbar_bg_blur = 2131100059;
   public final static int emui_navigationbar_bg_blur_dark = 2131100060;
   public final static int emui_navigationbar_bg_blur_translucent = 2131100061;
   public final static int emui_navigationbar_bg_dark = 2131100062;
   public final static int emui_navigationbar_bg_translucent = 2131100063;
   /**
    * emui_primary_inverse_translucent is 2131100074 and emui_primary_translucent is 2131100076, so
    * 2131100075 is skipped inside this family. Code that counts on a fixed step between partners
    * would land on no field.
    */
   public final static int emui_primary = 2131100070;
   public final static int emui_primary_dark = 2131100071;
   public final static int emui_primary_inverse = 2131100072;
   public final static int emui_primary_inverse_dark = 2131100073;
   public final static int emui_primary_inverse_translucent = 2131100074;
   public final static int emui_primary_translucent = 2131100076;
   /**
    * The emui_selector_ block holds 42 consecutive values, 2131100079 to 2131100120. Its names
    * repeat stems used elsewhere, but with their own numbers: emui_selector_color_primary is
    * 2131100085, while emui_color_primary is 2131099916.
    */
   public final static int emui_selector_button_default = 2131100079;
   public final static int emui_selector_button_default_dark = 2131100080;
   public final static int emui_selector_button_default_translucent = 2131100081;
   public final static int emui_selector_color_fourth = 2131100082;
   public final static int emui_selector_color_fourth_dark = 2131100083;
   public final static int emui_selector_color_fourth_translucent = 2131100084;
   public final static int emui_selector_color_primary = 2131100085;
   public final static int emui_selector_color_primary_dark = 2131100086;
   public final static int emui_selector_color_primary_translucent = 2131100087;
   public final static int emui_selector_color_secondary = 2131100088;
   public final static int emui_selector_color_secondary_dark = 2131100089;
   public final static int emui_selector_color_secondary_translucent = 2131100090;
   public final static int emui_selector_color_tertiary = 2131100091;
   public final static int emui_selector_color_tertiary_dark = 2131100092;
   public final static int emui_selector_color_tertiary_translucent = 2131100093;
   public final static int emui_selector_control_normal = 2131100094;
   public final static int emui_selector_control_normal_dark = 2131100095;
   public final static int emui_selector_control_normal_translucent = 2131100096;
   public final static int emui_selector_text_color_highlight = 2131100097;
   public final static int emui_selector_text_color_highlight_dark = 2131100098;
   public final static int emui_selector_text_color_highlight_translucent = 2131100099;
   public final static int emui_selector_text_primary = 2131100100;
   public final static int emui_selector_text_primary_dark = 2131100101;
   /**
    * The _disable_only and _nodisable qualifiers are ordinary name parts, and each forms its own
    * trio. emui_selector_text_primary_disable_only through
    * emui_selector_text_primary_nodisable_translucent (2131100102 to 2131100110) sort between
    * emui_selector_text_primary_dark (2131100101) and emui_selector_text_primary_translucent
    * (2131100111).
    */
   public final static int emui_selector_text_primary_disable_only = 2131100102;
   public final static int emui_selector_text_primary_disable_only_dark = 2131100103;
   public final static int emui_selector_text_primary_disable_only_translucent = 2131100104;
   public final static int emui_selector_text_primary_inverse_disable_only = 2131100105;
   public final static int emui_selector_text_primary_inverse_disable_only_dark = 2131100106;
   public final static int emui_selector_text_primary_inverse_disable_only_translucent = 2131100107;
   public final static int emui_selector_text_primary_nodisable = 2131100108;
   public final static int emui_selector_text_primary_nodisable_dark = 2131100109;
   public final static int emui_selector_text_primary_nodisable_translucent = 2131100110;
   public final static int emui_selector_text_primary_translucent = 2131100111;
   public final static int emui_selector_text_secondary = 2131100112;
   public final static int emui_selector_text_secondary_dark = 2131100113;
   public final static int emui_selector_text_secondary_nodisable = 2131100114;
   public final static int emui_selector_text_secondary_nodisable_dark = 2131100115;
   public final static int emui_selector_text_secondary_nodisable_translucent = 2131100116;
   public final static int emui_selector_text_secondary_translucent = 2131100117;
   public final static int emui_selector_text_tertiary = 2131100118;
   public final static int emui_selector_text_tertiary_dark = 2131100119;
   public final static int emui_selector_text_tertiary_translucent = 2131100120;
   /**
    * The emui_special_color_ numbers used are 1, 11, 2, 4, 7 and 9. Because of character sorting,
    * emui_special_color_11 (2131100122) comes before emui_special_color_1_dark (2131100125).
    */
   public final static int emui_special_color_1 = 2131100121;
   public final static int emui_special_color_11 = 2131100122;
   public final static int emui_special_color_11_dark = 2131100123;
   public final static int emui_special_color_11_translucent = 2131100124;
   public final static int emui_special_color_1_dark = 2131100125;
   public final static int emui_special_color_1_translucent = 2131100126;
   public final static int emui_special_color_2 = 2131100127;
   public final static int emui_special_color_2_dark = 2131100128;
   public final static int emui_special_color_2_translucent = 2131100129;
   public final static int emui_special_color_4 = 2131100130;
   public final static int emui_special_color_4_dark = 2131100131;
   public final static int emui_special_color_4_translucent = 2131100132;
   public final static int emui_special_color_7 = 2131100133;
   public final static int emui_special_color_7_dark = 2131100134;
   public final static int emui_special_color_7_translucent = 2131100135;
   public final static int emui_special_color_9 = 2131100136;
   public final static int emui_special_color_9_dark = 2131100137;
   public final static int emui_special_color_9_translucent = 2131100138;
   public final static int emui_start_color = 2131100142;
   public final static int emui_start_color_dark = 2131100143;
   public final static int emui_start_color_translucent = 2131100144;
   public final static int emui_stroke_color = 2131100145;
   /**
    * The emui_subtab_ block runs 2131100146 to 2131100160 with no gap. Its _blur trio sits between
    * the plain emui_subtab_bg and emui_subtab_bg_dark.
    */
   public final static int emui_subtab_bg = 2131100146;
   public final static int emui_subtab_bg_blur = 2131100147;
   public final static int emui_subtab_bg_blur_dark = 2131100148;
   public final static int emui_subtab_bg_blur_translucent = 2131100149;
   public final static int emui_subtab_bg_dark = 2131100150;
   public final static int emui_subtab_bg_translucent = 2131100151;
   public final static int emui_subtab_line_on = 2131100152;
   public final static int emui_subtab_line_on_dark = 2131100153;
   public final static int emui_subtab_line_on_translucent = 2131100154;
   public final static int emui_subtab_text_off = 2131100155;
   public final static int emui_subtab_text_off_dark = 2131100156;
   public final static int emui_subtab_text_off_translucent = 2131100157;
   public final static int emui_subtab_text_on = 2131100158;
   public final static int emui_subtab_text_on_dark = 2131100159;
   public final static int emui_subtab_text_on_translucent = 2131100160;
   public final static int emui_switch_bg_off = 2131100161;
   public final static int emui_switch_bg_off_dark = 2131100162;
   public final static int emui_switch_bg_off_translucent = 2131100163;
   public final static int emui_switch_outline_off = 2131100164;
   public final static int emui_switch_outline_off_dark = 2131100165;
   public final static int emui_switch_outline_off_translucent = 2131100166;
   /**
    * emui_text_alert_dialog_list_item_dark (2131100169) stands alone. Two numbers later, the
    * emui_text_ fields resume at 2131100171 with the _disabled trio.
    */
   public final static int emui_text_alert_dialog_list_item_dark = 2131100169;
   public final static int emui_text_disabled = 2131100171;
   public final static int emui_text_disabled_dark = 2131100172;
   public final static int emui_text_disabled_translucent = 2131100173;
   public final static int emui_text_highlight_inverse = 2131100174;
   public final static int emui_text_highlight_inverse_dark = 2131100175;
   public final static int emui_text_highlight_inverse_translucent = 2131100176;
   public final static int emui_text_hint = 2131100177;
   public final static int emui_text_hint_dark = 2131100178;
   public final static int emui_text_hint_inverse = 2131100179;
   public final static int emui_text_hint_inverse_dark = 2131100180;
   public final static int emui_text_hint_inverse_translucent = 2131100181;
   public final static int emui_text_hint_translucent = 2131100182;
   /**
    * The emui_text_inverse_disable trio has a gap inside it: the stem is 2131100183, _dark is
    * 2131100184 and _translucent is 2131100186. Even the members of one trio are therefore not
    * guaranteed to be consecutive.
    */
   public final static int emui_text_inverse_disable = 2131100183;
   public final static int emui_text_inverse_disable_dark = 2131100184;
   public final static int emui_text_inverse_disable_translucent = 2131100186;
   public final static int emui_text_primary = 2131100188;
   public final static int emui_text_primary_dark = 2131100189;
   public final static int emui_text_primary_inverse = 2131100190;
   public final static int emui_text_primary_inverse_dark = 2131100191;
   public final static int emui_text_primary_inverse_translucent = 2131100192;
   public final static int emui_text_primary_translucent = 2131100193;
   public final static int emui_text_secondary_inverse = 2131100194;
   public final static int emui_text_secondary_inverse_dark = 2131100195;
   public final static int emui_text_secondary_inverse_translucent = 2131100196;
   public final static int emui_text_tertiary_inverse = 2131100197;
   public final static int emui_text_tertiary_inverse_dark = 2131100198;
   public final static int emui_text_tertiary_inverse_translucent = 2131100199;
   /**
    * The emui_toast_bg and emui_toggle_bg trios fill 2131100201 to 2131100206, with 2131100200
    * skipped between emui_text_tertiary_inverse_translucent and emui_toast_bg.
    */
   public final static int emui_toast_bg = 2131100201;
   public final static int emui_toast_bg_dark = 2131100202;
   public final static int emui_toast_bg_translucent = 2131100203;
   public final static int emui_toggle_bg = 2131100204;
   public final static int emui_toggle_bg_dark = 2131100205;
   public final static int emui_toggle_bg_translucent = 2131100206;
   /**
    * The emui_toolbar_ block fills 27 consecutive values, 2131100207 to 2131100233. The _actived
    * and _pressed levels for icon and text each form their own trio inside it, so
    * emui_toolbar_icon_dark (2131100217) comes after the whole _actived trio.
    */
   public final static int emui_toolbar_bg = 2131100207;
   public final static int emui_toolbar_bg_blur = 2131100208;
   public final static int emui_toolbar_bg_blur_dark = 2131100209;
   public final static int emui_toolbar_bg_blur_translucent = 2131100210;
   public final static int emui_toolbar_bg_dark = 2131100211;
   public final static int emui_toolbar_bg_translucent = 2131100212;
   public final static int emui_toolbar_icon = 2131100213;
   public final static int emui_toolbar_icon_actived = 2131100214;
   public final static int emui_toolbar_icon_actived_dark = 2131100215;
   public final static int emui_toolbar_icon_actived_translucent = 2131100216;
   public final static int emui_toolbar_icon_dark = 2131100217;
   public final static int emui_toolbar_icon_pressed = 2131100218;
   public final static int emui_toolbar_icon_pressed_dark = 2131100219;
   public final static int emui_toolbar_icon_pressed_translucent = 2131100220;
   public final static int emui_toolbar_icon_translucent = 2131100221;
   public final static int emui_toolbar_subbg = 2131100222;
   public final static int emui_toolbar_subbg_dark = 2131100223;
   public final static int emui_toolbar_subbg_translucent = 2131100224;
   public final static int emui_toolbar_text = 2131100225;
   public final static int emui_toolbar_text_actived = 2131100226;
   public final static int emui_toolbar_text_actived_dark = 2131100227;
   public final static int emui_toolbar_text_actived_translucent = 2131100228;
   public final static int emui_toolbar_text_dark = 2131100229;
   public final static int emui_toolbar_text_pressed = 2131100230;
   public final static int emui_toolbar_text_pressed_dark = 2131100231;
   public final static int emui_toolbar_text_pressed_translucent = 2131100232;
   public final static int emui_toolbar_text_translucent = 2131100233;
   public final static int emui_white = 2131100234;
   /**
    * The capital S sorts before the lowercase b (character codes 83 and 98). That is why the three
    * hwadvancedcardview_Shadow_Color_ fields (2131100263 to 2131100265) come ahead of
    * hwadvancedcardview_background_color (2131100266). Here the endings are _light, _dark and
    * _translucent, not a stem with partners.
    */
   public final static int hwadvancedcardview_Shadow_Color_dark = 2131100263;
   public final static int hwadvancedcardview_Shadow_Color_light = 2131100264;
   public final static int hwadvancedcardview_Shadow_Color_translucent = 2131100265;
   public final static int hwadvancedcardview_background_color = 2131100266;
   /**
    * The hwclickeffic_ pair and hwedittext_color_cursor sit at 2131100327, 2131100328 and
    * 2131100334. These are wide jumps from the neighbouring blocks, 61 and 6 above the values just
    * before them.
    */
   public final static int hwclickeffic_default_color_emui = 2131100327;
   public final static int hwclickeffic_default_color_emui_dark = 2131100328;
   public final static int hwedittext_color_cursor = 2131100334;
   /**
    * The id_fa_ block holds 84 consecutive values, 2131100427 to 2131100510. It starts 93 above
    * hwedittext_color_cursor. Its fields come in pairs of name and name_dark, and none has a
    * _translucent form.
    */
   public final static int id_fa_color_activated = 2131100427;
   public final static int id_fa_color_activated_dark = 2131100428;
   public final static int id_fa_color_alert = 2131100429;
   public final static int id_fa_color_alert_dark = 2131100430;
   public final static int id_fa_color_background = 2131100431;
   public final static int id_fa_color_background_blur = 2131100432;
   public final static int id_fa_color_background_blur_dark = 2131100433;
   public final static int id_fa_color_background_dark = 2131100434;
   public final static int id_fa_color_click_effect = 2131100435;
   public final static int id_fa_color_click_effect_dark = 2131100436;
   public final static int id_fa_color_component_normal = 2131100437;
   public final static int id_fa_color_component_normal_dark = 2131100438;
   public final static int id_fa_color_connected = 2131100439;
   public final static int id_fa_color_connected_dark = 2131100440;
   public final static int id_fa_color_emphasize = 2131100441;
   public final static int id_fa_color_emphasize_dark = 2131100442;
   public final static int id_fa_color_emphasize_outline = 2131100443;
   public final static int id_fa_color_emphasize_outline_dark = 2131100444;
   public final static int id_fa_color_foreground = 2131100445;
   public final static int id_fa_color_foreground_contrary = 2131100446;
   public final static int id_fa_color_foreground_contrary_dark = 2131100447;
   public final static int id_fa_color_foreground_dark = 2131100448;
   public final static int id_fa_color_handup = 2131100449;
   public final static int id_fa_color_handup_dark = 2131100450;
   public final static int id_fa_color_icon = 2131100451;
   public final static int id_fa_color_icon_dark = 2131100452;
   public final static int id_fa_color_icon_fourth = 2131100453;
   public final static int id_fa_color_icon_fourth_dark = 2131100454;
   public final static int id_fa_color_icon_primary = 2131100455;
   public final static int id_fa_color_icon_primary_contrary = 2131100456;
   public final static int id_fa_color_icon_primary_contrary_dark = 2131100457;
   public final static int id_fa_color_icon_primary_dark = 2131100458;
   public final static int id_fa_color_icon_secondary = 2131100459;
   public final static int id_fa_color_icon_secondary_dark = 2131100460;
   public final static int id_fa_color_icon_tertiary = 2131100461;
   public final static int id_fa_color_icon_tertiary_dark = 2131100462;
   public final static int id_fa_color_list_card_bg = 2131100463;
   public final static int id_fa_color_list_card_bg_blur = 2131100464;
   public final static int id_fa_color_list_card_bg_blur_dark = 2131100465;
   public final static int id_fa_color_list_card_bg_dark = 2131100466;
   public final static int id_fa_color_list_separator = 2131100467;
   public final static int id_fa_color_list_separator_dark = 2131100468;
   /**
    * The id_fa_color_palette names put digits straight after the word, with no underscore, yet the
    * order still follows characters. palette1 is 2131100469, palette10 through palette12_dark take
    * 2131100470 to 2131100475, and palette1_dark follows at 2131100476.
    */
   public final static int id_fa_color_palette1 = 2131100469;
   public final static int id_fa_color_palette10 = 2131100470;
   public final static int id_fa_color_palette10_dark = 2131100471;
   public final static int id_fa_color_palette11 = 2131100472;
   public final static int id_fa_color_palette11_dark = 2131100473;
   public final static int id_fa_color_palette12 = 2131100474;
   public final static int id_fa_color_palette12_dark = 2131100475;
   public final static int id_fa_color_palette1_dark = 2131100476;
   public final static int id_fa_color_palette2 = 2131100477;
   public final static int id_fa_color_palette2_dark = 2131100478;
   public final static int id_fa_color_palette3 = 2131100479;
   public final static int id_fa_color_palette3_dark = 2131100480;
   public final static int id_fa_color_palette4 = 2131100481;
   public final static int id_fa_color_palette4_dark = 2131100482;
   public final static int id_fa_color_palette5 = 2131100483;
   public final static int id_fa_color_palette5_dark = 2131100484;
   public final static int id_fa_color_palette6 = 2131100485;
   public final static int id_fa_color_palette6_dark = 2131100486;
   public final static int id_fa_color_palette7 = 2131100487;
   public final static int id_fa_color_palette7_dark = 2131100488;
   public final static int id_fa_color_palette8 = 2131100489;
   public final static int id_fa_color_palette8_dark = 2131100490;
   public final static int id_fa_color_palette9 = 2131100491;
   public final static int id_fa_color_palette9_dark = 2131100492;
   public final static int id_fa_color_sub_background = 2131100493;
   public final static int id_fa_color_sub_background_dark = 2131100494;
   /**
    * The id_fa_color_text_ fields pair each stem with its _dark form. The plain id_fa_color_text
    * (2131100495) and its _dark (2131100498) are split by the _activated pair.
    */
   public final static int id_fa_color_text = 2131100495;
   public final static int id_fa_color_text_activated = 2131100496;
   public final static int id_fa_color_text_activated_dark = 2131100497;
   public final static int id_fa_color_text_dark = 2131100498;
   public final static int id_fa_color_text_fourth = 2131100499;
   public final static int id_fa_color_text_fourth_dark = 2131100500;
   public final static int id_fa_color_text_primary = 2131100501;
   public final static int id_fa_color_text_primary_contrary = 2131100502;
   public final static int id_fa_color_text_primary_contrary_dark = 2131100503;
   public final static int id_fa_color_text_primary_dark = 2131100504;
   public final static int id_fa_color_text_secondary = 2131100505;
   public final static int id_fa_color_text_secondary_dark = 2131100506;
   public final static int id_fa_color_text_tertiary = 2131100507;
   public final static int id_fa_color_text_tertiary_dark = 2131100508;
   public final static int id_fa_color_warning = 2131100509;
   public final static int id_fa_color_warning_dark = 2131100510;
   /**
    * The two notification_ fields hold the largest values, 2131100526 and 2131100527, 16 above
    * id_fa_color_warning_dark. Every value in the class is positive and close to
    * Integer.MAX_VALUE, which is 2147483647. Adding more than 16383120 to 2131100527 overflows to
    * a negative int, so these numbers are not suited to offset arithmetic.
    */
   public final static int notification_action_color_filter = 2131100526;
   public final static int notification_icon_bg_color = 2131100527;
}
