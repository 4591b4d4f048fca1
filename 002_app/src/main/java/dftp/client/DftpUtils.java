/*
 * Static helpers for the dftp server: a SecureRandom source, reflective reads of Android system
 * properties, and a cached CPU list chosen from the board platform for CPU affinity.
 */
package dftp.client;

import app.log.Logger2;

import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * 工具类
 */
public class DftpUtils {
    private static final String TAG = "DftpV2Utils";

    public static CpuAffinityParam cpuAffinityParam;

    /**
     * Prefers the SHA1PRNG provider and falls back to the default SecureRandom when that provider
     * is not available.
     */
    public static SecureRandom createSecureRandom() {
        SecureRandom random;
        try {
            random = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException exception) {
            random = new SecureRandom();
        }
        return random;
    }

    /**
     * Synchronized, and cached once a list is found. Platforms matching the first group get CPUs 4
     * and 5. A platform containing "lahaina" matches both checks, so the later one replaces that
     * list with 4, 5 and 6. Any other platform returns null, and the property is read again on the
     * next call.
     */
    public static synchronized CpuAffinityParam getCpuAffinityParam() {
        if (cpuAffinityParam != null) {
            return cpuAffinityParam;
        }
        String cpuType = getSystemProperty("ro.board.platform");
        Logger2.d(TAG, "cpu type is " + cpuType);
        boolean isMahatt = cpuType.contains("baltimore") || cpuType.contains("kirin9000") || cpuType.contains("kirin9000E")
                || cpuType.contains("lahaina");

        if (cpuType.contains("kirin990") || cpuType.contains("kirin990E") || cpuType.contains("kirin980") || isMahatt) {
            cpuAffinityParam = new CpuAffinityParam(new int[]{4, 5});
        }
        if (cpuType.contains("lahaina")) {
            cpuAffinityParam = new CpuAffinityParam(new int[]{4, 5, 6});
        }
        return cpuAffinityParam;
    }

    /**
     * Any lookup or invocation failure is logged and the initial empty string is returned, so
     * callers never see an exception.
     */
    public static String getSystemProperty(String property) {
        // Java反射机制 SystemProperties类是在Android底层的类，可以调用他的get方法，获取各种系统属性
        String value = "";
        try {
            Class<?> systemProperty = Class.forName("android.os.SystemProperties");
            Method getMethod = systemProperty.getDeclaredMethod("get", new Class[]{String.class});
            value = (String) getMethod.invoke(null, new Object[]{property});
        } catch (NoSuchMethodException exception) {
            Logger2.e(TAG, "NoSuchMethodException: get system properties failure");
        } catch (Exception exception) {
            Logger2.e(TAG, "get system properties failure");
        }
        return value;
    }

    public static class CpuAffinityParam {

        public int[] cpus;

        public CpuAffinityParam(int[] cpus) {
            this.cpus = cpus;
        }

        public int[] getCpus() { return cpus; }
    }
}
