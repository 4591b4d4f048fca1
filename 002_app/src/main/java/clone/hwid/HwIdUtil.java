/*
 * Drives account login for a phone clone by linking three parties: the hwid content provider,
 * reached through ContentResolver.call with a method name and a Bundle; the clone protocol agent
 * that messages the new phone; and the account and open-device kits. startAuth picks the first
 * step and may first require lock-screen confirmation through a dialog. startHwidPage opens the
 * login page and registers HwIdAccountObserver, whose notify tokens drive the agent and DataCache
 * until unregisterObserver or cancelClone removes it. Static fields hold the current Activity,
 * observer and resolver, which all methods share. Silent sign-in and ODID lookups store derived
 * ids in DataCache.
 */
package clone.hwid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.huawei.android.clone.cloneprotocol.protocol.CloneProtOldPhoneAgent;
import com.huawei.android.common.model.ProgressModule;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.opendevice.OpenDevice;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.opendevice.OdidResult;

import app.backup2.DialogHelper;
import app.backup2.DialogParams;
import app.clone.report.BiTranUtil;
import app.clone2.DataCache;
import app.crypto.FileHashUtils;
import app.json2.BundleUtils;
import app.log.Logger2;
import app.resources.BackupAppManager;
import app.resources.StringResources;
import app.ui.UiUtil;
import app.util3.PasswordUtils;

