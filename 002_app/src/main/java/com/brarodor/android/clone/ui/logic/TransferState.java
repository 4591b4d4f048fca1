/*
 * Keeps upload progress per module in start order. addModule starts a module and makes it current,
 * setSent updates its file count, and the preparing queries read the modules whose count is 0. All
 * access goes through the object's lock.
 */
package com.brarodor.android.clone.ui.logic;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Modules of the sending side whose upload has begun, in the order they began, each with the
 * number of its files gone so far. A module with nothing gone yet is still being prepared.
 */
public class TransferState {
    private final LinkedHashMap<String, Integer> modules = new LinkedHashMap<>();

    private String currentModule;

    public synchronized void addModule(String key, Integer sent) {
        // Adding a key again resets its count and makes it current, but it keeps its first place
        // in the order.
        modules.put(key, sent == null ? 0 : sent);
        currentModule = key;
    }

    /**
     * Records the files of a module that went up; with one or more gone it is no longer prepared.
     */
    public synchronized void setSent(String key, int sent) {
        // replace leaves unknown keys alone, so counts for a module never added are ignored.
        modules.replace(key, sent);
    }

    public synchronized String getCurrentModule() {
        return currentModule;
    }

    /**
     * The first module still being prepared, or null when none is.
     */
    public synchronized String getPreparingModules() {
        // Example: a=0, b=3, c=0, d=0 gives "a".
        for (Map.Entry<String, Integer> entry : modules.entrySet()) {
            if (entry.getValue() == 0) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * The other modules still being prepared, each after ", ", or "" when there are none.
     */
    public synchronized String getPreparingModuleNames() {
        // With the same example this gives ", c, d": the first preparing module is left out,
        // because getPreparingModules already names it.
        StringBuilder names = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, Integer> entry : modules.entrySet()) {
            if (entry.getValue() != 0) {
                continue;
            }
            if (first) {
                first = false;
                continue;
            }
            names.append(", ").append(entry.getKey());
        }
        return names.toString();
    }
}
