package android.trustcircle;

/**
 * Stand-in for the device maker's trust circle authentication parameters: plain holders of what
 * the caller hands over.
 */
public class AuthPara {
    public enum Type {
        REC_ACK, REC_AUTH_SYNC_ACK
    }

    public static class InitAuthInfo {
        public final int authType;
        public final int authVersion;
        public final int policy;
        public final long userId;
        public final byte[] authInfo;

        public InitAuthInfo(int authType, int authVersion, int policy, long userId, byte[] authInfo) {
            this.authType = authType;
            this.authVersion = authVersion;
            this.policy = policy;
            this.userId = userId;
            this.authInfo = authInfo;
        }
    }

    public static class RecAuthInfo {
        public final int authType;
        public final int authVersion;
        public final short wiseIdInfo;
        public final int policy;
        public final long userId;
        public final byte[] initAuthInfo;
        public final byte[] recAuthInfo;
        public final int authPinCode;
        public final long checkCode;
        public final short trustCriInfo;
        public final byte[] devAuthCButton;
        public final byte[] unknownButton;

        public RecAuthInfo(int authType, int authVersion, short wiseIdInfo, int policy, long userId,
                byte[] initAuthInfo, byte[] recAuthInfo, int authPinCode, long checkCode, short trustCriInfo,
                byte[] devAuthCButton, byte[] unknownButton) {
            this.authType = authType;
            this.authVersion = authVersion;
            this.wiseIdInfo = wiseIdInfo;
            this.policy = policy;
            this.userId = userId;
            this.initAuthInfo = initAuthInfo;
            this.recAuthInfo = recAuthInfo;
            this.authPinCode = authPinCode;
            this.checkCode = checkCode;
            this.trustCriInfo = trustCriInfo;
            this.devAuthCButton = devAuthCButton;
            this.unknownButton = unknownButton;
        }
    }

    public static class RecAckInfo {
        public final byte[] devAuthCButton;

        public RecAckInfo(byte[] devAuthCButton) {
            this.devAuthCButton = devAuthCButton;
        }
    }

    public static class RecAuthAckInfo {
        public final byte[] devAuthCButton;
        public final int authPinCode;
        public final long checkCode;
        public final byte[] devAuthSButton;
        public final short recvAuthInfo;
        public final byte[] tlvInfo;
        public final byte[] key;

        public RecAuthAckInfo(byte[] devAuthCButton, int authPinCode, long checkCode, byte[] devAuthSButton,
                short recvAuthInfo, byte[] tlvInfo, byte[] key) {
            this.devAuthCButton = devAuthCButton;
            this.authPinCode = authPinCode;
            this.checkCode = checkCode;
            this.devAuthSButton = devAuthSButton;
            this.recvAuthInfo = recvAuthInfo;
            this.tlvInfo = tlvInfo;
            this.key = key;
        }
    }
}
