/*
 * Strips a leading text from a path and leaves null input alone.
 */
package app.util3;

public final class PathUtil {
    private PathUtil() {
    }

    /**
     * Gives the path without the prefix when it starts with it, else the path unchanged.
     *
     * @param path the path
     * @param prefix the leading part to drop
     * @return the rest of the path
     */
    public static String removePrefix(String path, String prefix) {
        // /storage/emulated/0/DCIM with prefix /storage/emulated/0 gives /DCIM; a null path or
        // prefix returns the path as it is.
        if (path == null || prefix == null || !path.startsWith(prefix)) {
            return path;
        }
        return path.substring(prefix.length());
    }
}
