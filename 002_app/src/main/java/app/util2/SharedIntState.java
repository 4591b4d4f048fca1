/*
 * Process-wide, lazily created holder for one int, which reads -1 until set.
 */
package app.util2;

/**
 * 整形共享数据单例
 *
 */
public class SharedIntState {
    public int value = -1;

    public static volatile SharedIntState instance;

    /**
     * Double-checked locking on the volatile field creates the instance once; setEntryMode simply
     * calls setValue.
     */
    public static SharedIntState getInstance() {
        if (instance == null) {
            synchronized (SharedIntState.class) {
                if (instance == null) {
                    instance = new SharedIntState();
                }
            }
        }
        return instance;
    }

    public int getValue() {
        return this.value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setEntryMode(int mode) {
        setValue(mode);
    }
}
