/*
 * Adds nothing to HwIdUtil; the private constructor keeps instances from being made.
 */
package account;

import clone.hwid.HwIdUtil;

/**
 * The account helpers under another name: see HwIdUtil (fetchAccountInfo, fetchOdid).
 */
public final class AccountUtil extends HwIdUtil {
    private AccountUtil() {
    }
}
