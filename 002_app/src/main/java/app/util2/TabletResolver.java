/*
 * Swaps string resource ids for tablet variants when the device reports itself as a tablet.
 * IS_TABLET is computed once at class load from the ro.build.characteristics property.
 * TABLET_STRING_MAP pairs each phone string id with its tablet one, and all three lookup methods
 * return the same result.
 */
package app.util2;

import android.util.SparseIntArray;

import app.resources.StringResources;
import app.system.SystemProperties2;

/**
 * 平板资源配置类
 *
 */
public class TabletResolver {
    /**
     * Any value other than exactly "tablet", including the "default" used when the property is
     * unset, counts as not a tablet.
     */
    public static final boolean IS_TABLET = "tablet".equals(
        SystemProperties2.getProperty("ro.build.characteristics", "default")
    );
    public static final boolean isTablet = IS_TABLET;

    public static final SparseIntArray TABLET_STRING_MAP = new SparseIntArray();

    static {
        TABLET_STRING_MAP.put(StringResources.phone_clone_app_name,
            StringResources.phone_clone_app_name_tablet);
        TABLET_STRING_MAP.put(StringResources.clone_app_data_permissions_message,
            StringResources.clone_app_data_permissions_message_tablet);
        TABLET_STRING_MAP.put(StringResources.clone_student_dialog_tip_new,
            StringResources.clone_student_dialog_tip_new_tablet);
        TABLET_STRING_MAP.put(StringResources.clone_download_ios_dialog,
            StringResources.clone_download_ios_dialog_tablet);
        TABLET_STRING_MAP.put(StringResources.clone_need_allow_wlan,
            StringResources.clone_need_allow_wlan_tablet);
        TABLET_STRING_MAP.put(StringResources.clone_need_allow_wifi,
            StringResources.clone_need_allow_wifi_tablet);
        TABLET_STRING_MAP.put(StringResources.clone_agreement,
            StringResources.clone_agreement_tablet);
        TABLET_STRING_MAP.put(StringResources.sub_user_clone_new_phone_scan_failed,
            StringResources.sub_user_tablet_clone_new_phone_scan_failed);
        TABLET_STRING_MAP.put(StringResources.sub_user_clone_old_phone_scan_failed,
            StringResources.sub_user_tablet_clone_old_phone_scan_failed);
        TABLET_STRING_MAP.put(StringResources.clone_privacy_space_migration_phone,
            StringResources.clone_privacy_space_migration_tablet);
        TABLET_STRING_MAP.put(StringResources.clone_statement_phone_update,
            StringResources.clone_statement_tablet_update);
        TABLET_STRING_MAP.put(StringResources.clone_app_update_phone_tip,
            StringResources.clone_app_update_tablet_tip);
    }

    /**
     * SparseIntArray.get with resId as the fallback returns ids that have no tablet entry
     * unchanged. On a tablet, phone_clone_app_name maps to its _tablet id while an unmapped id
     * comes back as itself; on other devices every id is returned as given.
     */
    public static int getTabletResId(int resId) {
        return IS_TABLET ? TABLET_STRING_MAP.get(resId, resId) : resId;
    }

    public static int resolveStringId(int resId) {
        return getTabletResId(resId);
    }

    public static int getStringResId(int resId) {
        return getTabletResId(resId);
    }
}
