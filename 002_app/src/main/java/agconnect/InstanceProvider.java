/*
 * Holds one shared DefaultInstanceProvider created at class load, plus a no-argument callback
 * interface.
 */
package agconnect;

import core.DefaultInstanceProvider;

public abstract class InstanceProvider {
    public static final InstanceProvider instance = new DefaultInstanceProvider();

    public interface Callback {
        void run();
    }
}
