/*
 * Process-wide holder for module data loaded once from the backup service; the static initialized
 * flag tells the screens whether to load again, and SizeFormatter.reset clears it.
 */
package com.brarodor.android.clone.ui.util;

import java.util.HashMap;
import java.util.Map;

/**
 * What the older clone screens load once from the backup service: the storage locations, and the
 * name and icon of each module with the order the modules are shown in.
 */
public final class UiCache {
    private static final UiCache INSTANCE = new UiCache();

    /**
     * Static and volatile, so it lives apart from the singleton's fields and a reset from any
     * thread is seen by the next check.
     */
    private static volatile boolean initialized;

    private String[] locations;

    /**
     * Each setter replaces the stored array or map outright; nothing is copied or merged.
     */
    private Map<String, Integer[]> moduleResources = new HashMap<>();

    private String[] moduleOrder;

    private UiCache() {
    }

    public static UiCache getInstance() {
        return INSTANCE;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setInitialized(boolean value) {
        initialized = value;
    }

    public void setLocations(String[] locations) {
        this.locations = locations;
    }

    public void setModuleResources(Map<String, Integer[]> resources) {
        this.moduleResources = resources;
    }

    public String[] getModuleOrder() {
        return moduleOrder;
    }

    public void setModuleOrder(String[] order) {
        this.moduleOrder = order;
    }
}
