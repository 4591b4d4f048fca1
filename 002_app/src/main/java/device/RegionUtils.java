/*
 * Reads the product region property and falls back to the default locale's country when the
 * property is unset; the result is then compared with CN.
 */
package device;

import android.os.SystemProperties;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The region this phone was sold for, read from its product locale.
 */
public class RegionUtils {
    /**
     * True for a phone of the Chinese mainland market. Without a product region, the default
     * locale's country decides.
     */
    public static boolean isDomestic() {
        String region = SystemProperties.get("ro.product.locale.region", "");
        // An unset property comes back as the empty default, which hands the decision to the
        // locale.
        if (TextUtils.isEmpty(region)) {
            region = Locale.getDefault().getCountry();
        }
        // The comparison ignores case, so "cn" also counts.
        return "CN".equalsIgnoreCase(region);
    }
}
