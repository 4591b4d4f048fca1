/*
 * Mutable record of one download task, holding a state code plus downloaded and total amounts in
 * the units of the APK size it is seeded with. AppMarketTaskManager creates and updates these
 * records and sends them to the handler.
 */
package app.download2;

public class DownloadTaskStatus {
    /**
     * AppMarketTaskManager sets the values 2, 4, 8 and 16.
     */
    private int status;

    private int reason;

    private long downloaded;

    private long total;

    public int getStatus() {
        return status;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public long getTotal() {
        return total;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDownloaded(long downloaded) {
        this.downloaded = downloaded;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("status: ").append(status).append(", reason: ").append(reason)
            .append(", downloaded: ").append(downloaded).append(", total: ").append(total);
        return sb.toString();
    }

}
