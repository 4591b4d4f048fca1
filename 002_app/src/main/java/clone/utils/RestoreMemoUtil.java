/*
 * Hands a memo with its MD5 and SHA-256 signature values to an installed notepad app, either
 * through a permission-protected broadcast or by starting the app's clone activity directly. Both
 * paths first pick the target package with getMemoPackageName and stop without action when the
 * context is null or no package is found.
 */
package clone.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import app.log.Logger2;
import app.ui.UiUtil;
import app.util2.SafeActivityUtils;

/**
 * 恢复记事本通用工具类
 *
 */
public class RestoreMemoUtil {
    private static final String TAG = "RestoreMemoUtil";

    private static final String BRARODOR_CLONE_INTENT_ACTION_RESTORE_MEMO =
        "com.brarodor.android.clone.intent.action.RESTORE_MEMO";

    private static final String MEMO_NAME = "MEMO";
    private static final String MEMO_MD5 = "MEMO_MD5";
    private static final String MEMO_SHA256_SIGN = "MEMO_SHA256_SIGN";

    private static final String NOTEPAD_PACKAGE_NAME = "com.huawei.notepad";

    /**
     * The same activity class name is used whichever of the two packages is chosen.
     */
    private static final String ACTIVITY_NAME = "com.huawei.android.notepad.clone.HwCloneActivity";

    private static final String EXAMPLE_NOTEPAD_PACKAGE_NAME = "com.example.android.notepad";

    /**
     * Prefers NOTEPAD_PACKAGE_NAME and falls back to EXAMPLE_NOTEPAD_PACKAGE_NAME; returns null
     * when neither is installed or the context is null, and both callers stop on null.
     */
    public static String getMemoPackageName(Context context) {
        String packageName = null;
        if (context != null) {
            if (UiUtil.isPackageInstalled(context, RestoreMemoUtil.NOTEPAD_PACKAGE_NAME)) {
                packageName = RestoreMemoUtil.NOTEPAD_PACKAGE_NAME;
            } else if (UiUtil.isPackageInstalled(context, RestoreMemoUtil.EXAMPLE_NOTEPAD_PACKAGE_NAME)) {
                packageName = RestoreMemoUtil.EXAMPLE_NOTEPAD_PACKAGE_NAME;
            } else {
                Logger2.info(RestoreMemoUtil.TAG, "there is no memo app.");
            }
        }

        Logger2.infoJoin(TAG, "memo pkg name = ", packageName);

        return packageName;
    }

    /**
     * 发送广播恢复记事本. <br>
     *
     * @param context         context
     * @param memo            内容
     * @param memoMd5         记事本Md5
     * @param memoSha256Sign  签名
     */
    public static void sendRestoreMemoBroadcast(Context context, final String memo, final String memoMd5,
        final String memoSha256Sign) {
        // A null context returns before any package lookup or log.
        if (context == null) {
            return;
        }

        String pkgName = getMemoPackageName(context);
        if (null == pkgName) {
            Logger2.error(TAG, "get memo pkg name faild.");
            return;
        }

        Intent intent = new Intent();
        intent.setAction(RestoreMemoUtil.BRARODOR_CLONE_INTENT_ACTION_RESTORE_MEMO);
        // Lets the broadcast reach the notepad app even while it is in the stopped state, which
        // Android otherwise excludes from broadcasts.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Restricts delivery to the chosen package.
        intent.setPackage(pkgName);
        intent.putExtra(RestoreMemoUtil.MEMO_NAME, memo);
        intent.putExtra(RestoreMemoUtil.MEMO_MD5, memoMd5);
        intent.putExtra(RestoreMemoUtil.MEMO_SHA256_SIGN, memoSha256Sign);
        // Only receivers that hold the named permission receive the broadcast.
        context.sendBroadcast(intent, "com.brarodor.android.clone.permission.BROADCAST_MEMO_RECEIVER");
        Logger2.info(RestoreMemoUtil.TAG, "Success to send broadcast to restore memo.");
    }

    /**
     * 启动记事本Activity. <br>
     *
     * @param context   context
     * @param memo      记事本内容
     * @param memoMd5   记事本Md5
     * @param memoSha256 签名
     */
    public static void startRestoreMemoActivity(Context context, String memo, String memoMd5, String memoSha256) {
        Logger2.info(TAG, "start RestoreMemo Activity");
        if (context == null) {
            return;
        }

        String pkgName = getMemoPackageName(context);
        if (null == pkgName) {
            Logger2.error(TAG, "get memo pkg name faild.");
            return;
        }
        try {
            Intent intent = new Intent();
            // The component is explicit, so if the chosen package lacks this activity the start
            // fails instead of resolving to another app.
            intent.setClassName(pkgName, ACTIVITY_NAME);
            // Needed because the context may not be an Activity, and starting an activity from
            // such a context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(RestoreMemoUtil.MEMO_NAME, memo);
            intent.putExtra(RestoreMemoUtil.MEMO_MD5, memoMd5);
            intent.putExtra(RestoreMemoUtil.MEMO_SHA256_SIGN, memoSha256);
            SafeActivityUtils.startActivitySafely(context, intent, TAG);
        } catch (ActivityNotFoundException e) {
            Logger2.error(TAG, "HwCloneActivity not found.");
        }
    }

    /**
     * Restores the memo on newer systems: the notepad's clone activity is started with the data.
     */
    public static void restoreNew(Context context, String memo, String memoMd5, String memoSha256Sign) {
        startRestoreMemoActivity(context, memo, memoMd5, memoSha256Sign);
    }

    /**
     * Restores the memo on older systems: a protected broadcast is sent to the notepad app.
     */
    public static void restoreLegacy(Context context, String memo, String memoMd5, String memoSha256Sign) {
        sendRestoreMemoBroadcast(context, memo, memoMd5, memoSha256Sign);
    }
}
