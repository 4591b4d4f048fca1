/*
 * Immutable record pairing a key and a label with a start and end time; all fields are final and
 * public, and the label is readable only through its field.
 */
package upload.dftp;

public class TransferRecord
{
    public final String key;
    public final String label;
    public final long startTime;
    public final long endTime;
    
    public TransferRecord(String key, String label, long startTime, long endTime)
    {
        this.key = key;
        this.label = label;
        this.startTime = startTime;
        this.endTime = endTime;
    }
    
    public long getEndTime()
    {
        return this.endTime;
    }
    
    public long getStartTime()
    {
        return this.startTime;
    }
    
    public String getKey()
    {
        return this.key;
    }
}
