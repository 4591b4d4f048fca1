/*
 * Tracks one module's transferred size and time as a current and a previous pair. A caller can
 * read the change since the last save and then roll the current values into the previous ones. The
 * speed calculators sum these deltas across modules and call saveCurrentAsPrevious after reading
 * each one.
 */
package app.progress;

/**
 * 速度计算器
 *
 */
public final class SpeedCalculator {

    /**
     * 上一个时间
     */
    public long previousTime = 0;

    /**
     * 是否需要计算
     */
    public boolean needCalculate = true;

    /**
     * 当前的大小
     */
    public long currentSize;

    /**
     * 当前的时间
     */
    public long currentTime = 0;
    /**
     * Starts at 0, so the first window's size change is the whole current size.
     */
    public long previousSize;

    /**
     * 逻辑名
     */
    public String logicName = "";

    /**
     * init
     *
     * @param logicName 速度计算器名字
     */
    public SpeedCalculator(String logicName) {
        this.logicName = logicName;
    }

    /**
     * 获取时间差
     */
    public long getTimeDelta() {
        long timeDelta = 0;
        // Both deltas are 0 when the calculator is switched off or no time has passed, so a size
        // change is never reported paired with zero elapsed time.
        if (isNeedCalculate()) {
            timeDelta = currentTime - previousTime;
        }
        return timeDelta;
    }

    /**
     * 判断当前速度计算器是否需要计算
     */
    public boolean isNeedCalculate() {
        // Example: after setStartTime(1000), setCurrentSize(500) and setCurrentTime(1500), this is
        // true and both deltas are 500. After saveCurrentAsPrevious it stays false until the time
        // changes again.
        return needCalculate && (currentTime != previousTime);
    }

    public boolean isSizeZero() {
        return currentSize == 0;
    }

    public String getLogicName() {
        return logicName;
    }

    /**
     * 获取大小差
     */
    public long getSizeDelta() {
        long sizeDelta = 0;
        if (isNeedCalculate()) {
            sizeDelta = currentSize - previousSize;
        }
        return sizeDelta;
    }

    /**
     * 设置上一个时间
     *
     * @param time 上一个时间
     */
    public void setPreviousTime(long time) {
        // Setting both times to the same value opens an empty window, and nothing is counted until
        // setCurrentTime moves the current time.
        this.previousTime = time;
        currentTime = time;
    }

    /**
     * 设置当前的大小
     *
     * @param size 当前的大小
     */
    public void setCurrentSize(long size) {
        this.currentSize = size;
    }

    /**
     * 设置当前的时间
     *
     * @param time 当前的时间
     */
    public void setCurrentTime(long time) {
        this.currentTime = time;
    }

    /**
     * 设置是否需要计算
     *
     * @param isNeedCalculate 是否需要计算
     */
    public void setNeedCalculate(boolean isNeedCalculate) {
        this.needCalculate = isNeedCalculate;
    }

    /**
     * 保存当前的值为上一个值
     */
    public void saveCurrentAsPrevious() {
        previousSize = currentSize;
        previousTime = currentTime;
    }

    /**
     * toString
     *
     * @return 速度计算器
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(128);
        sb.append("SpeedCalculator [isNeedCalculator=").append(needCalculate).append(", logicName=")
            .append(logicName).append(", currentSize=").append(currentSize).append(", previousSize=")
            .append(previousSize).append(", currentTime=").append(currentTime).append(", previousTime=")
            .append(previousTime).append("]");
        return sb.toString();
    }

    /**
     * Sets the module's start time: the first sample window starts here.
     *
     * @param time start time in ms
     */
    public void setStartTime(long time) {
        setPreviousTime(time);
    }
}
