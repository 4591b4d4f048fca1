/*
 * A stateless singleton whose two getters read the DataCache singleton on every call, so they
 * always reflect its current values. K1 is the negation of isMultiDevice.
 */
package w4;

import app.clone2.DataCache;

/**
 * What the two phones agreed on for dual links: g2 whether the new phone wants the USB link
 * switched to Wi-Fi, K1 whether the clone runs between one pair of devices.
 */
public final class d_2 {
    private static final d_2 INSTANCE = new d_2();

    private d_2() {
    }

    public static d_2 D() {
        return INSTANCE;
    }

    public boolean g2() {
        return DataCache.getInstance().isNewPhoneNeedUsb2Wifi();
    }

    public boolean K1() {
        return !DataCache.getInstance().isMultiDevice();
    }
}
