package app.status;

/**
 * Implemented both by buttons and by AppStatusManager, which relays each change onward.
 */
public interface StatusListener
{
    /**
     *app状态发生变化的回调方法
     *
     * @param downloadStatus app下载状态
     */
    void onStatusChange(AppDownloadStatus downloadStatus);
}
