/*
 * Gives drawable entries fixed integer ids as named constants, one public static final int per
 * name, so other code can refer to a drawable by name instead of by a raw number. There are no
 * methods and no mutable state; the only logic is a static initializer that assigns two fields.
 * Every other field has a literal initializer, which makes it a compile-time constant that the
 * Java compiler copies into each class that reads it. The two fields set in the static block are
 * instead read from this class at run time. Values increase down the file in step with the sorted
 * names, but they are not consecutive.
 */
package app.res;

/**
 * Marked final, so it cannot be subclassed. It declares no constructor, so Java supplies a default
 * one. Every field is static, so an instance would carry no data, and callers read the ids through
 * the class name.
 */
public final class DrawableIds
{
	/**
	 * In decimal this id is 2131230723: 0x7f080000 is 2130706432, and 0x7f080003 adds 3. The next
	 * field's value is 0x7f08007e, so no name in this class maps to the ids between them.
	 */
	public static final int activity_bg = 0x7f080003;

	/**
	 * The four cp3_ab_ ids run consecutively from 0x7f08007e to 0x7f080081. Adding one to an id
	 * lands on the next name only inside runs like this one, so always look an id up by its field.
	 */
	public static final int cp3_ab_bottom_emui = 0x7f08007e;

	public static final int cp3_ab_indicator_selector = 0x7f08007f;

	public static final int cp3_ab_repeat_emui = 0x7f080080;

	public static final int cp3_ab_solid_emui = 0x7f080081;

	public static final int cp3_actionbar_bg_emui = 0x7f080082;

	public static final int cp3_actionbar_button_cancel = 0x7f080083;

	public static final int cp3_actionbar_button_ok = 0x7f080084;

	/**
	 * The initializer is a constant expression, so javac writes 0x7f080085 directly into each
	 * caller's bytecode. If this number is edited, callers keep the old value until they are
	 * recompiled as well.
	 */
	public static final int cp3_activated_background_emui = 0x7f080085;

	public static final int cp3_activity_picker_bg_activated_emui = 0x7f080086;

	public static final int cp3_activity_picker_bg_emui = 0x7f080087;

	public static final int cp3_activity_picker_bg_focused_emui = 0x7f080088;

	public static final int cp3_background_cache_hint_selector_emui = 0x7f080089;

	public static final int cp3_background_emui = 0x7f08008a;

	public static final int cp3_background_repeat_texture_emui = 0x7f08008b;

	public static final int cp3_background_texture_emui = 0x7f08008c;

	public static final int cp3_bg_down_left_normal = 0x7f08008d;

	public static final int cp3_bg_down_middle_normal = 0x7f08008e;

	public static final int cp3_bg_down_right_normal = 0x7f08008f;

	public static final int cp3_bg_search_emui = 0x7f080090;

	public static final int cp3_btn_cab_done_default_emui = 0x7f080091;

	public static final int cp3_btn_cab_done_emui = 0x7f080092;

	public static final int cp3_btn_cab_done_pressed_emui = 0x7f080093;

	/**
	 * The check-button ids from 0x7f080094 to 0x7f08009e are all distinct compile-time constants.
	 * Because of that, code can use them as case labels in one switch statement without a
	 * duplicate-label error.
	 */
	public static final int cp3_btn_check_emui = 0x7f080094;

	public static final int cp3_btn_check_label_background_emui = 0x7f080095;

	public static final int cp3_btn_check_off_disable_emui = 0x7f080096;

	public static final int cp3_btn_check_off_disable_emui_dark = 0x7f080097;

	public static final int cp3_btn_check_off_disable_focused_emui = 0x7f080098;

	public static final int cp3_btn_check_off_emui = 0x7f080099;

	public static final int cp3_btn_check_off_pressed_emui = 0x7f08009a;

	public static final int cp3_btn_check_on_disable_emui = 0x7f08009b;

	public static final int cp3_btn_check_on_disable_focused_emui = 0x7f08009c;

	public static final int cp3_btn_check_on_emui = 0x7f08009d;

	public static final int cp3_btn_check_on_pressed_emui = 0x7f08009e;

	public static final int cp3_btn_code_lock_default_emui = 0x7f08009f;

	public static final int cp3_btn_code_lock_touched_emui = 0x7f0800a0;

	public static final int cp3_btn_default_disabled_emui = 0x7f0800a1;

	public static final int cp3_btn_default_disabled_focused_emui = 0x7f0800a2;

	public static final int cp3_btn_default_emui = 0x7f0800a3;

	public static final int cp3_btn_default_focused_emui = 0x7f0800a4;

	public static final int cp3_btn_default_normal_emui = 0x7f0800a5;

