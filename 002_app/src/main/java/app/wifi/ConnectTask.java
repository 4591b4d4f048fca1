/*
 * A Runnable that also reports an integer type code.
 */
package app.wifi;

public interface ConnectTask extends Runnable {
    int getType();
}
