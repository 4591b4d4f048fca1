/*
 * Reads two states from the app market's content providers and opens the market's update page.
 * isAppMarketAgreed reads one column of a fixed provider item. isAutoUpdating calls a provider
 * method and reads an int from the returned Bundle. openAppMarketUpdate starts a view intent aimed
 * at the market package. The three methods are independent and keep no state.
 */
package app.util2;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;

import app.json2.BundleUtils;
import app.log.Logger2;
import app.util3.UriBuilder;

/**
 * 应用商城相关API的统一管理类
 * ContentProvider类型：AppGallery的类型，标记应用是
 * 1、AppGallery是否用户协议
 * URI：content://com.huawei.appmarket.commondata/item/7
 * KEY：isAgree
 * VLAUE：返回状态值：true:同意，false:不同意
 */
public class AppGalleryUtils {
    public static boolean isAppMarketAgreed(final Context context) {
        final Uri uri =
                UriBuilder.build("content://com.huawei.appmarket.commondata/item/7");
        // uri获取失败
        if (uri == null) {
            // A uri that cannot be built reads the same as "not agreed".
            return false;
        }

        // try-with-resources closes the cursor on every path, including the early returns inside
        // the block.
        try (Cursor cursor = context.getContentResolver().query(uri,
                null, null, null, null)) {
            // Only the first row is read; a null or empty cursor falls through to the false at the
            // end.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("isAgree");
                if (index < 0) {
                    return false;
                }
                // An exact, case-sensitive match: "TRUE", "1" or a null value all give false.
                return "true".equals(cursor.getString(index));
            }
        } catch (SQLException exception) {
            Logger2.error("AppGalleryUtils", "Runtime getSQL Data Error");
        } catch (IllegalArgumentException exception) {
            Logger2.error("AppGalleryUtils", "Illegal Runtime getSQL Data Error");
        } catch (Exception e) {
            // Any other failure while querying is logged and also ends in false.
            Logger2.error("AppGalleryUtils", "isAppMarketAgree Exception");
        }
        return false;
    }

    /**
     * 判断应用商城是否是更新中
     * @param context context
     * @return true 自动更新中，false 非自动更新中
     */
    public static boolean isAutoUpdating(Context context) {
        // Key
        String AUTO_UPDATE_STATUS_KEY = "status";
        // Default value
        int STATUS_STOP = -1;
        // 自动更新中的状态值
        String STATUS_UPDATING = "1";
        String STATUS_NEED_UPDATE = "2";
        // 调用uri
        Uri uriAppGallery = Uri.parse("content://com.huawei.appmarket.provider.MANAGE_APP_UPDATE");
        final ContentResolver resolver = context.getContentResolver();
        // Calls the provider method by name with an empty argument and no extras.
        Bundle bundle = resolver.call(uriAppGallery, "method.getAutoUpdateStatus", "", null);
        // 获取状态值，默认值为-1
        int res = BundleUtils.getInt(bundle, AUTO_UPDATE_STATUS_KEY, STATUS_STOP);
        // The int is turned into text and compared with the two status strings: 1 or 2 gives true,
        // while a missing key yields -1, which gives "-1" and false.
        return String.valueOf(res).equals(STATUS_UPDATING)
                || String.valueOf(res).equals(STATUS_NEED_UPDATE);
    }

    public static void openAppMarketUpdate(Context context, String from) {
        if (context == null) {
            return;
        }
        // Fixed deep link into the market's update screen; the channel and parameters are part of
        // the literal.
        Uri uri = Uri.parse("hiapp://com.huawei.appmarket?activityName=activityUri|updatemgr.activity&params=%7B%22params%22%3A%5B%7B%22name%22%3A%22command%22,%22type%22%3A%22int%22,%22value%22%3A%224%22%7D%5D%7D&channelId=device_clone_guide_update");
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        intent.setPackage("com.huawei.appmarket");
        // NEW_TASK lets the start succeed from a non-activity context such as the application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // int类型，加载样式
        intent.putExtra("EXTRA_LOADING_TYPE", 1);
        // The start goes through SafeActivityUtils, with the caller's from tag passed along.
        SafeActivityUtils.startActivitySafely(context, intent, from);
    }
}
