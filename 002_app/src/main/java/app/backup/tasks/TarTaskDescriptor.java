/*
 * Immutable description of one tar of small files; the constructor stores every field exactly as
 * given.
 */
package app.backup.tasks;

import java.util.List;

/**
 * What one tar of small files holds: its number within the module, the files, and how their paths
 * are written into the tar (with their parent folders, or under the default path).
 */
public class TarTaskDescriptor {
    public final int taskId;

    public final String moduleName;

    /**
     * The list is kept by reference, so changes the caller makes to it after construction show
     * through here.
     */
    public final List<String> files;

    public final boolean packParents;

    public final boolean useDefaultPath;

    public TarTaskDescriptor(int taskId, String moduleName, List<String> files, boolean packParents,
        boolean useDefaultPath) {
        this.taskId = taskId;
        this.moduleName = moduleName;
        this.files = files;
        this.packParents = packParents;
        this.useDefaultPath = useDefaultPath;
    }
}
