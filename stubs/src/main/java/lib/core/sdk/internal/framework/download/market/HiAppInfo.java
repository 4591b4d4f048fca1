package lib.core.sdk.internal.framework.download.market;

/**
 * Stand-in for the app market SDK's download order for the market app: package, version, the
 * expected size and SHA-256 of the file, and where it is fetched from.
 */
public class HiAppInfo {
    private String packageName;
    private int versionCode;
    private long size;
    private String sha256;
    private String downloadUrl;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getSha256() {
        return sha256;
    }

    public void setSha256(String sha256) {
        this.sha256 = sha256;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
