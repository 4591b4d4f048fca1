package app.clock;

public abstract class TimeSource {

    /**
     * The system time source that uses the default system nanosecond time.
     */
    public static final TimeSource SYSTEM = new TimeSource() {
        @Override
        public long nanoTime() {
            // Only differences between two readings are meaningful, because System.nanoTime has an
            // arbitrary origin.
            return System.nanoTime();
        }
    };

    public static TimeSource getInstance() {
        return SYSTEM;
    }

    public abstract long nanoTime();
}
