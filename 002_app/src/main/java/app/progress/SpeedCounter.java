/*
 * Keeps one shared running byte total and turns it into a speed: calcSpeed returns bytes per
 * millisecond over the interval since the previous call, then starts a new interval. All state is
 * read and changed under the instance lock.
 */
package app.progress;

public class SpeedCounter {
    public static final SpeedCounter INSTANCE = new SpeedCounter();
    public long lastTotal = 0;
    public long startTime = 0;
    public long totalBytes = 0;

    public static SpeedCounter getInstance() {
        return INSTANCE;
    }

    public synchronized void setStartTime(long start) {
        // Only the first call sets the start; calcSpeed later moves it forward itself.
        if (this.startTime == 0) {
            this.startTime = start;
        }
    }

    public synchronized void addBytes(long bytes) {
        this.totalBytes += bytes;
    }

    public synchronized long calcSpeed() {
        if (this.startTime == 0) {
            return 0;
        }
        long speed;
        long sampleTime = System.currentTimeMillis() - this.startTime;
        long sampleBytes = this.totalBytes - this.lastTotal;
        this.startTime = System.currentTimeMillis();
        this.lastTotal = this.totalBytes;
        // For example, 50,000 new bytes over 2,000 ms gives 25; integer division truncates, and a
        // non-positive byte or time delta gives 0.
        if (sampleBytes > 0 && sampleTime > 0) {
            speed = sampleBytes / sampleTime;
        } else {
            speed = 0;
        }
        return speed;
    }

    /**
     * Adds restored bytes to the running total the speed is computed from.
     *
     * @param bytes restored bytes
     */
    public void addRestoreSize(long bytes) {
        addBytes(bytes);
    }
}
