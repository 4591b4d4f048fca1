/*
 * Translates between permission names, data-type codes and display texts for the clone flow, and
 * checks whether a phone lists a permission as ungranted. Two static maps keyed by the same
 * integer data-type codes pick the string resources for tips and names, and getPermissionIntro
 * uses a switch over those codes. convertToPermissionTypes and convertToPermissionNames map
 * between Android permission strings and type names such as "contact" and "sms".
 * isPermissionUngranted reads the per-phone ungranted list from DataCache, and the short methods
 * at the end forward to these.
 */
package app.util2;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import app.backup.util.ResourceUtil;
import app.log.ConfigHelper;
import app.clone2.DataCache;
import app.resources.StringResources;
import app.util3.EmptyChecks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * clone permission util
 *
 */
public class PermissionUtils {
    // 键为数据类型编号
    public static final Map<Integer, Integer> PERMISSION_NAME_RES = new HashMap<>(6);

    /**
     * Keyed like PERMISSION_NAME_RES but pointing at the shorter names used by getPermissionName.
     * Codes 507, 510 and 526 share one resource in both maps.
     */
    public static final Map<Integer, Integer> PERMISSION_NEW_NAME_RES = new HashMap<>(6);

    static {
        PERMISSION_NAME_RES.put(502, StringResources.clone_sms_permission);
        PERMISSION_NAME_RES.put(500, StringResources.clone_contacts_permission);
        PERMISSION_NAME_RES.put(501, StringResources.clone_calllog_permission);
        PERMISSION_NAME_RES.put(521, StringResources.clone_calendar_permission);
        PERMISSION_NAME_RES.put(507, StringResources.clone_get_app_list_permission);
        PERMISSION_NAME_RES.put(510, StringResources.clone_get_app_list_permission);
        PERMISSION_NAME_RES.put(526, StringResources.clone_get_app_list_permission);

        PERMISSION_NEW_NAME_RES.put(502, StringResources.sms);
        PERMISSION_NEW_NAME_RES.put(500, StringResources.clone_contacts_new);
        PERMISSION_NEW_NAME_RES.put(501, StringResources.calllog);
        PERMISSION_NEW_NAME_RES.put(521, StringResources.clone_calendar_new);
        PERMISSION_NEW_NAME_RES.put(507, StringResources.clone_get_app_list);
        PERMISSION_NEW_NAME_RES.put(510, StringResources.clone_get_app_list);
        PERMISSION_NEW_NAME_RES.put(526, StringResources.clone_get_app_list);
    }

    /**
     * 获取没有授权的权限弹窗提示语
     *
     * @param context      应用上下文
     * @param permission   权限类型
     * @param isOldDevice  是否旧设备
     * @return  返回弹窗提示语
     */
    public static String getUngrantedPermissionTip(Context context, int permission, boolean isOldDevice) {
        // Only codes present in PERMISSION_NAME_RES produce text; any other code, or a null
        // context, gives an empty string. The permission text is inserted into a template that
        // differs for old and new devices.
        if (context != null && PERMISSION_NAME_RES.containsKey(permission)) {
            String permissionText = ResourceUtil.getStringById(context, PERMISSION_NAME_RES.get(permission));
            if (isOldDevice) {
                return ResourceUtil.getFormattedStringById(context, StringResources.clone_device_ungranted_permission, permissionText);
            } else {
                return ResourceUtil.getFormattedStringById(context, StringResources.clone_new_device_ungranted_permission, permissionText);
            }
        } else {
            return "";
        }
    }

    /**
     * 获取权限名称
     *
     * @param context     应用上下文
     * @param type  权限类型
     * @return  返回权限名称
     */
    public static String getPermissionName(Context context, int type) {
        // Codes outside PERMISSION_NEW_NAME_RES, or a null context, give an empty string.
        if (context != null && PERMISSION_NEW_NAME_RES.containsKey(type)) {
            return ResourceUtil.getStringById(context, PERMISSION_NEW_NAME_RES.get(type));
        } else {
            return "";
        }
    }

    /**
     * 获取权限弹框内容
     *
     * @param dataType     数据类型
     * @param context      应用上下文
     * @return  返回权限弹窗内容
     */
    public static String getPermissionIntro(int dataType, Context context) {
        if (context == null) {
            return "";
        }
        // The switch covers fewer codes than the maps. Code 510 is in both maps but falls to
        // default here, so its intro is empty.
        switch (dataType) {
            case 500:
                return ResourceUtil.getStringById(context, StringResources.clone_permission_intro_contact);
            case 501:
                return ResourceUtil.getStringById(context, StringResources.clone_permission_intro_calllog);
            case 502:
                return ResourceUtil.getStringById(context, StringResources.clone_permission_intro_sms);
            case 521:
                return ResourceUtil.getStringById(context, StringResources.clone_permission_intro_calendar);
            case 507:
            case 526:
                return ResourceUtil.getStringById(context, StringResources.clone_permission_trans_app_data);
            default:
                return "";
        }
    }

