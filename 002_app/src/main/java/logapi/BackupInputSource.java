/*
 * Implementations carry only a name, read through getName, that tells markers apart.
 */
package logapi;

/**
 * A marker a logging call can carry to tag its line, known by its name.
 */
public interface BackupInputSource {
    String getName();
}
