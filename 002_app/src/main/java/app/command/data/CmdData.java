/*
 * Holds one outgoing command string with a sequence index, an optional reply text and a volatile
 * completion flag. Each instance takes the next value of a shared static counter when it is built.
 * For types 1 and 2 that index is embedded in the sent content, so a reply carrying an index can
 * be matched with matchesIndex or compared with isIndexBefore.
 */
package app.command.data;

import android.text.TextUtils;

import app.log.Logger2;

public class CmdData {
    public final String content;
    /**
     * Volatile so that a value set by setDone on one thread is seen by another thread polling
     * isDone.
     */
    public volatile boolean done;
    /**
     * Field initialisers run before the constructor body, so the index already exists when the
     * constructor embeds it in content.
     */
    public final String index = String.valueOf(nextIndex());
    public static long indexCounter;
    public String response;
    public final boolean waitAck;

    public static long nextIndex() {
        return indexCounter++;
    }

    public String getContent() {
        return this.content;
    }

    public String getResponse() {
        return this.response;
    }

    public boolean isDone() {
        return this.done;
    }

    public boolean hasResponse() {
        return !TextUtils.isEmpty(this.response);
    }

    /**
     * True when the given index is numerically lower than this one: "3" against index "5" gives
     * true. Text that does not parse is logged and gives false.
     */
    public boolean isIndexBefore(String str) {
        try {
            return Integer.parseInt(str) < Integer.parseInt(this.index);
        } catch (NumberFormatException unused) {
            Logger2.e("CmdData", "rec index error.");
            return false;
        }
    }

    /**
     * Exact string comparison, and null never matches.
     */
    public boolean matchesIndex(String str) {
        return str != null && str.equals(this.index);
    }

    public boolean isWaitAck() {
        return this.waitAck;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public CmdData(String command, int type) {
        // Only type 1 waits for an acknowledgement, while type 2 is marked but does not wait.
        waitAck = type == 1;
        // Types 1 and 2 wrap the command with the index between ack markers
        if (type == 1) {
            // With command "X" and index 7 this builds "WAITACK7WAITACKX".
            StringBuilder sb = new StringBuilder();
            sb.append("WAITACK");
            sb.append(index);
            sb.append("WAITACK");
            sb.append(command);
            content = sb.toString();
        } else if (type == 2) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("NOACK");
            sb2.append(index);
            sb2.append("NOACK");
            sb2.append(command);
            content = sb2.toString();
        } else {
            content = command;
        }
    }
}
