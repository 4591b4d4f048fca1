/*
 * Maps module types and logic names to module names, and module names to folders under a fixed
 * receive folder on external storage. Resolve a name with getModuleByType or getModuleByName, then
 * pass it to getModulePath.
 */
package com.brarodor.android.clone.ui.util;

import android.os.Environment;

import java.io.File;

/**
 * Where the receiving phone keeps the files of each module while a clone runs: one folder per
 * module under the receive folder. The default module's folder is the receive folder itself.
 */
public final class ModuleTypeMapper {
    private static final ModuleTypeMapper INSTANCE = new ModuleTypeMapper();

    private static final String RECEIVE_FOLDER = "CloneReceive";

    private ModuleTypeMapper() {
    }

    public static ModuleTypeMapper getInstance() {
        return INSTANCE;
    }

    /**
     * The module name standing for all received data.
     */
    public String getDefaultModule() {
        // Returns an empty name; getModulePath maps it to the receive folder itself.
        return "";
    }

    /**
     * The module name the backup service restores a module type under (apps, other modules and
     * media by type).
     */
    public String getModuleByType(int type) {
        // Types without a case, such as 106, fall to the default module, so their files land
        // directly in the receive folder.
        switch (type) {
            case 105:
                return "picture";
            case 107:
                return "app";
            case 108:
                return "other";
            case 109:
                return "audio";
            case 110:
                return "video";
            case 112:
                return "document";
            default:
                return getDefaultModule();
        }
    }

    /**
     * The module name the backup service restores a module under: its logic name.
     */
    public String getModuleByName(String logicName) {
        // null is mapped to the default module; any other name is used unchanged as the folder
        // name.
        return logicName == null ? getDefaultModule() : logicName;
    }

    public String getModulePath(String module) {
        // The root is built on every call, so it follows Environment.getExternalStorageDirectory
        // at call time.
        File root = new File(Environment.getExternalStorageDirectory(), RECEIVE_FOLDER);
        // Example: "picture" gives <external storage>/CloneReceive/picture, while null or an empty
        // name gives <external storage>/CloneReceive.
        return module == null || module.isEmpty() ? root.getPath() : new File(root, module).getPath();
    }
}
