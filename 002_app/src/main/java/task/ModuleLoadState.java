package task;

/**
 * Whether the modules of the data selection are being loaded.
 */
public final class ModuleLoadState {
    private static volatile boolean loading;

    private ModuleLoadState() {
    }

    public static void setModulesLoading(boolean isLoading) {
        loading = isLoading;
    }
}
