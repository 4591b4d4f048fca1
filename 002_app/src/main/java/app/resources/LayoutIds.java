/*
 * Holds layout identifiers as int constants in a final class whose only constructor is private, so
 * callers read them statically, such as LayoutIds.welcome, and never make an instance. Every field
 * is public static final with an int literal initializer, which makes it a compile-time constant
 * that javac copies into each referencing class. A changed value therefore reaches callers only
 * after they are recompiled. The class has no methods, no mutable state and no required call
 * order, and nothing in it looks values up or checks them.
 */
package app.resources;

/**
 *  This class used to store Layout id
 */
public final class LayoutIds {

    public static final int act_exe_list_item = 2131558401;

    public static final int act_grid_all_select = 2131558402;

    /**
     * Lowest value in the class; the highest is welcome at 2131558660, so every layout value falls
     * within a span of 260, all positive and well below Integer.MAX_VALUE (2147483647).
     */
    public static final int about = 2131558400;

    public static final int actionbar_number_title_nohuawei = 2131558403;

    public static final int activity_cancelapplist = 2131558404;

    public static final int activity_endisable_service = 2131558405;

    public static final int activity_fail_applist = 2131558406;

    public static final int activity_installapplist = 2131558407;

    public static final int activity_iostransfer = 2131558408;

    public static final int activity_open_source_license = 2131558409;

    public static final int activity_record_history_list = 2131558410;

    /**
     * The value jumps from 2131558410 on the line above to 2131558412 here, so neighbouring fields
     * are not always one apart and no field's value can be worked out from another's position.
     */
    public static final int activity_select_old_phone = 2131558412;

    /**
     * The three activity_select_old_phone fields hold the consecutive values 2131558412,
     * 2131558413 and 2131558414; they are separate constants, so a caller picks one by name and
     * nothing here chooses between them.
     */
    public static final int activity_select_old_phone_oobe = 2131558413;

    public static final int activity_select_old_phone_sp = 2131558414;

    public static final int activity_show_new_feature = 2131558415;

    public static final int activity_transfer_launcher = 2131558416;

    public static final int activity_user_agreement = 2131558417;

    public static final int activity_user_statement = 2131558418;

    public static final int activity_virusapplist = 2131558419;

    public static final int activity_web_view = 2131558420;

    public static final int adapter_cancel_app_item = 2131558421;

    public static final int adapter_fail_app_list_item = 2131558422;

    public static final int adapter_install_app_item = 2131558423;

    public static final int adapter_virus_app_item = 2131558424;

    public static final int app_download_info_list_item = 2131558425;

    public static final int button_bar_new = 2131558426;

    public static final int clone_act_fail_list = 2131558427;

    public static final int clone_act_fail_list_item = 2131558428;

    public static final int clone_actionbar_number_title = 2131558429;

    public static final int clone_agreement_dialog_view = 2131558430;

    public static final int clone_android_connect_dialog = 2131558431;

    public static final int clone_appdata_main = 2131558432;

    public static final int clone_blank_footer_view = 2131558433;

    public static final int clone_choose_ios_item_type = 2131558434;

    public static final int clone_exe_list_header = 2131558435;

    public static final int clone_executeactivity_main_list_blur = 2131558436;

    public static final int clone_frag_grid_all_item = 2131558437;

    public static final int clone_frag_grid_all_select = 2131558438;

    public static final int clone_frag_grid_all_select_footer = 2131558439;

    public static final int clone_frag_grid_all_select_head = 2131558440;

    /**
     * This value 2131558441, hw_actionbar_title (2131558553) and cp3_hw_actionbar_title
     * (2131558498) are three distinct numbers behind near-identical names. Every field is a plain
     * int, so the compiler cannot catch one being used in place of another, or a StringIds value
     * being used in place of any of them.
     */
    public static final int clone_hw_actionbar_title = 2131558441;

    public static final int clone_incompatible_apps_fragment = 2131558442;

    public static final int clone_login_hwid_dialog_view = 2131558443;

