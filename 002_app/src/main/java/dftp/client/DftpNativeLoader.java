/*
 * Loads the native transfer library and records in a static flag whether it succeeded. After a
 * success, later calls skip loading; after a failure, each call tries again.
 */
package dftp.client;

import app.log.Logger2;

public class DftpNativeLoader {
    public static boolean nativeSupported;

    /**
     * 加载dftpV2 jni库
     *
     * @return boolean result
     */
    public static boolean loadNativeLibrary() {
        // An UnsatisfiedLinkError or any other exception leaves the flag false and is logged; the
        // flag is returned in every case.
        if (!nativeSupported) {
            try {
                Logger2.info("DftpNativeInterface", "mIsNativeSupport is " + nativeSupported);
                System.loadLibrary("dftptrans2.0");
                nativeSupported = true;
            } catch (UnsatisfiedLinkError exception) {
                Logger2.error(
                        "DftpNativeInterface", "DftpNativeInterface-Could not load lib:" + exception.getMessage());
                nativeSupported = false;
            } catch (Exception exception1) {
                nativeSupported = false;
                Logger2.error(
                        "DftpNativeInterface", "DftpNativeInterface-Could not load lib1:" + exception1.getMessage());
            }
        }
        Logger2.info("DftpNativeInterface", "loadJni:" + nativeSupported);
        return nativeSupported;
    }
}
