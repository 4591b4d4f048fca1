/*
 * Holds a boolean flag and a string in public, mutable fields; getText returns the string.
 */
package app.device;

public class FlaggedText {
    public boolean enabled;

    public String text;

    public FlaggedText(boolean value, String s) {
        enabled = value;
        text = s;
    }

    public String getText() {
        return text;
    }
}
