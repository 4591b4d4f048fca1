/*
 * Keeps one process-wide set of checked media types and mirrors each change onto the folder nodes
 * that MediaModuleWorker holds for that type. The mutators are synchronized on the single
 * instance, so the set and the nodes change together.
 */
package app.backup.task;

import app.model.ModuleNode;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Which media module types the user has checked whole on the data selection screen. Checking a
 * type checks every folder of it that the media worker loaded (unchecking unchecks them), so the
 * send keeps all of its files.
 */
public final class ModuleCheckManager {
    private static final ModuleCheckManager INSTANCE = new ModuleCheckManager();

    /**
     * Holds type codes only; adding a type twice leaves one entry.
     */
    private final Set<Integer> checkedTypes = new HashSet<>();

    private ModuleCheckManager() {
    }

    public static ModuleCheckManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addCheckedType(int type) {
        checkedTypes.add(type);
        // Only nodes loaded at this moment are touched; when the worker holds none for the type
        // (null), only the set changes.
        setNodesChecked(type, true);
    }

    public synchronized void removeCheckedType(int type) {
        checkedTypes.remove(type);
        setNodesChecked(type, false);
    }

    public synchronized void reset() {
        // Only the set is cleared; the nodes keep their checked state.
        checkedTypes.clear();
    }

    private static void setNodesChecked(int type, boolean checked) {
        List<ModuleNode> nodes = MediaModuleWorker.getInstance().getModules(type);
        if (nodes == null) {
            return;
        }
        for (ModuleNode node : nodes) {
            if (checked) {
                node.checkAll();
            } else {
                node.uncheckAll();
            }
        }
    }
}
