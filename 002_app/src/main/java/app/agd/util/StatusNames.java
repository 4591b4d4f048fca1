/*
 * Turns status codes into short log labels, one mapping per code family. Codes that share a label
 * keep their number in parentheses so the log can still tell them apart.
 */
package app.agd.util;

/**
 * Names of the download status codes for the log: the button's own status (AppDownloadStatus) and
 * the raw codes the app market reports for a download and for an install.
 */
public class StatusNames {
    /**
     * Codes 0 to 9 each have their own name; anything else, such as -1, is reported as unknown.
     */
    public static String downloadStatusName(int status) {
        switch (status) {
            case 0:
                return "IDLE";
            case 1:
                return "DOWNLOADING";
            case 2:
                return "PAUSED";
            case 3:
                return "INSTALLING";
            case 4:
                return "INSTALLED";
            case 5:
                return "INSTALL_FAILED";
            case 6:
                return "DOWNLOAD_FAILED";
            case 7:
                return "DOWNLOADED";
            case 8:
                return "CANCELED";
            case 9:
                return "CANCELED_INSTALLED";
            default:
                return unknown(status);
        }
    }

    public static String agDownloadStatusName(int agStatus) {
        switch (agStatus) {
            case -1:
                return "DOWNLOAD_INTERRUPTED";
            case 0:
            case 1:
            case 2:
            case 7:
            case 10:
            case 100:
                // Six raw codes all mean a download in progress; 7, for example, becomes
                // "DOWNLOADING(7)".
                return "DOWNLOADING(" + agStatus + ")";
            case 3:
                return "DOWNLOAD_CANCELED";
            case 4:
                return "DOWNLOAD_SUCCESS";
            case 5:
            case 8:
                return "DOWNLOAD_FAILED(" + agStatus + ")";
            case 6:
                return "DOWNLOAD_PAUSED";
            default:
                return unknown(agStatus);
        }
    }

    /**
     * Unlike the download mapping, the known codes here run from -3 to 2.
     */
    public static String agInstallStatusName(int agStatus) {
        switch (agStatus) {
            case -3:
                return "NOT_INSTALLED";
            case -2:
            case -1:
                // -2 and -1 both mean a failed install, for example "INSTALL_FAILED(-2)".
                return "INSTALL_FAILED(" + agStatus + ")";
            case 0:
            case 1:
                return "INSTALLING(" + agStatus + ")";
            case 2:
                return "INSTALLED";
            default:
                return unknown(agStatus);
        }
    }

    private static String unknown(int code) {
        // The fallback for every mapping: 42 gives "UNKNOWN(42)".
        return "UNKNOWN(" + code + ")";
    }
}
