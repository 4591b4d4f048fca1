/*
 * An immutable holder whose name is set once in the constructor and read back through getName.
 */
package loghelpers;

/**
 * A logger known by its name, whose calls a QueueAppender records.
 */
public class KeyMixer {
    private final String name;

    public KeyMixer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
