/*
 * One Guava event bus named "nearby" is shared through getInstance, and ConnectionManager
 * registers on it. The static helpers need no instance. init and getContext delegate to
 * AppContextHolder. The mask helpers and safeString shorten SSIDs, BSSIDs and IPv4 addresses for
 * log lines, and toHexString and describeSocket format bytes and sockets.
 */
package nearby.common;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

import java.net.Socket;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The event bus shared by the nearby classes, and the small helpers they use to log devices,
 * networks and sockets without exposing names or addresses.
 */
public class EventBus extends com.google.common.eventbus.EventBus {
    private static final EventBus INSTANCE = new EventBus();

    private static final String NEARBY_PACKAGE = "com.huawei.nearby";

    private static final Pattern IPV4 = Pattern.compile("\\b(\\d{1,3})\\.\\d{1,3}\\.\\d{1,3}\\.(\\d{1,3})\\b");

    private EventBus() {
        super("nearby");
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return AppContextHolder.getContext();
    }

    /**
     * Keeps the application context for the nearby classes.
     */
    public static void init(Context context) {
        AppContextHolder.setContext(context);
    }

    /**
     * True when the nearby classes run inside another app than the nearby app itself, as a
     * library: the nearby app's own services are then left to that app.
     */
    public static boolean isAppRunAsAar() {
        // Compares the running package name with the fixed package name of the nearby app.
        return !NEARBY_PACKAGE.equals(getContext().getPackageName());
    }

    /**
     * True on a ROM that reports an EMUI version or a Huawei maker.
     */
    public static boolean isHuaweiRom() {
        // Either test is enough: a non-empty version property, or the maker name matched ignoring
        // case.
        return !TextUtils.isEmpty(SystemProperties.get("ro.build.version.emui", ""))
            || "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Keeps the first two characters, for example "DIRECT-ab" gives "DI*******".
     */
    public static String maskSsid(String ssid) {
        if (ssid == null) {
            return "null";
        }
        // The length is kept, and a name of two characters or fewer comes back unchanged, so "a"
        // stays "a".
        int keep = Math.min(2, ssid.length());
        StringBuilder sb = new StringBuilder(ssid.substring(0, keep));
        for (int i = keep; i < ssid.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }

    /**
     * Keeps the last two octets: "11:22:33:44:55:66" gives "**:**:**:**:55:66".
     */
    public static String maskBssid(String bssid) {
        if (bssid == null) {
            return "null";
        }
        String[] parts = bssid.split(":");
        // Text with fewer than three colon-separated parts is masked like an SSID, so "ab:cd"
        // gives "ab***".
        if (parts.length < 3) {
            return maskSsid(bssid);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(i < parts.length - 2 ? "**" : parts[i]);
        }
        return sb.toString();
    }

    /**
     * The device name part of a device key: trimmed, with a null name giving "".
     */
    public static String normalizeName(String name) {
        return name == null ? "" : name.trim();
    }

    /**
     * The device type part of a device key.
     */
    public static String typeToKey(int type) {
        // For type 3 this gives "#3".
        return "#" + type;
    }

    /**
     * An address for a log line: the middle octets of an IPv4 address are hidden.
     */
    public static String safeString(String value) {
        if (value == null) {
            return "null";
        }
        // Every match is replaced, so a message holding several addresses has all of them
        // shortened.
        return IPV4.matcher(value).replaceAll("$1.*.*.$2");
    }

    /**
     * An exception message for a log line, with the addresses in it hidden.
     */
    public static String sanitizeMessage(String message) {
        return safeString(message);
    }

    public static String describeSocket(Socket socket) {
        if (socket == null) {
            return "socket[null]";
        }
        // Per java.net.Socket, an unbound socket reports local port -1, and an unconnected one
        // reports remote port 0 and a null address, which prints as "null" here.
        return String.format(Locale.ROOT, "socket[local port %d, remote %s:%d, connected %b]", socket.getLocalPort(),
            socket.getInetAddress() == null ? "null" : safeString(socket.getInetAddress().getHostAddress()),
            socket.getPort(), socket.isConnected());
    }

    /**
     * Upper-case hex of each byte, joined by the separator: {1, -1} with " " gives "01 FF".
     */
    public static String toHexString(byte[] data, String separator) {
        if (data == null) {
            return "null";
        }
        // The capacity fits two hex digits plus a one-character separator per byte. A null
        // separator joins the digits directly, so {1, -1} gives "01FF".
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (i > 0 && separator != null) {
                sb.append(separator);
            }
            sb.append(String.format(Locale.ROOT, "%02X", data[i] & 0xff));
        }
        return sb.toString();
    }
}