	public static final int cp3_btn_default_pressed_emui = 0x7f0800a6;

	public static final int cp3_btn_group_emui = 0x7f0800a7;

	public static final int cp3_btn_radio_emui = 0x7f0800a8;

	public static final int cp3_btn_radio_off_disabled_emui = 0x7f0800a9;

	public static final int cp3_btn_radio_off_emui = 0x7f0800aa;

	public static final int cp3_btn_radio_off_pressed_emui = 0x7f0800ab;

	public static final int cp3_btn_radio_on_disabled_emui = 0x7f0800ac;

	public static final int cp3_btn_radio_on_emui = 0x7f0800ad;

	public static final int cp3_btn_radio_on_pressed_emui = 0x7f0800ae;

	public static final int cp3_btn_toggle_emui = 0x7f0800af;

	public static final int cp3_btn_toggle_off_disabled_emui = 0x7f0800b0;

	public static final int cp3_btn_toggle_off_disabled_focused_emui = 0x7f0800b1;

	public static final int cp3_btn_toggle_off_focused_emui = 0x7f0800b2;

	public static final int cp3_btn_toggle_off_normal_emui = 0x7f0800b3;

	public static final int cp3_btn_toggle_off_pressed_emui = 0x7f0800b4;

	public static final int cp3_btn_toggle_on_disabled_emui = 0x7f0800b5;

	public static final int cp3_btn_toggle_on_disabled_focused_emui = 0x7f0800b6;

	public static final int cp3_btn_toggle_on_focused_emui = 0x7f0800b7;

	public static final int cp3_btn_toggle_on_normal_emui = 0x7f0800b8;

	public static final int cp3_btn_toggle_on_pressed_emui = 0x7f0800b9;

	public static final int cp3_btn_volume_panel_background_emui = 0x7f0800ba;

	public static final int cp3_btn_volume_panel_expand_emui = 0x7f0800bb;

	public static final int cp3_cab_background_emui = 0x7f0800bc;

	public static final int cp3_dialog_btn_default_disabled_emui = 0x7f0800bd;

	public static final int cp3_dialog_btn_default_emui = 0x7f0800be;

	public static final int cp3_dialog_btn_default_normal_emui = 0x7f0800bf;

	public static final int cp3_dialog_btn_default_pressed_emui = 0x7f0800c0;

	public static final int cp3_dialog_full_bright_emui = 0x7f0800c1;

	public static final int cp3_divider_actionbar_land = 0x7f0800c2;

	public static final int cp3_divider_horizontal_blue_emui = 0x7f0800c3;

	public static final int cp3_divider_horizontal_gray_emui = 0x7f0800c4;

	public static final int cp3_divider_text_selected_emui = 0x7f0800c5;

	public static final int cp3_divider_vertical_gray_emui = 0x7f0800c6;

	public static final int cp3_edit_text_emui = 0x7f0800c7;

	public static final int cp3_expander_close_emui = 0x7f0800c8;

	public static final int cp3_expander_group_emui = 0x7f0800c9;

	public static final int cp3_expander_open_emui = 0x7f0800ca;

	public static final int cp3_fastscroll_label_left_emui = 0x7f0800cb;

	public static final int cp3_fastscroll_label_right_emui = 0x7f0800cc;

	public static final int cp3_fastscroll_thumb_default_emui = 0x7f0800cd;

	public static final int cp3_fastscroll_thumb_emui = 0x7f0800ce;

	public static final int cp3_fastscroll_thumb_pressed_emui = 0x7f0800cf;

	public static final int cp3_fastscroll_track_default_emui = 0x7f0800d0;

	public static final int cp3_fastscroll_track_emui = 0x7f0800d1;

	public static final int cp3_fastscroll_track_pressed_emui = 0x7f0800d2;

	/**
	 * The six fullpopup ids are ordered by the spelling of their names, not by the number word in
	 * them: one is 0x7f0800d5, two is 0x7f0800d8 and three is 0x7f0800d7. Counting upward from one
	 * therefore does not visit them in numeric order.
	 */
	public static final int cp3_hw_fullpopup_bottom_bright_five_notitle = 0x7f0800d3;

	public static final int cp3_hw_fullpopup_bottom_bright_four_notitle = 0x7f0800d4;

	public static final int cp3_hw_fullpopup_bottom_bright_one_notitle = 0x7f0800d5;

	public static final int cp3_hw_fullpopup_bottom_bright_six_notitle = 0x7f0800d6;

	public static final int cp3_hw_fullpopup_bottom_bright_three_notitle = 0x7f0800d7;

	public static final int cp3_hw_fullpopup_bottom_bright_two_notitle = 0x7f0800d8;

	public static final int cp3_hw_ic_restart = 0x7f0800d9;

