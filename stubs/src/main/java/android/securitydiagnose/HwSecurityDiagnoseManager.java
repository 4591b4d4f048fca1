package android.securitydiagnose;

import android.os.Bundle;

/**
 * Stand-in for the device maker's security diagnose service. This system has no such service:
 * reports are not taken and answer -1.
 */
public class HwSecurityDiagnoseManager {
    private static final HwSecurityDiagnoseManager INSTANCE = new HwSecurityDiagnoseManager();

    public enum AntiMalDataSrcType {
        CLONE
    }

    public static HwSecurityDiagnoseManager getInstance() {
        return INSTANCE;
    }

    public int setMalData(int srcType, Bundle data) {
        return -1;
    }
}
