package app.backup.task;

import java.util.HashSet;
import java.util.Set;

/**
 * Which media module types the user has checked whole on the data selection screen.
 */
public final class ModuleCheckManager {
    private static final ModuleCheckManager INSTANCE = new ModuleCheckManager();

    private final Set<Integer> checkedTypes = new HashSet<>();

    private ModuleCheckManager() {
    }

    public static ModuleCheckManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addCheckedType(int type) {
        checkedTypes.add(type);
    }

    public synchronized void removeCheckedType(int type) {
        checkedTypes.remove(type);
    }

    public synchronized void reset() {
        checkedTypes.clear();
    }
}
