/*
 * A plain mutable holder with no checks. setDateModified and setDateTaken write the same fields as
 * setModifiedTime and setTakenTime, so whichever call comes last wins. Until they are set, the
 * times and coordinates read 0 and the label reads null.
 */
package app.mediacache;

/**
 * What the media information database keeps about one photo, video or document: when it was
 * modified and taken, where it was taken, and its restore label.
 */
public class MediaItemInfo {
    private long modifiedTime;

    private long takenTime;

    /**
     * Because an unset coordinate also reads 0.0, a missing location cannot be told apart from one
     * at exactly 0.
     */
    private double latitude;

    private double longitude;

    private String label;

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setDateModified(long dateModified) {
        this.modifiedTime = dateModified;
    }

    public long getTakenTime() {
        return takenTime;
    }

    public void setTakenTime(long takenTime) {
        this.takenTime = takenTime;
    }

    public void setDateTaken(long dateTaken) {
        this.takenTime = dateTaken;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
