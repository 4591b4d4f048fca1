/*
 * Reaches the WifiManagerEx class by reflection to read the access point bandwidth and to request
 * lower transmit power. prepareClone and prepareForTransfer both just call reduceTxPower, so the
 * sending and receiving sides take the same step.
 */
package app.hotspot;

import app.log.Logger2;
import app.system.ReflectException;
import app.system.WifiReflectHelper;
import device.wifi.ConnectDataCache;

/**
 * WifiManagerEx反射调用Util
 *
 */
public class WifiManagerExUtil {
    /**
     * 获取AP带宽
     *
     * @return ApBandWidth
     */
    public static int getApBandwidth() {
        try {
            WifiReflectHelper wifiReflectHelper =
                WifiReflectHelper.forName("com.huawei.android.net.wifi.WifiManagerEx");
            return (Integer) wifiReflectHelper.getMethod("getApBandwidth").invoke();
        } catch (ReflectException e) {
            Logger2.error("WifiManagerExUtil", "getApBandwidth failed");
        }
        // -1 is returned only when the reflective lookup or call throws ReflectException.
        return -1;
    }

    /**
     * 降低发射功率
     */
    public static void reduceTxPower() {
        Logger2.info("WifiManagerExUtil", "reduceTxPower start");
        try {
            WifiReflectHelper wifiReflectHelper = WifiReflectHelper
                .forName("com.huawei.android.net.wifi.WifiManagerEx");

            // 获取AP带宽
            int apBondWidth = (Integer) wifiReflectHelper.getMethod("getApBandwidth").invoke();

            // Power is lowered only when the reflected bandwidth or the band id cached in
            // ConnectDataCache equals 8. Any other values, for example 4 for both, do nothing.
            if (apBondWidth == 8 || ConnectDataCache.getInstance().getBandId() == 8) {
                boolean reduceResult = (Boolean) wifiReflectHelper
                    .getMethodWithArg("reduceTxPower", Boolean.TRUE).invoke();
                if (reduceResult) {
                    Logger2.info("WifiManagerExUtil", "reduceTxPower success");
                } else {
                    Logger2.error("WifiManagerExUtil", "reduceTxPower failed");
                }
            }
        } catch (ReflectException e) {
            // Reflection failures are only logged; the caller gets no signal that the power stayed
            // unchanged.
            Logger2.error("WifiManagerExUtil", "reduceTxPower failed");
        }
    }

    /**
     * Before the old phone sends: the transmit power is lowered where the link allows it.
     */
    public static void prepareClone() {
        reduceTxPower();
    }

    /**
     * Before the new phone receives.
     */
    public static void prepareForTransfer() {
        reduceTxPower();
    }
}
