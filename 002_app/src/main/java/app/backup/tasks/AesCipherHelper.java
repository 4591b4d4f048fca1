/*
 * Builds tar names from a TarTaskDescriptor and reads both flags back from a name, so
 * BackupCacheManager.buildTar can lay out the entries without the descriptor.
 */
package app.backup.tasks;

/**
 * Names a tar of small files after what it holds: "<module>_<task number>[_p][_d].tar", where "_p"
 * marks files stored with their full parent folders and "_d" files stored under the default path.
 */
final class AesCipherHelper {
    private AesCipherHelper() {
    }

    static String encode(TarTaskDescriptor descriptor) {
        // Example: module "photo", task 7, both flags set gives "photo_7_p_d.tar".
        return descriptor.moduleName + "_" + descriptor.taskId + (descriptor.packParents ? "_p" : "")
            + (descriptor.useDefaultPath ? "_d" : "") + ".tar";
    }

    static boolean isPackParents(String name) {
        // Both forms are tested because "_d" may follow "_p".
        return name.contains("_p.tar") || name.contains("_p_d.tar");
    }

    static boolean isDefaultPath(String name) {
        return name.endsWith("_d.tar");
    }
}