	/**
	 * The same applies to this popup run: one is 0x7f0800dc, two is 0x7f0800df and six is
	 * 0x7f0800dd. Select each variant by its own field rather than by an offset from another.
	 */
	public static final int cp3_hw_popup_bottom_bright_five = 0x7f0800da;

	public static final int cp3_hw_popup_bottom_bright_four = 0x7f0800db;

	public static final int cp3_hw_popup_bottom_bright_one = 0x7f0800dc;

	public static final int cp3_hw_popup_bottom_bright_six = 0x7f0800dd;

	public static final int cp3_hw_popup_bottom_bright_three = 0x7f0800de;

	public static final int cp3_hw_popup_bottom_bright_two = 0x7f0800df;

	public static final int cp3_ic_ab_back_emui = 0x7f0800e0;

	public static final int cp3_ic_ab_back_right_small_emui = 0x7f0800e1;

	public static final int cp3_ic_ab_back_small_emui = 0x7f0800e2;

	public static final int cp3_ic_audio_alarm_emui = 0x7f0800e3;

	public static final int cp3_ic_audio_alarm_mute_emui = 0x7f0800e4;

	public static final int cp3_ic_audio_bt_emui = 0x7f0800e5;

	public static final int cp3_ic_audio_bt_mute_emui = 0x7f0800e6;

	public static final int cp3_ic_audio_notification_emui = 0x7f0800e7;

	public static final int cp3_ic_audio_notification_mute_emui = 0x7f0800e8;

	public static final int cp3_ic_audio_phone_emui = 0x7f0800e9;

	public static final int cp3_ic_audio_ring_notif_emui = 0x7f0800ea;

	public static final int cp3_ic_audio_ring_notif_mute_am_emui = 0x7f0800eb;

	public static final int cp3_ic_audio_ring_notif_mute_emui = 0x7f0800ec;

	public static final int cp3_ic_audio_ring_notif_vibrate_am_emui = 0x7f0800ed;

	public static final int cp3_ic_audio_ring_notif_vibrate_emui = 0x7f0800ee;

	public static final int cp3_ic_audio_vol_am_emui = 0x7f0800ef;

	public static final int cp3_ic_audio_vol_emui = 0x7f0800f0;

	public static final int cp3_ic_audio_vol_mute_am_emui = 0x7f0800f1;

	public static final int cp3_ic_audio_vol_mute_emui = 0x7f0800f2;

	public static final int cp3_ic_cancel = 0x7f0800f3;

	/**
	 * The next field's value is 0x7f0800f6, two above this one. Computing 0x7f0800f4 + 1 gives
	 * 0x7f0800f5, which no field in this class holds, so arithmetic on neighbouring ids can
	 * produce an unnamed value.
	 */
	public static final int cp3_ic_cancel_pressed = 0x7f0800f4;

	public static final int cp3_ic_clear_disabled_emui = 0x7f0800f6;

	public static final int cp3_ic_clear_emui = 0x7f0800f7;

	public static final int cp3_ic_clear_normal_emui = 0x7f0800f8;

	public static final int cp3_ic_clear_press_emui = 0x7f0800f9;

	public static final int cp3_ic_commit_search_api_emui = 0x7f0800fa;

	public static final int cp3_ic_find_next_emui = 0x7f0800fb;

	public static final int cp3_ic_find_previous_emui = 0x7f0800fc;

	public static final int cp3_ic_go_search_api_emui = 0x7f0800fd;

	/**
	 * Every value here lies between 0x7f080003 and 0x7f0804cd, below 0x80000000. That keeps them
	 * positive as signed Java ints, so a plain int sort follows the file order.
	 */
	public static final int cp3_ic_lock_airplane_mode_off_am_emui = 0x7f0800fe;

	public static final int cp3_ic_lock_power_reboot_emui = 0x7f0800ff;

	public static final int cp3_ic_menu_moreoverflow_emui = 0x7f080100;

	public static final int cp3_ic_menu_moreoverflow_normal_emui = 0x7f080101;

	public static final int cp3_ic_notification_ime_emui = 0x7f080102;

	public static final int cp3_ic_ok = 0x7f080103;

	public static final int cp3_ic_ok_pressed = 0x7f080104;

	public static final int cp3_ic_qrcode = 0x7f080105;

	public static final int cp3_ic_qrcode_emui = 0x7f080106;

	public static final int cp3_ic_qrcode_press = 0x7f080107;

	public static final int cp3_ic_search_emui = 0x7f080108;

	public static final int cp3_ic_search_inner_emui = 0x7f080109;

	public static final int cp3_ic_searchgo = 0x7f08010a;

