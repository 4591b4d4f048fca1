/*
 * Checks that the content provider behind each backup module comes from a system app, or from a
 * package whose signing certificates match an expected list. The static initializer runs
 * initValidators once at class load and caches one result per module; isModuleValid reads that
 * cache and treats any module without an entry as valid. Signatures are compared as hex strings of
 * RandomBytes.digest applied to each certificate, against strings from ModulePackageNamesUtil.
 * validWelinkProvider runs the same checks on demand and also replaces the shared signature map.
 */
package drametro;

import android.annotation.NonNull;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.android.backup.service.utils.BackupConstant;

import app.clone.IconLoader;
import app.context.BackupServiceContext;
import app.crypto.HexConvert;
import app.crypto.RandomBytes;
import app.json2.ModulePackageNamesUtil;
import app.log.Logger2;
import app.util3.VersionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProviderValidator {
    /**
     * Expected signature strings per module name; validWelinkProvider also reloads this map.
     */
    public static Map<String, String[]> signaturesByModule;
    /**
     * Cached provider check per module, filled only by initValidators.
     */
    public static Map<String, Boolean> validationResults;

    static {
        initValidators();
    }

    /**
     * Returns null instead of throwing when the package is not installed.
     */
    @SuppressLint({"PackageManagerGetSignatures"})
    public static PackageInfo getPackageInfo3(Context context, String str) {
        try {
            return context.getPackageManager().getPackageInfo(str, 64);
        } catch (PackageManager.NameNotFoundException unused) {
            return null;
        }
    }

    /**
     * The provider is resolved by the URI's authority only; the path plays no part.
     */
    public static ProviderInfo getProviderInfo(Context context, String str) {
        Uri parse = Uri.parse(str);
        if (parse == null) {
            return null;
        }
        String authority = parse.getAuthority();
        return context.getPackageManager().resolveContentProvider(authority, 65536);
    }

    /**
     * A package with no signatures yields an empty list, which both matchers treat as no match.
     */
    public static List<String> getSignatures(PackageInfo packageInfo) {
        if (packageInfo.signatures == null || packageInfo.signatures.length == 0) {
            return Collections.emptyList();
        }
        ArrayList arrayList = new ArrayList();
        for (Signature signature : packageInfo.signatures) {
            arrayList.add(HexConvert.bytesToHex(RandomBytes.digest(signature.toByteArray())));
        }
        return arrayList;
    }

    public static void initValidators() {
        Logger2.info("ProviderValidator", "init begin");
        Context context = BackupServiceContext.getContext();
        // Below EMUI 9 both maps are left empty, so isModuleValid returns true for every module.
        if (!VersionUtils.isEmuiAbove9(context)) {
            signaturesByModule = new HashMap(0);
            validationResults = new HashMap(0);
            return;
        }
        signaturesByModule = ModulePackageNamesUtil.getModuleSignatures(context);
        validationResults = new HashMap();
        for (String str : signaturesByModule.keySet()) {
            // Modules that have expected signatures but no known provider URI are only logged and
            // get no cached result, so they count as valid.
            if (BackupConstant.getModuleProviderUris().containsKey(str)) {
                String str2 = (String) BackupConstant.getModuleProviderUris().get(str);
                boolean zValidProvider = validProvider(context, str, str2);
                if (!zValidProvider) {
                    Logger2.warn("ProviderValidator", "validProvider ", str, ", ", Boolean.valueOf(zValidProvider));
                }
                validationResults.put(str, Boolean.valueOf(zValidProvider));
            } else {
                Logger2.warn("ProviderValidator", "unknown module, ", str);
            }
        }
        Logger2.info("ProviderValidator", "init end");
    }

    public static boolean isHiCreate(String str) {
        return "HiCreate".equals(str);
    }

    /**
     * Unknown modules default to true; only a cached false makes a module fail.
     */
    public static boolean isModuleValid(@NonNull String str) {
        if (validationResults.containsKey(str)) {
            return validationResults.get(str).booleanValue();
        }
        return true;
    }

    /**
     * True as soon as any expected signature for the module appears among the package's digests.
     */
    public static boolean matchesSignature(String str, PackageInfo packageInfo) {
        List<String> signatures = getSignatures(packageInfo);
        if (signatures.isEmpty()) {
            return false;
        }
        for (String str2 : signaturesByModule.get(str)) {
            if (signatures.contains(str2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Order of checks: resolve the provider, find its package, accept system apps, then compare
     * signatures; a provider whose package cannot be read fails.
     */
    public static boolean validProvider(Context context, String str, String str2) {
        Logger2.infoArgs("ProviderValidator", "validProvider moduleName ", str);
        ProviderInfo providerInfo = getProviderInfo(context, str2);
        if (providerInfo == null) {
            Logger2.infoArgs("ProviderValidator", "providerInfo is null: ", str);
            // An unresolvable provider passes only for the module named HiCreate.
            return isHiCreate(str);
        }
        PackageInfo packageInfo3 = getPackageInfo3(context, providerInfo.packageName);
        if (packageInfo3 == null) {
            return false;
        }
        // System apps pass without a signature check.
        if (IconLoader.isSystemApp(packageInfo3, true)) {
            Logger2.info("ProviderValidator", "this is system app");
            return true;
        }
        return matchesSignature(str, packageInfo3);
    }

    public static boolean validWelinkProvider(Context context, String str, String str2) {
        // A null context or module name, or an empty URI, gives false at once.
        if (context != null && str != null && !TextUtils.isEmpty(str2)) {
            Logger2.infoArgs("ProviderValidator", "validProvider moduleName ", str);
            ProviderInfo providerInfo = getProviderInfo(context, str2);
            if (providerInfo == null) {
                Logger2.error("ProviderValidator", "welink provider is null");
                return false;
            }
            PackageInfo packageInfo3 = getPackageInfo3(context, providerInfo.packageName);
            if (packageInfo3 == null) {
                Logger2.error("ProviderValidator", "welink package is null");
                return false;
            }
            if (IconLoader.isSystemApp(packageInfo3, true)) {
                Logger2.info("ProviderValidator", "welink is system app");
                return true;
            }
            List<String> signatures = getSignatures(packageInfo3);
            if (signatures.isEmpty()) {
                Logger2.info("ProviderValidator", "welink sign is empty");
                return false;
            }
            // Reload the signature map from the given context before matching
            signaturesByModule = ModulePackageNamesUtil.getModuleSignatures(context);
            // A module that is absent from the reloaded map, or has an empty array, fails.
            String[] moduleSignatures = signaturesByModule.get(str);
            if (moduleSignatures != null && moduleSignatures.length > 0) {
                for (String signature : moduleSignatures) {
                    if (signatures.contains(signature)) {
                        return true;
                    }
                }
                Logger2.info("ProviderValidator", "welink provider result is false");
                return false;
            }
            Logger2.info("ProviderValidator", "welink sign map is null");
        }
        return false;
    }
}
