/*
 * Percent strings formatted for the locale with clamped input, plus checks on the current system
 * language. getLanguageCode reads that language from the activity manager's configuration, taking
 * the part of the locale string before the first underscore. The RTL, Chinese-or-English and
 * English-or-China-Chinese checks all build on that code. A RemoteException yields an empty code,
 * which makes each of those checks return false.
 */
package app.backup2;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.res.Configuration;
import android.os.RemoteException;
import android.text.TextUtils;

import app.log.Logger2;

import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public abstract class LocaleUtils {
    /**
     * Language codes treated as right-to-left; iw is the older Java code for Hebrew.
     */
    public static Set<String> rtlLanguages = new HashSet<>();

    static {
        rtlLanguages.add("ar");
        rtlLanguages.add("fa");
        rtlLanguages.add("ur");
        rtlLanguages.add("iw");
        rtlLanguages.add("ug");
    }

    /**
     * Clamps progress to 0..100 and formats it as a fraction: 42 gives "42%" in an English locale,
     * and 150 gives "100%".
     */
    public static String formatPercent(int progress) {
        if (progress < 0) {
            progress = 0;
        }

        if (progress > 100) {
            progress = 100;
        }

        final NumberFormat numberFormat = NumberFormat.getPercentInstance(Locale.getDefault());
        return numberFormat.format(1.0 * progress / 100);
    }

    /**
     * 将传入的浮点数转化为百分比字符串，保留2位小数，规则如下:
     * 输入“大于100”，视图输出“99.99%”。
     * 输入“小于0”，视图输出“0.00%”。
     */
    public static String formatPercentFloat(float progress) {
        if (progress < 0) {
            progress = 0;
        }

        // Values above 100 show as 99.99%, while exactly 100 is not clamped and shows as 100.00%;
        // 50.5 gives 50.50%.
        if (progress > 100) {
            progress = 99.99f;
        }

        final NumberFormat percentInstance = NumberFormat.getPercentInstance(Locale.getDefault());
        // 设置数的小数部分所允许的最大位数，限制其在2位
        percentInstance.setMaximumFractionDigits(2);
        percentInstance.setMinimumFractionDigits(2);
        return percentInstance.format(1.0 * progress / 100);
    }

    public static String getLanguageCode() {
        IActivityManager am = ActivityManagerNative.getDefault();
        String str = null;
        try {
            Configuration config = am.getConfiguration();
            // The locale string is split on underscores, so zh_CN yields zh.
            if (config.locale.toString().split("_").length >= 1) {
                str = config.locale.toString().split("_")[0];
            } else {
                str = "";
            }
        } catch (RemoteException e) {
            Logger2.error("LanguageHelper", "getLocale RemoteException");
            str = "";
        }

        return str;
    }

    /**
     * 根据当前locale的语言规则取得百分号部分
     * @return 去除数字后的百分号字符串,如%
     */
    public static String formatDefaultPercent() {
        // Formats 2 percent and removes the locale's rendering of the number 2, leaving only the
        // sign and any spacing; in English, "2%" minus "2" gives "%".
        return formatPercentStripped(2, FormatUtils.formatNumber(2));
    }

    /**
     * 格式化百分数并去除其中指定的文本
     * @param progress 需要格式化百分数的值
     * @param percentSign 需要去除的文本
     * @return 去除后的字符串，结果为空或不包含该文本时为"%"
     */
    public static String formatPercentStripped(int progress, String percentSign) {
        String result = "%";

        if (TextUtils.isEmpty(percentSign)) {
            return result;
        }

        // 默认百分比
        final NumberFormat numberFormat = NumberFormat.getPercentInstance();
        // At most two integer digits are kept in the formatted number, which covers small progress
        // values such as 2.
        numberFormat.setMaximumIntegerDigits(2);

        // 格式化百分比
        String formatted = numberFormat.format(1.0 * progress / 100);

        // 如果格式化后的百分比包含即将去除的文本
        if (formatted.contains(percentSign)) {
            // replaceAll treats percentSign as a regular expression and removes every occurrence.
            String stripped = formatted.replaceAll(percentSign, "");

            // 去除后为空时保留"%"
            if (!stripped.isEmpty()) {
                result = stripped;
            }
        }

        return result;
    }

    public static boolean isZhOrEn() {
        String locale = getLanguageCode();
        boolean zhOrEn = false;
        if (locale != null && (("zh".equals(locale)) || ("en".equals(locale)))) {
            zhOrEn = true;
        } else {
            zhOrEn = false;
        }

        return zhOrEn;
    }

    public static boolean isRtlLanguage() {
        String lang = getLanguageCode();
        if (lang != null && !TextUtils.isEmpty(lang)) {
            return rtlLanguages.contains(lang);
        }

        return false;
    }

    public static boolean isEnglishOrChineseCn() {
        boolean result = false;
        String lang = getLanguageCode();
        if (lang != null) {
            if ("en".equals(lang)) {
                return true;
            }
            // Chinese counts only when the default Locale's country is CN, ignoring case. The
            // country comes from Locale.getDefault, while the language comes from the system
            // configuration.
            if ("zh".equals(lang) && "cn".equalsIgnoreCase(Locale.getDefault().getCountry())) {
                return true;
            }
        }

        return result;
    }
}