	public static final int cp3_ic_searchgo_disable = 0x7f08010b;

	public static final int cp3_ic_searchgo_emui = 0x7f08010c;

	public static final int cp3_ic_searchgo_press = 0x7f08010d;

	public static final int cp3_ic_tab_search_lastword = 0x7f08010e;

	public static final int cp3_ic_tab_search_lastword_dis = 0x7f08010f;

	public static final int cp3_ic_tab_search_lastword_pressed = 0x7f080110;

	public static final int cp3_ic_tab_search_nextword = 0x7f080111;

	public static final int cp3_ic_tab_search_nextword_dis = 0x7f080112;

	public static final int cp3_ic_tab_search_nextword_pressed = 0x7f080113;

	public static final int cp3_ic_tab_search_stop = 0x7f080114;

	public static final int cp3_ic_tab_search_stop_pressed = 0x7f080115;

	public static final int cp3_ic_voice_search_api_emui = 0x7f080116;

	public static final int cp3_ic_voice_search_api_press_emui = 0x7f080117;

	public static final int cp3_ic_voice_search_emui = 0x7f080118;

	public static final int cp3_ic_volume_panel_expand_divider = 0x7f080119;

	public static final int cp3_ic_volume_panel_expand_normal = 0x7f08011a;

	public static final int cp3_ic_volume_panel_expand_pressed = 0x7f08011b;

	public static final int cp3_icon_menu = 0x7f08011c;

	public static final int cp3_icon_menu_press = 0x7f08011d;

	/**
	 * cp3_icon_mune and cp3_icon_menu are separate fields with separate values, 0x7f08011e and
	 * 0x7f08011c. Using one in place of the other selects a different id.
	 */
	public static final int cp3_icon_mune = 0x7f08011e;

	public static final int cp3_icon_mune_press = 0x7f08011f;

	public static final int cp3_icon_mune_press_white = 0x7f080120;

	public static final int cp3_icon_mune_white = 0x7f080121;

	public static final int cp3_indicator_code_lock_point_area_default_emui = 0x7f080122;

	public static final int cp3_indicator_code_lock_point_area_green_holo_emui = 0x7f080123;

	public static final int cp3_indicator_code_lock_point_area_red_holo_emui = 0x7f080124;

	public static final int cp3_indicator_dot = 0x7f080125;

	public static final int cp3_indicator_input_error_emui = 0x7f080126;

	public static final int cp3_item_background_emui = 0x7f080127;

	public static final int cp3_item_background_time_axis = 0x7f080128;

	public static final int cp3_list_activated_emui = 0x7f080129;

	public static final int cp3_list_background_horizontal_time_axis = 0x7f08012a;

	public static final int cp3_list_disabled_focused_emui = 0x7f08012b;

	public static final int cp3_list_divider_horizontal_time_axis = 0x7f08012c;

	public static final int cp3_list_focused_emui = 0x7f08012d;

	public static final int cp3_list_longpressed_emui = 0x7f08012e;

	public static final int cp3_list_pressed_emui = 0x7f08012f;

	public static final int cp3_list_section_divider_emui = 0x7f080130;

	public static final int cp3_list_selected_emui = 0x7f080131;

	public static final int cp3_list_selector_background_disabled_emui = 0x7f080132;

	public static final int cp3_list_selector_background_emui = 0x7f080133;

	public static final int cp3_list_selector_background_longpress_emui = 0x7f080134;

	public static final int cp3_list_selector_background_pressed_emui = 0x7f080135;

	public static final int cp3_list_selector_background_transition_emui = 0x7f080136;

	public static final int cp3_list_selector_emui = 0x7f080137;

	/**
	 * A blank final with no initializer, so it is not a constant variable. Its value, 0x7f080138,
	 * is set once in the static block. It cannot be used as a switch case label, and reading it
	 * from another class makes the JVM initialize this class first. Giving it an initializer here
	 * as well would not compile.
	 */
	public static final int cp3_list_time;

	/**
	 * Another blank final, set to 0x7f080139 in the static block, with the same rules: not inlined
	 * into callers, not usable as a case label, and assigned exactly once.
	 */
	public static final int cp3_list_time_gallery;

	public static final int cp3_menu_dropdown_panel_emui = 0x7f08013a;

	public static final int cp3_menu_hardkey_panel_emui = 0x7f08013b;

	/**
	 * The value jumps from 0x7f08013b on the previous field to 0x7f08013d. The id 0x7f08013c has
	 * no name in this class.
	 */
	public static final int cp3_numberpick_bg_emui_edit = 0x7f08013d;

	public static final int cp3_numberpicker_selection_divider_emui = 0x7f08013e;

	public static final int cp3_overscroll_edge_emui = 0x7f08013f;