import java.util.ConcurrentModificationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class HwIdUtil implements DialogHelper.DialogActionListener {
    private static final String TAG = "HwIdUtil";

    /**
     * Shared Activity: startAuth stores it, and showPasswordDialog, verifyLockScreen and
     * reportProgress read it, so those three expect startAuth to have run first.
     */
    public static Activity activity;

    @SuppressLint("StaticFieldLeak")
    public static HwIdAccountObserver observer;

    public static ContentResolver contentResolver;

    /**
     * Entry used by the observer's proxyLogin branch, so the token passed on is that literal
     * value.
     */
    public static void loginWithToken(Activity activity, final String token) {
        HwIdUtil.loginHwid(activity, token);
    }

    public static void cancelClone(Context context) {
        if (context == null) {
            return;
        }

        // Fixed abnormal-finish message, sent as data with no token on the same response method
        // that handleLoginResult uses.
        final String msg = "{\"code\": 12110999, \"msg\": \"clone_abnormal_finish\"}";

        Uri callUri = Uri.parse("content://com.huawei.hwid.backup.provider");
        Bundle bundle = new Bundle();
        bundle.putString("appId", "APP_ID_PLACEHOLDER");
        bundle.putString("data", msg);
        try {
            context.getContentResolver().call(callUri, "hm_clone_login_resp", "", bundle);
        } catch (SecurityException e) {
            Logger2.error(TAG, "callHwIdCloneCancel excp");
        } catch (Exception e) {
            Logger2.error(TAG, "callHwIdCloneCancel exception");
        }
        Logger2.info(TAG, "clone cancel call hwid");
        // Exceptions from the call are caught above, so the notify registration is removed even
        // when the provider call failed.
        HwIdUtil.unregisterObserver();
    }

    /**
     * Asks the provider for login data for the given token and relays that data to the new phone
     * through the agent.
     */
    public static void loginHwid(Activity activity, final String token) {
        if (activity == null) {
            return;
        }

        Uri callUri = Uri.parse("content://com.huawei.hwid.backup.provider");
        Bundle bundle = new Bundle();
        bundle.putString("appId", "APP_ID_PLACEHOLDER");
        bundle.putString("token", token);

        Bundle bundleResult = null;

        try {
            Logger2.infoJoin(TAG, "hwid begin operation ", token, " hwid");
            bundleResult = activity.getContentResolver().call(callUri, "hm_clone_login_req", "", bundle);
        } catch (SecurityException e) {
            Logger2.error(TAG, "callHwIdLogin excp");
        } catch (Exception e) {
            Logger2.error(TAG, "callHwIdLogin exception");
        }

        // A null result covers both a caught exception and a provider that returned nothing; in
        // either case nothing is sent to the new phone.
        if (bundleResult == null) {
            return;
        }

        final String data = BundleUtils.getString(bundleResult, "data");

        CloneProtOldPhoneAgent agent = CloneProtOldPhoneAgent.getInstance();

        // 调用对象的发送方法, 发送请求账号登录信息
        agent.procRequestLoginHwid(data);
    }

    /**
     * Passes the new phone's login response and token to the provider, whose reply names the next
     * step in its "call" field.
     */
    public static void handleLoginResult(Activity activity, final String data, final String token) {
        if (activity == null) {
            return;
        }

        Uri callUri = Uri.parse("content://com.huawei.hwid.backup.provider");
        Bundle bundle = new Bundle();
        bundle.putString("appId", "APP_ID_PLACEHOLDER");
        bundle.putString("data", data);
        bundle.putString("token", token);

        Bundle someResult = null;

        try {
            someResult = activity.getContentResolver().call(callUri, "hm_clone_login_resp", "", bundle);
        } catch (SecurityException e) {
            Logger2.error(TAG, "callHwIdLoginResult excp");
        } catch (Exception e) {
            Logger2.error(TAG, "callHwIdLoginResult exception");
        }

        if (someResult == null) {
            return;
        }

        Object object = BundleUtils.getObject(someResult, "call");
        String someCall = "";
        // A missing or non-String "call" value stays empty and falls through to the unknown branch
        // below.
        if (object instanceof String) {
            someCall = (String) object;
        }
        Logger2.infoJoin(TAG, " callHwIdLoginResult call: ", someCall);
        if ("doNothing".equals(someCall)) {
            Logger2.debug(TAG, "continue clone process");
        } else if ("callHmAcc".equals(someCall)) {
            String someData = BundleUtils.getString(someResult, "data");

            CloneProtOldPhoneAgent agent = CloneProtOldPhoneAgent.getInstance();

            // 调用对象的发送方法, 发送请求账号登录信息
            agent.procRequestLoginHwid(someData);
        } else {
            Logger2.debug(TAG, " unknown token");
        }
    }

    /**
     * A set lock screen forces the password dialog first; otherwise, with auto update on, the
     * agent requests an account QR code, and failing both it asks the peer to connect to a
     * network, tagged "isHwid".
     */
    public static void startAuth(Activity activity) {
        if (activity == null) {
            return;
        }

        // Stored before any branch so that the dialog and the later verifyLockScreen have an
        // Activity to use.
        HwIdUtil.activity = activity;
        if (PasswordUtils.isLockScreenSet(activity)) {
            // 弹窗，然后引导验证屏幕密码
            showPasswordDialog();
        } else if (DataCache.getInstance().isAutoUpdate()) {
            CloneProtOldPhoneAgent.getInstance().procRequestAccountQrcode();
        } else {
            CloneProtOldPhoneAgent.getInstance().procRequestConnectNetwork("isHwid");
        }
    }

    @Override
    public void onDialogDismiss(int id) {
    }

    /**
     * Dialog callbacks are instance methods, which is why showPasswordDialog attaches a new
     * HwIdUtil as listener; only button -1 on dialog 42 starts verification, and any other button
     * does nothing.
     */
    @Override
    public void onButtonClick(int id, View view, int button) {
        if (id != 42) {
            Logger2.infoJoin(TAG, "wrong id in processDialog ", id);
            return;
        }
        if (button == -1) {
            verifyLockScreen();
        }
    }

    /**
     * Builds the non-cancelable, one-button dialog with id 42 that onButtonClick checks for, using
     * the static activity; the lock type is read here only for the log.
     */
    public static void showPasswordDialog() {
        String secureType = PasswordUtils.getLockType(BackupAppManager.getInstance().getApplication());
        Logger2.infoJoin(TAG, "Phone lock type = ", secureType);
        DialogParams pwdParams = new DialogParams(activity, 42).setTitle("")
                .setMessage(activity.getString(StringResources.clone_screen_password))
                .setListener(new HwIdUtil()).setCancelable(false)
                .setCanceledOnTouchOutside(false).setButtonCount(1);
        DialogHelper.showDialogFromParams(pwdParams);
    }

    /**
     * 自定义华为id回调监听
     */
    public static class HwIdAccountObserver extends ContentObserver {
        /**
         * Handed to loginWithToken when the proxyLogin token arrives.
         */
        public final Activity activity;

        /**
         * 构造
         */
        public HwIdAccountObserver(Handler handler, Activity activity) {
            super(handler);
            this.activity = activity;
        }

        /**
         * onChange
         */
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Logger2.infoJoin(TAG, "receive account observer change: ", uri);
            super.onChange(selfChange, uri);

            // The token query parameter of the changed URI selects the action; each known value
            // notifies the new phone through the agent, and three of them also update DataCache,
            // e.g. token=failLogin sets bundle count 2.
            String token = uri.getQueryParameter("token");
            // 用queryParameter实现控制
            if ("proxyLogin".equals(token)) {
                // The new phone is told first, then the provider is asked for login data using the
                // literal token proxyLogin.
                CloneProtOldPhoneAgent.getInstance().procNotifyNewPhoneStartLoginHwid();

                // 告诉hwid新手机发起登录请求
                HwIdUtil.loginWithToken(activity, token);
            } else if ("retryLogin".equals(token)) {
                CloneProtOldPhoneAgent.getInstance().procRetryRequestAccountQrcode();
            } else if ("finishLogin".equals(token)) {
                CloneProtOldPhoneAgent.getInstance().procNotifyNewPhoneLoginSuccess();
                // finishLogin sets 1, while failLogin and reportLoginCancel set 2.
                DataCache.getInstance().setBundleCount(1);
            } else if ("startShow".equals(token)) {
                CloneProtOldPhoneAgent.getInstance().procNotifyNewPhoneStartLoginPage();
                DataCache.getInstance().setPermissionGranted(true);
            } else if ("failLogin".equals(token)) {
                CloneProtOldPhoneAgent.getInstance().procNotifyNewPhoneLoginFail();
                DataCache.getInstance().setBundleCount(2);
            } else {
                Logger2.debug(TAG, "unknown token");
            }
        }
    }

    /**
     * The screen password was not confirmed, so the account cannot log in: the new phone is told
     * as for the provider's "failLogin", and the failure is recorded.
     */
    public static void reportLoginCancel() {
        Logger2.info(TAG, "screen password not confirmed, hwid login canceled");
        CloneProtOldPhoneAgent.getInstance().procNotifyNewPhoneLoginFail();
        DataCache.getInstance().setBundleCount(2);
    }

    /**
     * Does nothing when no registration is held; after clearing, the next startHwidPage registers
     * a new observer, because it checks for a null observer.
     */
    public static void unregisterObserver() {
        if (contentResolver != null) {
            Logger2.info(TAG, "unregisterContentObserver hwid");
            contentResolver.unregisterContentObserver(observer);
            contentResolver = null;
            observer = null;
        }
    }

    /**
     * Launches the Settings confirm screen that matches the lock type: PIN and password share one
     * activity, pattern has its own, and from Android P on the class sits in a password
     * subpackage. The result returns to the static activity with request code 101.
     */
    public final void verifyLockScreen() {
        String secureType = PasswordUtils.getLockType(BackupAppManager.getInstance().getApplication());

        Intent intent;
        if ("unlock_set_pin".equals(secureType) || "unlock_set_password".equals(secureType)) {
            intent = new Intent();
            if (UiUtil.isAndroidPOrLater()) {
                intent.setClassName("com.android.settings", "com.android.settings.password.ConfirmLockPassword");
            } else {
                intent.setClassName("com.android.settings", "com.android.settings.ConfirmLockPassword");
            }
        } else if ("unlock_set_pattern".equals(secureType)) {
            intent = new Intent();
            if (UiUtil.isAndroidPOrLater()) {
                intent.setClassName("com.android.settings", "com.android.settings.password.ConfirmLockPattern");
            } else {
                intent.setClassName("com.android.settings", "com.android.settings.ConfirmLockPattern");
            }
        } else {
            Logger2.debug(TAG, "unknown lock type");
            intent = null;
        }

        try {
            activity.startActivityForResult(intent, 101);
        } catch (ActivityNotFoundException e) {
            Logger2.error(TAG, "ActivityNotFoundException: Unable to start verify password activity");
        } catch (Exception e) {
            Logger2.error(TAG, "Exception: Unable to start verify password activity");
        }
    }

    /**
     * Requests a silent sign-in for the uid; the two callbacks handed to the task lead to
     * onSignInSuccess and onSignInFailure. With isUpdate false the caller blocks for up to one
     * second on the latch; with isUpdate true it returns at once, and any result is stored
     * whenever a callback runs.
     */
    public static void fetchAccountInfo(Context context, boolean isUpdate) {

        if (context == null) {
            Logger2.error(TAG, "getAccountInfo context error");
            return;
        }
        try {
            Logger2.info(TAG, "get info begin");
            // One count, so the first callback to finish releases the wait.
            CountDownLatch latch = new CountDownLatch(1);
            AccountAuthParams authParams = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                    .setUid()
                    .createParams();
            AccountAuthService mAuthManager = AccountAuthManager.getService(context, authParams);
            if (mAuthManager == null) {
                Logger2.error(TAG, "Account service is null");
                return;
            }
            x8.f_2<AuthAccount> task = mAuthManager.silentSignIn();
            if (task == null) {
                Logger2.error(TAG, "Account task is null");
                return;
            }
            task.c(authAccount -> onSignInSuccess(isUpdate, latch, authAccount));
            task.b(e -> onSignInFailure(isUpdate, latch, e));
            if (!isUpdate) {
                // await returns early on countdown or after one second; a timeout is not treated
                // as an error, so DataCache may not yet hold the hash when this method returns.
                latch.await(1, TimeUnit.SECONDS);
            }
            Logger2.info(TAG, "get info end");
        } catch (ConcurrentModificationException | InterruptedException e) {
            Logger2.error(TAG, "getAccountInfo: Except");
        } catch (Exception e) {
            Logger2.error(TAG, "getAccountInfo: Exception");
        }
    }

    public static HwIdAccountObserver getObserver() {
        return observer;
    }

    public static ContentResolver getContentResolver() {
        return contentResolver;
    }

    public static void setObserver(HwIdAccountObserver observer) {
        HwIdUtil.observer = observer;
    }

    public static void setContentResolver(ContentResolver contentResolver) {
        HwIdUtil.contentResolver = contentResolver;
    }

    /**
     * Asks the provider whether clone login is available. A null reply or any exception, such as a
     * SecurityException when the call is denied, gives false; otherwise the reply's "support" flag
     * is returned.
     */
    public static boolean isCloneSupported(Context context) {
        if (context == null) {
            return false;
        }
        try {
            Uri callUri = Uri.parse("content://com.huawei.hwid.backup.provider");
            Bundle bundleAvailable = new Bundle();
            bundleAvailable.putString("appId", "APP_ID_PLACEHOLDER");
            Bundle bundleSupport = context.getContentResolver().call(callUri, "hm_clone_login_available", "", bundleAvailable);

            if (bundleSupport == null) {
                Logger2.info(TAG, "hwid is not support clone");
                return false;
            }
            boolean result = BundleUtils.getBoolean(bundleSupport, "support");
            String msg = BundleUtils.getString(bundleSupport, "msg");
            Logger2.infoJoin(TAG, "hwid is support clone: ", result, ", hwidMsg: ", msg);
            return result;
        } catch (SecurityException e) {
            Logger2.error(TAG, "isSupportCloneHwid excp");
        } catch (Exception e) {
            Logger2.error(TAG, "isSupportCloneHwid exception");
        }
        return false;
    }

    /**
     * Stores a hash of the account uid in DataCache, not the uid itself, and logs the same hash. A
     * null account returns before the countdown, so a waiting fetchAccountInfo runs until its
     * one-second timeout.
     */
    public static void onSignInSuccess(boolean isUpdate, CountDownLatch latch, AuthAccount authAccount) {
        if (authAccount == null) {
            Logger2.error(TAG, "Account authAccount is null");
            return;
        }
        Logger2.info(TAG, "onSuccess sign success" + FileHashUtils.hashString(authAccount.getUid()));
        DataCache.getInstance().setTargetPackage(FileHashUtils.hashString(authAccount.getUid()));
        if (!isUpdate) {
            latch.countDown();
        }
    }

    /**
     * Any exception releases a waiting caller; only an ApiException adds its status code to the
     * log.
     */
    public static void onSignInFailure(boolean isUpdate, CountDownLatch latch, Exception e) {
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            Logger2.error(TAG, "onFailure sign failed status:" + apiException.getStatusCode());
        }
        if (!isUpdate) {
            latch.countDown();
        }
    }

    /**
     * start huawei id page for login.
     */
    public static void startHwidPage(Activity activity, String data) {
        // Starts the login page with the QR data under both "data" and "qrCode" plus the client
        // id; request code 102 routes the login result back to the activity.
        if (activity == null) {
            return;
        }
        // Null or empty data returns before anything is launched or registered.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            Logger2.error(TAG, "start huawei id page.");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("hwid://com.huawei.hwid/HMCloneAssistLogin"));
            intent.putExtra("data", data);
            intent.putExtra("qrCode", data);
            intent.putExtra("clientID", "APP_ID_PLACEHOLDER");

            // 登录时可以收到返回的result
            activity.startActivityForResult(intent, 102);

            // 只注册一次监听
            if (HwIdUtil.getObserver() == null) {
                // A Handler on the main looper makes onChange run on the main thread. Registration
                // comes after the launch, so if starting the page throws, no observer is
                // registered.
                HwIdUtil.setObserver(new HwIdAccountObserver(new Handler(Looper.getMainLooper()), activity));
                HwIdUtil.setContentResolver(activity.getContentResolver());
                Uri uri = Uri.parse("content://com.huawei.hwid.backup.provider/hm_clone_login_notify");
                HwIdUtil.getContentResolver().registerContentObserver(uri, true, HwIdUtil.getObserver());
            }
        } catch (ActivityNotFoundException e) {
            Logger2.error(TAG, "start huawei excep");
        } catch (Exception e) {
            Logger2.error(TAG, "start huawei exception");
        }
    }

    /**
     * Overwrites the session id in DataCache with the device ODID.
     */
    public static void onOdidSuccess(OdidResult odidResult) {
        // 获取手机的设备唯一身份标识
        DataCache.getInstance().setSessionId(odidResult.getId());
        Logger2.info(TAG, "getDeveiceOdid successfully");
    }

    /**
     * The session id is left unchanged.
     */
    public static void onOdidFailure(Exception e) {
        // 获取失败的处理逻辑
        Logger2.error(TAG, "getDeveiceOdid failed, catch exception");
    }

    /**
     * fetch odid.
     */
    public static void fetchOdid() {
        // The two method references route the ODID outcome to onOdidSuccess or onOdidFailure;
        // exceptions raised while setting up the request are only logged.
        try {
            Logger2.info(TAG, "getDeveiceOdid start");
            OpenDevice.getOpenDeviceClient(BackupAppManager.getInstance().getApplication()).getOdid()
                    .c(HwIdUtil::onOdidSuccess)
                    .b(HwIdUtil::onOdidFailure);
            Logger2.info(TAG, "getDeveiceOdid end");
        } catch (ConcurrentModificationException e) {
            Logger2.error(TAG, "getDeveiceOdid: ConcurrentModificationException");
        } catch (Exception e) {
            Logger2.error(TAG, "getDeveiceOdid: Exception");
        }

    }

    /**
     * 上报华为帐号模块进度.
     */
    public static void reportProgress(int type) {
        // Builds a record for module type 527 and reports it against the static activity. Type 0
        // sets success, completed and error code to 0 with normal true; 1 sets them to 1 with
        // normal true; 2 sets them to 2 with normal false. Any other type sends the record with
        // none of these fields set here.
        ProgressModule progress = new ProgressModule();
        progress.setType(527);
        switch (type) {
            case 0:
                progress.setSuccess(0);
                progress.setCompleted(0);
                progress.setNormal(true);
                progress.setErrorCode(0);
                break;
            case 1:
                progress.setSuccess(1);
                progress.setCompleted(1);
                progress.setNormal(true);
                progress.setErrorCode(1);
                break;
            case 2:
                progress.setSuccess(2);
                progress.setCompleted(2);
                progress.setNormal(false);
                progress.setErrorCode(2);
                break;
            default:
                break;
        }
        Logger2.infoJoin(TAG, "TYPE: ", type, " hwid report success");
        BiTranUtil.reportModuleLoadProgress(activity, progress);
    }
}
