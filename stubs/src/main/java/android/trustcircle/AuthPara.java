package android.trustcircle;

/**
 * Stand-in for the device maker's trust circle authentication parameters. The trust circle
 * service is absent here (see TrustCircleManager), so nothing reads them and they are not kept.
 */
public class AuthPara {
    public enum Type {
        REC_ACK, REC_AUTH_SYNC_ACK
    }

    public static class InitAuthInfo {
        public InitAuthInfo(int authType, int authVersion, int policy, long userId, byte[] authInfo) {
        }
    }

    public static class RecAuthInfo {
        public RecAuthInfo(int authType, int authVersion, short wiseIdInfo, int policy, long userId,
                byte[] initAuthInfo, byte[] recAuthInfo, int authPinCode, long checkCode, short trustCriInfo,
                byte[] devAuthCButton, byte[] unknownButton) {
        }
    }

    public static class RecAckInfo {
        public RecAckInfo(byte[] devAuthCButton) {
        }
    }

    public static class RecAuthAckInfo {
        public RecAuthAckInfo(byte[] devAuthCButton, int authPinCode, long checkCode, byte[] devAuthSButton,
                short recvAuthInfo, byte[] tlvInfo, byte[] key) {
        }
    }
}
