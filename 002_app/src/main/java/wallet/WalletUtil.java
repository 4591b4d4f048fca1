/*
 * Exposes the parent's setListener under another name. The private constructor means the class is
 * used only through static calls.
 */
package wallet;

import app.prirafen.WalletCardUtil;

/**
 * The wallet-card exchange under another name: see WalletCardUtil.
 */
public final class WalletUtil extends WalletCardUtil {
    private WalletUtil() {
    }

    public static void setWalletListener(WalletListener listener) {
        setListener(listener);
    }
}
