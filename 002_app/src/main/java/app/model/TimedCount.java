package app.model;

/**
 * 带创建时间戳的计数及其级别
 */
public class TimedCount {

    /**
     * 计数值
     */
    public int count = 0;

    /**
     * 本实例的级别
     */
    public int level;

    /**
     * 本实例创建时的时间
     */
    public long timestamp;

    /**
     * 构造函数
     */
    public TimedCount() {
    }

    /**
     * GetCount
     *
     * @return Count
     */
    public int getCount() {
        return count;
    }

    /**
     * GetTimestamp
     *
     * @return Timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * GetLevel
     *
     * @return Level
     */
    public int getLevel() {
        return level;
    }

    /**
     * SetLevel
     *
     * @param level level
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * 构造函数
     *
     * @param count 计数值
     * @param level 级别
     */
    public TimedCount(int count, int level) {
        // The timestamp is taken only here. The no-argument constructor leaves timestamp and level
        // at 0.
        this.level = level;
        this.timestamp = System.currentTimeMillis();

        this.count = count;
    }
}