	public static final int cp3_overscroll_glow_emui = 0x7f080140;

	public static final int cp3_panel_bg_emui = 0x7f080141;

	public static final int cp3_popup_bottom_animation = 0x7f080142;

	public static final int cp3_popup_bottom_animation_notitle = 0x7f080143;

	public static final int cp3_popup_bottom_bright_emui = 0x7f080144;

	public static final int cp3_popup_center_bright_emui = 0x7f080145;

	public static final int cp3_popup_full_bright_emui = 0x7f080146;

	public static final int cp3_popup_full_dark_emui = 0x7f080147;

	public static final int cp3_popup_inline_error_above_emui = 0x7f080148;

	public static final int cp3_popup_inline_error_emui = 0x7f080149;

	public static final int cp3_popup_top_bright_emui = 0x7f08014a;

	public static final int cp3_progress_bg_emui = 0x7f08014b;

	public static final int cp3_progress_bg_secondary_emui = 0x7f08014c;

	public static final int cp3_progress_horizontal_emui = 0x7f08014d;

	public static final int cp3_progress_horizontal_potter = 0x7f08014e;

	public static final int cp3_progress_indeterminate_horizontal_emui = 0x7f08014f;

	public static final int cp3_progress_large_emui = 0x7f080150;

	public static final int cp3_progress_large_emui_white = 0x7f080151;

	public static final int cp3_progress_medium_emui = 0x7f080152;

	public static final int cp3_progress_primary_emui = 0x7f080153;

	public static final int cp3_progress_secondary_emui = 0x7f080154;

	public static final int cp3_progress_small_emui = 0x7f080155;

	public static final int cp3_progress_small_titlebar_emui = 0x7f080156;

	/**
	 * This name has a double underscore before emui1 and is a separate field from the next one.
	 * Its value is 0x7f080157, one below cp3_progressbar_indeterminate_emui1 at 0x7f080158, so
	 * mixing the two names selects a different id.
	 */
	public static final int cp3_progressbar_indeterminate__emui1 = 0x7f080157;

	/**
	 * The emui1 to emui8 ids are consecutive, from 0x7f080158 to 0x7f08015f. For i from 0 to 7,
	 * 0x7f080158 + i lands on the field with suffix i + 1; for example, i = 7 gives 0x7f08015f,
	 * which is emui8.
	 */
	public static final int cp3_progressbar_indeterminate_emui1 = 0x7f080158;

	public static final int cp3_progressbar_indeterminate_emui2 = 0x7f080159;

	public static final int cp3_progressbar_indeterminate_emui3 = 0x7f08015a;

	public static final int cp3_progressbar_indeterminate_emui4 = 0x7f08015b;

	public static final int cp3_progressbar_indeterminate_emui5 = 0x7f08015c;

	public static final int cp3_progressbar_indeterminate_emui6 = 0x7f08015d;

	public static final int cp3_progressbar_indeterminate_emui7 = 0x7f08015e;

	public static final int cp3_progressbar_indeterminate_emui8 = 0x7f08015f;

	public static final int cp3_quickcontact_badge_overlay_emui = 0x7f080160;

	public static final int cp3_quickcontact_badge_overlay_normal_emui = 0x7f080161;

	public static final int cp3_quickcontact_badge_overlay_pressed_emui = 0x7f080162;

	public static final int cp3_screen_background_selector_emui = 0x7f080163;

	public static final int cp3_scrollbar_handle_dark_emui = 0x7f080164;

	public static final int cp3_scrollbar_handle_emui = 0x7f080165;

	public static final int cp3_scrubber_primary_emui = 0x7f080166;

	public static final int cp3_silent_mode_indicator_emui = 0x7f080167;

	/**
	 * Each numbered spinner size has an inner id directly followed by its outer id; for example,
	 * 16 inner is 0x7f080168 and 16 outer is 0x7f080169. The 76 size breaks this pattern: two
	 * white inner variants sit between its inner and outer ids.
	 */
	public static final int cp3_spinner_16_inner_emui = 0x7f080168;

	public static final int cp3_spinner_16_outer_emui = 0x7f080169;

	public static final int cp3_spinner_20_inner_emui = 0x7f08016a;

	public static final int cp3_spinner_20_outer_emui = 0x7f08016b;

	public static final int cp3_spinner_48_inner_emui = 0x7f08016c;

	public static final int cp3_spinner_48_outer_emui = 0x7f08016d;

	public static final int cp3_spinner_76_inner_emui = 0x7f08016e;

	public static final int cp3_spinner_76_inner_emui_white = 0x7f08016f;

	public static final int cp3_spinner_76_inner_emui_white_bg = 0x7f080170;