    public static final int clone_maual_connect_select_ap_item = 2131558444;

    public static final int clone_maual_connect_select_dialog = 2131558445;

    public static final int clone_migration_fail = 2131558446;

    public static final int clone_migration_import_notice = 2131558447;

    public static final int clone_migration_import_notice_head = 2131558448;

    public static final int clone_migration_not_supported_intro = 2131558449;

    public static final int clone_migration_success = 2131558450;

    public static final int clone_migration_success_dialog_view = 2131558451;

    public static final int clone_network_connection = 2131558452;

    public static final int clone_network_setting = 2131558453;

    public static final int clone_new_phone_verify_tip = 2131558454;

    public static final int clone_no_support_migrate_dialog_third = 2131558455;

    public static final int clone_no_support_migrate_third = 2131558456;

    public static final int clone_non_harmony_apps_fragment = 2131558457;

    public static final int clone_not_leave_dialog = 2131558458;

    public static final int clone_not_migration_app_list = 2131558459;

    public static final int clone_other_android_dialog_view = 2131558460;

    public static final int clone_other_file_list = 2131558461;

    public static final int clone_permission_dialog = 2131558462;

    public static final int clone_permission_tip_dialog = 2131558463;

    /**
     * The five clone_receive_wait_conn fields run from 2131558465 to 2131558469, while the field
     * on the line above ends at 2131558463, so no constant here holds 2131558464.
     */
    public static final int clone_receive_wait_conn_all = 2131558465;

    public static final int clone_receive_wait_conn_android = 2131558466;

    public static final int clone_receive_wait_conn_android_fold = 2131558467;

    public static final int clone_receive_wait_conn_android_pad = 2131558468;

    public static final int clone_receive_wait_conn_ios = 2131558469;

    public static final int clone_receive_wait_select_data = 2131558470;

    public static final int clone_recevie_send = 2131558471;

    public static final int clone_recevie_send_expand = 2131558472;

    public static final int clone_recevie_send_fold = 2131558473;

    /**
     * Another step of two: the line above holds 2131558473 and this one 2131558475, with no field
     * holding 2131558474.
     */
    public static final int clone_send_uncomplete_list = 2131558475;

    public static final int clone_send_uncomplete_list_item = 2131558476;

    public static final int clone_settings_view = 2131558477;

    public static final int clone_show_download_app_tip = 2131558478;

    public static final int clone_show_transfer_wechat_data_risk = 2131558479;

    public static final int clone_show_wechat_records_covered = 2131558480;

    public static final int clone_start_receive = 2131558481;

    public static final int clone_start_send = 2131558482;

    public static final int clone_virus_app_dialog_view = 2131558483;

    public static final int compatible_activity = 2131558484;

    public static final int dialog_activity = 2131558517;

    public static final int dialog_brarodor_confirm = 2131558518;

    public static final int dialog_kind_reminder = 2131558519;

    public static final int dialog_mobile_data_donwload_tip = 2131558520;

    public static final int dialog_text_layout = 2131558521;

    public static final int dialog_wlan_open_fail = 2131558522;

    public static final int dialog_wlan_pwd_input = 2131558523;

    public static final int download_gms_dialog = 2131558524;

    /**
     * The eleven frag_ fields (2131558525 to 2131558535) and the eleven fragment_ fields that
     * follow (2131558536 to 2131558546) form one unbroken run; frag_ and fragment_ are distinct
     * prefixes, so searching for one will not find fields of the other.
     */
    public static final int frag_abroad_app_list_select = 2131558525;

    public static final int frag_app_list = 2131558526;

    public static final int frag_app_list_item = 2131558527;

    public static final int frag_app_list_select = 2131558528;

    public static final int frag_app_list_title = 2131558529;

    public static final int frag_leaf_media_grid_item = 2131558530;

    public static final int frag_leaf_media_list_item = 2131558531;

    public static final int frag_leaf_module_select = 2131558532;

    public static final int frag_list_select = 2131558533;

    public static final int frag_media_cover_item = 2131558534;

