/*
 * An immutable holder of one name, set at construction and read back by getName.
 */
package h2;

/**
 * A queued task of the module query, known by the package it is for.
 */
public class TaskInfo {
    private final String name;

    public TaskInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
