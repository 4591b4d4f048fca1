package app.sample;

/**
 * Simple data class holding a timestamp and a value.
 */
public class TimedReading { 
    /**
     * Both fields are public and mutable; the getters simply return them.
     */
    public long timestamp;

    public float value;

    public TimedReading( long timestamp, float value) {
        this.timestamp = timestamp;
        this.value = value;
    }

    public float getValue(){
        return value;
    }
    public long getTimestamp() { return timestamp; }

}
