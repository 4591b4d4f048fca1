package lib.core.sdk.internal.framework.download.market;

/**
 * Stand-in for the app market SDK's download constants: the file the market app's package is
 * downloaded to.
 */
public final class DownloadConstants {
    public static final String DOWNLOAD_FILE_NAME = "market.apk";

    private DownloadConstants() {
    }
}