	public static final int cp3_spinner_76_outer_emui = 0x7f080171;

	public static final int cp3_spinner_ab_default_emui = 0x7f080172;

	public static final int cp3_spinner_ab_disabled_emui = 0x7f080173;

	public static final int cp3_spinner_ab_emui = 0x7f080174;

	public static final int cp3_spinner_ab_focused_emui = 0x7f080175;

	public static final int cp3_spinner_ab_pressed_emui = 0x7f080176;

	public static final int cp3_spinner_background_emui = 0x7f080177;

	public static final int cp3_spinner_default_emui = 0x7f080178;

	public static final int cp3_spinner_disabled_emui = 0x7f080179;

	public static final int cp3_spinner_dropdown_background_down_emui = 0x7f08017a;

	public static final int cp3_spinner_dropdown_background_emui = 0x7f08017b;

	public static final int cp3_spinner_dropdown_background_up_emui = 0x7f08017c;

	public static final int cp3_spinner_pressed_emui = 0x7f08017d;

	public static final int cp3_spinner_pressed_emui_dark = 0x7f08017e;

	public static final int cp3_spinner_white_16_emui = 0x7f08017f;

	public static final int cp3_sub_tab_divider = 0x7f080180;

	public static final int cp3_sub_tab_indicator = 0x7f080181;

	public static final int cp3_sub_tab_indicator_left = 0x7f080182;

	public static final int cp3_sub_tab_indicator_right = 0x7f080183;

	public static final int cp3_sub_tab_normal_left = 0x7f080184;

	public static final int cp3_sub_tab_normal_middle = 0x7f080185;

	public static final int cp3_sub_tab_normal_right = 0x7f080186;

	public static final int cp3_sub_tab_selected_left = 0x7f080187;

	public static final int cp3_sub_tab_selected_middle = 0x7f080188;

	public static final int cp3_sub_tab_selected_right = 0x7f080189;

	public static final int cp3_switch_bg_disabled_emui = 0x7f08018a;

	public static final int cp3_switch_bg_emui = 0x7f08018b;

	public static final int cp3_switch_bg_off_emui = 0x7f08018c;

	public static final int cp3_switch_bg_off_press_emui = 0x7f08018d;

	public static final int cp3_switch_bg_off_press_emui_dark = 0x7f08018e;

	public static final int cp3_switch_bg_on_emui = 0x7f08018f;

	public static final int cp3_switch_bg_on_press_emui = 0x7f080190;

	public static final int cp3_switch_bg_on_press_emui_dark = 0x7f080191;

	public static final int cp3_switch_inner_emui = 0x7f080192;

	public static final int cp3_switch_thumb_activated_emui = 0x7f080193;

	public static final int cp3_switch_thumb_activated_pressed_emui = 0x7f080194;

	public static final int cp3_switch_thumb_disabled_emui = 0x7f080195;

	public static final int cp3_switch_thumb_emui = 0x7f080196;

	public static final int cp3_switch_thumb_off_pressed_emui = 0x7f080197;

	public static final int cp3_switch_thumb_pressed_emui = 0x7f080198;

	public static final int cp3_switch_track_emui = 0x7f080199;

	public static final int cp3_tab_ab_solid_emui = 0x7f08019a;

	public static final int cp3_tab_bg_emui = 0x7f08019b;

	public static final int cp3_tab_divider_ex_gray_emui = 0x7f08019c;

	public static final int cp3_tab_divider_vertical_gray_emui = 0x7f08019d;

	public static final int cp3_tab_divider_vertical_gray_land_emui = 0x7f08019e;

	public static final int cp3_tab_divider_vertical_gray_port_emui = 0x7f08019f;

	public static final int cp3_tab_selected_hw_emui = 0x7f0801a0;

	/**
	 * The three selected_point ids run from 0x7f0801a1 to 0x7f0801a3, with the plain name first,
	 * then normal, then pressed, which is the sorted order of the names.
	 */
	public static final int cp3_tab_selected_point = 0x7f0801a1;

	public static final int cp3_tab_selected_point_normal = 0x7f0801a2;

	public static final int cp3_tab_selected_point_pressed = 0x7f0801a3;

	public static final int cp3_tab_tabbarview_background_emui = 0x7f0801a4;

	public static final int cp3_text_cursor_emui = 0x7f0801a5;

	public static final int cp3_text_edit_paste_window_emui = 0x7f0801a6;

	public static final int cp3_text_edit_paste_window_left_emui = 0x7f0801a7;

	public static final int cp3_text_edit_paste_window_medium_emui = 0x7f0801a8;

	public static final int cp3_text_edit_paste_window_right_emui = 0x7f0801a9;

	public static final int cp3_text_edit_paste_window_single_emui = 0x7f0801aa;

