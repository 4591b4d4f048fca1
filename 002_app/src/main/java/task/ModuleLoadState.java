/*
 * Forwards the flag unchanged to DataGridSelectOperation's static setter and keeps no state of its
 * own.
 */
package task;

import app.backup.task.DataGridSelectOperation;

/**
 * Whether the modules of the data selection are being loaded: the flag of DataGridSelectOperation.
 */
public final class ModuleLoadState {
    private ModuleLoadState() {
    }

    public static void setModulesLoading(boolean isLoading) {
        DataGridSelectOperation.setModulesLoading(isLoading);
    }
}