    public static final int frag_media_parent_item = 2131558535;

    public static final int fragment_app_info = 2131558536;

    public static final int fragment_iosapp_download = 2131558537;

    public static final int fragment_iostransfer_report = 2131558538;

    public static final int fragment_not_support_app = 2131558539;

    public static final int fragment_prepare = 2131558540;

    public static final int fragment_related_app = 2131558541;

    /**
     * fragment_welcome (2131558542) and welcome (2131558660) are different constants despite the
     * shared word, and the oobe and overs forms on the next three lines hold 2131558543 to
     * 2131558545.
     */
    public static final int fragment_welcome = 2131558542;

    public static final int fragment_welcome_oobe = 2131558543;

    public static final int fragment_welcome_oobe_overs = 2131558544;

    public static final int fragment_welcome_overs = 2131558545;

    public static final int fragment_wish_app_list = 2131558546;

    public static final int gms_app = 2131558547;

    public static final int grid_list_item = 2131558548;

    public static final int hisuite_restore_connect_layout = 2131558549;

    public static final int hisuite_restore_progress_layout = 2131558550;

    public static final int hisuite_restore_result_item = 2131558551;

    public static final int hisuite_restore_result_layout = 2131558552;

    public static final int hw_actionbar_title = 2131558553;

    /**
     * The twelve hwedittext_help_text_layout fields hold 2131558554 to 2131558565, and the twelve
     * hwedittext_icon_text_layout fields with the same suffixes hold 2131558566 to 2131558577.
     * Matching names therefore differ by exactly 12, for example linear at 2131558560 and
     * 2131558572. Each is still its own literal, so editing one does not move its partner.
     */
    public static final int hwedittext_help_text_layout_bubble = 2131558554;

    public static final int hwedittext_help_text_layout_bubble_dark = 2131558555;

    public static final int hwedittext_help_text_layout_bubble_translucent = 2131558556;

    public static final int hwedittext_help_text_layout_bubble_white = 2131558557;

    public static final int hwedittext_help_text_layout_bubble_white_dark = 2131558558;

    public static final int hwedittext_help_text_layout_bubble_white_translucent = 2131558559;

    public static final int hwedittext_help_text_layout_linear = 2131558560;

    public static final int hwedittext_help_text_layout_linear_dark = 2131558561;

    public static final int hwedittext_help_text_layout_linear_translucent = 2131558562;

    public static final int hwedittext_help_text_layout_space = 2131558563;

    public static final int hwedittext_help_text_layout_space_dark = 2131558564;

    public static final int hwedittext_help_text_layout_space_translucent = 2131558565;

    public static final int hwedittext_icon_text_layout_bubble = 2131558566;

    public static final int hwedittext_icon_text_layout_bubble_dark = 2131558567;

    public static final int hwedittext_icon_text_layout_bubble_translucent = 2131558568;

    public static final int hwedittext_icon_text_layout_bubble_white = 2131558569;

    public static final int hwedittext_icon_text_layout_bubble_white_dark = 2131558570;

    public static final int hwedittext_icon_text_layout_bubble_white_translucent = 2131558571;

    public static final int hwedittext_icon_text_layout_linear = 2131558572;

    public static final int hwedittext_icon_text_layout_linear_dark = 2131558573;

    public static final int hwedittext_icon_text_layout_linear_translucent = 2131558574;

    public static final int hwedittext_icon_text_layout_space = 2131558575;

    public static final int hwedittext_icon_text_layout_space_dark = 2131558576;

    public static final int hwedittext_icon_text_layout_space_translucent = 2131558577;

    public static final int hwprogressbutton_layout = 2131558578;

    public static final int hwprogressbuttonbar_layout = 2131558579;

    public static final int hwsubtab_content = 2131558580;

    public static final int hwsubtab_content_headline = 2131558581;

    /**
     * Three fields mention incompatible apps: this one at 2131558582,
     * clone_incompatible_apps_fragment at 2131558442 and item_incompatible_apps at 2131558597.
     * Each has its own value, so choosing by a partial name match can pick the wrong layout.
     */
    public static final int incompatible_app_list = 2131558582;

