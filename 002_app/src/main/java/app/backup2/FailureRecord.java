/*
 * Failure entry for one logic name in one of two forms. The two-argument constructor starts empty
 * parallel lists of file names and per-file reasons. The three-argument constructor stores a
 * single module reason and leaves both lists null.
 */
package app.backup2;

import java.util.ArrayList;
import java.util.List;

public class FailureRecord {
    public String logicName;
    public String directory;
    public List<String> fileNames;
    public List<Integer> reasons;
    public int reason;

    public FailureRecord(String logicName, String directory) {
        this.logicName = logicName;
        this.directory = directory;
        fileNames = new ArrayList<>();
        reasons = new ArrayList<>();
    }

    public FailureRecord(String logicName, String directory, int reason) {
        this.logicName = logicName;
        this.directory = directory;
        this.reason = reason;
    }

    /**
     * Keeps fileNames and reasons aligned by index; call it only on records built with the
     * two-argument constructor.
     */
    public void addFile(String fileName, int reason) {
        fileNames.add(fileName);
        reasons.add(reason);
    }

    public boolean containsFile(String fileName) {
        return fileNames.contains(fileName);
    }

    public String getDirectory() {
        return directory;
    }

    public List<String> getFileNames() {
        return fileNames;
    }

    public String getLogicName() {
        return logicName;
    }

    public int getReason() {
        return reason;
    }

    public List<Integer> getReasons() {
        return reasons;
    }
}
