/*
 * Reports whether the new phone accepts app risk information, answering exactly as CloneUiUtil's
 * space clone support does.
 */
package app.clone2;

/**
 * Whether the new phone takes the risk information of apps (which apps it cannot run safely): the
 * old phone asks it only where space clone is supported, and the app list then waits for the answer.
 */
public final class AppRiskHelper {
    private AppRiskHelper() {
    }

    public static boolean isNewPhoneSupportedAppRisk() {
        return CloneUiUtil.isSpaceCloneSupported();
    }
}