    public static final int ios_app_download_progress_header = 2131558583;

    public static final int ios_app_transfer_complete_list_item = 2131558584;

    public static final int ios_app_transfer_complete_list_title = 2131558585;

    public static final int ios_app_transfer_report_header = 2131558586;

    public static final int ios_migrated_app_activity = 2131558587;

    public static final int ios_no_network_notification_view = 2131558588;

    public static final int ios_permission_group_view = 2131558589;

    public static final int ios_permission_list = 2131558590;

    public static final int ios_permission_list_item = 2131558591;

    public static final int ios_transfer_notification_view_appinfo = 2131558592;

    public static final int ios_transfer_notification_view_download = 2131558593;

    public static final int ios_transfer_notification_view_mobile_reminder = 2131558594;

    /**
     * The thirteen item_ fields take the consecutive values 2131558595 through 2131558607 in
     * declaration order, unlike the class as a whole.
     */
    public static final int item_high_speed = 2131558595;

    public static final int item_import_notice = 2131558596;

    public static final int item_incompatible_apps = 2131558597;

    public static final int item_non_harmony_apps = 2131558598;

    public static final int item_not_support_app = 2131558599;

    public static final int item_not_support_app_more = 2131558600;

    public static final int item_not_support_app_title = 2131558601;

    public static final int item_permission_euroup = 2131558602;

    public static final int item_permission_intro = 2131558603;

    public static final int item_related_app = 2131558604;

    public static final int item_related_app_title = 2131558605;

    public static final int item_update_add_app = 2131558606;

    public static final int item_virus_app = 2131558607;

    public static final int layout_head_oobe = 2131558608;

    public static final int lock_screen_notifaction_view = 2131558609;

    public static final int lock_screen_notifaction_view_othermsg = 2131558610;

    public static final int lock_screen_notifaction_view_restore = 2131558611;

    public static final int market_install_app_dl_progress_dialog = 2131558612;

    public static final int medium_row_layout = 2131558613;

    public static final int microg_install_detail = 2131558614;

    public static final int migration_intro_activity = 2131558615;

    public static final int migration_report = 2131558616;

    public static final int not_supported_intro_item_child = 2131558617;

    public static final int not_supported_intro_item_group = 2131558618;

    /**
     * The fifteen notification_ fields occupy 2131558619 to 2131558633 with no gaps, one per line
     * in declaration order.
     */
    public static final int notification_action = 2131558619;

    public static final int notification_action_tombstone = 2131558620;

    public static final int notification_media_action = 2131558621;

    public static final int notification_media_cancel_action = 2131558622;

    public static final int notification_template_big_media = 2131558623;

    public static final int notification_template_big_media_custom = 2131558624;

    public static final int notification_template_big_media_narrow = 2131558625;

    public static final int notification_template_big_media_narrow_custom = 2131558626;

    public static final int notification_template_custom_big = 2131558627;

    public static final int notification_template_icon_group = 2131558628;

    public static final int notification_template_lines_media = 2131558629;

    public static final int notification_template_media = 2131558630;

    public static final int notification_template_media_custom = 2131558631;

    public static final int notification_template_part_chronometer = 2131558632;

    public static final int notification_template_part_time = 2131558633;

    public static final int old_phone_migration_complete = 2131558634;

    public static final int oobe_connecting = 2131558635;

    public static final int oobe_quick_setting = 2131558636;

    public static final int quick_receive_info = 2131558637;

    public static final int quick_recive = 2131558638;

    public static final int quick_send = 2131558639;

    public static final int quick_send_base = 2131558640;

    public static final int restore_from_hisuite_layout = 2131558641;

    /**
     * The seven scankit_ fields are consecutive, from 2131558642 to 2131558648.
     */
    public static final int scankit_dialog_custom = 2131558642;

    public static final int scankit_dialog_layout = 2131558643;

    public static final int scankit_layout = 2131558644;

    public static final int scankit_title_landscape = 2131558645;

