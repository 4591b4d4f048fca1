/*
 * Chooses locale-specific asset paths for privacy and agreement documents, loads their text, and
 * resolves protocol strings under a substituted locale. Every locale decision starts from the
 * values_locale string resource, a resource-folder name such as "values-zh-rCN". The path getters
 * match it by substring, while getPrivacyFileUrl and the two string resolvers look it up in the
 * static remap sets. getProtocolText maps an integer type to one path getter and reads that asset
 * as UTF-8 text. isWebViewAvailable tests whether a WebView can be created, and jumpToUrl hands a
 * URI to BrowserUtils.
 */
package app.util2;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import app.backup.util.BrowserUtils;
import app.log.Logger2;
import app.region.RegionUtils;
import app.resources.StringResources;
import app.util3.IoUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class ProtocolUtils {
    private static final String TAG = "ProtocolUtils";
    
    /**
     * Every path below is relative to the app's assets, because getProtocolText opens them through
     * AssetManager.
     */
    private static final String FILE_POLICY_PERSONAL_INFORMATION_URL = "personalinformation/";
    private static final String FILE_POLICY_PATH = "privacy/";
    private static final String FORMAT_HTML = ".html";
    private static final String FILE_POLICY_LOCALE_FORMAT = "%s/%s";
    /**
     * Keeps a %s for the second formatting pass in getPrivacyFileUrl. The first pass only inserts
     * this whole string as an argument, so its placeholder survives.
     */
    private static final String FILE_POLICY_NAME_FORMAT = "privacy-statement-%s" + FORMAT_HTML;
    
    private static final String FILE_POLICY_VERSION_OVERSEA = "ove";
    private static final String FILE_POLICY_VERSION_CHINA = "home";

    private static final String FILE_PRIVACY_FILE_URL_CN_AMERICAN = "American_english.html";
    private static final String FILE_PRIVACY_FILE_URL_CN_SIMPLIFIED = "Simplified_chinese.html";
    private static final String FILE_PRIVACY_FILE_URL_CN_TRADITIONAL_HONGKONG = "Traditional_chinese_hong_kong.html";
    private static final String FILE_PRIVACY_FILE_URL_CN_TRADITIONAL_TAIWAN = "Traditional_chinese_taiwan.html";
    private static final String FILE_PRIVACY_FILE_URL_BO_CN = "Tibetan.html";
    private static final String FILE_PRIVACY_FILE_URL_UG_CN = "Uighur.html";
    
    private static final String FILE_PRIVACY_STATEMENT_DATE_URL_EN_US = "statement/date/privacy-statement-date-en-us.htm";
    private static final String FILE_PRIVACY_STATEMENT_DATE_URL_ZH_CN = "statement/date/privacy-statement-date-zh-cn.htm";
    private static final String FILE_PRIVACY_STATEMENT_DATE_URL_ZH_TW = "statement/date/privacy-statement-date-zh-tw.htm";
    private static final String FILE_PRIVACY_STATEMENT_DATE_URL_ZH_HK = "statement/date/privacy-statement-date-zh-hk.htm";
    private static final String FILE_PRIVACY_STATEMENT_DATE_URL_UG_CN = "statement/date/privacy-statement-date-ug-cn.htm";
    private static final String FILE_PRIVACY_STATEMENT_DATE_URL_BO_CN = "statement/date/privacy-statement-date-bo-cn.htm";

    private static final String FILE_PRIVACY_FOLDER_OOBE = "statement/oobe/";

    private static final String FILE_USER_AGREEMENT_URL = "donghu/service_tool_useragreement.html";
    private static final String FILE_TOOL_PRIVACY_URL = "donghu/service_tool_privacy.html";

    /**
     * Target folders that remapped locales collapse to; FILE_POLICY_LOCALE_EN is the unqualified
     * folder name.
     */
    private static final String FILE_POLICY_LOCALE_IN = "values-in";
    private static final String FILE_POLICY_LOCALE_ES = "values-es";
    private static final String FILE_POLICY_LOCALE_EN = "values";

    private static final String VALUES_LOCALE_JJV = "values-b+jv+Latn";
    private static final String VALUES_LOCALE_SR = "values-b+sr+Latn";
    private static final String VALUES_LOCALE_ZH_CN = "values-zh-rCN";
    private static final String VALUES_LOCALE_JAV = "values-jv";
    private static final String VALUES_LOCALE_ZH_HK = "values-zh-rHK";
    private static final String VALUES_LOCALE_CA = "values-ca";
    private static final String VALUES_LOCALE_ZH_TW = "values-zh-rTW";
    private static final String VALUES_LOCALE_EU = "values-eu";
    private static final String VALUES_LOCALE_GL = "values-gl";
    private static final String VALUES_LOCALE_BN = "values-bn";
    private static final String VALUES_LOCALE_AS = "values-as";
    private static final String VALUES_LOCALE_KN = "values-kn";
    private static final String VALUES_LOCALE_MRI = "values-mai";
    private static final String VALUES_LOCALE_ML = "values-ml";
    private static final String VALUES_LOCALE_MR = "values-mr";
    private static final String VALUES_LOCALE_OR = "values-or";
    private static final String VALUES_LOCALE_PA = "values-pa";
    private static final String VALUES_LOCALE_TA = "values-ta";
    private static final String VALUES_LOCALE_TE = "values-te";
    private static final String VALUES_LOCALE_TL = "values-tl";
    private static final String VALUES_LOCALE_GU = "values-gu";
    private static final String VALUES_LOCALE_HI = "values-hi";
    private static final String VALUES_LOCALE_ZZ = "values-zz-rZX";
    private static final String VALUES_LOCALE_MN_CN = "values-bo-rCN";
    private static final String VALUES_LOCALE_UG_CN = "values-ug";

    /**
     * These sets drive the remapping in getPrivacyFileUrl and getLocalizedProtocolString: members
     * of the IN, ES and EN sets are replaced by the Indonesian, Spanish or English folder or
     * language. LOCALES_KEEP_LOCALE lists the only locales that getStringEnglishFallback leaves
     * unchanged. Each set is compared against the exact values_locale string, so case and
     * qualifiers must match.
     */
    public static final Set<String> LOCALES_IN_REMAP = new HashSet<>(3);
    public static final Set<String> LOCALES_ES_REMAP = new HashSet<>(3);
    public static final Set<String> LOCALES_EN_REMAP = new HashSet<>(14);
    public static final Set<String> LOCALES_KEEP_LOCALE = new HashSet<>(5);
    static {
        LOCALES_IN_REMAP.add(VALUES_LOCALE_JJV);
        LOCALES_IN_REMAP.add(VALUES_LOCALE_SR);
        LOCALES_IN_REMAP.add(VALUES_LOCALE_JAV);

        LOCALES_ES_REMAP.add(VALUES_LOCALE_CA);
        LOCALES_ES_REMAP.add(VALUES_LOCALE_EU);
        LOCALES_ES_REMAP.add(VALUES_LOCALE_GL);
        
        LOCALES_EN_REMAP.add(VALUES_LOCALE_BN);
        LOCALES_EN_REMAP.add(VALUES_LOCALE_AS);
        LOCALES_EN_REMAP.add(VALUES_LOCALE_KN);
        LOCALES_EN_REMAP.add(VALUES_LOCALE_MRI);
        LOCALES_EN_REMAP.add(VALUES_LOCALE_ML);
        LOCALES_EN_REMAP.add(VALUES_LOCALE_MR);
        LOCALES_EN_REMAP.add(VALUES_LOCALE_OR);
        LOCALES_EN_REMAP.add(VALUES_LOCALE_PA);
        LOCALES_EN_REMAP.add(VALUES_LOCALE_TA);
        LOCALES_EN_REMAP.add(VALUES_LOCALE_TE);
        LOCALES_EN_REMAP.add(VALUES_LOCALE_TL);
        LOCALES_EN_REMAP.add(VALUES_LOCALE_GU);
        LOCALES_EN_REMAP.add(VALUES_LOCALE_HI);
        LOCALES_EN_REMAP.add(VALUES_LOCALE_ZZ);

        LOCALES_KEEP_LOCALE.add(VALUES_LOCALE_ZH_CN);
        LOCALES_KEEP_LOCALE.add(VALUES_LOCALE_ZH_HK);
        LOCALES_KEEP_LOCALE.add(VALUES_LOCALE_ZH_TW);
        LOCALES_KEEP_LOCALE.add(VALUES_LOCALE_MN_CN);
        LOCALES_KEEP_LOCALE.add(VALUES_LOCALE_UG_CN);
    }


    /**
     * 个人信息第三方共享清单路径选择
     *
     * @param context   上下文
     * @return 返回个人信息第三方共享清单路径
     */
    public static String getPersonalInformationUrl(Context context) {
        // Checks run in order and by substring. "zh" comes first, then "HK" or "TW" within it:
        // "values-zh-rHK" gives personalinformation/Traditional_chinese_hong_kong.html, and any
        // other zh folder gives the simplified file. Only after that are "ug" and "bo" tried, and
        // everything else falls to the English file.
        String locale = context.getString(StringResources.values_locale);
        if (locale.contains("zh")) {
            if (locale.contains("HK")) {
                return FILE_POLICY_PERSONAL_INFORMATION_URL + FILE_PRIVACY_FILE_URL_CN_TRADITIONAL_HONGKONG;
            } else if (locale.contains("TW")) {
                return FILE_POLICY_PERSONAL_INFORMATION_URL + FILE_PRIVACY_FILE_URL_CN_TRADITIONAL_TAIWAN;
            } else {
                return FILE_POLICY_PERSONAL_INFORMATION_URL + FILE_PRIVACY_FILE_URL_CN_SIMPLIFIED;
            }
        } else if (locale.contains("ug")) {
            return FILE_POLICY_PERSONAL_INFORMATION_URL + FILE_PRIVACY_FILE_URL_UG_CN;
        } else if (locale.contains("bo")) {
            return FILE_POLICY_PERSONAL_INFORMATION_URL + FILE_PRIVACY_FILE_URL_BO_CN;
        } else {
            return FILE_POLICY_PERSONAL_INFORMATION_URL + FILE_PRIVACY_FILE_URL_CN_AMERICAN;
        }
    }

    /**
     * 隐私政策路径选择
     *
     * @param context   上下文
     * @return 返回隐私政策路径
     */
    public static String getPrivacyFileUrl(Context context) {
        // Builds privacy/<region>/privacy-statement-<locale>.html. For example, "values-ca" is in
        // LOCALES_ES_REMAP, becomes "values-es", and outside the China region yields
        // privacy/ove/privacy-statement-values-es.html. A locale in no set, such as
        // "values-zh-rCN", is kept and lowercased to "values-zh-rcn".
        String locale = context.getString(StringResources.values_locale);
        if (LOCALES_IN_REMAP.contains(locale)) {
            locale = FILE_POLICY_LOCALE_IN;
        } else if(LOCALES_ES_REMAP.contains(locale)) {
            locale = FILE_POLICY_LOCALE_ES;
        } else if(LOCALES_EN_REMAP.contains(locale)) {
            locale = FILE_POLICY_LOCALE_EN;
        } else {
            Logger2.notice(TAG, "getPrivacyFileUrl locale: ", locale);
        }
        Logger2.info(TAG, "getPrivacyFileUrl version: ", RegionUtils.isChinaRegion(), " locale: ",locale);
        String version = RegionUtils.isChinaRegion() ? FILE_POLICY_VERSION_CHINA : FILE_POLICY_VERSION_OVERSEA;
        // The first pass gives "home/privacy-statement-%s.html" or its "ove" counterpart; the
        // second pass fills the remaining %s with the locale.
        String localeFormat = String.format(Locale.ROOT, FILE_POLICY_LOCALE_FORMAT, version, FILE_POLICY_NAME_FORMAT);
        // Locale.ROOT keeps the lowercasing and formatting independent of the device's default
        // locale.
        return FILE_POLICY_PATH + String.format(Locale.ROOT, localeFormat, locale.toLowerCase(Locale.ROOT));
    }

    /**
     * 克隆app用户协议地址
     *
     * @return  String类型的用户协议地址
     */
    public static String getUserAgreementUrl() {
        return FILE_USER_AGREEMENT_URL;
    }

    /**
     * 克隆app工具隐私政策地址
     *
     * @return  String类型的工具隐私政策地址
     */
    public static String getToolPrivacyUrl() {
        return FILE_TOOL_PRIVACY_URL;
    }

    /**
     * 隐私声明生效日期
     *
     * @param context   上下文
     * @return  String类型当前隐私声明的生效日期
     */
    public static String getPrivacyStatementDateUrl(Context context) {
        // Uses the same substring order as getPersonalInformationUrl, mapping to date files under
        // statement/date/.
        String locale = context.getString(StringResources.values_locale);
        if (locale.contains("zh")) {
            if (locale.contains("HK")) {
                return FILE_PRIVACY_STATEMENT_DATE_URL_ZH_HK;
            } else if (locale.contains("TW")) {
                return FILE_PRIVACY_STATEMENT_DATE_URL_ZH_TW;
            } else {
                return FILE_PRIVACY_STATEMENT_DATE_URL_ZH_CN;
            }
        } else if (locale.contains("ug")) {
            return FILE_PRIVACY_STATEMENT_DATE_URL_UG_CN;
        } else if (locale.contains("bo")) {
            return FILE_PRIVACY_STATEMENT_DATE_URL_BO_CN;
        } else {
            return FILE_PRIVACY_STATEMENT_DATE_URL_EN_US;
        }
    }

    /**
     * 隐私声明文件路径
     *
     * @param context   上下文
     * @return String类型当前隐私声明文件的信息
     */
    public static String getPrivacyStatementUrl(Context context) {
        String locale = context.getString(StringResources.values_locale);
        // The folder depends on ClickUtils.isOobeGuide, so the same locale yields a path under
        // statement/oobe/ during that guide and under statement/ otherwise.
        String prefixPath = ClickUtils.isOobeGuide(context) ? FILE_PRIVACY_FOLDER_OOBE : "statement/";
        if (locale.contains("zh")) {
            if (locale.contains("HK")) {
                return prefixPath + "privacy-statement-zh-hk.html";
            } else if (locale.contains("TW")) {
                return prefixPath + "privacy-statement-zh-tw.html";
            } else {
                return prefixPath + "privacy-statement-zh-cn.html";
            }
        } else if (locale.contains("ug")) {
            return prefixPath + "privacy-statement-ug-cn.html";
        } else if (locale.contains("bo")) {
            return prefixPath + "privacy-statement-bo-cn.html";
        } else {
            return prefixPath + "privacy-statement-en-us.html";
        }
    }

    /**
     * 获取合作伙伴隐私政策、个人信息第三方共享清单、隐私声明等文字信息
     *
     * @param context            上下文
     * @param type               获取文字信息类型
     * @return  隐私政策、个人信息第三方共享清单、隐私声明等文字信息
     */
    public static String getProtocolText(Context context, int type) {
        // Types 1 to 6 select the privacy policy, personal-information list, privacy statement,
        // statement date, user agreement and tool privacy paths. Any other type, a null context or
        // an asset that cannot be read returns an empty string.
        if (context == null) {
            return "";
        }
        String url = "";
        if (type == 1) {
            url = getPrivacyFileUrl(context);
        } else if (type == 2) {
            url = getPersonalInformationUrl(context);
        } else if (type == 3) {
            url = getPrivacyStatementUrl(context);
        } else if (type == 4) {
            url = getPrivacyStatementDateUrl(context);
        } else if (type == 5) {
            url = getUserAgreementUrl();
        } else if (type == 6) {
            url = getToolPrivacyUrl();
        } else {
            Logger2.notice(TAG, "type = ", type);
        }
        if (TextUtils.isEmpty(url)) {
            Logger2.error(TAG, "error type with error fileUrl");
            return "";
        }



        InputStream open = null;

        InputStreamReader inputStreamReader = null;

        BufferedReader bufferedReader = null;
        String resultString = "";
        String readLine;
        // The text is joined from readLine results, each followed by System.lineSeparator. This
        // replaces the original line endings and always adds a trailing separator to non-empty
        // files. resultString is set only after the loop, so a read error midway returns an empty
        // string, not partial text.
        try {
            open = context.getAssets().open(url);
            inputStreamReader = new InputStreamReader(open, StandardCharsets.UTF_8);
            bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder(0);
            while ((readLine = bufferedReader.readLine()) != null) {
                sb.append(readLine);
                sb.append(System.lineSeparator());
            }
            resultString = sb.toString();
        } catch (FileNotFoundException fileNotFoundException) {
            Logger2.error(TAG, "getStringFromOpenSourceHtml File Not Found");
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            Logger2.error(TAG, "getStringFromOpenSourceHtml Unsupported Encoding");
        } catch (IOException ioException) {
            Logger2.error(TAG, "getStringFromOpenSourceHtml IO Error");
        } finally {
            // Closed from the outermost wrapper inward inside finally, so the streams are released
            // on both success and failure.
            IoUtils.closeQuietly(bufferedReader);
            IoUtils.closeQuietly(inputStreamReader);
            IoUtils.closeQuietly(open);
        }
        return resultString;
    }

    /**
     * 英语字符串locale回看
     *
     * @param context   上下文
     * @param resId     资源id
     * @return  String类型字符串
     */
    public static String getStringEnglishFallback(Context context, int resId) {
        // Resolves resId in English unless values_locale is in LOCALES_KEEP_LOCALE, in which case
        // the current locale is kept. The configuration is copied first so the context's own one
        // is left as is. createConfigurationContext then gives a separate context whose resources
        // use the copy.
        if (context == null) {
            return "";
        }
        String locale = context.getString(StringResources.values_locale);
        Resources originResources = context.getResources();
        Configuration configuration = new Configuration(originResources.getConfiguration());
        if(!LOCALES_KEEP_LOCALE.contains(locale)) {
            configuration.setLocale(Locale.ENGLISH);
        }
        Context newContext = context.createConfigurationContext(configuration);
        return  newContext.getResources().getString(resId);
    }

    /**
     * 本地化后的protocol协议字符串
     *
     * @param context   上下文
     * @param resId     resId
     * @return  String本地化后的字符串
     */
    public static String getLocalizedProtocolString(Context context, int resId) {
        // Applies getPrivacyFileUrl's remapping to strings: members of the IN, ES and EN sets
        // resolve under in, es or en. Any other locale keeps the current configuration and is
        // logged.
        if (context == null) {
            return "";
        }
        String locale = context.getString(StringResources.values_locale);
        Resources originResources = context.getResources();
        Configuration configuration = new Configuration(originResources.getConfiguration());
        if (LOCALES_IN_REMAP.contains(locale)) {
            configuration.setLocale(Locale.forLanguageTag("in"));
        } else if (LOCALES_ES_REMAP.contains(locale)) {
            configuration.setLocale(Locale.forLanguageTag("es"));
        } else if (LOCALES_EN_REMAP.contains(locale)) {
            configuration.setLocale(Locale.forLanguageTag("en"));
        } else {
            Logger2.notice(TAG, "getStringProtocol locale", locale);
        }
        Context newContext = context.createConfigurationContext(configuration);
        return  newContext.getResources().getString(resId);
    }

    /**
     * WebView 是否可用
     *
     * @param applicationContext 传递的applicationContext
     * @return  boolean类型，系统是否可用
     */
    public static boolean isWebViewAvailable(Context applicationContext) {
        // Tests availability by actually constructing a WebView through reflection with the given
        // context. Any exception, including a failure inside the constructor, returns false, and
        // the created instance is discarded.
        if (applicationContext == null) {
            return false;
        }
        try {
            Class<?> webView = Class.forName("android.webkit.WebView");
            Constructor<?> constructor = webView.getConstructor(Context.class);
            constructor.newInstance(applicationContext);
            return true;
        } catch (ClassNotFoundException classNotFoundException) {
            Logger2.error(TAG, "WebView not found exception");
        } catch (Exception exception) {
            Logger2.error(TAG, "WebView does not exist");
        }
        return false;
    }

    /**
     * 跳转到该路径对应的文件
     *
     * @param context 上下文
     * @param path    输入文件的路径
     */
    public static void jumpToUrl(Context context, String path) {
        // Only null is rejected; an empty string is still parsed and passed to
        // BrowserUtils.openUrl.
        if (path == null) {
            return;
        }
        Uri data = Uri.parse(path);
        Logger2.info(TAG, "jumpTo: ", path);
        BrowserUtils.openUrl(context, data);
    }

}
