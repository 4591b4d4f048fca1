/*
 * Decides whether the app that launched an activity may perform a code jump, and reports true or
 * false through a Callback. The activity entry point reads clientId from the launching intent and
 * finds the caller's package, trusting system apps at once. For other callers it computes the
 * package's SHA-256 signing fingerprints and queries an OAuth endpoint on the configured host with
 * that clientId. The caller passes only if the returned certificate fingerprint matches a local
 * one and some scope grants codeJump.auth.permission. Every failure path reports false, and a null
 * callback ends the check silently.
 */
package com.huawei.codevalueplatform.auth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.codevalueplatform.CodeValuePlatform;
import com.huawei.codevalueplatform.network.NetworkApi;
import com.huawei.codevalueplatform.util.Log;
import com.huawei.codevalueplatform.util.SignatureFingerprintUtil;
import com.huawei.codevalueplatform.util.StringUtil;
import com.huawei.hms.network.httpclient.Response;
import com.huawei.hms.network.httpclient.Submit;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class CodeJumpAuthChecker {
    private static final String TAG = "CodeJumpAuthChecker";

    /**
     * Host the OAuth API base URL is built from on every network check; it is set once at
     * construction.
     */
    private String mHostname;

    /**
     * Receives the single verdict; on the network path it runs from the HTTP client's callback,
     * after checkIsJumpFromTrustApp has already returned.
     */
    public interface Callback {
        void onCheckResult(boolean isMatch);
    }

    public CodeJumpAuthChecker(String hostname) {
        this.mHostname = hostname;
    }

    /**
     * Fallback source for the caller package: reads Activity's private mReferrer by reflection and
     * returns it only when it holds a String. A null or non-String value, or any reflection
     * failure, yields an empty string.
     */
    private String getCallingPackageName(Activity activity) {
        try {
            // 通过反射获取私有字段mReferrer
            Class<?> activityClass = Class.forName("android.app.Activity");
            Field referrerField = activityClass.getDeclaredField("mReferrer");
            referrerField.setAccessible(true);
            Object referrerName = referrerField.get(activity);
            if (referrerName instanceof String) {
                return (String) referrerName;
            }
            return "";
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            Log.error(TAG, "getCallingPackageName fail:" + e.getMessage());
            return "";
        }
    }

    /**
     * Returns null when the intent lacks the extra, and an empty string when reading it throws;
     * callers treat both as empty through TextUtils.isEmpty.
     */
    private String getClientId(Activity activity) {
        String id = "";
        try {
            id = activity.getIntent().getStringExtra("clientId");
        } catch (RuntimeException e) {
            return id;
        }
        return id;
    }

    /**
     * Builds the query for the OAuth lookup, passing the client id as appid alongside fixed type
     * and service values.
     */
    private Map<String, String> getParams(String clientId) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", clientId);
        params.put("type", "1278");
        params.put("nsp_svc", "nsp.scope.app.get");
        return params;
    }

    /**
     * Strips colons on both sides before comparing, so a server value AB:CD matches a local ABCD.
     * A null or empty server value never matches.
     */
    private boolean isFingerprintValid(String certFingerprint, List<String> fingerprints) {
        if (TextUtils.isEmpty(certFingerprint)) {
            return false;
        }
        return fingerprints
                .stream()
                .map(fingerprint -> fingerprint.replace(":", ""))
                .collect(Collectors.toList())
                .contains(certFingerprint.replace(":", ""));
    }

    /**
     * Flattens every scope's permission list, skipping null lists, and passes when any one
     * contains codeJump.auth.permission. A missing response or scope list fails.
     */
    private boolean isPermissionValid(OAuthResponse oAuthResponse) {
        if (oAuthResponse == null || oAuthResponse.getScopes() == null) {
            return false;
        } else {
            return oAuthResponse
                    .getScopes()
                    .stream()
                    .map(OAuthResponse.ScopeItem::getPermissions)
                    .filter(Objects::nonNull)
                    .flatMap(CollectionStreams::toStream)
                    .collect(Collectors.toList())
                    .contains("codeJump.auth.permission");
        }
    }

    /**
     * 判断系统应用.
     * @param context 上下文.
     * @param packageName 应用包名
     * @return 结果
     */
    private static boolean isSystemApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            // Only the FLAG_SYSTEM bit counts; a package the manager does not know raises
            // NameNotFoundException and is reported as not a system app.
            return info != null
                    && info.applicationInfo != null
                    && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            Log.error(TAG, "isSystemApp: NameNotFoundException");
            return false;
        }
    }

    /**
     * Network half of the check, callable directly when the caller package and client id are
     * already known.
     */
    public void checkIsJumpFromTrustApp(final String callingPackage,
                                        final String clientId,
                                        final CodeJumpAuthChecker.Callback callback) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(callingPackage) || TextUtils.isEmpty(clientId)) {
            Log.error(TAG, "callingPackage or clientId is empty");
            callback.onCheckResult(false);
            return;
        }
        // Fingerprints are computed on the calling thread before the request and captured for the
        // comparison in onResponse.
        final List<String> fingerprints = SignatureFingerprintUtil.getSha256Fingerprint(
                CodeValuePlatform.getContext(),
                callingPackage
        );
        Map<String, String> params = getParams(clientId);
        // A new API proxy is built from mHostname on each call; enqueue returns at once and the
        // verdict arrives later in onResponse or onFailure.
        NetworkApi.createApi(OAuthApi.class, StringUtil.createBaseUrlFromHostname(mHostname))
                .getOAuthInfo(params)
                .enqueue(new com.huawei.hms.network.httpclient.Callback<OAuthResponse>() {
                    @Override
                    public void onResponse(Submit<OAuthResponse> submit, Response<OAuthResponse> response) {
                        OAuthResponse body = response.getBody();
                        // A null body counts as untrusted rather than as an error.
                        if (body != null) {
                            boolean isFingerprintChecked = isFingerprintValid(body.getCertFingerprint(), fingerprints);
                            boolean isPermissionChecked = isPermissionValid(body);
                            Log.info(TAG, "isFingerprintChecked: " + isFingerprintChecked
                                    + " isPermissionChecked: " + isPermissionChecked);
                            // Both checks must hold: a matching certificate without the
                            // permission, or the permission without a matching certificate, is
                            // rejected.
                            callback.onCheckResult(isFingerprintChecked && isPermissionChecked);
                        } else {
                            callback.onCheckResult(false);
                        }
                    }

                    @Override
                    public void onFailure(Submit<OAuthResponse> submit, Throwable throwable) {
                        Log.info(TAG, "get auth info fail: " + throwable.getMessage());
                        callback.onCheckResult(false);
                    }
                });
    }

    /**
     * Activity entry point: gathers clientId and the caller package, then trusts system apps
     * directly and sends every other caller to the network overload.
     */
    public void checkIsJumpFromTrustApp(
            Activity activity, final CodeJumpAuthChecker.Callback callback) {
        Log.info(TAG, "checkIsJumpFromTrustApp start");
        if (callback == null) {
            return;
        }
        if (activity == null) {
            callback.onCheckResult(false);
            return;
        }
        final String clientId = getClientId(activity);
        if (TextUtils.isEmpty(clientId)) {
            Log.error(TAG, "clientId is empty");
            callback.onCheckResult(false);
            return;
        }
        Log.info(TAG, "clientId: " + clientId);
        // 如果为空，使用反射获取调用方包名
        String callingPackage = activity.getCallingPackage();
        // getCallingPackage is set only for launches that expect a result, so the reflected
        // referrer fills the gap. A still-empty name goes through isSystemApp and then hits the
        // overload's empty check.
        if (TextUtils.isEmpty(callingPackage)) {
            callingPackage = getCallingPackageName(activity);
        }
        Log.info(TAG, "callingPackage: " + callingPackage);

        // System apps skip the server check, and the callback fires synchronously, before this
        // method returns.
        if (isSystemApp(activity, callingPackage)) {
            Log.info(TAG, "isSystemApp, just trust");
            callback.onCheckResult(true);
        } else {
            checkIsJumpFromTrustApp(callingPackage, clientId, callback);
        }
    }
}