    public static final int scankit_zxl_capture = 2131558646;

    public static final int scankit_zxl_capture_customed = 2131558647;

    public static final int scankit_zxl_capture_new = 2131558648;

    public static final int space_not_enough_list_item = 2131558649;

    public static final int space_not_enough_migration = 2131558650;

    public static final int swipelayout_item = 2131558651;

    public static final int tip_activity = 2131558652;

    public static final int tips_item_expandablelistview_child = 2131558653;

    public static final int tips_item_expandablelistview_group = 2131558654;

    public static final int toast_layout = 2131558655;

    public static final int unmigrated_app_list_item = 2131558656;

    public static final int upgradenotile = 2131558657;

    public static final int upsdk_app_dl_progress_dialog = 2131558658;

    public static final int upsdk_ota_update_view = 2131558659;

    /**
     * Highest value in the class, 2131558660, yet not the last one declared: the cp3_ block after
     * it drops back to 2131558485, so the file's last field is not its largest.
     */
    public static final int welcome = 2131558660;

    /**
     * First of 30 cp3_ fields numbered 2131558485 to 2131558514 in declaration order. Numerically
     * they sit between compatible_activity (2131558484) and custom_dialog (2131558515), not after
     * welcome.
     */
    public static final int cp3_actionbar_home = 2131558485;

    public static final int cp3_alert_dialog_progress_emui = 2131558486;

    public static final int cp3_custom_alert_progress_dlg = 2131558487;

    public static final int cp3_custom_dialog_layout = 2131558488;

    public static final int cp3_custom_dialog_list = 2131558489;

    public static final int cp3_custom_dialog_list_item = 2131558490;

    public static final int cp3_custom_dialog_list_singlechoice = 2131558491;

    /**
     * This field holds 2131558492 while custom_progress_dlg holds 2131558516, and
     * cp3_custom_dialog_layout (2131558488) differs from custom_dialog (2131558515); the prefixed
     * and unprefixed names are not interchangeable.
     */
    public static final int cp3_custom_progress_dlg = 2131558492;

    public static final int cp3_date_picker_emui = 2131558493;

    public static final int cp3_dialog_custom_title_emui = 2131558494;

    public static final int cp3_dialog_title_emui = 2131558495;

    public static final int cp3_dialog_title_icons_emui = 2131558496;

    public static final int cp3_fragment_child_view = 2131558497;

    public static final int cp3_hw_actionbar_title = 2131558498;

    public static final int cp3_preference_category_emui = 2131558499;

    public static final int cp3_preference_child_emui = 2131558500;

    public static final int cp3_preference_dialog_edittext_emui = 2131558501;

    public static final int cp3_preference_emui = 2131558502;

    public static final int cp3_preference_information_emui = 2131558503;

    public static final int cp3_preference_widget_checkbox_emui = 2131558504;

    public static final int cp3_progress_dialog_emui = 2131558505;

    public static final int cp3_select_dialog_emui = 2131558506;

    public static final int cp3_select_dialog_item_emui = 2131558507;

    public static final int cp3_select_dialog_multichoice_emui = 2131558508;

    public static final int cp3_select_dialog_singlechoice_emui = 2131558509;

    public static final int cp3_simple_dropdown_hint_emui = 2131558510;

    public static final int cp3_sub_tab_content = 2131558511;

    public static final int cp3_tab_indicator_emui = 2131558512;

    public static final int cp3_time_axis_left = 2131558513;

    public static final int cp3_time_picker_emui = 2131558514;

    public static final int custom_dialog = 2131558515;

    /**
     * Last field, at 2131558516, one below dialog_activity's 2131558517, so together with
     * custom_dialog it closes the run between the cp3_ block and the dialog_ fields.
     */
    public static final int custom_progress_dlg = 2131558516;

    /**
     * Private and empty, so no instance is made outside this class and none is made inside it;
     * together with final on the class, LayoutIds exists only as a holder of static constants and
     * cannot be subclassed.
     */
    private LayoutIds() {
    }
}
