/*
 * Builds every fixed web address of the app from one host constant, adding a subdomain and a path
 * per use; getDefaultKey gives the route-service key whose fallback is getDefaultValue.
 */
package app.util2;

/**
 * The app's web addresses: the pages the agreement and statement texts link to, and the fallback
 * hosts used when the route service (GrsUtil) gives none. All lie under the example domain
 * vendor.example, which reaches no real server.
 */
public final class UrlConstants {
    /**
     * Changing this one value moves every address below, including the bare host returned by
     * getPlatformHost.
     */
    private static final String HOST = "vendor.example";

    private UrlConstants() {
    }

    public static String getAgreementUrl() {
        return "https://consumer." + HOST + "/legal/user-agreement";
    }

    public static String getLinkUrl() {
        return "https://consumer." + HOST + "/legal/privacy-statement";
    }

    public static String getIcpFilingUrl() {
        return "https://beian." + HOST + "/";
    }

    /** The route-service key of the download page that the QR code leads to. */
    public static String getDefaultKey() {
        return "OTHERDOWNLOAD";
    }

    /** The download page used when the route service gives none. */
    public static String getDefaultValue() {
        return "https://download." + HOST + "/clone";
    }

    public static String getHiAnalyticsUrl() {
        return "https://metrics." + HOST;
    }

    public static String getCloudUrl() {
        return "https://cloud." + HOST;
    }

    /**
     * Returns a host without a scheme, unlike the other methods, which return full https
     * addresses.
     */
    public static String getPlatformHost() {
        return "platform." + HOST;
    }
}
