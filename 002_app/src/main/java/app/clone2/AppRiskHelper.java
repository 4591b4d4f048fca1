package app.clone2;

/**
 * Whether the new phone takes the risk information of apps (which apps it cannot run safely).
 */
public final class AppRiskHelper {
    private AppRiskHelper() {
    }

    public static boolean isNewPhoneSupportedAppRisk() {
        CapacityInfo capacity = DataCache.getInstance().newPhoneCapacity;
        return capacity != null && capacity.isAppRiskInfoUse();
    }
}
