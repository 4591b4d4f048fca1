package com.huawei.codevalueplatform;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Stand-in for the device maker's code value platform SDK, which fetches from the platform's
 * server the rules that say which app opens a scanned code. That server is not available here:
 * no rules are fetched, the local cache stays empty, and so no scanned code maps to a jump intent.
 */
public final class CodeValuePlatform {
    private static final String TAG = "CodeValuePlatform";

    private CodeValuePlatform() {
    }

    /**
     * Told of a rules update: the cache file and the rules it holds.
     */
    public interface RulesUpdateCallback {
        void onRulesUpdated(File cacheFile, List<CodeRule> rules);
    }

    /**
     * A code whose text matches the pattern opens in the rule's package.
     */
    public static final class CodeRule {
        private final Pattern pattern;
        private final String packageName;

        public CodeRule(String regex, String packageName) {
            this.pattern = Pattern.compile(regex);
            this.packageName = packageName;
        }
    }

    public static void init(Application application, String appId) {
        Log.i(TAG, "code value platform not available, app " + appId + " not registered");
    }

    /**
     * The platform's server cannot be reached here, so the rules are never updated and the
     * callback is not called.
     */
    public static void checkToUpdateRules(String hostname, RulesUpdateCallback callback) {
        Log.i(TAG, "code value platform not available, rules not updated from " + hostname);
    }

    /**
     * The cached rules: none, since none were ever fetched.
     */
    public static List<CodeRule> getLocalCacheCodeRules() {
        return Collections.emptyList();
    }

    /**
     * A view intent for the code in the package of the first rule that matches it; null when none
     * does.
     */
    public static Intent tryCreateJumpIntent(String codeText, List<CodeRule> rules) {
        if (codeText == null || rules == null) {
            return null;
        }
        for (CodeRule rule : rules) {
            if (rule.pattern.matcher(codeText).matches()) {
                return new Intent(Intent.ACTION_VIEW, Uri.parse(codeText)).setPackage(rule.packageName);
            }
        }
        return null;
    }
}
