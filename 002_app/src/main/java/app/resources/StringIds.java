/*
 * Holds string identifiers the same way LayoutIds holds layout ones: public static final int
 * literals in a final class with a private constructor, read statically and inlined into callers
 * at compile time, so a changed value needs its callers recompiled. The values run from 2131755008
 * to 2131755061, at least 196348 above LayoutIds' highest of 2131558660. Because both classes use
 * plain int, the compiler still accepts one kind where the other is meant.
 */
package app.resources;

/**
 *  This class used to store string id
 */
public final class StringIds {

    public static final int clone_app_compatible_content = 2131755008;

    public static final int clone_app_compatible_tip = 2131755009;

    /**
     * Declared before clone_compatible_app_tip yet numbered one higher (2131755011 against
     * 2131755010), so here too file order is not numeric order.
     */
    public static final int clone_complete_num_size = 2131755011;

    public static final int clone_compatible_app_tip = 2131755010;

    public static final int clone_exist_app_tip = 2131755012;

    public static final int clone_has_been_completed = 2131755013;

    public static final int clone_has_been_completed_config_file = 2131755014;

    public static final int clone_has_speed_time = 2131755015;

    public static final int clone_importing_mult = 2131755016;

    public static final int clone_items = 2131755017;

    public static final int clone_items_transfer_failed = 2131755018;

    public static final int clone_items_transfer_success = 2131755019;

    /**
     * Jumps from 2131755019 on the line above to 2131755022; no field holds 2131755020 or
     * 2131755021.
     */
    public static final int clone_mobile_data_download_tip = 2131755022;

    public static final int clone_not_migrate_success = 2131755023;

    public static final int clone_not_migrate_success_cancel = 2131755024;

    public static final int clone_not_transfer_app = 2131755025;

    public static final int clone_not_transfer_system_app = 2131755026;

    public static final int clone_one_undone_items_new = 2131755027;

    public static final int clone_selected_items = 2131755028;

    public static final int clone_selected_items_app = 2131755029;

    public static final int clone_selected_items_app_count = 2131755030;

    public static final int clone_selected_num_size = 2131755031;

    public static final int clone_selected_num_size_new = 2131755032;

    public static final int clone_trans_time = 2131755033;

    public static final int clone_transfer_not_enough = 2131755034;

    public static final int clone_virus_app_detail = 2131755035;

    public static final int clone_wallet_card_content = 2131755036;

    public static final int clone_wallet_card_content_tip = 2131755037;

    public static final int clone_wallet_card_content_tip_support = 2131755038;

    public static final int clone_wating_receive_new = 2131755039;

    public static final int fast_application_description = 2131755040;

    public static final int importing_config_file = 2131755041;

    public static final int ios_app_download_tips_finish_num = 2131755042;

    public static final int ios_app_download_tips_selected_num = 2131755043;

    public static final int ios_app_full_selected_text = 2131755044;

    public static final int ios_app_install_download_num_two = 2131755045;

    public static final int ios_app_install_info_tips_num = 2131755046;

    public static final int ios_app_scan_complete_result = 2131755047;

    public static final int ios_app_total_num = 2131755048;

    public static final int ios_permissions_title = 2131755049;

    public static final int not_released_app_tip = 2131755050;

    /**
     * Another step of two, from not_released_app_tip at 2131755050 to 2131755052 here.
     */
    public static final int preparing_state = 2131755052;

    public static final int receive_config_file = 2131755053;

    public static final int receive_state_new = 2131755054;

    public static final int selected_items = 2131755055;

    public static final int sending_config_file = 2131755056;

    public static final int sending_state_new = 2131755057;

    public static final int unit_hour = 2131755058;

    public static final int unit_minute = 2131755059;

    public static final int wait_send_state = 2131755060;

    /**
     * Highest string value, 2131755061, and also the last field declared.
     */
    public static final int wait_state_new = 2131755061;

    /**
     * Private and empty, so StringIds is never instantiated and serves only as a holder of static
     * constants.
     */
    private StringIds() {
    }
}