    /**
     * 将敏感权限名称转化为对应的权限类型
     *
     * @param permissions 权限名称集合
     * @return  返回权限类型
     */
    public static String[] convertToPermissionTypes(Set<String> permissions) {
        // An input that EmptyChecks reports as empty yields a zero-length array, not null.
        if (EmptyChecks.isCollectionEmpty(permissions)) {
            return new String[0];
        }
        List<String> types = new ArrayList<>();
        // Matching is by substring, and each check is independent, so one permission can add
        // several types and a type can repeat. For example, a set holding both READ_CONTACTS and
        // WRITE_CONTACTS yields "contact" twice. Output order follows the set's iteration order.
        for (String permission : permissions) {
            // One SMS permission maps to two types, "sms" and "chatSms".
            if (permission.contains("android.permission.READ_SMS")) {
                types.add("sms");
                types.add("chatSms");
            }
            if (permission.contains("android.permission.READ_CONTACTS")
                    || permission.contains("android.permission.WRITE_CONTACTS")) {
                types.add("contact");
            }
            if (permission.contains("android.permission.READ_CALL_LOG")
                    || permission.contains("android.permission.WRITE_CALL_LOG")) {
                types.add("calllog");
            }
            if (permission.contains("android.permission.READ_CALENDAR")
                    || permission.contains("android.permission.WRITE_CALENDAR")) {
                types.add("calendar");
            }
            if (permission.contains("com.android.permission.GET_INSTALLED_APPS")) {
                types.add("app");
                // The extra app type is added only while DataCache reports the new-phone feature
                // as enabled, so the same input can give different arrays at different times.
                if (DataCache.getInstance().isNewPhoneFeatureEnabled()) {
                    types.add("app_non_harmony");
                }
            }
        }
        return types.toArray(new String[0]);
    }

    /**
     * 获取数据类型对应的权限名称
     *
     * @param selectedModes 已选择的类型
     * @return  返回权限名称
     */
    public static Set<String> convertToPermissionNames(Set<String> selectedModes) {
        // Reverses convertToPermissionTypes. selectedModes must not be null, because contains is
        // called on it directly. Types without a branch, such as the extra app type, add nothing.
        // The HashSet drops duplicates, so "sms" and "chatSms" together still give READ_SMS once.
        Set<String> permissions = new HashSet<>();
        if (selectedModes.contains("contact")) {
            permissions.add("android.permission.READ_CONTACTS");
            permissions.add("android.permission.WRITE_CONTACTS");
        }
        if (selectedModes.contains("sms") || selectedModes.contains("chatSms")) {
            permissions.add("android.permission.READ_SMS");
        }
        if (selectedModes.contains("calllog")) {
            permissions.add("android.permission.READ_CALL_LOG");
            permissions.add("android.permission.WRITE_CALL_LOG");
        }
        if (selectedModes.contains("calendar")) {
            permissions.add("android.permission.READ_CALENDAR");
            permissions.add("android.permission.WRITE_CALENDAR");
        }
        if (selectedModes.contains("app")) {
            permissions.add("com.android.permission.GET_INSTALLED_APPS");
        }
        return permissions;
    }

    /**
     * 旧手机是否申请过该权限
     *
     * @param permission 权限
     * @param isOldPhone 是否旧设备
     * @return 权限是否已授予: true unless the phone's list of ungranted permissions holds it
     */
    public static boolean isPermissionUngranted(int permission, boolean isOldPhone) {
        // The list is the phone's ungranted permissions: an empty one counts as granted, and so do
        // types not listed in the switch.
        List<String> permissions = DataCache.getInstance().getPermissionsByPhone(isOldPhone);
        if (EmptyChecks.isCollectionEmpty(permissions)) {
            return true;
        }
        boolean result = true;
        // For types tied to two permissions, the result is true only if neither is listed: with a
        // list holding just WRITE_CONTACTS, code 500 gives false. Code 517 is checked here
        // although neither name map contains it.
        switch (permission) {
            case 500:
                result = !permissions.contains(Manifest.permission.READ_CONTACTS)
                        && !permissions.contains(Manifest.permission.WRITE_CONTACTS);
                break;
            case 502:
                result = !permissions.contains(Manifest.permission.READ_SMS);
                break;
            case 501:
                result = !permissions.contains(Manifest.permission.READ_CALL_LOG)
                        && !permissions.contains(Manifest.permission.WRITE_CALL_LOG);
                break;
            case 521:
                result = !permissions.contains(Manifest.permission.READ_CALENDAR)
                        && !permissions.contains(Manifest.permission.WRITE_CALENDAR);
                break;
            case 507:
            case 510:
            case 517:
            case 526:
                result = !permissions.contains("com.android.permission.GET_INSTALLED_APPS");
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Whether the phone is being set up in a private space or by a sub user, where the
     * owner-only permissions do not apply.
     *
     * @param application the app
     * @return true in a private space or for a sub user
     */
    public static boolean isSetupPrivacyOrSubUser(Application application) {
        return ConfigHelper.isPrivateSpace() || ConfigHelper.isSubUser();
    }

    /**
     * Returns exactly what isPermissionUngranted returns; both are true when the phone does not
     * list the permission as ungranted.
     */
    public static boolean isPermissionGranted(int permission, boolean isOldPhone) {
        return isPermissionUngranted(permission, isOldPhone);
    }

    /**
     * A module shows when the phone granted the permission its data needs.
     */
    public static boolean isModuleSupported(int type, boolean isOldPhone) {
        return isPermissionGranted(type, isOldPhone);
    }

    /**
     * getModuleName and getPermissionTitle both resolve through PERMISSION_NEW_NAME_RES, so they
     * give the same text for a code.
     */
    public static String getModuleName(Context context, int type) {
        return getPermissionName(context, type);
    }

    public static String getPermissionTitle(Context context, int type) {
        return getPermissionName(context, type);
    }

    /**
     * Forwards to getPermissionIntro with the arguments swapped into that method's order.
     */
    public static String getPermissionAction(int type, Context context) {
        return getPermissionIntro(type, context);
    }
}
