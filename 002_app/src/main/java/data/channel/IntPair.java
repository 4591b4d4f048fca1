/*
 * Mutable holder for two public ints, primary and secondary, reachable directly or through plain
 * getters and setters that store values unchanged.
 */
package data.channel;

public class IntPair {
    public int primary;    // 主要整数
    public int secondary;  // 次要整数

    public int getSecondary() {
        return this.secondary;
    }

    public int getPrimary() {
        return this.primary;
    }

    public void setSecondary(int finalLastEndPoint) {
        this.secondary = finalLastEndPoint;
    }
    public void setPrimary(int level) {
        this.primary = level;
    }

}
