package lib.core.sdk.internal.framework.download.market;

/**
 * Stand-in for the app market SDK's download progress: 0 to 100 while it runs, -2 when the file is
 * complete and checked, -1 when it failed.
 */
public interface DownloadProgressListener {
    void onProgress(int progress);
}