	public static final int cp3_text_select_background_arrow_down_emui = 0x7f0801ab;

	public static final int cp3_text_select_background_arrow_up_emui = 0x7f0801ac;

	public static final int cp3_text_select_background_down_emui = 0x7f0801ad;

	public static final int cp3_text_select_background_emui = 0x7f0801ae;

	public static final int cp3_text_select_background_up_emui = 0x7f0801af;

	/**
	 * The left, middle and right handle ids are consecutive, 0x7f0801b0 to 0x7f0801b2. The same
	 * left, middle, right order appears in the selected-background run further down.
	 */
	public static final int cp3_text_select_handle_left_emui = 0x7f0801b0;

	public static final int cp3_text_select_handle_middle_emui = 0x7f0801b1;

	public static final int cp3_text_select_handle_right_emui = 0x7f0801b2;

	public static final int cp3_text_select_popup_copytext_selector_emui = 0x7f0801b3;

	public static final int cp3_text_select_popup_less_selector_emui = 0x7f0801b4;

	public static final int cp3_text_select_popup_midtext_selector_emui = 0x7f0801b5;

	public static final int cp3_text_select_popup_more_selector_emui = 0x7f0801b6;

	public static final int cp3_text_select_popup_righttext_selector_emui = 0x7f0801b7;

	public static final int cp3_text_select_split_emui = 0x7f0801b8;

	public static final int cp3_text_selected_background_left_emui = 0x7f0801b9;

	public static final int cp3_text_selected_background_left_press_emui = 0x7f0801ba;

	public static final int cp3_text_selected_background_middle_emui = 0x7f0801bb;

	public static final int cp3_text_selected_background_middle_press_emui = 0x7f0801bc;

	public static final int cp3_text_selected_background_right_emui = 0x7f0801bd;

	public static final int cp3_text_selected_background_right_press_emui = 0x7f0801be;

	public static final int cp3_text_selected_background_single_emui = 0x7f0801bf;

	public static final int cp3_text_selected_background_single_press_emui = 0x7f0801c0;

	public static final int cp3_textfield_activated_emui = 0x7f0801c1;

	public static final int cp3_textfield_default_emui = 0x7f0801c2;

	public static final int cp3_textfield_disabled_emui = 0x7f0801c3;

	public static final int cp3_textfield_disabled_focused_emui = 0x7f0801c4;

	public static final int cp3_textfield_focused_emui = 0x7f0801c5;

	public static final int cp3_textfield_multiline_activated_emui = 0x7f0801c6;

	public static final int cp3_textfield_multiline_default_emui = 0x7f0801c7;

	public static final int cp3_textfield_multiline_disabled_emui = 0x7f0801c8;

	public static final int cp3_textfield_multiline_disabled_focused_emui = 0x7f0801c9;

	public static final int cp3_textfield_multiline_focused_emui = 0x7f0801ca;

	public static final int cp3_textfield_multiline_pressed_emui = 0x7f0801cb;

	public static final int cp3_textfield_pressed_emui = 0x7f0801cc;

	public static final int cp3_textfield_search_default_emui = 0x7f0801cd;

	public static final int cp3_textfield_search_default_emui_black = 0x7f0801ce;

	public static final int cp3_textfield_search_press_emui = 0x7f0801cf;

	/**
	 * The segment ldtrl is part of the name as written and matches the field at 0x7f0801d2. Keep
	 * the spelling exact, because callers bind to the field name.
	 */
	public static final int cp3_textfield_search_right_default_ldtrl_emui = 0x7f0801d0;

	public static final int cp3_textfield_search_right_selected_emui = 0x7f0801d1;

	public static final int cp3_textfield_search_right_selected_ldtrl_emui = 0x7f0801d2;

	public static final int cp3_textfield_search_selected_emui = 0x7f0801d3;

	public static final int cp3_textfield_searchview_emui = 0x7f0801d4;

	public static final int cp3_textfield_searchview_right_emui = 0x7f0801d5;

	public static final int cp3_timeselect_bg_emui = 0x7f0801d6;

	public static final int cp3_toast_frame_emui = 0x7f0801d7;

	public static final int cp3_video_bottom_potter = 0x7f0801d8;

	public static final int cp3_video_top_potter = 0x7f0801d9;

	public static final int cp3_volume_button_background_emui = 0x7f0801da;

	/**
	 * This run starts at 0x7f0801df, five above the last cp3_ id, 0x7f0801da. The four values
	 * between them have no names here. Each divider name is followed directly by its _dark
	 * variant.
	 */
	public static final int emui_horizontal_bolded_divider = 0x7f0801df;

	public static final int emui_horizontal_bolded_divider_dark = 0x7f0801e0;

