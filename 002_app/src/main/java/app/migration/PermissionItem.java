/*
 * The name and reason are fixed in the constructor and never checked, so either one may be null.
 */
package app.migration;

/**
 * One row of the permission notice: the permission's name and why the app needs it.
 */
public class PermissionItem {
    private final String name;

    private final String reason;

    public PermissionItem(String name, String reason) {
        this.name = name;
        this.reason = reason;
    }

    public String getName() {
        return name;
    }

    public String getReason() {
        return reason;
    }
}