	public static final int emui_horizontal_bolded_divider_no_padding = 0x7f0801e1;

	public static final int emui_horizontal_bolded_divider_no_padding_dark = 0x7f0801e2;

	public static final int emui_horizontal_divider = 0x7f0801e3;

	public static final int emui_horizontal_divider_dark = 0x7f0801e4;

	public static final int emui_horizontal_divider_nopadding = 0x7f0801e5;

	public static final int emui_horizontal_divider_nopadding_dark = 0x7f0801e6;

	/**
	 * The value leaps from 0x7f0801e6 to 0x7f0801fa. Many values in that range have no name in
	 * this class, so a raw id found in that range cannot be mapped back through this class.
	 */
	public static final int hw_screen_background_gray = 0x7f0801fa;

	/**
	 * These two ids differ by 3 (0x7f08031e and 0x7f080321), so the white variant is not the plain
	 * id plus one.
	 */
	public static final int hwedittext_default_bubble_emui = 0x7f08031e;

	public static final int hwedittext_default_bubble_emui_white = 0x7f080321;

	/**
	 * Fifteen hwprogressbar ids run consecutively from 0x7f08038f to 0x7f08039d. Within each role
	 * (bg, horizontal, primary, secondary), the plain, dark and translucent names are adjacent.
	 */
	public static final int hwprogressbar_bg_common_emui = 0x7f08038f;

	public static final int hwprogressbar_bg_emui = 0x7f080390;

	public static final int hwprogressbar_bg_emui_dark = 0x7f080391;

	public static final int hwprogressbar_bg_emui_translucent = 0x7f080392;

	public static final int hwprogressbar_horizontal_emui = 0x7f080393;

	public static final int hwprogressbar_horizontal_emui_dark = 0x7f080394;

	public static final int hwprogressbar_horizontal_emui_translucent = 0x7f080395;

	public static final int hwprogressbar_primary_common_emui = 0x7f080396;

	public static final int hwprogressbar_primary_emui = 0x7f080397;

	public static final int hwprogressbar_primary_emui_dark = 0x7f080398;

	public static final int hwprogressbar_primary_emui_translucent = 0x7f080399;

	public static final int hwprogressbar_secondary_common_emui = 0x7f08039a;

	public static final int hwprogressbar_secondary_emui = 0x7f08039b;

	public static final int hwprogressbar_secondary_emui_dark = 0x7f08039c;

	public static final int hwprogressbar_secondary_emui_translucent = 0x7f08039d;

	public static final int hwsearchview_shape_normal = 0x7f0803fa;

	public static final int hwsearchview_shape_normal_white = 0x7f0803fb;

	/**
	 * The three list_ ids are consecutive, from 0x7f08049b to 0x7f08049d. In decimal,
	 * list_header_bg is 2131231899.
	 */
	public static final int list_header_bg = 0x7f08049b;

	public static final int list_item_bg = 0x7f08049c;

	public static final int list_item_press_bg = 0x7f08049d;

	/**
	 * Twelve ids run consecutively from 0x7f0804c2 to 0x7f0804cd, ending with
	 * notify_panel_notification_icon_bg. That is the highest value declared in this class.
	 */
	public static final int notification_action_background = 0x7f0804c2;

	public static final int notification_bg = 0x7f0804c3;

	public static final int notification_bg_low = 0x7f0804c4;

	public static final int notification_bg_low_normal = 0x7f0804c5;

	public static final int notification_bg_low_pressed = 0x7f0804c6;

	public static final int notification_bg_normal = 0x7f0804c7;

	public static final int notification_bg_normal_pressed = 0x7f0804c8;

	public static final int notification_icon_background = 0x7f0804c9;

	public static final int notification_template_icon_bg = 0x7f0804ca;

	public static final int notification_template_icon_low_bg = 0x7f0804cb;

	public static final int notification_tile_bg = 0x7f0804cc;

	public static final int notify_panel_notification_icon_bg = 0x7f0804cd;

	/**
	 * Runs once, when the JVM initializes the class, and assigns each of the two blank finals
	 * exactly once, as Java's definite-assignment rule requires. Deleting either line, or
	 * assigning a field twice, is a compile error. The two values fill the slot between
	 * cp3_list_selector_emui (0x7f080137) and cp3_menu_dropdown_panel_emui (0x7f08013a), which
	 * keeps the ids ascending.
	 */
	static
	{
		// In decimal these are 2131231032 and 2131231033: 0x7f080000 is 2130706432, and the low
		// parts add 312 (0x138) and 313 (0x139).
		cp3_list_time = 0x7f080138;
		cp3_list_time_gallery = 0x7f080139;
	}
}
